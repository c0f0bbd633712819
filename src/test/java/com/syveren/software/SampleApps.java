/*
 * Test helpers that build real APK files with the aapt command-line tool, register them with
 * Robolectric's shadow package manager, start MainActivity and wait for asynchronous work.
 * installDefaults calls install three times. install calls buildApk, then sets the paths, system
 * flag, install times and icon on the PackageInfo before registering it. startMain uses waitFor
 * until the first load has finished, and stop tears an activity down through its controller. The
 * class holds no state apart from the icon bytes, which are read once when the class loads.
 */
package com.syveren.software;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * Real small APK files, made with aapt, installed into Robolectric's package manager.
 */
public final class SampleApps {

    /**
     * aapt links the resources against this framework APK through -I. The file must exist on the
     * machine running the tests, and aapt must be on the PATH.
     */
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    /**
     * The launcher icon bytes, read with a path relative to the working directory, so tests must
     * run from the module root. A new bitmap is decoded from them each time an icon is set.
     */
    private static byte[] ICON;

    static {
        try {
            ICON = Files.readAllBytes(new File("src/main/res/drawable/ic_launcher.png").toPath());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private SampleApps() {
    }

    /** Builds an APK with the given manifest values and the app's launcher icon. */
    public static File buildApk(File dir, String packageName, String label, String versionName,
                                int versionCode) throws Exception {
        // A new temp folder for each call keeps the manifests and resources of different builds
        // apart.
        File work = Files.createTempDirectory("sample").toFile();
        File drawables = new File(work, "res/drawable");
        drawables.mkdirs();
        Files.copy(new File("src/main/res/drawable/ic_launcher.png").toPath(),
                new File(drawables, "icon.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
        File manifest = new File(work, "AndroidManifest.xml");
        // The values go into the XML without escaping, so names, labels and versions must not
        // contain quotes or angle brackets.
        String xml = "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + packageName + "\" android:versionCode=\"" + versionCode + "\""
                + " android:versionName=\"" + versionName + "\">"
                + "<application android:label=\"" + label + "\" android:icon=\"@drawable/icon\"/>"
                + "</manifest>";
        Files.write(manifest.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        dir.mkdirs();
        // The output is named package-code.apk: com.example.notes with code 11 gives
        // com.example.notes-11.apk. The -f flag lets a later build of the same pair replace the
        // file.
        File apk = new File(dir, packageName + "-" + versionCode + ".apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-S", new File(work, "res").getPath(), "-I", FRAMEWORK, "-F", apk.getPath())
                .redirectErrorStream(true).start();
        // Reading the merged output to its end keeps aapt from blocking on a full pipe before
        // waitFor.
        aapt.getInputStream().readAllBytes();
        // A nonzero exit code, for example from a bad manifest or a missing framework file, fails
        // the calling test.
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed for " + packageName);
        }
        return apk;
    }

    /** Builds the APK under the app's files and installs it as a user or system app. */
    public static PackageInfo install(String packageName, String label, String versionName,
                                      int versionCode, boolean system) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        File apk = buildApk(new File(context.getFilesDir(), "installed"), packageName, label,
                versionName, versionCode);
        // Package name, versions and label are read back from the built file. Both source dirs are
        // then set by hand, so code that reads sourceDir or publicSourceDir gets this APK.
        PackageInfo info = pm.getPackageArchiveInfo(apk.getPath(), 0);
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        if (system) {
            // OR-ing keeps any flags the archive already set.
            info.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        }
        info.firstInstallTime = 1700000000000L;
        // The update time grows with the version code: code 12 gives 1700000000000 + 12 × 86400000
        // = 1701036800000, so a higher code always has a later update time.
        info.lastUpdateTime = 1700000000000L + versionCode * 86400000L;
        shadowOf(pm).installPackage(info);
        shadowOf(pm).setApplicationIcon(packageName, new BitmapDrawable(context.getResources(),
                BitmapFactory.decodeByteArray(ICON, 0, ICON.length)));
        return info;
    }

    /** The samples that the start and the tests use: two user apps and a system app. */
    public static void installDefaults() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Besides the three samples, the app's own package gets the launcher icon too.
        shadowOf(context.getPackageManager()).setApplicationIcon(context.getPackageName(),
                new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(ICON, 0, ICON.length)));
        install("com.example.notes", "Notes", "1.2", 12, false);
        install("com.example.weather", "Weather", "2.0", 20, false);
        install("com.example.settings", "Settings Provider", "5.0", 50, true);
    }

    /**
     * Starts MainActivity through the manifest's launcher intent and lets the app list load.
     */
    public static MainActivity startMain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent names the activity class from the manifest. The class is loaded by
        // name, must be an Activity, and is then cast to MainActivity, so a manifest that launches
        // another class fails here.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() moves the activity through create, start, post-create and resume, and makes it
        // visible.
        final MainActivity main = (MainActivity) Robolectric.buildActivity(type, intent).setup().get();
        // Loading counts as finished once the progress dialog exists and is hidden and the backups
        // fragment has a view and is not loading. A null dialog means loading hasn't begun.
        waitFor(() -> main.progressDialog != null && !main.progressDialog.isShowing()
                && main.backupFragment.getView() != null && !main.backupFragment.isLoading());
        return main;
    }

    /** Ends a screen as the system would; the tabs are single instances until it ends. */
    public static void stop(Activity activity) {
        // Null or already destroyed activities are skipped, so stop may be called twice.
        if (activity != null && !activity.isDestroyed()) {
            ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(activity), "controller"))
                    .pause().stop().destroy();
        }
    }

    /**
     * Runs the main looper and lets background work run until the condition holds; the clock moves
     * on with the wait, so delayed hand-overs (Picasso's batches) come due.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 400 rounds of 25 ms real and 25 ms simulated time, about ten seconds, before the
        // AssertionError.
        for (int i = 0; i < 400; i++) {
            // Idling before each check runs posted main-thread work, including results handed back
            // by background tasks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The real sleep lets background threads move on. Advancing the clock makes delayed
            // main-looper messages due at the next idle.
            Thread.sleep(25);
            ShadowSystemClock.advanceBy(Duration.ofMillis(25));
        }
        throw new AssertionError("timed out");
    }
}
