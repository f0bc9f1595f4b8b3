/*
 * Robolectric tests of the signed-in customer's lead list and of the create-lead screen, run
 * against a VleBackend server that is started, and signed into, before each test. openLeads,
 * openCreateLead and chooseModel bring a screen to a known loaded state by polling its views.
 * select and done imitate a user picking from a spinner and tapping the toolbar's Done action. The
 * delete test also checks the stored "Deleted" preference and that a full resync, forced by
 * clearing LeadLastDate, still leaves the deleted lead out. The test that stops the server clears
 * the field so that tearDown skips it.
 */
package com.nornevo.vle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import vlebackend.VleBackend;

import static com.nornevo.vle.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The signed-in customer's leads (as the lead notifications open them), search and delete, and creating a lead. */
@RunWith(RobolectricTestRunner.class)
public class CustomerLeadsTest {
    private VleBackend server;

    @Before
    public void setUp() throws Exception {
        server = VleBackend.start(VleBackend.portFromAppStrings());
        signIn();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }
    /** The lead list as a lead notification opens it, once the server's leads are shown. */
    static Activity openLeads(int rows) throws Exception {
        // The list is started directly with no extras, the same way a notification would open it.
        Activity leads = start(new Intent(context(), CustomerLeadActivity.class));
        ListView list = leads.findViewById(R.id.listView_req_mymachine);
        // the lead rows and the equipment tables that describe their models
        DatabaseOprations db = new DatabaseOprations(context());
        // GetModelDesc(1) returning something other than "NA" shows the equipment tables are
        // filled, and the rows need those tables for their model names.
        waitFor(() -> list.getCount() == rows && !db.GetModelDesc(1).equals("NA"));
        idleFor(100);
        return leads;
    }

    static MenuItem menuItem(Activity activity, int id) {
        idleFor(100);
        // The item is looked up by id in the menu of the toolbar with id action_bar; the short
        // idle first lets that menu be built.
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().findItem(id);
    }

    /** Selects as a tap in the drop-down does (Robolectric's setSelection(int) would tell the listener twice). */
    static void select(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(spinner.getItemAtPosition(i)).equals(text)) {
                // Passing false selects without animation, and the idle lets the selection
                // listener run once before the caller continues.
                spinner.setSelection(i, false);
                idleFor(100);
                return;
            }
        }
        // The test fails when no entry's text matches, instead of going on with the old selection.
        fail(text + " not in the spinner");
    }

    @Test
    public void customerLeadsAreListedFromTheServer() throws Exception {
        Activity leads = openLeads(2);
        List<String> texts = visibleTexts(leads.findViewById(R.id.listView_req_mymachine));
        // newest first: model from the local tables, company, contact, date
        for (String t : new String[]{"6002", "Backhoe Loader | 424B Rental", "15 Mar 2024",
                "6001", "Excavator | 336D2", "11 Mar 2024", "Kumar e-Mitra Kendra", "Ramesh Kumar"}) {
            assertTrue(t + " in " + texts, texts.contains(t));
        }
        // The lower index means lead 6002 is shown above lead 6001.
        assertTrue(texts.indexOf("6002") < texts.indexOf("6001"));
    }

    @Test
    public void deleteAfterSearchRemovesTheShownLeadAndRemembersIt() throws Exception {
        Activity leads = openLeads(2);
        ListView list = leads.findViewById(R.id.listView_req_mymachine);
        // Menu item 1 is the search action; it must be expanded before its SearchView is used.
        MenuItem search = menuItem(leads, 1);
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();
        // submit=false filters as the user types, without submitting the query.
        searchView.setQuery("Excavator", false);
        idleFor(100);
        // Only one of the two leads matches "Excavator".
        assertEquals(1, list.getCount());
        assertTrue(visibleTexts(list).contains("11 Mar 2024")); // the lead's own date, not its product's

        // A long click on the single remaining row opens the delete confirmation, and its positive
        // button confirms the delete.
        list.getChildAt(0).performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertEquals(0, list.getCount());
        // The id of the deleted lead is kept in the preference "Deleted".
        assertEquals("6001", new LMSPreferenceData(context()).getStoredValue("Deleted"));

        // An empty query brings back the whole list apart from the deleted lead.
        searchView.setQuery("", false);
        idleFor(100);
        List<String> texts = visibleTexts(list);
        assertTrue(texts.toString(), texts.contains("6002") && !texts.contains("6001"));
        // with no LeadLastDate (as sign-out leaves it) the next open syncs all the leads again:
        // the deleted one stays away
        new LMSPreferenceData(context()).storeIt("LeadLastDate", "");
        Activity again = start(new Intent(context(), CustomerLeadActivity.class));
        // The progress bar turning GONE marks the end of the new screen's sync.
        waitFor(() -> again.findViewById(R.id.progressBar_leadlist).getVisibility() == View.GONE);
        idleFor(100);
        texts = visibleTexts(again.findViewById(R.id.listView_req_mymachine));
        assertTrue(texts.toString(), texts.contains("6002") && !texts.contains("6001"));
    }

    /** The create screen as the lead list's button opens it, once categories and lead types are there. */
    static Activity openCreateLead() throws Exception {
        Activity leads = openLeads(2);
        leads.findViewById(R.id.lead_create_btn).performClick();
        Activity create = start(nextStarted(leads));
        Spinner category = create.findViewById(R.id.spncategory), leadType = create.findViewById(R.id.spinner_lead_type);
        // The server provides three categories and four lead types; both must be loaded before any
        // choice is made.
        waitFor(() -> category.getCount() == 3 && leadType.getCount() == 4);
        idleFor(100);
        return create;
    }

    private void chooseModel(Activity create, String model) throws Exception {
        Spinner models = create.findViewById(R.id.spinner_req_model);
        // Each choice fills the next spinner: category, then product, then the product's models.
        select(create.findViewById(R.id.spncategory), "Construction Equipment");
        waitFor(() -> ((Spinner) create.findViewById(R.id.spinner_req_product)).getCount() == 3);
        select(create.findViewById(R.id.spinner_req_product), "Excavator");
        waitFor(() -> models.getCount() == 2);
        // a lead type reloads the product's models
        Object all = models.getAdapter();
        select(create.findViewById(R.id.spinner_lead_type), "New Equipment");
        // The adapter is compared by identity because the earlier model list also had two entries,
        // so the count alone cannot show the reload.
        waitFor(() -> models.getAdapter() != all && models.getCount() == 2);
        select(models, model);
    }

    @Test
    public void createLeadSendsItOrShowsTheOpenOne() throws Exception {
        Activity create = openCreateLead();
        // The customer and contact panels are filled from the signed-in contact's stored details.
        String customer = ((TextView) create.findViewById(R.id.txt_customer_details)).getText().toString();
        String contact = ((TextView) create.findViewById(R.id.txt_contact_details)).getText().toString();
        assertTrue(customer, customer.startsWith("Kumar e-Mitra Kendra\nkumar.emitra@example.com\n12 Station Road"));
        assertTrue(contact, contact.startsWith("Ramesh Kumar\nramesh.kumar@example.com\n9876543210"));
        ((EditText) create.findViewById(R.id.lead_txt_quantity)).setText("1");

        // the customer's open lead 6001 is on this model
        chooseModel(create, "336D2");
        done(create);
        // Done on the open lead's model produces a toast naming that lead instead of sending a new
        // one.
        waitFor(() -> "Lead exists with Id 6001 for model 2 | 336D2".equals(ShadowToast.getTextOfLatestToast()));

        // Switching to the other model clears the duplicate check.
        select(create.findViewById(R.id.spinner_req_model), "320D2");
        done(create);
        // The progress dialog shown while sending is skipped; the wait is for the result dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Lead ID : 6003, Sent successfully.", shadowOf(sent).getMessage().toString());
        // The last row of the server's lead table is the lead just sent.
        Map<String, String> lead = server.rows("lead").get(server.rows("lead").size() - 1);
        // Joined in order: lead 6003, kind C, customer 1001, contact 101, model 1, category 1,
        // lead type 1 and quantity 1.
        assertEquals("6003 C 1001 101 1 1 1 1", String.join(" ", lead.get("LeadID"), lead.get("Kind"),
                lead.get("CustomerID"), lead.get("ContactID"), lead.get("ModelID"), lead.get("CategoryID"),
                lead.get("LeadTypeID"), lead.get("Quantity")));
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the result dialog leads to the lead dashboard.
        assertEquals(LeadDashboardActivity.class.getName(), nextStarted(create).getComponent().getClassName());
    }

    private static void done(Activity create) {
        idleFor(100);
        ((Toolbar) create.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(1, 0);
        idle();
    }

    @Test
    public void doneChecksModelAndQuantityAndReportsAFailedSend() throws Exception {
        Activity create = openCreateLead();
        EditText quantity = create.findViewById(R.id.lead_txt_quantity);
        quantity.setText("1");
        done(create); // no model loaded yet
        // With nothing chosen, the model check fails before the quantity is looked at.
        assertEquals("Please select \nModel", ShadowToast.getTextOfLatestToast());

        chooseModel(create, "320D2");
        quantity.setText("0");
        done(create);
        // A quantity of 0 is refused with an error on the field rather than with a toast.
        assertNotNull(quantity.getError());

        quantity.setText("1");
        // a lead type for which the product has no model leaves no model to send
        Spinner models = create.findViewById(R.id.spinner_req_model);
        // The number of leads is noted first, so the check below can show that nothing was sent.
        int leads = server.rows("lead").size();
        select(create.findViewById(R.id.spinner_lead_type), "Rental");
        // The Rental lead type leaves this product's model spinner empty.
        waitFor(() -> models.getCount() == 0);
        done(create);
        assertEquals("Please select \nModel", ShadowToast.getTextOfLatestToast());
        // The server's lead count is unchanged, so the model check stopped the send.
        assertEquals(leads, server.rows("lead").size());

        select(create.findViewById(R.id.spinner_lead_type), "New Equipment");
        waitFor(() -> models.getCount() == 2);
        // Once the models are back and the server is stopped, every check passes and only the send
        // itself fails.
        server.stop();
        server = null;
        done(create);
        waitFor(() -> "Lead sending failed. Please retry.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
