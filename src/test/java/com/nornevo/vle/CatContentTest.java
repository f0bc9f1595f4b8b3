/*
 * Robolectric tests of the public CAT screens opened from the home dashboard: locations, product
 * cards with their detail screen, and the merchandise grid. A VleBackend server is started before
 * each test and stopped after it, unless the test has already stopped it and set the field to
 * null. fromHome opens the dashboard, taps a menu slot and starts the screen that tap launched.
 * row and shownTexts let pending UI work run before they read views. The last test stops the
 * server partway through and checks that products loaded earlier stay shown, while locations not
 * loaded before the stop show the empty view.
 */
package com.nornevo.vle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornevo.vle.data.CATProduct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import vlebackend.VleBackend;

import static com.nornevo.vle.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: CAT locations, products with their details, and merchandise, from the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class CatContentTest {
    private VleBackend server;

    @Before
    public void startServer() throws Exception {
        server = VleBackend.start(VleBackend.portFromAppStrings());
    }

    @After
    public void stopServer() {
        // The null check is needed because the offline test stops the server itself and clears the
        // field.
        if (server != null) server.stop();
    }

    @Test
    public void homeLocationListsTheServersLocations() throws Exception {
        Activity screen = fromHome(R.id.menuLayout3);
        AbsListView list = screen.findViewById(R.id.locationListView);
        // The texts are read only after the adapter holds the server's three locations.
        waitFor(() -> list.getCount() == 3);
        List<String> texts = shownTexts(screen);
        assertTrue(texts.toString(), texts.containsAll(List.of("Jaipur Branch",
                "Plot 12, VKI Area, Jaipur 302013. Phone 0141-2330000", "Jodhpur Branch", "Ahmedabad Branch")));
    }

    @Test
    public void homeProductCardsShowImageOfferAndOpenDetailsAndReferral() throws Exception {
        Activity screen = fromHome(R.id.menuLayout4);
        AbsListView list = screen.findViewById(R.id.ProductListView);
        waitFor(() -> list.getCount() == 3);
        View card = row(list, 0);
        List<String> texts = visibleTexts(card);
        // The first two visible texts are the name and the model; the offer text is compared
        // trimmed because of surrounding whitespace.
        assertEquals(List.of("Excavator", "Model: 320D2"), texts.subList(0, 2));
        assertEquals("Free first service", texts.get(2).trim());
        ImageView image = card.findViewById(R.id.imageView);
        waitForLoadedImage(image);

        // The referral button inside the card starts the referral-lead screen; the card itself is
        // tapped afterwards.
        card.findViewById(R.id.referlead).performClick();
        assertEquals(CreateReferralLeadActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        card.performClick();
        Intent intent = nextStarted(screen);
        // The tapped card's CATProduct travels in the serializable extra "product".
        assertEquals("Excavator", ((CATProduct) intent.getSerializableExtra("product")).getProduct());
        Activity detail = start(intent);
        // Detail texts in order: name, model, then each section heading from the resources
        // followed by its content.
        assertEquals(List.of("Excavator", "Model: 320D2", detail.getString(R.string.home_specifications),
                "Operating weight 20.5 t; bucket 1.0 m3; engine 103 kW", detail.getString(R.string.home_features),
                "Fuel efficient engine; spacious cab; easy daily maintenance", detail.getString(R.string.home_video),
                "https://www.youtube.com/watch?v=VLE320D2"), visibleTexts(detail.findViewById(android.R.id.content)));
        // Exactly one URL span shows that the video address was turned into a link.
        assertEquals(1, ((TextView) detail.findViewById(R.id.youtubelink)).getUrls().length);
        waitForLoadedImage(detail.findViewById(R.id.imageView));
    }

    @Test
    public void merchandiseGridAndItsOrderCall() throws Exception {
        // The merchandise screen is started directly, not from a home menu slot.
        Activity screen = start(new Intent(context(), DisplayCATMerchandiseActivity.class));
        AbsListView grid = screen.findViewById(R.id.grid_view);
        waitFor(() -> grid.getCount() == 3);
        // Prices are shown with the rupee sign, two spaces and two decimals.
        assertEquals(List.of("CAT-CAP-01", "Cotton cap with logo", "\u20b9  350.00"), visibleTexts(row(grid, 0)));
        assertEquals(List.of("CAT-MDL-320", "1:50 scale excavator model", "\u20b9  2499.00"), visibleTexts(row(grid, 2)));
        waitForLoadedImage(row(grid, 0).findViewById(R.id.imageView));

        // The order action shows a dialog asking the user to call the help number taken from the
        // resources.
        shadowOf(screen).clickMenuItem(R.id.action_order);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please call " + screen.getString(R.string.help_text1_complete),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void unreachableServerKeepsCachedProductsAndLocationsWithoutCacheShowEmptyText() throws Exception {
        Activity online = fromHome(R.id.menuLayout4);
        waitFor(() -> ((AbsListView) online.findViewById(R.id.ProductListView)).getCount() == 3);
        // Stopping the server makes the next loads fail; clearing the field keeps stopServer from
        // stopping it a second time.
        server.stop();
        server = null;

        Activity offline = fromHome(R.id.menuLayout4);
        AbsListView list = offline.findViewById(R.id.ProductListView);
        View empty = offline.findViewById(R.id.empty);
        // The load tasks must have finished before the count is read, so that the result reflects
        // the failed fetch.
        awaitTasks();
        // All three products remain, coming from what the online load stored.
        assertEquals(3, list.getCount());
        assertEquals("Motor Grader", ((CATProduct) list.getItemAtPosition(2)).getProduct());
        assertEquals(List.of("Excavator", "Model: 320D2"), visibleTexts(row(list, 0)).subList(0, 2));
        // The empty view stays hidden because the list still has items.
        assertEquals(View.GONE, empty.getVisibility());

        Activity locations = fromHome(R.id.menuLayout3);
        View noData = locations.findViewById(R.id.empty);
        // Locations were not loaded before the stop, so their list has nothing to fall back on and
        // shows the empty view.
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(0, ((AbsListView) locations.findViewById(R.id.locationListView)).getCount());
    }

    private static Activity fromHome(int menuSlot) throws Exception {
        Activity home = start(new Intent(context(), DashBoardActivity.class));
        home.findViewById(menuSlot).performClick();
        return start(nextStarted(home));
    }

    /** Waits for the AsyncTasks started so far: they run one after another. */
    private static void awaitTasks() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        // The marker task goes to the serial executor after every task already queued, so done
        // turns true only once those tasks have run.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor(done::get);
    }

    /** Until the view shows a picture from the server, not a placeholder from the resources. */
    private static void waitForLoadedImage(ImageView image) throws InterruptedException {
        // getCreatedFromResId is -1 for a drawable not made from a resource, which tells a
        // downloaded bitmap apart from a bitmap placeholder.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && shadowOf(image.getDrawable()).getCreatedFromResId() == -1);
    }

    private static List<String> shownTexts(Activity activity) {
        // The 100 ms idle lets pending layout and adapter work run before the texts are read.
        idleFor(100);
        return visibleTexts(activity);
    }

    private static View row(AbsListView list, int position) {
        idleFor(100);
        // getChildAt takes an index among the views laid out now, so the adapter position is
        // shifted by the first visible one; for example, position 2 with first visible 0 gives
        // child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
