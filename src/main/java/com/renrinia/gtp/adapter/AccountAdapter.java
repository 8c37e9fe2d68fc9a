/*
 * Lists saved accounts in one of two modes set by a flag. In sign-in mode, tapping an account name
 * opens SignInActivity with that Account. Otherwise each row has a remove button: after a Yes/No
 * alert it deletes the account from the Database singleton and then from the shared list. The flag
 * is read when view holders are created, so setSignIn must be called before the RecyclerView first
 * asks for rows. The adapter keeps the caller's list and changes it in place when an account is
 * removed.
 */
package com.renrinia.gtp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renrinia.gtp.Database;
import com.renrinia.gtp.R;
import com.renrinia.gtp.activity.SignInActivity;
import com.renrinia.gtp.helper.AlertUtils;
import com.renrinia.gtp.model.Account;

import java.util.ArrayList;

/**
 * Adapter Class to set data into UI (Account lists,SignIn etc).
 */

public class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<Account> accountList;
    private Database dbHelper;
    /**
     * Defaults to manage mode. onCreateViewHolder reads it to pick the layout, and the ViewHolder
     * constructor reads it to decide which listener to wire.
     */
    private boolean isSignIn = false;

    public AccountAdapter(Context context, ArrayList<Account> accountList) {
        this.context = context;
        this.accountList = accountList;
        dbHelper = Database.getInstance(context);
    }

    /**
     * Holders that already exist keep the layout and listener chosen when they were made, so a
     * change here only affects rows created afterwards.
     */
    public void setSignIn(boolean isSignIn) {
        this.isSignIn = isSignIn;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (isSignIn) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_account_view, parent, false));
        } else {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_manage_account, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Account account = accountList.get(position);
        viewHolder.tvAccountName.setText(account.getAcName());
    }

    @Override
    public int getItemCount() {
        return accountList.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvAccountName;
        Button btnRemove;

        private ViewHolder(View view) {
            super(view);
            tvAccountName = view.findViewById(R.id.accountName);
            if (isSignIn) {
                tvAccountName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SignInActivity.class);
                        // The account is looked up by layout position at click time rather than
                        // captured at bind, so a recycled holder sends the account it currently
                        // shows.
                        intent.putExtra("account", accountList.get(getLayoutPosition()));
                        context.startActivity(intent);
                    }
                });
            } else {
                btnRemove = view.findViewById(R.id.btn_remove);
                btnRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertUtils.simpleAlert(context, "", "Remove this account?",
                                "Yes", "No", new AlertUtils.OnAlertButtonClickListener() {
                                    @Override
                                    public void onAlertButtonClick(boolean isOkButtonClick) {
                                        if (isOkButtonClick) {
                                            // The database row is deleted first, matched by
                                            // account name. Only when deleteAccount returns true
                                            // are the list entry and the visible row removed, so a
                                            // failed delete leaves the screen as it was.
                                            if (dbHelper.deleteAccount(accountList.get(getLayoutPosition()).getAcName())) {
                                                accountList.remove(getLayoutPosition());
                                                notifyItemRemoved(getLayoutPosition());
                                            }
                                        }
                                    }
                                });
                    }
                });
            }

        }
    }
}
