package com.king.klipking.models;

/**
 * A share message (sharemessages); DashboardActivity keeps them in DataHolder.
 */
public class Sharemessage {

    private String message;
}
