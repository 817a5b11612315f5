/*
 * Sends an HTTP POST with no body to the URL taken as given from its request, and discards the
 * response.
 */
package com.nortafen.m2m.internal.network;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

/**
 * No response or result is produced for this request.
 */
public class ImpressionTrackingNetTask
        extends NetworkTask
{
    private static final String logTag = "vendor." + ImpressionTrackingNetTask.class.getSimpleName();

    public ImpressionTrackingNetTask(ImpressionTrackingNetTask$Request request)
    {
        super(request);
    }

    @Override
    protected HttpRequest createRequest()
    {
        // No parameters, headers or entity are added to the request URL.
        return new HttpPost(((ImpressionTrackingNetTask$Request) request).url);
    }

    @Override
    protected NetworkTask$Result parseResult(HttpResponse response)
    {
        // Delegates to handleResponse, which returns null, so this task always produces a null
        // result.
        return handleResponse(response);
    }

    protected ImpressionTrackingNetTask$Result handleResponse(HttpResponse response)
    {
        return null;
    }
}
