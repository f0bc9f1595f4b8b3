/*
 * Handles incoming cloud-messaging intents on a worker thread and turns each message payload into
 * a status-bar notification. onHandleIntent checks the message type and, when the extras are not
 * empty, passes them to sendNotification, then releases the wake lock held by the broadcast
 * receiver. sendNotification parses the "message" extra as JSON and uses its "activity" code to
 * pick both the text and the screen that a tap opens. News items that name an image go to
 * GetImage, which downloads the picture off the main thread and then posts a picture notification.
 * All notifications share one id, so each new one replaces the last.
 */
package com.nornevo.vle.gcmconnections;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nornevo.vle.CustomerLeadActivity;
import com.nornevo.vle.LoginActivity;
import com.nornevo.vle.PowerCircleDashboardActivity;
import com.nornevo.vle.R;
import com.nornevo.vle.ReferralLeadActivity;
import com.nornevo.vle.SplashScreenActivity;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

/**
 * IntentService runs onHandleIntent on a single background thread, one queued intent at a time.
 */
public class GcmIntentService extends IntentService {
    /**
     * Reassigned each time a notification is posted, both from the worker thread and from GetImage
     * on the main thread.
     */
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    /**
     * Every notify call in this class uses this id, so a later notification overwrites the one
     * still showing instead of stacking beside it.
     */
    public static final int NOTIFICATION_ID = 1;

    private final String TAG = null;

    /**
     * The string becomes the name of the worker thread that IntentService creates.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        intent.replaceExtras(extras);

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The message type picks the branch below; a type that matches none of the three branches
        // posts nothing.
        String messageType = gcm.getMessageType(intent);


        // With empty extras every branch is skipped, but control still reaches
        // completeWakefulIntent.
        if (!extras.isEmpty()) {
            // Send-error and deleted notices go through the same path as normal messages, so they
            // only show something if they carry a parseable "message" extra.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {

                sendNotification(extras);

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {

                sendNotification(extras);

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {

                Log.i(TAG,"Completed work @ " + SystemClock.elapsedRealtime());
                sendNotification(extras);
                // Only the keys are logged; the payload may carry credentials
                Log.i(TAG, "Received: " + extras.keySet());

            }
        }

        // Runs on every path through this method to release the wake lock that
        // GcmBroadcastReceiver took when it started this service.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.

    private void sendNotification(Bundle extras) {

        // Default notification sound, shared by the news notification and the status notifications
        // built below.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Tap target for the plain news notification; the switch below replaces it for the codes
        // it handles.
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {

            // The payload is a JSON string under the "message" key; a missing key, malformed JSON
            // or a missing field throws into the catch at the end, so nothing is posted.
            JSONObject obj = new JSONObject(extras.get("message").toString());
            // For example, code 6 produces the converted-lead text with LeadID inserted and opens
            // CustomerLeadActivity.
            int action_type = obj.getInt("activity");
            String str = "";
            if(action_type==14){
                // News notification: plain text, or a picture when an image name is given
                if(obj.getString("ImageName").equalsIgnoreCase("")){
                    // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0
                    // before creating this one, so a tap always delivers the newest intent and its
                    // extras.
                    PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                            intent, PendingIntent.FLAG_CANCEL_CURRENT);

                    mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setContentTitle("LMS News")
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(obj.getString("Title")) )
                                    .setContentText(obj.getString("Title"))
                                    .setOnlyAlertOnce(true)
                                    .setSound(soundUri);

                    mBuilder.setContentIntent(contentIntent);
                    mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
                }else{
                    // Hands off to a background task. The first argument is the file location
                    // resource joined with the image name, and the second is the title for the
                    // notification.
                    new GetImage().execute(getString(R.string.file_location)+obj.getString("ImageName"),obj.getString("Title"));
                }

            } else {
                switch (action_type) {
                    case 1:
                        // Code 1 forwards the payload's Email and Password fields to LoginActivity
                        // as extras on the tap intent.
                        String mPassword = obj.getString("Password");
                        String mEmail = obj.getString("Email");

                        intent = new Intent(this, LoginActivity.class);
                        intent.putExtra("password", mPassword);
                        intent.putExtra("email", mEmail);
                        str = "Congratulations! Your registration with GCPL is approved. You can now start using this app. With this app, you can create new equipment leads, referrals and create part requests. We are committed to serve you better and help for your business success.";
                        break;

                    case 4:

                        str = "Lead ID: "
                                + obj.getString("LeadID")
                                + " has been Validated by "
                                + obj.getString("UserName");
                        intent = new Intent(this, CustomerLeadActivity.class);
                        break;

                    // Fills in the lead id, the assignee's name and the phone number from the
                    // payload.
                    case 5:
                        str = "Your lead no # "
                                + obj.getString("LeadID")
                                + " has been allocated to Mr. "
                                + obj.getString("Name")
                                + ", Phone Number: "
                                + obj.getString("PhoneNo")
                                + ". He will get in touch with you.";
                        intent = new Intent(this, CustomerLeadActivity.class);
                        break;

                    case 6:
                        str = "Your lead ID " + obj.getString("LeadID") + " has been converted into opportunity. We thank you for your business.";
                        intent = new Intent(this, CustomerLeadActivity.class);
                        break;
                    case 7:

                        str = "Thank you for your interest in our product. Based on discussions with our representative , we have closed your lead no "
                                + obj.getString("LeadID")
                                + " We would be happy to assist you in any further enquiries.";
                        intent = new Intent(this, CustomerLeadActivity.class);
                        break;

                    case 8:
                        str = "Thank you for creating referral lead no "
                                + obj.getString("LeadID")
                                + " Based on discussions with referred customer, this lead is closed and no further processing is required on this lead.";
                        intent = new Intent(this, ReferralLeadActivity.class);
                        break;

                    case 9:
                        str = "Congratulations! You are a GCPL\u2019s Power Circle program member now. Please take benefits in spare parts by referring others for equipment purchases.";
                        intent = new Intent(this, PowerCircleDashboardActivity.class);
                        break;
                    case 10:
                        str = "Thank you for your referral lead # "
                                + obj.getString("LeadID")
                                + " Based on Power Circle discount program, your customer account with GCPL is credited with Rs "
                                + obj.getString("Amount")
                                + " This amount will be automatically adjusted when you place spare parts purchase order with us.";
                        intent = new Intent(this, PowerCircleDashboardActivity.class);
                        break;
                    case 11:
                        str = "Thank you for your referral. Unfortunately this customer is already working with us. So this referral cannot be processed further at this point.  We appreciate your help in creating the referral.";
                        intent = new Intent(this, PowerCircleDashboardActivity.class);
                        break;
                    case 12:
                        str = "Thank-you for your referral id #"
                                + obj.getString("LeadID")
                                + ". Based on our interaction with the referred customer, we are unable to proceed further with the referral. Thank-you again.";
                        intent = new Intent(this, ReferralLeadActivity.class);
                        break;
                    case 13:
                        str = "Thank you for your interest in our products. Based on interaction with your contact, we are closing lead id #"
                                + obj.getString("LeadID") + " for now. We thank you again.";
                        intent = new Intent(this, CustomerLeadActivity.class);
                        break;
                    // Any code the switch does not list, including 2 and 3, leaves str empty.
                    default:
                        str = "";
                        break;
                }

                // An empty str means no notification is posted for this message.
                if (!str.equalsIgnoreCase("")) {
                    PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                            intent, PendingIntent.FLAG_CANCEL_CURRENT);

                    mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);

                    // Same layout as the plain news notification, but the selected message is both
                    // the collapsed text and the expanded big text.
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setContentTitle("c-eServe")
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(str))
                                    .setContentText(str)
                                    .setOnlyAlertOnce(true)
                                    .setSound(soundUri);

                    mBuilder.setContentIntent(contentIntent);
                    // Shares the news path's id, so it replaces any notification from this class
                    // that is still on screen.
                    mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
                }
            }
        } catch (Exception ex) {
            String exceptionStr = "Exception - " + ex;
        }
    }

    /**
     * Inner class so it can reach the service's context and mNotificationManager; the download
     * runs on a background thread and the posting on the main thread.
     */
    class GetImage extends AsyncTask<String, Void, Bitmap>
    {
        /**
         * Set in doInBackground and read in onPostExecute, which the task framework always runs
         * after doInBackground returns.
         */
        String title="";
        @Override
        protected Bitmap doInBackground(String... params) {
            // params[0] is the image URL and params[1] the title; both must be supplied.
            title=params[1];
            // try-with-resources closes the stream after decoding; a bad URL, network error or
            // undecodable data yields null.
            try (InputStream in = new URL(params[0]).openConnection().getInputStream())
            {
                return BitmapFactory.decodeStream(in);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            try{
                // A null bitmap throws here and falls to the catch, so a failed download posts no
                // notification.
                Log.i("image result",result.toString());
                // Tapping the picture notification opens SplashScreenActivity, matching the plain
                // news notification.
                Intent intent = new Intent(getApplicationContext(),SplashScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                        intent, PendingIntent.FLAG_CANCEL_CURRENT);

                mNotificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                final Uri default_notification_uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // When expanded, the notification shows the downloaded bitmap with the title as
                // summary text.
                NotificationCompat.BigPictureStyle bps=new NotificationCompat.BigPictureStyle();
                bps.bigPicture(result);
                bps.setBigContentTitle("GCPL News");
                bps.setSummaryText(title);
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(getApplicationContext())
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(title )
                                .setStyle(bps)
                                .setSound(default_notification_uri);
                mBuilder.setContentIntent(contentIntent);
                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            }catch(Exception e){
                e.getStackTrace();
            }
        }

    }
    /**
     * Clears every notification this app has posted, not only the one with NOTIFICATION_ID.
     */
    public static void cancelNotification(Context ctx) {
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
    }
}
