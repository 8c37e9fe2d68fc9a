/*
 * Takes a session PIN and its confirmation, stores it through PreferenceHelper.setSessionPinCode,
 * and moves on. Proceed checks, in order, that the trimmed PIN is exactly 6 characters long and
 * that it equals the trimmed confirmation. On success it opens the account list if any account
 * exists, otherwise the add-account screen, and finishes.
 */
package com.renrinia.gtp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrinia.gtp.Database;
import com.renrinia.gtp.R;
import com.renrinia.gtp.helper.AlertUtils;
import com.renrinia.gtp.helper.PreferenceHelper;

/**
 * First start: the 6-digit session PIN that the signed-in screens ask for when the app comes back.
 */
public class SetUpSessionPinCode extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up_session_pin);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.custom_toolbar_title)).setText("Session Pin Code");
        final EditText etPinCode = findViewById(R.id.et_pin_code);
        final EditText etConfirmPinCode = findViewById(R.id.et_confirm_pin_code);

        findViewById(R.id.btn_proceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pinCode = etPinCode.getText().toString().trim();
                // Example: "12345" or "1234567" gives the length toast; "123456" passes on to the
                // match check.
                if (pinCode.length() != 6) {
                    AlertUtils.showToast(SetUpSessionPinCode.this, "Please enter 6 digit session pin code");
                } else if (!pinCode.equals(etConfirmPinCode.getText().toString().trim())) {
                    AlertUtils.showToast(SetUpSessionPinCode.this, "Session pin codes do not match");
                } else {
                    PreferenceHelper.getInstance(SetUpSessionPinCode.this).setSessionPinCode(pinCode);
                    // The no-argument isAccountAdded decides between signing in with a stored
                    // account and adding a first one.
                    Class<?> next = Database.getInstance(SetUpSessionPinCode.this).isAccountAdded() ? AccountListActivity.class : SetUpAccountActivity.class;
                    startActivity(new Intent(getApplicationContext(), next));
                    // Finished so back does not reopen the PIN setup.
                    finish();
                }
            }
        });
    }
}
