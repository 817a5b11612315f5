/*
 * Parcelable creator that reads a safe-parcel object into a zzek. It walks the fields between the
 * header and the object's end, keeps each known field ID from 1 to 9 in a local, skips unknown
 * IDs, checks the end position and then calls the zzek constructor. Fields missing from the parcel
 * keep their defaults: zero or null, except field 9, which defaults to -1.
 */
package location.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.location.zzek;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class LocationRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String text = null;
        long longValue = 0;
        double firstDouble = 0.0d;
        double secondDouble = 0.0d;
        float floatValue = 0.0f;
        int firstInt = 0;
        int secondInt = 0;
        short shortValue = 0;
        int thirdInt = -1;
        // Field order in the parcel does not matter; if an ID repeats, the later value overwrites
        // the earlier one.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    text = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    longValue = SafeParcelReader.readLong(parcel, header);
                    break;
                case 3:
                    shortValue = SafeParcelReader.readShort(parcel, header);
                    break;
                case 4:
                    firstDouble = SafeParcelReader.readDouble(parcel, header);
                    break;
                case 5:
                    secondDouble = SafeParcelReader.readDouble(parcel, header);
                    break;
                case 6:
                    floatValue = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 7:
                    firstInt = SafeParcelReader.readInt(parcel, header);
                    break;
                case 8:
                    secondInt = SafeParcelReader.readInt(parcel, header);
                    break;
                case 9:
                    thirdInt = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    // An unknown ID is skipped using the size in its header, so the loop carries
                    // on past it.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if reading did not stop exactly at end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Argument order differs from field ID order: field 1 goes first, field 7 second, field 3
        // third, and field 2 seventh.
        return new zzek(text, firstInt, shortValue, firstDouble, secondDouble, floatValue, longValue, secondInt, thirdInt);
    }

    @Override
    public final Object[] newArray(int i) {
        // Array of the created type, as Parcelable.Creator requires.
        return new zzek[i];
    }
}
