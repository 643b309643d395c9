/*
 * Holds the notifications reply: a status, a message, and entries of title, text and date.
 */
package com.elverel.stepcount.model;

import java.util.List;

/** The user's notifications, newest first. */
public class NotificationList {
    public int status;
    public String msg;
    public List<Notification> info;

    public static class Notification {
        public String title;
        public String message;
        public String date;
    }
}
