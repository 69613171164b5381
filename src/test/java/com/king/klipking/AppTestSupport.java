/*
 * Gives every test one BackendServer, started by the first test on a free loopback port, along
 * with helpers built around it. api posts a params map straight to an endpoint to arrange or check
 * backend state, while registerUser, addPost and signIn create data and a signed-in app. Screen
 * answers arrive on the main looper, so waitFor and settle alternate idling it with short real
 * sleeps while network threads finish. The remaining helpers read texts, dialogs and started
 * intents from the Robolectric views.
 */
package com.king.klipking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.king.klipking.helpers.Helper;
import com.king.klipking.models.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shared set-up of the tests: the backend stand-in on loopback and waiting for its answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    /**
     * Counter behind newMobile, shared by every test in the JVM.
     */
    private static final AtomicInteger MOBILES = new AtomicInteger();
    /**
     * Static so that one server serves all tests; a test that swaps it must put it back.
     */
    protected static BackendServer server;

    @Before
    public void startBackend() {
        if (server == null) {
            server = BackendServer.start(0);
        }
        // Set again before each test, so a test that pointed backend.url elsewhere does not affect
        // the next one.
        System.setProperty("backend.url", server.url());
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Allows up to 15 seconds of real time. Each round idles the looper, checks the condition,
        // then sleeps 15 ms so background calls can deliver; once the time is up, the assertion
        // fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets pending requests and delayed main-looper work finish. */
    protected static void settle() {
        // Twenty rounds of 50 ms looper time and 10 ms real sleep: one second of delayed work, and
        // about 200 ms for requests to finish.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Calls the backend directly, to arrange state or check it. */
    protected static JSONObject api(String endpoint, String... keysAndValues) {
        try {
            JSONObject params = new JSONObject();
            // Arguments are read as key, value pairs. An odd count makes the last lookup fail,
            // which surfaces as an AssertionError.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                params.put(keysAndValues[i], keysAndValues[i + 1]);
            }
            // The backend takes a serviceRequest object wrapping the params object, for example
            // {"serviceRequest":{"params":{"user_id":"7"}}}.
            String body = new JSONObject().put("serviceRequest", new JSONObject().put("params", params)).toString();
            Request request = new Request.Builder().url(server.url() + "/appapi/" + endpoint)
                    .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
            try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
                return new JSONObject(response.body().string());
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static String newMobile() {
        // Worked example: counter 3 and a nanoTime ending in 412 give 9000000000 + 3 + 412000 =
        // 9000412003. The counter sits below the thousands, so numbers from one JVM stay distinct
        // while the counter is under 1000; the time part varies them across runs.
        return String.valueOf(9000000000L + MOBILES.incrementAndGet() + (System.nanoTime() % 1000) * 1000);
    }

    /** Registers a user on the backend and returns it as get_user answers. */
    protected static User registerUser(String firstname, String referCode) {
        try {
            String mobile = newMobile();
            String id = api("register_user", "firstname", firstname, "lastname", "Tester", "email", "",
                    "password", "secret1", "ccode", "91", "mobile", mobile, "refercode", referCode,
                    "otp", "123456").getString("user_id");
            // The OTP is marked verified before the account is read back.
            api("verify_otp", "user_id", id, "verify_status", "1");
            return new Gson().fromJson(api("get_user", "user_id", id).getJSONObject("user").toString(), User.class);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Adds a post of the user on the backend and returns its id. */
    protected static String addPost(String userId) throws Exception {
        return api("add_entry", "user_id", userId, "filename", "clip.mp4", "vid_width", "320", "vid_height", "180")
                .getString("post_id");
    }

    /** Signs the user in as the app does after OTP verification, past the first-run intro. */
    protected static User signIn(User user) {
        Helper.saveUserDetails(context(), user);
        // commit writes synchronously, so an activity built right after this sees the cleared
        // first-run flag.
        context().getSharedPreferences("INTRO", Context.MODE_PRIVATE).edit().putBoolean("FIRST", false).commit();
        return user;
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The text of a view of the activity; "" when it has no such view. */
    protected static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // A missing view gives an empty string instead of failing, so waits on views not yet shown
        // keep polling.
        return view == null ? "" : view.getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The message of the latest dialog; "" when there is none. */
    protected static String dialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // AlertDialog shows its message in android.R.id.message; a dialog without that view also
        // gives an empty string.
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** All texts shown in a view tree, joined by newlines. */
    protected static String texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return String.join("\n", out);
    }

    private static void collect(View view, List<String> out) {
        // A hidden or gone view is skipped along with all its children, and an empty TextView adds
        // nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
