package location.internal;

import com.google.android.gms.common.api.internal.k_2;

/**
 * Holds a k_2 that can be swapped out or cleared.
 */
public interface HolderOwner {

    void setListenerHolder(k_2 clientHolder);

    k_2 getListenerHolder();

    void clear();
}
