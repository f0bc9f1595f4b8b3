/*
 * Robolectric tests of VLE registration against a running VleBackend. choose waits for a spinner's
 * item to load and selects it with a single listener call; position finds the item. One test fills
 * the form, is stopped by the district check, submits, then signs in with an OTP as the new
 * mobile. The other submits and recreates the activity while the answer is in flight, and checks
 * that no dialog of the old screen is left showing.
 */
package com.nornevo.vle;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Spinner;

import com.nornevo.vle.data.LMSPreferenceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import vlebackend.VleBackend;

import static com.nornevo.vle.AppTestSupport.*;
import static com.nornevo.vle.LoginTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private VleBackend server;

    @Before
    public void setUp() throws Exception {
        server = VleBackend.start(VleBackend.portFromAppStrings());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Selects the spinner's item with that text, once the spinner has it, as a tap does: the
     * listener hears of it once (Robolectric's setSelection(int) would call it a second time).
     */
    private static void choose(Spinner spinner, String item) throws InterruptedException {
        // States and districts load asynchronously, so the item may appear only after the adapter
        // is set.
        waitFor(() -> spinner.getAdapter() != null && position(spinner, item) >= 0);
        // The false argument skips the selection animation.
        spinner.setSelection(position(spinner, item), false);
        idle();
    }

    private static int position(Spinner spinner, String item) {
        // Matches by equals on the adapter item, so the item must equal the string; returns -1
        // when absent.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void registeredMobileGetsOtpAndSignsIn() throws Exception {
        // loginFromHome, sendOtp, signIn, lastOtp and assertOpened are LoginTest helpers reached
        // through its static import.
        Activity login = loginFromHome();
        login.findViewById(R.id.btn_registration).performClick();
        Activity form = start(nextStarted(login));
        assertEquals(RegistrationActivity.class, form.getClass());

        type(form, R.id.edtvlename, "Meena Devi");
        type(form, R.id.edtemailid, "meena@example.com");
        type(form, R.id.edtmobno, "9811122233");
        type(form, R.id.edtalternatemobno, "9811100000");
        type(form, R.id.edtaddress, "Hathi Pol");
        type(form, R.id.edtcity, "Ajmer");
        type(form, R.id.accpincode, "305001");
        type(form, R.id.edtpassword, "meena1");
        choose(form.findViewById(R.id.spnstate), "Rajasthan");
        // no district chosen yet: the form stops at its district check
        form.findViewById(R.id.btnregistration).performClick();
        idle();
        assertEquals("Please enter district", ShadowToast.getTextOfLatestToast());
        // The account count stays at the seed's 2, so the rejected attempt created nothing.
        assertEquals(2, server.rows("account").size());

        choose(form.findViewById(R.id.edtdistrict), "Ajmer");
        form.findViewById(R.id.btnregistration).performClick();
        ok(dialog("Registration successful"));
        Map<String, String> contact = server.rows("contact").get(server.rows("contact").size() - 1);
        assertEquals("9811122233", contact.get("MobileNo"));
        // The alternate number is stored as PhoneNo and the main one as MobileNo; Ajmer is
        // district 3.
        assertEquals("9811100000", contact.get("PhoneNo"));
        assertEquals("3", contact.get("DistrictID"));

        // Confirming the success dialog starts the login screen.
        Activity loginAgain = start(nextStarted(form));
        assertEquals(LoginActivity.class, loginAgain.getClass());
        sendOtp(loginAgain, "9811122233");
        signIn(loginAgain, lastOtp(server, "9811122233"));
        assertOpened(loginAgain, LeadDashboardActivity.class);
        // Signing in stores the ContactID of the contact that registration created.
        assertEquals(contact.get("ContactID"), new LMSPreferenceData(context()).getStoredValue("ContactID"));
    }

    @Test
    public void rotationWhileRegisteringLeavesNoDialogOfTheOldScreen() throws Exception {
        // setup runs create, start and resume, so the form is interactive.
        ActivityController<RegistrationActivity> screen = Robolectric.buildActivity(RegistrationActivity.class).setup();
        RegistrationActivity form = screen.get();
        type(form, R.id.edtvlename, "Meena Devi");
        type(form, R.id.edtmobno, "9811122233");
        type(form, R.id.accpincode, "305001");
        type(form, R.id.edtpassword, "meena1");
        choose(form.findViewById(R.id.spnstate), "Rajasthan");
        choose(form.findViewById(R.id.edtdistrict), "Ajmer");
        form.findViewById(R.id.btnregistration).performClick();
        // the answer is on its way to the main thread when the device turns
        for (int i = 0; i < 750 && !form.stringRequest.hasHadResponseDelivered(); i++) Thread.sleep(20);
        screen.recreate();
        idle();
        // A dialog left showing would belong to the destroyed screen.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
    }
}
