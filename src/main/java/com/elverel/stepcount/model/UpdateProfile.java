package com.elverel.stepcount.model;

/** Status and message of a call that changes the profile, the address or a challenge join. */
public class UpdateProfile {
    public int status;
    public String msg;
}
