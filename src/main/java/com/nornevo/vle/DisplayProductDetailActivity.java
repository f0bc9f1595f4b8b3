/*
 * Shows one catalogue product, taken from the "product" extra that DisplayProductActivity puts
 * into its Intent. onCreate sets up the action bar and image options, fills the text views from
 * the product, turns the video link into a clickable link and loads the image through Universal
 * Image Loader, showing image1 if loading fails.
 */
package com.nornevo.vle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nornevo.vle.data.CATProduct;

public class DisplayProductDetailActivity extends AppCompatActivity {

    private Context context;
    private ImageView imageView;
    private TextView featuresTextView;
    private TextView youtubelink;
    private TextView modelTextView;
    private TextView productTextView;
    private TextView specificationsTextView;
    private DisplayImageOptions options;
    private CATProduct product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_product_detail);

        context = this;
        CharSequence mTitle = getTitle();

        // Set up the action bar.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);

        // Launcher icon while loading, for an empty URI and on failure; images are cached in
        // memory and on disk, and RGB_565 uses two bytes per pixel.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_launcher)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        Intent intent = getIntent();
        Bundle b = intent.getExtras();

        // The key must match the one DisplayProductActivity puts, and the cast needs the extra to
        // be a CATProduct.
        product = (CATProduct) b.getSerializable("product");

        imageView = (ImageView) findViewById(R.id.imageView);
        productTextView = (TextView) findViewById(R.id.productTextView);
        modelTextView = (TextView) findViewById(R.id.modelTextView);
        specificationsTextView = (TextView) findViewById(R.id.specificationsTextView);
        featuresTextView = (TextView) findViewById(R.id.featuresTextView);
        youtubelink = (TextView) findViewById(R.id.youtubelink);

        // Without a product the views keep their layout defaults and no image is requested.
        if (product != null) {

            productTextView.setText(product.getProduct());

            modelTextView.setText("Model: " + product.getModel());
            specificationsTextView.setText(product.getSpecifications());
            featuresTextView.setText(product.getFeatures());
            youtubelink.setText(product.getVideolink());
            // Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses
            // found in the text into tappable links.
            Linkify.addLinks(youtubelink, Linkify.ALL);

            String imageURL = getString(R.string.product_imageurl)
                    + product.getImage();
            ImageLoader imageLoader = ImageLoader.getInstance();
            // The loader must be initialised before displayImage; the singleton keeps the
            // configuration from the first init.
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
            imageLoader.displayImage(imageURL, imageView,
                    options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(
                        String imageUri, View view,
                        FailReason failReason) {
                    // Replaces the launcher placeholder from the options with image1 when loading
                    // fails.
                    imageView.setImageResource(R.drawable.image1);
                }

                @Override
                public void onLoadingComplete(
                        String imageUri, View view,
                        Bitmap loadedImage) {
                    imageView.setImageBitmap(loadedImage);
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
        }
    }
}
