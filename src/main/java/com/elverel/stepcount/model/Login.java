package com.elverel.stepcount.model;

/** Answer of the login call: the server's user id for the signed-in email. */
public class Login {
    public int status;
    public String msg;
    public Info info;

    public static class Info {
        public String userId;
    }
}
