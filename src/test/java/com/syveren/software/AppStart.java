/*
 * Installs sample apps and writes a Notes backup APK, version 1.1 with code 11, into the backup
 * folder, then starts MainActivity. Each pager page is selected in turn, the main looper is idled
 * so the page's fragment builds its view, and the test waits until that page's list has rows
 * before printing them through row(). At the end it returns to the first page and draws the whole
 * window into a PNG.
 */
package com.syveren.software;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.syveren.software.dao.AppInfo;
import com.syveren.software.utils.AppUtils;
import com.syveren.software.utils.SectionItem;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app (not a test; the plain test run leaves it out): MainActivity through the
 * manifest's launcher intent, with sample apps installed and one backed up; prints each tab and
 * writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SampleApps.installDefaults();
        // This backup sits beside the installed Notes, so the backup tab shows its status against
        // the installed version code.
        SampleApps.buildApk(new File(AppUtils.getBackupDir(context)), "com.example.notes",
                "Notes", "1.1", 11);
        MainActivity activity = SampleApps.startMain();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            pager.setCurrentItem(tab);
            // Idling runs the pending page change, so the fragment's view exists before list()
            // looks for it.
            shadowOf(activity.getMainLooper()).idle();
            final Fragment fragment = activity.pagerAdapter.getItem(tab);
            // The lists fill asynchronously; the wait ends only when the list, its adapter and at
            // least one row are all present.
            SampleApps.waitFor(() -> list(fragment) != null && list(fragment).getAdapter() != null
                    && list(fragment).getAdapter().getCount() > 0);
            System.out.println("== " + pager.getAdapter().getPageTitle(tab));
            Adapter adapter = list(fragment).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                System.out.println("   " + row(adapter.getItem(i)));
            }
        }
        pager.setCurrentItem(0);
        shadowOf(activity.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the size of the laid-out window; the NATIVE graphics mode makes the
        // drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path is resolved against the working directory of the test run.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Gives null while the fragment has no view yet, which the wait above relies on.
     */
    static ListView list(Fragment fragment) {
        return fragment.getView() == null ? null
                : (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    /**
     * A section header prints as "[title]", a non-app AppInfo as "[name]", and an app as name,
     * package and version, then either its size or, for a backup, its file name and install
     * status.
     */
    static String row(Object item) {
        if (item instanceof SectionItem) {
            SectionItem section = (SectionItem) item;
            return section.appInfo == null ? "[" + section.sectionTitle + "]" : row(section.appInfo);
        }
        AppInfo app = (AppInfo) item;
        if (app.itemType != AppInfo.ITEM_APP) {
            return "[" + app.appName + "]";
        }
        return app.appName + "  " + app.packageName + "  v" + app.versionName + "  "
                + (app.backupFileName.isEmpty() ? app.appSizeStr
                : app.backupFileName + "  " + app.appType);
    }
}
