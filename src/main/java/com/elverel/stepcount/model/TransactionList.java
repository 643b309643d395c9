package com.elverel.stepcount.model;

import java.util.List;

/** One page of the wallet's transaction history of one type. */
public class TransactionList {
    public int status;
    public String msg;
    public List<Transaction> info;

    public static class Transaction {
        public String amount;
        public String mobileNo;
        public String paymentType;
        public String status;
        public String date;
    }
}
