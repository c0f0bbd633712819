package com.syveren.software;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.nispok.snackbar.Snackbar;
import com.syveren.software.adapters.AppListDataSetChangedListener;
import com.syveren.software.adapters.AppListFragAdapter;
import com.syveren.software.adapters.RefreshListener;
import com.syveren.software.dao.AppInfo;
import com.syveren.software.dialogs.WhatsNewDialog;
import com.syveren.software.events.AppListUpdateEvent;
import com.syveren.software.events.EventUtils;
import com.syveren.software.events.FlagEvent;
import com.syveren.software.events.TaskEvent;
import com.syveren.software.fragments.BackupAppTabFragmentV2;
import com.syveren.software.fragments.BaseFrag;
import com.syveren.software.fragments.DrawerFragment;
import com.syveren.software.fragments.SortTypeDialogFragment;
import com.syveren.software.fragments.SortTypeListener;
import com.syveren.software.fragments.SysAppsTabFragment;
import com.syveren.software.fragments.UserAppsTabFragment;
import com.syveren.software.utils.AppStoragePaths;
import com.syveren.software.utils.AppUtils;
import com.syveren.software.utils.ExternalStorageHelper;
import com.syveren.software.utils.ImageLoaderManager;
import com.syveren.software.utils.SectionItem;
import com.syveren.software.widgets.LoadingDialog;
import com.syveren.software.widgets.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

/**
 * The start screen: user apps, system apps and backups in three tabs, with the drawer beside them.
 * The tasks and receivers of this package work on its lists and tabs.
 */
public class MainActivity extends BaseActivity implements RefreshListener,
        AppListDataSetChangedListener, SortTypeListener {

    private static final int SYSTEM_TAB = 1;
    private static final int BACKUP_TAB = 2;

    public static Context appContext;
    public static Toast toast;
    public static ActionMode actionMode;
    private static Snackbar snackbar;
    private static MainHandler handler;

    LoadingDialog progressDialog;
    final ArrayList<AppInfo> userApps = new ArrayList<AppInfo>();
    final ArrayList<AppInfo> systemApps = new ArrayList<AppInfo>();
    final ArrayList<SectionItem> systemAppItems = new ArrayList<SectionItem>();
    final TreeMap<String, Integer> sectionPositions = new TreeMap<String, Integer>();

    UserAppsTabFragment userAppsFragment;
    SysAppsTabFragment systemAppsFragment;
    BackupAppTabFragmentV2 backupFragment;
    AppListFragAdapter pagerAdapter;

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private boolean selectionMode = false;
    private Menu optionsMenu;

    private PackageEventReceiver packageReceiver;
    private SdCardReceiver sdCardReceiver;
    private LocaleChangeReceiver localeReceiver;

    /**
     * May run on a background thread (AppLoadTask reports a database failure this way); the toast
     * was made on the main thread, so it shows there.
     */
    public static void showMessage(String message) {
        toast.setText(message);
        toast.show();
    }

    public static void showMessageRes(int resId) {
        toast.setText(resId);
        toast.show();
    }

    /**
     * A toast of its own, for screens shown over this one.
     */
    public static void showToast(int resId) {
        Toast.makeText(appContext, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * The lists changed: the tab titles, which show the counts, are updated once the main thread
     * is free. Several changes in a row give one update.
     */
    public static void markAppsChanged() {
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    /**
     * Ending the selection mode deselects the rows, which redraws the list.
     */
    public static void refreshLists() {
        finishActionMode();
    }

    /**
     * The snackbar last made; with create a new one replaces it. Null until the first create.
     */
    public static Snackbar getSnackbar(boolean create) {
        if (create) {
            snackbar = Snackbar.with(appContext);
        }
        return snackbar;
    }

    public static void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * A list being scrolled takes the snackbar away.
     */
    public static void onListScrollStateChanged() {
        if (snackbar != null && snackbar.isShowing()) {
            snackbar.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        toast = Toast.makeText(appContext, "", Toast.LENGTH_SHORT);
        handler = new MainHandler(this);
        AppStoragePaths.ownPackageName = getPackageName();
        ImageLoaderManager.init(appContext);
        ExternalStorageHelper.refresh();

        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        userAppsFragment = UserAppsTabFragment.getInstance(this);
        systemAppsFragment = new SysAppsTabFragment();
        backupFragment = BackupAppTabFragmentV2.getInstance(this);
        ArrayList<BaseFrag> fragments = new ArrayList<BaseFrag>();
        fragments.add(userAppsFragment);
        fragments.add(systemAppsFragment);
        fragments.add(backupFragment);
        pagerAdapter = new AppListFragAdapter(getSupportFragmentManager(), fragments);
        // All three tabs stay alive: the tasks and receivers update each of them.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateMenuState();
            }
        });

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.drawer_container, DrawerFragment.getInstance(this)).commit();
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The pager adds the tabs at its first layout; the load starts after it, as the task ends by
        // filling the tabs' views. resumeBackupFragment: once the apps are loaded, the backup tab
        // loads its list.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                new AppLoadTask(MainActivity.this, false, true).execute();
            }
        });

        packageReceiver = new PackageEventReceiver(this);
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);

        sdCardReceiver = new SdCardReceiver(this);
        IntentFilter sdCardFilter = new IntentFilter();
        sdCardFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        sdCardFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        sdCardFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        sdCardFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        sdCardFilter.addDataScheme("file");
        registerReceiver(sdCardReceiver, sdCardFilter);

        localeReceiver = new LocaleChangeReceiver(this);
        registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));

        EventBus.getDefault().register(this);

        new WhatsNewDialog(this).showIfNewVersion(R.string.whats_new_text);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // The selection ends with its tabs; left open, the next start would end it on gone tabs.
        finishActionMode();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(packageReceiver);
        unregisterReceiver(sdCardReceiver);
        unregisterReceiver(localeReceiver);
        handler.removeCallbacksAndMessages(null);
        ImageLoaderManager.release();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        optionsMenu = menu;
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterLists(newText);
                return true;
            }
        });
        return true;
    }

    /**
     * Search and sort are hidden while rows are being selected, but an open search stays with its
     * query; the system tab, sorted by its sections, has no sort.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem search = menu.findItem(R.id.menu_search);
        search.setVisible(!selectionMode || MenuItemCompat.isActionViewExpanded(search));
        menu.findItem(R.id.menu_sort).setVisible(!selectionMode && viewPager.getCurrentItem() != SYSTEM_TAB);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.menu_sort) {
            // The user and backup tabs keep a sort each; the grouping by version is the backup
            // tab's only.
            boolean backupTab = viewPager.getCurrentItem() == BACKUP_TAB;
            SortTypeDialogFragment dialog = new SortTypeDialogFragment();
            Bundle args = new Bundle();
            args.putInt("SELECTED_ITEM", backupTab ? AppUtils.loadSortType(this) : AppUtils.getSortOrder(this));
            args.putBoolean("SHOW_GROUP_LAYOUT", backupTab);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "SortTypeDialogFragment");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The search text filters every tab, so switching tabs keeps one query.
     */
    private void filterLists(String keyword) {
        String lowerKeyword = keyword.toLowerCase(Locale.getDefault());
        userAppsFragment.filterList(lowerKeyword);
        systemAppsFragment.filterList(lowerKeyword);
        backupFragment.filterList(lowerKeyword);
    }

    /**
     * Saves the choice for the tab shown. The user list is re-sorted in place (the shown list too
     * when a filter made it a separate one); the backup list is reloaded, as it sorts and groups
     * while loading.
     */
    @Override
    public void onSortTypeItemClick(DialogInterface dialog, int sortType, int groupType) {
        if (viewPager.getCurrentItem() == BACKUP_TAB) {
            AppUtils.saveSortType(this, sortType, groupType);
            backupFragment.loadList();
        } else {
            AppUtils.setSortOrder(this, sortType);
            userAppsFragment.setSortMode(sortType);
            AppUtils.sortApps(this, userApps);
            if (userAppsFragment.getDisplayList() != userApps) {
                AppUtils.sortApps(this, userAppsFragment.getDisplayList());
            }
            userAppsFragment.refreshList();
        }
    }

    void onTaskStarted() {
        finishActionMode();
    }

    void onTaskFinished() {
        onUpdateMessage();
    }

    /**
     * The rows a selection points at may have moved, so the selection ends.
     */
    void onPackagesChanged() {
        finishActionMode();
    }

    /**
     * Shows or hides the items in place: a menu built anew would close the search and empty it.
     */
    void updateMenuState() {
        if (optionsMenu != null) {
            onPrepareOptionsMenu(optionsMenu);
        }
    }

    /**
     * MainHandler's message 0: the tab titles are rebuilt with the current counts.
     */
    void onUpdateMessage() {
        tabStrip.notifyDataSetChanged();
    }

    @Override
    public void refresh() {
        markAppsChanged();
    }

    @Override
    public void onBackupAppListDataSetChanged() {
        markAppsChanged();
    }

    public void onEventMainThread(TaskEvent event) {
        switch (event.payload) {
            case REFRESH:
                drawerLayout.closeDrawers();
                new AppLoadTask(this, true, true).execute();
                break;
            case SETTINGS:
                // The drawer has started the settings screen already.
                drawerLayout.closeDrawers();
                break;
            case MOVE_BACKUP_DIR:
                new FileMoveTask(this, event.message, event.detail).execute();
                break;
        }
    }

    public void onEventMainThread(AppListUpdateEvent event) {
        new AppBackupTask(this, event.apps, false).execute();
    }

    public void onEventMainThread(FlagEvent event) {
        selectionMode = event.enabled;
        updateMenuState();
    }

    /**
     * The snackbar's "View": the backup tab is shown, where the new backup is picked out.
     */
    public void onEventMainThread(EventUtils event) {
        viewPager.setCurrentItem(BACKUP_TAB);
    }
}
