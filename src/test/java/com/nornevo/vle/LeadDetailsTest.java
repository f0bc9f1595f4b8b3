/*
 * Robolectric tests of the lead details screen, opened from a row of the referral leads list,
 * against a VleBackend server started and signed into before each test. myLeads, leadIds and row
 * come from ReferralLeadsTest. open taps the row holding a lead id and starts the screen that the
 * list launched. The second test builds the screen with an ActivityController, so that it can
 * clear the static values the screen reads and recreate it, then checks that the lead is still
 * shown.
 */
package com.nornevo.vle;

import android.app.Activity;
import android.widget.TextView;

import com.nornevo.vle.data.RawData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import vlebackend.VleBackend;

import static com.nornevo.vle.AppTestSupport.*;
import static com.nornevo.vle.ReferralLeadsTest.*;
import static org.junit.Assert.*;

/** A referral lead's details and timeline, opened from a row of My leads. */
@RunWith(RobolectricTestRunner.class)
public class LeadDetailsTest {
    private VleBackend server;

    @Before
    public void setUp() throws Exception {
        server = VleBackend.start(VleBackend.portFromAppStrings());
        signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Activity open(Activity leads, String leadId) throws Exception {
        // The row index is the lead's position among the ids the list shows.
        row(leads, leadIds(leads).indexOf(leadId)).performClick();
        Activity details = start(nextStarted(leads));
        assertEquals(LeadDetailsActivity.class, details.getClass());
        return details;
    }

    private static String text(Activity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsAndTimelineOfAReferralLead() throws Exception {
        Activity leads = myLeads();
        Activity details = open(leads, "5002");
        // The tab strip's visible texts are exactly its two tab titles.
        assertEquals(List.of("Details", "Timeline"), visibleTexts(details.findViewById(R.id.sliding_tabs)));
        assertEquals("5002", text(details, R.id.details_txt_lead_id));
        assertEquals("Marwar Infra Projects", text(details, R.id.details_txt_company));
        assertEquals("Vikram Singh", text(details, R.id.details_txt_contact_person));
        assertEquals("424B", text(details, R.id.details_txt_product));
        assertEquals("contact@marwarinfra.example.com", text(details, R.id.details_txt_email));
        assertEquals("vikram@marwarinfra.example.com", text(details, R.id.details_txt_contact_email));
        assertEquals("MI Road, Jaipur", text(details, R.id.details_txt_contact_address));
        // lead 5002: LeadStatusID 5, IsPosted "False"
        waitFor(() -> text(details, R.id.timeline_lead_status).equals("Lead Status: Amount Not Credited"));

        // The names come from the local tables, which this screen's own loads fill on this first opening;
        // the contact is in Jaipur, the customer in Jodhpur.
        waitFor(() -> text(details, R.id.details_txt_purchase_within).equals("1 to 3 months")
                && text(details, R.id.details_txt_contact_department).equals("Purchase")
                && text(details, R.id.details_txt_contact_district).equals("Jaipur"));
    }

    @Test
    public void aRestoredDetailsScreenShowsTheReferralLeadAndItsTimeline() throws Exception {
        Activity leads = myLeads();
        row(leads, leadIds(leads).indexOf("5002")).performClick();
        ActivityController<LeadDetailsActivity> details =
                Robolectric.buildActivity(LeadDetailsActivity.class, nextStarted(leads)).setup();
        waitFor(() -> text(details.get(), R.id.timeline_lead_status).equals("Lead Status: Amount Not Credited"));
        // the system restores the screen after it ended the process, so no static state is left
        SlidingTabsLeadDetails.context = null;
        RawData.setLeadModel(null);
        // recreate saves the instance state and builds a new activity, so details.get() afterwards
        // returns that new instance.
        details.recreate();
        waitFor(() -> text(details.get(), R.id.timeline_lead_status).equals("Lead Status: Amount Not Credited"));
        // The lead id comes back from the saved state, since the static values were cleared before
        // the recreate.
        assertEquals("5002", text(details.get(), R.id.details_txt_lead_id));
    }
}
