/*
 * Stand-in for the open-measurement (OM) SDK, which no registry serves: a plain version that
 * keeps the session's state and checks the order of calls the way the SDK does (start before
 * events, one impression, nothing after finish), and measures nothing.
 */
package measurement;

public final class SessionConfiguration {
    public final CreativeKind creativeKind;
    public final ImpressionKind impressionKind;
    public final EventOwner impressionOwner;
    public final EventOwner mediaEventsOwner;
    public final boolean isolateVerificationScripts;

    private SessionConfiguration(CreativeKind creativeKind, ImpressionKind impressionKind, EventOwner impressionOwner,
                                 EventOwner mediaEventsOwner, boolean isolateVerificationScripts) {
        this.creativeKind = creativeKind;
        this.impressionKind = impressionKind;
        this.impressionOwner = impressionOwner;
        this.mediaEventsOwner = mediaEventsOwner;
        this.isolateVerificationScripts = isolateVerificationScripts;
    }

    public static SessionConfiguration create(CreativeKind creativeKind, ImpressionKind impressionKind, EventOwner impressionOwner,
                                              EventOwner mediaEventsOwner, boolean isolateVerificationScripts) {
        if (impressionOwner == null || impressionOwner == EventOwner.NONE) {
            throw new IllegalArgumentException("Impression owner is none");
        }
        return new SessionConfiguration(creativeKind, impressionKind, impressionOwner, mediaEventsOwner, isolateVerificationScripts);
    }
}
