/*
 * Shows the lead dashboard. It builds a grid of five entries, each with a label, an icon and a
 * target intent, and hands them to DashboardListAdapter. The options menu offers Log Out and
 * Profile. Log Out blanks the stored contact and company values through LMSPreferenceData, resets
 * the language to "en", empties two local tables and returns to LoginActivity.
 */
package com.nornevo.vle;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.nornevo.vle.data.DashboardNavigateItem;
import com.nornevo.vle.data.DatabaseOprations;
import com.nornevo.vle.data.LMSPreferenceData;
import com.nornevo.vle.view.DashboardListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class LeadDashboardActivity extends AppCompatActivity {

    private GridView gridView;
    private List<DashboardNavigateItem> dashboardNavigateItems;
    private boolean showingList = false;
    private static final int DELAY = 5000;

    private Timer timer = null;
    private Context context;
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * Created in onCreate and written only on logout.
     */
    private LMSPreferenceData lmsPreferenceData = null;
    SharedPreferences languagePrefs;
    DatabaseOprations databaseOprations;
    Locale locale;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        context = this;
        setTitle(getString(R.string.app_name));
        lmsPreferenceData = new LMSPreferenceData(context);
        gridView = (GridView)findViewById(R.id.dashboardGridView);
        dashboardNavigateItems = new ArrayList<DashboardNavigateItem>();

        // Each entry carries its label, icon and the intent for its screen. Entries are added to
        // the list in the order below, which is the order the adapter receives.
        DashboardNavigateItem machineRequestsItem = new DashboardNavigateItem();
        machineRequestsItem.setName(getString(R.string.machine_requests_dashboard));
        machineRequestsItem.setImageId(R.drawable.excavators);
        machineRequestsItem.setIntent(new Intent(context,ReferralLeadActivity.class));

        DashboardNavigateItem newsItem = new DashboardNavigateItem();
        newsItem.setName(getString(R.string.gcpl_news));
        newsItem.setImageId(R.drawable.news);
        newsItem.setIntent(new Intent(context,NewsFragment.class));

        DashboardNavigateItem bankDetailsItem = new DashboardNavigateItem();
        bankDetailsItem.setName(getString(R.string.bank_data));
        bankDetailsItem.setImageId(R.drawable.bank);
        bankDetailsItem.setIntent(new Intent(context,BankDetailsList.class));

        DashboardNavigateItem rewardsItem = new DashboardNavigateItem();
        rewardsItem.setName(getString(R.string.my_rewards));
        rewardsItem.setImageId(R.drawable.target);
        rewardsItem.setIntent(new Intent(context,MyRewardsList.class));

        DashboardNavigateItem dashboardItem = new DashboardNavigateItem();
        dashboardItem.setName(getString(R.string.dashboard));
        dashboardItem.setImageId(R.drawable.dashboard);
        dashboardItem.setIntent(new Intent(context,Dashboard.class));

        dashboardNavigateItems.add(machineRequestsItem);
        dashboardNavigateItems.add(newsItem);
        dashboardNavigateItems.add(bankDetailsItem);
        dashboardNavigateItems.add(rewardsItem);
        dashboardNavigateItems.add(dashboardItem);

        // The adapter gets the filled list at construction; notifyDataSetChanged follows on the
        // same list.
        DashboardListAdapter dashboardListAdapter = new DashboardListAdapter(this,R.layout.dashboard_gridview_item,
                dashboardNavigateItems);
        gridView.setAdapter(dashboardListAdapter);
        dashboardListAdapter.notifyDataSetChanged();
        languagePrefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        languagePrefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

    }



    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    /**
     * Item ids 2 (Log Out) and 3 (Profile) are matched by number in onOptionsItemSelected, so
     * changing one means changing both.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        menu.add(0, 2, 0, getString(R.string.LogOut)).setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 3, 0, getString(R.string.Profile)).setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }


    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        int id = item.getItemId();
        if (id == 2) {
            // Each stored field is overwritten with an empty string rather than removed, so later
            // reads see "" instead of a missing key.
            lmsPreferenceData.storeIt("CustomerID","");
            lmsPreferenceData.storeIt("ContactID", "");
            lmsPreferenceData.storeIt("ContactName", "");
            lmsPreferenceData.storeIt("ContactPhoneNo", "");
            lmsPreferenceData.storeIt("ContactMobileNo", "");
            lmsPreferenceData.storeIt("ContactEmail", "");
            lmsPreferenceData.storeIt("ContactDistrictID", "");
            lmsPreferenceData.storeIt("ContactCity", "");
            lmsPreferenceData.storeIt("FOPID", "");
            lmsPreferenceData.storeIt("DepartmentID", "");
            lmsPreferenceData.storeIt("Language", "");
            lmsPreferenceData.storeIt("Designation", "");

            lmsPreferenceData.storeIt("CompanyName", "");
            lmsPreferenceData.storeIt("MobileNo", "");
            lmsPreferenceData.storeIt("PhoneNo", "");
            lmsPreferenceData.storeIt("Email", "");
            lmsPreferenceData.storeIt("Address1", "");
            lmsPreferenceData.storeIt("PinCode", "");
            lmsPreferenceData.storeIt("DistrictID", "");
            lmsPreferenceData.storeIt("City", "");
            lmsPreferenceData.storeIt("Fax", "");
            lmsPreferenceData.storeIt("Address2", "");


            lmsPreferenceData.storeIt("LeadLastDate", "");
            lmsPreferenceData.storeIt("RefLeadLastDate", "");
            // Stores the boolean false, using the boolean overload of storeIt.
            lmsPreferenceData.storeIt("isLoggedIn", false);
            languagePrefs = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
            SharedPreferences.Editor editor = languagePrefs.edit();
            // Logging out always switches the saved language back to "en" under the "lllll" key.
            editor.putString("lllll", "en");
            editor.apply();
            editor.commit();
            String languageToLoad = languagePrefs.getString("lllll", "");

            // Reading the key back gives "en", so English is applied to the resources before the
            // login screen opens.
            getlocale(LeadDashboardActivity.this,languageToLoad);
            databaseOprations = new DatabaseOprations(context);

            // DELETE with no WHERE clause removes every row in both tables.
            databaseOprations.executeQuery("DELETE FROM CustomerLead");
            databaseOprations.executeQuery("DELETE FROM CustomerRefLead");

            startActivity(new Intent(context, LoginActivity.class));
            // Finishing here keeps Back from returning to the dashboard after logout; the slide
            // animation is then applied to the transition.
            finish();
            overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
            // Log Out reports the event as handled. Profile falls through to the superclass
            // result.
            return true;
        }
        else if (id == 3) {

            // Profile opens on top of the dashboard, which is not finished.
            startActivity(new Intent(context, CustomerProfileActivity.class));
            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a Locale from the code and writes it into this activity's resource configuration, so
     * strings loaded afterwards use it.
     */
    public void getlocale(Context context,String langValue) {
        locale = new Locale(langValue);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
    }

}
