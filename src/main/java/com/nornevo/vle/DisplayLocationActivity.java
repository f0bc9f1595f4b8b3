/*
 * Lists locations with their details, loaded by showing a cached copy first and then refreshing.
 * GetLocationTask shows the JSON cached in preferences under CACHE_LOCATIONS before the request.
 * It then fetches a fresh list in the background and stores it on success. The adapter is swapped
 * only when the body changed. parseLocations turns either JSON source into LocationDataModel
 * items, which LocationListAdapter shows as one freshly inflated row each.
 */
package com.nornevo.vle;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.nornevo.vle.connection.ConnectServer;
import com.nornevo.vle.data.LMSPreferenceData;
import com.nornevo.vle.data.LocationDataModel;
import com.nornevo.vle.data.RawData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayLocationActivity extends AppCompatActivity {

    private ListView locationListView;
    private RelativeLayout loadingLayout;
    private TextView emptyTextView;
    private Context context;
    /**
     * Preference key holding the raw body of the last response whose status was RawData.SUCCESS.
     */
    private static final String CACHE_LOCATIONS="CACHE_LOCATIONS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_location);

        context=this;

        CharSequence title = getTitle();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);

        locationListView=(ListView)findViewById(R.id.locationListView);
        emptyTextView=(TextView)findViewById(R.id.empty);
        loadingLayout=(RelativeLayout)findViewById(R.id.loadingPanel);

        GetLocationTask getLocationTask = new GetLocationTask(this);
        getLocationTask.execute();
    }

    class GetLocationTask extends AsyncTask<Void, Void, Integer> {
        Context context = null;
        private String response = "";
        private String cacheLocationsStr="";
        /**
         * Filled from the cache. newLocationList is filled from the server. Null means that source
         * gave nothing parsed.
         */
        private List<LocationDataModel> locationList = null;
        private List<LocationDataModel> newLocationList = null;
        GetLocationTask(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LMSPreferenceData pref=new LMSPreferenceData(context);
            cacheLocationsStr=pref.getStoredValue(CACHE_LOCATIONS);
            try{

                // An absent or empty cache leaves locationList null, so the loading panel stays up
                // until the request ends.
                if(cacheLocationsStr != null && !cacheLocationsStr.equals("")){
                    JSONObject jsonObject = new JSONObject(cacheLocationsStr);
                    locationList = parseLocations(jsonObject);
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
            if (locationList != null){
                loadingLayout.setVisibility(View.GONE);
                LocationListAdapter adapter = new LocationListAdapter(context, 1, locationList);
                locationListView.setAdapter(adapter);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // status stays 0 when the request or JSON parsing throws. On RawData.SUCCESS the body
            // is cached before it is parsed, so a body whose list fails to parse is still stored.
            int status = 0;
            try{
                ConnectServer connectServer = new ConnectServer(context);
                ArrayList nameValuePairs =  new ArrayList<>();

                response= connectServer.httpResponseToString(connectServer.getResponse(getString(R.string.server_cat_url)
                        +getString(R.string.url_GetCatLocations), nameValuePairs).getEntity().getContent());
                JSONObject jsonObject = new JSONObject(response);

                status = jsonObject.getInt("status");

                if(status == RawData.SUCCESS) {
                    LMSPreferenceData pref=new LMSPreferenceData(context);
                    pref.storeIt(CACHE_LOCATIONS,response);
                    newLocationList=parseLocations(jsonObject);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            super.onPostExecute(resultCode);
            loadingLayout.setVisibility(View.GONE);
            if (resultCode == RawData.SUCCESS) {
                // An unchanged body is already on screen from the cache, so the current adapter is
                // kept.
                if (!cacheLocationsStr.equals(response)) {
                    if (newLocationList != null) {
                        LocationListAdapter adapter = new LocationListAdapter(context, 1, newLocationList);
                        locationListView.setAdapter(adapter);
                    }
                }
            }else {
                // After a failure, cached rows stay visible. The empty text appears only when no
                // cache was shown, and the list view itself stays visible.
                if(locationList == null) {
                    emptyTextView.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Reads CatLocationsList. A missing key, or a bad field in an item, ends the loop and
         * returns the items parsed before it. The result is never null.
         */
        private List<LocationDataModel> parseLocations(JSONObject responseJson) throws JSONException{
            List<LocationDataModel> locationList = new ArrayList<>();
            JSONArray array;
            try{
                array = responseJson.getJSONArray("CatLocationsList");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    int id;
                    String location,details;


                    id = jsonObject.getInt("catLocationID");
                    location = jsonObject.getString("location");
                    details=jsonObject.getString("details");

                    LocationDataModel locationDataModel = new LocationDataModel(id, location, details);
                    locationList.add(locationDataModel);
                }

            }catch (Exception e){
                e.printStackTrace();
            }
            return locationList;
        }
    }

    /**
     * Keeps its own reference to the list, which getCount and getView read directly.
     */
    class LocationListAdapter extends ArrayAdapter<LocationDataModel> {
        List<LocationDataModel> locationList;
        Context context;
        public LocationListAdapter(Context context, int resource, List<LocationDataModel> locationList){
            super(context, resource, locationList);
            this.locationList=locationList;
            this.context=context;
        }

        @Override
        public int getCount() {
            if (locationList != null){
                return locationList.size();
            }else{
                return 0;
            }
        }

        @Override
        public View getView(final int position, View convertview, ViewGroup parent) {
            // A fresh row is inflated on every call and convertview is ignored, so no view state
            // carries over between positions. ViewHolder only groups the two text views and is not
            // stored as a tag.
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.location_row, parent, false);

            ViewHolder viewHolder = new ViewHolder();

            viewHolder.locationTextView = (TextView)rowView.findViewById(R.id.locationTextView);
            viewHolder.detailsTextView = (TextView)rowView.findViewById(R.id.detailsTextView);
            // A null entry leaves the new row's text views as the layout defines them.
            if (locationList != null && locationList.get(position) != null){
                viewHolder.locationTextView.setText(locationList.get(position).getLocation());
                viewHolder.detailsTextView.setText(locationList.get(position).getDetails());
            }

            return rowView;
        }

        class ViewHolder{
            TextView locationTextView;
            TextView detailsTextView;
        }

    }
}
