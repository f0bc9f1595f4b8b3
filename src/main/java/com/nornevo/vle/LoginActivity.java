/*
 * Drives the sign-in screen: it restores a credential pair from the launching intent or from
 * LMSPreferenceData, posts it through ConnectServer in a UserLoginTask, stores the returned
 * contact profile and then opens the dashboard or the password-change screen. A second path posts
 * the typed mobile number with Volley to request an OTP, then swaps the form to show the password
 * field and sign-in button. The chosen UI language is kept under the key "lllll" in the MyPrefs
 * preferences and applied through getlocale before the layout is inflated and before several
 * screen switches. Alongside this it reuses or obtains a GCM registration id that the login
 * request sends, and keeps a scrolling news ticker refreshed by a local "NewsUpdateEvent"
 * broadcast while the screen is resumed.
 */
package com.nornevo.vle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nornevo.vle.connection.ConnectServer;
import com.nornevo.vle.connection.NetworkState;
import com.nornevo.vle.data.LMSPreferenceData;
import com.nornevo.vle.data.RawData;
import com.nornevo.vle.gcmconnections.GcmIntentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the loader callbacks so populateAutoComplete can fill the id field from the device
 * owner's profile e-mails. Several fields below are written on AsyncTask worker threads and read
 * on the UI thread, among them regid, userName and the preference store.
 */
public class LoginActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String EXTRA_MESSAGE = "message";
    Context context = null;
    ProgressDialog pdialog = null;
    ProgressDialog progress;
    private DownloadManager dm;
    private long enqueue;
    // UI references.
    private AutoCompleteTextView mEmployeeIdEditText;
    private EditText mPasswordView;
    private TextView mForgotPassword;
    private TextView newsTextView;
    /**
     * Set only while a login request is in flight: attemptLogin returns early while it is
     * non-null, and onPostExecute or onCancelled clear it, so at most one UserLoginTask runs at a
     * time.
     */
    private UserLoginTask mAuthTask = null;
    private ProgressBar pbLoader;
    private Button signInButton = null;
    private Button registerButton = null;
    private LMSPreferenceData lmsPreferenceData = null;

    String gcmemail;
    String gcmpassword;
    String selectedLanguage;
    SharedPreferences prefs;
    public static final String MyPREFERENCES = "MyPrefs";
    Button registration;
    GoogleCloudMessaging gcm;
    /**
     * Get from GCM to identify your app
     */
    String regid;
    /**
     * Sender ID (project number) used for GCM registration.
     */
    String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCMDemo";
    AtomicInteger msgId = new AtomicInteger();
    SharedPreferences sharedPref;
    /**
     * Keys in the preferences file named after this class; the version code stored beside the id
     * lets getRegistrationId discard an id that an older build saved.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Request code handed to the Play Services error dialog so its result can be told apart from
     * other activity results.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private List<String> newsList;
    /**
     * Five tabs placed on both sides of each news delimiter so that ticker items scroll with a
     * visible gap between them.
     */
    public static final String spaceString = "\t\t\t\t\t";
    private StringBuilder displayString = null;
    /**
     * Shown when the news list is null or builds into empty text, for example when RawData holds
     * an empty list.
     */
    public static final String emptyString = "No News Found\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tNo News Found\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";
    StringRequest stringRequest;
    /**
     * Runs on each local "NewsUpdateEvent" broadcast while registered between onResume and
     * onPause, rebuilding the ticker from RawData's current list; unlike onResume it also falls
     * back to emptyString when the list is null.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            newsList = RawData.getNewsList();
            displayString = generateNewsString(newsList);
            if (displayString != null && displayString.length() > 0)
                newsTextView.setText(displayString);
            else
                newsTextView.setText(emptyString);
        }
    };
    String storedlanguage, savedlanguage;
    SharedPreferences languagePrefs;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; it enables the title-bar spinner that UserLoginTask
        // toggles with setProgressBarIndeterminateVisibility.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        languagePrefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        languagePrefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        // Applies the saved language code before setContentView so the layout inflates with that
        // locale's strings.
        getlocale(this, languagePrefs.getString("lllll", ""));
        setContentView(R.layout.activity_login);
        // Set up the login form.
        context = this;

        // Holds the profile copied from the login response and the remembered credentials used for
        // automatic sign-in on the next launch.
        lmsPreferenceData = new LMSPreferenceData(context);

        // Cancelling the notification.
        GcmIntentService.cancelNotification(context);

        //Obtain the value from intent if user is came here to change the password
        gcmpassword = getIntent().getStringExtra("password");
        // Both extras come from an intent that reopens this screen for a password change; when
        // both are non-empty, onCreate signs in at once and a success then opens ChangePassword
        // instead of the dashboard.
        gcmemail = getIntent().getStringExtra("email");
        // Check device for Play Services APK.

        if (checkPlayServices()) {
            // gcm is fetched here only when Play Services is available; registerInBackground
            // fetches it itself if it is still null.
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId(context);
            // An empty id means nothing was stored or an older versionCode stored it, so a fresh
            // registration runs on a worker thread; a login started later in onCreate does not
            // wait for it and sends whatever regid holds at that moment.
            if (regid.isEmpty()) {
                new registerInBackground().execute();
            }
        } else {
            // By this point checkPlayServices has already shown a recovery dialog or finished the
            // activity.
            Toast.makeText(context, "Your Play services is not working", Toast.LENGTH_SHORT).show();
        }
        mEmployeeIdEditText = (AutoCompleteTextView) findViewById(R.id.employeeID);
        // Pre-fills the id field from the intent extra; without the extra, null leaves the field
        // empty.
        mEmployeeIdEditText.setText(gcmemail);
        signInButton = ((Button) findViewById(R.id.signInButton));

        spnselectlanguage = findViewById(R.id.spnselectlanguage);

        // Index 0 is a prompt entry, and the listener below matches on these exact strings, so
        // renaming an entry also needs its branch changed.
        String[] languages = new String[]{"Select Language", "English", "Hindi"};
        // Setting the ArrayAdapter data on the Spinner
        ArrayAdapter<String> languageAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, languages);
        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnselectlanguage.setAdapter(languageAdapter);

        // The Spinner reports its initial position 0 once the adapter is set, which lands in the
        // prompt branch and rewrites the saved code unchanged, so a restart does not loop. Picking
        // English or Hindi saves "en" or "hi" and restarts the activity, so onCreate applies the
        // new locale, and the new spinner again shows the prompt.
        spnselectlanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                selectedLanguage = adapterView.getItemAtPosition(i).toString();

                if (selectedLanguage.equals("Select Language")) {
                    // Reads the current code and writes it straight back, so choosing the prompt
                    // keeps whatever language was saved before.
                    String savedLanguage = languagePrefs.getString("lllll", "");

                    languagePrefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = languagePrefs.edit();
                    editor.putString("lllll", savedLanguage);
                    editor.apply();
                    editor.commit();
                } else {

                    if (selectedLanguage.equals("English")) {
                        languagePrefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = languagePrefs.edit();
                        editor.putString("lllll", "en");
                        editor.apply();
                        editor.commit();
                        // Restarting is what makes the new code take effect, because getlocale
                        // runs at the top of onCreate before the layout is inflated.
                        restartactivity();
                    } else if (selectedLanguage.equals("Hindi")) {
                        languagePrefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = languagePrefs.edit();
                        editor.putString("lllll", "hi");
                        editor.apply();
                        editor.commit();
                        restartactivity();
                    } else {
                        languagePrefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

                        SharedPreferences.Editor editor = languagePrefs.edit();
                        editor.putString("lllll", "en");
                        editor.apply();
                        editor.commit();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        findViewById(R.id.btn_registration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reapplies the saved language to this activity's resources before
                // RegistrationActivity starts.
                getlocale(LoginActivity.this, languagePrefs.getString("lllll", ""));

                Intent registrationIntent = new Intent(LoginActivity.this, RegistrationActivity.class);
                startActivity(registrationIntent);
            }
        });

        findViewById(R.id.btn_sendotp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires at least 10 characters before an OTP is requested: "98765" only shows
                // the validation toast, while a 10-digit number calls SendOTP.
                if (mEmployeeIdEditText.getText().toString().length() >= 10 && !mEmployeeIdEditText.getText().toString().equals("")) {
                    SendOTP();
                } else {
                    Toast.makeText(context, getString(R.string.validmobile), Toast.LENGTH_SHORT).show();
                }
            }
        });

        mPasswordView = (EditText) findViewById(R.id.password);
        // Pre-fills the password from the intent extra, which is paired with the email extra above
        // for the automatic sign-in.
        mPasswordView.setText(gcmpassword);

        mForgotPassword = (TextView) findViewById(R.id.login_txt_forgot);
        mForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same locale refresh as the registration button, here done before opening the
                // password help screen.
                getlocale(LoginActivity.this, languagePrefs.getString("lllll", ""));

                Intent passwordHelpIntent = new Intent(LoginActivity.this, Password_help_Activity.class);
                startActivity(passwordHelpIntent);

            }
        });

        pbLoader = (ProgressBar) findViewById(R.id.progressBar_login);
        // Both a hardware Enter key and the keyboard's Done action submit the form, and returning
        // true consumes the event. Enter can arrive as both a press and a release event; the
        // mAuthTask guard in attemptLogin stops the second call from starting another task.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean isEnterDown = false;
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    isEnterDown = true;
                }

                if (isEnterDown || id == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                    return true;
                }
                return false;

            }
        });
        // Automatic sign-in when the screen was opened with both credential extras.
        if (gcmemail != null && gcmpassword != null && gcmemail.length() > 0 && gcmpassword.length() > 0) {
            attemptLogin();
        }
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
                // The button stays disabled while the request runs and UserLoginTask.onPostExecute
                // enables it again, which blocks repeated taps.
                signInButton.setEnabled(false);
            }
        });

        newsTextView = (TextView) findViewById(R.id.MarqueeText);
        // A marquee TextView only scrolls while it is selected, so this starts the ticker.
        newsTextView.setSelected(true);
        newsTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DisplayNewsActivity.class);
                startActivity(intent);

            }
        });
        // Restores the credentials saved after an earlier successful login and submits them. If
        // the intent extras already started a task, this attemptLogin returns at the mAuthTask
        // guard, and that running task keeps the values it captured even though the fields are
        // overwritten here.
        if (lmsPreferenceData.getStoredBooleanValue("isLoggedIn")) {
            String storedUsername = lmsPreferenceData.getStoredValue("UserEmailId");
            String storedPassword = lmsPreferenceData.getStoredValue("Password");
            if (storedUsername != null && storedPassword != null && storedUsername.length() > 0 && storedPassword.length() > 0) {
                mEmployeeIdEditText.setText(storedUsername);
                mPasswordView.setText(storedPassword);
                attemptLogin();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * On API 14 and above the owner's profile e-mails load through the loader callbacks below; on
     * API 8 to 13 SetupEmailAutoCompleteTask reads every contact e-mail instead; older versions
     * get no suggestions.
     */
    private void populateAutoComplete() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Use ContactsContract.Profile (API 14+)
            getLoaderManager().initLoader(0, null, this);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            new SetupEmailAutoCompleteTask().execute(null, null);
        }
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If the employee id is missing, the error is presented and no
     * actual login attempt is made.
     */
    public void attemptLogin() {
        // Returning here keeps a second tap, Enter event or automatic sign-in from starting a
        // parallel request.
        if (mAuthTask != null) {
            return;
        }
        // Reset errors.
        mEmployeeIdEditText.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String employeeid = mEmployeeIdEditText.getText().toString();
        String password = mPasswordView.getText().toString();

        // Only the id is checked for emptiness; the password is sent exactly as typed, including
        // an empty one.
        boolean cancel = false;
        View focusView = null;

        // Check for a non-empty employee id.
        if (TextUtils.isEmpty(employeeid)) {
            mEmployeeIdEditText.setError(getString(R.string.error_field_required));
            focusView = mEmployeeIdEditText;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            mAuthTask = new UserLoginTask(employeeid, password);
            // The UserLoginTask constructor has already shown both progress indicators; execute
            // runs doInBackground off the UI thread and delivers the status to onPostExecute.
            mAuthTask.execute((Void) null);
        }
    }

    /**
     * Accepts more than three characters: "abcd" passes and "abc" fails.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 3;
    }

    /**
     * The index constants must match the column order in PROJECTION, since onLoadFinished reads
     * the cursor by these positions. Phone.NUMBER names the same generic data column that holds
     * the address on rows of the e-mail type selected in onCreateLoader.
     */
    private interface ProfileQuery {
        String[] PROJECTION = {Phone.NUMBER, Phone.IS_PRIMARY,};
        int ADDRESS = 0;
        int IS_PRIMARY = 1;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Queries the owner profile's data rows, keeps only the e-mail MIME type and sorts primary
        // addresses first.
        return new CursorLoader(this, Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, Contacts.Data.CONTENT_DIRECTORY), ProfileQuery.PROJECTION,
                ContactsContract.Contacts.Data.MIMETYPE + " = ?",
                new String[]{Email.CONTENT_ITEM_TYPE}, Contacts.Data.IS_PRIMARY + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        List<String> emailAddresses = new ArrayList<String>();
        // With an empty cursor moveToFirst leaves it after the last row, so the loop never runs
        // and an empty list reaches the adapter.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            emailAddresses.add(cursor.getString(ProfileQuery.ADDRESS));
            cursor.moveToNext();
        }
        addEmailsToAutoComplete(emailAddresses);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    /**
     * Replaces the id field's suggestion adapter each time, so only the latest list is offered.
     */
    private void addEmailsToAutoComplete(List<String> emailAddressCollection) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(LoginActivity.this, android.R.layout.simple_dropdown_item_1line,
                emailAddressCollection);
        mEmployeeIdEditText.setAdapter(adapter);
    }

    class SetupEmailAutoCompleteTask extends AsyncTask<Void, Void, List<String>> {

        @Override
        protected List<String> doInBackground(Void... voids) {
            ArrayList<String> emailAddressCollection = new ArrayList<String>();
            // Get all emails from the user's contacts and copy them to a list.
            ContentResolver cr = getContentResolver();
            // A null projection returns every column, so the e-mail column index is looked up by
            // name for each row.
            Cursor emailCur = cr.query(Email.CONTENT_URI, null, null, null, null);
            while (emailCur.moveToNext()) {
                String email = emailCur.getString(emailCur.getColumnIndex(Email.DATA));
                emailAddressCollection.add(email);
            }
            emailCur.close();

            return emailAddressCollection;
        }

        @Override
        protected void onPostExecute(List<String> emailAddressCollection) {
            addEmailsToAutoComplete(emailAddressCollection);
        }
    }

    /**
     * Requests a password reset for the entered employee id.
     */
    private class SendResetPW extends AsyncTask<Void, Void, Integer> {
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog blocks the form until onPostExecute dismisses it.
            progress = new ProgressDialog(context);
            progress.setTitle(getResources().getString(R.string.progress_dialog_title));
            progress.setCancelable(false);
            progress.setMessage(getResources().getString(R.string.progress_dialog_message));
            progress.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int status;
            try {
                ConnectServer server = new ConnectServer(context);
                List nameValuePairs = new ArrayList<>();
                String url = getString(R.string.server_base_url) + getString(R.string.url_GetForgotpasswordData);
                // The same trimmed input is sent both as Email and as EmployeeID.
                nameValuePairs.add(new BasicNameValuePair("Email", mEmployeeIdEditText.getText().toString().trim()));
                nameValuePairs.add(new BasicNameValuePair("EmployeeID", mEmployeeIdEditText.getText().toString().trim()));
                nameValuePairs.add(new BasicNameValuePair("IsEmployee", "False"));
                // Any failure here or in the JSON parse below, such as no connection or a missing
                // "Status" key, is caught and reported as 0, which shows "Sending failed".
                response = server.httpResponseToString(server.getResponse(url, nameValuePairs).getEntity().getContent());
                status = new JSONObject(response).getInt("Status");
            } catch (Exception e) {
                e.printStackTrace();
                status = 0;
            }
            return status;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progress.dismiss();
            // Besides RawData.SUCCESS, the only other status given its own message is 2, meaning
            // the id did not match.
            if (result == RawData.SUCCESS) {
                new AlertDialog.Builder(context)
                        .setMessage("Your password change request has been submitted.  Our representative will contact you for new password.")
                        .setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            } else if (result == 2) {
                Toast.makeText(context, "Email or Employee ID not matching, please confirm and try again.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "Sending failed. Please retry.", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Integer> {
        private String employeeId;
        private String password;
        /**
         * Set only when the server reports a different build, and read by the update dialog's OK
         * button.
         */
        private String downloadLink;

        UserLoginTask(String employeeId, String password) {
            this.password = password;
            this.employeeId = employeeId;

            // The constructor runs on the thread that creates the task, the UI thread in
            // attemptLogin, so it can change views here.
            setProgressBarIndeterminateVisibility(true);
            pbLoader.setVisibility(View.VISIBLE);
        }

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask hands results from the
         * worker to the UI thread, so the value set here is the one seen there.
         */
        private String userName;

        @Override
        protected Integer doInBackground(Void... params) {

            // Stays 0 if anything throws before the server status is read, which sends
            // onPostExecute to the network error toast.
            int status = 0;


            try {

                String response_string;
                ConnectServer server = new ConnectServer(LoginActivity.this);

                String url = getString(R.string.server_base_url) + getString(R.string.URL_GetEmitraOTPLogin);

                // versionName is sent with the login and compared with the server's BuildVersion,
                // unlike the GCM code, which tracks versionCode.
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String version = pInfo.versionName;


                // regid may still be empty here if background registration has not finished or has
                // failed.
                HttpResponse result = server.login(url, employeeId, password, regid, NetworkState.getMacAddress(context), version);

                response_string = server.httpResponseToString(result.getEntity().getContent());

                JSONObject resObject = new JSONObject(response_string);
                status = resObject.getInt("Status");

                if (status == RawData.SUCCESS) {

                    JSONArray userdetails = resObject.getJSONArray("ContactDetails");

                    String buildVersion = resObject.getString("BuildVersion");
                    // Any case-insensitive difference triggers the update path: server "1.4"
                    // against an installed "1.3" gives -1, stores the download link and returns
                    // before any profile data is written.
                    if (!buildVersion.equalsIgnoreCase(version)) {
                        status = -1;
                        downloadLink = resObject.getString("Applink");
                        return status;
                    }

                    // Only the first contact in the array is stored.
                    JSONObject data = userdetails.getJSONObject(0);

                    userName = data.getString("ContactName");
                    lmsPreferenceData.storeIt("CustomerID", data.getString("CustomerID"));
                    lmsPreferenceData.storeIt("ContactID", data.getString("ContactID"));
                    lmsPreferenceData.storeIt("ContactName", userName);
                    lmsPreferenceData.storeIt("ContactPhoneNo", data.getString("ContactPhoneNo"));
                    lmsPreferenceData.storeIt("ContactMobileNo", data.getString("ContactMobileNo"));
                    lmsPreferenceData.storeIt("ContactEmail", data.getString("ContactEmail"));
                    lmsPreferenceData.storeIt("ContactDistrictID", data.getString("ContactDistrictID"));
                    lmsPreferenceData.storeIt("ContactCity", data.getString("ContactCity"));
                    lmsPreferenceData.storeIt("CompanyName", data.getString("CompanyName"));
                    lmsPreferenceData.storeIt("Address", data.getString("Address"));
                    lmsPreferenceData.storeIt("PinCode", data.getString("PinCode"));
                    lmsPreferenceData.storeIt("VLEUserType", data.getString("VLEUserType"));
                    // Copies each field under its own name. A missing key throws JSONException,
                    // but status already holds the server's value, so the catch returns that value
                    // with only the keys before it stored.
                    for (String key : new String[]{"Email", "Address1", "Address2", "DistrictID", "City", "PhoneNo",
                            "MobileNo", "Fax", "Designation", "Language", "DepartmentID", "FOPID"}) {
                        lmsPreferenceData.storeIt(key, data.getString(key));
                    }

                    // selectedLanguage is read on the worker thread; it is stored only when the
                    // spinner still shows the prompt entry.
                    if (selectedLanguage.equals("Select Language")) {
                        lmsPreferenceData.storeIt("Selectedlanguage", selectedLanguage);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return (status);
        }

        @Override
        protected void onPostExecute(final Integer result) {
            // Cleared first so that any later attempt is accepted whatever the outcome.
            mAuthTask = null;
            setProgressBarIndeterminateVisibility(false);
            pbLoader.setVisibility(View.GONE);
            signInButton.setEnabled(true);
            // Opening ChangePassword depends only on the password extra from the launching intent;
            // every other success goes to the dashboard.
            if (result == RawData.SUCCESS) {
                if (gcmpassword != null && gcmpassword.length() > 0) {
                    Intent goNextIntent = new Intent(context, ChangePassword.class);
                    getlocale(LoginActivity.this, languagePrefs.getString("lllll", ""));
                    startActivity(goNextIntent);
                } else {
                    getlocale(LoginActivity.this, languagePrefs.getString("lllll", ""));

                    Intent goNextIntent = new Intent(context, LeadDashboardActivity.class);
                    startActivity(goNextIntent);
                }
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // Saved after the next screen starts; these three values drive the automatic
                // sign-in in onCreate on later launches.
                lmsPreferenceData.storeIt("UserEmailId", employeeId);
                lmsPreferenceData.storeIt("Password", password);
                lmsPreferenceData.storeIt("isLoggedIn", true);

                if (userName != null) {
                    Toast.makeText(context, "Welcome, " + userName, Toast.LENGTH_LONG).show();
                }

                // Finishing removes the login screen, so Back from the next screen does not return
                // here.
                finish();
            } else if (result > 1) {
                mPasswordView.setError(getString(R.string.error_incorrect_password));
                mPasswordView.requestFocus();
            } else if (result == -1) {
                getlocale(LoginActivity.this, languagePrefs.getString("lllll", ""));
                new AlertDialog.Builder(context).setTitle("Update Required")
                        .setMessage("Please update to continue using application")
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the server-supplied link with ACTION_VIEW, leaving the download to
                        // whichever app handles that link.
                        downloadNewBuild(downloadLink);
                        dialog.dismiss();
                    }
                }).show();
            } else {
                Toast.makeText(context, "There seems some problem with your network. Please Try again", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {
            // Clearing the guard here lets a new attempt start after a cancelled task.
            mAuthTask = null;
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // Returns false whenever Play Services is not ready: for a recoverable error a resolution
        // dialog is shown, otherwise the activity finishes.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Gets the current registration ID for application on GCM service.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    private String getRegistrationId(Context context) {
        // Uses a separate preferences file named "LoginActivity", not MyPrefs, so GCM state and
        // the language setting are stored apart.
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            // versionCode increases with each release, which is what the stored-id comparison
            // relies on.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously, which is fine because this runs on registerInBackground's
        // worker thread.
        editor.commit();
    }

    private SharedPreferences getGCMPreferences(Context context) {
        // getSimpleName gives "LoginActivity" as the file name.
        return getSharedPreferences(LoginActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private class registerInBackground extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String msg = "";
            try {
                // gcm is still null when onCreate skipped Play Services setup, so it is fetched
                // here; if that throws, the task returns the error text without registering.
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(context);
                }
            } catch (Exception ex) {
                return "Error :" + ex.getMessage();
            }
            try {
                // register makes a blocking network call; if it throws, nothing is stored and
                // regid keeps its earlier value, so the next launch tries again.
                regid = gcm.register(SENDER_ID);
                msg = "Device registered, registration ID=" + regid;

                // Persist the regID - no need to register again.
                storeRegistrationId(context, regid);
            } catch (Exception ex) {

            }
            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
        }
    }

    /**
     * Hands the update link to whichever app handles ACTION_VIEW for it.
     */
    private void downloadNewBuild(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }


    /**
     * Opens the system list of downloads.
     */
    public void showDownload() {
        Intent intent = new Intent();
        intent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
        startActivity(intent);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so the ticker follows broadcasts
        // only while the screen is visible, and the two calls must stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("NewsUpdateEvent"));
        newsList = RawData.getNewsList();
        // A null list leaves the ticker text unchanged.
        if (newsList != null) {
            displayString = generateNewsString(newsList);
            if (displayString != null && displayString.length() > 0)
                newsTextView.setText(displayString);
            else
                newsTextView.setText(emptyString);
        }
    }

    /**
     * Builds ["A","B"] into "A", padding, delimiter, padding, "B", padding, delimiter, padding, so
     * the delimiter also follows the last item and separates it from the first when the marquee
     * wraps. An empty list gives an empty builder, which callers replace with emptyString; a null
     * list gives null.
     */
    private StringBuilder generateNewsString(List<String> list) {
        StringBuilder builder = null;
        if (list != null) {
            builder = new StringBuilder();
            for (String str : list) {
                builder.append(str);
                builder.append(spaceString + getString(R.string.news_delimiter) + spaceString);
            }
        }
        return builder;
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    Spinner spnselectlanguage;

    /**
     * Changes the configuration of this activity's resources, so strings loaded after this call
     * use the new language; views that are already inflated keep their text.
     */
    public void getlocale(Context context, String language) {
        locale = new Locale(language);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
    }

    /**
     * Reuses the launching intent, so any email and password extras are delivered again and the
     * new instance repeats their automatic sign-in. The zero transitions and the NO_ANIMATION flag
     * make the restart look instant.
     */
    public void restartactivity() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);

    }

    /**
     * After the default handling finishes the activity, the saved language is reset to "en" and
     * applied, so the next launch starts in English.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        languagePrefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = languagePrefs.edit();
        editor.putString("lllll", "en");
        editor.apply();
        editor.commit();
        getlocale(LoginActivity.this, languagePrefs.getString("lllll", ""));


        Bundle bundle = new Bundle();
        MenuFragment fragobj = new MenuFragment();
        fragobj.setArguments(bundle);

    }

    /**
     * The progress dialog can be cancelled by the user, but the request keeps running and its
     * callbacks still call dismiss.
     */
    public void SendOTP() {
        String url = getString(R.string.server_base_url)
                + getString(R.string.URL_EmitraLoginOTP);
        pdialog = ProgressDialog.show(LoginActivity.this, "", "Please wait...", true);
        pdialog.setCancelable(true);

        //Creating a string request
        stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("onResponse", response);
                        // parseSendOtpResponse already dismisses the dialog for status "0" and
                        // "1"; this dismiss also covers any other status.
                        parseSendOtpResponse(response);
                        pdialog.dismiss();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d(TAG, "onErrorResponse: " + volleyError);
                        pdialog.dismiss();

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting Parameters
                Map<String, String> params = new HashMap<>();
                // The number is read when Volley builds the request body, not when SendOTP is
                // called.
                params.put("Mobile", mEmployeeIdEditText.getText().toString());
                params.put("Key", "YOUR_API_KEY");
                Log.e("Password Help : ", "getParams: " + params.get("Mobile"));
                return params;
            }
        };
        // Creating a Request Queue
        final RequestQueue requestQueue = Volley.newRequestQueue(LoginActivity.this);
        // Each call creates its own queue, and this listener stops it after its single request
        // finishes, so its threads do not outlive the request.
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());

        // Setting request timeout
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to the queue
        requestQueue.add(stringRequest);
    }

    /**
     * Status is compared as a string; getString converts a numeric 1 to "1", so both JSON forms
     * work, and any other value shows no message.
     */
    public void parseSendOtpResponse(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);

            String Status = jsonObject.getString("Status");
            if (Status.equals("1")) {
                pdialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);

                builder.setMessage("OTP sent Successfully on Registered mobile")
                        .setCancelable(true)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Swaps the form from mobile entry to password entry; the hidden
                                // id field still holds the mobile number, which attemptLogin sends
                                // as the employee id.
                                mPasswordView.setVisibility(View.VISIBLE);
                                mEmployeeIdEditText.setVisibility(View.GONE);
                                signInButton.setVisibility(View.VISIBLE);
                                findViewById(R.id.btn_sendotp).setVisibility(View.GONE);
                                findViewById(R.id.entermobile).setVisibility(View.GONE);

                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            }

            if (Status.equals("0")) {
                pdialog.dismiss();
                Toast.makeText(LoginActivity.this, getString(R.string.mobilevalidation), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(LoginActivity.this, "There seems some problem with your network. Please Try again", Toast.LENGTH_LONG).show();
        }
    }
}
