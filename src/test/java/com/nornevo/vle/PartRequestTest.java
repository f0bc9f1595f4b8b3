/*
 * Drives the spare-part request screen against a local backend. It covers opening the screen from
 * the request list, the customer and contact summaries, the missing-model check, and sending with
 * and without photos, then what the result dialog's OK opens. Photos are added through the chooser
 * that the add-photos button starts for a result, answered as a gallery or a camera would answer.
 * MediaScan serves as the media provider for the camera path. The photo test pauses AsyncTask work
 * so it can stop the backend after the request is stored but before the photo uploads run. done()
 * sends through menu item 1 and returns the result dialog's message.
 */
package com.nornevo.vle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import vlebackend.VleBackend;

import static com.nornevo.vle.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PartRequestTest {
    /**
     * A fresh backend per test; signing in happens only after it has started.
     */
    private VleBackend server;

    @Before
    public void setUp() throws Exception {
        server = VleBackend.start(VleBackend.portFromAppStrings());
        signIn();
    }

    @After
    public void tearDown() {
        // Stopped after every test, because each test starts the backend on the same port.
        server.stop();
    }

    /** Opens the create screen from the part-request list's button and waits for the products. */
    private static Activity openCreateScreen() throws Exception {
        // The request list is started directly, and its create button leads to the form under
        // test.
        Activity list = start(new Intent(context(), CustomerPartRequestActivity.class));
        list.findViewById(R.id.part_req_create_btn).performClick();
        Activity create = start(nextStarted(list));
        Spinner product = create.findViewById(R.id.spinner_req_product);
        // More than one spinner entry means products have loaded beyond the first entry.
        waitFor(() -> product.getCount() > 1);
        return create;
    }

    private static void select(Activity a, int spinnerId, String title) {
        Spinner spinner = a.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are matched by their toString, the text the spinner shows.
            if (spinner.getItemAtPosition(i).toString().equals(title)) {
                spinner.setSelection(i);
                // Idling lets listeners triggered by the selection run before the next field is
                // filled.
                idle();
                return;
            }
        }
        fail(title + " not offered");
    }

    /** Taps Done and returns the result dialog's message. */
    private static String done(Activity create) throws Exception {
        // Menu item 1 is the Done action.
        shadowOf(create).clickMenuItem(1);
        waitFor(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog extends AlertDialog and shows while sending, so it is skipped until
            // the result dialog is up.
            return latest != null && !(latest instanceof ProgressDialog) && latest.isShowing();
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void requestWithoutPhotosIsSentAndOkOpensTheLeadDashboard() throws Exception {
        Activity create = openCreateScreen();
        // The customer summary is four newline-separated lines, the last being "NA".
        assertEquals("Kumar e-Mitra Kendra\nkumar.emitra@example.com\n12 Station Road\nNA",
                ((TextView) create.findViewById(R.id.txt_customer_details)).getText().toString());
        assertEquals("Ramesh Kumar\n0141-2501234\n9876543210\nramesh.kumar@example.com",
                ((TextView) create.findViewById(R.id.txt_contact_details)).getText().toString());
        select(create, R.id.spinner_req_product, "Excavator");
        select(create, R.id.spinner_req_model, "320D2");
        type(create, R.id.req_machine_etxt_part_no, "1R-0750");
        type(create, R.id.req_machine_etxt_comments, "urgent");

        String message = done(create);
        List<Map<String, String>> stored = server.partRequests();
        assertEquals(1, stored.size());
        Map<String, String> request = stored.get(0);
        // The message embeds the ID the server assigned to the stored request.
        assertEquals("Spare Part Request ID : " + request.get("SparePartReqID") + ", Sent Successfully.", message);
        assertEquals("1001", request.get("CustomerID"));
        assertEquals("101", request.get("ContactID"));
        assertEquals("1", request.get("ModelID"));
        assertEquals("1R-0750", request.get("PartNo"));
        assertEquals("urgent", request.get("Comments"));
        // PhotoCount is stored as the string "0" when no photos were attached.
        assertEquals("0", request.get("PhotoCount"));

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = nextStarted(create);
        assertEquals(LeadDashboardActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP is tested as a bit of the flags, since other flags may also be set.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void doneWithoutAModelSendsNothing() throws Exception {
        Activity create = openCreateScreen();
        select(create, R.id.spinner_req_product, "Excavator");
        type(create, R.id.req_machine_etxt_part_no, "1R-0750");
        // Done is sent directly rather than through done(), because no result dialog is expected.
        shadowOf(create).clickMenuItem(1);
        idle();
        // The toast names each missing field on its own line; here only Model is missing.
        assertEquals("Please select \nModel\n", ShadowToast.getTextOfLatestToast());
        assertTrue(server.partRequests().isEmpty());
    }

    /** Taps "add photos" and answers the chooser as the picked source does. */
    private static void addPhoto(Activity create, boolean camera, File picture) throws Exception {
        create.findViewById(R.id.addPhotos).performClick();
        // The chooser wraps the gallery intent as EXTRA_INTENT and offers camera intents as
        // EXTRA_INITIAL_INTENTS.
        ShadowActivity.IntentForResult chooser = shadowOf(create).getNextStartedActivityForResult();
        Intent gallery = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        Parcelable[] cameras = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // One camera intent is expected because the photo test registers exactly one camera
        // activity.
        assertEquals(1, cameras.length);
        if (camera) {
            // the camera writes its picture where EXTRA_OUTPUT points and returns no data
            Uri output = ((Intent) cameras[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // A 1600x1200 JPEG is written where the camera intent's EXTRA_OUTPUT points.
            ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
            // The camera path returns a null data intent, so the screen must read the picture from
            // the output location.
            shadowOf(create).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        } else {
            // The gallery path returns the picked file's uri as the intent's data.
            shadowOf(create).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        }
        idle();
    }

    /**
     * Stands in for the platform's media provider: Android (API 30+) has it scan the file a camera is
     * to write for an app that targets API < 30; here the scan keeps the file's uri.
     */
    public static class MediaScan extends ContentProvider {
        /**
         * The method name is not checked: any call treats arg as a file path and returns that
         * file's uri under EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * Returning true marks the provider as loaded; the other operations do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void twoPhotosAreScaledShownAndUploadedWithTheRequest() throws Exception {
        // Registering an activity for ACTION_IMAGE_CAPTURE gives the chooser one camera intent to
        // offer.
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Capture";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        // Registered under MediaStore.AUTHORITY, so the app's media-provider calls reach
        // MediaScan.
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        // A temporary file that is removed when the JVM exits.
        File picked = File.createTempFile("gallery", ".jpg");
        picked.deleteOnExit();
        // At 3000x2000 the gallery picture exceeds 1024 in both sides, so the upload has to scale
        // it down.
        ImageIO.write(new BufferedImage(3000, 2000, BufferedImage.TYPE_INT_RGB), "jpg", picked);

        Activity create = openCreateScreen();
        LinearLayout thumbnails = create.findViewById(R.id.horizontalLinearLayout);
        addPhoto(create, false, picked);
        addPhoto(create, true, null);
        assertEquals(2, thumbnails.getChildCount());
        create.findViewById(R.id.addPhotos).performClick();
        // A third tap with two photos attached is refused with a toast stating the limit of 2.
        assertEquals("Cannot share more than 2 media items.", ShadowToast.getTextOfLatestToast());

        // a long press removes a thumbnail once confirmed
        thumbnails.getChildAt(1).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, thumbnails.getChildCount());
        // After one removal a third photo fits again, bringing the count back to 2.
        addPhoto(create, true, null);
        assertEquals(2, thumbnails.getChildCount());

        select(create, R.id.spinner_req_product, "Excavator");
        select(create, R.id.spinner_req_model, "336D2");
        type(create, R.id.req_machine_etxt_part_desc, "bucket teeth");
        String message = done(create);
        Map<String, String> request = server.partRequests().get(0);
        assertEquals("Spare Part Request ID : " + request.get("SparePartReqID") + ", Sent Successfully.", message);
        assertEquals("bucket teeth", request.get("PartDesc"));
        List<byte[]> photos = server.partPhotos(request.get("SparePartReqID"));
        assertEquals(2, photos.size());
        for (byte[] photo : photos) {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(photo));
            // Both pictures, 3000x2000 and 1600x1200, must arrive scaled to fit within 1024x1024.
            assertTrue(image.getWidth() <= 1024 && image.getHeight() <= 1024);
        }
        // Every sending progress dialog must have been closed once the result dialog appeared.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("a progress dialog stays open", dialog instanceof ProgressDialog && dialog.isShowing());
        }

        // sent again, the server gone once the request is in: the failed uploads are reported, not shown as sent
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        shadowOf(create).clickMenuItem(1);
        // Runs the queued request task, so the second request reaches the server.
        background.runAll();
        idle();
        assertEquals(2, server.partRequests().size());
        // Stopped after the request is stored, so the photo uploads queued next fail.
        server.stop();
        background.runAll();
        idle();
        // The failed uploads give a retry toast rather than a sent message.
        assertEquals("Sending failed. Please retry.", ShadowToast.getTextOfLatestToast());
        // The latest dialog, the sending progress, has been closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
