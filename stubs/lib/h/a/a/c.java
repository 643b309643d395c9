package h.a.a;

/** Stand-in for AdColony's ad options (none are set). */
public final class c {
}
