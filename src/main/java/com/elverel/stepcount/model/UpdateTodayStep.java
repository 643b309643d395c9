package com.elverel.stepcount.model;

/** Status and message of a step upload or a payment request. */
public class UpdateTodayStep {
    public int status;
    public String msg;
}
