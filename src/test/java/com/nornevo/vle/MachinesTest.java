/*
 * Checks the two machine lists that the Create Lead screen opens, and adding a machine to the
 * first list, against a backend started on the app's configured port. Each test signs in, taps a
 * list button and waits for the expected row count, then compares each row's text with the seeded
 * machines. The adding test fills the new-machine form through its spinners, a text field and the
 * date picker, then saves it. It checks the stored backend row and reopens the list to find the
 * new machine's text. openMachines and pickDate are the shared steps between screens.
 */
package com.nornevo.vle;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import vlebackend.VleBackend;

import static com.nornevo.vle.AppTestSupport.*;
import static com.nornevo.vle.CustomerLeadsTest.openCreateLead;
import static com.nornevo.vle.CustomerLeadsTest.select;
import static org.junit.Assert.*;

/** The signed-in customer's CAT and other machines, opened from Create Lead, and adding a machine. */
@RunWith(RobolectricTestRunner.class)
public class MachinesTest {
    /**
     * A fresh backend is started before each test and stopped after it, so rows saved by one test
     * never reach another.
     */
    private VleBackend server;

    @Before
    public void setUp() throws Exception {
        // The port is read from the app's own strings, so the app's requests reach this server.
        server = VleBackend.start(VleBackend.portFromAppStrings());
        signIn();
    }

    @After
    public void tearDown() {
        // Each test starts the backend on the same port, so it has to be stopped here before the
        // next test can start it.
        server.stop();
    }

    /** The machine list that the button opens, once it shows that many machines. */
    private static ListView openMachines(Activity create, int button, int rows) throws Exception {
        // Robolectric only records the started intent; nextStarted takes it from the create screen
        // and start launches the list activity from it.
        create.findViewById(button).performClick();
        Activity machines = start(nextStarted(create));
        ListView list = machines.findViewById(R.id.listview_cat_machine);
        // Waiting for the exact count matters after a save: with two machines expected, a list
        // still showing one row does not pass this wait.
        waitFor(() -> list.getCount() == rows);
        // Gives the list time to lay out its row views before visibleTexts reads them.
        idleFor(100);
        return list;
    }

    @Test
    public void catAndOtherMachinesAreListed() throws Exception {
        Activity create = openCreateLead();
        ListView cat = openMachines(create, R.id.create_cat_machine_btn, 1);
        // The list's context is the hosting Activity, so its title tells which of the two lists
        // opened.
        assertEquals("CAT Machines", ((Activity) cat.getContext()).getTitle().toString());
        // Each row joins product and model, serial number, warranty end, purchase and next-service
        // lines with newlines, and the labels must match the app's text exactly.
        assertEquals(List.of("Excavator | 320D2\nSr.No.: CAT0320DKXYZ01234\nWarrenty End Date: 30 Jun 2025\n"
                + "Date Of Purchase: 01 Jul 2023\nNext Service Due Date: 01 Jul 2024"), visibleTexts(cat));

        // The same create screen opens the second list, so both lists are reached from one lead.
        ListView other = openMachines(create, R.id.create_other_machine_btn, 1);
        assertEquals("Other Machines", ((Activity) other.getContext()).getTitle().toString());
        // A missing serial or warranty shows as "N/A " with a trailing space, while the missing
        // next-service date in the later test shows "N/A" without one.
        assertEquals(List.of("JCB : 3DX\nSr.No.: N/A \nWarrenty End Date: N/A \n"
                + "Date Of Purchase: 15 Nov 2021\nNext Service Due Date: 15 May 2024"), visibleTexts(other));
    }

    /** Picks the date in the picker that a tap on the field opens. */
    private static void pickDate(Activity form, int field, int year, int month, int day) {
        // The field reacts to a touch release rather than a click, so a synthetic ACTION_UP at
        // (1,1) is what opens the picker.
        form.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // The positive button writes the picked date into the field, and idle lets that update
        // run.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void addedMachineIsListedWhenTheListOpensAgain() throws Exception {
        Activity create = openCreateLead();
        ListView cat = openMachines(create, R.id.create_cat_machine_btn, 1);
        Activity list = (Activity) cat.getContext();
        list.findViewById(R.id.cat_machine_new_btn).performClick();
        Activity form = start(nextStarted(list));
        assertEquals(NewCATMachineActivity.class, form.getClass());
        // Lets the form's spinners fill before items are chosen from them.
        idleFor(100);
        select(form.findViewById(R.id.spn_machine_product), "Excavator");
        select(form.findViewById(R.id.spn_machine_model), "336D2");
        ((EditText) form.findViewById(R.id.edt_machine_sr_no)).setText("CAT0336XYZ");
        // Months are zero-based as in DatePickerDialog.updateDate, so 5 is June and 0 is January.
        // The later expected "Jan" text confirms that the second pick on this field replaced the
        // first.
        pickDate(form, R.id.edt_machine_warranty, 2025, 5, 30);
        pickDate(form, R.id.edt_machine_warranty, 2026, 0, 9); // a corrected date is the one saved
        pickDate(form, R.id.edt_machine_purchase_date, 2024, 0, 10);
        // Saving is asynchronous; the form finishing marks that the save has completed.
        form.findViewById(R.id.btn_machine_done).performClick();
        waitFor(form::isFinishing);
        assertEquals("Machine saved", ShadowToast.getTextOfLatestToast());
        // Index 2 is the row after the two machines the lists showed before the save.
        Map<String, String> saved = server.rows("machine").get(2);
        // The three fields are joined with spaces, so one assertion checks the customer, the list
        // flag and the picked model together.
        assertEquals("1001 1 2", saved.get("CustomerID") + " " + saved.get("IsCatMachine") + " " + saved.get("ModelID"));

        // Reopened from the same create screen, the list must now reach two rows.
        List<String> texts = visibleTexts(openMachines(create, R.id.create_cat_machine_btn, 2));
        // Contains rather than equals leaves the row order open, and the list's text is the
        // failure message, so a mismatch shows every row.
        assertTrue(texts.toString(), texts.contains("Excavator | 336D2\nSr.No.: CAT0336XYZ\n"
                + "Warrenty End Date: 09 Jan 2026\nDate Of Purchase: 10 Jan 2024\nNext Service Due Date: N/A"));
    }
}
