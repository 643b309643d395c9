package com.elverel.stepcount.model;

/** One challenge as the lists and the detail screen show it; isJoin and joinDisable are per user. */
public class ChallengesInfo {
    public String ID;
    public String name;
    public String image;
    public String description;
    public String startDate;
    public String endDate;
    public String reward;
    public int totalJoin;
    public int isJoin;
    public int joinDisable;

    public String getID() {
        return ID;
    }
}
