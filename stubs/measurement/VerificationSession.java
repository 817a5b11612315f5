/*
 * Stand-in for the open-measurement (OM) SDK, which no registry serves: a plain version that
 * keeps the session's state and checks the order of calls the way the SDK does (start before
 * events, one impression, nothing after finish), and measures nothing.
 */
package measurement;

import android.view.View;

import java.lang.ref.WeakReference;

public final class VerificationSession {
    final SessionConfiguration configuration;
    final SessionContext context;
    private WeakReference<View> adView = new WeakReference<>(null);
    boolean started;
    boolean finished;
    boolean impressionReported;
    boolean loadedReported;

    private VerificationSession(SessionConfiguration configuration, SessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static VerificationSession create(SessionConfiguration configuration, SessionContext context) {
        if (configuration == null || context == null) {
            throw new IllegalArgumentException("Configuration and context are required");
        }
        return new VerificationSession(configuration, context);
    }

    public void registerView(View view) {
        if (finished) {
            throw new IllegalStateException("Session is finished");
        }
        adView = new WeakReference<>(view);
    }

    public View getAdView() {
        return adView.get();
    }

    /** Starting a started session does nothing. */
    public void start() {
        if (finished) {
            throw new IllegalStateException("Session is finished");
        }
        started = true;
    }

    public void finish() {
        finished = true;
    }
}
