/*
 * Robolectric tests drive the dashboard's Latest and Following tabs, the comments screen, the
 * single-post screen and another user's profile against the backend that the api helper calls.
 * Each test first arranges users, posts, comments, likes and follows through api calls, then
 * builds an activity and polls with waitFor until the asynchronously loaded data arrives. It then
 * clicks real views and checks both what is shown and what the backend answers afterwards. The
 * static lists and selected positions in DataHolder are shared state: feed rows are located by
 * post id in DataHolder.allEntries or followingEntries, and the reset before each test stops one
 * test's selection from leaking into the next. The helpers at the end find a tab's fragment inside
 * HomeFragment, scroll a row into view and idle the main looper so layouts run.
 */
package com.king.klipking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.king.klipking.activities.DashboardActivity;
import com.king.klipking.activities.EntryCommentsActivity;
import com.king.klipking.activities.MyProfileActivity;
import com.king.klipking.activities.SingleEntryActivity;
import com.king.klipking.activities.UserProfileActivity;
import com.king.klipking.fragments.HomeFragment;
import com.king.klipking.fragments.UserAllEntriesFragment;
import com.king.klipking.fragments.UserFollowingEntriesFragment;
import com.king.klipking.helpers.DataHolder;
import com.king.klipking.models.Posts;
import com.king.klipking.models.User;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The feeds, comments, one post and another user's profile. */
public class FeedTest extends AppTestSupport {

    /**
     * Runs before every test because the selected positions are static and outlive each test's
     * activities; -1 is the value used here for "no post selected" in either tab.
     */
    @Before
    public void noSelection() {
        DataHolder.ALL_ENTRIES_SELECTED_POS = -1;
        DataHolder.FOLLOWING_ENTRIES_SELECTED_POS = -1;
    }

    /**
     * Arranges Oto's post with three comments and one like by Tia, a post of the signed-in user,
     * and a post by Tia, whom the signed-in user does not follow. The test then checks the row's
     * counts, its like and follow toggles, recycled binding and navigation.
     */
    @Test
    public void latestFeedShowsPostsAndItsButtonsWork() throws Exception {
        User me = signIn(registerUser("Mia", ""));
        User other = registerUser("Oto", "");
        User third = registerUser("Tia", "");
        String theirs = addPost(other.getUserId());
        for (String text : new String[] {"one", "two", "three"}) {
            comment(theirs, third, text);
        }
        api("like_entry", "user_id", third.getUserId(), "other_user_id", other.getUserId(), "post_id", theirs);
        String mine = addPost(me.getUserId());
        String unfollowed = addPost(third.getUserId());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView feed = feed(dashboard, UserAllEntriesFragment.class);
        // Tia's post must also appear, so Latest lists posts whether or not their author is
        // followed.
        waitFor("all posts in Latest", () -> index(DataHolder.allEntries, theirs) >= 0 && index(DataHolder.allEntries, mine) >= 0
                && index(DataHolder.allEntries, unfollowed) >= 0);

        View row = row(feed, DataHolder.allEntries, theirs);
        assertEquals("Oto Tester", text(row, R.id.text_person_name));
        // The single like comes from Tia's like_entry call in the arranging step.
        assertEquals("1", text(row, R.id.likes_count));
        assertEquals("View all 3 comments", text(row, R.id.text_all_comments));
        // The row previews comments, and the two newest, "three" and "two", must be among its
        // texts.
        assertTrue(texts(row).contains("Tia Tester three") && texts(row).contains("Tia Tester two"));

        // The count changes on screen as soon as the looper settles, while the backend copy is
        // polled separately until it reports is_liked "1" and likecount "2" for the signed-in
        // user.
        row.findViewById(R.id.but_entry_like).performClick();
        settle();
        assertEquals("2", text(row, R.id.likes_count));
        waitFor("like stored", () -> "1".equals(field(me, theirs, "is_liked")) && "2".equals(field(me, theirs, "likecount")));
        // A second click on the same button undoes the like, taking the count from 2 back to 1.
        row.findViewById(R.id.but_entry_like).performClick();
        settle();
        assertEquals("1", text(row, R.id.likes_count));
        waitFor("unlike stored", () -> "0".equals(field(me, theirs, "is_liked")));

        Button follow = row.findViewById(R.id.but_follow);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        assertEquals("Following", follow.getText().toString());
        // Following is shown with the dark rounded background, and unfollowing later restores the
        // gradient one.
        assertEquals(R.drawable.dark_button_bg_rounded, shadowOf(follow.getBackground()).getCreatedFromResId());
        waitFor("follow stored", () -> "1".equals(field(me, theirs, "is_following")));
        // Rebinding this same holder to the unfollowed author's post must reset the button to
        // "Follow"; otherwise a recycled row would keep the followed state of the post it showed
        // before. The follow variable still points into this holder's view.
        RecyclerView.ViewHolder holder = feed.getChildViewHolder(row);
        ((RecyclerView.Adapter) feed.getAdapter()).onBindViewHolder(holder, index(DataHolder.allEntries, unfollowed));
        assertEquals("recycled row of an unfollowed author", "Follow", follow.getText().toString());
        ((RecyclerView.Adapter) feed.getAdapter()).onBindViewHolder(holder, index(DataHolder.allEntries, theirs));
        // Rebinding to Oto's post restores "Following", so this click unfollows and the text
        // returns to "Follow".
        follow.performClick();
        assertEquals("Follow", follow.getText().toString());
        assertEquals(R.drawable.gradient_button_bg_rounded, shadowOf(follow.getBackground()).getCreatedFromResId());
        waitFor("unfollow stored", () -> "0".equals(field(me, theirs, "is_following")));

        // Each tap starts an activity whose extra carries the post or user as JSON, and the next
        // started intent is read back from the dashboard.
        row.findViewById(R.id.img_entry_image).performClick();
        Intent single = nextStarted(dashboard);
        assertEquals(SingleEntryActivity.class.getName(), single.getComponent().getClassName());
        assertTrue(single.getStringExtra("ENTRY").contains("\"post_id\":\"" + theirs + "\""));
        row.findViewById(R.id.but_entry_comment).performClick();
        Intent comments = nextStarted(dashboard);
        assertEquals(EntryCommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertTrue(comments.getStringExtra("ENTRY").contains("\"post_id\":\"" + theirs + "\""));
        row.findViewById(R.id.but_profile).performClick();
        Intent profile = nextStarted(dashboard);
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getStringExtra("USER").contains("\"user_id\":\"" + other.getUserId() + "\""));

        // On the signed-in user's own post the follow button is hidden, and the avatar opens the
        // own-profile screen rather than UserProfileActivity.
        View myRow = row(feed, DataHolder.allEntries, mine);
        assertEquals(View.GONE, myRow.findViewById(R.id.but_follow).getVisibility());
        myRow.findViewById(R.id.but_profile).performClick();
        assertEquals(MyProfileActivity.class.getName(), nextStarted(dashboard).getComponent().getClassName());
    }

    /**
     * Follows Ali through the api before the dashboard is built, so the first load already
     * includes Ali's post and leaves out Sam's.
     */
    @Test
    public void followingFeedShowsFollowedUsersAndRefreshes() throws Exception {
        User me = signIn(registerUser("Fay", ""));
        User followed = registerUser("Ali", "");
        User stranger = registerUser("Sam", "");
        api("follow_user", "follower", me.getUserId(), "following", followed.getUserId());
        String first = addPost(followed.getUserId());
        addPost(stranger.getUserId());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView feed = feed(dashboard, UserFollowingEntriesFragment.class);
        waitFor("followed post", () -> index(DataHolder.followingEntries, first) >= 0);
        settle();
        // Every loaded post must belong to Ali; Sam's post is excluded even though it exists.
        for (Posts p : DataHolder.followingEntries) {
            assertEquals(followed.getUserId(), p.getUserId());
        }
        assertEquals("Ali Tester", text(row(feed, DataHolder.followingEntries, first), R.id.text_person_name));

        String second = addPost(followed.getUserId());
        // The swipe layout is looked up from the recycler's parent view, next to the list it
        // refreshes.
        SwipeRefreshLayout swipe = ((View) feed.getParent()).findViewById(R.id.swipeRefreshLayout);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly. Refreshing is set to true first to match the state a pull gesture
        // leaves, so the test can check that the code turns the indicator off.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Passes only when the second post is loaded and the indicator has stopped.
        waitFor("refreshed", () -> index(DataHolder.followingEntries, second) >= 0 && !swipe.isRefreshing());
        // Two posts, not three, show that the refresh replaced the list instead of appending to
        // it.
        assertEquals(2, DataHolder.followingEntries.size());
        assertEquals("Ali Tester", text(row(feed, DataHolder.followingEntries, second), R.id.text_person_name));

        settle();
        // Port 0 binds any free port, and leaving the try block closes the socket, so backend.url
        // then names a local port with nothing listening.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("backend.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        String error = context().getString(R.string.internet_error);
        // The failed refresh must show the internet_error string in a dialog and still stop the
        // refresh indicator.
        waitFor("the failed refresh", () -> dialogMessage().equals(error));
        assertFalse("refresh indicator stopped", swipe.isRefreshing());
    }

    @Test
    public void commentsAreListedPostedAndDeleted() throws Exception {
        User me = signIn(registerUser("Cy", ""));
        User other = registerUser("Dee", "");
        String postId = addPost(other.getUserId());
        comment(postId, other, "nice clip");
        // The activity total is read before the test starts, so it can later be checked to rise by
        // exactly one.
        int activities = activityCount(me);
        EntryCommentsActivity screen = comments(entryJson(other, postId));
        RecyclerView list = screen.findViewById(R.id.recycler_comments);
        waitFor("the comment listed", () -> texts(list).contains("Dee Tester nice clip"));

        View box = screen.findViewById(R.id.comment_submit_box);
        waitFor("comment box", () -> box.getVisibility() == View.VISIBLE);
        // The box is hidden by hand, then the interstitial ad's listener is fetched through two
        // private fields and told the ad failed to load; the box must become visible again.
        box.setVisibility(View.GONE);
        Object ad = privateField(screen, "mInterstitialAd");
        ((AdListener) privateField(ad, "adListener")).onAdFailedToLoad(3);
        assertEquals("box shown when no ad loads", View.VISIBLE, box.getVisibility());
        type(screen, R.id.input_comment, "my say");
        screen.findViewById(R.id.but_submit_comment).performClick();
        // The list grows from 1 to 2, and the new comment sits at position 0, newest first, both
        // on screen and in the backend's first page.
        waitFor("comment shown", () -> list.getAdapter().getItemCount() == 2);
        frame();
        assertTrue(texts(list.findViewHolderForAdapterPosition(0).itemView).contains("Cy Tester my say"));
        JSONArray stored = api("get_comments", "post_id", postId, "page", "1").getJSONArray("comments");
        assertEquals("my say", stored.getJSONObject(0).getString("comment_text"));
        // Posting a comment must also add one to the signed-in user's activity total.
        waitFor("comment activity", () -> activityCount(me) == activities + 1);

        // Long-pressing Dee's comment at position 1 is not handled and opens no new dialog,
        // because only the user's own comment can be deleted.
        Dialog before = ShadowDialog.getLatestDialog();
        assertFalse(list.findViewHolderForAdapterPosition(1).itemView.performLongClick());
        assertSame(before, ShadowDialog.getLatestDialog());

        // Long-pressing the user's own comment opens a confirmation dialog, and its positive
        // button removes the row at once.
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.performLongClick());
        frame();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frame();
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(texts(list).contains("my say"));
        // The remaining row was bound at position 1; tapping its avatar reads its current position.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_img_user_profile).performClick();
        // The backend count is polled until it falls back to Dee's single comment.
        waitFor("comment deleted", () -> count(postId) == 1);
    }

    /**
     * Builds the single-post screen straight from the owner's post JSON, as the feed would pass
     * it.
     */
    @Test
    public void singleEntryPlaysThePostsVideo() throws Exception {
        signIn(registerUser("Vi", ""));
        User other = registerUser("Ed", "");
        String postId = addPost(other.getUserId());
        JSONObject entry = new JSONObject(entryJson(other, postId));
        SingleEntryActivity screen = Robolectric.buildActivity(SingleEntryActivity.class,
                new Intent(context(), SingleEntryActivity.class).putExtra("ENTRY", entry.toString())).setup().get();
        assertEquals("Ed Tester", ((TextView) screen.findViewById(R.id.entry_user_name)).getText().toString());
        String uri = shadowOf((VideoView) screen.findViewById(R.id.entry_video)).getVideoURIString();
        // The video URI must end with the uploads path followed by the post's filename field.
        assertTrue(uri, uri.endsWith("/uploads/" + entry.getString("filename")));
    }

    @Test
    public void otherUsersProfileShowsOnlyTheirPosts() throws Exception {
        // Lou's post is created so that a profile listing every post would fail the count of 2.
        signIn(registerUser("Pat", ""));
        User other = registerUser("Kim", "");
        List<String> theirs = new ArrayList<>();
        theirs.add(addPost(other.getUserId()));
        theirs.add(addPost(other.getUserId()));
        addPost(registerUser("Lou", "").getUserId());
        // The USER extra is built by hand with empty picture fields, holding only the keys this
        // screen is given here.
        String user = "{\"user_id\":\"" + other.getUserId() + "\",\"firstname\":\"Kim\",\"lastname\":\"Tester\","
                + "\"profile_pic\":\"\",\"cover_photo\":\"\"}";
        UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(context(), UserProfileActivity.class).putExtra("USER", user)).setup().get();
        assertEquals("Kim Tester", ((TextView) screen.findViewById(R.id.user_name)).getText().toString());
        RecyclerView grid = screen.findViewById(R.id.recycler_entries_profile);
        waitFor("their posts", () -> grid.getAdapter().getItemCount() == 2);
        frame();
        for (int i = 0; i < 2; i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_grid_img).performClick();
            String entry = nextStarted(screen).getStringExtra("ENTRY");
            assertTrue(entry.contains("\"user_id\":\"" + other.getUserId() + "\""));
            // Position i maps to theirs.get(1 - i), so position 0 is Kim's second, newer post: the
            // grid lists newest first.
            assertTrue(entry.contains("\"post_id\":\"" + theirs.get(1 - i) + "\""));
        }
    }

    /**
     * Creates 12 posts and 12 comments on the last post, two more than the first page, so that
     * scrolling to the end must fetch page 2.
     */
    @Test
    public void commentsAndFeedsAskForPageTwoAtTheEnd() throws Exception {
        User me = signIn(registerUser("Pia", ""));
        User other = registerUser("Max", "");
        api("follow_user", "follower", me.getUserId(), "following", other.getUserId());
        // After the loop postId holds the last post created, which gets all 12 comments.
        String postId = null;
        for (int i = 0; i < 12; i++) {
            postId = addPost(other.getUserId());
        }
        for (int i = 0; i < 12; i++) {
            comment(postId, other, "c" + i);
        }
        RecyclerView list = comments(entryJson(other, postId)).findViewById(R.id.recycler_comments);
        waitFor("first comments", () -> list.getAdapter().getItemCount() >= 10);
        scrollToEnd(list);
        waitFor("second page of comments", () -> list.getAdapter().getItemCount() == 12);
        frame();
        // After page 2 is appended, position 0 has no view holder, so the list stayed scrolled at
        // the end and did not jump back to the top.
        assertNull("stays with the older comments", list.findViewHolderForAdapterPosition(0));

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView feed = feed(dashboard, UserFollowingEntriesFragment.class);
        // The following feed's first page holds exactly 10 of the 12 posts, and scrolling to the
        // end loads the other 2.
        waitFor("first page of the feed", () -> DataHolder.followingEntries.size() == 10);
        scrollToEnd(feed);
        waitFor("second page of the feed", () -> DataHolder.followingEntries.size() == 12);
    }

    /**
     * Snapshots the Following tab's comment counts so that a comment made from Latest can be shown
     * to change only Latest's cached copy.
     */
    @Test
    public void commentFromAFeedRaisesItsCountAndEachFeedListsThePostOnceAfterwards() throws Exception {
        User me = signIn(registerUser("Gus", ""));
        User other = registerUser("Hal", "");
        api("follow_user", "follower", me.getUserId(), "following", other.getUserId());
        String postId = addPost(other.getUserId());
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        waitFor("post in both feeds", () -> index(DataHolder.allEntries, postId) >= 0
                && index(DataHolder.followingEntries, postId) >= 0);
        settle();
        List<String> following = counts(DataHolder.followingEntries);

        commentFrom(dashboard.get(), UserAllEntriesFragment.class, DataHolder.allEntries, postId, "first!");
        Posts cached = DataHolder.allEntries.get(index(DataHolder.allEntries, postId));
        // The cached Posts object is updated in place: its count goes from "0" to "1" and the new
        // comment becomes first in its comment list.
        waitFor("Latest count raised", () -> "1".equals(cached.getCommentcount()));
        assertEquals("first!", cached.getComments().get(0).getCommentText());
        assertEquals(following, counts(DataHolder.followingEntries));
        assertListedOnceAfterComingBack(dashboard, me, "Gus Tester first!");

        // Following's copy reloaded with the backend's count of 1, so commenting again from it
        // must make it "2".
        commentFrom(dashboard.get(), UserFollowingEntriesFragment.class, DataHolder.followingEntries, postId, "again");
        Posts followed = DataHolder.followingEntries.get(index(DataHolder.followingEntries, postId));
        waitFor("Following count raised", () -> "2".equals(followed.getCommentcount()));
        assertListedOnceAfterComingBack(dashboard, me, "Gus Tester again");
    }

    /** Taps the post's Comment button in the tab and posts the text on the comments screen. */
    private static void commentFrom(DashboardActivity dashboard, Class<? extends Fragment> tab, List<Posts> list,
                                    String postId, String text) {
        // The comments screen is built from the very intent the Comment button started, so it
        // receives exactly what the feed passed.
        row(feed(dashboard, tab), list, postId).findViewById(R.id.but_entry_comment).performClick();
        EntryCommentsActivity screen = Robolectric.buildActivity(EntryCommentsActivity.class, nextStarted(dashboard)).setup().get();
        // Waits for the comment box to become visible before typing, as it is not shown straight
        // away.
        waitFor("comment box", () -> screen.findViewById(R.id.comment_submit_box).getVisibility() == View.VISIBLE);
        type(screen, R.id.input_comment, text);
        screen.findViewById(R.id.but_submit_comment).performClick();
    }

    /** Back on the dashboard, each tab shows its first page once, the commented (newest) post first. */
    private static void assertListedOnceAfterComingBack(ActivityController<DashboardActivity> dashboard, User me,
                                                        String newestComment) throws Exception {
        // Steps the dashboard through pause, stop, restart, start and resume, as when the user
        // returns from the comments screen.
        dashboard.pause().stop().restart().start().resume();
        // Each row holds the tab's fragment class, the api action that serves its first page, and
        // the DataHolder list it fills.
        Object[][] tabs = {{UserAllEntriesFragment.class, "all_posts", DataHolder.allEntries},
                {UserFollowingEntriesFragment.class, "following_posts", DataHolder.followingEntries}};
        for (Object[] tab : tabs) {
            RecyclerView feed = feed(dashboard.get(), ((Class<?>) tab[0]).asSubclass(Fragment.class));
            waitFor("reloaded " + tab[1], () -> feed.getAdapter().getItemCount() > 0);
            settle();
            // The adapter and the shared list must both hold exactly as many posts as the
            // backend's first page, so returning to the tab did not append a duplicate copy of the
            // feed.
            int firstPage = api((String) tab[1], "user_id", me.getUserId(), "page", "1").getJSONArray("entries").length();
            assertEquals((String) tab[1], firstPage, feed.getAdapter().getItemCount());
            assertEquals("shared copy of " + tab[1], firstPage, ((List<?>) tab[2]).size());
            // The commented post is the newest, so the row at position 0 must show the comment
            // just written.
            String shown = texts(feed.findViewHolderForAdapterPosition(0).itemView);
            assertTrue(shown, shown.contains(newestComment));
        }
    }

    // ---- arranging and reading ----

    private static void comment(String postId, User by, String text) {
        // An empty other_user_id is passed for every comment this test arranges.
        api("comment_entry", "post_id", postId, "user_id", by.getUserId(), "other_user_id", "", "comment_text", text);
    }

    /**
     * Searches only page 1 of the owner's user_posts, so the post must be on that page, or an
     * AssertionError is thrown.
     */
    private static String entryJson(User owner, String postId) throws Exception {
        JSONArray entries = api("user_posts", "user_id", owner.getUserId(), "page", "1").getJSONArray("entries");
        for (int i = 0; i < entries.length(); i++) {
            if (entries.getJSONObject(i).getString("post_id").equals(postId)) {
                return entries.getJSONObject(i).toString();
            }
        }
        throw new AssertionError("no post " + postId);
    }

    /** A field of the post as the backend answers it to the user. */
    private static String field(User asker, String postId, String key) {
        try {
            JSONArray entries = api("all_posts", "user_id", asker.getUserId(), "page", "1").getJSONArray("entries");
            for (int i = 0; i < entries.length(); i++) {
                if (entries.getJSONObject(i).getString("post_id").equals(postId)) {
                    return entries.getJSONObject(i).getString(key);
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A private field, read as the screen holds it. */
    private static Object privateField(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass is not found here.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Counts only page 1 of the post's comments, which is enough for the few comments that call
     * it.
     */
    private static int count(String postId) {
        try {
            return api("get_comments", "post_id", postId, "page", "1").getJSONArray("comments").length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int activityCount(User user) {
        try {
            // The backend sends the activity total as a string, which is parsed to an int here.
            return Integer.parseInt(api("total_activity", "user_id", user.getUserId()).getString("activity"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static EntryCommentsActivity comments(String entry) {
        return Robolectric.buildActivity(EntryCommentsActivity.class,
                new Intent(context(), EntryCommentsActivity.class).putExtra("ENTRY", entry)).setup().get();
    }

    /**
     * Waits until the tab fragment exists and has a view; both tabs use the recycler id
     * recycler_all_entries.
     */
    private static RecyclerView feed(DashboardActivity dashboard, Class<? extends Fragment> tab) {
        waitFor("the tab", () -> tab(dashboard, tab) != null && tab(dashboard, tab).getView() != null);
        return tab(dashboard, tab).getView().findViewById(R.id.recycler_all_entries);
    }

    /**
     * Returns null while the main container holds no added HomeFragment; otherwise it returns the
     * first child fragment that is an instance of the requested class.
     */
    private static Fragment tab(DashboardActivity dashboard, Class<? extends Fragment> tab) {
        Fragment home = dashboard.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        if (!(home instanceof HomeFragment) || !home.isAdded()) {
            return null;
        }
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Linear search by post id, returning -1 when the post is absent, which the waitFor conditions
     * above rely on.
     */
    private static int index(List<Posts> list, String postId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPostId().equals(postId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gives "postId:commentcount" strings, so two snapshots can be compared with a single
     * assertEquals.
     */
    private static List<String> counts(List<Posts> list) {
        List<String> out = new ArrayList<>();
        for (Posts p : list) {
            out.add(p.getPostId() + ":" + p.getCommentcount());
        }
        return out;
    }

    /** The feed row of the post (positions follow the DataHolder copy of the feed). */
    private static View row(RecyclerView feed, List<Posts> list, String postId) {
        // The position comes from the DataHolder list and is scrolled into view, and a frame is
        // run so the holder exists before it is looked up.
        int position = index(list, postId);
        feed.scrollToPosition(position);
        frame();
        RecyclerView.ViewHolder holder = feed.findViewHolderForAdapterPosition(position);
        assertNotNull("row of post " + postId, holder);
        return holder.itemView;
    }

    /**
     * The first frame lets items appended by an earlier load be counted before scrolling to the
     * last one; the second lays it out so the end-of-list paging can trigger.
     */
    private static void scrollToEnd(RecyclerView list) {
        frame();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        frame();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Lets a layout pass (and short animations) run. */
    private static void frame() {
        // Advances the paused main looper by 200 ms, running queued tasks and any delayed ones due
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
