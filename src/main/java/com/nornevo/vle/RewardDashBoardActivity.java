/*
 * Displays the reward dashboard layout, with no data loading or listeners of its own.
 */
package com.nornevo.vle;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class RewardDashBoardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_dash_board);
    }
}
