/*
 * greenDAO mapping between AppInfo and the APP_INFO SQLite table. Properties gives each field's
 * column index and name, and createTable declares the same fifteen columns in that order.
 * bindValues writes an entity into a statement at 1-based indexes (column index + 1), and both
 * readEntity methods read a cursor row at offset + column index. The _id column is the key: getKey
 * and readKey return it, and updateKeyAfterInsert copies the SQLite row id into the entity.
 * PACKAGE_NAME is UNIQUE, so a plain insert of a second row with the same package name violates
 * the constraint.
 */
package com.syveren.software.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class AppInfoDao extends AbstractDao<AppInfo, Long>
{

  public static final String TABLENAME = "APP_INFO";

  public static class Properties
  {
    /**
     * Ordinal 13 places this column between LastModifiedRawTime (12) and IsSysApp (14). Ordinals
     * must match the column order of createTable and the cursor offsets in readEntity.
     */
    public static final Property ApkFilePath = new Property(13, String.class, "apkFilePath", false, "APK_FILE_PATH");
    public static final Property AppIconBytes;
    public static final Property AppName;
    public static final Property AppNamePinyin;
    public static final Property AppRawSize;
    public static final Property AppSizeStr;
    public static final Property AppSortName;
    public static final Property FirstTimeInstallDate;
    public static final Property Id;
    public static final Property IsSysApp;
    public static final Property LastModifiedRawTime;
    public static final Property LastModifiedTimeStr;
    public static final Property PackageName;
    public static final Property VersionCode;
    public static final Property VersionName;

    static
    {
      Id = new Property(0, Long.class, "id", true, "_id");
      AppName = new Property(1, String.class, "appName", false, "APP_NAME");
      AppNamePinyin = new Property(2, String.class, "appNamePinyin", false, "APP_NAME_PINYIN");
      AppSortName = new Property(3, String.class, "appSortName", false, "APP_SORT_NAME");
      PackageName = new Property(4, String.class, "packageName", false, "PACKAGE_NAME");
      VersionName = new Property(5, String.class, "versionName", false, "VERSION_NAME");
      VersionCode = new Property(6, Integer.TYPE, "versionCode", false, "VERSION_CODE");
      AppIconBytes = new Property(7, byte[].class, "appIconBytes", false, "APP_ICON_BYTES");
      AppSizeStr = new Property(8, String.class, "appSizeStr", false, "APP_SIZE_STR");
      AppRawSize = new Property(9, Long.TYPE, "appRawSize", false, "APP_RAW_SIZE");
      FirstTimeInstallDate = new Property(10, String.class, "firstTimeInstallDate", false, "FIRST_TIME_INSTALL_DATE");
      LastModifiedTimeStr = new Property(11, String.class, "lastModifiedTimeStr", false, "LAST_MODIFIED_TIME_STR");
      LastModifiedRawTime = new Property(12, Long.TYPE, "lastModifiedRawTime", false, "LAST_MODIFIED_RAW_TIME");
      // The property name "isSysApp" differs from the AppInfo field sysApp; the code in this class
      // reads and writes that field directly.
      IsSysApp = new Property(14, Boolean.TYPE, "isSysApp", false, "IS_SYS_APP");
    }
  }

  public AppInfoDao(DaoConfig config, DaoSession daoSession)
  {
    super(config, daoSession);
  }

  public static void createTable(SQLiteDatabase db, boolean ifNotExists)
  {
    // Holds only the optional IF NOT EXISTS clause, not a column constraint.
    String constraint;
    if (ifNotExists)
      constraint = "IF NOT EXISTS ";
    else
      constraint = "";
    // The NOT NULL columns are exactly the ones bindValues binds without a null check and
    // readEntity reads without isNull; the other columns may be NULL. IS_SYS_APP stores the
    // boolean as 0 or 1.
    db.execSQL("CREATE TABLE " + constraint + "'APP_INFO' (" + "'_id' INTEGER PRIMARY KEY ," + "'APP_NAME' TEXT NOT NULL ," + "'APP_NAME_PINYIN' TEXT," + "'APP_SORT_NAME' TEXT," + "'PACKAGE_NAME' TEXT NOT NULL UNIQUE ," + "'VERSION_NAME' TEXT," + "'VERSION_CODE' INTEGER NOT NULL ," + "'APP_ICON_BYTES' BLOB," + "'APP_SIZE_STR' TEXT NOT NULL ," + "'APP_RAW_SIZE' INTEGER NOT NULL ," + "'FIRST_TIME_INSTALL_DATE' TEXT," + "'LAST_MODIFIED_TIME_STR' TEXT NOT NULL ," + "'LAST_MODIFIED_RAW_TIME' INTEGER NOT NULL ," + "'APK_FILE_PATH' TEXT NOT NULL ," + "'IS_SYS_APP' INTEGER NOT NULL );");
  }

  public static void dropTable(SQLiteDatabase db, boolean ifExists)
  {
    String constraint = ifExists ? "IF EXISTS " : "";
    db.execSQL("DROP TABLE " + constraint + "'APP_INFO'");
  }

  protected void bindValues(SQLiteStatement stmt, AppInfo entity)
  {
    // Clearing first means a value skipped below (a null optional field) goes in as NULL, not as
    // any earlier binding on this statement.
    stmt.clearBindings();
    Long id = entity.getId();
    // Leaving id unbound lets SQLite assign the INTEGER PRIMARY KEY. updateKeyAfterInsert then
    // stores that row id on the entity.
    if (id != null)
      stmt.bindLong(1, id.longValue());
    // Bound without a null check: a null name makes bindString throw, which matches the NOT NULL
    // column.
    stmt.bindString(2, entity.getAppName());
    String appNamePinyin = entity.getAppNamePinyin();
    if (appNamePinyin != null)
      stmt.bindString(3, appNamePinyin);
    String appSortName = entity.getAppSortName();
    if (appSortName != null)
      stmt.bindString(4, appSortName);
    stmt.bindString(5, entity.getPackageName());
    String versionName = entity.getVersionName();
    if (versionName != null)
      stmt.bindString(6, versionName);
    stmt.bindLong(7, entity.getVersionCode());
    byte[] appIconBytes = entity.getAppIconBytes();
    if (appIconBytes != null)
      stmt.bindBlob(8, appIconBytes);
    stmt.bindString(9, entity.getAppSizeStr());
    stmt.bindLong(10, entity.getAppRawSize());
    String firstTimeInstallDate = entity.getFirstTimeInstallDate();
    if (firstTimeInstallDate != null)
      stmt.bindString(11, firstTimeInstallDate);
    stmt.bindString(12, entity.getLastModifiedTimeStr());
    stmt.bindLong(13, entity.getLastModifiedRawTime());
    stmt.bindString(14, entity.getApkFilePath());
    // Stored as 1 or 0; readEntity turns any non-zero value back into true.
    stmt.bindLong(15, entity.isSysApp() ? 1L : 0L);
  }

  /**
   * Builds a new entity from a row. offset is where this table's columns start in the cursor, for
   * example 0 for a plain query. Nullable columns come back as null rather than the "" field
   * defaults.
   */
  public AppInfo readEntity(Cursor cursor, int offset)
  {
    return new AppInfo(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)),
        cursor.getString(offset + 1),
        cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
        cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
        cursor.getString(offset + 4),
        cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
        cursor.getInt(offset + 6),
        cursor.isNull(offset + 7) ? null : cursor.getBlob(offset + 7),
        cursor.getString(offset + 8),
        cursor.getLong(offset + 9),
        cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
        cursor.getString(offset + 11),
        cursor.getLong(offset + 12),
        cursor.getString(offset + 13),
        cursor.getShort(offset + 14) != 0);
  }

  @Override
  public void readEntity(Cursor cursor, AppInfo entity, int offset)
  {
    entity.setId(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)));
    entity.appName = cursor.getString(offset + 1);
    entity.appNamePinyin = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
    entity.appSortName = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
    entity.packageName = cursor.getString(offset + 4);
    entity.versionName = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
    entity.versionCode = cursor.getInt(offset + 6);
    entity.setAppIconBytes(cursor.isNull(offset + 7) ? null : cursor.getBlob(offset + 7));
    entity.appSizeStr = cursor.getString(offset + 8);
    entity.appRawSize = cursor.getLong(offset + 9);
    entity.firstTimeInstallDate = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
    entity.lastModifiedTimeStr = cursor.getString(offset + 11);
    entity.lastModifiedRawTime = cursor.getLong(offset + 12);
    entity.apkFilePath = cursor.getString(offset + 13);
    entity.sysApp = cursor.getShort(offset + 14) != 0;
  }

  @Override
  protected Long updateKeyAfterInsert(AppInfo entity, long rowId) {
      // Copies the row id SQLite assigned into the entity, so later updates and deletes can find
      // the row by key.
      entity.setId(rowId);
      return rowId;
  }

public Long readKey(Cursor cursor, int offset) {
    // Reads only the _id column at the offset; returns null when that column is NULL.
    return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
}

  @Override
  public Long getKey(AppInfo entity) {
    // A null entity gives a null key instead of throwing.
    if (entity != null) {
      return entity.getId();
    } else {
      return null;
    }
  }

  @Override
  protected boolean isEntityUpdateable() {
    return true;
  }
}
