/*
 * Shows the enrolment screen with two blocks of stored details. The customer block holds the
 * company, email, address and a district name looked up in DistrictMaster. The contact block holds
 * the contact's name, phones and email. All values come from LMSPreferenceData. Both the back key
 * and the up arrow close the screen with the same slide-out animation.
 */
package com.nornevo.vle;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.nornevo.vle.data.DatabaseOprations;
import com.nornevo.vle.data.LMSPreferenceData;

public class EnrolmentActivity extends AppCompatActivity {

    private Context context;
    TextView txtContact, txtCustomer;
    CheckBox chkTerms;
    Button btnEnroll;
    int CustomerID = 0;
    DatabaseOprations databaseOprations;
    ProgressDialog progress;
    ProgressBar progressBar;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // The up arrow is enabled only above Honeycomb; on older versions no up button is shown.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = this.getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle("Enrollment");
        setContentView(R.layout.enrolment_activity);
        databaseOprations = new DatabaseOprations(context);

        txtContact = (TextView) findViewById(R.id.txt_contact_details);
        txtCustomer = (TextView) findViewById(R.id.txt_customer_details);
        chkTerms = (CheckBox) findViewById(R.id.login_spinner_terms);
        btnEnroll = (Button) findViewById(R.id.btn_enroll);

        LMSPreferenceData pref = new LMSPreferenceData(context);
        // The stored DistrictID is passed to getSelected against the DistrictMaster table, and the
        // result becomes the last line of the customer block.
        String district = databaseOprations.getSelected("DistrictMaster", "District", "DistrictID", pref.getStoredValue("DistrictID"));
        // The four stored values are joined with newlines, so each one sits on its own line.
        txtCustomer.setText(pref.getStoredValue("CompanyName") + "\n" + pref.getStoredValue("Email") + "\n" + pref.getStoredValue("Address1")
                + "\n" + district);


        txtContact.setText(pref.getStoredValue("ContactName") + "\n" + pref.getStoredValue("ContactPhoneNo") + "\n" + pref.getStoredValue("ContactMobileNo")
                + "\n" + pref.getStoredValue("ContactEmail"));


        chkTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has finished the activity, so the slide animation
        // replaces the default exit transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // android.R.id.home is the up arrow enabled in onCreate; it is handled like back, with the
        // same animation.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



}
