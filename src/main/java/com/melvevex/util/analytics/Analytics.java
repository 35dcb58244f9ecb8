package com.melvevex.util.analytics;

import android.net.Uri;

import com.melvevex.util.Ln;

/**
 * The app's analytics: events, screens, referrers and the user they belong to. The analytics
 * service itself is not part of this build; this stand-in writes each record to the log, and
 * nothing is recorded while the user has opted out.
 */
public class Analytics {

    /**
     * False by default, so records are logged until setOptOut(true).
     */
    private boolean optOut;
    private String userIdentifier;

    public void setOptOut(boolean optOut) {
        this.optOut = optOut;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
        // The identifier is stored even while opted out, and later records carry it.
        record("identify", userIdentifier, null);
    }

    public void trackEvent(String event) {
        record("event", event, null);
    }

    public void trackEvent(String event, KeyValuePairs attributes) {
        record("event", event, attributes);
    }

    public void trackScreen(String screenName) {
        record("screen", screenName, null);
    }

    /**
     * Records where the install came from: the link's utm_source, else its referrer.
     */
    public void trackReferrer(Uri uri) {
        String source = uri.getQueryParameter("utm_source");
        // utm_source wins. With neither parameter present, a null referrer is recorded.
        trackReferrer(source != null ? source : uri.getQueryParameter("referrer"));
    }

    public void trackReferrer(String referrer) {
        record("referrer", referrer, null);
    }

    private void record(String kind, String name, KeyValuePairs attributes) {
        if (!optOut) {
            // Null attributes print as empty text.
            Ln.info("Analytics %s: %s %s (user %s)", kind, name, attributes == null ? "" : attributes, userIdentifier);
        }
    }
}
