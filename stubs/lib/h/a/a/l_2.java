package h.a.a;

/** Stand-in for AdColony's interstitial listener. */
public abstract class l_2 {
    /** Closed. */
    public void a(k_2 ad) {}

    /** Expiring. */
    public void b(k_2 ad) {}

    /** Opened. */
    public void c(k_2 ad) {}

    /** Request filled. */
    public abstract void d(k_2 ad);

    /** Request not filled. */
    public void e(m_2 zone) {}
}
