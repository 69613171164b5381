/*
 * Holds a user's profile, referral code and entry, follower and following counts. Fields are named
 * as the backend's JSON keys so Gson can fill them; the tests build User objects exactly that way
 * from get_user's "user" object. Profile fields can be edited through setters, while the referral
 * code and the three counts are read-only.
 */
package com.king.klipking.models;

/**
 * A user as the backend sends it (get_user, login); stored as JSON by Helper.
 */
public class User {

    private String user_id;
    private String firstname;
    private String lastname;
    private String location;
    private String about;
    private String profile_pic;
    private String cover_photo;
    private String my_refer_code;
    /**
     * The counts stay strings as received and nothing here converts them, so a key missing from
     * the JSON leaves its getter returning null.
     */
    private String entriescount;
    private String followers;
    private String following;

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

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getProfilePic() {
        return profile_pic;
    }

    public void setProfilePic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    /**
     * The cover photo can be set, but this class offers no getter for it.
     */
    public void setCoverPhoto(String cover_photo) {
        this.cover_photo = cover_photo;
    }

    public String getmy_refer_code() {
        return my_refer_code;
    }

    public String getEntriescount() {
        return entriescount;
    }

    public String getFollowers() {
        return followers;
    }

    public String getFollowing() {
        return following;
    }
}
