package com.king.klipking.helpers;

import com.king.klipking.models.Posts;
import com.king.klipking.models.Sharemessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists shared between screens: the two feeds' posts, the position opened from each feed (-1 for
 * none) and the share messages.
 */
public class DataHolder {

    public static List<Posts> allEntries = new ArrayList<>();
    public static List<Posts> followingEntries = new ArrayList<>();

    public static int ALL_ENTRIES_SELECTED_POS = -1;
    public static int FOLLOWING_ENTRIES_SELECTED_POS = -1;

    public static List<Sharemessage> shareMessages;
}
