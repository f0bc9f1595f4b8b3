package com.nornevo.vle;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Hosts the lead details tabs for the lead that the lead list handed over in RawData. */
public class LeadDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.lead_details_container, SlidingTabsLeadDetails.newInstance(this))
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
