/*
 * Shows the customer's leads from the local CustomerLead table and keeps that table in step with
 * the server. On start, onCreate asks GetDataset for equipment data, whose reply reaches handler
 * and fills the lookup tables that rows use for model descriptions. It then lists the cached leads
 * and runs GetUserLeadList to fetch newer ones. When that task finishes it writes the server rows,
 * removes lead IDs the user deleted locally, and rebuilds the list with the current search text.
 * Search, long-press delete and the full re-sync in syncData all work on the same table,
 * searchText field and "Deleted" preference.
 */
package com.nornevo.vle;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.nornevo.vle.connection.ConnectServer;
import com.nornevo.vle.connection.GetDataset;
import com.nornevo.vle.data.ContactDataModel;
import com.nornevo.vle.data.CustomerDataModel;
import com.nornevo.vle.data.CustomerLeadModel;
import com.nornevo.vle.data.DatabaseOprations;
import com.nornevo.vle.data.LMSPreferenceData;
import com.nornevo.vle.data.RawData;
import com.nornevo.vle.gcmconnections.GcmIntentService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The list is always built from the local database; the server is only reached through
 * GetUserLeadList, which writes into the table before the list is reloaded.
 */
public class CustomerLeadActivity extends AppCompatActivity {
    private Button btnCreateLead;
    private LeadListAdapter adapterLeadList;
    /**
     * Holds the list last loaded for the main adapter; onPostExecute checks its size to decide
     * whether to show the empty-result panel.
     */
    private List<CustomerLeadModel> userLeadModels;
    private ListView listview;
    private ProgressBar progressBar;
    Context context;
    private DatabaseOprations databaseOprations;
    LMSPreferenceData lmsPreferenceData;
    /**
     * Starts empty so the first loads return every lead; it keeps the last query so a background
     * refresh reloads with the same filter.
     */
    String searchText = "";
    private LinearLayout linearNoRec;

    /**
     * Runs the filter against the local table, not the adapter in memory, and puts a new adapter
     * on the list each time. The no-record panel is shown for zero matches and hidden otherwise.
     */
    public boolean searchText(String newText) {
        searchText = newText;
        ArrayList<CustomerLeadModel> customerleads = databaseOprations.getCustomerLeads(newText, "CustomerLead");
        LeadListAdapter adapter = new LeadListAdapter(context, R.layout.list_lead_data_row, customerleads);
        listview.setAdapter(adapter);
        if (customerleads.size() < 1) {
            linearNoRec.setVisibility(View.VISIBLE);
        } else {
            linearNoRec.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Asks for confirmation before a full reload, because it drops every cached lead first.
     */
    public void syncData() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Are you sure you want to Re-Sync data.").setCancelable(false)
                .setNegativeButton("No", null)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        GetUserLeadList leadListTask = new GetUserLeadList();
                        // The table is emptied and the three date-token keys are cleared before
                        // the task starts, so the later reload rebuilds the cache from the server
                        // alone.
                        databaseOprations.executeQuery("Delete from CustomerLead");
                        LMSPreferenceData lmsPreferenceData = new LMSPreferenceData(context);
                        lmsPreferenceData.storeIt("1LeadLastDate", "");
                        lmsPreferenceData.storeIt("2LeadLastDate", "");
                        lmsPreferenceData.storeIt("3LeadLastDate", "");
                        // An empty first argument is sent as the DateToken, so the request carries
                        // no date limit. The task's onPostExecute runs later on the main thread,
                        // so the list is already cleared by the next line before new rows arrive.
                        leadListTask.execute("");
                        listview.setAdapter(null);
                    }
                });
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search field's text is set to white so it can be read on the action bar; the field
        // is found through its appcompat view id.
        int white = context.getResources().getColor(R.color.white);
        SearchView searchView = new SearchView(context);
        menu.add(Menu.NONE, 1, Menu.NONE, "Search")
                .setIcon(R.drawable.ic_action_search)
                .setActionView(searchView)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        ((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(white);
        SearchManager searchManager = (android.app.SearchManager) getSystemService(CustomerLeadActivity.SEARCH_SERVICE);
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
        searchView.setSearchableInfo(searchableInfo);
        // Filtering happens on every text change. Submit returns false, so the SearchView keeps
        // its default handling of the submitted query.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                searchText(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar Up button closes the screen with the same slide animation as Back.
        if (id == android.R.id.home) {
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
        setContentView(R.layout.fragment_home);
        setTitle(getString(R.string.machine_requests));
        // The Up arrow is enabled only above Honeycomb.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = this;
        progressBar = findViewById(R.id.progressBar_leadlist);
        btnCreateLead = findViewById(R.id.lead_create_btn);
        btnCreateLead.setVisibility(View.VISIBLE);
        btnCreateLead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The create-lead screen receives the stored customer and contact details through
                // RawData's static holders rather than through Intent extras. This runs on click,
                // after onCreate has assigned lmsPreferenceData.
                RawData.setCustomerDataModel(new CustomerDataModel(lmsPreferenceData.getStoredValue("CustomerID"),
                        lmsPreferenceData.getStoredValue("CompanyName"), lmsPreferenceData.getStoredValue("Email"),
                        lmsPreferenceData.getStoredValue("Address1"), lmsPreferenceData.getStoredValue("DistrictID")));
                RawData.setContactDataModel(new ContactDataModel(lmsPreferenceData.getStoredValue("ContactID"),
                        lmsPreferenceData.getStoredValue("ContactName"), lmsPreferenceData.getStoredValue("ContactEmail"),
                        lmsPreferenceData.getStoredValue("ContactMobileNo"), lmsPreferenceData.getStoredValue("Address")));
                Intent intent = new Intent(context, CreateLeadActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        listview = findViewById(R.id.listView_req_mymachine);

        databaseOprations = new DatabaseOprations(context);

        // The equipment request is incremental: it sends the latest stored equipment date, or an
        // empty token when no date is stored.
        String date = databaseOprations.GetEquipmentLatesDate();
        List pairList = new ArrayList<>();
        if (date != null && !date.equalsIgnoreCase(""))
            pairList.add(new BasicNameValuePair("DateToken", date));
        else
            pairList.add(new BasicNameValuePair("DateToken", ""));
        GetDataset getDataset = new GetDataset(context);
        // The reply is delivered to handler through a Messenger, so the lookup tables are written
        // on the main thread.
        getDataset.loadData(GetDataset.LOAD_EQUIPMENTS, pairList, new Messenger(handler));
        userLeadModels = databaseOprations.getCustomerLeads("", "CustomerLead");
        adapterLeadList = new LeadListAdapter(context, R.layout.list_lead_data_row, userLeadModels);
        listview.setAdapter(adapterLeadList);
        // This must be created before the task starts, because onPreExecute reads CustomerID from
        // it.
        lmsPreferenceData = new LMSPreferenceData(context);
        GetUserLeadList leadListTask = new GetUserLeadList();
        // Only the first element is used, as the DateToken of the lead request.
        leadListTask.execute(new String[]{lmsPreferenceData.getStoredValue("LeadLastDate"), ""});
        // This is assigned after the task starts, but onPostExecute is posted to the main thread
        // and so runs only after onCreate has returned.
        linearNoRec = findViewById(R.id.linear_lay_no_record);
        GcmIntentService.cancelNotification(context);
    }

    /**
     * Renders leads with view-holder reuse, and connects each row to the detail screen (tap) and
     * to local deletion (long-press).
     */
    public class LeadListAdapter extends ArrayAdapter<CustomerLeadModel> {
        List<CustomerLeadModel> leadList;
        int rowLayout;
        Context ctx;
        SimpleDateFormat sdfUsers;

        public LeadListAdapter(Context context, int rowResourceId, List<CustomerLeadModel> leads) {
            super(context, rowResourceId, leads);
            leadList = leads;
            rowLayout = rowResourceId;
            ctx = context;
            // The date is shown as a two-digit day, the abbreviated month name and a four-digit
            // year.
            sdfUsers = new SimpleDateFormat("dd MMM yyyy");
        }

        @Override
        public View getView(final int rowposition, View row, ViewGroup parent) {
            // A new row is inflated and its TextViews cached in the tag once; a recycled row
            // reuses the cached holder.
            ViewHolder holder = null;
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(rowLayout, parent, false);
                holder = new ViewHolder();
                holder.model = row.findViewById(R.id.lead_txt_model);
                holder.contact = row.findViewById(R.id.lead_txt_contactperson);
                holder.leadID = row.findViewById(R.id.lead_txt_id);
                holder.txtComp = row.findViewById(R.id.lead_txt_comp);
                holder.txtDate = row.findViewById(R.id.lead_txt_date);
                row.setTag(holder);
            } else
                holder = (ViewHolder) row.getTag();
            holder.leadID.setText(String.valueOf(getItem(rowposition).getLeadID()));
            // The model ID is turned into text through the local model table, so rows show an
            // ID-based lookup that handler's equipment load can change.
            holder.model.setText(databaseOprations.GetModelDesc(getItem(rowposition).getModelID()));
            holder.txtComp.setText(String.valueOf(getItem(rowposition).getCompany()));
            holder.contact.setText(String.valueOf(getItem(rowposition).getContactName()));
            if (getItem(rowposition).getDateToken() != null)
                holder.txtDate.setText(sdfUsers.format(getItem(rowposition).getDateToken()));
            else
                holder.txtDate.setText("N/A");


            // The listeners are attached again on every getView call, because a recycled row may
            // now show a different position.
            row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CustomerLeadModel customerLead = getItem(rowposition);
                    if (customerLead != null) {
                        RawData.setLeadModel(customerLead);
                        Intent intent = new Intent(context, LeadDetailsActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            });
            row.setLongClickable(true);
            row.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Are you sure you want to delete.").setCancelable(false)
                            .setNegativeButton("No", null)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The row is removed from the table, from the adapter's list
                                    // and from the screen, and its ID is also recorded so that a
                                    // later server sync does not bring it back.
                                    databaseOprations.executeQuery("Delete from CustomerLead where LeadID = " + getItem(rowposition).getLeadID());
                                    String deleted = lmsPreferenceData.getStoredValue("Deleted");

                                    // The IDs are kept as a comma-separated string. For example,
                                    // an empty value becomes "12", and deleting lead 15 after that
                                    // gives "12,15".
                                    lmsPreferenceData.storeIt("Deleted", deleted.length() > 0 ? deleted + "," + getItem(rowposition).getLeadID() : "" + getItem(rowposition).getLeadID());
                                    leadList.remove(rowposition);
                                    notifyDataSetChanged();
                                }
                            });
                    builder.show();
                    return false;
                }
            });
            return row;
        }

        class ViewHolder {

            TextView model;

            TextView contact;
            TextView leadID;
            TextView txtComp;

            TextView txtDate;
        }
    }

    /**
     * Downloads leads changed since a date token and returns the server's Status code. The SQL
     * built from the reply is kept in response for onPostExecute.
     */
    public class GetUserLeadList extends AsyncTask<String, Void, Integer> {
        String CustomerID;
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The customer ID is read on the main thread before the background work starts.
            CustomerID = lmsPreferenceData.getStoredValue("CustomerID");
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
        }

        @Override
        protected Integer doInBackground(String... params) {
            int status = 0;
            try {
                ConnectServer connectServer = new ConnectServer(context);
                List reqParams = new ArrayList<>();
                String URL = (getString(R.string.server_base_url) + getString(R.string.GetVLEReferenceLead));
                reqParams.add(new BasicNameValuePair("CustomerID", CustomerID));
                reqParams.add(new BasicNameValuePair("DateToken", params[0]));
                // Once parsing succeeds, response is replaced by the statement text that
                // CustomerLeadModel builds from the CustomerLeadDetails array.
                response = connectServer.httpResponseToString(connectServer.getResponse(URL, reqParams).getEntity().getContent());
                JSONObject json = new JSONObject(response);
                status = json.getInt("Status");
                if (status == RawData.SUCCESS) {
                    response = CustomerLeadModel.parseCustomerLeadModel(json.getJSONArray("CustomerLeadDetails"), "CustomerLead");
                }
            } catch (Exception e) {
                e.printStackTrace();
                status = 0;
            }
            return status;
        }

        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            progressBar.setVisibility(View.GONE);
            progressBar.setIndeterminate(false);
            // The cache is changed only on success with a non-empty statement. Otherwise it stays
            // as it is, and the empty panel is shown only when no leads were loaded before.
            if (status == RawData.SUCCESS && !response.equalsIgnoreCase("")) {
                // The pending statement in RawData.LEADDELETE is executed and then cleared, so it
                // runs only once.
                databaseOprations.executeQuery(RawData.LEADDELETE);
                RawData.LEADDELETE = "";
                databaseOprations.executeQuery(response);
                // The newest date now in the table is stored for the next incremental request.
                lmsPreferenceData.storeIt("LeadLastDate", databaseOprations.GetLatesDate("CustomerLead"));
                String deleted = lmsPreferenceData.getStoredValue("Deleted");
                // Locally deleted IDs are removed again after the insert. For example, "12,15"
                // gives WHERE LeadID in (12,15).
                databaseOprations.executeQuery("DELETE FROM CustomerLead WHERE LeadID in (" + deleted + ")");
                userLeadModels = databaseOprations.getCustomerLeads(searchText, "CustomerLead");
                adapterLeadList = new LeadListAdapter(context, R.layout.list_lead_data_row, userLeadModels);
                adapterLeadList.notifyDataSetChanged();
                listview.setAdapter(adapterLeadList);
            } else {
                if (userLeadModels.size() < 1)
                    linearNoRec.setVisibility(View.VISIBLE);

            }
        }


    }

    /**
     * Receives GetDataset's result. On a successful equipment load it applies the statements
     * RawData has prepared, in the order category, division, product, model.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == RawData.SUCCESS) {
                if (msg.arg2 == GetDataset.LOAD_EQUIPMENTS) {
                    String query = RawData.getCategoryQueryString();
                    if (!query.equalsIgnoreCase("") && query != null)
                        try {
                            // Each statement has its own try block, so a failure in one does not
                            // stop the ones after it.
                            databaseOprations.executeQuery(query);
                        } catch (Exception ignored) {
                        }
                    String divseg = RawData.getQueryDivisionString();
                    String product = RawData.getQueryProductString();
                    String model = RawData.getQueryModelString();
                    if (!divseg.equalsIgnoreCase("") && divseg != null)
                        try {
                            databaseOprations.executeQuery(divseg);
                        } catch (Exception ignored) {
                        }
                    if (!product.equalsIgnoreCase("") && product != null)
                        try {
                            databaseOprations.executeQuery(product);
                        } catch (Exception ignored) {
                        }
                    if (!model.equalsIgnoreCase("") && model != null)
                        try {
                            databaseOprations.executeQuery(model);
                        } catch (Exception ignored) {
                        }
                    // Visible rows are redrawn so their model descriptions use the newly written
                    // model table.
                    listview.invalidateViews();
                }
            }
        }
    };
}
