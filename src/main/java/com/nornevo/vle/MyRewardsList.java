/*
 * An activity that lists the logged-in user's reward records from a server and lets the user
 * narrow them with three dropdown filters. onCreate reads the stored contact ID and starts three
 * POST requests that fill the date, converted-status and won-status spinners. It then fetches
 * rewards with every filter empty. The spinner listeners only copy the chosen item's ID into a
 * field; the list reloads when the "Done" menu item calls myrewrds, which posts those fields.
 * parseRewards then rebuilds the adapter and switches between the list and a no-data message.
 */
package com.nornevo.vle;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nornevo.vle.data.LMSPreferenceData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRewardsList extends AppCompatActivity {

    RecyclerView recyclerView;
    Rewardsmodel rewardsmodel;
    Rewardsadpater rewardsadpater;
    ProgressDialog pdialog;
    /**
     * Shared between fetches and the adapter: myrewrds and parseRewards clear it in place, and
     * each successful parse hands this same list to a new adapter.
     */
    ArrayList<Rewardsmodel> rewards = new ArrayList<>();
    /**
     * Read once in onCreate from the "ContactID" preference and sent as the VLEID parameter on
     * every reward fetch.
     */
    String UserID;
    LMSPreferenceData cemcPreference;
    Spinner spndate, spnstatus,spnwonstatus;
    /**
     * Each spinner has a pair of adapters: a description adapter attached to the spinner and an ID
     * adapter that is never shown. Both are filled in the same order, so a selected position in
     * the first gives the matching ID in the second.
     */
    ArrayAdapter<String> datedes, adapterstatus, dateid, adapterstatusid,adapterwonstatus,adapterwonstatusid;
    List<String> datelist, statuslist, datelistid, statusid, wonstatus,wonstatusid;
    /**
     * These start empty, so the first fetch from onCreate sends empty strings for all three
     * filters.
     */
    String datestr = "", statid = "",wonstat="";
    TextView nodata;

    private static final String TAG = "MyRewardsList";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_rewards_list);
        cemcPreference=new LMSPreferenceData(this);
        UserID=cemcPreference.getStoredValue("ContactID");
        recyclerView=(RecyclerView)findViewById(R.id.recyclerrewrds);
        spndate = (Spinner) findViewById(R.id.spndate);
        spnstatus = (Spinner) findViewById(R.id.spnstatus);
        spnwonstatus = (Spinner) findViewById(R.id.spnwonstatus);
        nodata = (TextView) findViewById(R.id.nodata);
        setTitle("My Rewards");
        setTitleColor(Color.BLACK);

        // All three loads are asynchronous and independent, so their spinners can fill in any
        // order. The reward fetch at the end of onCreate does not wait for them.
        Datefilter();
        Statusfilter();
        WonStatusfilter();

        spnstatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner shows descriptions, so the position is looked up in the parallel ID
                // adapter to get the value the server expects.
                statid = adapterstatusid.getItem(position);
                // ID "0" means no filter
                if (statid.equals("0")) {
                    statid = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        spnwonstatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same rule as the converted-status spinner: an ID of "0" is sent as an empty
                // string.
                wonstat = adapterwonstatusid.getItem(position);
                if (wonstat.equals("0")) {
                    wonstat = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spndate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the two status filters, the date ID is stored without a "0" check, so
                // whatever ID the server gives is sent as DateToken.
                datestr = dateid.getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Loads rewards with the empty filter values, independent of whether the spinners have
        // loaded yet.
        myrewrds();


    }

    /**
     * Starts a reward fetch using the current filter fields. It shows a non-cancelable progress
     * dialog that parseRewards or the error listener dismisses. It also empties the list first so
     * old rows disappear while loading.
     */
    public void myrewrds() {
        pdialog = ProgressDialog.show(MyRewardsList.this, "", "Loading...", true);
        rewards.clear();
        // The adapter is null until the first successful parseRewards creates it, so the first
        // call skips the refresh.
        if (rewardsadpater != null) rewardsadpater.notifyDataSetChanged();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.server_base_url) + getString(R.string.url_GetVLERewardData),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        parseRewards(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error only the dialog is closed. The list stays cleared and
                        // no message is shown.
                        pdialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The form body carries the user ID and the three filter fields; an empty string
                // for a filter means no filter was chosen.
                Map<String, String> params = new HashMap<>();
                params.put("Key", "YOUR_API_KEY");
                params.put("VLEID", UserID);
                params.put("DateToken", datestr);
                params.put("WonStatus", wonstat);
                params.put("ConvertedStatus", statid);
                return params;
            }
        };

        // Each request gets its own queue. The finished listener stops that queue once its single
        // request completes, so its threads do not keep running after use.
        final RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestFinishedListener(request -> queue.stop());
        queue.add(stringRequest);
    }

    /**
     * Handles the reward response by its "Status" string. "1" rebuilds the list from
     * VLERewardDataList, "2" shows the no-data view, and any other value shows a toast. getString
     * throws JSONException for a missing key, so one record lacking a field ends parsing in the
     * catch block.
     */
    public void parseRewards(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            rewards.clear();
            if (jsonObject.getString("Status").equalsIgnoreCase("1")) {
                pdialog.dismiss();
                JSONArray array = jsonObject.getJSONArray("VLERewardDataList");
                rewards.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // A new model is needed for every record because the rewardsmodel field is
                    // reused; adding one shared instance would make every row show the last
                    // record.
                    rewardsmodel = new Rewardsmodel();
                    String CustName = object.getString("CompanyName");
                    String Leadid = object.getString("LeadID");
                    String ModelNo = object.getString("ModelNo");
                    String ConPoints = object.getString("ConversionPoints");
                    String WonPoints = object.getString("WonPoints");
                    String TotalPoints = object.getString("TotalPoints");
                    String LeadStatus = object.getString("LeadStatus");
                    String OpportunityID = object.getString("OpportunityID");
                    String OppStatus = object.getString("OppStatus");
                    String ConvertedDate = object.getString("ConvertedDate");
                    String ConversionStatus = object.getString("ConversionStatus");
                    String WonStatus = object.getString("WonStatus");
                    String WonComment = object.getString("WonComment");
                    String ConvertedComment = object.getString("ConvertedComment");

                    rewardsmodel.setWonCommment(WonComment);
                    rewardsmodel.setConversionComment(ConvertedComment);
                    rewardsmodel.setConversionStatus(ConversionStatus);
                    rewardsmodel.setWonStatus(WonStatus);
                    rewardsmodel.setCustname(CustName);
                    rewardsmodel.setModelNo(ModelNo);
                    rewardsmodel.setConversionPoints(ConPoints);
                    rewardsmodel.setWonPoints(WonPoints);
                    rewardsmodel.setTotalPoints(TotalPoints);
                    rewardsmodel.setLeadid(Leadid);
                    rewardsmodel.setLeadStatus(LeadStatus);
                    rewardsmodel.setOpportunityID(OpportunityID);
                    rewardsmodel.setOppid(OppStatus);
                    rewardsmodel.setConvertedDate(ConvertedDate);
                    rewards.add(rewardsmodel);
                    // Visibility is only switched inside the loop, so a Status "1" reply with an
                    // empty array leaves the views as they were. For example, after an earlier "2"
                    // reply the no-data text stays visible.
                    nodata.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    pdialog.dismiss();
                }

                // A new adapter and layout manager are attached on every successful parse, both
                // bound to the shared rewards list.
                rewardsadpater = new Rewardsadpater(MyRewardsList.this, rewards);
                recyclerView.setLayoutManager(new LinearLayoutManager(MyRewardsList.this));
                recyclerView.setAdapter(rewardsadpater);
                rewardsadpater.notifyDataSetChanged();
                pdialog.dismiss();

            } else if (jsonObject.getString("Status").equalsIgnoreCase("2")) {
                // The list was already cleared above, so hiding the RecyclerView just swaps it for
                // the no-data message.
                nodata.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                pdialog.dismiss();
            } else {
                // Only the no-data text is hidden here; the RecyclerView keeps its previous
                // visibility while the toast reports failure.
                nodata.setVisibility(View.GONE);
                pdialog.dismiss();
                Toast.makeText(MyRewardsList.this, "Failed Try Again", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed body or a missing key ends here, and the dialog must be dismissed on
            // this path too or it would stay on screen.
            pdialog.dismiss();
            Toast.makeText(MyRewardsList.this, "Failed Try Again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the date filter options; only the API key is sent. Fresh lists are created before the
     * request, and on a network error the spinner stays empty and datestr keeps its empty value.
     */
    public void Datefilter() {
        datelist = new ArrayList<>();
        datelistid = new ArrayList<>();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.server_base_url) +  getString(R.string.url_GetVLEDateFollowUpDD),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        parsedaterewards(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Key", "YOUR_API_KEY");
                return params;
            }
        };

        final RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestFinishedListener(request -> queue.stop());
        queue.add(stringRequest);
    }

    /**
     * For each entry, the description and ID are appended at the same index, then both adapters
     * are rebuilt and reattached. With 3 entries, setAdapter runs 3 times and the last adapters
     * hold all 3 items. Only the description adapter is attached; the listener reads the ID
     * adapter.
     */
    public void parsedaterewards(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("Status").equalsIgnoreCase("1")) {
                JSONArray array = jsonObject.getJSONArray("VLEFollowUpNameDropdown");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String ID = object.getString("ID");
                    String description = object.getString("Description");

                    // An exception while building adapters for one entry is logged, and the loop
                    // goes on to the next entry.
                    try {

                        datelist.add(description);
                        datelistid.add(ID);
                        datedes = new ArrayAdapter<String>(this, R.layout.item_spinnertext, datelist);
                        dateid = new ArrayAdapter<String>(this, R.layout.item_spinnertext, datelistid);
                        datedes.notifyDataSetChanged();
                        spndate.setAdapter(datedes);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Any status other than "1" leaves the spinner without options and only shows a
                // toast.
                Toast.makeText(MyRewardsList.this, "Failed Try Again", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the converted-status spinner in the same way as Datefilter, from the paid-status
     * endpoint.
     */
    public void Statusfilter() {
        statuslist = new ArrayList<>();
        statusid = new ArrayList<>();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.server_base_url) +  getString(R.string.url_GetVLEPaidStatusDD),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        parsestatus(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Key", "YOUR_API_KEY");
                return params;
            }
        };

        final RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestFinishedListener(request -> queue.stop());
        queue.add(stringRequest);
    }

    /**
     * Same per-entry rebuild as parsedaterewards, reading the VLEPaidNameDropdown array; the
     * listener maps ID "0" to no filter.
     */
    public void parsestatus(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("Status").equalsIgnoreCase("1")) {
                JSONArray array = jsonObject.getJSONArray("VLEPaidNameDropdown");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String ID = object.getString("ID");
                    String description = object.getString("Description");

                    try {

                        statuslist.add(description);
                        statusid.add(ID);
                        adapterstatus = new ArrayAdapter<String>(this, R.layout.item_spinnertext, statuslist);
                        adapterstatusid = new ArrayAdapter<String>(this, R.layout.item_spinnertext, statusid);
                        adapterstatus.notifyDataSetChanged();
                        spnstatus.setAdapter(adapterstatus);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(MyRewardsList.this, "Failed Try Again", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Calls the same endpoint as Statusfilter, so the won-status spinner is filled from the same
     * dropdown response, fetched a second time.
     */
    public void WonStatusfilter() {
        wonstatus = new ArrayList<>();
        wonstatusid = new ArrayList<>();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.server_base_url) +  getString(R.string.url_GetVLEPaidStatusDD),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        parsewonstatus(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Key", "YOUR_API_KEY");
                return params;
            }
        };

        final RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestFinishedListener(request -> queue.stop());
        queue.add(stringRequest);
    }
    /**
     * Reads the same VLEPaidNameDropdown array as parsestatus and fills the won-status pair of
     * lists and adapters the same way.
     */
    public void parsewonstatus(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("Status").equalsIgnoreCase("1")) {
                JSONArray array = jsonObject.getJSONArray("VLEPaidNameDropdown");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String ID = object.getString("ID");
                    String description = object.getString("Description");

                    try {

                        wonstatus.add(description);
                        wonstatusid.add(ID);
                        adapterwonstatus = new ArrayAdapter<String>(this, R.layout.item_spinnertext, wonstatus);
                        adapterwonstatusid = new ArrayAdapter<String>(this, R.layout.item_spinnertext, wonstatusid);
                        adapterwonstatus.notifyDataSetChanged();
                        spnwonstatus.setAdapter(adapterwonstatus);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(MyRewardsList.this, "Failed Try Again", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared first, so it holds only the "Done" item with ID 1, which
        // onOptionsItemSelected checks for.
        menu.clear();
        menu.add(0, 1, 0, "Done")
                .setIcon(R.drawable.ic_action_accept)
                .setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The home button closes the activity with a slide-out transition.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }
        if (item.getItemId() == 1) {

            // "Done" re-runs the reward fetch with whatever filter IDs the spinners last stored.
            myrewrds();
        }
        // Returns true for every item, so no selection is passed on to the superclass.
        return true;
    }



}
