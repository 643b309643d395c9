package h.a.a;

/** Stand-in for an AdColony zone. */
public final class m_2 {
}
