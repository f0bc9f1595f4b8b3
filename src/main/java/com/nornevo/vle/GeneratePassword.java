/*
 * Runs the password reset screen that follows an OTP request. The mobile number comes from the
 * "mobnum" intent extra, and the language comes from the "lllll" preference. A button click checks
 * the OTP and the two password fields and then calls PasswordGenerate. PasswordGenerate POSTs form
 * parameters with Volley and shows a progress dialog until the reply arrives.
 * parseResetPasswordResponse reads the JSON "Status": "1" shows a success alert that leads to
 * LoginActivity, and "0" marks the OTP as invalid.
 */
package com.nornevo.vle;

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

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneratePassword extends AppCompatActivity {
    Button generatepassbtn;
    EditText otp, newpass, confirmpass;
    /**
     * The click handler stores trimmed copies here, but getParams reads the EditTexts again when
     * the request is sent.
     */
    String otpstr, newpassstr, confirmpassstr, mobilenumstr,IsRole;
    /**
     * Created in PasswordGenerate, then dismissed by the success, error or parse paths, whichever
     * runs first.
     */
    ProgressDialog pdialog = null;
    SharedPreferences languagePrefs;
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * Kept as a field so the response callbacks and parseResetPasswordResponse can reach the
     * in-flight request.
     */
    StringRequest stringRequest;
    String Roleid = "";
    Locale locale;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_password);

        otp = (EditText) findViewById(R.id.passhelpotp);
        newpass = (EditText) findViewById(R.id.passhelpnewmobilenum);
        confirmpass = (EditText) findViewById(R.id.passhelpconfirmpass);

        generatepassbtn = (Button) findViewById(R.id.generatepassbtn);
        // Null if the starting intent carries no "mobnum" extra; this value is sent as the Mobile
        // parameter.
        mobilenumstr = getIntent().getStringExtra("mobnum");
        languagePrefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        languagePrefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        String languageToLoad = languagePrefs.getString("lllll", "");

        // Only affects resources loaded after this call, such as the URL strings read in
        // PasswordGenerate; an empty code gives the root locale.
        getlocale(GeneratePassword.this,languageToLoad);
        generatepassbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length checks below measure the untrimmed text, so leading or trailing
                // spaces count toward each length.
                otpstr = otp.getText().toString().trim();
                newpassstr = newpass.getText().toString().trim();
                confirmpassstr = confirmpass.getText().toString().trim();

                // The OTP must be exactly six characters: "12345" or "1234567" both set the error,
                // and "123456" passes.
                if (otp.getText().toString().length() == 0 || otp.getText().toString().length() > 6 || otp.getText().toString().length() < 6) {
                    otp.setError("Invalid Otp");
                } else if (newpass.getText().toString().length() == 0 || newpass.getText().toString().length() < 5) {
                    newpass.setError("minimum 5 characters required");
                } else if (confirmpass.getText().toString().length() == 0 || confirmpass.getText().toString().length() < 5) {
                    confirmpass.setError("minimum 5 characters required");
                } else if (!(newpass.getText().toString().equals(confirmpass.getText().toString()))) {
                    Toast.makeText(GeneratePassword.this, "New password and confirm password dont match", Toast.LENGTH_SHORT).show();
                } else if (Roleid.equals("0")) {
                    Toast.makeText(GeneratePassword.this, "Please select role", Toast.LENGTH_SHORT).show();
                } else {
                    // Reached only when every check above passes.
                    PasswordGenerate();
                }
            }
        });

    }


    /**
     * Builds one POST request to the reset endpoint and runs it on a fresh queue that stops once
     * that request finishes.
     */
    public void PasswordGenerate() {


        pdialog = ProgressDialog.show(GeneratePassword.this, "", "Please wait...", true);
        // Cancelable, so Back closes the dialog, but the request keeps running.
        pdialog.setCancelable(true);

        // The endpoint is the base server URL string followed by the reset path string, joined
        // with no separator.
        String URL = getString(R.string.server_base_url) + getString(R.string.EmitraResetPassword);


        stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("onResponse", response);
                        // The response is parsed before the dismiss below. parseResetPasswordResponse
                        // dismisses the dialog itself for status "1" or "0", so this dismiss
                        // covers other statuses and unparseable bodies.
                        parseResetPasswordResponse(response);
                        // For an empty, "[]" or "null" body, the request's retry policy is
                        // replaced with a 30-second timeout plus Volley's default retry count and
                        // backoff multiplier.
                        if (response.equalsIgnoreCase("") || response.equalsIgnoreCase("[]") || response.equalsIgnoreCase("null")) {

                            DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(30 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                            stringRequest.setRetryPolicy(retryPolicy);
                        }
                        pdialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unless the error's string form is "null", the same 30-second retry policy is set
                // before the generic failure toast.
                if (!error.toString().equals("null")) {

                    DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(30 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                    stringRequest.setRetryPolicy(retryPolicy);
                }
                pdialog.dismiss();

                Toast.makeText(GeneratePassword.this, "Please try again", Toast.LENGTH_LONG).show();
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("Key", "YOUR_API_KEY");
                params.put("Mobile", mobilenumstr);
                params.put("OtpCode", otp.getText().toString().trim());
                params.put("Password", confirmpass.getText().toString().trim());


                // Logs only the parameter names, not their values.
                Log.e("Password Help : ", "getParams: " + params.keySet());

                return params;

            }
        };

        // Adding request to request queue
        final RequestQueue requestQueue = Volley.newRequestQueue(GeneratePassword.this);
        // A new queue is made for each call, so stopping it after the first finished request
        // leaves no queue running.
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(stringRequest);
    }

    /**
     * The caller always dismisses the dialog afterwards, which covers a missing Status, an unknown
     * status or a body that is not a JSON object. JSONException is only printed.
     */
    public void parseResetPasswordResponse(String response) {
        JSONObject jsonResponse;
        try {
            stringRequest.setShouldCache(false);

            jsonResponse = new JSONObject(response);
            // getString throws if "Status" is absent and turns a number into text, so {"Status":1}
            // gives "1".
            String status = jsonResponse.getString("Status");


            if (status.equals("1")) {
                pdialog.dismiss();
                AlertDialog.Builder alert = new AlertDialog.Builder(GeneratePassword.this);
                alert.setMessage("Password successfully changed");
                alert.setCancelable(true);
                // OK starts LoginActivity without finishing this activity, so it stays on the back
                // stack.
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Intent intentone = new Intent(GeneratePassword.this,
                                LoginActivity.class);
                        startActivity(intentone);
                    }
                });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }


            // Status "0" counts as a rejected OTP: the field error and toast appear, and the form
            // stays open for another try.
            if (status.equalsIgnoreCase("0")) {
                otp.setError("Invalid Otp");
                Toast.makeText(this, "Invalid otp", Toast.LENGTH_SHORT).show();
                if (pdialog.isShowing()) {
                    pdialog.dismiss();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sets the given language code as the locale on this activity's resource configuration, so
     * strings loaded afterwards use it.
     */
    public void getlocale(Context context,String langValue) {
        locale = new Locale(langValue);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
    }
}
