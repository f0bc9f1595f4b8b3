/*
 * Home screen that shows a paged menu of six entries and a news marquee. Each onResume starts
 * GetNewsTask with the stored "NewsDate". The task first fills the marquee from local titles, then
 * posts the date to the broadcast URL and collects active, non-empty titles. onPostExecute picks
 * which list to show, publishes it through RawData.setNewsList and sends a local "NewsUpdateEvent"
 * broadcast. Leaving the screen takes two back presses within two seconds.
 */
package com.nornevo.vle;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.nornevo.vle.connection.ConnectServer;
import com.nornevo.vle.data.DatabaseOprations;
import com.nornevo.vle.data.LMSPreferenceData;
import com.nornevo.vle.data.NewsDataModel;
import com.nornevo.vle.data.RawData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DashBoardActivity extends AppCompatActivity {

	/**
	 * Shown whenever the built news string is null or empty, both before and after the fetch.
	 */
	public static final String emptyString = "No News Found\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tNo News Found\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";
	private TextView newsTextView = null;
	private ViewFlipper viewFlipper = null;
	private ViewPager menuViewPager = null;
	/**
	 * Tabs placed on each side of the news delimiter between titles.
	 */
	public static final String spaceString = "\t\t\t\t\t";
	/**
	 * Holds the last string built in onPostExecute.
	 */
	private StringBuilder displayString = null;

	private Context context = null;
	/**
	 * Set by the first back press and cleared 2000 ms later by a posted Runnable.
	 */
	private boolean doubleBackToExitPressedOnce = false;
	/**
	 * Static, and replaced with a new instance on each onCreate.
	 */
	private static LMSPreferenceData lmsPreferenceData = null;
	/**
	 * The list chosen in onPostExecute; the same list is handed to RawData.setNewsList.
	 */
	private List<String> newsList = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dash_board);
		context = DashBoardActivity.this;
		viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
		menuViewPager = (ViewPager) findViewById(R.id.menuViewPager);
		lmsPreferenceData = new LMSPreferenceData(context);
		CharSequence title = getTitle();
		// Set up the action bar.
		ActionBar supportActionBar = getSupportActionBar();
		supportActionBar.setDisplayShowTitleEnabled(true);
		supportActionBar.setTitle(title);
		newsTextView = (TextView) findViewById(R.id.MarqueeText);
		// A TextView set to marquee scrolls only while it is selected or focused, so it is
		// selected here.
		newsTextView.setSelected(true);
		newsTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DisplayNewsActivity.class);
				startActivity(intent);
			}
		});
		// Entries are given to HomeMenuPagerAdapter in this order.
		List<MenuItem> listMenuItem = new ArrayList<MenuItem>();
		listMenuItem.add(new MenuItem(R.drawable.icon_login,getString(R.string.Login)));
		listMenuItem.add(new MenuItem(R.drawable.icon_help,getString(R.string.Help)));
		listMenuItem.add(new MenuItem(R.drawable.icon_location,getString(R.string.Location)));
		listMenuItem.add(new MenuItem(R.drawable.icon_product,getString(R.string.Product)));
		listMenuItem.add(new MenuItem(R.drawable.icon_cat,getString(R.string.cat_trademark)));
		listMenuItem.add(new MenuItem(R.drawable.icon_news,getString(R.string.News)));
		FragmentManager fragmentManager= getSupportFragmentManager();
		HomeMenuPagerAdapter menuPagerAdapter = new HomeMenuPagerAdapter(fragmentManager, context, listMenuItem);
		menuViewPager.setAdapter(menuPagerAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen fetches news again; the stored date
		// becomes params[0].
		new GetNewsTask(context).execute(lmsPreferenceData.getStoredValue("NewsDate"), "");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// A second press while the flag is still set leaves the screen.
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
			return;
		}
		this.doubleBackToExitPressedOnce = true;
		Toast.makeText(this, R.string.str_press_back_to_exit, Toast.LENGTH_SHORT).show();
		// Clears the flag after 2000 ms, so the two presses must fall within two seconds.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				doubleBackToExitPressedOnce = false;
			}
		}, 2000);
	}


	/**
	 * Returns null for a null list and an empty builder for an empty one. Each title is followed
	 * by tabs, delimiter, tabs, so ["A","B"] gives "A", separator, "B", separator, with one
	 * trailing separator.
	 */
	private StringBuilder generateNewsString(List<String> newsList) {
		StringBuilder displayString = null;
		if (newsList != null) {
			displayString = new StringBuilder();
			for (String string : newsList) {
				displayString.append(string);
				displayString.append(spaceString + getString(R.string.news_delimiter) + spaceString);
			}
		}
		return displayString;
	}

	// Fetches news broadcasts from the server and updates the marquee text.
	class GetNewsTask extends AsyncTask<String, Void, Integer> {
		private String response = null;
		private Context context = null;
		private List<String> newNewsList = null;
		/**
		 * Written in doInBackground and read in onPostExecute to choose where the shown list comes
		 * from.
		 */
		private String strDate = null;

		GetNewsTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the main thread before the request, so stored titles show while
			// the fetch is under way.
			List<String> newsList = getNewsFromDB();
			StringBuilder displayString = generateNewsString(newsList);
			if (displayString != null && displayString.length() > 0) {
				newsTextView.setText(displayString);
			} else {
				newsTextView.setText(emptyString);
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Stays 0 if anything throws before Status is read; onPostExecute then falls back to
			// the database list.
			int result = 0;
			try {
				strDate = params[0];
				ConnectServer serverInterface = new ConnectServer(context);
				HttpResponse httpResponse = null;
				List<org.apache.http.NameValuePair> parameters = new ArrayList<org.apache.http.NameValuePair>();
				// The URL is the base URL string resource plus the broadcast path, and the date is
				// the only parameter.
				String url = getString(R.string.server_base_url) + getString(R.string.url_GetVLEBroadcast);
				parameters.add(new BasicNameValuePair("Date", strDate));
				httpResponse = serverInterface.getResponse(url, parameters);
				response = serverInterface.httpResponseToString(httpResponse.getEntity().getContent());
				JSONObject jsonObject = new JSONObject(response);
				int status = jsonObject.getInt("Status");
				result = status;
				// The whole array goes to NewsDataModel.parseNewsModel, and then only titles that
				// are non-empty and have IsActive 1 are kept. For example, ("X",1), ("",1),
				// ("Y",0) yields ["X"].
				if (status == RawData.SUCCESS) {
					newNewsList = new ArrayList<String>();
					JSONArray jsonArray = jsonObject.getJSONArray("VLEBroadcastList");
					NewsDataModel.parseNewsModel(jsonArray, context);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject newsItem = jsonArray.getJSONObject(i);
						String newsText = newsItem.getString("Title");
						int isActive = newsItem.getInt("IsActive");
						if (!"".equals(newsText) && isActive == 1) {
							newNewsList.add(newsText);
						}
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// On success with a non-empty date, titles come from the database. On success with an
			// empty date, the filtered server list is used. On any other result, the database list
			// is used.
			if (result == RawData.SUCCESS) {
				if (!"".equals(strDate)) {
					// The database already holds the titles just stored from the server.
					DashBoardActivity.this.newsList = getNewsFromDB();
					displayString = generateNewsString(DashBoardActivity.this.newsList);
					RawData.setNewsList(DashBoardActivity.this.newsList);
				} else {
					DashBoardActivity.this.newsList = newNewsList;
					displayString = generateNewsString(DashBoardActivity.this.newsList);
					RawData.setNewsList(DashBoardActivity.this.newsList);
				}
			} else {
				DashBoardActivity.this.newsList = getNewsFromDB();
				displayString = generateNewsString(DashBoardActivity.this.newsList);
				RawData.setNewsList(DashBoardActivity.this.newsList);
			}

			// Sent after RawData holds the new list, so receivers of NewsUpdateEvent can read it.
			Intent intent = new Intent("NewsUpdateEvent");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

			// Same fallback as onPreExecute: a null or empty string shows emptyString.
			if (displayString != null && displayString.length() > 0) {
				newsTextView.setText(displayString);
			} else {
				newsTextView.setText(emptyString);
			}
		}

		/**
		 * Never returns null: a null result from getNews gives an empty list, which the caller
		 * turns into emptyString.
		 */
		private List<String> getNewsFromDB() {
			List<String> newsList = new ArrayList<String>();
			List<NewsDataModel> newsDataModelList = new DatabaseOprations(context).getNews("");
			if (newsDataModelList != null) {
				for (NewsDataModel newsDataModel : newsDataModelList) {
					newsList.add(newsDataModel.getTitle());
				}
			}
			return newsList;
		}
	}

}
