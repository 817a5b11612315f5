/*
 * Holds one store location (id, name, coordinates, radius) and carries it across processes either
 * as a Parcel or as a Java-serialized object. writeToParcel and readFromParcel use the same field
 * order: id, name, latitude, longitude, radius. Changing one without the other misreads every
 * later field. CREATOR reads straight from the parcel, while the Parcel constructor skips one
 * leading int first.
 */
package com.nortafen.m2m.internal.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.nortafen.m2m.geofence.utils.StringUtil;
import com.nortafen.m2m.internal.log.Log;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public final class CP_Location implements Parcelable, Serializable, Comparable
{
	/**
	 * Shared static set. The class does not override equals or hashCode, so membership goes by
	 * object identity.
	 */
	public static final Set<CP_Location> allLocations = new HashSet<CP_Location>();
	/**
	 * Kept fixed so that serialized instances stay readable when the class changes.
	 */
	private static final long serialVersionUID = 8067554670286070295L;
	public double latitude, longitude;
    public int radius;
    public long id; /* used in json as location_id */
    public String name; /* used in json as chain_name */

	public CP_Location()
	{
	}

	public int compare(CP_Location another)
	{
		return 0;
	}

	@Override
	public int compareTo(Object another)
	{
		return compare((CP_Location) another);
	}

//
// Parcelable
//
	
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public String toString()
	{
		return "CP_Location #" + id + " " + StringUtil.toQuotedString(name) + ", lat/long=" + latitude + "," + longitude;
	}

	public void writeToParcel(Parcel out, int flags)
	{
		Log.debug( "SERIALIZE", 
				  "\n\tid                   = " + id
				+ "\n\tname                 = " + name
				+ "\n\tlatitude             = " + latitude
				+ "\n\tlongitude            = " + longitude);

        // The write order here must match the read order in readFromParcel.
        out.writeLong(id);
        out.writeString(name);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeInt(radius);
    }
	
	/**
	 * Creates an empty instance and fills it with readFromParcel, without skipping the leading int
	 * that the Parcel constructor skips.
	 */
	public static final Parcelable.Creator<CP_Location> CREATOR = new Parcelable.Creator<CP_Location>()
	{
		public CP_Location createFromParcel(Parcel in) {
			CP_Location location = new CP_Location();
			location.readFromParcel(in);
			return location;
		}
		
		public CP_Location[] newArray(int size) {
			return new CP_Location[size];
		}
	};
	
	public CP_Location(Parcel in) {
        /* leading int is read and discarded */
        in.readInt();
        readFromParcel(in);
    }
	
	public void readFromParcel(Parcel in)
	{
		id = in.readLong();
		name = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
		// radius is read last, matching its place at the end of writeToParcel.
		radius = in.readInt();
		
		Log.debug( "SERIALIZE", 
					"type_ordinal         = 0 (faked for alignment.  No idea why it works)"
				  + "\n\tid                   = " + id
				  + "\n\tname                 = " + name
				  + "\n\tlatitude             = " + latitude
				  + "\n\tlongitude            = " + longitude);
	}
}
