/*
 * Holds one post with its author's name and picture, its media file names, its like and comment
 * counts, the viewer's like and follow flags, and its comments. Identity, author and file fields
 * are read-only here. Only the two counts and the two flags have setters, so those are the values
 * a caller may change on a post it already holds.
 */
package com.king.klipking.models;

import java.util.List;

/**
 * A post of the feeds and profiles (entries); counts and flags are strings.
 */
public class Posts {

    private String post_id;
    private String user_id;
    private String firstname;
    private String lastname;
    private String profile_pic;
    private String filename;
    private String thumb_file;
    /**
     * Counts are text, not numbers: a caller that changes one must parse the old string and write
     * the new text back itself.
     */
    private String likecount;
    private String commentcount;
    private String is_liked;
    private String is_following;
    private List<Comment> comments;

    public String getPostId() {
        return post_id;
    }

    public String getUserId() {
        return user_id;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getProfilePic() {
        return profile_pic;
    }

    public String getFilename() {
        return filename;
    }

    public String getThumbFile() {
        return thumb_file;
    }

    public String getLikecount() {
        return likecount;
    }

    public void setLikecount(String likecount) {
        this.likecount = likecount;
    }

    public String getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(String commentcount) {
        this.commentcount = commentcount;
    }

    public String getIsLiked() {
        return is_liked;
    }

    public void setIsLiked(String is_liked) {
        this.is_liked = is_liked;
    }

    public String getIsFollowing() {
        return is_following;
    }

    public void setIsFollowing(String is_following) {
        this.is_following = is_following;
    }

    public List<Comment> getComments() {
        return comments;
    }
}
