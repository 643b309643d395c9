package h.a.a;

import android.app.Activity;

/**
 * Stand-in for the AdColony SDK under the names the app calls: configure does nothing, and every
 * interstitial request goes unfilled (the listener's not-filled method is called).
 */
public final class b {
    public static boolean c(Activity activity, String appId, String zoneId) {
        return true;
    }

    public static boolean e(String zoneId, l_2 listener, c options) {
        listener.e(new m_2());
        return true;
    }
}
