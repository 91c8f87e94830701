/*
 * Stores and queries Emoji and EmojiPackage records through a DbManager, building each WHERE
 * clause from values passed through escapeSql and wrapped in single quotes. Both save methods
 * upsert on the guid column: they copy an existing row's id onto the object, so that row is
 * updated rather than duplicated. tableSqlContains reads a table's CREATE statement from
 * sqlite_master and tests it for some text.
 */
package com.ixdetec.bqmmsdk.sdk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.core.DbManager;
import com.ixdetec.core.util.StringUtils;

import java.util.List;

public class BQMMDBService {
  private DbManager dao = null;
  public BQMMDBService(Context context) {
    this.dao = DbManager.getInstance(context);
  }
  /**
   * Returns false when the table is absent or its stored sql is null. The test is a plain
   * substring match, so it can also match the text inside a longer name.
   */
  static boolean tableSqlContains(SQLiteDatabase db, String tableName, String containString) {
    String sql = null;
    Cursor cr = db.rawQuery(String.format("select sql from sqlite_master where type = 'table' and name = '%s'", tableName), null);
    try {
      if (cr != null && cr.moveToFirst()) {
        sql = cr.getString(cr.getColumnIndex("sql"));
      }
    } finally {
      if (cr != null) cr.close();
    }
    return sql != null && sql.contains(containString);
  }
  private List<Emoji> getEmojisByGuid(String guid) {
    String whereClause = "guid" + "=" + "'" + StringUtils.escapeSql(guid) + "'";
    return dao.findAllByWhere(Emoji.class, whereClause);
  }

  public static void initDatabase(Context context){
    // Gives schema version 2 to DbManager and hands version changes to a DbUpgradeListener.
    DbManager.init(context, 2, new DbUpgradeListener());

  }

  public final void saveEmoji(Emoji mEmoji) {
    // Only the first matching row's id is reused. If several rows share the guid, the others are
    // left untouched.
    List<Emoji> emojis = dao.findAllByWhere(Emoji.class, "guid" + "=" + "'" + StringUtils.escapeSql(mEmoji.getGuid()) + "'");
    if (emojis != null && emojis.size() > 0) {
      mEmoji.setId(emojis.get(0).getId());
      dao.update(mEmoji);
    } else {
      dao.save(mEmoji);
    }
  }

  public final void savePackage(EmojiPackage mPackage) {
    List<EmojiPackage> mPackages = dao.findAllByWhere(EmojiPackage.class, "guid" + "=" + "'" + StringUtils.escapeSql(mPackage.getGuid()) + "'");
    if (mPackages != null && mPackages.size() > 0) {
      mPackage.setId(mPackages.get(0).getId());
      dao.update(mPackage);
    } else {
      dao.save(mPackage);
    }
  }
  public final List<Emoji> getEmojisByCode(String code) {
    String whereClause = "emoCode" + "=" + "'" + StringUtils.escapeSql(code) + "'";
    return dao.findAllByWhere(Emoji.class, whereClause);
  }
  public final List<Emoji> getEmojisByPackageId(String packageId) {
    String whereClause = "packageId" + "=" + "'" + StringUtils.escapeSql(packageId) + "'";
    return dao.findAllByWhere(Emoji.class, whereClause);
  }
  public final List<Emoji> getDefaultEmojisByText(String text) {
    // Only default emojis that have an image path match. isDefaultEmoji is compared as the text
    // '1', as getNonDefaultEmojis compares it with '0'.
    String whereClause = "emoText" + "=" + "'" + StringUtils.escapeSql(text) + "' AND pathofImage is not null AND isDefaultEmoji = '1'";
    return dao.findAllByWhere(Emoji.class, whereClause);
  }
  public final void deleteEmojisByPackageId(String packageId) {
    String whereClause = "packageId" + "=" + "'" + StringUtils.escapeSql(packageId) + "'";
    // Removes every emoji with this packageId. The package row itself is deleted separately by
    // deletePackageByGuid.
    dao.deleteByWhere(Emoji.class, whereClause);
  }
  public final List<EmojiPackage> getPackagesByGuid(String guid) {
    String whereClause = "guid" + "=" + "'" + StringUtils.escapeSql(guid) + "'";
    return dao.findAllByWhere(EmojiPackage.class, whereClause);
  }
  public final void deletePackageByGuid(String guid) {
    String whereClause = "guid" + "=" + "'" + StringUtils.escapeSql(guid) + "'";
    dao.deleteByWhere(EmojiPackage.class, whereClause);
  }
  public final List<Emoji> getAllEmojis() {
    return dao.findAll(Emoji.class);
  }
  public final List<Emoji> getNonDefaultEmojis() {
    String whereClause = "pathofImage is not null AND isDefaultEmoji = '0'";
    return dao.findAllByWhere(Emoji.class, whereClause);
  }
  public final List<EmojiPackage> getAllPackages() {
    return dao.findAll(EmojiPackage.class);
  }
}
