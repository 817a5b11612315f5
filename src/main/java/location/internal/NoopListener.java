/*
 * ListenerApi implementation that adds no members of its own.
 */
package location.internal;

import geo.ListenerApi;

public final class NoopListener implements ListenerApi {
}
