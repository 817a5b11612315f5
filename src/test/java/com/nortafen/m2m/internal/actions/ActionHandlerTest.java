/*
 * Feeds JSON action arrays to ActionHandler.Type.fromArray and checks the handlers it returns.
 * Known types map to their handler classes in array order, an unknown type is dropped, and a
 * non-object entry makes the whole call throw.
 */
package com.nortafen.m2m.internal.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each action of an answer gets the handler of its type; an unknown type gets none. */
@RunWith(RobolectricTestRunner.class)
public class ActionHandlerTest {

    @Test
    public void knownTypesGetTheirHandlersUnknownAreRefused() throws Exception {
        JSONArray actions = new JSONArray("[{\"type\":\"local_push\",\"message\":\"Hi\"},{\"type\":\"bogus\"},"
                + "{\"type\":\"pub_link\",\"url\":\"app://list\"},{\"type\":\"queue_interstitial\"}]");
        List handlers = ActionHandler.Type.fromArray(actions);
        // Four entries minus the bogus one leave three, so the pub_link handler moves up to index
        // 1.
        assertEquals(3, handlers.size());
        assertTrue(handlers.get(0) instanceof LocalPushActionHandler);
        assertTrue(handlers.get(1) instanceof PublisherLinkActionHandler);
        assertTrue(handlers.get(2) instanceof QueueInterstitialActionHandler);
    }

    @Test(expected = ActionHandlerFactoryException.class)
    public void anEntryThatIsNoObjectFailsTheWholeList() throws Exception {
        // The first entry is valid, yet the bare number 3 still makes the call throw instead of
        // returning a partial list.
        ActionHandler.Type.fromArray(new JSONArray("[{\"type\":\"local_push\"}, 3]"));
    }
}
