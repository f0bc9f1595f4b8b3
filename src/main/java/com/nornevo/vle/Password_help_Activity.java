/*
 * Asks for a mobile number and POSTs it with a key to the forgot-password endpoint through Volley,
 * showing a progress dialog while waiting. The reply's "Status" decides the outcome: "1" shows a
 * confirmation dialog whose OK opens GeneratePassword with the number, and "0" shows a toast
 * asking for a registered number. Before wiring the button, onCreate sets the resources' locale to
 * the language code stored in the "MyPrefs" preferences.
 */
package com.nornevo.vle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nornevo.vle.image.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Password_help_Activity extends Activity {
    private static final String TAG = "PasswordHelpActivity";

    EditText mobilenum,customercode;
    String mobilenumstr,customercodestr;
    ProgressDialog pdialog =null;
    Utils utils;
    public static final String MyPREFERENCES = "MyPrefs" ;
SharedPreferences languagePrefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_help_);

        Button forgotPassBtn = (Button) findViewById(R.id.forgotpassbtn);
        mobilenum = (EditText) findViewById ( R.id.passhelpmobilenum );

        languagePrefs = getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        languagePrefs = getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);

        // The code is read under the "lllll" key, with an empty string when nothing is stored.
        getlocale(this,languagePrefs.getString("lllll",""));

        forgotPassBtn.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View view){

                mobilenumstr = mobilenum.getText ().toString().trim();

                // The number is trimmed first, so input of only spaces counts as empty and no
                // request is sent.
                if(mobilenumstr.equals("")){
                    Toast.makeText( Password_help_Activity.this , "Please enter mobile",Toast.LENGTH_SHORT).show();



                } else {

                        PassWordHelp ();

                }
            }
        } );
    }

    StringRequest stringRequest;
    /**
     * Each call builds a new request and a new queue. The progress dialog can be cancelled by the
     * user, and both the response and the error listener dismiss it.
     */
    public void PassWordHelp () {
        String url = getString ( R.string.server_base_url ) + (getString ( R.string.EmitraForgotPassword ));
        pdialog = ProgressDialog.show(Password_help_Activity.this, "", "Please wait...", true);
        pdialog.setCancelable(true);
        {

            stringRequest = new StringRequest ( Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e ( "onResponse",response );

                            // parseForgotPasswordResponse dismisses pdialog itself for "1" and "0". The dismiss
                            // after it covers any other status and a JSON error.
                            parseForgotPasswordResponse ( response );
                            pdialog.dismiss ();


                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d ( TAG, "onErrorResponse: "+error );
                            pdialog.dismiss ();
                            Toast.makeText ( Password_help_Activity.this, "Please try again", Toast.LENGTH_LONG ).show ();

                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();



                        params.put("Mobile", mobilenumstr);
                        params.put("Key", "YOUR_API_KEY");
                    Log.e ( "Password Help : ","getParams: "+params.keySet() );

                    return params;
                }


            };





            final RequestQueue requestQueue = Volley.newRequestQueue ( Password_help_Activity.this );
            // Stops the queue once its only request finishes, so each call's queue does not keep
            // its worker threads running.
            requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
            // Initial timeout of 300000 ms, with Volley's default retry count and backoff
            // multiplier.
            int socketTimeout = 300000;//5 minutes
            RetryPolicy policy = new DefaultRetryPolicy ( socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT );
            stringRequest.setRetryPolicy ( policy );
            requestQueue.add ( stringRequest );
        }

    }
    /**
     * Status is compared as a string. A status other than "1" or "0" does nothing here, and a
     * reply that is not JSON or lacks Status is only logged; in both cases the caller's dismiss
     * closes the dialog.
     */
    public void parseForgotPasswordResponse(String response) {

        try {
            JSONObject obj = new JSONObject ( response );
            String status = obj.getString ( "Status" );
            if (status.equals ( "1" )) {
                pdialog.dismiss ();
                AlertDialog.Builder builder = new AlertDialog.Builder ( Password_help_Activity.this );
                builder.setMessage ( "OTP sent Successfully on Registered mobile" );
                builder.setCancelable ( true );
                builder.setPositiveButton ( "OK",
                        new DialogInterface.OnClickListener () {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                   // Closes the alert, then passes the number as "mobnum" and the
                                   // shown message as "text"; this activity stays on the back
                                   // stack.
                                   dialog.cancel ();

                                    Intent i = new Intent(Password_help_Activity.this, GeneratePassword.class);
                                    i.putExtra ( "mobnum", mobilenumstr );
                                    i.putExtra ( "text", "OTP sent Successfully on Registered mobile" );
                                    startActivity(i);
                                }

                        } );
                AlertDialog alert = builder.create ();
                alert.show ();

            }
                if (status.equals ( "0" )) {

                    pdialog.dismiss ();
                    Toast.makeText ( Password_help_Activity.this, "Please enter registered mobile number", Toast.LENGTH_SHORT ).show ();
                }


        } catch (JSONException e) {
            e.printStackTrace ();
        }

    }
    Locale locale;
    /**
     * Builds a Locale from the code, puts it in the current resources configuration and applies it
     * with updateConfiguration.
     */
    public void getlocale(Context c, String s){
        locale=new Locale(s);

        Resources resources = getResources();

        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
    }
}
