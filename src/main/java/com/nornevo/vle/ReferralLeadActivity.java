/*
 * Shows a user's referral leads in a list. Data comes from the server, and a copy is kept in a
 * local table named CustomerRefLead. On create, the activity does three things: it asks GetDataset
 * for equipment data, whose result reaches the handler that runs catalogue SQL; it starts
 * GetUserLeadList, which sends the stored date token and writes the returned leads into the local
 * table; and it calls loadReferralLeads, whose Volley request fills userLeadModels through
 * parselist and binds them to the list. Typing in the search box rebuilds the list from the local
 * table through searchText instead. Tapping a row puts that lead in RawData and opens the details
 * screen.
 */
package com.nornevo.vle;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nornevo.vle.connection.ConnectServer;
import com.nornevo.vle.connection.GetDataset;
import com.nornevo.vle.data.CustomerLeadModel;
import com.nornevo.vle.data.DatabaseOprations;
import com.nornevo.vle.data.LMSPreferenceData;
import com.nornevo.vle.data.RawData;
import com.nornevo.vle.gcmconnections.GcmIntentService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferralLeadActivity extends AppCompatActivity {

    private DatabaseOprations databaseOprations;
    private ListView listview;
    private LeadListAdapter adapterLeadList;
    String queryString = "", deleteRec = "";
    private Button btnCreateLead;
    private LinearLayout linearNoRec;
    private ProgressBar progressBar;
    /**
     * Leads parsed from the latest Volley response. loadReferralLeads replaces this list and
     * parselist appends to it. GetUserLeadList.onPostExecute reads its size to decide whether to
     * show the empty-state view. onCreate assigns it synchronously, so it is non-null by the time
     * any callback runs.
     */
    private List<CustomerLeadModel> userLeadModels;
    String searchText = "";
    Context context;
    /**
     * Scratch fields that parselist overwrites for each lead before copying them into leadmodel.
     * After a parse they hold the values of the last lead read.
     */
    String ContactName,
            Designation,
            DateToken, Address1,
            Address2, AllocatedTo, CreatedBy, Pincode, DistrictID,
            MobileNo, EmailAddress, Comments, PurchaseTimelineID,
            LeadStatus;
    int LeadID;
    String Language;
    CustomerLeadModel leadmodel;
    LMSPreferenceData lmsPreferenceData;

    String ModelNo;
    String ContactDistrictID;

    String ContactAddress;

    String ContactMobileNo;

    String ContactEmail;

    String ContactPinCode;
    String Company;

    String Department;



    /**
     * Rebuilds the list from the local CustomerRefLead table, passing the search text and the
     * table name to getCustomerLeads. Each result's model number is then looked up from its
     * ModelID through getSelected. Because this makes a new adapter, it replaces whatever list
     * loadReferralLeads showed. The server-backed userLeadModels list is not touched. An empty
     * result shows the no-record layout. The method always returns true.
     */
    public boolean searchText(String query) {
        searchText = query;
        ArrayList<CustomerLeadModel> arrList = databaseOprations.getCustomerLeads(query, "CustomerRefLead");
        for (CustomerLeadModel lead : arrList)
            lead.setModelNO(databaseOprations.getSelected("Model", "Model", "ModelID", lead.getModelID() + ""));
        LeadListAdapter adapter = new LeadListAdapter(context, R.layout.list_lead_data_row, arrList);
        listview.setAdapter(adapter);

        if (arrList.size() < 1) {
            linearNoRec.setVisibility(View.VISIBLE);
        } else {
            linearNoRec.setVisibility(View.GONE);
        }
        return true;
    }

    public void syncData() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // On "Yes", the local table and three date preferences are cleared first, so
        // GetUserLeadList starts with an empty token and the list is emptied before
        // loadReferralLeads fetches it again. "No" only closes the dialog.
        builder.setMessage("Are you sure you want to Re-Sync data.").setCancelable(false)
                .setNegativeButton("No", null)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        GetUserLeadList leadListTask = new GetUserLeadList();
                        databaseOprations.executeQuery("Delete from CustomerRefLead");
                        LMSPreferenceData preferenceData = new LMSPreferenceData(context);
                        preferenceData.storeIt("1RefLeadLastDate", "");
                        preferenceData.storeIt("2RefLeadLastDate", "");
                        preferenceData.storeIt("3RefLeadLastDate", "");
                        // The empty string becomes the DateToken parameter in doInBackground.
                        leadListTask.execute("");
                        // Clearing the adapter leaves the list blank until parselist binds the
                        // fresh response. If that response has no leads, parselist never sets an
                        // adapter, so the list stays blank.
                        listview.setAdapter(null);
                        loadReferralLeads();

                    }
                });
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The SearchView is built in code and attached as the action view of a menu item with id
        // 1. The item stays in the action bar and expands when tapped.
        SearchView search = new SearchView(context);

        MenuItem itemSearch = menu.add(0, 1, 0, "Search");
        itemSearch.setIcon(R.drawable.ic_action_search);
        itemSearch.setActionView(search);
        itemSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        int color = context.getResources().getColor(R.color.white);
        // Reaches into the SearchView's own text field so the typed text is drawn white.
        EditText searchPlate = (EditText) search.findViewById(R.id.search_src_text);
        searchPlate.setTextColor(color);

        SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
        search.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));

        // Every keystroke re-queries the local table through searchText. Submit returns false, so
        // the SearchView's default submit handling still runs.
        SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                searchText(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        };
        search.setOnQueryTextListener(textChangeListener);

        return (super.onCreateOptionsMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar's up arrow closes the screen with the same slide animation as the back
        // button.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.referral_list_activity);
        setTitle("My Leads"); // set the top title
        // The up arrow is enabled only above Honeycomb. getSupportActionBar is assumed non-null
        // here.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
            ActionBar ab = getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);

        }

        context = this;
        // progressBar must be assigned before the AsyncTask and loadReferralLeads below, because
        // both show it at once.
        progressBar = (ProgressBar) findViewById(R.id.progressBar_leadlist);

        btnCreateLead = (Button) findViewById(R.id.lead_create_btn);
        btnCreateLead.setVisibility(View.VISIBLE);
        btnCreateLead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CreateReferralLeadActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }
        });

        listview = (ListView) findViewById(R.id.listView_req_mymachine);

        databaseOprations = new DatabaseOprations(context);


        // An absent or empty latest equipment date becomes an empty DateToken in the request. The
        // reply is handled by the handler field through the Messenger.
        String EquipmentLatestDate = databaseOprations.GetEquipmentLatesDate();
        List<BasicNameValuePair> postList = new ArrayList<BasicNameValuePair>();


        if (EquipmentLatestDate != null && !EquipmentLatestDate.equalsIgnoreCase("")) {
            postList.add(new BasicNameValuePair("DateToken", EquipmentLatestDate));
        } else {
            postList.add(new BasicNameValuePair("DateToken", ""));
        }
        // lmsPreferenceData must exist before the lead task starts: doInBackground and the Volley
        // getParams both read ContactID from it.
        lmsPreferenceData = new LMSPreferenceData(context);
        new GetDataset(context).loadData(GetDataset.LOAD_EQUIPMENTS, (List) postList, new Messenger(handler));
        // The stored "RefLeadLastDate" token goes to the task as params[0]. onPostExecute saves a
        // new one after a successful sync.
        new GetUserLeadList().execute(lmsPreferenceData.getStoredValue("RefLeadLastDate"));

        loadReferralLeads();


        // This is assigned after the request and the task have started. Their callbacks, which use
        // it, are delivered on the main thread only after onCreate returns, so it is set by then.
        linearNoRec = (LinearLayout) findViewById(R.id.linear_lay_no_record);

        GcmIntentService.cancelNotification(context);

    }

    /**
     * Fetches the user's referral leads with a Volley POST and shows them through parselist. A
     * fresh userLeadModels list is created first, so leads from an earlier call are not repeated.
     * The progress bar stays visible until the response or the error arrives.
     */
    public void  loadReferralLeads() {

        userLeadModels = new ArrayList<CustomerLeadModel>();
        userLeadModels.clear();
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);

        String url = getString(R.string.server_base_url) +
                getString(R.string.GetVLEReferenceLead);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("zzzzzz",response);
                            // parselist catches its own JSON errors, so the progress bar is hidden
                            // here even when the body cannot be parsed.
                            parselist(response);
                        progressBar.setVisibility(View.GONE);

                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.toString();
                        // On a network or server error no list is shown, so the empty-state layout
                        // is made visible.
                        progressBar.setVisibility(View.GONE);
                        linearNoRec.setVisibility(View.VISIBLE);
                    }

                }) {
            @Override
            protected Map<String, String> getParams() {


                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Adding parameters
                params.put("Key", "YOUR_API_KEY");
                // An empty DateToken is always sent, so this request asks for the full lead list.
                // GetUserLeadList is the path that sends the stored token.
                params.put("DateToken", "");
                params.put("VLEID", lmsPreferenceData.getStoredValue("ContactID"));

                Log.e("paramList", "getParams: VLEID=" + params.get("VLEID"));
                //returning parameters
                return params;
            }
        };
        //Adding request to the queue
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(stringRequest);
    }

    /**
     * Parses a lead-list response into CustomerLeadModel objects held in userLeadModels and binds
     * them to the list. Status is read once for the whole response, and rows are added only when
     * it equals "1". For example, a response with Status "1" and three entries gives three rows,
     * while Status "0" with three entries adds nothing and shows the no-record layout. A missing
     * field makes getString or getInt throw, which ends the parse. The catch then prints the
     * trace, skips the final visibility update and leaves earlier rows displayed.
     */
    public void parselist(String jsonpara){


        JSONObject main;
        JSONObject jobj;
        try {
            main = new JSONObject(jsonpara);

            String status = main.getString("Status");

            // If the body has no VLELeadDetails array, this throws, and nothing is bound.
            JSONArray jsResult = main.getJSONArray("VLELeadDetails");

            for (int i = 0; i < jsResult.length(); i++) {

                jobj = jsResult.getJSONObject(i);

                leadmodel = new CustomerLeadModel();

                // This is checked inside the loop, so a non-success status still goes through the
                // adapter step below for every entry, each time with an empty list.
                if(status.equals("1")) {

                    LeadID = jsResult.getJSONObject(i).getInt("LeadID");
                    ModelNo = jsResult.getJSONObject(i).getString("ModelNo");
                    PurchaseTimelineID = jsResult.getJSONObject(i).getString("PurchaseTimelineID");
                    ContactName = jsResult.getJSONObject(i).getString("ContactName");
                    Company = jsResult.getJSONObject(i).getString("CompanyName");
                    Designation = jsResult.getJSONObject(i).getString("Designation");
                    Address1 = jsResult.getJSONObject(i).getString("Address1");
                    Address2 = jsResult.getJSONObject(i).getString("Address2");
                    Pincode = jsResult.getJSONObject(i).getString("Pincode");
                    MobileNo = jsResult.getJSONObject(i).getString("MobileNo");
                    EmailAddress = jsResult.getJSONObject(i).getString("Email");
                    Comments = jsResult.getJSONObject(i).getString("Comments");
                    LeadStatus = jsResult.getJSONObject(i).getString("LeadStatus");
                    DateToken = jsResult.getJSONObject(i).getString("DateToken");
                    DistrictID = jsResult.getJSONObject(i).getString("DistrictID");
                    ContactDistrictID = jsResult.getJSONObject(i).getString("ContactDistrictID");
                    ContactAddress = jsResult.getJSONObject(i).getString("ContactAddress");
                    ContactMobileNo = jsResult.getJSONObject(i).getString("ContactMobileNo");
                    ContactEmail = jsResult.getJSONObject(i).getString("ContactEmail");
                    ContactPinCode = jsResult.getJSONObject(i).getString("ContactPinCode");
                    Language = jsResult.getJSONObject(i).getString("Language");
                    Department = jsResult.getJSONObject(i).getString("DepartmentID");
                    CreatedBy = jsResult.getJSONObject(i).getString("CreatedBy");
                    AllocatedTo = jsResult.getJSONObject(i).getString("AllocatedTo");


                    leadmodel.setLeadID(LeadID);
                    leadmodel.setModelNO(ModelNo);
                    leadmodel.setPurchaseTimelineID(PurchaseTimelineID);
                    leadmodel.setContactName(ContactName);
                    leadmodel.setCompany(Company);
                    leadmodel.setDesignation(Designation);
                    leadmodel.setAddress1(Address1);
                    leadmodel.setAddress2(Address2);
                    leadmodel.setPincode(Pincode);
                    leadmodel.setMobileNo(MobileNo);
                    leadmodel.setEmailAddress(EmailAddress);
                    leadmodel.setComments(Comments);
                    leadmodel.setLeadStatus(LeadStatus);
                    leadmodel.setDistrictID(DistrictID);
                    leadmodel.setDateToken(DateToken);
                    leadmodel.setContactDistrictID(ContactDistrictID);
                    leadmodel.setContactAddress(ContactAddress);
                    leadmodel.setContactMobileNo(ContactMobileNo);
                    leadmodel.setContactEmail(ContactEmail);
                    leadmodel.setContactPinCode(ContactPinCode);
                    leadmodel.setLanguage(Language);
                    leadmodel.setDepartment(Department);
                    leadmodel.setCreatedBy(CreatedBy);
                    leadmodel.setAllocatedTo(AllocatedTo);

                    userLeadModels.add(leadmodel);
                }
                // A new adapter is built and set on every pass of the loop. After the last pass
                // the list shows every model collected. With an empty array this line never runs,
                // and the previous adapter, if any, stays.
                adapterLeadList = new LeadListAdapter(context, R.layout.list_lead_data_row, userLeadModels);
                adapterLeadList.notifyDataSetChanged();
                listview.setAdapter(adapterLeadList);
            }
            // Runs after the loop even when the array is empty, so an empty response shows the
            // no-record layout.
            linearNoRec.setVisibility(userLeadModels.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Background sync of referral leads into the local CustomerRefLead table. It posts VLEID and
     * the date token given to execute, and turns a successful reply into SQL through
     * CustomerLeadModel.parseCustomerLeadModel. onPostExecute then runs that SQL on the main
     * thread. This task does not rebind the list: the displayed rows come from loadReferralLeads
     * or searchText.
     */
    public class GetUserLeadList extends AsyncTask<String, Void, Integer> {
        /**
         * Holds the raw JSON reply, replaced on success by the SQL from parseCustomerLeadModel. It
         * stays null if the request throws before the reply is read.
         */
        String response;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
        }

        @Override
        protected Integer doInBackground(String... params) {
            int result = 0;
            try {

                ConnectServer connectServer = new ConnectServer(context);
                List<BasicNameValuePair> postList = new ArrayList<BasicNameValuePair>();

                String url = getString(R.string.server_base_url) + getString(R.string.GetVLEReferenceLead);

                postList.add(new BasicNameValuePair("VLEID", lmsPreferenceData.getStoredValue("ContactID")));
                postList.add(new BasicNameValuePair("DateToken", params[0]));

                response = connectServer.httpResponseToString(connectServer.getResponse(url, postList).getEntity().getContent());
                JSONObject main = new JSONObject(response);
                // Status is read before logging, so a reply without Status throws and lands in the
                // catch with result 0.
                result = main.getInt("Status");
                Log.i("response", response.toString());
                if (result == RawData.SUCCESS) {
                    // The returned string is later passed to executeQuery, so it is treated as SQL
                    // rather than JSON.
                    response = CustomerLeadModel.parseCustomerLeadModel(main.getJSONArray("VLELeadDetails"), "CustomerRefLead");

                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, whether network, stream or JSON, is reduced to 0. 0 counts as
                // failure only where it differs from RawData.SUCCESS.
                result = 0;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {

            super.onPostExecute(result);

            progressBar.setVisibility(View.GONE);
            progressBar.setIndeterminate(false);


            // When the result is not SUCCESS, the condition stops before reading response, so a
            // null response after an exception is not dereferenced. The steps inside must run in
            // order: the pending delete statement in RawData.LEADDELETE runs and is cleared, then
            // the new SQL runs, then the latest date is saved as the next token, then locally
            // deleted IDs are removed.
            if (result == RawData.SUCCESS && !response.equalsIgnoreCase("")) {
                Log.i("result", "" + result);
                databaseOprations.executeQuery(RawData.LEADDELETE);
                RawData.LEADDELETE = "";

                databaseOprations.executeQuery(response);

                lmsPreferenceData.storeIt("RefLeadLastDate", databaseOprations.GetLatesDate("CustomerRefLead"));
                // remove leads whose IDs are stored as deleted
                String strId = lmsPreferenceData.getStoredValue("Deleted");
                databaseOprations.executeQuery("DELETE FROM CustomerRefLead WHERE LeadID in ("+strId+")");

            } else {
                // A failed sync shows the empty-state view only when the Volley list is also
                // empty, so a list that parselist already filled stays visible.
                if (userLeadModels.size() < 1) {
                    linearNoRec.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Receives the reply to the GetDataset LOAD_EQUIPMENTS request made in onCreate. On success it
     * runs four SQL strings from RawData in order: classification, division, product category,
     * then model. Each runs only when non-empty. Each has its own catch, so a failure in one does
     * not stop the ones after it. Other message types, and failures, are ignored.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.arg1 == RawData.SUCCESS) {
                if (message.arg2 == GetDataset.LOAD_EQUIPMENTS) {
                    // execute queries here
                    String queryClassificationString = RawData.getCategoryQueryString();
                    if (!queryClassificationString.equalsIgnoreCase("") && queryClassificationString != null) {
                        try {
                            databaseOprations.executeQuery(queryClassificationString);
                        } catch (Exception e) {
                        }
                    }
                    String queryDivisionString = RawData.getQueryDivisionString();
                    String queryProductcatString = RawData.getQueryProductString();
                    String queryModelString = RawData.getQueryModelString();
                    if (!queryDivisionString.equalsIgnoreCase("") && queryDivisionString != null) {

                        try {
                            databaseOprations.executeQuery(queryDivisionString);
                        } catch (Exception e) {
                        }
                    }
                    if (!queryProductcatString.equalsIgnoreCase("") && queryProductcatString != null) {
                        try {
                            databaseOprations.executeQuery(queryProductcatString);
                        } catch (Exception e) {
                        }
                    }
                    if (!queryModelString.equalsIgnoreCase("") && queryModelString != null) {
                        try {
                            databaseOprations.executeQuery(queryModelString);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    };

    /**
     * Binds CustomerLeadModel rows to the layout given by resource. It is created by both
     * searchText and parselist. getView reuses row views through ViewHolder tags and sends taps to
     * LeadDetailsActivity.
     */
    public class LeadListAdapter extends ArrayAdapter<CustomerLeadModel> {
        int rowLayout;
        Context ctx;
        List<CustomerLeadModel> leadList;
        SimpleDateFormat sdfUsers;

        public LeadListAdapter(Context context, int resource, List<CustomerLeadModel> leadList) {
            super(context, resource, leadList);
            this.leadList = leadList;
            this.rowLayout = resource;
            this.ctx = context;
        }

        class ViewHolder {
            TextView model, contact, leadID, txtComp, txtDate, lead_txtstatus, lead_txtcomments;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // A new row is inflated and its seven TextViews are looked up only once. Recycled rows
            // reuse the holder saved in the view's tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(rowLayout, parent, false);
                holder = new ViewHolder();

                holder.model = (TextView) convertView.findViewById(R.id.lead_txt_model);
                holder.contact = (TextView) convertView.findViewById(R.id.lead_txt_contactperson);
                holder.leadID = (TextView) convertView.findViewById(R.id.lead_txt_id);
                holder.txtComp = (TextView) convertView.findViewById(R.id.lead_txt_comp);
                holder.txtDate = (TextView) convertView.findViewById(R.id.lead_txt_date);
                holder.lead_txtstatus = (TextView) convertView.findViewById(R.id.lead_txtstatus);
                holder.lead_txtcomments = (TextView) convertView.findViewById(R.id.lead_txtcomments);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every field is rebound on every call, because a recycled view still shows the text
            // of the row it held before.
            holder.leadID.setText(String.valueOf(getItem(position).getLeadID()));
            holder.model.setText(String.valueOf(getItem(position).getModelNO()));
            holder.txtComp.setText(String.valueOf(getItem(position).getCompany()));
            holder.contact.setText(String.valueOf(getItem(position).getContactName()));
            holder.lead_txtstatus.setText(String.valueOf(getItem(position).getLeadStatus()));
            holder.lead_txtcomments.setText(String.valueOf(getItem(position).getComments()));
            holder.txtDate.setText(String.valueOf(getItem(position).getDateToken()));

            // The listener is set again on every bind so that a recycled view opens the lead at
            // its current position, not the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (getItem(position) != null) {
                        // The selected lead and tab number go into static RawData fields rather
                        // than the Intent, so LeadDetailsActivity is expected to read them from
                        // there.
                        RawData.SELECTEDTAB = 5;
                        RawData.setLeadModel(getItem(position));
                        Intent myIntent = new Intent(context,
                                LeadDetailsActivity.class);
                        startActivity(myIntent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            });

            convertView.setLongClickable(true);

            return convertView;
        }

    }


}
