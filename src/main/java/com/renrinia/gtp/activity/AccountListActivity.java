/*
 * Lists the accounts stored in Database in a RecyclerView. In sign-in mode a tap signs in; in
 * manage mode (the "isManage" extra) AccountAdapter removes accounts. The add button opens
 * SetUpAccountActivity, and the manage button opens this same screen in manage mode. The adapter
 * is rebuilt in onResume, so accounts added or removed elsewhere show on return.
 */
package com.renrinia.gtp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.renrinia.gtp.Database;
import com.renrinia.gtp.R;
import com.renrinia.gtp.adapter.AccountAdapter;

/**
 * The accounts on the device: tap one to sign in, or, in manage mode ("isManage"), remove one.
 */
public class AccountListActivity extends AppCompatActivity {

    RecyclerView rvAccounts;
    boolean isManage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_list);
        // Absent extra means sign-in mode.
        isManage = getIntent().getBooleanExtra("isManage", false);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.custom_toolbar_title)).setText(isManage ? "Manage Accounts" : "Sign In");
        rvAccounts = findViewById(R.id.recycler_view);
        rvAccounts.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.btn_add_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), SetUpAccountActivity.class));
            }
        });
        View btnManage = findViewById(R.id.btn_manage_accounts);
        // Hidden in manage mode, so a manage screen cannot open another manage screen on top of
        // itself.
        btnManage.setVisibility(isManage ? View.GONE : View.VISIBLE);
        btnManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), AccountListActivity.class).putExtra("isManage", true));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new adapter on each resume reloads getAllAccounts after returning from the add or
        // manage screens.
        AccountAdapter accountAdapter = new AccountAdapter(this, Database.getInstance(this).getAllAccounts());
        // Sign-in taps are turned on only outside manage mode.
        accountAdapter.setSignIn(!isManage);
        rvAccounts.setAdapter(accountAdapter);
    }
}
