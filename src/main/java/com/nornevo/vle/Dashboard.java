/*
 * Shows a user's lead and opportunity counts and award values in a list, filtered by a date option
 * picked from a spinner. onCreate reads the stored ContactID and then starts two independent
 * Volley POSTs. Datefilter fills the spinner with descriptions and keeps a parallel list of ids.
 * Mydashboard fetches counts for whatever selectedDateToken holds. Each spinner choice copies the
 * matching id into selectedDateToken and fetches again. parseDashboardCounts refills the shared
 * rewards list, attaches a new AdapterDashboard, and switches between the list and the no-data
 * text.
 */
package com.nornevo.vle;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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

public class Dashboard extends AppCompatActivity {
    ProgressDialog pdialog;
    LMSPreferenceData cemcPreference;
    RecyclerView recyclerView;
    Spinner spndate;
    Rewardsmodel rewardsmodel;
    AdapterDashboard dashboardadpter;
    TextView nodata;
    /**
     * Backing list handed to every new AdapterDashboard. It is cleared before each fetch and again
     * when a response is parsed, so rows from an earlier date filter never mix with new ones.
     */
    ArrayList<Rewardsmodel> rewards = new ArrayList<>();
    private static final String TAG = "Dashboard";

    /**
     * Starts at "0" so the first counts request, sent before the date list has arrived, still
     * carries a DateToken.
     */
    String selectedDateToken="0";

    /**
     * ContactID from preferences, sent as VLEID with every counts request.
     */
    String UserID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard2);
        cemcPreference=new LMSPreferenceData(this);
        // Must be set before Mydashboard runs, because getParams reads UserID when Volley builds
        // the request body.
        UserID=cemcPreference.getStoredValue("ContactID");

        recyclerView=(RecyclerView)findViewById(R.id.recyclerrewrds);
        spndate=(Spinner)findViewById(R.id.spndate);
        nodata=(TextView)findViewById(R.id.nodata);
        setTitle("My Dashboard");
        setTitleColor(Color.BLACK);

        // Both requests run independently, so the date list may arrive before or after the first
        // counts.
        Datefilter();
        Mydashboard();

        spndate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // dateid holds the ids in the same order as datedes holds the descriptions. So the
                // spinner position picks the id behind the shown text; for example, position 2
                // yields the third entry of datelistid.
                selectedDateToken=dateid.getItem(position);
                // Every choice refetches, All Time ("0") too; "0" is also the token sent on the
                // first load from onCreate, so opening the screen may load twice.
                Mydashboard();


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * datelist and datelistid grow together, one entry each per dropdown item, so index i in both
     * lists refers to the same option.
     */
    ArrayAdapter<String> datedes;
    ArrayAdapter<String> dateid;
    List<String> datelist;
    List<String> datelistid;

    /**
     * Fetches the dropdown options with a POST that sends only Key. Network errors are ignored,
     * which leaves the spinner empty.
     */
    public void Datefilter(){
        datelist = new ArrayList<>();
        datelistid = new ArrayList<String>();
        StringRequest dateRequest=new StringRequest(Request.Method.POST,getString(R.string.server_base_url)+getString(R.string.url_GetEmitraDashboardDate), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d(TAG, "onResponse: "+response);
                parsedaterewards(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> param = new HashMap<>();
                param.put("Key", "YOUR_API_KEY");
                return  param;
            }
        };
        // Each call gets its own queue. The finished listener stops that queue once its single
        // request completes, so its dispatcher threads do not stay running.
        final RequestQueue requestQueue = Volley.newRequestQueue(Dashboard.this);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(dateRequest);
    }
    /**
     * Expects Status "1" with an EmitraDashboardDropdown array of objects holding ID and
     * Description. Any other status shows a toast. A malformed item stops parsing, and the entries
     * read before it stay in the lists.
     */
    public void parsedaterewards(String response){
        try {
            JSONObject main=new JSONObject(response);
            String status=main.getString("Status");
            if(status.equalsIgnoreCase("1")){
                JSONArray details=main.getJSONArray("EmitraDashboardDropdown");
                for (int i=0;i<details.length();i++){
                    JSONObject info=details.getJSONObject(i);
                    String ID=info.getString("ID");
                    String date=info.getString("Description");
                    try {
                        datelist.add(date);
                        datelistid.add(ID);
                        // Both adapters are rebuilt on each iteration, so the spinner always
                        // covers every item added so far. dateid is never attached to a view; it
                        // only maps positions to ids.
                        datedes = new ArrayAdapter<String>(this, R.layout.item_spinnertext, datelist);
                        dateid = new ArrayAdapter<String>(this, R.layout.item_spinnertext, datelistid);
                        datedes.notifyDataSetChanged();
                        spndate.setAdapter(datedes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else{
                Toast.makeText(this, "Failed Try Again", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void Mydashboard(){
        // The dialog is dismissed in the error listener and in each status branch of
        // parseDashboardCounts, or when its parse fails. A call made while it is still showing keeps that
        // one dialog.
        if (pdialog == null || !pdialog.isShowing())
            pdialog = ProgressDialog.show(this, "", "Loading...", true);
        // Clearing here removes the old rows at once, so stale counts are not shown while the new
        // request is in flight.
        rewards.clear();
        // Null until the first Status "1" response creates the adapter.
        if (dashboardadpter != null) dashboardadpter.notifyDataSetChanged();
        StringRequest countRequest=new StringRequest(Request.Method.POST,getString(R.string.server_base_url)+getString(R.string.url_EmitraDashboardCount), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d(TAG, "onResponse: "+response);
                parseDashboardCounts(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the dialog closes and the list stays cleared.
                pdialog.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> param = new HashMap<>();
                param.put("Key", "YOUR_API_KEY");
                param.put("VLEID", UserID);

                // Volley calls getParams when it builds the request body, so this sends whatever
                // selectedDateToken holds at that moment.
                param.put("DateToken",selectedDateToken);


                return  param;
            }
        };
        final RequestQueue requestQueue = Volley.newRequestQueue(Dashboard.this);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(countRequest);
    }

    /**
     * Status "1" carries a DashboardCount array, and each object becomes one Rewardsmodel with
     * four string fields. Status "2" means no data for this filter and shows the nodata view. Any
     * other status, or JSON that fails to parse, shows a retry toast.
     */
    public void parseDashboardCounts(String response){

        try {

            JSONObject main = new JSONObject(response);

            // Clearing again means only this response's rows are shown. If an earlier spinner
            // change started another request, whichever response is parsed last decides the rows.
            rewards.clear();
             String status = main.getString("Status");
            if (status.equalsIgnoreCase("1")) {
                pdialog.dismiss();
                JSONArray dashboardCounts = main.getJSONArray("DashboardCount");
                rewards.clear();
                for (int i = 0; i < dashboardCounts.length(); i++) {
                    JSONObject countItem = dashboardCounts.getJSONObject(i);
                    rewardsmodel = new Rewardsmodel();
                    String opportunitycreated = countItem.getString("opportunitycreated");
                    String leadCreated = countItem.getString("Leadcreated");
                    String leadawards = countItem.getString("leadawards");
                    String oppawards = countItem.getString("oppawards");
                    rewardsmodel.setOpportunitycreated(opportunitycreated);
                    rewardsmodel.setLeadcreated(leadCreated);
                    rewardsmodel.setLeadawards(leadawards);
                    rewardsmodel.setOppawards(oppawards);
                    rewards.add(rewardsmodel);
                    // Runs only when the array has at least one item. An empty array under Status
                    // "1" leaves nodata and the list with their previous visibility.
                    nodata.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    pdialog.dismiss();
                }
                // A new adapter and layout manager are attached on every success. The adapter
                // receives the rewards list itself, which Mydashboard later clears in place.
                dashboardadpter = new AdapterDashboard(Dashboard.this, rewards);
                recyclerView.setLayoutManager(new LinearLayoutManager(Dashboard.this));
                recyclerView.setAdapter(dashboardadpter);
                dashboardadpter.notifyDataSetChanged();
                pdialog.dismiss();
            } else if (status.equalsIgnoreCase("2")){
                nodata.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                pdialog.dismiss();
            } else {
                nodata.setVisibility(View.GONE);
                pdialog.dismiss();
                Toast.makeText(this, "Failed Try Again", Toast.LENGTH_SHORT).show();
            }
        }catch(
                JSONException e)

        {
            e.printStackTrace();
            pdialog.dismiss();
            Toast.makeText(this, "Failed Try Again", Toast.LENGTH_SHORT).show();
        }


    }

}
