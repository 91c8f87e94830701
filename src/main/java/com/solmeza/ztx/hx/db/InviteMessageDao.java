/*
 * Reads and writes InviteMessage rows in the invitation table of NewFriendsHelper. Each method
 * opens the database, does one operation and closes it, so no connection is held between calls.
 * Status is converted to and from its enum ordinal.
 */
package com.solmeza.ztx.hx.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solmeza.ztx.hx.domain.InviteMessage;
import com.solmeza.ztx.hx.domain.InviteMessage.InviteMessageStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored friend invitations and group applications, oldest first. The status is kept as its
 * ordinal.
 */
public class InviteMessageDao {
	private NewFriendsHelper helper;

	public InviteMessageDao(Context context) {
		helper = new NewFriendsHelper(context);
	}

	public void saveMessage(InviteMessage message) {
		ContentValues values = new ContentValues();
		values.put("username", message.getFrom());
		values.put("groupid", message.getGroupId());
		values.put("groupname", message.getGroupName());
		values.put("reason", message.getReason());
		values.put("time", message.getTime());
		values.put("status", message.getStatus().ordinal());
		SQLiteDatabase db = helper.getWritableDatabase();
		// insert returns the new row id, or -1 if it fails; that value is cast to int and written
		// back into the message.
		message.setId((int) db.insert(NewFriendsHelper.MESSAGE_TABLE, null, values));
		db.close();
	}

	public void updateMessage(int id, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Keys in values must be column names of the table. No row changes when the id is not
		// found.
		db.update(NewFriendsHelper.MESSAGE_TABLE, values, "id = ?", new String[]{String.valueOf(id)});
		db.close();
	}

	public List<InviteMessage> getMessagesList() {
		List<InviteMessage> messages = new ArrayList<InviteMessage>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Ordering by the autoincrement id returns rows in insertion order.
		Cursor cursor = db.query(NewFriendsHelper.MESSAGE_TABLE, null, null, null, null, null, "id ASC");
		while (cursor.moveToNext()) {
			InviteMessage message = new InviteMessage();
			message.setId(cursor.getInt(cursor.getColumnIndex("id")));
			message.setFrom(cursor.getString(cursor.getColumnIndex("username")));
			message.setGroupId(cursor.getString(cursor.getColumnIndex("groupid")));
			message.setGroupName(cursor.getString(cursor.getColumnIndex("groupname")));
			message.setReason(cursor.getString(cursor.getColumnIndex("reason")));
			message.setTime(cursor.getLong(cursor.getColumnIndex("time")));
			// The stored number indexes the enum, so 1 becomes BEAPPLYED. A number outside the
			// enum's range throws ArrayIndexOutOfBoundsException.
			message.setStatus(InviteMessageStatus.values()[cursor.getInt(cursor.getColumnIndex("status"))]);
			messages.add(message);
		}
		cursor.close();
		db.close();
		return messages;
	}

	/**
	 * Deletes every stored message of this sender.
	 */
	public void deleteMessage(String from) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The match is on username only, so a friend invitation and a group application from the
		// same user are both removed.
		db.delete(NewFriendsHelper.MESSAGE_TABLE, "username = ?", new String[]{from});
		db.close();
	}
}
