package com.elverel.stepcount.model;

import java.util.List;

/** The players of one challenge, ranked by their steps between its dates. */
public class LeaderboardList {
    public int status;
    public String msg;
    public List<Player> info;

    public static class Player {
        public int rank;
        public String name;
        public String profileImage;
        public long steps;
    }
}
