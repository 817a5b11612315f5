/*
 * Stand-in for the open-measurement (OM) SDK, which no registry serves: a plain version that
 * keeps the session's state and checks the order of calls the way the SDK does (start before
 * events, one impression, nothing after finish), and measures nothing.
 */
package measurement;

public final class VerificationEvents {
    private final VerificationSession session;

    private VerificationEvents(VerificationSession session) {
        this.session = session;
    }

    public static VerificationEvents forSession(VerificationSession session) {
        if (session == null) {
            throw new IllegalArgumentException("Session is null");
        }
        if (session.configuration.impressionOwner != EventOwner.NATIVE) {
            throw new IllegalStateException("Impression is not owned by native");
        }
        return new VerificationEvents(session);
    }

    private void check() {
        if (!session.started || session.finished) {
            throw new IllegalStateException("Session is not running");
        }
    }

    /** An impression is reported once per session. */
    public void reportImpression() {
        check();
        if (session.impressionReported) {
            throw new IllegalStateException("Impression already reported");
        }
        session.impressionReported = true;
    }

    public void reportLoaded() {
        check();
        session.loadedReported = true;
    }
}
