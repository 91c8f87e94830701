package com.ixdetec.bqmmsdk.sdk;

import android.database.sqlite.SQLiteDatabase;

import com.ixdetec.core.DbManager;

/**
 * Schema 2 added the default flags. An older Emoji or EmojiPackage table gets the missing columns;
 * rows stored before then count as non-default ('0').
 */
final class DbUpgradeListener implements DbManager.DbUpdateListener {

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (BQMMDBService.tableSqlContains(db, "Emoji", "guid") && !BQMMDBService.tableSqlContains(db, "Emoji", "isDefaultEmoji")) {
            db.execSQL("ALTER TABLE Emoji ADD COLUMN isDefaultEmoji TEXT DEFAULT '0'");
            db.execSQL("ALTER TABLE Emoji ADD COLUMN isEmoji INTEGER DEFAULT 0");
        }
        if (BQMMDBService.tableSqlContains(db, "EmojiPackage", "guid") && !BQMMDBService.tableSqlContains(db, "EmojiPackage", "isDefaultPackage")) {
            db.execSQL("ALTER TABLE EmojiPackage ADD COLUMN isDefaultPackage TEXT DEFAULT '0'");
        }
    }
}
