/*
 * Lists server announcements in a RecyclerView and reloads them on pull-to-refresh. onViewCreated
 * binds the views and creates one list that it shares with a NotificationAdapter. It loads at once
 * if the device is online, and the refresh listener repeats that same load.
 * notificationListingTask sends a GET through VolleyHelper; on success it rebuilds the shared list
 * from the second element of ResponseData and shows either the list or a "No Notifications.."
 * message. A non-OK status, a parse error or a request failure shows error text instead. Both
 * callbacks begin by stopping the swipe-refresh spinner.
 */
package com.renrinia.gtp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrinia.gtp.Api;
import com.renrinia.gtp.R;
import com.renrinia.gtp.adapter.NotificationAdapter;
import com.renrinia.gtp.helper.Logger;
import com.renrinia.gtp.helper.NetworkUtils;
import com.renrinia.gtp.helper.VolleyHelper;
import com.renrinia.gtp.model.NotificationModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notifications extends Fragment
{

	//Var Area
	RecyclerView rvNotificationListings;
	ProgressBar progressBar,infiniteProgressBar;
	TextView errorText;
	/**
	 * This is the one list passed to the adapter. Loads change it in place and never replace it,
	 * so the adapter keeps seeing the current entries.
	 */
	ArrayList<NotificationModel> notificationLists;
	NotificationAdapter notificationAdapter;
	int limit = 10;
	int offset = 0;

	/**
	 * Its spinner is stopped at the start of each request callback, or directly when a refresh
	 * finds no connection.
	 */
	SwipeRefreshLayout swipeRefreshLayout;

	//Constructor

	public Notifications() {
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_notifications, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		rvNotificationListings = (RecyclerView)view.findViewById(R.id.recycler_view);
		progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
		infiniteProgressBar = (ProgressBar)view.findViewById(R.id.infinite_progress_bar);
		errorText = (TextView)view.findViewById(R.id.error_text);
		swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefresh);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		rvNotificationListings.setLayoutManager(linearLayoutManager);

		// The list and adapter are created before any load starts, so the callbacks always have
		// both to update.
		notificationLists = new ArrayList<>();
		notificationAdapter = new NotificationAdapter(getActivity(),notificationLists);
		rvNotificationListings.setAdapter(notificationAdapter);

		// Without a connection no request is made, and the message takes the place of the progress
		// bar and the list.
		if (NetworkUtils.isInNetwork(getActivity()))
		{
			notificationListingTask();
		}
		else
		{
			errorText.setText(getResources().getString(R.string.error_no_internet));
			errorText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			rvNotificationListings.setVisibility(View.GONE);
		}

		// Each refresh reruns the full load. Because the load clears the list before refilling it,
		// repeated refreshes don't duplicate entries.
		swipeRefreshLayout.setEnabled(true);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				if(NetworkUtils.isInNetwork(getActivity()))
				{
					notificationListingTask();
				}
				else
				{
					// No request is made on this path, so no callback would stop the spinner; it
					// has to be stopped here.
					swipeRefreshLayout.setRefreshing(false);
					errorText.setText(getResources().getString(R.string.error_no_internet));
					errorText.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					rvNotificationListings.setVisibility(View.GONE);
				}
			}
		});
	}

	private void notificationListingTask()
	{
		// Only the progress bar is shown here; the refresh spinner is driven by the
		// SwipeRefreshLayout itself.
		progressBar.setVisibility(View.VISIBLE);

		VolleyHelper volleyHelper = VolleyHelper.getInstance(getActivity());
		HashMap<String, String> params = volleyHelper.getPostParams();

		volleyHelper.addVolleyRequestListeners(Api.getInstance().getNotifications, Request.Method.GET, params, new VolleyHelper.VolleyHelperInterface()
		{
			@Override
			public void onSuccess(String response)
			{
				swipeRefreshLayout.setRefreshing(false);

				try
				{
					// Expected shape: ResponseData[0].Details holds appCode and appCodeMessage,
					// and ResponseData[1].announcements is an array of objects with entry_title,
					// entry_content and entry_date.
					JSONArray jsonArray = new JSONObject(response).getJSONArray("ResponseData");
					if (jsonArray.length() >= 1)
					{
						JSONObject headDetailsObj = jsonArray.getJSONObject(0).getJSONObject("Details");
						// Entries are rebuilt only when appCode equals Api.APP_STATUS_OK. Any
						// other code shows the server's appCodeMessage instead.
						if (headDetailsObj.getString("appCode").equals(Api.APP_STATUS_OK))
						{
							// Cleared and refilled in place because this instance is the one
							// handed to the adapter, so a refresh replaces the earlier entries
							// instead of appending. It is cleared before the announcements key is
							// read, so a parse failure below leaves the list empty, and the adapter
							// is told at once.
							notificationLists.clear();
							notificationAdapter.notifyDataSetChanged();
							JSONArray announcements = jsonArray.getJSONObject(1).getJSONArray("announcements");
							// An empty array shows a message in place of an empty list. The list
							// was already cleared above, so no older entries stay in it.
							if(announcements.length()>0) {
								for (int i = 0; i < announcements.length(); i++) {
									JSONObject announcementE = announcements.getJSONObject(i);
									NotificationModel notificationModel = new NotificationModel();

									// Each announcement's three strings are copied into a new
									// model. A missing key throws and jumps to the catch, ending
									// the loop.
									notificationModel.setNotiTitle(announcementE.getString("entry_title"));
									notificationModel.setNotiBody(announcementE.getString("entry_content"));
									notificationModel.setNotiDate(announcementE.getString("entry_date"));

									notificationLists.add(notificationModel);
								}

								// Needed after the in-place adds; one call covers every add.
								notificationAdapter.notifyDataSetChanged();

								rvNotificationListings.setVisibility(View.VISIBLE);
								errorText.setVisibility(View.GONE);
								progressBar.setVisibility(View.GONE);
							}
							else
							{
								Logger.e("here","here");
								progressBar.setVisibility(View.GONE);
								rvNotificationListings.setVisibility(View.GONE);
								errorText.setText("No Notifications..");
								errorText.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							// The list is hidden here, but its contents are left as they were
							// because clearing happens only on the OK path.
							errorText.setText(headDetailsObj.getString("appCodeMessage"));
							errorText.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.GONE);
							rvNotificationListings.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					// Any parse failure in the success body ends here with the fixed message. The
					// list's visibility is not changed.
					Logger.e("notificationListingTask json ex", e.getMessage());
					progressBar.setVisibility(View.GONE);
					errorText.setText("Unexpected error !!! Please try again with internet access.");
					errorText.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onError(String response, VolleyError error)
			{
				// The list's visibility is not changed here, so entries from an earlier load can
				// stay on screen next to the error.
				swipeRefreshLayout.setRefreshing(false);
				progressBar.setVisibility(View.GONE);
				String errorMsg;
				try
				{
					// An error body is read as a top-level Details object, without the
					// ResponseData wrapper. The catch takes Exception, so any parse or lookup
					// failure falls back to the fixed message.
					JSONObject jsonError = new JSONObject(response);
					errorMsg = jsonError.getJSONObject("Details").getString("appCodeMessage");
				}
				catch (Exception e)
				{
					Logger.e("notificationListingTask error res", e.getMessage() + " ");
					errorMsg = "Unexpected error !!! Please try again with internet access.";
				}

				Logger.e("error message",errorMsg);
				errorText.setText(errorMsg);
				errorText.setVisibility(View.VISIBLE);
			}
		}, "notificationListingTask");
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

	}

	@Override
	public void onDetach() {
		super.onDetach();

	}


}
