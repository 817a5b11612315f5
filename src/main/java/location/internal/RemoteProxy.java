package location.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/**
 * Client side of a binder interface; each call sends parcels that start with the descriptor token.
 */
public abstract class RemoteProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    /**
     * Creates a new parcel and writes interface token into it.
     */
    protected final Parcel newParcel() {
        // The token must come first so the receiving side can match the interface before reading
        // arguments.
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.descriptor);
        return data;
    }

    /**
     * Transact data specified by {@code data} to the {@link IBinder} passed in the constructor and
     * returns the reply. {@code data} is always recycled; any exception of the call, checked ones
     * included, is rethrown unchanged.
     */
    protected final Parcel transactForResult(int method, Parcel data) {
        try {
            // The reply belongs to the caller, who must recycle it. It is recycled here only when
            // a RuntimeException escapes, e.g. one rethrown by readException.
            Parcel parcel = Parcel.obtain();
            try {
                // Flags 0 makes this a two-way call that blocks until the reply arrives.
                this.binder.transact(method, data, parcel, 0);
                parcel.readException();
            } catch (RuntimeException e) {
            	parcel.recycle();
            	throw e;
            } finally {
                data.recycle();
            }
            return parcel;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Transact data specified by {@code data} to the {@link IBinder} passed in the constructor.
     * Both parcels are recycled; any exception of the call, checked ones included, is rethrown
     * unchanged.
     */
    protected final void transactVoid(int method, Parcel data) {
        try {
            Parcel parcel = Parcel.obtain();
            try {
                this.binder.transact(method, data, parcel, 0);
                parcel.readException();
            } finally {
                data.recycle();
                parcel.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates as is; callers write
        // "throw" only to satisfy the compiler.
        throw (T) thrown;
    }
}
