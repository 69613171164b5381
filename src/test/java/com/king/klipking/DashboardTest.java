/*
 * Exercises the dashboard and the screens its drawer opens under Robolectric, against the shared
 * BackendServer. openDashboard signs a user in, waits until the points line has loaded, then
 * settles. Tests then find open AlertDialogs by the text they show and press their buttons, or
 * click drawer rows found by label and read the intent that was started. Some tests swap the
 * backend address, to a server of another version or to a closed port; the version swap restores
 * it in a finally block.
 */
package com.king.klipking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.king.klipking.activities.AddPostActivity;
import com.king.klipking.activities.DashboardActivity;
import com.king.klipking.activities.MyProfileActivity;
import com.king.klipking.activities.NetworkActivity;
import com.king.klipking.activities.NewsActivity;
import com.king.klipking.activities.ReferActivity;
import com.king.klipking.activities.UserEditProfileActivity;
import com.king.klipking.adapters.NewsAdapter;
import com.king.klipking.helpers.Helper;
import com.king.klipking.models.Newsupdates;
import com.king.klipking.models.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A tall screen, so the RecyclerView lays out every drawer row and clickDrawer can find each one
 * by its text.
 */
@Config(qualifiers = "h1200dp")
public class DashboardTest extends AppTestSupport {

    private static final String VIDEO_PROMPT = "You must upload a video everyday";

    /**
     * Controller of the last dashboard opened, kept so a test can pause and resume it.
     */
    private ActivityController<DashboardActivity> dashboard;

    private DashboardActivity openDashboard(User user) {
        signIn(user);
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity activity = dashboard.get();
        // The points text is the sign that the dashboard's first calls have answered; settle then
        // lets the remaining start-up work, such as prompts, finish.
        waitFor("points", () -> text(activity, R.id.task_count).endsWith("/700 points"));
        settle();
        return activity;
    }

    /**
     * First match from dialogsWith, or null.
     */
    private static AlertDialog dialogWith(String text) {
        List<AlertDialog> shown = dialogsWith(text);
        return shown.isEmpty() ? null : shown.get(0);
    }

    /**
     * Of every dialog shown during the test, keeps the AlertDialogs still showing whose visible
     * texts contain the given text as a substring.
     */
    private static List<AlertDialog> dialogsWith(String text) {
        List<AlertDialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog && texts(dialog.getWindow().getDecorView()).contains(text)) {
                shown.add((AlertDialog) dialog);
            }
        }
        return shown;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given one exactly; null if
     * there is none.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Idles after the press so that the button's handlers and any started activity are processed.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Clicks the drawer row showing the given name and returns the next started intent. */
    private static Intent clickDrawer(DashboardActivity activity, int name) {
        View row = findText(activity.getWindow().getDecorView(), activity.getString(name));
        // Walks up from the label to the row view that is a direct child of the RecyclerView, and
        // clicks that row. A label that is not found ends in a NullPointerException.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        settle();
        // Null when the click started nothing, as with logout, which first asks for confirmation.
        return nextStarted(activity);
    }

    @Test
    public void drawerHeaderShowsWelcomePointsAndNewsBadge() {
        User user = registerUser("Asha", "");
        // Two like activities give 2 points. The badge shows the news count the backend reports,
        // and the default server's version matches, so no update prompt appears.
        for (int i = 0; i < 2; i++) {
            api("add_activity", "user_id", user.getUserId(), "post_id", "1", "act_type", "like");
        }
        DashboardActivity activity = openDashboard(user);
        assertEquals("Welcome Asha", text(activity, R.id.user_text));
        assertEquals("2/700 points", text(activity, R.id.task_count));
        waitFor("news badge", () -> text(activity, R.id.cart_badge).equals("3"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cart_badge).getVisibility());
        assertNull("versions match, no update prompt", dialogWith("You must update app"));
    }

    @Test
    public void pointsRefreshWhenTheDashboardResumes() {
        User user = registerUser("Ravi", "");
        DashboardActivity activity = openDashboard(user);
        assertEquals("0/700 points", text(activity, R.id.task_count));
        api("add_activity", "user_id", user.getUserId(), "post_id", "1", "act_type", "view");
        // Pausing and resuming must fetch the points again, so the view activity added meanwhile
        // shows as 1.
        dashboard.pause().resume();
        waitFor("refreshed points", () -> text(activity, R.id.task_count).equals("1/700 points"));
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        DashboardActivity activity = openDashboard(registerUser("Nina", ""));
        // Each case pairs a drawer label with either the activity it opens or the link of the view
        // intent it fires; each click consumes its own intent.
        Object[][] cases = {
                {R.string.side_myprofile, MyProfileActivity.class},
                {R.string.side_editprofile, UserEditProfileActivity.class},
                {R.string.side_refer, ReferActivity.class},
                {R.string.side_mynetwork, NetworkActivity.class},
                {R.string.news_updates, NewsActivity.class},
                {R.string.side_reports, "https://www.videoshare.example/"},
                {R.string.gallery, "https://www.videoshare.example/gallery"},
                {R.string.contact, "https://www.videoshare.example/pages/contact"},
        };
        for (Object[] c : cases) {
            Intent started = clickDrawer(activity, (Integer) c[0]);
            if (c[1] instanceof Class) {
                assertEquals(((Class<?>) c[1]).getName(), started.getComponent().getClassName());
            } else {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertEquals(c[1], started.getDataString());
            }
        }
    }

    @Test
    public void logoutClearsTheUserAndReturnsToMain() {
        DashboardActivity activity = openDashboard(registerUser("Omar", ""));
        assertNull(clickDrawer(activity, R.string.side_logout));
        // Confirming logout clears the saved user, opens MainActivity and finishes the dashboard.
        AlertDialog confirm = dialogWith(activity.getString(R.string.sure_logout));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        assertNull(Helper.getUser(activity));
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceRefusedLogsOut() {
        User user = registerUser("Lena", "");
        // Registering another device id for the user makes the dashboard refuse this one.
        // Dismissing that dialog with its negative button logs the user out.
        api("save_device", "user_id", user.getUserId(), "device_id", "other");
        signIn(user);
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor("refusal", () -> dialogWith("already in use on another device") != null);
        press(dialogWith("already in use on another device"), AlertDialog.BUTTON_NEGATIVE);
        assertNull(Helper.getUser(activity));
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherBackendVersionPromptsUpdate() throws Exception {
        BackendServer main = server;
        // A second server reporting version 9.9 must trigger exactly one update prompt, whose
        // positive button opens the store page for this package. The finally block restores the
        // shared server and its address even if the test fails.
        server = new BackendServer(0, "9.9");
        System.setProperty("backend.url", server.url());
        try {
            DashboardActivity activity = openDashboard(registerUser("Uma", ""));
            assertEquals(1, dialogsWith("You must update app to continue").size());
            AlertDialog update = dialogWith("You must update app to continue");
            press(update, AlertDialog.BUTTON_POSITIVE);
            Intent store = nextStarted(activity);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.king.klipking", store.getDataString());
        } finally {
            server.stop();
            server = main;
            System.setProperty("backend.url", main.url());
        }
    }

    @Test
    public void dailyVideoPromptOnlyWithoutTodaysPost() throws Exception {
        DashboardActivity activity = openDashboard(registerUser("Vik", ""));
        // A new user without a post sees the daily video prompt once, and its positive button
        // opens AddPostActivity.
        assertEquals(1, dialogsWith(VIDEO_PROMPT).size());
        press(dialogWith(VIDEO_PROMPT), AlertDialog.BUTTON_POSITIVE);
        assertEquals(AddPostActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        User poster = registerUser("Poster", "");
        addPost(poster.getUserId());
        // Clears earlier dialogs so the first user's prompt cannot satisfy the check for the
        // poster, who now has a post.
        ShadowDialog.reset();
        openDashboard(poster);
        assertNull(dialogWith(VIDEO_PROMPT));
    }

    @Test
    public void newsAreListedAndMarkedSeen() throws Exception {
        User user = signIn(registerUser("Mira", ""));
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        waitFor("news list", () -> texts(news.getWindow().getDecorView()).contains("Weekly challenge"));
        String shown = texts(news.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Invite friends with your refer code"));
        assertTrue(shown, shown.contains("Posted on: 12-06-2020"));
        RecyclerView list = news.findViewById(R.id.recycler_list);
        // Swaps in an adapter over one news item without a date and one whose date uses slashes;
        // both must still be listed by their message.
        list.setAdapter(new NewsAdapter(news, Arrays.asList(new Gson().fromJson("{\"message\":\"Undated\"}", Newsupdates.class),
                new Gson().fromJson("{\"message\":\"Odd\",\"added_on\":\"12/06/2020\"}", Newsupdates.class))));
        waitFor("news without a readable date", () -> texts(list).contains("Undated") && texts(list).contains("Odd"));
        // Opening the news screen must mark the news as seen on the backend, after which the
        // dashboard hides its badge.
        waitFor("news seen", () -> {
            try {
                return api("total_activity", "user_id", user.getUserId()).getString("newscount").equals("0");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        DashboardActivity activity = openDashboard(user);
        assertEquals(View.GONE, activity.findViewById(R.id.cart_badge).getVisibility());
    }

    @Test
    public void networkCountsFiveLevels() {
        User root = registerUser("Root", "");
        String code = root.getmy_refer_code();
        // Level n registers n users with the refer code of the last user of level n-1 (the root's
        // code for level 1), so the root's network counts 1, 2, 3, 4 and 5 members on its five
        // levels. For example, level 3 adds three users under the level-2 user registered last.
        for (int level = 1; level <= 5; level++) {
            User last = null;
            for (int i = 0; i < level; i++) {
                last = registerUser("Level" + level, code);
            }
            code = last.getmy_refer_code();
        }
        signIn(root);
        NetworkActivity network = Robolectric.buildActivity(NetworkActivity.class).setup().get();
        // Level 5 is filled last, so its count showing 5 means all the counts have loaded.
        waitFor("counts", () -> text(network, R.id.level5_count).equals("5"));
        int[] ids = {R.id.level1_count, R.id.level2_count, R.id.level3_count, R.id.level4_count, R.id.level5_count};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(String.valueOf(i + 1), text(network, ids[i]));
        }
    }

    @Test
    public void referSharesAShortLinkForTheCode() {
        User user = signIn(registerUser("Ref", ""));
        ReferActivity refer = Robolectric.buildActivity(ReferActivity.class).setup().get();
        assertEquals(user.getmy_refer_code(), text(refer, R.id.refer_code));
        refer.findViewById(R.id.share_btn).performClick();
        settle();
        Intent send = nextStarted(refer);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String link = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.startsWith("https://links.sample-shop.example/"));
        // Builds the same short dynamic link the share should use for this user's code, to compare
        // with the shared text.
        String expected = com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(android.net.Uri.parse("https://www.sample-shop.example/?code=" + user.getmy_refer_code()))
                .setDomainUriPrefix("https://links.sample-shop.example")
                .setAndroidParameters(new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder("com.king.klipking").build())
                .buildShortDynamicLink().getResult().getShortLink().toString();
        assertEquals(expected, link);
    }

    @Test
    public void failingCallsShowInternetError() throws Exception {
        String internetError = context().getString(R.string.internet_error);
        signIn(registerUser("Off", ""));
        // Starting and then stopping a server gives an address nothing listens on, so every
        // dashboard call fails; startBackend resets the address for the next test.
        BackendServer gone = BackendServer.start(0);
        gone.stop();
        System.setProperty("backend.url", gone.url());
        Robolectric.buildActivity(DashboardActivity.class).setup();
        waitFor("error of failed calls", () -> dialogWith(internetError) != null);
        settle();
        // A failed call must not leave any progress dialog showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("progress dialog left open", dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }
}
