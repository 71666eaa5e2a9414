/*
 * Creates and versions the SQLite database "accounts.db", which holds accounts, auth tokens keyed
 * by account id or by account name, extra key/value pairs, metadata and a login history. onCreate
 * builds the six tables and one trigger. onUpgrade runs when an older version is opened; it drops
 * everything and rebuilds the same schema, so no stored row survives an upgrade.
 */
package com.lenovo.lsf.lenovoid.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lenovo.lsf.lenovoid.utility.Logger;

final class AccountDbHelper extends SQLiteOpenHelper {
	
	public AccountDbHelper(Context cxt) {
		// Raising 115 makes existing installs run onUpgrade, which wipes all stored data.
		super(cxt, "accounts.db", null, 115);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		Logger.d("DBDataStorage", "onCreate");
		db.execSQL("CREATE TABLE accounts ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, type TEXT NOT NULL, UNIQUE(name,type))");
		// UNIQUE(accounts_id,type) keeps one token row per account and token type; authtokens_sso
		// applies the same rule per account name.
		db.execSQL("CREATE TABLE authtokens (  _id INTEGER PRIMARY KEY AUTOINCREMENT,  accounts_id INTEGER NOT NULL, type TEXT NOT NULL,  authtoken TEXT,  authtokenTtl TEXT,  authtokenTime TEXT,  UNIQUE (accounts_id,type))");
		db.execSQL("CREATE TABLE authtokens_sso (  _id INTEGER PRIMARY KEY AUTOINCREMENT,  accounts_name TEXT NOT NULL, type TEXT NOT NULL,  authtoken TEXT,  authtokenTtl TEXT,  authtokenTime TEXT,  UNIQUE (accounts_name,type))");
		db.execSQL("CREATE TABLE extras ( _id INTEGER PRIMARY KEY AUTOINCREMENT, accounts_id INTEGER, key TEXT NOT NULL, value TEXT, UNIQUE(accounts_id,key))");
		db.execSQL("CREATE TABLE meta ( key TEXT PRIMARY KEY NOT NULL, value TEXT)");
		// time is the primary key, so two history rows cannot share the same time value.
		db.execSQL("CREATE TABLE history ( time INTEGER PRIMARY KEY, name TEXT)");
		// Deleting an accounts row also deletes its authtokens and extras rows, matched by id.
		// authtokens_sso rows are keyed by name and are not covered by this trigger.
		db.execSQL(" CREATE TRIGGER accountsDelete DELETE ON accounts BEGIN   DELETE FROM authtokens     WHERE accounts_id=OLD._id ;   DELETE FROM extras     WHERE accounts_id=OLD._id ; END");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
		Logger.d("DBDataStorage", "upgrade from version " + oldV + " to version " + newV);
		db.execSQL("DROP TABLE accounts");
		db.execSQL("DROP TABLE authtokens");
		db.execSQL("DROP TABLE authtokens_sso");
		db.execSQL("DROP TABLE extras");
		db.execSQL("DROP TABLE meta");
		// Only history is dropped with IF EXISTS; each of the other DROP statements needs its
		// table to exist.
		db.execSQL("DROP TABLE IF EXISTS history");

		db.execSQL("CREATE TABLE accounts ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, type TEXT NOT NULL, UNIQUE(name,type))");
		db.execSQL("CREATE TABLE authtokens (  _id INTEGER PRIMARY KEY AUTOINCREMENT,  accounts_id INTEGER NOT NULL, type TEXT NOT NULL,  authtoken TEXT,  authtokenTtl TEXT,  authtokenTime TEXT,  UNIQUE (accounts_id,type))");
		db.execSQL("CREATE TABLE authtokens_sso (  _id INTEGER PRIMARY KEY AUTOINCREMENT,  accounts_name TEXT NOT NULL, type TEXT NOT NULL,  authtoken TEXT,  authtokenTtl TEXT,  authtokenTime TEXT,  UNIQUE (accounts_name,type))");
		db.execSQL("CREATE TABLE extras ( _id INTEGER PRIMARY KEY AUTOINCREMENT, accounts_id INTEGER, key TEXT NOT NULL, value TEXT, UNIQUE(accounts_id,key))");
		db.execSQL("CREATE TABLE meta ( key TEXT PRIMARY KEY NOT NULL, value TEXT)");
		db.execSQL("CREATE TABLE history ( time INTEGER PRIMARY KEY, name TEXT)");
		db.execSQL(" CREATE TRIGGER accountsDelete DELETE ON accounts BEGIN   DELETE FROM authtokens     WHERE accounts_id=OLD._id ;   DELETE FROM extras     WHERE accounts_id=OLD._id ; END");
	}

	@Override
	public final void onOpen(SQLiteDatabase db) {
	}
}
