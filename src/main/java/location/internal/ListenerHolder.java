package location.internal;

import com.google.android.gms.common.api.internal.k_2;

final class ListenerHolder implements HolderOwner {

    private k_2 holder;

    ListenerHolder(k_2 clientHolder) {
        this.holder = clientHolder;
    }

    @Override
    public final synchronized void setListenerHolder(k_2 listenerHolder) {
        // Setting the same instance again does nothing; otherwise a() runs on the old holder
        // before it is replaced.
        if (this.holder != listenerHolder) {
            this.holder.a();
            this.holder = listenerHolder;
        }
    }

    @Override
    public final synchronized k_2 getListenerHolder() {
        return holder;
    }

    @Override
    public final void clear() {
    }
}
