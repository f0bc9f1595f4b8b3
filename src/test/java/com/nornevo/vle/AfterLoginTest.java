/*
 * Runs Robolectric tests of the screens reached after sign-in against a local VleBackend, which is
 * started before each test and stopped after it. Most tests store a signed-in contact directly
 * with signIn, then start LeadDashboardActivity and follow the intents its grid or menu start. The
 * profile test signs in through the login screen with an OTP read from the backend. Screens that
 * load over HTTP are polled with waitFor until their views show the expected values. post adds
 * leads the way a separate client would.
 */
package com.nornevo.vle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nornevo.vle.data.DatabaseOprations;
import com.nornevo.vle.data.LMSPreferenceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import vlebackend.VleBackend;

import static com.nornevo.vle.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Where a sign-in lands: the dashboard grid, the profile, logout and the counts dashboard. */
@RunWith(RobolectricTestRunner.class)
public class AfterLoginTest {
    private VleBackend server;

    @Before
    public void setUp() throws Exception {
        // The port comes from the app's own strings, so requests to server_base_url reach this
        // backend; tearDown stops it so no server is left running into the next test.
        server = VleBackend.start(VleBackend.portFromAppStrings());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps grid tile n of the dashboard a sign-in lands on, and returns the intent it starts. */
    static Intent tapTile(int n) throws Exception {
        Activity dash = start(new Intent(context(), LeadDashboardActivity.class));
        GridView grid = dash.findViewById(R.id.dashboardGridView);
        assertEquals(5, grid.getChildCount());
        grid.getChildAt(n).performClick();
        return nextStarted(dash);
    }

    static TextView text(View root, int id) {
        return root.findViewById(id);
    }

    @Test
    public void gridTilesOpenTheirScreens() throws Exception {
        signIn();
        Activity dash = start(new Intent(context(), LeadDashboardActivity.class));
        GridView grid = dash.findViewById(R.id.dashboardGridView);
        // visibleTexts walks the views in layout order, so this list also fixes the tiles'
        // positions.
        assertEquals(Arrays.asList("Leads", "News", "Bank Details", "My Rewards", "Dashboard"), visibleTexts(grid));
        // Paired by index with the labels above; for example, tile 0, "Leads", must open
        // ReferralLeadActivity.
        Class<?>[] screens = {ReferralLeadActivity.class, NewsFragment.class, BankDetailsList.class,
                MyRewardsList.class, Dashboard.class};
        for (int i = 0; i < screens.length; i++) {
            grid.getChildAt(i).performClick();
            // nextStarted removes the intent it returns, so after each click it yields the intent
            // that click started.
            assertEquals(screens[i].getName(), nextStarted(dash).getComponent().getClassName());
        }
    }

    @Test
    public void profileShowsStoredDetailsAndLoadedNames() throws Exception {
        // Signs in through the real login and OTP flow instead of signIn, so the profile shows
        // what LoginActivity itself stores.
        Activity login = LoginTest.loginFromHome();
        LoginTest.sendOtp(login, LoginTest.MOBILE);
        LoginTest.signIn(login, LoginTest.lastOtp(server, LoginTest.MOBILE));
        Activity dash = start(LoginTest.assertOpened(login, LeadDashboardActivity.class));
        shadowOf(dash).clickMenuItem(3);
        Activity profile = start(nextStarted(dash));
        assertEquals(CustomerProfileActivity.class, profile.getClass());
        List<String> texts = visibleTexts(profile);
        for (String s : new String[]{"Kumar e-Mitra Kendra", "kumar.emitra@example.com", "12 Station Road", "Sanganer",
                "302029", "VLE", "Ramesh Kumar", "Owner", "Hindi", "9876543210", "ramesh.kumar@example.com", "0141-2501234"}) {
            assertTrue(s + " in " + texts, texts.contains(s));
        }
        // the names come from the tables its loads fill
        View root = profile.getWindow().getDecorView();
        // The department, FOP and district names only appear after the profile's table loads
        // finish, so this polls for up to 15 seconds instead of checking once.
        waitFor(() -> text(root, R.id.profile_txt_department).getText().toString().equals("Management")
                && text(root, R.id.profile_txt_fop).getText().toString().equals("Owner")
                && text(root, R.id.profile_txtdistrict).getText().toString().equals("Jaipur"));
        assertEquals("Jaipur", text(root, R.id.profile_txt_contact_dist).getText().toString());
        assertEquals("Jaipur", text(root, R.id.profile_txtcity).getText().toString());
    }

    @Test
    public void logoutClearsTheContactAndReturnsToLogin() throws Exception {
        signIn();
        DatabaseOprations db = new DatabaseOprations(context());
        // A row is inserted and checked before logout, so the false result after logout shows the
        // table was really emptied rather than empty all along.
        db.executeQuery("INSERT INTO CustomerRefLead (LeadID, ModelID, WhenModified) VALUES (5001, 1, 0)");
        assertTrue(db.executeQuery("SELECT * FROM CustomerRefLead"));
        Activity dash = start(new Intent(context(), LeadDashboardActivity.class));
        assertTrue(shadowOf(dash).clickMenuItem(2));
        assertTrue(dash.isFinishing());
        LMSPreferenceData pref = new LMSPreferenceData(context());
        assertFalse(pref.getStoredBooleanValue("isLoggedIn"));
        for (String key : new String[]{"ContactID", "CustomerID", "ContactName", "ContactMobileNo", "ContactEmail",
                "CompanyName", "Address1", "DistrictID"}) {
            // The key is the failure message, so a failing run names the value left behind; "" is
            // what getStoredValue returns for a key that was removed.
            assertEquals(key, "", pref.getStoredValue(key));
        }
        assertFalse(db.executeQuery("SELECT * FROM CustomerRefLead"));
        Activity login = start(nextStarted(dash));
        assertEquals(LoginActivity.class, login.getClass());
        // Lets two seconds of delayed main-thread work run, so an automatic sign-in scheduled on
        // the login screen would have started an activity by now.
        idleFor(2000);
        assertNull("no sign-in by itself", nextStarted(login));
    }

    /** Counts of the signed-in VLE's referral leads: all time, then for the period picked. */
    @Test
    public void countsAreTheVlesForThePeriodPicked() throws Exception {
        post("CreateVLELead", "CustomerID=2001&ContactID=301&ModelID=1&VLEID=101"); // a lead made today
        post("CreateVLELead", "CustomerID=2002&ContactID=302&ModelID=3&VLEID=102"); // another VLE's
        signIn();
        Intent tile = tapTile(4);
        // Counts Volley threads before the screen loads anything, as the baseline for the check at
        // the end.
        long threads = volleyThreads();
        Activity counts = start(tile);
        assertEquals(Dashboard.class, counts.getClass());
        RecyclerView list = counts.findViewById(R.id.recyclerrewrds);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(Arrays.asList("5", "2", "200", "500"), countsShown(list));

        Spinner dates = counts.findViewById(R.id.spndate);
        waitFor(() -> dates.getCount() == 5);
        dates.setSelection(1); // Today
        waitFor(() -> list.getChildCount() == 1 && countsShown(list).get(0).equals("1"));
        assertEquals(Arrays.asList("1", "0", "0", "0"), countsShown(list));
        dates.setSelection(0); // All Time again
        waitFor(() -> list.getChildCount() == 1 && countsShown(list).get(0).equals("5"));
        assertEquals(Arrays.asList("5", "2", "200", "500"), countsShown(list));
        waitFor(() -> volleyThreads() <= threads); // each load's queue stops once done
    }

    /**
     * Counts live threads whose class belongs to Volley's package, which reflects how many request
     * queues are still running.
     */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().startsWith("com.android.volley.")).count();
    }

    /** Two loads in a row keep one "Loading" dialog, which closes. */
    @Test
    public void aSecondCountsLoadOpensNoSecondDialog() throws Exception {
        signIn();
        Activity counts = start(tapTile(4));
        Spinner dates = counts.findViewById(R.id.spndate);
        waitFor(() -> dates.getCount() == 5 && !ShadowDialog.getLatestDialog().isShowing());
        // Calls the listener directly twice with no idling between, so the second load starts
        // while the first one's dialog may still be open.
        dates.getOnItemSelectedListener().onItemSelected(dates, null, 1, 1);
        dates.getOnItemSelectedListener().onItemSelected(dates, null, 2, 2);
        // Passes only when every dialog shown so far is closed, so a second dialog left open would
        // time out the wait.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    static List<String> countsShown(RecyclerView list) {
        // Reads only the first row, because the counts screen shows a single row. The four values
        // come in a fixed order: leads, opportunities, then the rewards for each.
        View row = list.getChildAt(0);
        return Arrays.asList(text(row, R.id.txtleadcreated).getText().toString(),
                text(row, R.id.txtoppcreated).getText().toString(),
                text(row, R.id.txtleadrewards).getText().toString(),
                text(row, R.id.txtopprewards).getText().toString());
    }

    /** A form POST to the backend replacement, as another client would make it. */
    static void post(String path, String form) throws Exception {
        // Uses the same base URL as the app, so the request reaches this test's backend.
        URL url = new URL(context().getString(R.string.server_base_url) + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits for the answer, so a lead is stored before
        // the test goes on.
        assertEquals(200, c.getResponseCode());
        // Closes the response stream so the connection is released.
        c.getInputStream().close();
    }
}
