/*
 * Shows one of two information pages, chosen by the "position" extra with a default of 1: page 1
 * is the loyalty program info and page 2 the terms and conditions. Next on page 1 opens a new copy
 * of this activity at page 2, and Next on page 2 opens EnrolmentActivity. The Back button, the
 * system back and Up each finish with a slide-out animation.
 */
package com.nornevo.vle;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class PCinfoActivity extends AppCompatActivity {

    TextView txtInfo;
    Button btnNext, btnBack;
    /**
     * Page number, 1 or 2. Any other value leaves the title and text as set by the layout and
     * makes Next do nothing.
     */
    int position = 1;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_circle_info);
        context = this;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        txtInfo = (TextView) findViewById(R.id.txt_pc_info);
        btnNext = (Button) findViewById(R.id.btn_pc_info_next);
        btnBack = (Button) findViewById(R.id.btn_pc_info_back);

        // Read from the launching intent; an intent without the extra shows page 1.
        position = getIntent().getIntExtra("position", 1);

        switch (position) {
            case 1:
                setTitle(getString(R.string.loyalty_pro_info));
                txtInfo.setText(getString(R.string.powercircle_info));
                break;
            case 2:
                setTitle("Terms & Conditions");
                // The terms text is two string resources joined by a blank line.
                txtInfo.setText(getString(R.string.powercircle_tnc) + "\n\n" + getString(R.string.powercircle_tnc2));
                break;
        }

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page 1 stacks a second instance on top, so going back from page 2 returns to
                // page 1.
                switch (position) {
                    case 1:
                        Intent intent = new Intent(context, PCinfoActivity.class).putExtra("position", 2);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                        break;
                    case 2:
                        Intent intent2 = new Intent(context, EnrolmentActivity.class);
                        startActivity(intent2);
                        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                        break;
                }

            }
        });

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }
        return false;
    }
}
