/*
 * Builds the loyalty program dashboard as a grid of four tiles. Each tile is a
 * DashboardNavigateItem with a title, the same background selector image and the Intent for its
 * screen. The first two open PCinfoActivity at positions 1 and 2, the third opens
 * EnrolmentActivity and the fourth ReferralLeadActivity. The list order is the grid order given to
 * DashboardListAdapter, and Back and Up finish with a slide-out animation.
 */
package com.nornevo.vle;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.nornevo.vle.data.DashboardNavigateItem;
import com.nornevo.vle.data.DatabaseOprations;
import com.nornevo.vle.data.LMSPreferenceData;
import com.nornevo.vle.view.DashboardListAdapter;

import java.util.ArrayList;
import java.util.List;

public class PowerCircleDashboardActivity extends AppCompatActivity {
    private Context context;
    private GridView gridView;
    private List<DashboardNavigateItem> dashboardNavigateItems;
    private LMSPreferenceData lmsPreferenceData = null;
    DatabaseOprations databaseOprations;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);


        context = this;
        // The Up arrow enabled here is handled in onOptionsItemSelected, which finishes the
        // activity.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.loyalty_program));
        lmsPreferenceData = new LMSPreferenceData(context);
        gridView = (GridView) findViewById(R.id.dashboardGridView);

        dashboardNavigateItems = new ArrayList<>();

        DashboardNavigateItem item1 = new DashboardNavigateItem();
        item1.setName(getString(R.string.loyalty_pro_info));
        item1.setImageId(R.drawable.dashboard_item_new_cmr_background_selector);
        // Position 1 makes PCinfoActivity show the program info page. Its Next leads to the terms
        // page and then to enrolment, the same screens the next two tiles reach directly.
        Intent intent = new Intent(context, PCinfoActivity.class).putExtra("position", 1);
        intent.putExtra("customerSelectMode",2);
        item1.setIntent(intent);

        DashboardNavigateItem item2 = new DashboardNavigateItem();
        item2.setName("Terms & Conditions");
        item2.setImageId(R.drawable.dashboard_item_new_cmr_background_selector);
        // Position 2 opens the terms page, whose Next goes straight to EnrolmentActivity.
        Intent intent2 = new Intent(context, PCinfoActivity.class).putExtra("position", 2);
        item2.setIntent(intent2);

        DashboardNavigateItem item3 = new DashboardNavigateItem();
        item3.setName("Enrollment");
        item3.setImageId(R.drawable.dashboard_item_new_cmr_background_selector);
        Intent intent3 = new Intent(context, EnrolmentActivity.class);
        item3.setIntent(intent3);

        DashboardNavigateItem item4 = new DashboardNavigateItem();
        item4.setName("My Referrals");
        item4.setImageId(R.drawable.dashboard_item_new_cmr_background_selector);
        Intent intent4 = new Intent(context, ReferralLeadActivity.class);
        item4.setIntent(intent4);

        // Added in display order; the adapter receives this list in that order.
        dashboardNavigateItems.add(item1);
        dashboardNavigateItems.add(item2);
        dashboardNavigateItems.add(item3);
        dashboardNavigateItems.add(item4);


        DashboardListAdapter adapter = new DashboardListAdapter(this, R.layout.dashboard_gridview_item, dashboardNavigateItems);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same slide-out pair as the Up button handled below.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }
        return false;
    }
}
