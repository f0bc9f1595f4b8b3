/*
 * Robolectric tests of the Power Circle dashboard: which tiles it shows, where each tile leads,
 * the info-to-terms-to-enrolment path, the signed-in customer on the enrolment screen, and the
 * rewards dashboard. tapTile clicks a laid-out grid child and returns the intent the dashboard
 * started, so one helper serves every tile check. Only the enrolment test signs in, and it seeds
 * the district row first.
 */
package com.nornevo.vle;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.nornevo.vle.data.DatabaseOprations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.nornevo.vle.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PowerCircleTest {
    /** Taps the dashboard tile at the position and returns the intent it started. */
    private static Intent tapTile(Activity dashboard, int position) {
        // getChildAt reads laid-out children, so position counts from the first visible tile and
        // returns null if the grid was never laid out.
        GridView grid = dashboard.findViewById(R.id.dashboardGridView);
        grid.getChildAt(position).performClick();
        return nextStarted(dashboard);
    }

    @Test
    public void tilesOpenTheirScreensAndInfoLeadsThroughTermsToEnrolment() throws Exception {
        // the Power Circle notifications open the dashboard with this intent
        Activity dashboard = start(new Intent(context(), PowerCircleDashboardActivity.class));
        assertEquals("Power Circle", dashboard.getTitle().toString());
        List<String> texts = visibleTexts(dashboard);
        for (String tile : new String[]{"Loyalty Program Info", "Terms & Conditions", "Enrollment", "My Referrals"}) {
            assertTrue(tile + " in " + texts, texts.contains(tile));
        }
        // The terms tile is at grid position 1 but carries position extra 2; the default 0 makes a
        // missing extra fail.
        Intent terms = tapTile(dashboard, 1);
        assertEquals(2, terms.getIntExtra("position", 0));
        assertEquals(EnrolmentActivity.class.getName(), tapTile(dashboard, 2).getComponent().getClassName());
        assertEquals(ReferralLeadActivity.class.getName(), tapTile(dashboard, 3).getComponent().getClassName());

        // The info tile's intent is started for real here, so the next steps run on a live
        // PCinfoActivity rather than only inspecting the intent.
        Activity info = start(tapTile(dashboard, 0));
        assertEquals(PCinfoActivity.class, info.getClass());
        assertEquals("Loyalty Program Info", info.getTitle().toString());
        TextView infoText = info.findViewById(R.id.txt_pc_info);
        assertEquals(info.getString(R.string.powercircle_info), infoText.getText().toString());

        info.findViewById(R.id.btn_pc_info_next).performClick();
        Activity termsPage = start(nextStarted(info));
        assertEquals("Terms & Conditions", termsPage.getTitle().toString());
        // The terms page reuses the info layout's text view and shows the two terms strings joined
        // by a blank line.
        TextView termsText = termsPage.findViewById(R.id.txt_pc_info);
        assertEquals(info.getString(R.string.powercircle_tnc) + "\n\n" + info.getString(R.string.powercircle_tnc2),
                termsText.getText().toString());

        // Next on the terms page goes on to enrolment; Back only finishes the page.
        termsPage.findViewById(R.id.btn_pc_info_next).performClick();
        assertEquals(EnrolmentActivity.class.getName(), nextStarted(termsPage).getComponent().getClassName());
        termsPage.findViewById(R.id.btn_pc_info_back).performClick();
        assertTrue(termsPage.isFinishing());
    }

    @Test
    public void enrolmentShowsTheSignedInCustomerAndContact() throws Exception {
        // Signing in supplies the customer and contact the enrolment screen shows.
        signIn();
        // the district row the states load keeps in the local table
        new DatabaseOprations(context()).executeQuery(
                "Insert into DistrictMaster (DistrictID,StateID,District, WhenModified) values (1,1,\"Jaipur\",\"0\")");

        // Tile 2 is the enrolment tile; its intent is started to get the screen itself.
        Activity enrolment = start(tapTile(start(new Intent(context(), PowerCircleDashboardActivity.class)), 2));
        TextView customer = enrolment.findViewById(R.id.txt_customer_details);
        TextView contact = enrolment.findViewById(R.id.txt_contact_details);
        // The last line, Jaipur, is the district name, which comes from the DistrictMaster row
        // inserted above.
        assertEquals("Kumar e-Mitra Kendra\nkumar.emitra@example.com\n12 Station Road\nJaipur", customer.getText().toString());
        assertEquals("Ramesh Kumar\n0141-2501234\n9876543210\nramesh.kumar@example.com", contact.getText().toString());
    }

    @Test
    public void rewardDashboardOpensFromAnExplicitIntent() throws Exception {
        Activity rewards = start(new Intent(context(), RewardDashBoardActivity.class));
        assertTrue(visibleTexts(rewards).contains("Rewards"));
    }
}
