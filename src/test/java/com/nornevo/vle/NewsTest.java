/*
 * Tests the news feature against a local backend: news syncing into the home marquee, the login
 * broadcast, the news list and details screens, and deletion from the news tile's list. Deletion
 * is tested both across a later full sync and within a search. A further test covers GetDataset's
 * master-data loads and the date tokens they send. State carries between steps through the app's
 * database and LMSPreferenceData, where NewsDate is set once a sync has run. The helpers open the
 * news tile, read laid-out row titles, find a row by adapter position and simulate a long press.
 */
package com.nornevo.vle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nornevo.vle.connection.GetDataset;
import com.nornevo.vle.data.DatabaseOprations;
import com.nornevo.vle.data.EquipmentsModel;
import com.nornevo.vle.data.KeyValueDataModel;
import com.nornevo.vle.data.LMSPreferenceData;
import com.nornevo.vle.data.RawData;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import vlebackend.VleBackend;

import static com.nornevo.vle.AppTestSupport.*;
import static org.junit.Assert.*;

/** Issue 3: the news jobs and GetDataset's master-data loads, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /** The seed's active news, newest first; a third one is inactive. */
    private static final String NEWEST = "Referral rewards doubled this month";
    private static final String OLDER = "New 320D2 excavator now available";

    /**
     * Set to null while a test keeps the server down, which is why stopServer checks it.
     */
    private VleBackend server;

    @Before
    public void startServer() throws Exception {
        server = VleBackend.start(VleBackend.portFromAppStrings());
    }

    @After
    public void stopServer() {
        // The null check skips stop when a test took the server down and did not restart it.
        if (server != null) server.stop();
    }

    @Test
    public void serverNewsReachBothMarqueesTheListAndTheDetails() throws Exception {
        // An earlier sync stored its date; both active items are newer than it.
        new LMSPreferenceData(context()).storeIt("NewsDate", "2024/03/01 09:00:00.000 AM");
        // LoginActivity's marquee takes RawData's list when this broadcast comes.
        List<String> forLogin = new ArrayList<>();
        // The receiver is registered before the dashboard starts, so the broadcast sent by its
        // sync cannot be missed.
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Copies RawData's list at the moment the event arrives, as the login screen's
                // marquee would.
                forLogin.addAll(RawData.getNewsList());
            }
        }, new IntentFilter("NewsUpdateEvent"));
        // Starting the dashboard triggers the sync that fills the marquee and sends the broadcast.
        Activity home = start(new Intent(context(), DashBoardActivity.class));
        TextView marquee = home.findViewById(R.id.MarqueeText);
        waitFor(() -> marquee.getText().toString().contains(NEWEST));
        String shown = marquee.getText().toString();
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences. For example, a text holding NEWEST once at its end splits into 2
        // pieces, giving 1, so a duplicated item fails. The titles contain no regex
        // metacharacters, so split matches them literally.
        assertEquals(shown, 1, shown.split(NEWEST, -1).length - 1);
        assertEquals(shown, 1, shown.split(OLDER, -1).length - 1);
        // A third seeded title must be absent from the marquee.
        assertFalse(shown.contains("Service camp postponed"));
        // The broadcast's list holds exactly the two items, newest first.
        assertEquals(List.of(NEWEST, OLDER), forLogin);

        // The menu entry is only checked for its target class; its intent is taken here and not
        // launched.
        home.findViewById(R.id.menuLayout6).performClick();
        assertEquals(DisplayNewsActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        marquee.performClick();
        // With the menu's intent already taken, the next started intent is the marquee's, and that
        // list is actually opened.
        Activity list = start(nextStarted(home));
        ListView listView = list.findViewById(R.id.NewsListView);
        waitFor(() -> titles(listView).size() == 2);
        assertEquals(List.of(NEWEST, OLDER), titles(listView));

        // Row 1 is the older item, so the details checked below are the older item's.
        row(listView, 1).performClick();
        Activity details = start(nextStarted(list));
        // The details screen shows title, date, body and link in that order.
        assertEquals(List.of(OLDER, "05 Mar 2024",
                "The 320D2 excavator is now available for demonstration at all branches.",
                "https://www.youtube.com/watch?v=VLEdemo320"), visibleTexts(details.findViewById(android.R.id.content)));
        TextView link = details.findViewById(R.id.news_details_link);
        // Exactly one URLSpan means the link text was made clickable.
        assertEquals(1, link.getUrls().length);
    }

    @Test
    public void newsDeletedInTheDashboardListStaysGoneAfterTheNextFullSync() throws Exception {
        // The home marquee caches the news; it does not store NewsDate.
        start(new Intent(context(), DashBoardActivity.class));
        // Waits until the database holds both items, then takes the server down so the tile's list
        // can only come from the database.
        waitFor(() -> new DatabaseOprations(context()).getNews("").size() == 2);
        server.stop();
        server = null;

        Activity news = openNewsTile();
        ListView listView = news.findViewById(R.id.listview_news);
        View progress = news.findViewById(R.id.progressBar_leadlist);
        // The progress bar going GONE marks the end of the list's load.
        waitFor(() -> progress.getVisibility() == View.GONE);
        longPress(row(listView, 1));
        // A long press that also counted as a tap would have started the details screen.
        assertNull("the tap must not fire too", nextStarted(news));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog deletes the older item that the long press targeted.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of(NEWEST), titles(listView));
        news.finish();

        // Back online, the sync sends both items again (no NewsDate yet).
        server = VleBackend.start(VleBackend.portFromAppStrings());
        Activity again = openNewsTile();
        // NewsDate is empty until a sync completes, so its appearance marks that the full sync has
        // run.
        waitFor(() -> !new LMSPreferenceData(context()).getStoredValue("NewsDate").isEmpty());
        idle();
        // The deleted item stays gone even though the server sent it again.
        assertEquals(List.of(NEWEST), titles(again.findViewById(R.id.listview_news)));
    }

    @Test
    public void deletingARowOfASearchRemovesThatRow() throws Exception {
        Activity news = openNewsTile();
        ListView listView = news.findViewById(R.id.listview_news);
        View progress = news.findViewById(R.id.progressBar_leadlist);
        waitFor(() -> progress.getVisibility() == View.GONE);
        ((NewsFragment) news).searchText("320D2");
        longPress(row(listView, 0));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The filtered list is left empty after the deletion.
        assertEquals(List.of(), titles(listView));
        // The database keeps NEWEST, which position 0 of the unfiltered list would have hit, so
        // the deletion used the searched row.
        assertEquals("[" + NEWEST + "]", new DatabaseOprations(context()).getNews("").toString());
    }

    @Test
    @Config(qualifiers = "ja") // a device whose AM/PM markers are not the server's English ones
    public void getDatasetLoadsFillTheTablesAndAskOnlyForNewerRows() throws Exception {
        DatabaseOprations db = new DatabaseOprations(context());
        List<String> replies = new ArrayList<>();
        // The handler runs on the main looper, so replies are collected as arg1:arg2 strings when
        // the test idles it.
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.arg1 + ":" + msg.arg2);
            }
        });
        GetDataset dataset = new GetDataset(context());
        // Each caller sends the newest stored WhenModified ("" while its tables are empty).
        dataset.loadData(GetDataset.LOAD_EQUIPMENTS, params("DateToken", db.GetEquipmentLatesDate()), messenger);
        dataset.loadData(GetDataset.LOAD_STATES, params("DateToken", db.GetStateLatesDate()), messenger);
        dataset.loadData(GetDataset.LOAD_LEAD_TYPE, params("dateToken", db.GetLatesDate("LeadTypeMaster")), messenger);
        // Each of the three loads posts one reply, so three replies mean all three have finished.
        waitFor(() -> replies.size() == 3);
        // containsAll lets the replies arrive in any order.
        assertTrue(replies.toString(), replies.containsAll(List.of("1:1", "1:6", "1:5")));
        // As the callers' handlers do: run the SQL the load left in RawData.
        List<String> statements = new ArrayList<>(List.of(RawData.getCategoryQueryString(),
                RawData.getQueryDivisionString(), RawData.getQueryProductString(), RawData.getQueryModelString(),
                RawData.getQueryCountryStr(), RawData.getQueryStateStr(), RawData.getQueryLeadType()));
        // District statements come as a list, so they are added after the single statements.
        statements.addAll(RawData.getQueryDistStr());
        for (String sql : statements) {
            db.executeQuery(sql);
        }
        assertEquals("[Construction Equipment, Power Systems]",
                db.getEquipments("Category", "CategoryID", "Category", "", 0).toString());
        List<EquipmentsModel> models = db.getEquipmentsModels("Model", "ModelID", "Model", 4, 1);
        assertEquals("[DE250 250 kVA]", models.toString());
        // Looks up the district name stored for ID "5" by the district statements.
        assertEquals("Vadodara", db.getSelected("DistrictMaster", "District", "DistrictID", "5"));
        List<KeyValueDataModel> leadTypes = db.getKeyValueDataModel("LeadTypeMaster", "LeadTypeID", "LeadType");
        assertEquals(3, leadTypes.size());

        // The next load sends the newest date now stored: nothing is newer.
        replies.clear();
        // The token is now the newest WhenModified the statements just stored.
        dataset.loadData(GetDataset.LOAD_EQUIPMENTS, params("DateToken", db.GetEquipmentLatesDate()), messenger);
        waitFor(() -> replies.size() == 1);
        // With nothing newer to send, this load still posts a reply.
        assertEquals("1:1", replies.get(0));
        // Concatenating both query strings checks in one assertion that the load left neither
        // category nor model SQL.
        assertEquals("", RawData.getCategoryQueryString() + RawData.getQueryModelString());
    }

    /**
     * Builds the one-pair parameter list that loadData takes.
     */
    private static List<org.apache.http.NameValuePair> params(String name, String value) {
        List<org.apache.http.NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair(name, value));
        return list;
    }

    /** The post-login dashboard's news tile. */
    private static Activity openNewsTile() throws Exception {
        // The news tile is on the post-login dashboard, opened directly here.
        Activity dashboard = start(new Intent(context(), LeadDashboardActivity.class));
        GridView grid = dashboard.findViewById(R.id.dashboardGridView);
        // Gives the grid time to lay out its children, since getChildAt returns nothing until
        // then.
        idleFor(100);
        grid.getChildAt(1).performClick();
        Activity news = start(nextStarted(dashboard));
        // Confirms that grid child 1 is the news tile.
        assertEquals(NewsFragment.class, news.getClass());
        return news;
    }

    /**
     * Only laid-out children are read, so the result holds the visible rows, not the whole
     * adapter.
     */
    private static List<String> titles(ListView listView) {
        idleFor(100);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < listView.getChildCount(); i++) {
            titles.add(((TextView) listView.getChildAt(i).findViewById(R.id.news_txt_title)).getText().toString());
        }
        return titles;
    }

    private static View row(ListView listView, int position) {
        idleFor(100);
        // ListView keeps views only for visible rows, so the child index is the position minus the
        // first visible position. For example, position 1 with first visible 0 gives child 1.
        return listView.getChildAt(position - listView.getFirstVisiblePosition());
    }

    /** A finger held on the view past the long-press timeout, then lifted. */
    private static void longPress(View view) {
        // Both events carry the same down time, which marks them as one gesture.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Idles 300 ms past the platform's long-press timeout, so the long press fires before the
        // finger lifts.
        idleFor(ViewConfiguration.getLongPressTimeout() + 300);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }
}
