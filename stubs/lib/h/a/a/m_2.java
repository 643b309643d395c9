package h.a.a;

/** Stand-in for an AdColony zone. */
public final class m_2 {
    public final String zoneId;

    public m_2(String zoneId) {
        this.zoneId = zoneId;
    }
}
