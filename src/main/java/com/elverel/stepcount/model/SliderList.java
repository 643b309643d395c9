/*
 * Holds the slider reply: a status, a message, and slides with an id, title and image.
 */
package com.elverel.stepcount.model;

import java.util.List;

/** The slides above the challenge tabs. */
public class SliderList {
    public int status;
    public String msg;
    public List<Slider> info;

    public static class Slider {
        public String ID;
        public String title;
        public String image;
    }
}
