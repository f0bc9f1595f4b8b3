/*
 * Robolectric tests of My leads against a running VleBackend, with a signed-in VLE per test.
 * myLeads opens the screen from the dashboard's first tile and waits until loading has ended in
 * either a list or the no-record panel; leadIds, row and rowTexts read rows by building them from
 * the list adapter. The tests cover the listed leads and their fields, the progress state before
 * any answer, the empty case, search over the locally stored leads (also after logging out and
 * back in), and creating a referral lead, including the server rows it writes and the form's
 * company check. createForm and select are shared by the two create tests.
 */
package com.nornevo.vle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.nornevo.vle.data.DatabaseOprations;
import com.nornevo.vle.data.LMSPreferenceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vlebackend.VleBackend;

import static com.nornevo.vle.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My leads (the dashboard's first tile), its search, and creating a referral lead. */
@RunWith(RobolectricTestRunner.class)
public class ReferralLeadsTest {
    private VleBackend server;

    @Before
    public void setUp() throws Exception {
        server = VleBackend.start(VleBackend.portFromAppStrings());
        signIn();
    }

    @After
    public void tearDown() {
        // The null check keeps tearDown from throwing when setUp failed before the server was
        // assigned.
        if (server != null) server.stop();
    }
    /** The post-login dashboard with its first tile tapped: My leads, once its request is answered. */
    static Activity myLeads() throws Exception {
        Activity dashboard = start(new Intent(context(), LeadDashboardActivity.class));
        GridView grid = dashboard.findViewById(R.id.dashboardGridView);
        // The tile view is built from the adapter rather than read as a laid-out child, so the
        // click does not depend on the grid having been measured.
        grid.getAdapter().getView(0, null, grid).performClick();
        Activity leads = start(nextStarted(dashboard));
        assertEquals(ReferralLeadActivity.class, leads.getClass());
        // Both endings count as loaded: an adapter set for a non-empty answer, or the no-record
        // panel for an empty one.
        waitFor(() -> leads.findViewById(R.id.progressBar_leadlist).getVisibility() == View.GONE
                && (list(leads).getAdapter() != null || noRecordShown(leads)));
        return leads;
    }

    /** The lead ids of the list's rows, as the rows show them. */
    static List<String> leadIds(Activity leads) {
        List<String> ids = new ArrayList<>();
        // Each row's first visible text is taken as its lead id.
        for (int i = 0; i < list(leads).getCount(); i++) ids.add(rowTexts(leads, i).get(0));
        return ids;
    }

    static ListView list(Activity leads) {
        return leads.findViewById(R.id.listView_req_mymachine);
    }

    static View row(Activity leads, int position) {
        ListView list = list(leads);
        // A null convertView makes the adapter build a fresh row on every call, so repeated reads
        // never share a view.
        return list.getAdapter().getView(position, null, list);
    }

    static List<String> rowTexts(Activity leads, int position) {
        return visibleTexts(row(leads, position));
    }

    static Toolbar toolbar(Activity activity) {
        // With the appcompat action bar, the toolbar's id is the library's action_bar.
        return activity.findViewById(androidx.appcompat.R.id.action_bar);
    }

    static boolean noRecordShown(Activity leads) {
        return leads.findViewById(R.id.linear_lay_no_record).getVisibility() == View.VISIBLE;
    }

    @Test
    public void myLeadsListsTheLeadsThisVleReferred() throws Exception {
        Activity leads = myLeads();
        // Rows come newest first: 5004 down to 5001.
        assertEquals(List.of("5004", "5003", "5002", "5001"), leadIds(leads));
        List<String> row = rowTexts(leads, 2);
        for (String text : new String[]{"424B", "Vikram Singh", "Marwar Infra Projects", "Converted",
                "Two backhoes for a road project"}) {
            assertTrue(text + " in " + row, row.contains(text));
        }
        // Only the month, day and year are checked, so the exact date format and time part are
        // free.
        assertTrue(row.toString(), row.stream().anyMatch(t -> t.contains("Feb 20") && t.contains("2024")));
        assertFalse(noRecordShown(leads));
    }

    @Test
    public void progressShowsWhileTheLeadsLoad() throws Exception {
        // as onCreate leaves the screen, before any answer is handled
        Activity leads = Robolectric.buildActivity(ReferralLeadActivity.class).create().get();
        ProgressBar progress = leads.findViewById(R.id.progressBar_leadlist);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTrue(progress.isIndeterminate());
    }

    @Test
    public void aVleWithoutLeadsSeesNoRecord() throws Exception {
        // Storing contact 102 before the screen opens makes it load the leads of a contact that
        // has none.
        new LMSPreferenceData(context()).storeIt("ContactID", "102");
        Activity leads = myLeads();
        assertTrue(noRecordShown(leads));
        assertEquals(0, list(leads).getCount());
    }

    @Test
    public void searchFindsTheLeadsByProductOrModel() throws Exception {
        Activity leads = myLeads();
        // the search reads the leads and the equipment tables that this screen's loads store
        DatabaseOprations db = new DatabaseOprations(context());
        // Search reads the local tables, so the test waits until all 4 leads and model 6's
        // description have been stored; "NA" means not yet.
        waitFor(() -> db.getCustomerLeads("", "CustomerRefLead").size() == 4 && !db.GetModelDesc(6).equals("NA"));
        // Menu item 1 is the search action; it must be expanded before its SearchView takes
        // queries.
        android.view.MenuItem search = toolbar(leads).getMenu().findItem(1);
        search.expandActionView();
        SearchView view = (SearchView) search.getActionView();
        // Per the test's name, search matches product or model text: "de250" matches only 5004 and
        // "Excavator" only 5001.
        view.setQuery("de250", false);
        assertEquals(List.of("5004"), leadIds(leads));
        view.setQuery("Excavator", false);
        assertEquals(List.of("5001"), leadIds(leads));
        assertTrue(rowTexts(leads, 0).toString(), rowTexts(leads, 0).contains("320D2"));
        view.setQuery("nothing like it", false);
        assertTrue(noRecordShown(leads));
        // Clearing the query restores all 4 rows and hides the no-record panel.
        view.setQuery("", false);
        assertEquals(4, list(leads).getCount());
        assertFalse(noRecordShown(leads));

        // after Log Out and a new sign-in, the leads reach the local table again
        Activity dash = start(new Intent(context(), LeadDashboardActivity.class));
        // Menu item 2 is Log Out; clickMenuItem returns true only if the item was handled.
        assertTrue(shadowOf(dash).clickMenuItem(2));
        Activity login = start(nextStarted(dash));
        LoginTest.sendOtp(login, LoginTest.MOBILE);
        LoginTest.signIn(login, LoginTest.lastOtp(server, LoginTest.MOBILE));
        LoginTest.assertOpened(login, LeadDashboardActivity.class);
        Activity again = myLeads();
        // Logging back in must repopulate the local leads table; otherwise the search below would
        // find nothing.
        waitFor(() -> db.getCustomerLeads("", "CustomerRefLead").size() == 4);
        search = toolbar(again).getMenu().findItem(1);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("Excavator", false);
        assertEquals(List.of("5001"), leadIds(again));
    }

    static void select(Spinner spinner, String title) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(title)) {
                // setSelection(i) then idle lets the selection listener run, for example loading
                // the models of a chosen product.
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        // Reached only when no item's text equals title.
        fail(title + " not in the spinner");
    }

    /** The create form opened from My leads, once its product, timeline and category lists are loaded. */
    private Activity createForm(Activity leads) throws Exception {
        leads.findViewById(R.id.lead_create_btn).performClick();
        Activity form = start(nextStarted(leads));
        assertEquals(CreateReferralLeadActivity.class, form.getClass());
        Spinner product = form.findViewById(R.id.spinner_req_product);
        Spinner timeline = form.findViewById(R.id.spinner_req_purchasetimeline);
        Spinner category = form.findViewById(R.id.spinner_lead_category);
        // The three spinners fill from separate requests, so the test waits until each has its
        // full count.
        waitFor(() -> product.getCount() == 5 && timeline.getCount() == 4 && category.getCount() == 4);
        return form;
    }

    @Test
    public void aReferralLeadIsCreatedAndShowsInMyLeads() throws Exception {
        Activity form = createForm(myLeads());
        type(form, R.id.profile_txtCompany, "Bikaner Roadways");
        type(form, R.id.profile_txtemail, "office@bikanerroad.example.com");
        type(form, R.id.profile_txtmobileno, "9829044444");
        type(form, R.id.profile_txtcity, "Bikaner");
        type(form, R.id.profile_txtcontact_person, "Suresh Bishnoi");
        type(form, R.id.req_machine_etxt_comments, "Wants a quote");
        select(form.findViewById(R.id.spinner_req_product), "Backhoe Loader");
        select(form.findViewById(R.id.spinner_req_model), "424B");
        select(form.findViewById(R.id.spinner_req_purchasetimeline), "Within 1 month");
        select(form.findViewById(R.id.spinner_lead_category), "Hot");
        // The row count taken before submitting makes the new lead the row at index leadsBefore.
        int leadsBefore = server.rows("lead").size();
        // Menu item 1 submits the form.
        toolbar(form).getMenu().performIdentifierAction(1, 0);

        // The progress dialog is replaced by the thank-you alert once the request is answered.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        Map<String, String> lead = server.rows("lead").get(leadsBefore);
        // Kind R marks a referral lead made by VLE 101; the chosen 424B, Within 1 month and Hot
        // arrive as ids 3, 1 and 1.
        assertEquals("R", lead.get("Kind"));
        assertEquals("101", lead.get("VLEID"));
        assertEquals("3", lead.get("ModelID"));
        assertEquals("1", lead.get("PurchaseTimelineID"));
        assertEquals("1", lead.get("LeadCategoryID"));
        assertEquals("Wants a quote", lead.get("Comments"));
        // The newest customer and contact rows are the ones linked by the lead's CustomerID and
        // ContactID.
        Map<String, String> customer = server.rows("customer").get(server.rows("customer").size() - 1);
        assertEquals(lead.get("CustomerID"), customer.get("CustomerID"));
        assertEquals("Bikaner Roadways", customer.get("CompanyName"));
        assertEquals("Bikaner", customer.get("City"));
        Map<String, String> contact = server.rows("contact").get(server.rows("contact").size() - 1);
        assertEquals(lead.get("ContactID"), contact.get("ContactID"));
        assertEquals("Suresh Bishnoi", contact.get("ContactName"));
        assertEquals("Bikaner", contact.get("City"));

        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        // The trailing space keeps lead 12 from matching a message about lead 123.
        assertTrue(shadowOf(thanks).getMessage().toString().contains("referral lead no # " + lead.get("LeadID") + " "));
        // No progress dialog may be left showing behind the alert.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("a progress dialog stays on screen", d instanceof ProgressDialog && d.isShowing());
        }
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent dashboard = nextStarted(form);
        assertEquals(LeadDashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP returns to the existing dashboard instead of stacking a new one.
        assertTrue((dashboard.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        Activity leads = myLeads();
        assertEquals(lead.get("LeadID"), leadIds(leads).get(0));
        // The new lead heads the list with status New.
        assertTrue(rowTexts(leads, 0).containsAll(List.of("424B", "Suresh Bishnoi", "Bikaner Roadways", "New")));
    }

    @Test
    public void theFormAsksForTheCompany() throws Exception {
        Activity form = createForm(myLeads());
        type(form, R.id.profile_txtemail, "office@bikanerroad.example.com");
        type(form, R.id.profile_txtcontact_person, "Suresh Bishnoi");
        select(form.findViewById(R.id.spinner_req_product), "Backhoe Loader");
        select(form.findViewById(R.id.spinner_req_model), "424B");
        int customers = server.rows("customer").size();
        toolbar(form).getMenu().performIdentifierAction(1, 0);
        // 500 ms gives any request time to be sent; the unchanged customer count shows none was.
        idleFor(500);
        assertNotNull(((TextView) form.findViewById(R.id.profile_txtCompany)).getError());
        // Only the missing company is flagged; the filled email has no error.
        assertNull(((TextView) form.findViewById(R.id.profile_txtemail)).getError());
        assertEquals(customers, server.rows("customer").size());
    }
}
