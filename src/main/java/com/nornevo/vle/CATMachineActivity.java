/*
 * Shows a customer's machines, either CAT machines or other machines depending on the
 * "isCatMachine" intent extra. onCreate sets the title, wires the new-machine button and starts
 * GetMachines. GetMachines posts the stored CustomerID to one of two server URLs and parses the
 * JSON list into machineModelList off the main thread. Its onPostExecute then creates
 * databaseOprations and binds MachineListAdapter, or shows the no-data view. The adapter reads
 * isCat and databaseOprations from the activity, so it is only built after onPostExecute has set
 * both.
 */
package com.nornevo.vle;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nornevo.vle.connection.ConnectServer;
import com.nornevo.vle.data.DatabaseOprations;
import com.nornevo.vle.data.LMSPreferenceData;
import com.nornevo.vle.data.MachineModel;
import com.nornevo.vle.data.RawData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CATMachineActivity extends AppCompatActivity {
    /**
     * Set once in onCreate; it picks the title, the screen the new button opens, the server URL,
     * the JSON array key and the row text format.
     */
    boolean isCat=true;
    private Context context;
    ProgressBar pbLoader;
    LinearLayout vwNoData;
    ListView lstMachineData;
    Button btnNew;
    /**
     * Built in the background only when the server reports success; otherwise it stays null, which
     * onPostExecute checks before binding.
     */
    List<MachineModel> machineModelList;
    /**
     * Created in onPostExecute just before the adapter, because CAT rows look up their model
     * description through it.
     */
    DatabaseOprations databaseOprations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate the layout for this activity
        setContentView(R.layout.cat_machiens_list_activity);
        this.context = this;
        // Shows the up arrow, which onOptionsItemSelected handles by closing the screen.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extra defaults to true, so the screen then acts as the CAT list.
        isCat=getIntent().getBooleanExtra("isCatMachine",true);
        if(isCat){
            setTitle("CAT Machines");
        }
        else{
            setTitle("Other Machines");
        }

        pbLoader = findViewById(R.id.progressBar_cat_machine_list);
        vwNoData = findViewById(R.id.linear_lay_no_record);
        lstMachineData = findViewById(R.id.listview_cat_machine);

        btnNew=findViewById(R.id.cat_machine_new_btn);
        // Opens the entry screen that matches the list type and passes the same flag on to it.
        btnNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if(isCat){
                    intent = new Intent(context, NewCATMachineActivity.class);
                    intent.putExtra("isCatMachine",isCat);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                }
                else {
                    intent = new Intent(context, NewOtherMachineActivity.class);
                    intent.putExtra("isCatMachine",isCat);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                }
            }
        });

        // Loading starts only from onCreate; nothing here reloads the list when the user returns
        // from the new-machine screen.
        new GetMachines().execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
        {

            finish();
            // Runs after finish() so the up arrow closes with the same reverse slide as the back
            // button.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Renders each machine as one multi-line text block in a single TextView.
     */
    private class MachineListAdapter extends ArrayAdapter<MachineModel> {
        Context context;
        int rowLayoutId;
        SimpleDateFormat sdfUsers;
        List<MachineModel> machineList;
        public MachineListAdapter(Context context,
                                int layoutResourceId, List<MachineModel> objects) {
            super(context, layoutResourceId, objects);
            this.context = context;
            this.rowLayoutId = layoutResourceId;
            this.machineList = objects;
            // The pattern gives the day, a short month name and a four-digit year, using the
            // device's default locale.
            sdfUsers= new SimpleDateFormat("dd MMM yyyy");
        }

        class ViewHolder {
            TextView machineDesc;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View row = convertView;
            ViewHolder holder;
            // Rows are recycled: the holder is cached in the view's tag, so findViewById runs only
            // when a row is first inflated.
            if (row == null)
            {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(rowLayoutId, parent, false);
                holder = new ViewHolder();

                holder.machineDesc = row.findViewById(R.id.machine_txt_model_desc);

                row.setTag(holder);
            }
            else
                holder = (ViewHolder) row.getTag();

            // The first line is the model description from the local database for CAT machines, or
            // "manufacturer : model number" for others, so manufacturer "A" and model "B" give "A
            // : B".
            String result="";
            if(isCat){
                result += databaseOprations.GetModelDesc(getItem(position).getModelID())+"\n";
            }
            else{
                result += getItem(position).getManufacurer()+" : "+ getItem(position).getModelNo()+"\n";
            }

            // An empty serial number is shown as N/A, and each null date below likewise shows N/A
            // instead of being formatted.
            if(getItem(position).getSrNo().equalsIgnoreCase("")){
                result += "Sr.No.: N/A \n";
            }
            else{
                result += "Sr.No.: "+ getItem(position).getSrNo()+"\n";
            }
            if(getItem(position).getWarrentyEnded()!=null){
                result += "Warrenty End Date: " + sdfUsers.format(getItem(position).getWarrentyEnded())+"\n";
            }
            else{
                result += "Warrenty End Date: N/A \n";
            }
            if(getItem(position).getDateOfPurchase()!=null){
                result += "Date Of Purchase: " + sdfUsers.format(getItem(position).getDateOfPurchase())+"\n";
            }
            else{
                result += "Date Of Purchase: N/A \n";
            }
            // The last line has no trailing newline, so the text does not end on a blank line.
            if(getItem(position).getNextServiceDueDate()!=null){
                result += "Next Service Due Date: " + sdfUsers.format(getItem(position).getNextServiceDueDate());
            }
            else{
                result += "Next Service Due Date: N/A";
            }

            holder.machineDesc.setText(result);
            return row;
        }
    }

    /**
     * Fetches the customer's machines from the server, showing the indeterminate loader until the
     * result is bound.
     */
    private class GetMachines  extends AsyncTask<Void, Void, Integer> {

        String response;
        LMSPreferenceData lmsPreferenceData;
        String CustomerID;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            lmsPreferenceData = new LMSPreferenceData(context);

            // Read on the main thread before the background work starts; it is the only request
            // parameter.
            CustomerID = lmsPreferenceData.getStoredValue("CustomerID");

            pbLoader.setVisibility(View.VISIBLE);
            pbLoader.setIndeterminate(true);
        }

        @Override
        protected Integer doInBackground(Void... voids) {

            // Stays 0 if any step throws, because the exception is only printed, and onPostExecute
            // then sees status 0.
            int Status = 0;

            try {
                ConnectServer connectServer = new ConnectServer(context);
                List<NameValuePair> valuePairs;
                valuePairs = new ArrayList<>();
                String URL;
                // Both URLs share the base address and differ only in the path resource, which is
                // chosen by isCat.
                if(isCat){
                   URL = getString(R.string.server_base_url)+getString(R.string.url_GetCustomersCatMachines);
                }
                else{
                    URL = getString(R.string.server_base_url)+getString(R.string.url_GetCustomersOtherMachines);
                }
                valuePairs.add(new BasicNameValuePair("CustomerID", CustomerID));
                HttpResponse httpResponse = connectServer.getResponse(URL, valuePairs);
                response = connectServer.httpResponseToString(httpResponse.getEntity().getContent());

                JSONObject jsonObject = new JSONObject(response);

                Status = jsonObject.getInt("Status");

                // The list is only replaced on success; on any other status machineModelList keeps
                // its earlier value, which starts as null.
                if(Status == RawData.SUCCESS)
                {
                    machineModelList = new ArrayList<MachineModel>();

                    if(isCat){
                        // The CAT and other responses use different array keys and different
                        // parsers, so each branch must match its URL.
                        JSONArray jsonArray = jsonObject.getJSONArray("CustCatList");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            MachineModel machineModel = MachineModel.parseCustomerCATMachines(jsonArray.getJSONObject(i));

                            machineModelList.add(machineModel);

                        }
                    }
                    else{
                        JSONArray jsonArray = jsonObject.getJSONArray("CustOtherList");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            MachineModel machineModel = MachineModel.parseCustomerOtherMachines(jsonArray.getJSONObject(i));

                            machineModelList.add(machineModel);

                        }
                    }
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return Status;
        }

        @Override
        protected void onPostExecute(Integer status) {

            super.onPostExecute(status);

            // This needs a success status and at least one machine, so a successful but empty list
            // also shows the no-data view.
            if(status==RawData.SUCCESS && machineModelList!= null && machineModelList.size() > 0)
            {
                // Must be created before the adapter is set, because getView for CAT rows calls
                // it.
                databaseOprations = new DatabaseOprations(context);

                MachineListAdapter machineAdapter = new MachineListAdapter(context,R.layout.list_cat_machine_list,machineModelList);
                lstMachineData.setAdapter(machineAdapter);

            }
            else
            {
                vwNoData.setVisibility(View.VISIBLE);
            }

            // The loader is hidden on both outcomes.
            pbLoader.setVisibility(View.GONE);
            pbLoader.setIndeterminate(true);

        }
    }
}
