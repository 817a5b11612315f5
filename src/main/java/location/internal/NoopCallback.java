/*
 * CallbackApi implementation that adds no members of its own.
 */
package location.internal;

import geo.CallbackApi;

public final class NoopCallback implements CallbackApi {
}
