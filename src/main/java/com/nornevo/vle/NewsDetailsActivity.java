/*
 * Fills the news detail screen from the news model held in RawData, so that model must be set
 * before this screen opens. Title, description and link text are shown as given. The date appears
 * only when present, and web addresses in the link text become tappable.
 */
package com.nornevo.vle;

import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nornevo.vle.data.NewsDataModel;
import com.nornevo.vle.data.RawData;

import java.text.SimpleDateFormat;

/** Shows the news item that the news list handed over in {@link RawData}. */
public class NewsDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        NewsDataModel news = RawData.getNewsDataModel();
        ((TextView) findViewById(R.id.news_details_title)).setText(news.getTitle());
        // Without an entry date the date view keeps its layout text. The date uses the user's date
        // pattern and the device's default locale.
        if (news.getWhnEnt() != null) {
            ((TextView) findViewById(R.id.news_details_date)).setText(
                    new SimpleDateFormat(RawData.dateFormatUser).format(news.getWhnEnt()));
        }
        ((TextView) findViewById(R.id.news_details_description)).setText(news.getDescription());
        TextView link = findViewById(R.id.news_details_link);
        link.setText(news.getyLink());
        Linkify.addLinks(link, Linkify.WEB_URLS);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
