/*
 * Shows TnCFragment in R.id.container with an accept button. Accepting clears the "first_tnc"
 * preference, opens ImportantNoteActivity and finishes this screen.
 */
package com.renrinia.gtp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.renrinia.gtp.R;
import com.renrinia.gtp.fragment.TnCFragment;
import com.renrinia.gtp.helper.PreferenceHelper;

/**
 * First start: the terms and conditions, which the user accepts once.
 */
public class TermsAndConditionsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.custom_toolbar_title)).setText("Terms & Conditions");

        // Added only on a fresh start; after recreation the FragmentManager restores the fragment,
        // so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new TnCFragment()).commit();
        }

        findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag marks the terms as accepted.
                PreferenceHelper.getInstance(TermsAndConditionsActivity.this).edit().putBoolean("first_tnc", false).apply();
                startActivity(new Intent(getApplicationContext(), ImportantNoteActivity.class));
                // Finished so back from the notice does not return to the terms.
                finish();
            }
        });
    }
}
