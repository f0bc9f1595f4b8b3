/*
 * Shows a grid of merchandise items, each with description, code, formatted price and an image
 * loaded from a server folder. A menu item opens a call-to-order dialog. GetCatMerchandiseTask
 * first displays the JSON cached in preferences under CACHE_CAT. It then fetches a fresh copy in
 * the background and caches it on success. The grid is replaced only when the new body differs
 * from the cached one. parseMerchandise turns both the cached and the fresh JSON into
 * CatMerchandise lists, and CustomGridAdapter binds them to recycled cells through GridViewHolder.
 */
package com.nornevo.vle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nornevo.vle.connection.ConnectServer;
import com.nornevo.vle.data.CatMerchandise;
import com.nornevo.vle.data.LMSPreferenceData;
import com.nornevo.vle.data.RawData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayCATMerchandiseActivity extends AppCompatActivity {

    /**
     * Preference key holding the raw body of the last response whose status was RawData.SUCCESS.
     */
    private static final String CACHE_CAT="CACHE_CAT";
    private GridView gridView;
    private RelativeLayout loadingLayout;
    private TextView emptyTextView;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_catmerchandise);

        context=this;
        CharSequence title = getTitle();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);

        gridView=(GridView)findViewById(R.id.grid_view);
        loadingLayout=(RelativeLayout)findViewById(R.id.loadingPanel);
        emptyTextView=(TextView)findViewById(R.id.empty);
        GetCatMerchandiseTask getCatMerchandiseTask = new GetCatMerchandiseTask(context);
        getCatMerchandiseTask.execute();

    }

    /**
     * AsyncTask runs onPreExecute, doInBackground and onPostExecute in that order. So cacheCatStr
     * and merchandiseList, set on the main thread, are already known when the result is handled.
     */
    class GetCatMerchandiseTask extends AsyncTask<Void, Void, Integer> {
        Context context;
        /**
         * Stays empty if the fetch throws, which makes it differ from any non-empty cache.
         */
        private String response = "";
        private String cacheCatStr="";
        /**
         * Filled from the cache. newMerchandiseList is filled from the server. Null means that
         * source was absent or never parsed.
         */
        private List<CatMerchandise> merchandiseList;
        private List<CatMerchandise> newMerchandiseList;

        GetCatMerchandiseTask(Context context){
            this.context=context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

       /* this code is to show cached cat Merchandise details */
            LMSPreferenceData pref=new LMSPreferenceData(context);
            cacheCatStr=pref.getStoredValue(CACHE_CAT);
            try{

                // An absent or empty cache leaves merchandiseList null, so the loading panel stays
                // up until the fetch finishes.
                if(cacheCatStr != null && !cacheCatStr.equals("")){
                    JSONObject jsonObject = new JSONObject(cacheCatStr);
                    merchandiseList = parseMerchandise(jsonObject);
                }


            }catch(JSONException e){
                e.printStackTrace();
            }
            // A cache that parsed, even to an empty list, hides the loading panel and fills the
            // grid before the network reply arrives.
            if (merchandiseList != null){
                loadingLayout.setVisibility(View.GONE);
                CustomGridAdapter adapter = new CustomGridAdapter(context, 1, merchandiseList);
                gridView.setAdapter(adapter);
            }


        }

        @Override
        protected Integer doInBackground(Void... params) {
            int status = 0;
            try{
                ConnectServer connectServer = new ConnectServer(context);
                ArrayList nameValuePairs =  new ArrayList<>();

                response= connectServer.httpResponseToString(connectServer.getResponse(getString(R.string.server_cat_url)+getString(R.string.url_GetCatMerchandise), nameValuePairs)
                        .getEntity().getContent());
                JSONObject jsonObject = new JSONObject(response);

                status = jsonObject.getInt("status");

                if(status == RawData.SUCCESS) {
                    if (response != "") {
                        LMSPreferenceData pref=new LMSPreferenceData(context);
                        pref.storeIt(CACHE_CAT,response);
                        newMerchandiseList=parseMerchandise(jsonObject);

                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            super.onPostExecute(resultCode);
            // The loading panel is hidden whatever the outcome.
            loadingLayout.setVisibility(View.GONE);
            if (resultCode == RawData.SUCCESS){

                // Equal strings mean the grid already shows this data from the cache, so the
                // adapter is kept. For example, an unchanged server reply leaves the cached
                // adapter in place.
                if(!cacheCatStr.equals(response)) {
                    if (newMerchandiseList != null) {
                        CustomGridAdapter adapter = new CustomGridAdapter(context, 1, newMerchandiseList);
                        gridView.setAdapter(adapter);
                    }
                }
            }else{
                // When the fetch fails, cached items stay on screen. The empty message and the
                // hidden grid appear only when there was no cache to show.
                if (merchandiseList == null){
                    emptyTextView.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                }

            }


        }

        /**
         * Reads the CatMerchandiseID array. A missing array, or a missing field in any item, stops
         * the loop and returns the items read so far. The result is never null, and JSON errors
         * are caught inside despite the throws clause.
         */
        private List<CatMerchandise> parseMerchandise(JSONObject responseJson) throws JSONException{
            JSONArray array = null;
            List<CatMerchandise> merchandiseList = new ArrayList<>();
            try {
                array = responseJson.getJSONArray("CatMerchandiseID");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    int id = jsonObject.getInt("CatMerchandiseID");
                    String category=jsonObject.getString("category");
                    String code=jsonObject.getString("code");
                    String description=jsonObject.getString("description");
                    double price;
                    // A price that is missing or not a number becomes 0.0 and the item is kept.
                    // For example, "12.5" gives 12.5 and "N/A" gives 0.0.
                    try{
                        price=Double.parseDouble(jsonObject.getString("price"));
                    }catch (Exception e){
                        price=0.0d;
                        e.printStackTrace();
                    }
                    String imageName=jsonObject.getString("image");

                    CatMerchandise merchandise = new CatMerchandise(id, category, code, description, price, imageName);
                    merchandiseList.add(merchandise);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return merchandiseList;
        }
    }

    /**
     * Static, so it holds only the context passed in. The options show the launcher icon while
     * loading and for empty or failed images, and they cache loaded images in memory and on disk.
     */
    static class CustomGridAdapter extends ArrayAdapter<CatMerchandise>{
        private Context context;
        /**
         * The quoted prefix puts the rupee sign before the number. The 00.00 part forces at least
         * two integer digits and exactly two decimals, so 5.0 shows as 05.00 and 1234.5 as 1234.50
         * after the prefix.
         */
        private DecimalFormat currencyFormatter=new DecimalFormat("'\u20b9 ' 00.00");
        private DisplayImageOptions options;

        public CustomGridAdapter(Context context, int resource, List<CatMerchandise> list){
            super(context, resource, list);
            this.context=context;
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_launcher)
                    .showImageForEmptyUri(R.mipmap.ic_launcher)
                    .showImageOnFail(R.mipmap.ic_launcher)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();


        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            GridViewHolder viewHolder = null;
            // A cell is inflated only when the grid offers no recycled view. A recycled view
            // already carries its holder as the tag.
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.grid_content_row, null);

                viewHolder = new GridViewHolder();

                viewHolder.imageView=(ImageView)rowView.findViewById(R.id.imageView);
                viewHolder.productCodeTextView=(TextView)rowView.findViewById(R.id.productCodeTextView);
                viewHolder.productNameTextView=(TextView)rowView.findViewById(R.id.productNameTextView);
                viewHolder.productPriceTextView=(TextView)rowView.findViewById(R.id.productPriceTextView);

                rowView.setTag(viewHolder);
            }
            else{
                viewHolder = (GridViewHolder) rowView.getTag();
            }
            CatMerchandise catMerchandise=getItem(position);
            viewHolder.productNameTextView.setText(catMerchandise.getDescription());
            viewHolder.productCodeTextView.setText(catMerchandise.getCode());
            viewHolder.productPriceTextView.setText(currencyFormatter.format(catMerchandise.getPrice()));

            // The image URL is the configured base string, then the item's image name, then
            // ".jpg".
            String imagePath=context.getString(R.string.url_CatMerchandiseImages)+catMerchandise.getImageName()+".jpg";
            ImageLoader imageLoader = ImageLoader.getInstance();
            // ImageLoader must be initialised before displayImage. This initialisation repeats
            // each time a cell is bound.
            ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(context);
            imageLoader.init(configuration);


            // A final copy lets the anonymous listener reach this cell's holder.
            final GridViewHolder finalViewHolder = viewHolder;
            imageLoader.displayImage(imagePath, viewHolder.imageView, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            finalViewHolder.imageView.setImageBitmap(loadedImage);
                        }
                    }
                    , new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {

                        }
                    });

            return rowView;
        }

    }

    /**
     * Cached child views of one grid cell, stored as the cell's tag so recycled cells skip
     * findViewById.
     */
    private static class GridViewHolder{
        ImageView imageView;
        TextView productNameTextView;
        TextView productCodeTextView;
        TextView productPriceTextView;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ordermenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_order opens the dialog. Any other item is still reported as handled because
        // true is returned.
        int itemId = item.getItemId();
        if (itemId == R.id.action_order) {
            showDialog();
        }
        return true;
    }

    /**
     * Asks the user to call the number from help_text1_complete. Touching outside does not close
     * the dialog; the OK button does.
     */
    void showDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Please call "+getString(R.string.help_text1_complete));

        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
}
