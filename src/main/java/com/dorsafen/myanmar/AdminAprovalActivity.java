/*
 * Screen that only inflates the activity_admin_aproval layout and adds no behaviour of its own.
 */
package com.dorsafen.myanmar;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class AdminAprovalActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_aproval);
    }
}
