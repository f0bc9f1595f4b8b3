/*
 * Part-request list screen: onCreate sets up the layout, an Up arrow, and a create button that
 * opens CreatePartRequestActivity with a push animation. PartReqListAdapter turns PartDataModel
 * items into rows showing the request ID, model description, status, allocation, part details and
 * date. Model descriptions come from the same local model table used by the lead list.
 */
package com.nornevo.vle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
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

import com.nornevo.vle.data.DatabaseOprations;
import com.nornevo.vle.data.LMSPreferenceData;
import com.nornevo.vle.data.PartDataModel;
import com.nornevo.vle.gcmconnections.GcmIntentService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CustomerPartRequestActivity extends AppCompatActivity {
    private Button btnCreateLead;
    PartReqListAdapter adapterpartRequest;
    private ListView listview;
    ArrayList<PartDataModel> partRequestModels;
    private ProgressBar progressBar;
    Context context;
    private DatabaseOprations databaseOprations;
    LMSPreferenceData lmsPreferenceData;
    /**
     * Starts empty, like the lead screen's search field.
     */
    String searchText = "";
    LinearLayout linearNoRec;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items of its own, so this screen has no search action.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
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
        setContentView(R.layout.activity_part_request_list);
        setTitle("Part Requests");
        // The Up arrow is enabled only above Honeycomb; it is handled in onOptionsItemSelected
        // with a slide-back animation.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = this;
        progressBar = findViewById(R.id.progressBar_leadlist);
        btnCreateLead = findViewById(R.id.part_req_create_btn);
        btnCreateLead.setVisibility(View.VISIBLE);
        btnCreateLead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CreatePartRequestActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        listview = findViewById(R.id.listView_part_req);

        databaseOprations = new DatabaseOprations(context);

        linearNoRec = findViewById(R.id.linear_lay_no_record);
        // Clears any pending notification for this app when the screen opens.
        GcmIntentService.cancelNotification(context);
    }

    /**
     * Binds PartDataModel items to rows, reusing inflated rows through a cached ViewHolder.
     */
    public class PartReqListAdapter extends ArrayAdapter<PartDataModel> {
        List<PartDataModel> partRequests;
        int rowLayout;
        Context ctx;
        SimpleDateFormat sdfUsers;

        public PartReqListAdapter(Context context, int rowResourceId, List<PartDataModel> partRequests) {
            super(context, rowResourceId, partRequests);
            this.partRequests = partRequests;
            rowLayout = rowResourceId;
            ctx = context;
            sdfUsers = new SimpleDateFormat("dd MMM yyyy");
        }

        @Override
        public View getView(final int rowposition, View row, ViewGroup parent) {
            ViewHolder holder = null;
            // Views are looked up only when a row is first inflated; recycled rows get the holder
            // back from their tag.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(rowLayout, parent, false);
                holder = new ViewHolder();
                holder.txtpartid = row.findViewById(R.id.part_txt_id);
                holder.txtmodel = row.findViewById(R.id.part_txt_model);
                holder.txtstatus = row.findViewById(R.id.part_txt_status);
                holder.txtDate = row.findViewById(R.id.part_txt_date);
                holder.txtallocation = row.findViewById(R.id.part_txt_allocation);
                holder.txtDetails = row.findViewById(R.id.part_txt_details);
                row.setTag(holder);
            } else
                holder = (ViewHolder) row.getTag();
            holder.txtpartid.setText("Request ID: " + String.valueOf(getItem(rowposition).getRequestID()));
            // The model ID is turned into a description through the local model table.
            holder.txtmodel.setText(databaseOprations.GetModelDesc(getItem(rowposition).getModelID()));
            holder.txtstatus.setText("Status: " + getItem(rowposition).getStatus());
            // When the allocated value is empty as a string, the text reads "Allocated to: NA".
            // Otherwise it shows the assignee, then the employee's email and phone on a second
            // line.
            holder.txtallocation.setText(new StringBuilder().append("Allocated to: ")
                    .append(String.valueOf(getItem(rowposition).getAllocatedTo()).isEmpty() ? "NA" : getItem(rowposition).getAllocatedTo() + "\n" + getItem(rowposition).getEmpEmail() + ", " + getItem(rowposition).getEmpPhone()).toString());
            // Part numbers, description and comments are joined with line breaks into one
            // multi-line field.
            holder.txtDetails.setText("Part Nos: " + getItem(rowposition).getPartNo() + "\nPart Description: " + getItem(rowposition).getPartDesc() + "\nComments: " + getItem(rowposition).getComments());
            // Items without a date token show "N/A" instead of a formatted date.
            if (getItem(rowposition).getDateToken() != null)
                holder.txtDate.setText(sdfUsers.format(getItem(rowposition).getDateToken()));
            else
                holder.txtDate.setText("N/A");


            // The listeners are attached again on every call, so a recycled row points at its
            // current position.
            row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getItem(rowposition);

                }
            });
            row.setLongClickable(true);
            row.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    new AlertDialog.Builder(context);
                    return false;
                }
            });
            return row;
        }

        class ViewHolder {

            TextView txtpartid;
            TextView txtmodel;
            TextView txtstatus;
            TextView txtDate;
            TextView txtallocation;

            TextView txtDetails;
        }
    }


}
