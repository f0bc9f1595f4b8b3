/*
 * Robolectric tests of OTP sign-in from the home menu's Login slot, against a VleBackend server
 * started before each test whose outbox holds the SMS texts it sent. The static helpers are also
 * used by other tests. loginFromHome opens the screen, sendOtp asks for a code and accepts the
 * dialog, lastOtp reads the code from the outbox, signIn types it and taps Sign in, and
 * assertOpened checks where the screen went. The tests cover a right code and a wrong one, a short
 * or unknown number, a server build version that differs, and switching the language to Hindi.
 */
package com.nornevo.vle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.nornevo.vle.data.LMSPreferenceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vlebackend.VleBackend;

import static com.nornevo.vle.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * This is the mobile the server knows, and it signs in as contact 101 of customer 1001.
     */
    static final String MOBILE = "9876543210";
    private VleBackend server;

    @Before
    public void setUp() throws Exception {
        server = VleBackend.start(VleBackend.portFromAppStrings());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The login screen as the home menu's "Login" opens it. */
    static Activity loginFromHome() throws Exception {
        Activity home = start(new Intent(context(), DashBoardActivity.class));
        home.findViewById(R.id.menuLayout1).performClick();
        Activity login = start(nextStarted(home));
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }

    /** Waits for the latest alert dialog to show the message and returns it. */
    static AlertDialog dialog(String message) throws InterruptedException {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns a missing message into "null", which never matches the expected
            // text.
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The six-digit code of the latest SMS to the mobile. */
    static String lastOtp(VleBackend server, String mobile) {
        List<String> outbox = server.outbox();
        // The latest SMS is the last one in the outbox; an empty outbox makes get(-1) throw.
        String last = outbox.get(outbox.size() - 1);
        assertTrue(last, last.startsWith(mobile + ":"));
        // The word boundaries pick out a standalone run of six digits, not six digits inside a
        // longer number.
        Matcher m = Pattern.compile("\\b(\\d{6})\\b").matcher(last);
        assertTrue(last, m.find());
        return m.group(1);
    }

    /** Another six-digit code than the OTP. */
    static String wrong(String otp) {
        // Adds one to the first digit modulo 10, so 123456 becomes 223456 and 923456 becomes
        // 023456; the result always differs from the OTP.
        return (char) ('0' + (otp.charAt(0) - '0' + 1) % 10) + otp.substring(1);
    }

    /** Asks for an OTP for the mobile and takes the dialog's OK: the OTP field shows. */
    static void sendOtp(Activity login, String mobile) throws InterruptedException {
        ((EditText) login.findViewById(R.id.employeeID)).setText(mobile);
        login.findViewById(R.id.btn_sendotp).performClick();
        ok(dialog("OTP sent Successfully on Registered mobile"));
        // Accepting the OTP dialog reveals the OTP field and the Sign in button, which start out
        // hidden.
        assertEquals(View.VISIBLE, login.findViewById(R.id.password).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.signInButton).getVisibility());
    }

    /** Types the OTP or password and taps Sign in. */
    static void signIn(Activity login, String otpOrPassword) {
        ((EditText) login.findViewById(R.id.password)).setText(otpOrPassword);
        login.findViewById(R.id.signInButton).performClick();
    }

    /** Waits for the screen to finish and returns the intent it started, checking its class. */
    static Intent assertOpened(Activity from, Class<?> type) throws InterruptedException {
        // Leaving the screen is seen as the login activity finishing.
        waitFor(from::isFinishing);
        Intent next = nextStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void otpSignsInStoresContactAndNextStartSignsInAgain() throws Exception {
        Activity login = loginFromHome();
        sendOtp(login, MOBILE);
        signIn(login, lastOtp(server, MOBILE));
        assertOpened(login, LeadDashboardActivity.class);
        assertEquals("Welcome, Ramesh Kumar", ShadowToast.getTextOfLatestToast());

        LMSPreferenceData prefs = new LMSPreferenceData(context());
        assertEquals("101", prefs.getStoredValue("ContactID"));
        assertEquals("1001", prefs.getStoredValue("CustomerID"));
        // Besides the IDs, the stored flag isLoggedIn is what lets a later visit skip the form.
        assertTrue(prefs.getStoredBooleanValue("isLoggedIn"));
        // the names the profile, enrolment and part-request screens read
        assertEquals("12 Station Road", prefs.getStoredValue("Address1"));
        assertEquals("kumar.emitra@example.com", prefs.getStoredValue("Email"));
        assertEquals("1", prefs.getStoredValue("DistrictID"));
        assertEquals("Jaipur", prefs.getStoredValue("City"));

        // A second visit to Login, with the sign-in stored, goes straight on to the lead
        // dashboard.
        Activity again = loginFromHome();
        assertOpened(again, LeadDashboardActivity.class);
    }

    @Test
    public void wrongOtpShowsErrorAndStaysSignedOut() throws Exception {
        Activity login = loginFromHome();
        sendOtp(login, MOBILE);
        signIn(login, wrong(lastOtp(server, MOBILE)));
        TextView field = login.findViewById(R.id.password);
        waitFor(() -> field.getError() != null);
        // A wrong code puts the incorrect-password error on the field, and the screen stays open.
        assertEquals(login.getString(R.string.error_incorrect_password), field.getError().toString());
        assertFalse(login.isFinishing());
        assertFalse(new LMSPreferenceData(context()).getStoredBooleanValue("isLoggedIn"));
    }

    @Test
    public void shortOrUnknownMobileGetsNoOtp() throws Exception {
        Activity login = loginFromHome();
        EditText mobile = login.findViewById(R.id.employeeID);
        // Five digits fail the local length check: a toast appears and no progress dialog is
        // shown, so no request was made.
        mobile.setText("98765");
        login.findViewById(R.id.btn_sendotp).performClick();
        idle();
        assertEquals(login.getString(R.string.validmobile), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));

        // A ten-digit number the server does not know brings a toast and leaves the outbox empty.
        mobile.setText("9000000001");
        login.findViewById(R.id.btn_sendotp).performClick();
        waitFor(() -> login.getString(R.string.mobilevalidation).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.outbox().isEmpty());
        assertEquals(View.GONE, login.findViewById(R.id.password).getVisibility());
    }

    @Test
    public void otherBuildVersionAsksForUpdateAndOpensAppLink() throws Exception {
        // A build version other than the app's makes sign-in stop at an update dialog instead of
        // opening the dashboard.
        server.setBuildVersion("2.0");
        Activity login = loginFromHome();
        sendOtp(login, MOBILE);
        signIn(login, lastOtp(server, MOBILE));
        AlertDialog update = dialog("Please update to continue using application");
        assertEquals("Update Required", shadowOf(update).getTitle().toString());
        ok(update);
        Intent view = nextStarted(login);
        // OK on the update dialog starts a view intent for the app's store page.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.nornevo.vle", view.getDataString());
        // The update stop happens before sign-in is stored, so isLoggedIn stays false.
        assertFalse(new LMSPreferenceData(context()).getStoredBooleanValue("isLoggedIn"));
    }

    @Test
    public void choosingHindiRestartsTheScreenInHindi() throws Exception {
        Activity login = loginFromHome();
        ((Spinner) login.findViewById(R.id.spnselectlanguage)).setSelection(2, false);
        idle();
        assertTrue(login.isFinishing());
        // The language choice is kept under the key lllll in the MyPrefs preferences, and the
        // screen restarts to apply it.
        assertEquals("hi", login.getSharedPreferences("MyPrefs", 0).getString("lllll", ""));
        Activity restarted = start(nextStarted(login));
        List<String> texts = visibleTexts(restarted);
        assertTrue(texts.toString(), texts.contains("ओटीपी भेजें"));
        assertTrue(texts.toString(), texts.contains("पासवर्ड भूल गए?"));
    }
}
