/*
 * Validates a screen name and stores it with Database.addAccount. On success it restarts the app's
 * task at AccountListActivity; on failure it shows an error under the field. The checks run in
 * order: empty, already added, then the insert itself.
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

/**
 * Adds an account (its screen name) to the device.
 */
public class SetUpAccountActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up_account);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.custom_toolbar_title)).setText("Add Account");
        final EditText edtScreenName = findViewById(R.id.edt_screen_name);
        final TextView tvErrScreenName = findViewById(R.id.tv_err_screen_name);

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so "  " counts as empty and " abc " is stored as "abc".
                String screenName = edtScreenName.getText().toString().trim();
                Database database = Database.getInstance(SetUpAccountActivity.this);
                if (screenName.isEmpty()) {
                    tvErrScreenName.setText("This field is required...");
                } else if (database.isAccountAdded(screenName)) {
                    tvErrScreenName.setText("This account is already added.");
                } else if (database.addAccount(screenName)) {
                    Intent intent = new Intent(getApplicationContext(), AccountListActivity.class);
                    // CLEAR_TASK removes every screen below, so the account list becomes the
                    // task's only screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    return;
                }
                // Reached after any failed check; the message set above is the one made visible.
                tvErrScreenName.setVisibility(View.VISIBLE);
            }
        });
    }
}
