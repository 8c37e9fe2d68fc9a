/*
 * Stores saved sign-in accounts in one SQLite table, one row per insert, each holding a name, an
 * optional password and a quick sign-in flag kept as 0 or 1. A single helper is shared through
 * getInstance. Every lookup, update and delete matches rows by exact account name, so if the same
 * name is added twice, updates and deletes touch both rows. getPassword also consults
 * PreferenceHelper and falls back to its default password when no username is stored or no row
 * matches.
 */
package com.renrinia.gtp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.renrinia.gtp.helper.Logger;
import com.renrinia.gtp.helper.PreferenceHelper;
import com.renrinia.gtp.model.Account;

import java.util.ArrayList;

public class Database extends SQLiteOpenHelper {

    private static Database instance;
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "gtp.db";

    private static final String TABLE_ACCOUNT = "gtp_account";

    private static final String ROW_ID = "_id";
    private static final String ROW_ACC_NAME = "accountName";
    private static final String ROW_ACC_PASS = "accountPassword";
    private static final String ROW_QUICK_SIGNIN_ENABLE = "quickSignInEnable";

    private Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static Database getInstance(Context context) {
        if (instance == null) {
            // Holding the application context rather than the caller's context keeps the shared
            // helper from referencing an Activity that may be destroyed.
            instance = new Database(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // quickSignInEnable defaults to 0, so accounts inserted by addAccount start with quick
        // sign-in off, and accountPassword stays NULL until updatePassword writes it.
        db.execSQL("CREATE TABLE if not exists " +
                TABLE_ACCOUNT + " (" +
                ROW_ID + " integer PRIMARY KEY AUTOINCREMENT, " +
                ROW_ACC_NAME + " text, " +
                ROW_ACC_PASS + " text, " +
                ROW_QUICK_SIGNIN_ENABLE + " integer DEFAULT 0" + // 1 = true , 0 = false
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because onCreate uses "if not exists", an existing table is left as it is, with its rows
        // and columns unchanged.
        onCreate(db);
    }

    /**
     * Inserts only the name and does not check for an existing row with that name, so
     * isAccountAdded(name) can be called first. Returns false when insert reports -1 or throws; an
     * exception is logged.
     */
    public boolean addAccount(String accountName) {
        boolean isSuccess = false;
        ContentValues icv = new ContentValues();
        icv.put(ROW_ACC_NAME, accountName);
        try {
            // try-with-resources closes the database after the insert; later getWritableDatabase
            // or getReadableDatabase calls reopen it.
            try (SQLiteDatabase database = getWritableDatabase()) {
                isSuccess = database.insert(TABLE_ACCOUNT, null, icv) != -1;
            }
        } catch (Exception ex) {
            Logger.e("db addAccount ex", ex.getMessage() + " ");
        } finally {
            icv.clear();
            SQLiteDatabase.releaseMemory();
        }
        return isSuccess;
    }

    /**
     * Deletes every row with this exact name and returns true when at least one row was removed.
     */
    public boolean deleteAccount(String accounts) {
        SQLiteDatabase database = getWritableDatabase();
        return database.delete(TABLE_ACCOUNT, ROW_ACC_NAME + " = ?", new String[]{accounts}) > 0;
    }

    /**
     * Returns an empty list for an empty table. If an exception occurs, it is logged and the rows
     * read before it are still returned.
     */
    public ArrayList<Account> getAllAccounts() {
        ArrayList<Account> list = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        try (Cursor cursor = database.rawQuery("select accountName, quickSignInEnable from " + TABLE_ACCOUNT, null)) {
            if (cursor.moveToFirst()) {
                // moveToFirst has positioned the cursor on row 0 and each pass moves one row
                // ahead, so getCount passes read every row once.
                for (int i = 0; i < cursor.getCount(); i++) {
                    Account account = new Account();
                    account.setAcName(cursor.getString(cursor.getColumnIndex(ROW_ACC_NAME)));
                    // Any stored value other than 1 reads as disabled.
                    account.setQuickSignInEnable(cursor.getInt(cursor.getColumnIndex(ROW_QUICK_SIGNIN_ENABLE)) == 1);
                    list.add(account);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.e("getAllAccounts ex", e.getMessage() + " ");
        } finally {
            SQLiteDatabase.releaseMemory();
        }
        return list;
    }

    public boolean isAccountAdded() {

        SQLiteDatabase database = getReadableDatabase();
        // True when the table holds any row at all, whatever its name.
        String allRowQuery = "select " + ROW_ID + " from " + TABLE_ACCOUNT;
        Cursor cursor = database.rawQuery(allRowQuery, null);
        boolean isData = (cursor.getCount() > 0);
        cursor.close();

        return isData;
    }

    public boolean isAccountAdded(String accountName) {
        SQLiteDatabase database = getReadableDatabase();
        String allRowQuery = "select " + ROW_ID + " from " + TABLE_ACCOUNT + " where " + ROW_ACC_NAME + " = ?";
        Cursor cursor = database.rawQuery(allRowQuery, new String[]{accountName});
        boolean isData = (cursor.getCount() > 0);
        cursor.close();
        return isData;
    }

    /**
     * Runs the same exact-name query as isAccountAdded(String) and gives the same answer.
     */
    public boolean isScreenName(String screenName) {
        SQLiteDatabase database = getReadableDatabase();
        String allRowQuery = "select " + ROW_ID + " from " + TABLE_ACCOUNT + " where " + ROW_ACC_NAME + " = ?";
        Cursor cursor = database.rawQuery(allRowQuery, new String[]{screenName});
        int result = cursor.getCount();
        cursor.close();
        return result > 0;
    }

    /**
     * Updates every row with this name and never inserts, so an unknown name returns false.
     */
    public boolean updatePassword(String accountName, String newPassword) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues cValues = new ContentValues();
        cValues.put(ROW_ACC_PASS, newPassword);
        int rowCount = database.update(TABLE_ACCOUNT, cValues, ROW_ACC_NAME + " = ?", new String[]{accountName});
        return rowCount > 0;
    }

    public boolean setQuickSignInFor(String accountName, boolean isEnableQuickSignIn) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues cValues = new ContentValues();

        // Maps the flag to the 1/0 encoding that getAllAccounts and isQuickSignInEnable read back.
        if (isEnableQuickSignIn) {
            cValues.put(ROW_QUICK_SIGNIN_ENABLE, 1);
        } else {
            cValues.put(ROW_QUICK_SIGNIN_ENABLE, 0);
        }

        int rowCount =
                database.update(
                        TABLE_ACCOUNT,
                        cValues,
                        ROW_ACC_NAME
                                + " = ?", new String[]{accountName});
        return rowCount > 0;
    }

    /**
     * Reads only the first matching row. No match, or any stored value other than 1, yields false.
     */
    public boolean isQuickSignInEnable(String accountName) {

        boolean result = false;

        SQLiteDatabase database = getReadableDatabase();
        try (Cursor cursor = database.query(
                     TABLE_ACCOUNT,
                     new String[]{ROW_QUICK_SIGNIN_ENABLE},
                     ROW_ACC_NAME + " = ?",
                     new String[]{accountName},
                     null, null, null
             )) {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        int quickSignIn = cursor.getInt(cursor.getColumnIndex(ROW_QUICK_SIGNIN_ENABLE));
                        if (quickSignIn == 1) {
                            result = true;
                        }
                    }
                }
            }
        }


        return result;
    }

    /**
     * Checks the stored username before the table, so with none set the default password is
     * returned whatever accountName is.
     */
    public String getPassword(Context context, String accountName) {

        // Without a stored username the default password from preferences is used
        if (TextUtils.isEmpty(PreferenceHelper.getInstance(context).getString("username", ""))) {
            return PreferenceHelper.getInstance(context).getDefaultPassword();
        }

        SQLiteDatabase database = getReadableDatabase();
        try (Cursor cursor = database.query(
                     TABLE_ACCOUNT,
                     new String[]{ROW_ACC_PASS},
                     ROW_ACC_NAME + " = ?",
                     new String[]{accountName},
                     null, null, null
             )) {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        // Returns the first matching row's password. addAccount never writes this
                        // column, so it holds only what updatePassword stored.
                        return cursor.getString(cursor.getColumnIndex(ROW_ACC_PASS));
                    }
                }
            }
        }

        // Reached when no row matches accountName.
        return PreferenceHelper.getInstance(context).getDefaultPassword();
    }
}
