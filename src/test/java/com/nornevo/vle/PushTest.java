/*
 * Robolectric tests of push handling: each test starts its own VleBackend, and push delivers a
 * message exactly as GCM would, as a c2dm RECEIVE broadcast to the app's package. push then checks
 * that the receiver started GcmIntentService under a held wake lock, runs that service, and
 * returns once the lock is released. posted, tapIntent and text then read the one resulting
 * notification, its text and the intent its tap would send. push cancels every notification first,
 * so each check sees only the latest push.
 */
package com.nornevo.vle;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;

import com.nornevo.vle.gcmconnections.GcmIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import vlebackend.VleBackend;

import static com.nornevo.vle.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private VleBackend server;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test on the port the app's strings name, so pushes that fetch data,
        // such as the news image, reach it.
        server = VleBackend.start(VleBackend.portFromAppStrings());
        notifications = context().getSystemService(NotificationManager.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Hands a push over as Android does: GCM broadcasts the c2dm
     * RECEIVE intent to the app's package; the receiver starts the wakeful service, which runs here.
     * Returns once the service has released its wake lock.
     */
    private void push(String message) throws Exception {
        Application app = (Application) context();
        // Clearing first makes posted()'s count of exactly one refer to this push alone.
        notifications.cancelAll();
        // Category and package are both the app's, so only the app's own receiver matches the
        // broadcast.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra("from", "123456").putExtra("message", message));
        // Idling runs the receiver, which queues the service start examined next.
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // The lock must be held before the service runs, as a wakeful receiver leaves it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // startCommand with flags 0 and start id 1 runs the service's handling of this one intent.
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        // The service's work is over only when it releases the wake lock, so that release is the
        // completion signal.
        waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private Notification posted() {
        // Fails if the push posted nothing or more than one notification.
        assertEquals(1, shadowOf(notifications).size());
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    private static Intent tapIntent(Notification n) {
        // getSavedIntent yields the intent wrapped in the PendingIntent without sending it.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static String text(Notification n) {
        // String.valueOf turns a missing text into "null", so assertion messages still print.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void eachPushKindPostsANotificationThatOpensItsScreen() throws Exception {
        // Kind 14 is news; an empty ImageName means a plain notification with no picture fetch.
        push("{\"activity\":14,\"ImageName\":\"\",\"Title\":\"Service camp on Monday\"}");
        Notification news = posted();
        assertEquals("LMS News", news.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Service camp on Monday", text(news));
        assertEquals(SplashScreenActivity.class.getName(), tapIntent(news).getComponent().getClassName());

        // Kind 1 is registration approval: the JSON Password and Email end up as the login
        // intent's password and email extras.
        push("{\"activity\":1,\"Password\":\"vle123\",\"Email\":\"9876543210\"}");
        Notification approved = posted();
        assertTrue(text(approved), text(approved).startsWith("Congratulations! Your registration"));
        Intent login = tapIntent(approved);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("vle123", login.getStringExtra("password"));
        assertEquals("9876543210", login.getStringExtra("email"));

        // Kind 5 builds its text from LeadID, Name and PhoneNo, as the exact sentence below shows.
        push("{\"activity\":5,\"LeadID\":\"7\",\"Name\":\"Suresh\",\"PhoneNo\":\"9000000001\"}");
        Notification lead = posted();
        assertEquals("c-eServe", lead.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your lead no # 7 has been allocated to Mr. Suresh, Phone Number: 9000000001. He will get in touch with you.", text(lead));
        assertEquals(CustomerLeadActivity.class.getName(), tapIntent(lead).getComponent().getClassName());

        push("{\"activity\":12,\"LeadID\":\"9\"}");
        Notification referral = posted();
        assertTrue(text(referral), text(referral).startsWith("Thank-you for your referral id #9."));
        assertEquals(ReferralLeadActivity.class.getName(), tapIntent(referral).getComponent().getClassName());

        push("{\"activity\":10,\"LeadID\":\"9\",\"Amount\":\"500\"}");
        Notification credit = posted();
        assertTrue(text(credit), text(credit).contains("credited with Rs 500"));
        assertEquals(PowerCircleDashboardActivity.class.getName(), tapIntent(credit).getComponent().getClassName());
        // opening the referral screen from the tap clears the notifications
        start(tapIntent(referral));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void newsPushWithAnImageShowsTheDownloadedPicture() throws Exception {
        push("{\"activity\":14,\"ImageName\":\"excavator_launch.jpg\",\"Title\":\"New 320D2 excavator\"}");
        // The picture notification can be posted after the wake lock is released, so the test
        // waits for it.
        waitFor(() -> shadowOf(notifications).size() == 1);
        Notification news = posted();
        assertEquals("New 320D2 excavator", news.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Bitmap picture = (Bitmap) news.extras.get(Notification.EXTRA_PICTURE);
        // 320 is the width of the image the server returns for that name.
        assertEquals(320, picture.getWidth());
        assertEquals(SplashScreenActivity.class.getName(), tapIntent(news).getComponent().getClassName());
    }

    @Test
    public void pushOfAnUnknownKindPostsNothing() throws Exception {
        // Kind 3 is not one the handler posts for, so the count stays at zero.
        push("{\"activity\":3,\"LeadID\":\"7\"}");
        assertEquals(0, shadowOf(notifications).size());
    }
}
