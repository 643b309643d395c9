package com.facebook.ads;

/** Stand-in for Audience Network's ad error: every request ends in no fill. */
public final class AdError {
    public static final AdError NO_FILL = new AdError();
}
