package com.elverel.stepcount.model;

import java.util.List;

/** One page of challenges of one type. */
public class ChallengesList {
    public int status;
    public String msg;
    public List<ChallengesInfo> info;
}
