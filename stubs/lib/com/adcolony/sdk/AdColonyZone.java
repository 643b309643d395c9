package com.adcolony.sdk;

/** Stand-in for an AdColony zone. */
public final class AdColonyZone {
}
