/*
 * SQLite helper for a database file per chat user, with the invitation table and a contact table
 * created at version 1.
 */
package com.solmeza.ztx.hx.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easemob.chat.EMChatManager;
import com.solmeza.ztx.hx.domain.ContactUser;

/**
 * The chat database of the user logged in to chat: the invitations read by InviteMessageDao and
 * the contact entries.
 */
public class NewFriendsHelper extends SQLiteOpenHelper {
	static final String MESSAGE_TABLE = "new_friends_msgs";
	private static final String CONTACT_TABLE = "contacts";

	public NewFriendsHelper(Context context) {
		// The file name uses the user current when the helper is built, for example
		// "u1_hx_chat.db" for user u1.
		super(context, EMChatManager.getInstance().getCurrentUser() + "_hx_chat.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + MESSAGE_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, groupid TEXT, groupname TEXT, reason TEXT, time INTEGER, status INTEGER)");
		db.execSQL("CREATE TABLE " + CONTACT_TABLE + " (username TEXT PRIMARY KEY, nick TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void saveContact(ContactUser user) {
		ContentValues values = new ContentValues();
		values.put("username", user.getUsername());
		values.put("nick", user.getNick());
		SQLiteDatabase db = getWritableDatabase();
		// username is the primary key, so saving an existing user overwrites their nick.
		db.replace(CONTACT_TABLE, null, values);
		db.close();
	}
}
