/*
 * Shows a searchable list of news items. onCreate first fills the list from the local database,
 * then starts GetNewsList, which posts the last stored news date to the server and hands a
 * successful JSON list to NewsDataModel.parseNewsModel. Back on the main thread, the task re-reads
 * the database with the current search filter. The activity, the task and the row adapter share
 * state through static fields: the list view, adapter, database helper, preference store, context
 * and search text. Long-pressing a row deletes it locally and records its ID in the "NewsDeleted"
 * preference, and each successful fetch deletes those IDs again.
 */
package com.nornevo.vle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.nornevo.vle.connection.ConnectServer;
import com.nornevo.vle.data.DatabaseOprations;
import com.nornevo.vle.data.LMSPreferenceData;
import com.nornevo.vle.data.NewsDataModel;
import com.nornevo.vle.data.RawData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("Registered")
public class NewsFragment extends AppCompatActivity {
    @SuppressLint("StaticFieldLeak")
    private static ListView listview;
    @SuppressLint("StaticFieldLeak")
    static NewsListAdapter adapterNewsRequest;
    /**
     * Rows loaded from the database in onCreate and replaced after a successful fetch; when a
     * fetch fails, an empty list here is what brings up the no-record layout.
     */
    static ArrayList<NewsDataModel> tiplNewsModels;
    /**
     * Last search query. It starts empty, the same value onCreate passes for the first load, and
     * the post-fetch refresh reuses it.
     */
    static String searchText = "";
    @SuppressLint("StaticFieldLeak")
    private static DatabaseOprations databaseOprations;
    @SuppressLint("StaticFieldLeak")
    static LMSPreferenceData lmsPreferenceData;
    @SuppressLint("StaticFieldLeak")
    LinearLayout linearNoRec;

    @SuppressLint("StaticFieldLeak")
    static Context context;

    /**
     * Re-queries the database with the query and puts a new adapter over the results, leaving
     * adapterNewsRequest and tiplNewsModels as they were. Keeping the query in searchText lets
     * onPostExecute apply the same filter when it rebuilds the list. Always returns true.
     */
    public boolean searchText(String query) {
        searchText = query;
        ArrayList<NewsDataModel> newsModels = databaseOprations.getNews(searchText);
        NewsListAdapter adapterSearch = new NewsListAdapter(context, R.layout.list_news_row,
                newsModels);
        listview.setAdapter(adapterSearch);
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tipl_news_list);
        // The Up arrow enabled here is handled in onOptionsItemSelected, which finishes the
        // activity.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("GCPL News");
        // Assigned before the database helper, adapter, preference store and task are created,
        // since all of them use the static context.
        context = this;
        progressBar = findViewById(R.id.progressBar_leadlist);
        listview = findViewById(R.id.listview_news);
        databaseOprations = new DatabaseOprations(context);
        // Cached rows are shown at once, before the network call, so the list is filled while
        // loading.
        tiplNewsModels = databaseOprations.getNews("");
        adapterNewsRequest = new NewsListAdapter(context, R.layout.list_news_row,
                tiplNewsModels);
        listview.setAdapter(adapterNewsRequest);
        lmsPreferenceData = new LMSPreferenceData(context);
        // The stored "NewsDate" becomes the task's "Date" parameter. After each successful fetch
        // it is set to the latest date in TIPLNEWS, so the next request starts from there. The
        // second argument is not read by doInBackground.
        new GetNewsList().execute(lmsPreferenceData.getStoredValue("NewsDate"), "");
        // Looked up after execute, yet set before onPostExecute can read it, because onPostExecute
        // runs on the main thread only after onCreate returns.
        linearNoRec = (LinearLayout) findViewById(R.id.linear_lay_no_record);


    }


    private ProgressBar progressBar;

    /**
     * The progress bar runs from onPreExecute to onPostExecute. The request and JSON parsing run
     * off the main thread, and the database refresh and adapter swap happen back on the main
     * thread.
     */
    public class GetNewsList extends AsyncTask<String, Void, Integer> {
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
        }

        @Override
        protected Integer doInBackground(String... parm) {
            // Stays 0 unless the server replies with a Status; any exception in the request or
            // parsing also yields 0.
            int resultStatus = 0;
            try {
                ConnectServer connection = new ConnectServer(context);
                List<NameValuePair> pairs;
                pairs = new ArrayList<>();
                String url = getString(R.string.server_base_url) +
                        getString(R.string.url_GetVLEBroadcast);
                pairs.add(new BasicNameValuePair("Date", parm[0]));
                HttpResponse httpResponse = connection.getResponse(url, pairs);
                response = connection.httpResponseToString(httpResponse.getEntity().getContent());
                JSONObject jsonObject = new JSONObject(response);
                resultStatus = jsonObject.getInt("Status");
                // Only a status equal to RawData.SUCCESS has its VLEBroadcastList parsed; any
                // other status is returned as is and decides the branch in onPostExecute.
                if (resultStatus == RawData.SUCCESS) {
                    JSONArray jsonArray = jsonObject.getJSONArray("VLEBroadcastList");
                    NewsDataModel.parseNewsModel(jsonArray, context);
                }
            } catch (Exception e) {
                e.printStackTrace();
                resultStatus = 0;
            }
            return resultStatus;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            progressBar.setIndeterminate(false);
            if (result == RawData.SUCCESS) {
                // Saves the newest date now in TIPLNEWS as the starting point for the next fetch.
                lmsPreferenceData.storeIt("NewsDate", databaseOprations.GetLatesDate(
                        "TIPLNEWS"));
                String deletedNewsIds = lmsPreferenceData.getStoredValue("NewsDeleted");
                // IDs the user deleted are removed again after the fetch, so rows dropped by
                // long-press stay out of the list. The stored value is a comma-separated list such
                // as "12,15", built in the row's delete handler.
                databaseOprations.executeQuery("DELETE FROM TIPLNEWS WHERE NewsID in (" + deletedNewsIds + ")");
                // Reloaded with the current search text, so a filter typed before the fetch
                // finished is kept.
                tiplNewsModels = databaseOprations.getNews(searchText);
                adapterNewsRequest = new NewsListAdapter(context, R.layout.list_news_row,
                        tiplNewsModels);
                adapterNewsRequest.notifyDataSetChanged();
                listview.setAdapter(adapterNewsRequest);
            } else {
                // On failure the cached rows stay visible; the no-record layout appears only when
                // nothing was cached.
                if (tiplNewsModels.size() < 1) {
                    linearNoRec.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        // Releases the database helper opened in onCreate.
        if (databaseOprations != null)
            databaseOprations.close();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-out pair mirrors the push-in animation used when opening the detail screen;
        // the Up button uses the same pair.
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId()==android.R.id.home)
        {
            finish();
            overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
            return true;
        }
        return false;
    }

    /**
     * Binds NewsDataModel rows to the row layout; a tap opens the details screen and a long-press
     * offers deletion.
     */
    public class NewsListAdapter extends ArrayAdapter<NewsDataModel> {
        List<NewsDataModel> newsList;
        SimpleDateFormat sdfUsers;
        Context ctx;
        int rowLayout;

        public NewsListAdapter(Context context, int resource, List<NewsDataModel> items) {
            super(context, resource, items);
            this.newsList = items;
            this.rowLayout = resource;
            this.ctx = context;
            // Dates show as a two-digit day, an abbreviated month name and a four-digit year.
            sdfUsers = new SimpleDateFormat("dd MMM yyyy");
        }

        @NonNull
        @Override
        public View getView(final int rowposition, View v, @NonNull ViewGroup parent) {
            ViewHolder holder;
            View view;
            // A recycled row keeps its ViewHolder in the view tag, so the three TextViews are
            // looked up only when a row is first inflated.
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(rowLayout, parent, false);

                holder = new ViewHolder();
                holder.txttitle = view.findViewById(R.id.news_txt_title);
                holder.txtDesc = view.findViewById(R.id.news_txt_description);
                holder.txtDate = view.findViewById(R.id.news_txt_date);

                view.setTag(holder);
            } else {
                view = v;
                // View holder pattern
                holder = (ViewHolder) view.getTag();
            }
            holder.txttitle.setText(getItem(rowposition).getTitle());
            holder.txtDesc.setText(getItem(rowposition).getDescription());
            // Rows without an entry date show "N/A" instead of a formatted date.
            if (getItem(rowposition).getWhnEnt() != null) {
                holder.txtDate.setText(sdfUsers.format(getItem(rowposition).getWhnEnt()));
            } else {
                holder.txtDate.setText("N/A");
            }
            // Listeners are set again on every bind because a recycled view may now show a
            // different position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, NewsDetailsActivity.class);
                    // The selected item reaches NewsDetailsActivity through RawData's static
                    // setter, not as an Intent extra, so it is set before startActivity.
                    RawData.setNewsDataModel(getItem(rowposition));
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                }
            });
            view.setLongClickable(true);
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The dialog cannot be dismissed with Back or an outside touch; only No or Yes
                    // closes it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Are you sure you want to delete.").setCancelable(false)
                            .setNegativeButton("No", null)
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            databaseOprations.executeQuery("Delete from TIPLNEWS where NewsID = "
                                                    + getItem(rowposition).getId());
                                            String delNewsIds = lmsPreferenceData.getStoredValue("NewsDeleted");
                                            // Appends the ID to the comma-separated "NewsDeleted"
                                            // list. With an empty value and ID 12 it becomes "12",
                                            // then ID 15 makes it "12,15", the form the IN clause
                                            // in onPostExecute uses.
                                            if (delNewsIds.length() > 0)
                                                delNewsIds += "," + getItem(rowposition).getId();
                                            else
                                                delNewsIds += getItem(rowposition).getId();
                                            lmsPreferenceData.storeIt("NewsDeleted", delNewsIds);
                                            // Removed from this adapter's own list, the one
                                            // shown (filtered by a search or not).
                                            remove(getItem(rowposition));
                                        }
                                    }).show();
                    // Consumed, so lifting the finger does not also fire the row's tap.
                    return true;
                }
            });
            return view;
        }

        // ViewHolder class for row view
        class ViewHolder {
            TextView txttitle, txtDesc, txtDate;
        }
    }
}
