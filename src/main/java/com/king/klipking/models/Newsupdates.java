/*
 * A read-only news item whose two fields Gson fills from the JSON keys message and added_on.
 */
package com.king.klipking.models;

/**
 * A news item (newsupdates).
 */
public class Newsupdates {

    private String message;
    private String added_on;

    public String getMessage() {
        return message;
    }

    public String getAddedOn() {
        return added_on;
    }
}
