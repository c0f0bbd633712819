/*
 * Describes one app, installed or backed up. The fields from id to sysApp are the columns
 * AppInfoDao reads and writes in APP_INFO; the fields after them (selection, lock, install status,
 * backup file, itemType) exist only in memory. Parcelling carries every field except appIconBytes
 * and itemType, so a received copy has no icon bytes and is always an app item. Two records are
 * equal when package name and version code match, whatever the other fields hold.
 */
package com.syveren.software.dao;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.syveren.software.utils.AppUtils;
import com.syveren.software.utils.InstallStatus;

import java.io.File;

public class AppInfo implements Parcelable {

    // greeendao related
    public Long id;
    /**
     * The non-null "" defaults matter: AppInfoDao binds appName, packageName, appSizeStr,
     * lastModifiedTimeStr and apkFilePath without a null check, and equals and hashCode call
     * packageName directly.
     */
    public String appName = ""; // APP_NAME
    public String appNamePinyin = ""; // APP_NAME_PINYIN
    public String appSortName = ""; // APP_SORT_NAME
    public String packageName = ""; // PACKAGE_NAME
    public String versionName = ""; // VERSION_NAME
    public int    versionCode = 0;  // VERSION_CODE
    /**
     * Stored as a BLOB column; private, so the DAO goes through getAppIconBytes and
     * setAppIconBytes. It is not written to the parcel.
     */
    private byte[] appIconBytes = null; // APP_ICON_BYTES
    public String appSizeStr = ""; // APP_SIZE_STR
    public long   appRawSize = 0; // APP_RAW_SIZE
    public String firstTimeInstallDate = ""; // FIRST_TIME_INSTALL_DATE
    public String lastModifiedTimeStr = ""; // LAST_MODIFIED_TIME_STR
    public long   lastModifiedRawTime = 0; //  LAST_MODIFIED_RAW_TIME
    public String apkFilePath = ""; // APK_FILE_PATH
    public boolean sysApp  = false;  // IS_SYS_APP
    // end greeendao related

    public boolean selected = false; // 是否被选中
    public boolean locked = false;
    /**
     * Written to the parcel as its toString() text and read back with InstallStatus.valueOf, so it
     * must not be null when parcelled.
     */
    public InstallStatus appType = InstallStatus.UNKNOWN;  // 应用类型

    public String backupFilePath = "";  // 完全限定名 文件所在位置 + 备份文件名称
    public String backupFileName = "";  // 备份文件名称
    public long   backupSize = 0;

    /**
     * What this record stands for in the backup list: an app (the default), a section header, a
     * placeholder row or the list header. Kept in memory only, like the fields above it; see
     * AppUtils.isAppItem, isSectionHeader, isPlaceholder and isListHeader.
     */
    public int itemType = ITEM_APP;
    public static final int ITEM_APP = 0;
    public static final int ITEM_SECTION_HEADER = 1;
    public static final int ITEM_PLACEHOLDER = 2;
    public static final int ITEM_LIST_HEADER = 3;


    /**
     * Record with all defaults; CREATOR starts from this and then fills the fields from the
     * parcel.
     */
    public AppInfo() {
    }

    /**
     * Full-row constructor used by AppInfoDao.readEntity, its argument order matching column
     * indexes 0 to 14. Values are stored as given, so nullable columns can leave appNamePinyin,
     * appSortName, versionName or firstTimeInstallDate null despite the "" defaults.
     */
    public AppInfo(Long id, String appName, String appNamePinyin, String appSortName, String packageName, String versionName, int versionCode, byte[] appIconBytes, String appSizeStr, long appRawSize, String firstTimeInstallDate, String lastModifiedTimeStr, long lastModifiedRawTime, String apkFilePath, boolean sysApp) {
        this.id = id;
        this.appName = appName;
        this.appNamePinyin = appNamePinyin;
        this.appSortName = appSortName;
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.appIconBytes = appIconBytes;
        this.appSizeStr = appSizeStr;
        this.appRawSize = appRawSize;
        this.firstTimeInstallDate = firstTimeInstallDate;
        this.lastModifiedTimeStr = lastModifiedTimeStr;
        this.lastModifiedRawTime = lastModifiedRawTime;
        this.apkFilePath = apkFilePath;
        this.sysApp = sysApp;
    }


    /**
     * Example: appName "Notes", versionName "1.2" and versionCode 12 give "Notes_v1.2(12).apk".
     * This differs from getPackageApkFileName only in using the app name instead of the package
     * name.
     */
    public String getAppApkFileName() {
        return appName + "_v" + versionName + "(" + versionCode + ")" + ".apk";
    }

    /**
     * The key depends only on packageName, so every version of one package shares it;
     * getBackupIconKey uses the backup path instead.
     */
    public String getAppIconKey() {
        return buildIconKey(packageName);
    }

    /**
     * One icon file per package and version inside AppUtils.getAppIconDir. Example: package
     * "pkg.notes", versionName "1.2" and versionCode 12 give "pkg.notes_v1.2(12).png".
     */
    public File getIconFile(Context context) {
        File dir = AppUtils.getAppIconDir(context);
        return new File(dir, packageName + "_v" + versionName + "(" + versionCode + ").png");
    }

    /**
     * Derives the name from backupFilePath rather than returning the backupFileName field.
     * Example: "dir/a_v1(2).apk" gives "a_v1(2).apk", and an empty path gives "".
     */
    public String getBackupFileName() {
        if (!TextUtils.isEmpty(backupFilePath)) {
            return new File(backupFilePath).getName();
        }
        return "";
    }

    /**
     * Built from the path, so each backup file gets its own key, and the prefix keeps it apart
     * from the installed-app keys of buildIconKey.
     */
    public String getBackupIconKey() {
        return "backup-app-icon:" + backupFilePath;
    }

    public boolean isSysApp() {
        return sysApp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null id is written as -1, and createFromParcel maps any negative value back to null.
        dest.writeLong(id == null ? -1L : id);
        // The write order must match the read order in createFromParcel exactly; a field added
        // here must be read at the same place there.
        dest.writeString(appName);
        dest.writeString(appNamePinyin);
        dest.writeString(appSortName);
        dest.writeString(packageName);
        dest.writeString(versionName);
        dest.writeInt(versionCode);
        dest.writeString(appSizeStr);
        dest.writeLong(appRawSize);
        dest.writeString(firstTimeInstallDate);
        dest.writeString(lastModifiedTimeStr);
        dest.writeLong(lastModifiedRawTime);
        dest.writeString(apkFilePath);
        // Each boolean goes in its own one-element array. The reader allocates a one-element array
        // before each readBooleanArray, because that call expects the same length that was
        // written.
        dest.writeBooleanArray(new boolean[]{sysApp});
        dest.writeBooleanArray(new boolean[]{selected});
        dest.writeBooleanArray(new boolean[]{locked});
        dest.writeString(appType.toString());

        dest.writeString(backupFilePath);
        dest.writeString(backupFileName);
        dest.writeLong(backupSize);
    }

    /**
     * Identity is packageName plus versionCode; id, names and backup fields are ignored, so two
     * backup records of the same package version compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        AppInfo other = (AppInfo) obj;
        if (packageName.equals(other.packageName) == false) return false;
        if (versionCode != other.versionCode) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Consistent with equals. Example: a package hash of 100 and versionCode 5 give 31 * 100 +
        // 5 = 3105.
        return 31 * packageName.hashCode() + versionCode;
    }

    public static final Parcelable.Creator<AppInfo> CREATOR = new Creator<AppInfo>() {

        @Override
        public AppInfo createFromParcel(Parcel source) {

            AppInfo appInfo = new AppInfo();
            long id = source.readLong();
            // A negative id can only come from the -1 written for a null id.
            if (id < 0) {
                appInfo.setId(null);
            } else {
                appInfo.setId(id);
            }

            appInfo.appName = source.readString();
            appInfo.appNamePinyin = source.readString();
            appInfo.appSortName = source.readString();
            appInfo.packageName = source.readString();
            appInfo.versionName = source.readString();
            appInfo.versionCode = source.readInt();
            appInfo.appSizeStr = source.readString();
            appInfo.appRawSize = source.readLong();
            appInfo.firstTimeInstallDate = source.readString();
            appInfo.lastModifiedTimeStr = source.readString();
            appInfo.lastModifiedRawTime = source.readLong();
            appInfo.apkFilePath = source.readString();

            boolean[] boolValues = new boolean[1];
            source.readBooleanArray(boolValues);
            appInfo.sysApp = boolValues[0];

            boolValues = new boolean[1];
            source.readBooleanArray(boolValues);
            appInfo.selected = boolValues[0];

            boolValues = new boolean[1];
            source.readBooleanArray(boolValues);
            appInfo.locked = boolValues[0];

            // valueOf throws IllegalArgumentException if the text is not the name of an
            // InstallStatus constant.
            appInfo.appType = InstallStatus.valueOf(source.readString());

            appInfo.backupFilePath = source.readString();
            appInfo.backupFileName = source.readString();
            appInfo.backupSize = source.readLong();
            return appInfo;
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }

    };

    // getters & setters

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppNamePinyin() {
        return appNamePinyin;
    }

    public String getAppSortName() {
        return appSortName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public byte[] getAppIconBytes() {
        return appIconBytes;
    }

    public void setAppIconBytes(byte[] appIconBytes) {
        this.appIconBytes = appIconBytes;
    }

    public String getAppSizeStr() {
        return appSizeStr;
    }

    public long getAppRawSize() {
        return appRawSize;
    }

    public String getFirstTimeInstallDate() {
        return firstTimeInstallDate;
    }

    public String getLastModifiedTimeStr() {
        return lastModifiedTimeStr;
    }

    public long getLastModifiedRawTime() {
        return lastModifiedRawTime;
    }

    public String getApkFilePath() {
        return apkFilePath;
    }

    /**
     * Static, so a key can be built from a package name alone without an AppInfo; getAppIconKey
     * delegates here.
     */
    public static String buildIconKey(String packageName) {
        return "app-icon:" + packageName;
    }

    /**
     * Like getAppApkFileName but built from the package name. Example: "pkg.notes_v1.2(12).apk".
     */
    public String getPackageApkFileName() {
        return packageName + "_v" + versionName + "(" + versionCode + ").apk";
    }

}
