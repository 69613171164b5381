/*
 * Drives the my-profile, edit-profile and add-post screens end to end under Robolectric against a
 * running backend. Each test first seeds users, follows and posts through api calls, then builds
 * an activity, works its views and checks two things: the backend's record, read with backendUser,
 * posts and stored, and the user saved on the device, read with Helper.getUser. Photo and video
 * picks go through pick, which plays the picker activity and the gallery reply by hand, so each
 * pick must come right after the click that started a picker. Failure tests either clear the
 * active network or point the backend.url property at a closed port, which ANRequest.target then
 * applies to every request. They then count error dialogs with internetErrors.
 */
package com.king.klipking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.github.dhaval2404.imagepicker.ImagePickerActivity;
import com.king.klipking.activities.AddPostActivity;
import com.king.klipking.activities.DashboardActivity;
import com.king.klipking.activities.MyProfileActivity;
import com.king.klipking.activities.SingleEntryActivity;
import com.king.klipking.activities.UserEditProfileActivity;
import com.king.klipking.helpers.Helper;
import com.king.klipking.models.User;

import net.alhazmy13.mediapicker.Video.VideoPickerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My profile, editing it and uploading a video, with their offline, failure and paging rules. */
public class ProfileTest extends AppTestSupport {

    @Test
    public void myProfileShowsCountsOwnPostsAndUploadsANewPhoto() throws Exception {
        User me = registerUser("Mira", "");
        String id = me.getUserId();
        // newest ends as the id of the third and last post, which the grid's first cell must open
        // below, so the grid lists newest first.
        String newest = "";
        for (int i = 0; i < 3; i++) {
            newest = addPost(id);
        }
        // Two fans follow Mira and she follows one star, which gives the follower count of 2 and
        // the following count of 1 checked below.
        api("follow_user", "follower", registerUser("Fan", "").getUserId(), "following", id);
        api("follow_user", "follower", registerUser("Fan", "").getUserId(), "following", id);
        api("follow_user", "follower", id, "following", registerUser("Star", "").getUserId());
        // Signs in with the backend's copy of the user, read after the posts and follows above
        // rather than at registration.
        signIn(fetchUser(id));
        grantPickerPermissions();

        Activity activity = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_entries_profile);
        // Waits for the laid-out children as well as the adapter count, since getChildAt(0) below
        // needs a bound view and not just data.
        waitFor("my posts in the grid", () -> grid.getAdapter().getItemCount() == 3 && grid.getChildCount() > 0);
        assertEquals("3", text(activity, R.id.text_entries_count));
        assertEquals("2", text(activity, R.id.text_follwers_count));
        assertEquals("1", text(activity, R.id.text_following_count));
        assertEquals("Mira Tester", text(activity, R.id.user_name));
        grid.getChildAt(0).findViewById(R.id.item_grid_img).performClick();
        Intent opened = nextStarted(activity);
        assertEquals(SingleEntryActivity.class.getName(), opened.getComponent().getClassName());
        // The ENTRY extra carries the post as JSON text, and its post_id must be the last post
        // added.
        assertEquals(newest, new JSONObject(opened.getStringExtra("ENTRY")).getString("post_id"));

        View addPhoto = activity.findViewById(R.id.but_add_profile_pic);
        addPhoto.performClick();
        // Answers the picker that the click just started, and fails if the click started anything
        // else.
        pick(activity, ImagePickerActivity.class, image());
        // Waits on the backend first and on the device copy later, since the upload and the local
        // save finish separately.
        waitFor("the new photo on the profile", () -> !backendUser(id).optString("profile_pic").isEmpty());
        String photo = backendUser(id).getString("profile_pic");
        // stored asserts HTTP 200 and returns the served bytes, so the upload must really be
        // reachable.
        assertTrue(stored(photo).length > 0);
        waitFor("the photo saved locally", () -> photo.equals(Helper.getUser(activity).getProfilePic()));
        assertEquals(View.GONE, addPhoto.getVisibility());
        // The photo upload leaves the other fields alone, so the first name is still Mira.
        assertEquals("Mira", backendUser(id).getString("firstname"));
    }

    @Test
    public void photoPickedOnTheDashboardsProfileTabIsSavedAfterHomeReplacesTheTab() throws Exception {
        String id = signIn(registerUser("Tab", "")).getUserId();
        grantPickerPermissions();
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity activity = dashboard.get();
        settle();
        ((ViewGroup) activity.findViewById(R.id.space)).getChildAt(2).performClick();
        settle();
        activity.findViewById(R.id.but_add_profile_pic).performClick();
        // The dashboard is stopped while the picker runs and restarted only after the result is
        // in, so the photo must still be uploaded and saved across that pause.
        dashboard.pause().stop();
        pick(activity, ImagePickerActivity.class, image());
        dashboard.restart().start().resume();
        waitFor("the photo saved locally", () -> !Helper.getUser(activity).getProfilePic().isEmpty());
        // The device's saved path and the backend's profile_pic must name the same upload.
        assertEquals(Helper.getUser(activity).getProfilePic(), backendUser(id).getString("profile_pic"));
    }

    @Test
    public void editProfileSavesFieldsThenAPhotoShowingUploadPercent() throws Exception {
        String id = signIn(registerUser("Eda", "")).getUserId();
        grantPickerPermissions();
        Activity activity = Robolectric.buildActivity(UserEditProfileActivity.class).setup().get();
        // The form opens filled from the signed-in user.
        assertEquals("Eda", text(activity, R.id.input_update_fName));
        type(activity, R.id.input_update_fName, "Edna");
        type(activity, R.id.input_update_lName, "Stone");
        type(activity, R.id.input_update_about, "Films rivers");
        type(activity, R.id.input_update_location, "Pune");
        activity.findViewById(R.id.but_update).performClick();
        waitFor("the new names saved", () -> "Edna".equals(Helper.getUser(activity).getFirstname()));
        JSONObject saved = backendUser(id);
        // Joined with spaces, the still empty profile_pic leaves a trailing space: "Edna Stone
        // Films rivers Pune " proves that all four fields were saved and no photo yet.
        assertEquals("Edna Stone Films rivers Pune ", saved.getString("firstname") + " " + saved.getString("lastname")
                + " " + saved.getString("about") + " " + saved.getString("location") + " " + saved.getString("profile_pic"));
        assertEquals("Pune", Helper.getUser(activity).getLocation());

        activity.findViewById(R.id.img_profilePic).performClick();
        pick(activity, ImagePickerActivity.class, image());
        // Picking only selects the photo, and this second update click is what sends it.
        activity.findViewById(R.id.but_update).performClick();
        waitFor("the photo saved", () -> !Helper.getUser(activity).getProfilePic().isEmpty());
        String photo = Helper.getUser(activity).getProfilePic();
        assertEquals(photo, backendUser(id).getString("profile_pic"));
        assertEquals("Edna", backendUser(id).getString("firstname"));
        assertTrue(stored(photo).length > 0);
        // Scans every dialog shown during the test, so a progress dialog counts even if it has
        // since closed, as long as its text reached 100%.
        boolean percentShown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            percentShown |= dialog instanceof ProgressDialog && texts(dialog.getWindow().getDecorView()).contains("100%");
        }
        assertTrue("upload progress shown as a percentage", percentShown);
        // The last dialog shown must be closed once the save has finished.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void uploadedVideoBecomesAPostWithZeroCounts() throws Exception {
        String id = signIn(registerUser("Vid", "")).getUserId();
        // The bytes only need to come back unchanged, so they do not have to form a playable
        // video.
        byte[] bytes = "not really a video".getBytes("UTF-8");
        Activity activity = Robolectric.buildActivity(AddPostActivity.class).setup().get();
        activity.findViewById(R.id.upload_btn).performClick();
        pick(activity, VideoPickerActivity.class, file(".mp4", bytes));
        waitFor("the post added", () -> posts("user_posts", id).length() == 1);
        JSONObject post = posts("user_posts", id).getJSONObject(0);
        assertEquals("0 0", post.getString("likecount") + " " + post.getString("commentcount"));
        assertTrue(new String(stored(post.getString("filename")), "UTF-8").equals("not really a video"));
        // Matches the post_id as a JSON field inside the all_posts array's text, so the new post
        // must appear there too.
        assertTrue(posts("all_posts", id).toString().contains("\"post_id\":\"" + post.getString("post_id") + "\""));
        waitFor("the upload toast", () -> "Video upload complete!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void offlineScreensShowTheInternetErrorAndSendNothing() throws Exception {
        String id = signIn(registerUser("Off", "")).getUserId();
        addPost(id);
        // Clearing the active network makes the app see no connection while the backend keeps
        // running, so the checks below can still read it.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Activity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        settle();
        assertEquals(1, internetErrors());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.no_view).getVisibility());

        Activity edit = Robolectric.buildActivity(UserEditProfileActivity.class).setup().get();
        type(edit, R.id.input_update_fName, "Changed");
        edit.findViewById(R.id.but_update).performClick();
        Activity add = Robolectric.buildActivity(AddPostActivity.class).setup().get();
        add.findViewById(R.id.upload_btn).performClick();
        pick(add, VideoPickerActivity.class, file(".mp4", new byte[]{1, 2, 3}));
        settle();
        // The count grows across the test, one error each for the profile load, the edit save and
        // the video upload.
        assertEquals(3, internetErrors());
        // Nothing reached the backend or the device: the first name is still Off in both, and the
        // one post made before going offline is still the only one.
        assertEquals("Off", backendUser(id).getString("firstname"));
        assertEquals("Off", Helper.getUser(edit).getFirstname());
        assertEquals(1, posts("user_posts", id).length());
    }

    @Test
    public void failedRequestsShowTheInternetErrorAndRefusalsTheError() throws Exception {
        User me = signIn(registerUser("Fail", ""));
        grantPickerPermissions();
        int closed;
        // Binding port 0 takes a free port, and closing it at once leaves nothing listening there,
        // so every redirected request fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("backend.url", "http://127.0.0.1:" + closed);

        Activity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        // Errors arrive asynchronously, which is why the test waits for each count to reach its
        // next value.
        waitFor("the grid's failure", () -> internetErrors() == 1);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.no_view).getVisibility());
        profile.findViewById(R.id.but_add_profile_pic).performClick();
        pick(profile, ImagePickerActivity.class, image());
        waitFor("the photo upload's failure", () -> internetErrors() == 2);
        Activity add = Robolectric.buildActivity(AddPostActivity.class).setup().get();
        add.findViewById(R.id.upload_btn).performClick();
        pick(add, VideoPickerActivity.class, file(".mp4", new byte[]{1, 2, 3}));
        waitFor("the video upload's failure", () -> internetErrors() == 3);
        // Every failure must also close the progress dialog it opened.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("progress left showing", dialog instanceof ProgressDialog && dialog.isShowing());
        }
        // The failed photo upload saved nothing on the device.
        assertEquals("", Helper.getUser(profile).getProfilePic());

        // Restores the real backend and then signs in with id 999999, so the server answers but
        // turns the update down.
        System.setProperty("backend.url", server.url());
        me.setUserId("999999");
        signIn(me);
        Activity edit = Robolectric.buildActivity(UserEditProfileActivity.class).setup().get();
        type(edit, R.id.input_update_fName, "Refused");
        edit.findViewById(R.id.but_update).performClick();
        String error = context().getString(R.string.error);
        // A refusal shows the generic error string, unlike the internet error shown when no answer
        // came.
        waitFor("the refusal", () -> dialogMessage().equals(error));
        // The refused save keeps the old first name on the device.
        assertEquals("Fail", Helper.getUser(edit).getFirstname());
    }

    @Test
    public void profileGridLoadsPageTwo() throws Exception {
        // oldest is the first of twelve posts, so it sits last in the newest-first grid.
        String id = signIn(registerUser("Many", "")).getUserId();
        String oldest = addPost(id);
        for (int i = 0; i < 11; i++) {
            addPost(id);
        }
        Activity activity = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_entries_profile);
        // Expects a first page of fewer than twelve posts, as the test name implies, so a count of
        // 12 requires page 2 to have loaded.
        waitFor("page 2 of the grid", () -> grid.getAdapter().getItemCount() == 12);
        // Scrolls first, because only a bound holder at position 11 can be clicked.
        grid.scrollToPosition(11);
        waitFor("the last post shown", () -> grid.findViewHolderForAdapterPosition(11) != null);
        grid.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.item_grid_img).performClick();
        // The last grid cell opens the oldest post.
        assertEquals(oldest, new JSONObject(nextStarted(activity).getStringExtra("ENTRY")).getString("post_id"));
    }

    private static User fetchUser(String id) throws Exception {
        // Gson maps the backend's user JSON fields onto a User.
        return new com.google.gson.Gson().fromJson(backendUser(id).toString(), User.class);
    }

    private static JSONObject backendUser(String id) {
        // Gives null when the answer has no user object.
        return api("get_user", "user_id", id).optJSONObject("user");
    }

    private static JSONArray posts(String endpoint, String userId) {
        // Reads only page 1 of the given list endpoint.
        return api(endpoint, "user_id", userId, "page", "1").optJSONArray("entries");
    }

    /** The bytes the backend serves for an uploaded file name. */
    private static byte[] stored(String name) throws Exception {
        Request request = new Request.Builder().url(server.url() + "/kk/uploads/" + name).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            // Fails here on any status other than 200, so an error page is never returned as file
            // content.
            assertEquals(200, response.code());
            return response.body().bytes();
        }
    }

    /**
     * Counts every dialog shown so far, open or closed, whose text contains the internet error
     * string. ProgressDialogs are skipped, so counts run 1, 2, 3 across a test.
     */
    private static long internetErrors() {
        String text = context().getString(R.string.internet_error);
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> !(d instanceof ProgressDialog) && texts(d.getWindow().getDecorView()).contains(text)).count();
    }

    private static void grantPickerPermissions() {
        // Grants storage and camera permissions to the application before any picker runs.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private static File file(String suffix, byte[] bytes) throws Exception {
        // The file gets a unique name in the cache dir that ends in suffix, so a suffix such as
        // .mp4 lets ANRequest guess the upload's content type from the name.
        File file = File.createTempFile("pick", suffix, context().getCacheDir());
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static File image() throws Exception {
        // An 80x60 solid red PNG, which gives the photo tests a real image that can be decoded.
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = File.createTempFile("photo", ".png", context().getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Answers the picker stand-in the host started with the file, as the gallery would, and hands its result back. */
    private static void pick(Activity host, Class<? extends Activity> pickerClass, File file) {
        // Takes the host's pending start-for-result intent, which is consumed, so each pick must
        // match exactly one start.
        Intent asked = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(pickerClass.getName(), asked.getComponent().getClassName());
        // Builds the picker with that intent so it sees the extras set by the host's builder.
        Activity picker = Robolectric.buildActivity(pickerClass, asked).setup().get();
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        // Answers the gallery request the picker made with the file's URI, as if a user had chosen
        // that file.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Passes the picker's result intent to the host as the reply to its original request.
        shadowOf(host).receiveResult(asked, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }
}
