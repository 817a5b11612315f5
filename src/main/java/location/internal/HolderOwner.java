/*
 * Interface for objects that hold a gms ListenerHolder and let it be replaced, read and cleared.
 */
package location.internal;

import com.google.android.gms.common.api.internal.ListenerHolder;

public interface HolderOwner {

    void setListenerHolder(ListenerHolder clientHolder);

    ListenerHolder getListenerHolder();

    void clear();
}
