/*
 * Drives the start, sign-up, OTP, log-in, password-reset and intro screens under Robolectric
 * against the shared BackendServer, checking both the screens and, through api calls, what the
 * backend stored. Each test registers its own users with fresh mobile numbers, types into fields
 * and clicks, then advances the main looper with waitFor, settle or later so that network answers
 * and delayed steps run. Started activities are read with nextStarted or startedBy, which take the
 * next started intent, so each check consumes one start.
 */
package com.king.klipking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.king.klipking.activities.DashboardActivity;
import com.king.klipking.activities.IntroNewActivity;
import com.king.klipking.activities.LoginActivity;
import com.king.klipking.activities.RegisterActivity;
import com.king.klipking.activities.UserOtpVerifyActivity;
import com.king.klipking.activities.UserSetPasswordActivity;
import com.king.klipking.fragments.ForthSlide;
import com.king.klipking.fragments.SampleSlide;
import com.king.klipking.fragments.SecondSlide;
import com.king.klipking.fragments.ThirdSlide;
import com.king.klipking.fragments.VideoSlide;
import com.king.klipking.helpers.Helper;
import com.king.klipking.models.User;
import com.king.klipking.views.CityListDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Start, sign-up, OTP, log-in, forgot-password and intro screens. */
public class AccountTest extends AppTestSupport {

    /**
     * registerUser gives every account this same password, so a login with it succeeds both for
     * users made there and for sign-ups filled by fillSignUp.
     */
    private static final String PASSWORD = "secret1";

    @Test
    public void launcherOffersLoginAndSignUpGoesHomeForAUserAndKeepsAReferralCode() throws Exception {
        User referrer = registerUser("Rita", "");
        // A view intent whose link carries the referrer's code in its code parameter; that code
        // must survive into the sign-up screen opened from here.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sample-shop.example/?code=" + referrer.getmy_refer_code()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        main.findViewById(R.id.but_login).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.but_signup).performClick();
        // The sign-up intent that MainActivity started is reused to build RegisterActivity, so
        // anything it passes on, such as the refer code, reaches the form.
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, nextStarted(main)).setup().get();
        assertEquals(referrer.getmy_refer_code(), text(reg, R.id.input_refer_code));

        // Saving the user alone leaves the INTRO first-run flag unset, so the launcher sends a
        // saved user to the intro. signIn also clears that flag, and the launcher then goes
        // straight to the dashboard and finishes itself.
        Helper.saveUserDetails(context(), referrer);
        assertEquals(IntroNewActivity.class.getName(), startedBy(Robolectric.buildActivity(MainActivity.class).setup().get()));
        signIn(referrer);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(DashboardActivity.class.getName(), startedBy(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void signUpPostsTheFormWithPickedCountryAndReferrerThenOpensOtp() throws Exception {
        User referrer = registerUser("Ravi", "");
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // RegisterActivity asks for both SMS permissions when it is set up; the test answers with
        // a denial whose rationale should be shown, and that must end in the snackbar refusal.
        String[] sms = {Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS};
        assertEquals(Arrays.asList(sms), Arrays.asList(shadowOf(reg).getLastRequestedPermission().requestedPermissions));
        for (String permission : sms) {
            shadowOf(context().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        reg.onRequestPermissionsResult(shadowOf(reg).getLastRequestedPermission().requestCode, sms,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        waitFor("refusal shown", () -> reg.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("Give Permission To verify Mobile Number", text(reg, com.google.android.material.R.id.snackbar_text));

        reg.findViewById(R.id.input_reg_countrycode).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof CityListDialog);
        // The picker's list is the single view that CityListDialog sets as its content.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        int india = 0;
        // The scan has no bound, so the India entry must be in the list. The tapped label India
        // (+91) must end up as just 91 in the field, and the tap must also close the picker.
        while (!"India (+91)".equals(list.getItemAtPosition(india))) {
            india++;
        }
        list.performItemClick(null, india, india);
        assertFalse(picker.isShowing());
        assertEquals("91", text(reg, R.id.input_reg_countrycode));

        String mobile = newMobile();
        fillSignUp(reg, "Sam", mobile, true);
        type(reg, R.id.input_refer_code, referrer.getmy_refer_code());
        // Typing a refer code looks up the referrer. registerUser gives every user the last name
        // Tester, so the label reads the referrer's first name followed by Tester.
        waitFor("referrer's name", () -> text(reg, R.id.referbyname).equals("Ravi Tester"));
        reg.findViewById(R.id.but_sign_up).performClick();
        // A cleared mobile field is the visible sign that registration succeeded. The three
        // seconds of looper time that follow let a delayed start of the OTP screen run before its
        // intent is read.
        waitFor("registration", () -> text(reg, R.id.input_reg_mobile).isEmpty());
        later(3);
        Intent otp = nextStarted(reg);
        assertEquals(UserOtpVerifyActivity.class.getName(), otp.getComponent().getClassName());
        // The OTP screen gets a six-digit code, the picked country code, the typed mobile and the
        // new account's id. The id is checked against a backend login made with the same password.
        assertTrue(otp.getStringExtra("OTP").matches("\\d{6}"));
        assertEquals("91", otp.getStringExtra("get_ccode"));
        assertEquals(mobile, otp.getStringExtra("get_phone"));
        String id = api("login", "ccode", "91", "mobile", mobile, "password", PASSWORD).getJSONObject("user").getString("user_id");
        assertEquals(id, otp.getStringExtra("user_id"));
        // The new account counts as one first-level member of the referrer's network.
        assertEquals("1", api("get_user_network", "user_id", referrer.getUserId()).getString("first_level_count"));
    }

    @Test
    public void otpScreenSendsResendsFillsFromSmsAndVerifiesOnlyTheRightCode() throws Exception {
        User user = registerUser("Olga", "");
        String mobile = mobileOf(user);
        // otpIntent passes 123456 as the expected code, and opening the screen must send that code
        // by SMS to the mobile.
        UserOtpVerifyActivity otp = Robolectric.buildActivity(UserOtpVerifyActivity.class, otpIntent(user.getUserId(), mobile)).setup().get();
        waitFor("OTP SMS", () -> String.valueOf(server.lastSms(mobile)).contains("123456"));
        // the SMS carries the app's 11-character SMS Retriever hash
        assertTrue(server.lastSms(mobile).matches("<#> Your OTP is 123456 \\S{11}"));
        // Sending a different code first replaces the last SMS, so the wait below passes only if
        // the resend button sends 123456 again.
        api("send_otp_android", "ccode", "91", "mobile", mobile, "otp", "000000");
        otp.findViewById(R.id.resendotp).performClick();
        waitFor("OTP SMS again", () -> server.lastSms(mobile).contains("123456"));

        // A wrong code must neither start another screen nor close this one; settle gives any
        // answer time to arrive before the check.
        type(otp, R.id.input_otp, "654321");
        otp.findViewById(R.id.but_otp_submit).performClick();
        settle();
        assertNull(nextStarted(otp));
        assertFalse(otp.isFinishing());

        // A retriever broadcast carrying the app's signature must fill the field with the code it
        // holds. Submitting then verifies the code, saves the user and opens the intro.
        context().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your OTP is 123456 " + Helper.getOTPSignature(context())));
        waitFor("OTP filled from the SMS", () -> text(otp, R.id.input_otp).equals("123456"));
        otp.findViewById(R.id.but_otp_submit).performClick();
        waitFor("intro", () -> otp.isFinishing());
        assertEquals(IntroNewActivity.class.getName(), startedBy(otp));
        assertEquals(user.getUserId(), Helper.getUser(context()).getUserId());
    }

    @Test
    public void loginRefusesEmptyFieldAndWrongPasswordThenSignsIn() throws Exception {
        User user = registerUser("Leo", "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.input_login_countrycode, "91");
        type(login, R.id.input_login_mobile, mobileOf(user));
        // With the password left empty, the form is refused with the all-fields message.
        login.findViewById(R.id.but_login).performClick();
        settle();
        assertEquals(context().getString(R.string.all_fields_compulsory), dialogMessage());

        type(login, R.id.input_login_password, "wrong");
        login.findViewById(R.id.but_login).performClick();
        // A wrong password is refused by the backend with the invalid-login message and must not
        // save a user.
        waitFor("refusal", () -> dialogMessage().equals(context().getString(R.string.invalid_login_details)));
        assertNull(Helper.getUser(context()));

        type(login, R.id.input_login_password, PASSWORD);
        login.findViewById(R.id.but_login).performClick();
        // This first login still leads to the intro, since nothing in this test cleared the
        // first-run flag.
        waitFor("signed in", () -> login.isFinishing());
        assertEquals(user.getUserId(), Helper.getUser(context()).getUserId());
        assertEquals(IntroNewActivity.class.getName(), startedBy(login));
    }

    @Test
    public void forgotPasswordSetsANewPasswordFromTheSmsOtp() throws Exception {
        String mobile = mobileOf(registerUser("Fay", ""));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.input_login_countrycode, "91");
        type(login, R.id.input_login_mobile, mobile);
        // Forgot-password opens the OTP screen for the typed number with user_id -100 instead of a
        // real id.
        login.findViewById(R.id.forgot_password).performClick();
        Intent toOtp = nextStarted(login);
        assertEquals("-100", toOtp.getStringExtra("user_id"));

        UserOtpVerifyActivity otp = Robolectric.buildActivity(UserOtpVerifyActivity.class, toOtp).setup().get();
        waitFor("OTP SMS", () -> server.lastSms(mobile) != null);
        // The test does not choose this code, so it reads the first run of six digits from the
        // SMS.
        Matcher code = Pattern.compile("\\d{6}").matcher(server.lastSms(mobile));
        assertTrue(code.find());
        type(otp, R.id.input_otp, code.group());
        otp.findViewById(R.id.but_otp_submit).performClick();
        // A correct code here opens the set-password screen at once, with no waiting.
        Intent toSet = nextStarted(otp);
        assertEquals(UserSetPasswordActivity.class.getName(), toSet.getComponent().getClassName());

        UserSetPasswordActivity set = Robolectric.buildActivity(UserSetPasswordActivity.class, toSet).setup().get();
        type(set, R.id.input_new_password, "newpass1");
        type(set, R.id.input_new_password_conf, "newpass2");
        // Mismatched entries are refused with the mismatch message. Matching ones are sent, clear
        // the field on success and lead back to login two seconds later.
        set.findViewById(R.id.but_change_pass).performClick();
        assertEquals(context().getString(R.string.pass_dont_match), dialogMessage());
        type(set, R.id.input_new_password_conf, "newpass1");
        set.findViewById(R.id.but_change_pass).performClick();
        waitFor("password set", () -> text(set, R.id.input_new_password).isEmpty());
        later(2);
        assertEquals(LoginActivity.class.getName(), startedBy(set));
        // The backend accepts the new password and rejects the old one.
        assertEquals(1, api("login", "ccode", "91", "mobile", mobile, "password", "newpass1").getInt("success"));
        assertEquals(0, api("login", "ccode", "91", "mobile", mobile, "password", PASSWORD).getInt("success"));
    }

    @Test
    public void introSlidesLeadToDashboardAndClearFirstRun() {
        // nextSlide checks that each slide's next button starts hidden and shows after the given
        // seconds. That is two seconds after tapping the first slide's subscribe image and the
        // second slide's like image, and ten seconds on the third and fourth slides.
        IntroNewActivity intro = Robolectric.buildActivity(IntroNewActivity.class).setup().get();
        assertTrue(slide(intro) instanceof SampleSlide);
        slide(intro).getView().findViewById(R.id.subscribe_img).performClick();
        nextSlide(intro, 2);
        assertTrue(slide(intro) instanceof SecondSlide);
        slide(intro).getView().findViewById(R.id.like_img).performClick();
        nextSlide(intro, 2);
        assertTrue(slide(intro) instanceof ThirdSlide);
        nextSlide(intro, 10);
        assertTrue(slide(intro) instanceof ForthSlide);
        nextSlide(intro, 10);
        assertTrue(slide(intro) instanceof VideoSlide);
        // On the video slide the button is still hidden after 30 seconds, and after 60 seconds the
        // timer text reads done!. Pressing next then opens the dashboard and clears the first-run
        // flag.
        later(30);
        assertEquals(View.GONE, slide(intro).getView().findViewById(R.id.nextbtn).getVisibility());
        later(30);
        assertEquals("done!", text(intro, R.id.timeleft));
        slide(intro).getView().findViewById(R.id.nextbtn).performClick();
        assertEquals(DashboardActivity.class.getName(), startedBy(intro));
        assertTrue(intro.isFinishing());
        assertFalse(context().getSharedPreferences("INTRO", Context.MODE_PRIVATE).getBoolean("FIRST", true));
    }

    @Test
    public void signUpRefusesEmptyFieldsUncheckedTermsBadReferCodeAndTakenMobile() throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String mobile = newMobile();
        // An empty first name and then an unchecked terms box are each refused with their own
        // message. The backend login afterwards shows that no account was created.
        fillSignUp(reg, "", mobile, true);
        reg.findViewById(R.id.but_sign_up).performClick();
        assertEquals(context().getString(R.string.all_fields_compulsory), dialogMessage());
        fillSignUp(reg, "Tom", mobile, false);
        reg.findViewById(R.id.but_sign_up).performClick();
        assertEquals(context().getString(R.string.termstext), dialogMessage());
        settle();
        assertEquals(0, api("login", "ccode", "91", "mobile", mobile, "password", PASSWORD).getInt("success"));

        // The refer code is checked as it is typed, and an unknown one brings up the generic error
        // dialog.
        type(reg, R.id.input_refer_code, "111111111");
        waitFor("unknown refer code", () -> dialogMessage().equals(context().getString(R.string.error)));

        String taken = mobileOf(registerUser("Tia", ""));
        fillSignUp(reg, "Tom", taken, true);
        reg.findViewById(R.id.but_sign_up).performClick();
        // The expected refusal is fetched by registering the same taken mobile directly, so the
        // test follows whatever message the backend gives.
        String refusal = api("register_user", "mobile", taken).getString("response_message");
        waitFor("refusal", () -> dialogMessage().equals(refusal));
        // After the delay a successful sign-up would wait for, no OTP screen may have started.
        later(3);
        assertNotEquals(UserOtpVerifyActivity.class.getName(), startedBy(reg));
    }

    @Test
    public void offlineScreensShowInternetErrorWithoutRequests() throws Exception {
        String mobile = mobileOf(registerUser("Nora", ""));
        // With no active network, each screen must show the internet error itself: login and
        // sign-up when submitted, and the OTP screen when opened.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String offline = context().getString(R.string.internet_error);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.input_login_countrycode, "91");
        type(login, R.id.input_login_mobile, mobile);
        type(login, R.id.input_login_password, PASSWORD);
        login.findViewById(R.id.but_login).performClick();
        assertEquals(offline, dialogMessage());

        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String newMobile = newMobile();
        fillSignUp(reg, "Ned", newMobile, true);
        reg.findViewById(R.id.but_sign_up).performClick();
        assertEquals(offline, dialogMessage());

        UserOtpVerifyActivity otp = Robolectric.buildActivity(UserOtpVerifyActivity.class, otpIntent("-100", mobile)).setup().get();
        settle();
        assertEquals(offline, dialogMessage());
        // Nothing reached the backend: there is no SMS, no saved user and no new account.
        assertNull(server.lastSms(mobile));
        assertNull(Helper.getUser(context()));
        assertFalse(login.isFinishing());
        assertEquals(0, api("login", "ccode", "91", "mobile", newMobile, "password", PASSWORD).getInt("success"));
    }

    /**
     * Builds the extras the OTP screen reads: the expected code, the user id, country code 91 and
     * the mobile.
     */
    private static Intent otpIntent(String userId, String mobile) {
        return new Intent(context(), UserOtpVerifyActivity.class).putExtra("OTP", "123456")
                .putExtra("user_id", userId).putExtra("get_ccode", "91").putExtra("get_phone", mobile);
    }

    /**
     * Types the whole sign-up form with the fixed last name, PASSWORD and country code 91, and
     * sets the terms box as given.
     */
    private static void fillSignUp(Activity reg, String firstname, String mobile, boolean terms) {
        type(reg, R.id.input_reg_fName, firstname);
        type(reg, R.id.input_reg_lName, "Tester");
        type(reg, R.id.input_reg_password, PASSWORD);
        type(reg, R.id.input_reg_countrycode, "91");
        type(reg, R.id.input_reg_mobile, mobile);
        ((CheckBox) reg.findViewById(R.id.termscheck)).setChecked(terms);
    }

    /**
     * User has no mobile field, so the number is read back from get_user.
     */
    private static String mobileOf(User user) throws Exception {
        return api("get_user", "user_id", user.getUserId()).getJSONObject("user").getString("mobile");
    }

    /**
     * The intro shows one slide at a time as the fragment in myframe; this returns whichever slide
     * is current.
     */
    private static androidx.fragment.app.Fragment slide(IntroNewActivity intro) {
        return intro.getSupportFragmentManager().findFragmentById(R.id.myframe);
    }

    /** Waits until the slide's next button shows, then taps it. */
    private static void nextSlide(IntroNewActivity intro, int seconds) {
        View next = slide(intro).getView().findViewById(R.id.nextbtn);
        assertEquals(View.GONE, next.getVisibility());
        later(seconds);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        // Idling after the tap lets the slide change commit before the caller looks at the next
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void later(int seconds) {
        // Advances the paused main looper's clock and runs the tasks due within that time, so
        // timers and delayed starts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The class of the last activity the given one started. */
    private static String startedBy(Activity activity) {
        // Takes the next started intent off the queue, so a second call sees a later start. It
        // gives null when nothing was started.
        Intent last = nextStarted(activity);
        return last == null || last.getComponent() == null ? null : last.getComponent().getClassName();
    }
}
