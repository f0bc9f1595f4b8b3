/*
 * Tests the password flows against a local backend. One test covers forgot password: an OTP is
 * sent, a reset with a wrong OTP is rejected and a reset with the right one changes the stored
 * password. After that, signing in with the new password opens the lead dashboard. The other test
 * starts the login screen with credentials in its intent, which leads to the change-password
 * screen and then the dashboard. There the new password is saved on the server and in
 * LMSPreferenceData, and a later start signs in with it. The sign-in steps come from LoginTest and
 * AppTestSupport.
 */
package com.nornevo.vle;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.nornevo.vle.data.LMSPreferenceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vlebackend.VleBackend;

import static com.nornevo.vle.AppTestSupport.*;
import static com.nornevo.vle.LoginTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    /**
     * Started before and stopped after each test, so a password changed by one test does not carry
     * into the next.
     */
    private VleBackend server;

    @Before
    public void setUp() throws Exception {
        server = VleBackend.start(VleBackend.portFromAppStrings());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void forgotAndResetThenNewPasswordSignsIn() throws Exception {
        Activity login = loginFromHome();
        login.findViewById(R.id.login_txt_forgot).performClick();
        Activity help = start(nextStarted(login));
        assertEquals(Password_help_Activity.class, help.getClass());
        type(help, R.id.passhelpmobilenum, MOBILE);
        help.findViewById(R.id.forgotpassbtn).performClick();
        ok(dialog("OTP sent Successfully on Registered mobile"));
        // Reads the OTP the server issued for this mobile number.
        String otp = lastOtp(server, MOBILE);

        Activity reset = start(nextStarted(help));
        assertEquals(GeneratePassword.class, reset.getClass());
        type(reset, R.id.passhelpnewmobilenum, "fresh77");
        type(reset, R.id.passhelpconfirmpass, "fresh77");
        TextView otpField = reset.findViewById(R.id.passhelpotp);
        otpField.setText(wrong(otp));
        reset.findViewById(R.id.generatepassbtn).performClick();
        // The error is set only after the server answers, so the test waits for it.
        waitFor(() -> otpField.getError() != null);
        assertEquals("Invalid Otp", otpField.getError().toString());
        // The rejected OTP leaves the account's password as seeded.
        assertEquals("vle123", server.rows("account").get(0).get("Password"));

        otpField.setText(otp);
        reset.findViewById(R.id.generatepassbtn).performClick();
        ok(dialog("Password successfully changed"));
        // With the right OTP, the server row now holds the new password.
        assertEquals("fresh77", server.rows("account").get(0).get("Password"));

        Activity loginAgain = start(nextStarted(reset));
        assertEquals(LoginActivity.class, loginAgain.getClass());
        // Signing in on this screen takes an OTP first, then the new password.
        sendOtp(loginAgain, MOBILE);
        signIn(loginAgain, "fresh77");
        assertOpened(loginAgain, LeadDashboardActivity.class);
    }

    @Test
    public void approvalNotificationSignsInAndChangesPassword() throws Exception {
        // the registration-approval notification's intent (GcmIntentService, activity 1)
        Intent notification = new Intent(context(), LoginActivity.class)
                .putExtra("password", "vle123").putExtra("email", MOBILE);
        Activity login = start(notification);
        Activity change = start(assertOpened(login, ChangePassword.class));
        type(change, R.id.reset_txt_password_new, "mine2024");
        type(change, R.id.reset_txt_password_new_re, "mine2024");
        change.findViewById(R.id.reset_btn).performClick();
        // A one-element array lets the lambda keep the intent it found, so the same intent that
        // ended the wait is the one checked.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(change)) != null);
        assertEquals(LeadDashboardActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("mine2024", server.rows("account").get(0).get("Password"));
        // Besides the server row, the new password is also kept in the app's preferences.
        assertEquals("mine2024", new LMSPreferenceData(context()).getStoredValue("Password"));

        // the next start signs in with the stored, new password
        Activity again = loginFromHome();
        assertOpened(again, LeadDashboardActivity.class);
    }
}
