/*
 * Handles a successful advertiser-decision response. When the result status is 1, it runs the
 * returned actions with the request's context. Then, if display is enabled in the shared State, it
 * runs either the pending interstitial handler or the deferred action handlers.
 */
package com.nortafen.m2m.internal.network;

import com.nortafen.m2m.internal.ExecutorUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.actions.ActionHandler;
import com.nortafen.m2m.internal.actions.ActionHandlerContext;
import com.nortafen.m2m.internal.actions.DisplayInterstitialActionHandler;
import com.nortafen.m2m.internal.log.Log;

import org.apache.http.HttpResponse;

public class AdvertisingDecisionListener extends NetworkTask$Listener
{

    private int requestCode;
    private static String logTag = "vendor." + AdvertisingDecisionListener.class.getSimpleName();

    public AdvertisingDecisionListener(int requestCode)
    {
        this.requestCode = requestCode;
    }

    public void onSuccess(HttpResponse response, AdvertiserDecisionNetTask$Request request, AdvertiserDecisionNetTask$Result result)
    {
        // Calls the base onSuccess2 directly. The override below forwards to this method, so a
        // call that is not to super would recurse.
        super.onSuccess2(response, request, result);

        // A null status, or any result other than 1, skips all action handling.
        if (result.status != null && result.status.result == 1)
        {
            ActionHandlerContext ctx = new ActionHandlerContext();
            ctx.withContext(request.context);

            try
            {
                // An InterruptedException here is logged, and the display step below still runs.
                ExecutorUtil.executeActionHandlers2(ctx, result.actions);
            }
            catch (InterruptedException e)
            {
                Log.errorWithThrowable(logTag, "InterruptedException waiting for ActionHandler's from /advertiser/decision to finish (1)", e);
            }

            if (State.getInstance().isDisplayEnabled())
            {
                ActionHandler handler = State.getInstance().getDisplayInterstitialHandler();

                if (handler != null)
                {
                    // The stored handler is cleared before it runs, so a later response does not
                    // find and run the same interstitial again.
                    State.getInstance().setDisplayInterstitialHandler((DisplayInterstitialActionHandler) null);

                    // Gives the handler this response's context before it is executed.
                    handler.withContext(ctx);
                    ExecutorUtil.executeTaskNow(handler);
                }
                else
                {
                    try
                    {
                        // Runs the deferred handlers only when no interstitial handler is pending.
                        ExecutorUtil.executeDeferredActionHandlers3(ctx);
                    }
                    catch (InterruptedException e)
                    {
                        Log.errorWithThrowable(logTag, "InterruptedException waiting for ActionHandler's from /advertiser/decision to finish (2)", e);
                    }
                }
            }
        }
    }

    @Override
    public void onSuccess2(HttpResponse response, Object request, Object result)
    {
        // The casts fail with ClassCastException if this listener is attached to a task of another
        // type.
        onSuccess(response, (AdvertiserDecisionNetTask$Request) request, (AdvertiserDecisionNetTask$Result) result);
    }

}
