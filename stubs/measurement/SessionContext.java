/*
 * Stand-in for the open-measurement (OM) SDK, which no registry serves: a plain version that
 * keeps the session's state and checks the order of calls the way the SDK does (start before
 * events, one impression, nothing after finish), and measures nothing.
 */
package measurement;

import android.webkit.WebView;

public final class SessionContext {
    public final MeasurementPartner partner;
    public final WebView webView;
    public final String customReferenceData;
    public final String contentUrl;

    private SessionContext(MeasurementPartner partner, WebView webView, String customReferenceData, String contentUrl) {
        this.partner = partner;
        this.webView = webView;
        this.customReferenceData = customReferenceData;
        this.contentUrl = contentUrl;
    }

    public static SessionContext create(MeasurementPartner partner, WebView webView, String customReferenceData, String contentUrl) {
        if (partner == null || webView == null) {
            throw new IllegalArgumentException("Partner and web view are required");
        }
        return new SessionContext(partner, webView, customReferenceData, contentUrl);
    }
}
