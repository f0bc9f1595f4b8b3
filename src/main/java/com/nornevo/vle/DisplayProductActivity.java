/*
 * Shows a product catalogue: it displays a cached copy at once and then refreshes it from the
 * server. onCreate starts GetCATProductTask. Its onPreExecute parses the JSON saved under
 * CACHE_PRODUCTS and shows it. doInBackground fetches the catalogue, saves the raw reply back
 * under that key on success and parses it. onPostExecute replaces the list only when the new reply
 * text differs from the cached text. Both paths use parseProducts, and each row loads its image
 * with Universal Image Loader and opens either the detail screen or the referral lead screen.
 */
package com.nornevo.vle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nornevo.vle.connection.ConnectServer;
import com.nornevo.vle.data.CATProduct;
import com.nornevo.vle.data.LMSPreferenceData;
import com.nornevo.vle.data.RawData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayProductActivity extends AppCompatActivity {

    /**
     * Preference key holding the full raw reply text of the last successful catalogue request.
     */
    private static final String CACHE_PRODUCTS = "CACHE_PRODUCTS";
    private Context context;
    private ListView productListView;
    private TextView emptyTextView;
    private RelativeLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_product);
        context = this;
        CharSequence title = getTitle();

        // Set up the action bar.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);

        productListView = (ListView) findViewById(R.id.ProductListView);
        emptyTextView = (TextView) findViewById(R.id.empty);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingPanel);
        GetCATProductTask getCATProdTask = new GetCATProductTask(context);
        getCATProdTask.execute();
    }


    class GetCATProductTask extends AsyncTask<Void, Void, Integer> {

        private String response = "";
        /**
         * Kept after onPreExecute so onPostExecute can compare it with the new reply text.
         */
        private String cacheProductsStr = "";
        private Context context;
        private List<CATProduct> productList = null;
        private List<CATProduct> newProductList = null;

        GetCATProductTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LMSPreferenceData pref = new LMSPreferenceData(context);
            cacheProductsStr = pref.getStoredValue(CACHE_PRODUCTS);
            try {
                // A missing or empty cache skips parsing, leaving productList null and the spinner
                // visible.
                if (cacheProductsStr != null && !cacheProductsStr.equals("")) {
                    JSONObject json = new JSONObject(cacheProductsStr);
                    // Parsing runs on the UI thread before the request starts. A malformed cache
                    // is only logged and leaves productList null.
                    productList = parseProducts(json);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            // With a cached list the spinner is hidden at once; without one it stays until
            // onPostExecute.
            if (productList != null) {
                loadingLayout.setVisibility(View.GONE);
                // getView inflates item_prodlist itself and never calls super, so the 1 passed as
                // the resource id is not used to build rows.
                ProductListAdapter productListAdapter = new ProductListAdapter(context, 1, productList);
                productListView.setAdapter(productListAdapter);
            }
        }

        @Override
        protected Integer doInBackground(Void[] params) {
            // Stays 0 if anything throws before the status is read, which onPostExecute treats as
            // failure.
            int result = 0;
            try {
                ConnectServer cs = new ConnectServer(context);
                List<NameValuePair> nameValuePairs = null;
                nameValuePairs = new ArrayList<NameValuePair>();
                // Built from server_cat_url, a different base from the one the news screen uses.
                String link = getString(R.string.server_cat_url) + getString(R.string.url_GetCatProducts);

                // An empty pair list is passed, so the request carries no name/value pairs.
                HttpResponse hr = cs.getResponse(link, nameValuePairs);

                response = cs.httpResponseToString(hr.getEntity().getContent());
                JSONObject json = new JSONObject(response);
                // The status key here is lowercase "status", unlike the news endpoint.
                result = json.getInt("status");

                // The cache is overwritten only on success, so a failed request leaves the
                // previous copy for the next launch.
                if (result == RawData.SUCCESS && response != "") {
                    LMSPreferenceData pref = new LMSPreferenceData(context);
                    pref.storeIt(CACHE_PRODUCTS, response);
                    // parseProducts catches its own errors, so this is never null on success but
                    // may hold fewer items than the reply.
                    newProductList = parseProducts(json);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            loadingLayout.setVisibility(View.GONE);
            // On success the list is rebuilt only if the reply text changed. For example, with an
            // empty cache any non-empty reply differs and the new list is shown; an identical
            // reply keeps the cached adapter.
            if (result == RawData.SUCCESS) {
                if (!cacheProductsStr.equals(response)) {
                    if (newProductList != null) {
                        ProductListAdapter productListAdapter = new ProductListAdapter(context, 1, newProductList);
                        productListView.setAdapter(productListAdapter);
                    }
                }
            } else {
                // On failure the empty message appears only when no cached list was shown, so
                // stale cached products win over an error view.
                if (productList == null) {
                    emptyTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Builds CATProduct objects from the "CatProductsList" array. A missing key or wrong type
     * stops the loop and returns what was parsed so far: if the third entry lacks "image", the
     * first two are returned. The result is never null and is empty when the array itself is
     * missing.
     */
    private List<CATProduct> parseProducts(JSONObject json) {
        List<CATProduct> productList = new ArrayList<CATProduct>();
        try {
            JSONArray catProductArray = json.getJSONArray("CatProductsList");
            for (int i = 0; i < catProductArray.length(); i++) {
                JSONObject catProductObj = catProductArray.getJSONObject(i);

                int catProductID = catProductObj.getInt("catProductID");
                String product = catProductObj.getString("product");
                String model = catProductObj.getString("model");
                String specifications = catProductObj.getString("specifications");
                String features = catProductObj.getString("features");
                String image = catProductObj.getString("image");
                String videolink = catProductObj.getString("VideoLink");
                String specialofer = catProductObj.getString("SpecialOffer");
                CATProduct catProduct = new CATProduct(catProductID, product, model, specifications, features, image, videolink, specialofer);
                productList.add(catProduct);

            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return productList;
    }
    class ProductListAdapter extends ArrayAdapter<CATProduct> {
        private List<CATProduct> productList;
        private Context context;
        private DisplayImageOptions options;

        public ProductListAdapter(Context context, int resource, List<CATProduct> objects) {
            super(context, resource, objects);
            this.context = context;
            productList = objects;
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_launcher)
                    .showImageForEmptyUri(R.mipmap.ic_launcher)
                    .showImageOnFail(R.mipmap.ic_launcher).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

        }

        /**
         * A null list reports zero rows instead of throwing.
         */
        @Override
        public int getCount() {
            if (productList != null) {
                return productList.size();
            }
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every call inflates a fresh row and ignores convertView; the ViewHolder is not
            // stored in the tag, so nothing is reused between rows.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView = inflater.inflate(R.layout.item_prodlist, parent, false);
            ViewHolder viewHolder = new ViewHolder();

            CardView cardView = (CardView) rowView.findViewById(R.id.layout);
            viewHolder.imageView = (ImageView) rowView.findViewById(R.id.imageView);
            viewHolder.productTextView = (TextView) rowView.findViewById(R.id.productTextView);
            viewHolder.modelTextView = (TextView) rowView.findViewById(R.id.modelTextView);
            viewHolder.referlead = (Button) rowView.findViewById(R.id.referlead);
            viewHolder.sploffer = (TextView) rowView.findViewById(R.id.sploffer);

            final CATProduct product = productList.get(position);

            if (product != null) {

                viewHolder.productTextView.setText(product.getProduct());
                viewHolder.modelTextView.setText("Model: " + product.getModel());
                // Runs of spaces surround the offer text, and single-line, marquee ellipsizing and
                // setSelected(true) together make it scroll. A marquee only moves while its view
                // is selected.
                viewHolder.sploffer.setText("                                                   "+product.getSpecialoffer()+"                                              ");
                viewHolder.sploffer.setSingleLine(true);
                viewHolder.sploffer.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                viewHolder.sploffer.setSelected(true);
                // The image URL is the configured base string followed by the product's image
                // field.
                String imageURL = getString(R.string.product_imageurl) + product.getImage();
                ImageLoader imageLoader = ImageLoader.getInstance();
                // ImageLoader is a singleton that must be initialised before displayImage; calls
                // after the first keep the existing configuration.
                imageLoader.init(ImageLoaderConfiguration.createDefault(context));


                imageLoader.displayImage(imageURL, viewHolder.imageView,
                        options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingFailed(
                                    String imageUri, View view,
                                    FailReason failReason) {
                                // On failure the launcher placeholder set in the options is
                                // replaced with image1.
                                viewHolder.imageView.setImageResource(R.drawable.image1);
                            }

                            @Override
                            public void onLoadingComplete(
                                    String imageUri, View view,
                                    Bitmap loadedImage) {
                                viewHolder.imageView.setImageBitmap(loadedImage);
                            }

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }
                        }, new ImageLoadingProgressListener() {
                            @Override
                            public void onProgressUpdate(String imageUri,
                                                         View view, int current, int total) {
                            }
                        });


                // The whole product is passed as the "product" extra, which
                // DisplayProductDetailActivity reads back with getSerializable under the same key.
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        Intent intent = new Intent(context, DisplayProductDetailActivity.class);
                        intent.putExtra("product", product);
                        startActivity(intent);
                    }
                });

                viewHolder.referlead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        // The referral lead screen is opened with no extras, so it gets no
                        // information about which product was tapped.
                        Intent intent = new Intent(context, CreateReferralLeadActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                });
            }
            return rowView;
        }

        class ViewHolder {
            ImageView imageView;
            Button referlead;
            TextView sploffer;

            TextView productTextView;
            TextView modelTextView;

        }

        /**
         * Looks up a drawable id by field name through reflection on R.drawable. A name with no
         * such field throws inside the try, is logged, and -1 is returned.
         */
        int getLocalResource(String resourceName) {
            int resourceId = -1;

            try {
                Field idField = R.drawable.class.getField(resourceName);
                resourceId = idField.getInt(null);
            } catch (Exception e) {
                Log.e("MyTag", "Failure to get drawable id.", e);
            }

            return resourceId;
        }

    }

}
