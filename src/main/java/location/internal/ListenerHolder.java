package location.internal;

final class ListenerHolder implements HolderOwner {

    private com.google.android.gms.common.api.internal.ListenerHolder holder;

    ListenerHolder(com.google.android.gms.common.api.internal.ListenerHolder clientHolder) {
        this.holder = clientHolder;
    }

    @Override
    public final synchronized void setListenerHolder(com.google.android.gms.common.api.internal.ListenerHolder listenerHolder) {
        // Setting the same instance again does nothing; otherwise clear() runs on the old holder
        // before it is replaced.
        if (this.holder != listenerHolder) {
            this.holder.clear();
            this.holder = listenerHolder;
        }
    }

    @Override
    public final synchronized com.google.android.gms.common.api.internal.ListenerHolder getListenerHolder() {
        return holder;
    }

    @Override
    public final void clear() {
    }
}
