package location.internal;

import android.app.PendingIntent;

import com.google.android.gms.common.api.internal.q_2;
import com.google.android.gms.internal.location.o_2;
import com.google.android.gms.internal.location.zzem;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Removes geofences registered with the given PendingIntent.
 */
final class RemoveIntentExecutor implements q_2 {
    private final PendingIntent intent;

    RemoveIntentExecutor(PendingIntent pendingIntent) {
        this.intent = pendingIntent;
    }

    /**
     * The intent is wrapped by zzem.v; taskSource must be a TaskCompletionSource.
     */
    @Override
    public final void accept(Object client, Object taskSource) {
        ((o_2) client).j(zzem.v(this.intent), (TaskCompletionSource) taskSource);
    }
}
