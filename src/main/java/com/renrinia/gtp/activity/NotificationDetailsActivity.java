/*
 * Shows the title, HTML body and date of the NotificationModel passed as the "notification" extra.
 * It extends BaseActivity, so it takes part in the session-PIN check when the app comes back from
 * the background.
 */
package com.renrinia.gtp.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.renrinia.gtp.R;
import com.renrinia.gtp.model.NotificationModel;

/**
 * Read-only screen of one announcement.
 */
public class NotificationDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_details);
        // The extra is required; without it, the text fields below fail on a null model.
        NotificationModel notification = (NotificationModel) getIntent().getSerializableExtra("notification");

        Toolbar toolbar = findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.custom_toolbar_title)).setText("Notification");
        // The toolbar's navigation icon acts as the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.tv_noti_title)).setText(notification.getNotiTitle());
        ((TextView) findViewById(R.id.tv_noti_body)).setText(Html.fromHtml(notification.getNotiBody()));
        ((TextView) findViewById(R.id.noti_date)).setText(notification.getNotiDate());
    }
}
