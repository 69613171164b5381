/*
 * A plain data holder for one comment, filled by Gson from JSON whose keys match the snake_case
 * field names. Each getter and setter reads or writes a single field with no checks.
 */
package com.king.klipking.models;

/**
 * A comment on a post; added_on is "yyyy-MM-dd HH:mm:ss" in UTC.
 */
public class Comment {

    /**
     * Gson matches these field names to the JSON keys, so renaming a field stops it from being
     * filled from responses. Ids are kept as strings.
     */
    private String comment_id;
    private String user_id;
    private String firstname;
    private String lastname;
    private String profile_pic;
    private String comment_text;
    /**
     * Kept as the server's string; nothing in this class parses it.
     */
    private String added_on;

    public String getCommentId() {
        return comment_id;
    }

    public void setCommentId(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getUserId() {
        return user_id;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getProfilePic() {
        return profile_pic;
    }

    public void setProfilePic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public String getCommentText() {
        return comment_text;
    }

    public void setCommentText(String comment_text) {
        this.comment_text = comment_text;
    }

    public String getAddedOn() {
        return added_on;
    }

    public void setAddedOn(String added_on) {
        this.added_on = added_on;
    }
}
