package h.a.a;

/** Stand-in for an AdColony interstitial; the stand-in never fills, so none is ever shown. */
public class k_2 {
    /** Expired. */
    public boolean j;
    /** Destroyed. */
    public boolean k;

    /** Shows the ad. */
    public boolean b() {
        return false;
    }
}
