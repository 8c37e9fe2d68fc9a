/*
 * Lists notifications with title, body and date, and opens NotificationDetailsActivity with the
 * tapped notification. The list comes from the caller and is kept by reference, and each bind and
 * click reads it directly. The caller must therefore notify the adapter after changing it.
 */
package com.renrinia.gtp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrinia.gtp.R;
import com.renrinia.gtp.activity.NotificationDetailsActivity;
import com.renrinia.gtp.model.NotificationModel;

import java.util.ArrayList;

/**
 * Adapter Class to set data into UI (NotiLists)
 */

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<NotificationModel> notificationLists;

    public NotificationAdapter(Context context, ArrayList<NotificationModel> notificationLists) {
        this.context = context;
        this.notificationLists = notificationLists;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        NotificationModel notificationModel = notificationLists.get(position);
        viewHolder.notiTitle.setText(notificationModel.getNotiTitle());
        // The body is parsed as HTML, so tags in it are rendered as styling and entities are
        // decoded rather than shown as literal text.
        viewHolder.notiBody.setText(Html.fromHtml(notificationModel.getNotiBody()));
        viewHolder.notiDate.setText(notificationModel.getNotiDate());
    }

    @Override
    public int getItemCount() {
        return notificationLists.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The three views are looked up once per holder and reused for every item that holder is
         * later bound to.
         */
        TextView notiTitle, notiBody, notiDate;

        ViewHolder(View view) {
            super(view);
            notiTitle = view.findViewById(R.id.tv_noti_title);
            notiBody = view.findViewById(R.id.tv_noti_body);
            notiDate = view.findViewById(R.id.noti_date);

            // Tapping anywhere in the row sends the NotificationModel at the holder's current
            // layout position under "notification". Looking it up at click time keeps a recycled
            // holder in step with the item it now shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NotificationDetailsActivity.class);
                    intent.putExtra("notification", notificationLists.get(getLayoutPosition()));
                    context.startActivity(intent);
                }
            });
        }
    }
}
