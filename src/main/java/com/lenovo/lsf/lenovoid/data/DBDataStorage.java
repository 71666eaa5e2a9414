/*
 * Stores account data for the app in a local SQLite database opened through AccountDbHelper:
 * account rows, auth tokens, SSO tokens, per-account extras, meta key/value pairs and a login
 * history. Each non-private method opens its own helper and database, does its reads or writes,
 * then ends any transaction and closes the database and the helper on every exit path, so no
 * handle or state is kept between calls. Account names, tokens and most values pass through
 * StringCipher.encrypt with the package name before they are stored, and rows are found by
 * comparing that encrypted text, so a lookup only hits when encryption returns the same text it
 * gave at write time. Exceptions are caught, printed or ignored, and turned into false, null or no
 * effect, while other throwables are rethrown after the same cleanup. The private helpers
 * getAccountId, getExtrasId and findMetaKey query the caller's already open database, inside its
 * transaction.
 */
package com.lenovo.lsf.lenovoid.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.lsf.lenovoid.utility.AppUtils;
import com.lenovo.lsf.lenovoid.utility.StringCipher;
import com.lenovo.lsf.lenovoid.utility.Logger;

/**
 * Holds only static members; every operation takes a Context, which supplies both the package name
 * used for encryption and the account type read by AppUtils.getAccountPackage.
 */
public final class DBDataStorage {
    /**
     * Column name used as the projection in findMetaKey; the meta table is matched on this "key"
     * column throughout.
     */
    static final String META_KEY_COLUNM_NAME = "key";
    private static final String TAG = "DBDataStorage";
    /**
     * Projection for getUserData; the order matters, because that method reads the value by index
     * 1.
     */
    private static final String[] EXTRAS_COLUMNS = {"key", "value"};

    /**
     * Adds an account row under this app's account type unless one already exists for the same
     * encrypted name and type. It returns true only when a new row was committed, and false for a
     * null name, a duplicate, a failed insert or any caught exception.
     */
    static boolean insertAccount(Context context, String accountName) {
        String encrypt;
        SQLiteDatabase database = null;
        AccountDbHelper accountDbHelper = null;
        boolean result = false;
        // A null name returns before any database or helper is opened, so there is nothing to
        // clean up.
        if (accountName == null) {
            return false;
        } else {
            try {
                // The name is encrypted first; the duplicate check and the insert below both use
                // this encrypted text, never the plain name.
                encrypt = StringCipher.encrypt(accountName, context.getPackageName());
                accountDbHelper = new AccountDbHelper(context);
                database = accountDbHelper.getWritableDatabase();
                // The duplicate check and the insert run in one transaction, so no other write
                // through this connection can land between them.
                database.beginTransaction();
                // Example: if a row with this encrypted name and the same account type exists, the
                // count is 1 and the insert is skipped; the same name stored under a different
                // type counts 0 and a new row is added.
                if (DatabaseUtils.longForQuery(database, "select count(*) from accounts WHERE name=? AND type=?", new String[]{encrypt, AppUtils.getAccountPackage(context)}) > 0) {
                    Logger.w(TAG, "insertAccountIntoDatabase: , skipping since the account already exists");
                    // Duplicate path: the transaction ends without setTransactionSuccessful, so it
                    // rolls back (nothing was written) and result stays false.
                    if (database != null) {
                        try {
                            database.endTransaction();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (database != null) {
                        try {
                            database.close();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    if (accountDbHelper != null) {
                        try {
                            accountDbHelper.close();
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                    }
                } else {
                    ContentValues contentValues = new ContentValues();
                    // The row holds only the encrypted name and the account type; any _id is
                    // assigned by the table.
                    contentValues.put("name", encrypt);
                    contentValues.put("type", AppUtils.getAccountPackage(context));
                    // SQLiteDatabase.insert returns -1 on failure, so a negative id means no row
                    // and the transaction is rolled back below.
                    if (database.insert("accounts", "name", contentValues) < 0) {
                        Logger.w(TAG, "insertAccountIntoDatabase: , skipping the DB insert failed");
                        if (database != null) {
                            try {
                                database.endTransaction();
                            } catch (Exception e4) {
                                e4.printStackTrace();
                            }
                        }
                        if (database != null) {
                            try {
                                database.close();
                            } catch (Exception e5) {
                                e5.printStackTrace();
                            }
                        }
                        if (accountDbHelper != null) {
                            try {
                                accountDbHelper.close();
                            } catch (Exception e6) {
                                e6.printStackTrace();
                            }
                        }
                    } else {
                        // Marking the transaction successful before endTransaction is what makes
                        // the insert commit; without this line the row would be discarded.
                        database.setTransactionSuccessful();
                        result = true;
                        if (database != null) {
                            try {
                                database.endTransaction();
                            } catch (Exception e7) {
                                e7.printStackTrace();
                            }
                        }
                        if (database != null) {
                            try {
                                database.close();
                            } catch (Exception e8) {
                                e8.printStackTrace();
                            }
                        }
                        if (accountDbHelper != null) {
                            try {
                                accountDbHelper.close();
                            } catch (Exception e9) {
                                e9.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e10) {
                e10.printStackTrace();
                // an unexpected error means no row was stored
                result = false;
                // If the failure came after beginTransaction, ending without the success mark
                // rolls back any partial insert; if it came earlier, database or the helper may
                // still be null and the checks skip those steps.
                if (database != null) {
                    try {
                        database.endTransaction();
                    } catch (Exception e11) {
                        e11.printStackTrace();
                    }
                }
                if (database != null) {
                    try {
                        database.close();
                    } catch (Exception e12) {
                        e12.printStackTrace();
                    }
                }
                if (accountDbHelper != null) {
                    try {
                        accountDbHelper.close();
                    } catch (Exception e13) {
                        e13.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                // This branch catches only throwables that are not Exceptions, such as Errors; it
                // runs the same rollback and close steps, then rethrows so the caller sees the
                // failure.
                if (database != null) {
                    try {
                        database.endTransaction();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (database != null) {
                    try {
                        database.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                if (accountDbHelper != null) {
                    try {
                        accountDbHelper.close();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
                throw th;
            }
        }
        // Holds true only when the commit branch set it; every other path leaves or resets it to
        // false.
        return result;
    }

    /**
     * Deletes the account row whose stored name equals the encrypted accountName and commits;
     * nothing is returned, and failures are printed and swallowed.
     */
    static void removeAccount(Context context, String accountName) {
        Logger.d(TAG, "removeAccount");
        SQLiteDatabase database = null;
        AccountDbHelper accountDbHelper = null;
        try {
            // The name is encrypted with the package name so it matches the text insertAccount
            // stored.
            String encrypt = StringCipher.encrypt(accountName, context.getPackageName());
            accountDbHelper = new AccountDbHelper(context);
            database = accountDbHelper.getWritableDatabase();
            database.beginTransaction();
            // The delete matches on the encrypted name only; the type column is not part of the
            // clause. Deleting zero rows is not treated as an error and still commits.
            database.delete("accounts", "name=?", new String[]{encrypt});
            // The success mark comes after the delete, so an exception thrown by delete skips it
            // and the catch below rolls back.
            database.setTransactionSuccessful();
            if (database != null) {
                try {
                    database.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        } catch (Exception e4) {
            // Errors are printed and swallowed; the caller gets no signal that the removal failed.
            e4.printStackTrace();
            if (database != null) {
                try {
                    database.endTransaction();
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
            }
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e6) {
                    e6.printStackTrace();
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e7) {
                    e7.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (database != null) {
                try {
                    database.endTransaction();
                } catch (Exception e8) {
                    e8.printStackTrace();
                }
            }
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e9) {
                    e9.printStackTrace();
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e10) {
                    e10.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * Removes every row in authtokens belonging to the named account under this app's account
     * type, inside one transaction; nothing is returned.
     */
    static void removeAuthTokenByAccount(Context context, String accountName) {
        Logger.d(TAG, "removeAuthTokenByAccount");
        SQLiteDatabase writableDatabase = null;
        AccountDbHelper accountDbHelper = null;
        try {
            String encrypt = StringCipher.encrypt(accountName, context.getPackageName());
            accountDbHelper = new AccountDbHelper(context);
            writableDatabase = accountDbHelper.getWritableDatabase();
            writableDatabase.beginTransaction();
            // Looks up the account inside the open transaction; -1 means there is no such row for
            // this name and type, or that the lookup failed.
            long accountId = getAccountId(writableDatabase, encrypt, context);
            // Unknown account: the transaction ends without the success mark, nothing is deleted,
            // and the method returns.
            if (accountId < 0) {
                if (writableDatabase != null) {
                    try {
                        writableDatabase.endTransaction();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (writableDatabase != null) {
                    try {
                        writableDatabase.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                if (accountDbHelper != null) {
                    try {
                        accountDbHelper.close();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            } else {
                // The subquery resolves the account id again from the encrypted name and type
                // instead of using accountId; both select the same row within this transaction.
                // All token types for that account are removed.
                writableDatabase.delete("authtokens", "accounts_id=(select _id FROM accounts WHERE name=? AND type=?)", new String[]{encrypt, AppUtils.getAccountPackage(context)});
                writableDatabase.setTransactionSuccessful();
                if (writableDatabase != null) {
                    try {
                        writableDatabase.endTransaction();
                    } catch (Exception e4) {
                        e4.printStackTrace();
                    }
                }
                if (writableDatabase != null) {
                    try {
                        writableDatabase.close();
                    } catch (Exception e5) {
                        e5.printStackTrace();
                    }
                }
                if (accountDbHelper != null) {
                    try {
                        accountDbHelper.close();
                    } catch (Exception e6) {
                        e6.printStackTrace();
                    }
                }
            }
        } catch (Exception e7) {
            e7.printStackTrace();
            if (writableDatabase != null) {
                try {
                    writableDatabase.endTransaction();
                } catch (Exception e8) {
                    e8.printStackTrace();
                }
            }
            if (writableDatabase != null) {
                try {
                    writableDatabase.close();
                } catch (Exception e9) {
                    e9.printStackTrace();
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e10) {
                    e10.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (writableDatabase != null) {
                try {
                    writableDatabase.endTransaction();
                } catch (Exception e11) {
                    e11.printStackTrace();
                }
            }
            if (writableDatabase != null) {
                try {
                    writableDatabase.close();
                } catch (Exception e12) {
                    e12.printStackTrace();
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e13) {
                    e13.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * Replaces the token of the given type for the named account. tokenType becomes the "type"
     * column; token, tokenTtl and tokenTime are encrypted and go to authtoken, authtokenTtl and
     * authtokenTime. It returns true only after a committed insert, and false for a null name or
     * an unknown account.
     */
    static boolean setAuthToken(Context context, String accountName, String tokenType, String token, String tokenTtl, String tokenTime) {
        // Encrypted account name, shared by the account lookup below; the token, its ttl and its
        // time are encrypted separately.
        String encrypt;
        SQLiteDatabase database = null;
        AccountDbHelper accountDbHelper = null;
        boolean result = false;
        Logger.d(TAG, "setAuthToken");
        // A null name returns false at once, before any encryption or database work.
        if (accountName == null) {
            return false;
        } else {
            try {
                encrypt = StringCipher.encrypt(accountName, context.getPackageName());
                // The parameters are reassigned to their encrypted form, so from here on token,
                // tokenTtl and tokenTime hold ciphertext, not the caller's values.
                token = StringCipher.encrypt(token, context.getPackageName());
                tokenTtl = StringCipher.encrypt(tokenTtl, context.getPackageName());
                tokenTime = StringCipher.encrypt(tokenTime, context.getPackageName());
                accountDbHelper = new AccountDbHelper(context);
                database = accountDbHelper.getWritableDatabase();
                database.beginTransaction();
                // The account must already exist; the token rows point to it through accounts_id.
                long accountId = getAccountId(database, encrypt, context);
                // Unknown account: the rollback path runs and result stays false.
                if (accountId < 0) {
                    if (database != null) {
                        try {
                            database.endTransaction();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (database != null) {
                        try {
                            database.close();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    if (accountDbHelper != null) {
                        try {
                            accountDbHelper.close();
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                    }
                } else {
                    // accountId is concatenated into the clause as a number, while tokenType is
                    // bound. The delete and the insert share one transaction, so a failed insert
                    // also undoes the delete. Example: account 7 with an old row of type T: the
                    // old row is removed, the new one inserted, and both commit together.
                    database.delete("authtokens", "accounts_id=" + accountId + " AND type=?", new String[]{tokenType});
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("accounts_id", Long.valueOf(accountId));
                    contentValues.put("type", tokenType);
                    contentValues.put("authtoken", token);
                    contentValues.put("authtokenTtl", tokenTtl);
                    contentValues.put("authtokenTime", tokenTime);
                    // insert returns the new row id, or -1 on failure; only a non-negative id
                    // marks the transaction successful.
                    if (database.insert("authtokens", "authtoken", contentValues) >= 0) {
                        database.setTransactionSuccessful();
                        result = true;
                        if (database != null) {
                            try {
                                database.endTransaction();
                            } catch (Exception e4) {
                                e4.printStackTrace();
                            }
                        }
                        if (database != null) {
                            try {
                                database.close();
                            } catch (Exception e5) {
                                e5.printStackTrace();
                            }
                        }
                        if (accountDbHelper != null) {
                            try {
                                accountDbHelper.close();
                            } catch (Exception e6) {
                                e6.printStackTrace();
                            }
                        }
                    } else {
                        // Insert failed: ending without the success mark also restores any row
                        // removed by the delete above, and false is returned.
                        if (database != null) {
                            try {
                                database.endTransaction();
                            } catch (Exception e7) {
                                e7.printStackTrace();
                            }
                        }
                        if (database != null) {
                            try {
                                database.close();
                            } catch (Exception e8) {
                                e8.printStackTrace();
                            }
                        }
                        if (accountDbHelper != null) {
                            try {
                                accountDbHelper.close();
                            } catch (Exception e9) {
                                e9.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e10) {
                // Encryption, database or SQL errors all land here; result is still false, because
                // it is set to true only after a successful insert.
                e10.printStackTrace();
                if (database != null) {
                    try {
                        database.endTransaction();
                    } catch (Exception e11) {
                        e11.printStackTrace();
                    }
                }
                if (database != null) {
                    try {
                        database.close();
                    } catch (Exception e12) {
                        e12.printStackTrace();
                    }
                }
                if (accountDbHelper != null) {
                    try {
                        accountDbHelper.close();
                    } catch (Exception e13) {
                        e13.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                if (database != null) {
                    try {
                        database.endTransaction();
                    } catch (Exception e14) {
                        e14.printStackTrace();
                    }
                }
                if (database != null) {
                    try {
                        database.close();
                    } catch (Exception e15) {
                        e15.printStackTrace();
                    }
                }
                if (accountDbHelper != null) {
                    try {
                        accountDbHelper.close();
                    } catch (Exception e16) {
                        e16.printStackTrace();
                    }
                }
                throw th;
            }
        }
        return result;
    }

    /**
     * Reads one column of the token row matching the token type (compared against the "type"
     * column) and the encrypted account name under this app's account type. It returns null when
     * there is no row or on error.
     */
    static String getAuthTokenByColumnName(Context context, String accountName, String tokenType, String columnName) {
        // Every exit closes the cursor, then the database, then the helper; close failures are
        // ignored.
        SQLiteDatabase database = null;
        AccountDbHelper accountDbHelper = null;
        Cursor cursor = null;
        String value = null;
        Logger.d(TAG, "getAuthTokenByColumName");
        try {
            // Encrypted so it can be compared with the stored name in the subquery.
            String encrypt = StringCipher.encrypt(accountName, context.getPackageName());
            accountDbHelper = new AccountDbHelper(context);
            // Read-only use, so no transaction is opened.
            database = accountDbHelper.getReadableDatabase();
            // The subquery finds the account id from the encrypted name and this app's account
            // type, so no separate getAccountId call is needed. columnName must name an authtokens
            // column; otherwise the query throws and the catch returns null.
            cursor = database.query("authtokens", new String[]{columnName}, "type = ? and accounts_id=(select _id FROM accounts WHERE name=? AND type=?)", new String[]{tokenType, encrypt, AppUtils.getAccountPackage(context)}, null, null, null);
            // Only the first matching row is read; if several rows share the type, the rest are
            // ignored.
            if (cursor != null && cursor.moveToNext()) {
                // if decryption fails, the stored value is returned as it is
                value = cursor.getString(0);
                value = StringCipher.decrypt(value, context.getPackageName());
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e2) {
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e3) {
                    // Returning from inside the catch hands back the same value as the return at
                    // the end, so a failing helper close does not change the result.
                    return value;
                }
            }
        } catch (Exception e4) {
            // value keeps whatever was assigned before the failure: null if the query failed, the
            // raw column text if the failure came at decrypt.
            e4.printStackTrace();
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e5) {
                }
            }
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e6) {
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e7) {
                    return value;
                }
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e8) {
                }
            }
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e9) {
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e10) {
                }
            }
            throw th;
        }
        return value;
    }

    /**
     * Reads one column from authtokens_sso for the given token type and account, decrypting it; it
     * returns null when there is no row or on error.
     */
    static String getSsoAuthTokenByColumnName(Context context, String accountName, String tokenType, String columnName) {
        SQLiteDatabase database = null;
        AccountDbHelper accountDbHelper = null;
        Cursor cursor = null;
        String value = null;
        Logger.d(TAG, "getSsoAuthTokenByColumName");
        try {
            // The encrypted name is compared directly with the accounts_name column; unlike the
            // authtokens reads, there is no join to accounts and no account type.
            String encrypt = StringCipher.encrypt(accountName, context.getPackageName());
            accountDbHelper = new AccountDbHelper(context);
            database = accountDbHelper.getReadableDatabase();
            // columnName is placed in the projection, not bound as an argument.
            cursor = database.query("authtokens_sso", new String[]{columnName}, "type = ? and accounts_name = ?", new String[]{tokenType, encrypt}, null, null, null);
            // Only the first matching row is used.
            if (cursor != null && cursor.moveToNext()) {
                // if decryption fails, the stored value is returned as it is
                value = cursor.getString(0);
                value = StringCipher.decrypt(value, context.getPackageName());
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e2) {
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e3) {
                    return value;
                }
            }
        } catch (Exception e4) {
            // Errors are printed; value is null unless the read had already assigned it.
            e4.printStackTrace();
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e5) {
                }
            }
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e6) {
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e7) {
                    return value;
                }
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e8) {
                }
            }
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e9) {
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e10) {
                }
            }
            throw th;
        }
        return value;
    }

    /**
     * Deletes the authtokens_sso rows whose authtoken column equals the encrypted token, inside a
     * committed transaction.
     */
    static void deleteSsoAuthToken(Context context, String authToken) {
        Logger.d(TAG, "deleteAuthToken()");
        SQLiteDatabase database = null;
        AccountDbHelper accountDbHelper = null;
        try {
            // The token is encrypted because the column holds ciphertext; a row matches only if it
            // stores the same text this call produces.
            String encrypt = StringCipher.encrypt(authToken, context.getPackageName());
            accountDbHelper = new AccountDbHelper(context);
            database = accountDbHelper.getWritableDatabase();
            database.beginTransaction();
            // When encrypt returns null, both the clause and its arguments are null, and
            // SQLiteDatabase.delete with a null where clause removes every row of authtokens_sso.
            String whereClause = encrypt != null ? "authtoken= ?" : null;
            database.delete("authtokens_sso", whereClause, encrypt != null ? new String[]{encrypt} : null);
            // Committed after the delete, whether it removed zero, one or many rows.
            database.setTransactionSuccessful();
            if (database != null) {
                try {
                    database.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        } catch (Exception e4) {
            // Failures are printed and rolled back, and the caller is not told.
            e4.printStackTrace();
            if (database != null) {
                try {
                    database.endTransaction();
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
            }
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e6) {
                    e6.printStackTrace();
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e7) {
                    e7.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (database != null) {
                try {
                    database.endTransaction();
                } catch (Exception e8) {
                    e8.printStackTrace();
                }
            }
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e9) {
                    e9.printStackTrace();
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e10) {
                    e10.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * Returns every stored account name, decrypted, in _id order, across all account types since
     * no type filter is applied. It returns null when there are no rows or when an error occurs.
     */
    public static String[] getAccounts(Context context) {
        SQLiteDatabase database = null;
        String[] accounts = null;
        Cursor cursor = null;
        AccountDbHelper accountDbHelper = null;
        try {
            accountDbHelper = new AccountDbHelper(context);
            database = accountDbHelper.getReadableDatabase();
            // Ordering by _id gives insertion order, as long as the table assigns increasing ids.
            cursor = database.query("accounts", new String[]{"name"}, null, null, null, null, "_id");
            // A null cursor counts as zero rows.
            int count = cursor != null ? cursor.getCount() : 0;
            Logger.d(TAG, "getAccounts : count == " + count);
            // With zero rows the result is null, not an empty array, so callers must check for
            // null.
            if (count == 0) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                }
                if (database != null) {
                    try {
                        database.close();
                    } catch (Exception e2) {
                    }
                }
                if (accountDbHelper != null) {
                    try {
                        accountDbHelper.close();
                    } catch (Exception e3) {
                    }
                }
            } else {
                // Example: three rows with _id 1, 4 and 9 give an array of length 3 holding their
                // decrypted names in that order.
                accounts = new String[cursor.getCount()];
                // moveToFirst is required because the do-while reads the current row before its
                // first advance; count greater than zero guarantees that row exists.
                cursor.moveToFirst();
                int i = 0;
                do {
                    // getColumnIndex("name") finds the only projected column; each name goes
                    // through StringCipher.decrypt before it is stored in the array.
                    accounts[i] = StringCipher.decrypt(cursor.getString(cursor.getColumnIndex("name")), context.getPackageName());
                    i++;
                } while (cursor.moveToNext());
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e4) {
                    }
                }
                if (database != null) {
                    try {
                        database.close();
                    } catch (Exception e5) {
                    }
                }
                if (accountDbHelper != null) {
                    try {
                        accountDbHelper.close();
                    } catch (Exception e6) {
                    }
                }
            }
        } catch (Exception e7) {
            // A failure partway through the loop drops the array; accounts is assigned before the
            // loop, so the method can return a partly filled array.
            e7.printStackTrace();
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e8) {
                }
            }
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e9) {
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e10) {
                }
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e11) {
                }
            }
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e12) {
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e13) {
                }
            }
            throw th;
        }
        return accounts;
    }

    /**
     * Stores one encrypted value under a plain key for the named account in the extras table,
     * updating the existing row for that account and key or inserting a new one, all in one
     * transaction.
     */
    static void setUserData(Context context, String key, String value, String accountName) {
        String encrypt;
        SQLiteDatabase database = null;
        AccountDbHelper accountDbHelper = null;
        // A null name only logs a warning; no database is opened and nothing is stored.
        if (accountName == null) {
            Logger.w(TAG, "setUserData : accountName is null!");
        } else {
            try {
                encrypt = StringCipher.encrypt(accountName, context.getPackageName());
                // Only the value is encrypted; the key is stored and matched as given.
                String encryptedValue = StringCipher.encrypt(value, context.getPackageName());
                accountDbHelper = new AccountDbHelper(context);
                database = accountDbHelper.getWritableDatabase();
                database.beginTransaction();
                // Extras belong to an account row, so an unknown account rolls back and nothing is
                // stored.
                long accountId = getAccountId(database, encrypt, context);
                if (accountId < 0) {
                    if (database != null) {
                        try {
                            database.endTransaction();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (database != null) {
                        try {
                            database.close();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    if (accountDbHelper != null) {
                        try {
                            accountDbHelper.close();
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                    }
                } else {
                    // getExtrasId returns -1 when no row has this account id and key. Example: the
                    // first call for key K inserts a row; a later call for K updates that same
                    // row, so each account keeps one row per key.
                    long extrasId = getExtrasId(database, accountId, key);
                    if (extrasId < 0) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("key", key);
                        contentValues.put("accounts_id", Long.valueOf(accountId));
                        contentValues.put("value", encryptedValue);
                        // Only a non-negative row id from insert leads to a commit; -1 rolls back.
                        if (database.insert("extras", "key", contentValues) >= 0) {
                            database.setTransactionSuccessful();
                            if (database != null) {
                                try {
                                    database.endTransaction();
                                } catch (Exception e4) {
                                    e4.printStackTrace();
                                }
                            }
                            if (database != null) {
                                try {
                                    database.close();
                                } catch (Exception e5) {
                                    e5.printStackTrace();
                                }
                            }
                            if (accountDbHelper != null) {
                                try {
                                    accountDbHelper.close();
                                } catch (Exception e6) {
                                    e6.printStackTrace();
                                }
                            }
                        } else {
                            if (database != null) {
                                try {
                                    database.endTransaction();
                                } catch (Exception e7) {
                                    e7.printStackTrace();
                                }
                            }
                            if (database != null) {
                                try {
                                    database.close();
                                } catch (Exception e8) {
                                    e8.printStackTrace();
                                }
                            }
                            if (accountDbHelper != null) {
                                try {
                                    accountDbHelper.close();
                                } catch (Exception e9) {
                                    e9.printStackTrace();
                                }
                            }
                        }
                    } else {
                        ContentValues contentValues2 = new ContentValues();
                        contentValues2.put("value", encryptedValue);
                        // extrasId is concatenated into the clause; only the value column changes,
                        // while key and account id stay as they were.
                        database.update("extras", contentValues2, "_id=" + extrasId, null);
                        database.setTransactionSuccessful();
                        if (database != null) {
                            try {
                                database.endTransaction();
                            } catch (Exception e10) {
                                e10.printStackTrace();
                            }
                        }
                        if (database != null) {
                            try {
                                database.close();
                            } catch (Exception e11) {
                                e11.printStackTrace();
                            }
                        }
                        if (accountDbHelper != null) {
                            try {
                                accountDbHelper.close();
                            } catch (Exception e12) {
                                e12.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e13) {
                // Errors are printed and the partial work is rolled back; the caller gets no
                // result to check.
                e13.printStackTrace();
                if (database != null) {
                    try {
                        database.endTransaction();
                    } catch (Exception e14) {
                        e14.printStackTrace();
                    }
                }
                if (database != null) {
                    try {
                        database.close();
                    } catch (Exception e15) {
                        e15.printStackTrace();
                    }
                }
                if (accountDbHelper != null) {
                    try {
                        accountDbHelper.close();
                    } catch (Exception e16) {
                        e16.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                if (database != null) {
                    try {
                        database.endTransaction();
                    } catch (Exception e17) {
                        e17.printStackTrace();
                    }
                }
                if (database != null) {
                    try {
                        database.close();
                    } catch (Exception e18) {
                        e18.printStackTrace();
                    }
                }
                if (accountDbHelper != null) {
                    try {
                        accountDbHelper.close();
                    } catch (Exception e19) {
                        e19.printStackTrace();
                    }
                }
                throw th;
            }
        }
    }

    /**
     * Returns the decrypted extras value stored under extraKey for the named account and this
     * app's account type, or null for a null name, a missing row or an error.
     */
    static String getUserData(Context context, String extraKey, String accountName) {
        String encrypt;
        SQLiteDatabase database = null;
        AccountDbHelper accountDbHelper = null;
        Cursor cursor = null;
        String value = null;
        // A null name only logs a warning and falls through to return null.
        if (accountName == null) {
            Logger.w(TAG, "getUserData : accountName is null!");
        } else {
            try {
                encrypt = StringCipher.encrypt(accountName, context.getPackageName());
                accountDbHelper = new AccountDbHelper(context);
                database = accountDbHelper.getReadableDatabase();
                // The key is matched in plain text and the account through a subquery on the
                // encrypted name and account type, mirroring how setUserData stores the row.
                cursor = database.query("extras", EXTRAS_COLUMNS, "key = ? and accounts_id=(select _id FROM accounts WHERE name=? AND type=?)", new String[]{extraKey, encrypt, AppUtils.getAccountPackage(context)}, null, null, null);
                // Index 1 is the value column, as EXTRAS_COLUMNS lists key first.
                if (cursor != null && cursor.moveToNext()) {
                    // if decryption fails, the stored value is returned as it is
                    value = cursor.getString(1);
                    value = StringCipher.decrypt(value, context.getPackageName());
                }
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                }
                if (database != null) {
                    try {
                        database.close();
                    } catch (Exception e2) {
                    }
                }
                if (accountDbHelper != null) {
                    try {
                        accountDbHelper.close();
                    } catch (Exception e3) {
                        return value;
                    }
                }
            } catch (Exception e4) {
                // Errors are printed; value is null unless the read had already assigned it.
                e4.printStackTrace();
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e5) {
                    }
                }
                if (database != null) {
                    try {
                        database.close();
                    } catch (Exception e6) {
                    }
                }
                if (accountDbHelper != null) {
                    try {
                        accountDbHelper.close();
                    } catch (Exception e7) {
                        return value;
                    }
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e8) {
                    }
                }
                if (database != null) {
                    try {
                        database.close();
                    } catch (Exception e9) {
                    }
                }
                if (accountDbHelper != null) {
                    try {
                        accountDbHelper.close();
                    } catch (Exception e10) {
                    }
                }
                throw th;
            }
        }
        return value;
    }

    /**
     * Upserts a meta row: the key is stored as given and the value encrypted. No account is
     * involved, so each key has a single value for the whole database.
     */
    static void saveMetaValue(Context context, String key, String value) {
        SQLiteDatabase database = null;
        AccountDbHelper accountDbHelper = null;
        try {
            // The parameter is replaced by its encrypted form before any database work.
            value = StringCipher.encrypt(value, context.getPackageName());
            accountDbHelper = new AccountDbHelper(context);
            database = accountDbHelper.getWritableDatabase();
            database.beginTransaction();
            // findMetaKey runs on this same database inside the open transaction; a null result
            // means no row with this key.
            if (findMetaKey(database, key) == null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("key", key);
                contentValues.put("value", value);
                // A new key is inserted; the insert's row id is not checked before the commit
                // below.
                database.insert("meta", null, contentValues);
            } else {
                ContentValues contentValues2 = new ContentValues();
                contentValues2.put("value", value);
                // An existing key gets only its value replaced; the key text stays unchanged.
                database.update("meta", contentValues2, "key = ?", new String[]{key});
            }
            // Reached on both branches, so either the insert or the update commits here.
            database.setTransactionSuccessful();
            if (database != null) {
                try {
                    database.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        } catch (Exception e4) {
            // Errors are printed and the insert or update is rolled back.
            e4.printStackTrace();
            if (database != null) {
                try {
                    database.endTransaction();
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
            }
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e6) {
                    e6.printStackTrace();
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e7) {
                    e7.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (database != null) {
                try {
                    database.endTransaction();
                } catch (Exception e8) {
                    e8.printStackTrace();
                }
            }
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e9) {
                    e9.printStackTrace();
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e10) {
                    e10.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * Stores location under the key "Location#" plus the encrypted id. Unlike saveUserId, the
     * value is written as passed, without encryption, and getLocation reads it back the same way.
     */
    static void saveLocation(Context context, String id, String location) {
        SQLiteDatabase database = null;
        AccountDbHelper accountDbHelper = null;
        try {
            // Only the id is encrypted; it becomes part of the meta key, while the location text
            // stays plain.
            String encrypt = StringCipher.encrypt(id, context.getPackageName());
            accountDbHelper = new AccountDbHelper(context);
            database = accountDbHelper.getWritableDatabase();
            database.beginTransaction();
            // In LIKE, "_" matches any single character, so 'Location_%' also counts the
            // "Location#" keys written below. Example: with 10 such rows, rows whose value equals
            // location are deleted before the new write.
            if (DatabaseUtils.longForQuery(database, "select count(*) from meta WHERE key like 'Location_%'", null) >= 10) {
                database.delete("meta", "key like 'Location_%'  AND value=?", new String[]{location});
            }
            // The lookup runs inside the same transaction, so it sees the delete above. Example:
            // if id A's row holds value L and ten Location keys exist, saving L for A deletes that
            // row first, so the lookup returns null and the row is inserted again.
            String existingKey = findMetaKey(database, "Location#" + encrypt);
            Logger.d(TAG, "k == " + existingKey);
            // A null result means no row for this id, so a new one is inserted; otherwise only its
            // value is updated.
            if (existingKey == null) {
                Logger.d(TAG, "k case 1");
                ContentValues contentValues = new ContentValues();
                contentValues.put("key", "Location#" + encrypt);
                contentValues.put("value", location);
                database.insert("meta", null, contentValues);
            } else {
                Logger.d(TAG, "k case 2");
                ContentValues contentValues2 = new ContentValues();
                contentValues2.put("value", location);
                database.update("meta", contentValues2, "key = ?", new String[]{"Location#" + encrypt});
            }
            // The cap delete and the insert or update commit together.
            database.setTransactionSuccessful();
            if (database != null) {
                try {
                    database.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        } catch (Exception e4) {
            e4.printStackTrace();
            if (database != null) {
                try {
                    database.endTransaction();
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
            }
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e6) {
                    e6.printStackTrace();
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e7) {
                    e7.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (database != null) {
                try {
                    database.endTransaction();
                } catch (Exception e8) {
                    e8.printStackTrace();
                }
            }
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e9) {
                    e9.printStackTrace();
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e10) {
                    e10.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * Returns the stored location text for an id, read under the same "Location#" plus encrypted
     * id key that saveLocation writes, or null when there is no row or on error.
     */
    static String getLocation(Context context, String id) {
        SQLiteDatabase database = null;
        AccountDbHelper accountDbHelper = null;
        Cursor cursor = null;
        String value = null;
        try {
            String encrypt = StringCipher.encrypt(id, context.getPackageName());
            accountDbHelper = new AccountDbHelper(context);
            database = accountDbHelper.getReadableDatabase();
            // The key must match exactly; no pattern is used here.
            cursor = database.query("meta", new String[]{"value"}, "key = ?", new String[]{"Location#" + encrypt}, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                // The value is returned as stored; there is no decrypt step.
                value = cursor.getString(0);
            }
            // Logs the plain location value that was read.
            Logger.d(TAG, "HHHH getLocation value = " + value);
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e2) {
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e3) {
                    return value;
                }
            }
        } catch (Exception e4) {
            e4.printStackTrace();
            // Logs a literal null, although value could already hold the read text if the failure
            // came later.
            Logger.d(TAG, "HHHH getLocation value = " + null);
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e5) {
                }
            }
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e6) {
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e7) {
                    return value;
                }
            }
        } catch (Throwable th) {
            Logger.d(TAG, "HHHH getLocation value = " + null);
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e8) {
                }
            }
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e9) {
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e10) {
                }
            }
            throw th;
        }
        return value;
    }

    /**
     * Stores the encrypted userId under a meta key built from "Userid#" plus the encrypted account
     * name, updating that row when it exists, and keeping the cap rule that saveLocation applies.
     */
    static void saveUserId(Context context, String accountName, String userId) {
        SQLiteDatabase database = null;
        AccountDbHelper accountDbHelper = null;
        try {
            String encrypt = StringCipher.encrypt(accountName, context.getPackageName());
            // userId is encrypted before the cap check, so the delete below compares encrypted
            // values and matches only rows holding the same ciphertext.
            userId = StringCipher.encrypt(userId, context.getPackageName());
            accountDbHelper = new AccountDbHelper(context);
            database = accountDbHelper.getWritableDatabase();
            database.beginTransaction();
            // Same pattern as in saveLocation, with the "Userid" prefix. Example: with nine
            // matching keys the count is below 10 and nothing is deleted; with ten or more, rows
            // holding this same encrypted userId are removed.
            if (DatabaseUtils.longForQuery(database, "select count(*) from meta WHERE key like 'Userid_%'", null) >= 10) {
                database.delete("meta", "key like 'Userid_%'  AND value=?", new String[]{userId});
            }
            // Looked up after the delete, inside the transaction; a row just removed is inserted
            // again rather than updated.
            String existingKey = findMetaKey(database, "Userid#" + encrypt);
            Logger.d(TAG, "k == " + existingKey);
            if (existingKey == null) {
                Logger.d(TAG, "k case 1");
                ContentValues contentValues = new ContentValues();
                contentValues.put("key", "Userid#" + encrypt);
                contentValues.put("value", userId);
                database.insert("meta", null, contentValues);
            } else {
                Logger.d(TAG, "k case 2");
                ContentValues contentValues2 = new ContentValues();
                contentValues2.put("value", userId);
                database.update("meta", contentValues2, "key = ?", new String[]{"Userid#" + encrypt});
            }
            // The delete and the insert or update commit together.
            database.setTransactionSuccessful();
            if (database != null) {
                try {
                    database.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        } catch (Exception e4) {
            // Errors are printed and everything done since beginTransaction is rolled back.
            e4.printStackTrace();
            if (database != null) {
                try {
                    database.endTransaction();
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
            }
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e6) {
                    e6.printStackTrace();
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e7) {
                    e7.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (database != null) {
                try {
                    database.endTransaction();
                } catch (Exception e8) {
                    e8.printStackTrace();
                }
            }
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e9) {
                    e9.printStackTrace();
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e10) {
                    e10.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * Returns the decrypted value stored under "Userid#" plus the encrypted account name, or null
     * when absent or on error.
     */
    static String getUserId(Context context, String accountName) {
        SQLiteDatabase database = null;
        AccountDbHelper accountDbHelper = null;
        Cursor cursor = null;
        String value = null;
        try {
            // The encrypted name builds the same key that saveUserId writes.
            String encrypt = StringCipher.encrypt(accountName, context.getPackageName());
            accountDbHelper = new AccountDbHelper(context);
            database = accountDbHelper.getReadableDatabase();
            // Exact key match; at most the first row is used.
            cursor = database.query("meta", new String[]{"value"}, "key = ?", new String[]{"Userid#" + encrypt}, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                // if decryption fails, the stored value is returned as it is
                value = cursor.getString(0);
                value = StringCipher.decrypt(value, context.getPackageName());
            }
            Logger.d(TAG, "HHHH getUserId value = " + value);
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e2) {
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e3) {
                    return value;
                }
            }
        } catch (Exception e4) {
            // This catch prints no stack trace; value is null unless the read had already assigned
            // it.
            Logger.d(TAG, "HHHH getUserId value = " + value);
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e5) {
                }
            }
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e6) {
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e7) {
                    return value;
                }
            }
        } catch (Throwable th) {
            Logger.d(TAG, "HHHH getUserId value = " + value);
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e8) {
                }
            }
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e9) {
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e10) {
                }
            }
            throw th;
        }
        return value;
    }

    /**
     * Records that an account was used: it scans the history table oldest first, trims old entries
     * while more than ten rows remain, then updates the time of the matching row or inserts a new
     * one with the current time.
     */
    static void recordHistory(Context context, String accountName) {
        SQLiteDatabase database = null;
        AccountDbHelper accountDbHelper = null;
        try {
            // The encrypted name is what is compared and stored; history rows never hold the plain
            // name.
            String encrypt = StringCipher.encrypt(accountName, context.getPackageName());
            accountDbHelper = new AccountDbHelper(context);
            // No transaction is begun here, so each delete, insert or update commits on its own
            // and nothing needs to be ended below.
            database = accountDbHelper.getWritableDatabase();
            // Sorted by time ascending, so any trimming below removes the oldest names first.
            Cursor cursor = database.query("history", null, null, null, null, null, "time asc");
            boolean found = false;
            if (cursor != null) {
                try {
                    // count tracks how many rows remain, as the cursor itself is not refreshed
                    // after a delete.
                    int count = cursor.getCount();
                    while (cursor.moveToNext()) {
                        // Index 1 is read as the stored name; this depends on the column order of
                        // the history table.
                        String name = cursor.getString(1);
                        // A match stops the scan, so rows after it are never trimmed in this call.
                        if (encrypt.equals(name)) {
                            found = true;
                            break;
                        } else if (count > 10) {
                            // Example: with twelve rows and no match, the two oldest names are
                            // deleted (count 12 to 11 to 10), the rest are only scanned, and the
                            // insert below brings the table to eleven rows. A delete by name
                            // removes every row with that name, but count drops by one.
                            database.delete("history", "name=?", new String[]{name});
                            count--;
                        }
                    }
                    cursor.close();
                } catch (Exception e) {
                    // a failed scan still records the name as a new entry
                    cursor.close();
                } catch (Throwable th) {
                    cursor.close();
                    throw th;
                }
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", encrypt);
            // The current time in milliseconds becomes the sort key for the next scan.
            contentValues.put("time", Long.valueOf(System.currentTimeMillis()));
            // found is true only when the scan reached a matching row; otherwise a new row is
            // inserted.
            if (found) {
                database.update("history", contentValues, "name=?", new String[]{encrypt});
            } else {
                database.insert("history", null, contentValues);
            }
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e) {
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e2) {
                }
            }
        } catch (Exception e3) {
            // Any trimming deletes already committed stay in place, because there is no
            // transaction to roll back.
            e3.printStackTrace();
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e4) {
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e5) {
                }
            }
        } catch (Throwable th2) {
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e6) {
                }
            }
            if (accountDbHelper != null) {
                try {
                    accountDbHelper.close();
                } catch (Exception e7) {
                }
            }
            throw th2;
        }
    }

    /**
     * Returns the _id of the accounts row matching an already encrypted name and this app's
     * account type, or -1 when there is no row or the query fails. It uses the caller's database
     * and leaves it open.
     */
    private static long getAccountId(SQLiteDatabase db, String accountName, Context context) {
        // accountName must already be encrypted; callers pass the output of StringCipher.encrypt.
        Cursor cursor = db.query("accounts", new String[]{"_id"}, "name=? AND type=?", new String[]{accountName, AppUtils.getAccountPackage(context)}, null, null, null);
        try {
            // Only the first match is used.
            if (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                }
                return id;
            } else if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                }
            }
        } catch (Exception e3) {
            // Errors, including a null cursor, end here and fall through to return -1.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e4) {
                }
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e5) {
                }
            }
            throw th;
        }
        return -1;
    }

    /**
     * Returns the _id of the extras row for this account id and key, or -1 when none exists or the
     * query fails; it runs on the caller's open database and does not close it.
     */
    private static long getExtrasId(SQLiteDatabase db, long accountId, String key) {
        // accountId is concatenated as a number, while the key is bound; the key is matched in
        // plain text, as setUserData stores it.
        Cursor cursor = db.query("extras", new String[]{"_id"}, "accounts_id=" + accountId + " AND key=?", new String[]{key}, null, null, null);
        try {
            if (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                }
                return id;
            } else if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                }
            }
        } catch (Exception e3) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e4) {
                }
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e5) {
                }
            }
            throw th;
        }
        return -1;
    }

    /**
     * Checks whether a meta row with this exact key exists; it returns the stored key, equal to
     * the argument, or null when absent or on error. Callers use null versus non-null to choose
     * between insert and update.
     */
    private static String findMetaKey(SQLiteDatabase db, String key) {
        Cursor cursor = db.query("meta", new String[]{META_KEY_COLUNM_NAME}, "key= ?", new String[]{key}, null, null, null);
        try {
            // Only existence matters, so the first row is enough.
            if (cursor.moveToNext()) {
                String foundKey = cursor.getString(0);
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                }
                return foundKey;
            } else if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                }
            }
        } catch (Exception e3) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e4) {
                }
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e5) {
                }
            }
            throw th;
        }
        return null;
    }
}
