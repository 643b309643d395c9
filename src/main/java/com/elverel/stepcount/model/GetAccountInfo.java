/*
 * Maps the account call's reply into public fields, grouped as static classes nested under Info.
 * Weight, height, date of birth and the wallet's distance, calories and balance are held as text,
 * not numbers.
 */
package com.elverel.stepcount.model;

import java.util.List;

/** The user's profile, wallet, fees and the last seven days of steps. */
public class GetAccountInfo {
    public int status;
    public String msg;
    public Info info;

    public static class Info {
        public String name;
        public String email;
        public String profileImage;
        public String weight;
        public String height;
        public String DOB;
        public String gender;
        public String isNotification;
        public Restriction restriction;
        public FeesInfo feesInfo;
        public WalletInfo walletInfo;
        public Address address;
        public List<Chart> chart;
    }

    public static class Restriction {
        public String DOB;
    }

    public static class FeesInfo {
        /**
         * Integer rather than int, so these limits and the wallet's step counts can be null
         * instead of zero.
         */
        public Integer stepLimit;
        public Integer earningStep;
    }

    public static class WalletInfo {
        public String kms;
        public String cal;
        public Integer todayStep;
        /**
         * Long holds totals above 2,147,483,647, which Integer can't.
         */
        public Long totalStep;
        public String balance;
    }

    public static class Address {
        public String basicAddress;
        public String area;
        public String city;
        public String pinCode;
        public String state;
        public String contactNo;
    }

    public static class Chart {
        public String date;
        /**
         * A primitive int, so a missing step count reads as 0.
         */
        public int step;
    }
}
