/*
 * Holds back the next screen until the disclaimer box is ticked. Ticking reads the registered flag
 * and the User object from the launching intent's extras. It forwards both, plus the user's type,
 * to the home screen when registered equals 1 and to the profile editor for any other value.
 * Unticking does nothing.
 */
package com.dorsafen.myanmar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class Disclaimer extends AppCompatActivity {
    private CheckBox disclaimer_check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disclaimer_box);

        disclaimer_check = (CheckBox) findViewById(R.id.disclaimer_check);
        disclaimer_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    Intent intent = null;
                    // The launching intent must carry extras; a missing registered key reads as 0
                    // and so leads to the profile editor.
                    int registered = getIntent().getExtras().getInt("registered");
                    // The object extra must hold a User, since its type is read below.
                    User user = (User) getIntent().getExtras().get("object");
                    if (registered == 1) {
                       intent = new Intent(getApplicationContext(), HomeAcivity.class);
                    } else {
                       intent = new Intent(getApplicationContext(), EditProfileActivity.class);
                    }
                    intent.putExtra("registered", registered);
                    intent.putExtra("type",user.getUserType());
                    intent.putExtra("object", user);
                    startActivity(intent);
                    // Finishing removes the disclaimer from the back stack, so Back from the next
                    // screen does not show it again.
                    finish();
                }
            }
        });
    }
}
