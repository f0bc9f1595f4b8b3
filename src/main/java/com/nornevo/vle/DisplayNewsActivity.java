/*
 * Shows a list of news items stored in the local database, then refreshes them from the server in
 * the background. onCreate reads the stored news into newsArray and starts GetNewsList with the
 * "NewsDate" preference. onPreExecute shows that cached list. doInBackground posts the date to the
 * broadcast endpoint and, on success, hands the returned array to NewsDataModel.parseNewsModel.
 * onPostExecute saves the newest date, reads the database again and replaces the adapter only if
 * the list changed. The isVisible flag, set by the lifecycle methods, decides whether toasts
 * appear, and tapping a row passes its item to NewsDetailsActivity through RawData.
 */
package com.nornevo.vle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.nornevo.vle.connection.ConnectServer;
import com.nornevo.vle.data.DatabaseOprations;
import com.nornevo.vle.data.LMSPreferenceData;
import com.nornevo.vle.data.NewsDataModel;
import com.nornevo.vle.data.RawData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DisplayNewsActivity extends AppCompatActivity {

    private Context context;
    private CharSequence mTitle;
    /**
     * Set true in onCreate and onRestart and false in onStop; onPostExecute shows toasts only
     * while it is true, so a result that arrives after the screen is left raises no toast. Being
     * static, it is shared by every instance of this activity.
     */
    private static boolean isVisible = false;
    private ListView listView;
    /**
     * Formats each row's date as day, abbreviated month name and four-digit year.
     */
    private SimpleDateFormat sdfUsers = new SimpleDateFormat("dd MMM yyyy");
    private static LMSPreferenceData lmsPreferenceData;
    private static DatabaseOprations databaseOprations;
    /**
     * Snapshot of the stored news taken before the request; onPostExecute compares it with
     * newNewsArray to decide whether the list must be rebuilt.
     */
    private static ArrayList<NewsDataModel> newsArray;
    private static ArrayList<NewsDataModel> newNewsArray;
    private GetNewsList task = null;
    private RelativeLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_display_news);
        mTitle = getTitle();
        // Set up the action bar.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);

        context = this;
        lmsPreferenceData = new LMSPreferenceData(context);
        databaseOprations = new DatabaseOprations(context);
        // Read before the task starts, so onPreExecute can show stored news while the request is
        // still running.
        newsArray = databaseOprations.getNews("");
        listView = (ListView) findViewById(R.id.NewsListView);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingPanel);

        isVisible = true;
        task = new GetNewsList();
        // The first parameter is the last saved news date and is sent as "Date"; doInBackground
        // never reads the second parameter.
        task.execute(lmsPreferenceData.getStoredValue("NewsDate"), "");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
    }

    public class GetNewsList extends AsyncTask<String, Void, Integer> {
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The panel is hidden right away and stays hidden, so the cached list is shown without
            // a spinner.
            loadingLayout.setVisibility(RelativeLayout.GONE);
            // When nothing was read from the database, no adapter is set here.
            if (newsArray != null) {
                NewsListAdapter adapter = new NewsListAdapter(context, R.layout.list_news_row, newsArray);
                listView.setAdapter(adapter);
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            // 0 if the request, the read, the JSON parse or the list's parse throws.
            // onPostExecute treats 0 the same as status 3.
            int result = 0;
            try {
                ConnectServer cs = new ConnectServer(context);
                List<NameValuePair> pairs = new ArrayList<>();
                String URL = getString(R.string.server_base_url) + getString(R.string.url_GetVLEBroadcast);
                pairs.add(new BasicNameValuePair("Date", params[0]));
                // Blocking network call, made on the background thread; any exception from the
                // request, the entity or the stream ends in the catch with result 0.
                response = cs.httpResponseToString(cs.getResponse(URL, pairs).getEntity().getContent());
                JSONObject js = new JSONObject(response);
                // The status is read from the capitalised "Status" key before the list is touched.
                result = js.getInt("Status");
                Log.i("response", response);
                // The array is read only on success, so a reply without "VLEBroadcastList" under
                // another status does not throw.
                if (result == RawData.SUCCESS)
                    NewsDataModel.parseNewsModel(js.getJSONArray("VLEBroadcastList"), context);
            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            loadingLayout.setVisibility(RelativeLayout.GONE);
            // Status 2 means no news was returned. Status 3 and 0, the request or parse failure,
            // give the error toast. Any other value, success included, shows no toast.
            if (result == 2 && isVisible) {
                Toast.makeText(context, "No latest news present", Toast.LENGTH_SHORT).show();
            } else if ((result == 3 || result == 0) && isVisible) {
                Toast.makeText(context, "There is some error while getting latest news. " + "Check your internet connection", Toast.LENGTH_SHORT).show();
            }

            if (result == RawData.SUCCESS) {
                // Only after a success is the newest date from the TIPLNEWS table saved, so the
                // next GetNewsList run sends that date instead of the old one.
                lmsPreferenceData.storeIt("NewsDate", databaseOprations.GetLatesDate("TIPLNEWS"));
            }
            // The database is read again whatever the result, because a failed run can still be
            // followed by an unchanged list.
            newNewsArray = databaseOprations.getNews("");

            // ArrayList.equals compares the items pair by pair with NewsDataModel.equals, so the
            // adapter is replaced only when the contents differ. If either list is null, the
            // cached view stays.
            if (newNewsArray != null && newsArray != null && !newNewsArray.equals(newsArray)) {
                NewsListAdapter adapter = new NewsListAdapter(context, R.layout.list_news_row, newNewsArray);
                listView.setAdapter(adapter);
            }
        }

    }

    /**
     * Binds each NewsDataModel to a list_news_row view and reuses row views through a ViewHolder
     * kept in the view's tag.
     */
    class NewsListAdapter extends ArrayAdapter<NewsDataModel> {

        List<NewsDataModel> newsList;
        Context ctx;

        class ViewHolder {
            TextView txtTitle;
            TextView txtDesc;
            TextView txtDate;
        }

        public NewsListAdapter(Context context, int resource,
                               List<NewsDataModel> objects) {
            super(context, resource, objects);
            newsList = objects;
            ctx = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            ViewHolder viewHolder = null;

            // A new row is inflated and its three TextViews are looked up once and stored in the
            // tag. A recycled row takes them back from the tag, so findViewById runs only once per
            // row view.
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.list_news_row, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.txtTitle = (TextView) rowView.findViewById(R.id.news_txt_title);
                viewHolder.txtDesc = (TextView) rowView.findViewById(R.id.news_txt_description);
                viewHolder.txtDate = (TextView) rowView.findViewById(R.id.news_txt_date);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }

            viewHolder.txtTitle.setText(getItem(position).getTitle());
            viewHolder.txtDesc.setText(getItem(position).getDescription());
            // Items with no entry date show "N/A" instead of a formatted date.
            if (getItem(position).getWhnEnt() != null) {
                viewHolder.txtDate.setText(sdfUsers.format(getItem(position).getWhnEnt()));
            } else {
                viewHolder.txtDate.setText("N/A");
            }

            // The listener is set on every bind because a recycled row may have shown a different
            // position; the final position captured here selects the item.
            rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, NewsDetailsActivity.class);
                    // The tapped item travels through a static holder in RawData; the Intent
                    // itself carries no extras.
                    RawData.setNewsDataModel(getItem(position));

                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });


            rowView.setLongClickable(false);

            return rowView;
        }
    }
}
