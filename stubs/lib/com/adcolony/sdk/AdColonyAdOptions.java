package com.adcolony.sdk;

/** Stand-in for AdColony's ad options (none are set). */
public final class AdColonyAdOptions {
}
