/*
 * Robolectric tests that drive the bank-details screens of a signed-in contact against a locally
 * started VleBackend server. Before each test the server is started and sign-in values are stored,
 * and after each test the server is stopped. addForm goes from the dashboard's bank tile to the
 * empty list and on into the add form. fill types into the six form fields, and save submits
 * through the menu, accepts the success dialog and returns the list screen the form brings back.
 * records reads the server's bank rows for contact 102, so the tests can check what was actually
 * stored.
 */
package com.nornevo.vle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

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

/** Bank details of a VLE with none yet (the seed's 102): add, edit and the form's checks. */
@RunWith(RobolectricTestRunner.class)
public class BankDetailsTest {
    private VleBackend server;

    @Before
    public void setUp() throws Exception {
        server = VleBackend.start(VleBackend.portFromAppStrings());
        // The ContactID 102 stored here is the one records() filters the server's bank rows by, so
        // the two must stay in step.
        signIn("ContactID", "102", "CustomerID", "1002", "ContactName", "Sunita Sharma");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The add form, from the empty list the dashboard's bank tile opens. */
    private static Activity addForm() throws Exception {
        // tapTile(2) gives the intent of the dashboard tile at index 2, and the screen it starts
        // must be BankDetailsList.
        Activity list = start(AfterLoginTest.tapTile(2));
        assertEquals(BankDetailsList.class, list.getClass());
        // The no-data text turning visible shows that the list finished loading with no record;
        // the add button is pressed only after that.
        waitFor(() -> list.findViewById(R.id.txtnodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.cardbank_data).getVisibility());
        list.findViewById(R.id.btnbnkpost).performClick();
        return start(nextStarted(list));
    }

    /** Fills the form: holder, account number, re-entry, IFSC, branch, bank name (null keeps a field). */
    private static void fill(Activity form, String... values) {
        // The order of these ids fixes the order of the values in fill, so values needs at least
        // six entries or the loop throws ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.edtaccountholdername, R.id.edtaccountno, R.id.edtreenteraccountno, R.id.edtifsccode,
                R.id.branchname, R.id.bnknme};
        for (int i = 0; i < ids.length; i++) {
            // A null value skips setText, so the field keeps what it already shows, such as an
            // edit form's prefilled text.
            if (values[i] != null) ((EditText) form.findViewById(ids[i])).setText(values[i]);
        }
    }

    /** Taps Done, OKs "Submitted successfully." and returns the list screen it brings back. */
    private static Activity save(Activity form) throws Exception {
        // Menu item 1 is the form's Done action, and assertTrue fails if the click is not handled.
        assertTrue(shadowOf(form).clickMenuItem(1));
        // The progress dialog shown while sending is skipped, and the wait ends only when the
        // result dialog is showing.
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && !(d instanceof ProgressDialog) && d.isShowing();
        });
        assertEquals("Submitted successfully.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the dialog must finish the form as well as start the list.
        assertTrue(form.isFinishing());
        Intent back = nextStarted(form);
        assertEquals(BankDetailsList.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP means the list activity already underneath is brought back rather than a
        // second one being stacked.
        assertTrue("brings the list below back", (back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Activity list = start(back);
        // The record card turns visible once the returned list has reloaded the saved record.
        waitFor(() -> list.findViewById(R.id.cardbank_data).getVisibility() == View.VISIBLE);
        return list;
    }

    private List<Map<String, String>> records() {
        List<Map<String, String>> rows = server.rows("bank");
        // Only the rows of contact 102 are kept; removeIf changes the list returned by server.rows
        // in place.
        rows.removeIf(r -> !r.get("VLEContactID").equals("102"));
        return rows;
    }

    @Test
    public void addThenEditARecord() throws Exception {
        Activity form = addForm();
        fill(form, "Sunita Sharma", "5012345678", "5012345678", "HDFC0000123", "Jodhpur Main", "HDFC Bank");
        Activity list = save(form);
        List<String> texts = visibleTexts(list);
        for (String s : new String[]{"Sunita Sharma", "5012345678", "HDFC0000123", "HDFC Bank"}) {
            assertTrue(s + " in " + texts, texts.contains(s));
        }

        list.findViewById(R.id.editbnkdt).performClick();
        Activity edit = start(nextStarted(list));
        // The edit form opens prefilled with the saved values, including the re-entered account
        // number.
        assertEquals("Jodhpur Main", ((EditText) edit.findViewById(R.id.branchname)).getText().toString());
        assertEquals("5012345678", ((EditText) edit.findViewById(R.id.edtreenteraccountno)).getText().toString());
        // Only the IFSC and the bank name change; the nulls keep the prefilled holder, account
        // numbers and branch.
        fill(edit, null, null, null, "HDFC0000999", null, "HDFC Bank Ltd");
        list = save(edit);
        assertTrue(visibleTexts(list).contains("HDFC Bank Ltd"));
        assertTrue(visibleTexts(list).contains("HDFC0000999"));

        List<Map<String, String>> rows = records();
        // A single row shows that the edit updated the record instead of adding a second one.
        assertEquals("one record, updated", 1, rows.size());
        // The branch keeps its first value because the edit left that field untouched.
        assertEquals("Jodhpur Main", rows.get(0).get("BranchName"));
        assertEquals("HDFC Bank Ltd", rows.get(0).get("BankName"));
    }

    @Test
    public void formChecksAccountNumbersIfscAndBankName() throws Exception {
        Activity form = addForm();
        // The re-entered number differs in its last digit, so the account-number check is the
        // first to fail.
        fill(form, "Sunita Sharma", "5012345678", "5012345679", "HDFC0000123", "Jodhpur", "Canara");
        assertTrue(shadowOf(form).clickMenuItem(1));
        assertEquals("Account Number doesn't match", ShadowToast.getTextOfLatestToast());

        // Once the numbers match, the next check is the IFSC, which at 10 characters is one short
        // of 11.
        fill(form, null, null, "5012345678", "HDFC000012", null, null);
        assertTrue(shadowOf(form).clickMenuItem(1));
        assertEquals("IFSC code should be 11 digit", ShadowToast.getTextOfLatestToast());

        // A five-letter bank name is one below the six-character minimum.
        fill(form, null, null, null, "HDFC0000123", null, "Union");
        assertTrue(shadowOf(form).clickMenuItem(1));
        assertEquals("Please enter valid bank name with atleast 6 characters", ShadowToast.getTextOfLatestToast());
        // Waits 500 ms so that any request still on its way would reach the server before the
        // check that none arrived.
        idleFor(500);
        assertTrue("nothing sent", records().isEmpty());

        fill(form, null, null, null, null, null, "Canara"); // 11 and 6 characters pass
        // With every field valid, save runs its full success path, which brings back the list.
        save(form);
        assertEquals(1, records().size());
    }
}
