/*
 * Shows the list of backed-up apps in a ListView fed by a BackupAppListLoader and a
 * BackupAppListAdapterV2, and turns taps, long presses, row buttons and EventBus events into
 * changes on that list. A load goes through onCreateLoader and onLoadFinished, which sorts the
 * data, hands it to the adapter and hooks a DataSetObserver. Events that arrive while the loader
 * is busy are parked in pendingList, and onAppsLoaded merges them into the list it is given. Long
 * presses open a support action mode, whose state lives in the static inSelectionMode flag and
 * MainActivity.actionMode; batch actions come back through onResult. While scrolling, an overlay
 * chosen by sortType shows the first row's sort key and is hidden by a delayed runnable.
 */
package com.syveren.software.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syveren.software.AppDetailActivity;
import com.syveren.software.IconDisplayActivity;
import com.syveren.software.MainActivity;
import com.syveren.software.R;
import com.syveren.software.adapters.AppListDataSetChangedListener;
import com.syveren.software.adapters.BackupAppListAdapterV2;
import com.syveren.software.adapters.ViewHolder;
import com.syveren.software.dao.AppDbHelper;
import com.syveren.software.dao.AppInfo;
import com.syveren.software.events.AppEventType;
import com.syveren.software.events.AppListEvent;
import com.syveren.software.events.AppStatusEvent;
import com.syveren.software.events.EventUtils;
import com.syveren.software.events.FlagEvent;
import com.syveren.software.events.SingleAppEvent;
import com.syveren.software.listeners.AppActionListener;
import com.syveren.software.listeners.ItemClickListener;
import com.syveren.software.listeners.ItemLongClickListener;
import com.syveren.software.listeners.LoadCallback;
import com.syveren.software.utils.AppListCallback;
import com.syveren.software.utils.AppStoragePaths;
import com.syveren.software.utils.AppUtils;
import com.syveren.software.utils.BackupAppListLoader;
import com.syveren.software.utils.ClickThrottle;
import com.syveren.software.utils.InstallStatus;
import com.syveren.software.utils.MenuActionItem;
import com.syveren.software.utils.OverFlowMenuActionProvider;
import com.syveren.software.utils.ShareDialogHelper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import de.greenrobot.event.EventBus;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements several listener interfaces so the list view, the adapter, the dialogs and the loader
 * all call back into this one object; onCreateView hands `this` to the adapter three times.
 */
public class BackupAppTabFragmentV2 extends BaseFrag implements LoaderManager.LoaderCallbacks<ArrayList<AppInfo>>,
        AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener, LoadCallback, ItemClickListener,
        AppActionListener, ItemLongClickListener, AppDialogListener, AppSelectionListener,
        AppListCallback {

    /**
     * Static and shared with getInstance. It is used for strings, sorting and the adapter, and
     * onLoadFinished casts it to AppListDataSetChangedListener, so the context given to
     * getInstance must implement that interface.
     */
    private static Context appContext;
    /**
     * The list last handed to the adapter as its data source. clearList and onLoadFinished replace
     * it rather than only clearing it, and the event handlers reassign it to adapter.getFullList()
     * before editing.
     */
    private ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
    /**
     * Apps from AppListEvent that arrived while the loader was running, kept free of duplicates
     * through findBackupIndex; onAppsLoaded merges them into the freshly loaded list and then
     * empties this list.
     */
    private ArrayList<AppInfo> pendingList = new ArrayList<AppInfo>();
    BackupAppListAdapterV2 adapter;
    /**
     * Observer registered in onLoadFinished. It is kept so the next load and onDetach can
     * unregister it, which stops two observers from firing on one change.
     */
    private DataSetObserver dataSetObserver;
    /**
     * Created in onCreateLoader. cancelLoading, clearList and the event handlers dereference it
     * without a null check, so they require that a load has already been created.
     */
    private BackupAppListLoader loader;
    private static BackupAppTabFragmentV2 instance = null;
    /**
     * Guards swipe deletes. It is set when a swipe starts and cleared only after the row has left
     * the adapter, so a second swipe during the animation is ignored.
     */
    boolean animatingDelete = false;
    /**
     * Sort mode 0 to 5 as returned by AppUtils.loadSortType. The pairs 0/1, 2/3 and 4/5 decide
     * which overlay onScroll fills and with what text.
     */
    private int sortType = 0;

    private View loadingBar;
    private TextView topPopTextView;
    private TextView centralPopTextView;
    ListView listView;
    private View emptyView;

    /**
     * Display-list index to jump to after a single-app AppListEvent, or -1 for none; the
     * EventUtils handler consumes it.
     */
    int pendingScrollPosition = -1;
    /**
     * Static so other code can read it. onCreateActionMode sets it, and onDestroyActionMode and
     * onDetach clear it. It switches clicks and long presses between selection behavior and normal
     * behavior.
     */
    public static boolean inSelectionMode = false;
    /**
     * Posted 1000 ms after each scroll update and removed before it is posted again, so it only
     * runs once scrolling updates have paused for a full second.
     */
    private BackupTabRefreshRunnable hideOverlayRunnable = new BackupTabRefreshRunnable(this);
    /**
     * Built on the creating thread's looper and shared by the overlay hide, the delayed
     * action-mode finish and the shake runnable, so onDetach can cancel all of them with one call.
     */
    private Handler handler = new Handler();
    /**
     * True while a scroll overlay is visible. fadeOutOverlay does nothing unless it is set, and
     * the end of the fade resets it.
     */
    boolean overlayShown = false;
    private boolean isScrolling = false;

    private MoreActionDialogFragment moreActionDialog;
    private ShareDialogFragment shareDialog;

    /**
     * Fades the visible overlay from opaque to clear over 350 ms and then hides it. Only one
     * overlay is animated: the top one if it is shown, otherwise the central one, and none if
     * neither is shown.
     */
    final void fadeOutOverlay() {
        if (overlayShown) {
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(350);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation anim) {
                }

                @Override
                public void onAnimationRepeat(Animation anim) {
                }

                @Override
                public void onAnimationEnd(Animation anim) {
                    // Cleared only when the fade ends, not when it starts, so the flag stays true
                    // for the whole 350 ms the overlay is still on screen.
                    overlayShown = false;
                    hideOverlayViews();
                }
            });
            if (topPopTextView.isShown()) {
                topPopTextView.startAnimation(anim);
            } else if (centralPopTextView.isShown()) {
                centralPopTextView.startAnimation(anim);
            }
        }
    }

    /**
     * Decides emptiness from getAppItemCount rather than getCount, so only app items count toward
     * a non-empty list. Does nothing until onCreateView has built the empty view and the adapter.
     */
    final void updateEmptyView() {
        if (emptyView != null && adapter != null) {
            if (adapter.getAppItemCount() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Ends the selection action mode: at once on Honeycomb and later, 500 ms later on older
     * versions.
     */
    private void finishSelectionMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            MainActivity.finishActionMode();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.finishActionMode();
                }
            }, 500);
        }
    }

    /**
     * Only one fragment exists at a time. Every call replaces the static context, so getTitle(),
     * the adapter and sorting all use the last context passed in. The instance and context are
     * cleared again in onDetach(), so the next call builds a fresh fragment.
     */
    public static synchronized BackupAppTabFragmentV2 getInstance(Context ctx) {
        if (instance == null) {
            instance = new BackupAppTabFragmentV2();
        }
        appContext = ctx;
        return instance;
    }

    /**
     * Collapses a row to zero height over 200 ms, and only then deletes the backup file and drops
     * the item, so the rows below slide up instead of jumping. The position and the AppInfo are
     * fixed when the animation is built.
     */
    private void animateRemoval(final View viewToRemove, final int position,
                                final AppInfo info) {
        Animation animation = new Animation() {

            // Read once when the animation is created, and each frame shrinks from it. Example:
            // 120 px at interpolatedTime 0.25 gives 120 - 30 = 90 px.
            private final int startHeight = viewToRemove.getMeasuredHeight();

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the row is hidden rather than left at height 0.
                if (interpolatedTime == 1) {
                    viewToRemove.setVisibility(View.GONE);
                } else {
                    ViewHelper.setAlpha(viewToRemove, 0.0f);
                    viewToRemove.getLayoutParams().height = startHeight - (int) (startHeight * interpolatedTime);
                    viewToRemove.requestLayout();
                    // Set again on every frame, so swipes stay blocked until onAnimationEnd clears
                    // the flag.
                    animatingDelete = true;
                }
            }

            @Override
            public boolean willChangeBounds() {
                // Declares that the animation changes layout bounds, since each frame alters the
                // row's height and requests a new layout.
                return true;
            }
        };

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Flags the row's ViewHolder as deleting before the item is removed. deleteQuietly
                // never throws, so the list still updates even when the file is already gone or
                // cannot be deleted.
                ViewHolder holder = (ViewHolder) viewToRemove.getTag();

                holder.deleting = true;
                FileUtils.deleteQuietly(new File(info.backupFilePath));

                adapter.removeItemAtPosition(position);
                animatingDelete = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // do nothing
            }
        });

        animation.setDuration(200);

        viewToRemove.startAnimation(animation);
    }

    /**
     * Slides the row right by its own width while fading it over 250 ms. On Honeycomb and later
     * the row then collapses through animateRemoval. On older versions the alpha and offset are
     * reset at once, because ListView reuses row views for other items, and the item is removed
     * without a collapse.
     */
    private void animateSwipeDelete(final View view, final int position) {
        if (!animatingDelete) {
            animatingDelete = true;
            ViewPropertyAnimator.animate(view)
                    .translationX(view.getMeasuredWidth())
                    .alpha(0.0f)
                    .setDuration(250L)
                    .setListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                // The item is looked up again here, 250 ms later, using the
                                // position captured when the swipe began.
                                animateRemoval(view, position, adapter.getItem(position));
                            } else {
                                ViewHolder holder = (ViewHolder) view.getTag();
                                holder.deleting = true;

                                ViewHelper.setAlpha(view, 1.0f);
                                ViewHelper.setTranslationX(view, 0.0f);
                                FileUtils.deleteQuietly(new File(adapter.getItem(position)
                                        .backupFilePath));

                                adapter.removeItemAtPosition(position);
                                animatingDelete = false;
                            }
                        }
                    });
        }
    }

    /**
     * Starts the support action mode and stores it in MainActivity.actionMode, which
     * updateSelectionUi and onResult depend on. The long-pressed row then becomes the first
     * selection. An app row is selected. A section header is passed to onListItemClick, which
     * handles it as a whole-section toggle once inSelectionMode has been set.
     */
    private void startActionMode(int position) {
        MainActivity.actionMode = ((ActionBarActivity) getActivity()).startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                getActivity().getMenuInflater().inflate(R.menu.backup_app_action_menu, menu);
                inSelectionMode = true;
                // Broadcasts the mode change over EventBus; onDestroyActionMode posts the matching
                // false.
                EventBus.getDefault().post(new FlagEvent(true));
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false means the menu is left unchanged here; items are updated only
                // through updateSelectionUi.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_selection:
                        // Selects everything if any app item is unselected, and otherwise clears
                        // all. Example: 3 of 5 selected selects all 5, while 5 of 5 clears them.
                        if (adapter.getSelectedItemCnt() < adapter.getAppItemCount()) {
                            adapter.selectAll();
                        } else {
                            adapter.deselectAll();
                        }
                        updateSelectionUi();
                        break;
                    case R.id.menu_more:
                        // The overflow entries are rebuilt on every click. Each entry carries an
                        // action string that onResult matches later.
                        OverFlowMenuActionProvider menuProvider = (OverFlowMenuActionProvider) MenuItemCompat
                                .getActionProvider(item);

                        ArrayList<MenuActionItem> actionItems = new ArrayList<>();
                        actionItems.add(new MenuActionItem(R.string.share,
                                R.drawable.share_white, BackupAppTabFragmentV2.this, "ACT_MENU_SHARE"));
                        actionItems.add(new MenuActionItem(R.string.delete,
                                R.drawable.delete_red, BackupAppTabFragmentV2.this, "ACT_MENU_DELETE"));
                        actionItems.add(new MenuActionItem(R.string.lock,
                                R.drawable.lock_white, BackupAppTabFragmentV2.this, "ACT_MENU_LOCK"));
                        actionItems.add(new MenuActionItem(R.string.unlock,
                                R.drawable.unlock_white, BackupAppTabFragmentV2.this, "ACT_MENU_UNLOCK"));

                        menuProvider.setActionItems(actionItems);
                        break;
                }

                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                inSelectionMode = false;
                // Clearing here means that every way of leaving the mode, including the back key,
                // drops all selections.
                adapter.deselectAll();
                MainActivity.actionMode = null;
                EventBus.getDefault().post(new FlagEvent(false));
            }
        });

        // Runs after the mode has been started, so updateSelectionUi finds MainActivity.actionMode
        // set.
        AppInfo info = adapter.getItem(position);
        if (AppUtils.isAppItem(info)) {
            adapter.setSelectedItem(position, true, true);
            updateSelectionUi();
        } else if (AppUtils.isSectionHeader(info)) {
            onListItemClick(null, null, position, 0L);
        }
    }

    public ArrayList<AppInfo> getDisplayList() {
        return adapter.getDisplayList();
    }

    public void notifyListChanged() {
        adapter.notifyDataSetChanged();
    }

    public void scrollToTop() {
        listView.smoothScrollToPosition(0);
    }

    /**
     * Uses loader id 1. An existing loader is restarted so the data is loaded again, instead of
     * initLoader delivering the cached result.
     */
    public void loadList() {
        Loader<?> existing = getLoaderManager().getLoader(1);

        if (existing == null) {
            getLoaderManager().initLoader(1, null, this);
        } else {
            getLoaderManager().restartLoader(1, null, this);
        }
    }

    @Override
    public String getTitle() {
        // Returns the bare label before the adapter exists or when it has no app items. Otherwise
        // it appends the count: 12 apps gives the label followed by " (12)".
        if (adapter == null || adapter.getAppItemCount() == 0) {
            return appContext.getString(R.string.backup_apps);
        }
        return new StringBuilder(String.valueOf(appContext
                .getString(R.string.backup_apps))).append(" (")
                .append(adapter.getAppItemCount()).append(")").toString();
    }

    /**
     * Requires that onCreateLoader has run, because loader is null before the first load and after
     * onDetach.
     */
    public void cancelLoading() {
        if (loader.isLoading()) {
            loader.cancelLoad();
        }
    }

    public boolean isLoading() {
        return loader == null ? false : loader.isLoading();
    }

    /**
     * Empties the list, hides the overlay and the empty view, and forces a fresh load on the
     * current loader. The old list is cleared first, because the adapter was given that object; a
     * new list then becomes the data source.
     */
    public void clearList() {
        if (appList != null) {
            appList.clear();
        }

        hideOverlayViews();
        appList = new ArrayList<>();
        adapter.setDataSource(appList);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
        loader.forceLoad();
    }

    /**
     * Sets the action-mode title to "selected / total", for example "3 / 12" passed through
     * shrinkAfterSlash. The subtitle becomes the total size of the selection, and the select-all
     * item's label and icon are updated. Requires a non-null MainActivity.actionMode, so it may
     * only run while the mode is active.
     */
    public void updateSelectionUi() {
        MenuItem item = MainActivity.actionMode.getMenu()
                .findItem(R.id.menu_selection);

        if (adapter.getSelectedItemCnt() > 0) {
            MainActivity.actionMode.setTitle(shrinkAfterSlash(new StringBuilder(
                    String.valueOf(adapter.getSelectedItemCnt())).append(
                    " / ").append(adapter.getAppItemCount()).toString()));

            MainActivity.actionMode.setSubtitle(AppUtils.formatTotalSize(adapter
                    .getSelectedItemList()));

            // The item offers deselect-all only when every app item is selected, which matches the
            // toggle in onActionItemClicked.
            if (adapter.getSelectedItemCnt() == adapter.getAppItemCount()) {
                item.setTitle(R.string.deselect_all);
                item.setIcon(R.drawable.ic_deselect_all_white);
            } else {
                item.setTitle(R.string.select_all);
                item.setIcon(R.drawable.ic_select_all_white);
            }
        } else {
            // With nothing selected, the title and subtitle are blanked instead of showing "0 /
            // n".
            MainActivity.actionMode.setTitle("");

            MainActivity.actionMode.setSubtitle("");
            item.setTitle(R.string.select_all);
            item.setIcon(R.drawable.ic_select_all_white);
        }
    }

    @Override
    public Loader<ArrayList<AppInfo>> onCreateLoader(int id, Bundle args) {
        // Each create replaces the field with a new loader, which receives the loading bar, the
        // list view and this fragment as its callback.
        loader = new BackupAppListLoader(getActivity(), loadingBar,
                listView, BackupAppTabFragmentV2.this);
        return loader;
    }

    /**
     * Finds the overlays, the empty view and the list, then builds the adapter over the current
     * appList with appContext. getInstance must therefore have set appContext before the view is
     * created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.backup_app_list_view_v2,
                container, false);

        loadingBar = view.findViewById(R.id.loading_bar);
        topPopTextView = (TextView) view
                .findViewById(R.id.topPopTextView);
        centralPopTextView = (TextView) view
                .findViewById(R.id.centralPopTextView);
        emptyView = view.findViewById(R.id.emptyView);

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemLongClickListener(this);
        listView.setOnScrollListener(this);

        adapter = new BackupAppListAdapterV2(appContext, appList,
                this, this, this);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onAppAction(int action, final int position, final AppInfo info) {
        switch (action) {
            case R.id.launch:
                // A request to launch this app's own package is refused with a message.
                if (AppStoragePaths.ownPackageName.equals(info.packageName)) {
                    MainActivity.showMessageRes(R.string.launch_myself);
                } else if (!AppUtils.launchApp(getActivity(), info)) {
                    MainActivity.showMessageRes(R.string.launch_fail);
                }
                break;

            case R.id.lock:
                // Child index is position minus first visible position; for example, position 15
                // with 12 first visible is child 3. A null child ends the action before the lock
                // state changes.
                View view = listView.getChildAt(position - listView.getFirstVisiblePosition());
                if (view == null) {
                    return;
                }

                final ImageView imageView = (ImageView) view.findViewById(R.id.lockImageView);
                final TextView lockTextView = (TextView) view.findViewById(R.id.lockTextview);
                final TextView textView = (TextView) view.findViewById(R.id.uninstallTxt);
                final View viewToFade = view.findViewById(R.id.delete);

                // Unlocking always clears `locked`, while locking sets it only when lockBackup
                // succeeds.
                if (info.locked) {
                    AppDbHelper.unlockBackup(getActivity(), info.backupFilePath);
                    info.locked = false;

                    lockTextView.setText(R.string.lock);
                    imageView.setImageResource(R.drawable.lock);

                    // Unlocking shows the delete button again; the locking branch below hides it.
                    viewToFade.setVisibility(View.VISIBLE);

                    textView.setText(info.appType.labelResId);

                    // For an installed app of the same version, the status label shrinks out and
                    // is then hidden. For any other status it is made visible and scales in.
                    if (info.appType == InstallStatus.INSTALLED_SAME_VER) {
                        textView.clearAnimation();

                        Animation anim = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.scale_x_exit);
                        anim.setDuration(200);
                        anim.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation arg0) {
                                // Do nothing
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                                // Do nothing
                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                textView.setVisibility(View.GONE);
                            }
                        });

                        textView.startAnimation(anim);
                    } else {
                        textView.clearAnimation();
                        textView.setVisibility(View.VISIBLE);

                        Animation anim = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.scale_x_entry);
                        anim.setDuration(200);
                        textView.startAnimation(anim);
                    }
                } else {
                    if (AppDbHelper.lockBackup(getActivity(), info.backupFilePath)) {
                        info.locked = true;

                        lockTextView.setText(R.string.unlock);
                        imageView.setImageResource(R.drawable.unlock);

                        viewToFade.setVisibility(View.GONE);
                        textView.setText(R.string.locked);
                        textView.setVisibility(View.VISIBLE);

                        textView.clearAnimation();

                        Animation anim = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.scale_x_entry);
                        anim.setDuration(200);
                        textView.startAnimation(anim);
                    }
                }
                break;

            case R.id.delete:
                // Locked backups cannot be deleted from the row, so the tap is ignored.
                if (!info.locked) {
                    view = listView.getChildAt(position - listView.getFirstVisiblePosition());
                    if (view != null) {
                        animateSwipeDelete(view, position);
                    }
                }
                break;

            case R.id.market:
                AppUtils.openInMarket(getActivity(), info);
                break;

            case R.id.more:
                // ClickThrottle.canProceed blocks rapid repeat taps from opening stacked dialogs.
                if (ClickThrottle.canProceed()) {
                    moreActionDialog = new MoreActionDialogFragment();
                    // `this` is passed as the dialog's listener, and 2 is the same type value this
                    // fragment passes as APP_TYPE and to ShareDialogHelper.
                    moreActionDialog.configure(info, 2, true, this);
                    moreActionDialog.show(getActivity().getSupportFragmentManager(), MoreActionDialogFragment.TAG);
                }
                break;

            case R.id.send:
                if (ClickThrottle.canProceed()) {
                    // Kept in a field so an AppStatusEvent can dismiss it.
                    shareDialog = ShareDialogHelper
                            .showShareDialog(getActivity(), info, 2);
                }
                break;

            case R.id.details:
                AppUtils.showAppDetails(getActivity(), info.packageName);
                break;

            case R.id.install:
                // Installs from the backup file when a path is set, and otherwise from
                // apkFilePath.
                if (TextUtils.isEmpty(info.backupFilePath)) {
                    AppUtils.installApk(getActivity(), info.apkFilePath);
                } else {
                    AppUtils.installApk(getActivity(), info.backupFilePath);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Toggles the hover on a long-pressed icon. A second long press on the same row hides it, and
     * a different row first closes any open hover with animation. Nothing happens while a hover
     * animation runs.
     */
    @Override
    public void onIconLongClick(int position, View view) {
        if (!adapter.hoverAniIsRunning()) {
            if (adapter.getLastHoverShowedPos() == position) {
                adapter.hideHover(view, position, true);
            } else {
                if (adapter.isAnyHoverShowed()) {
                    hideHoverPopup(true);
                }
                adapter.showHover(view, position, true);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    /**
     * Applies a range choice from the selection dialog. Each change passes false as
     * setSelectedItem's last argument, and the UI is refreshed once after the loop. The "up to"
     * cases start at index 1, so index 0 is never changed. Example: case 0 at position 4 selects
     * indices 1 through 4. The "from here on" cases run through the last row, index getCount() -
     * 1.
     */
    @Override
    public void onSelectionItemClick(DialogInterface dialog, int item, int position) {
        int i;
        switch (item) {
            case 0: // Select the apps up to this position
                for (i = 1; i <= position; i++) {
                    if (!adapter.getItem(i).selected) {
                        adapter.setSelectedItem(i, true, false);
                    }
                }
                break;

            case 1: // Deselect the apps up to this position
                for (i = 1; i <= position; i++) {
                    if (adapter.getItem(i).selected) {
                        adapter.setSelectedItem(i, false, false);
                    }
                }
                break;

            case 2: // Select the apps from this position on
                for (i = position; i < adapter.getCount(); i++) {
                    if (!adapter.getItem(i).selected) {
                        adapter.setSelectedItem(i, true, false);
                    }
                }
                break;

            case 3: // Deselect the apps from this position on
                for (i = position; i < adapter.getCount(); i++) {
                    if (adapter.getItem(i).selected) {
                        adapter.setSelectedItem(i, false, false);
                    }
                }
                break;

            default:
                break;
        }
        updateSelectionUi();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAppAction(DialogInterface dialog, int actionItem, AppInfo appInfo) {
        if (actionItem == 1) {
            AppUtils.openInMarket(getActivity(), appInfo);
        } else if (actionItem == 2) {
            shareDialog = ShareDialogHelper
                    .showShareDialog(getActivity(), appInfo, 2);
        } else if (actionItem == 0) {
            AppUtils.showAppDetails(getActivity(), appInfo.packageName);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The registration lasts from onCreate to onDetach, a span that includes times with no
        // view. The onEventMainThread methods below are the receivers.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<AppInfo>> loader) {
        // Removes the adapter from the list when the loader's data is reset.
        if (listView != null) {
            listView.setAdapter(null);
        }
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<AppInfo>> loader,
                                 ArrayList<AppInfo> data) {
        // The previous list is cleared before the new data replaces it, and the new data is then
        // sorted in place with appContext before it reaches the adapter.
        appList.clear();
        appList = data;
        AppUtils.sortList(appContext, appList);

        adapter.setDataSource(appList);

        // Keeps the empty view and the listener in step with every adapter change. An open hover
        // is closed without animation, because its row may have moved. The last load's observer
        // is replaced.
        if (dataSetObserver != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                updateEmptyView();

                if (adapter.isAnyHoverShowed()) {
                    hideHoverPopup(false);
                }

                adapter.getBackupAppListDataSetChangedListener().onBackupAppListDataSetChanged();
            }
        };
        adapter.registerDataSetObserver(dataSetObserver);

        // Throws ClassCastException unless appContext implements AppListDataSetChangedListener.
        adapter.setBackupAppListDataSetChangedListener((AppListDataSetChangedListener) appContext);
        // Reapplies the stored sort choice, which also hides the overlay that setSortType picks
        // for that mode.
        setSortType(AppUtils.loadSortType(appContext));
        adapter.notifyDataSetChanged();
        updateEmptyView();
        adapter.getBackupAppListDataSetChangedListener().onBackupAppListDataSetChanged();

    }

    /**
     * Outside selection mode, an icon tap opens the icon viewer and passes the row's visible
     * screen rectangle as START_BOUND_RECT. In selection mode the tap is ignored.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (!inSelectionMode) {
            Rect startBounds = new Rect();
            view.getGlobalVisibleRect(startBounds);

            Intent intent = new Intent(getActivity(), IconDisplayActivity.class);
            intent.putExtra("APP_TYPE", 2);
            intent.putExtra("START_BOUND_RECT", startBounds);
            intent.putExtra("APP_INFO", adapter.getItem(position));

            AppUtils.launchIconActivity(getActivity(), intent);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Handles three kinds of row. Nulls and placeholders are ignored. A section header toggles its
     * whole section in selection mode, and otherwise scrolls to itself. An app row toggles its
     * selection in selection mode. Otherwise it closes its own open hover or opens the detail
     * screen, adding a reveal start position when the device supports it.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        AppInfo info = adapter.getItem(position);
        if (info == null || AppUtils.isPlaceholder(info)) {
            return;
        }

        if (AppUtils.isSectionHeader(info)) {
            if (inSelectionMode) {
                // findSectionEnd returns "end-flag", for example "9-true". Rows position+1 through
                // 9, inclusive, are then deselected when the flag is true and selected when it is
                // false.
                String result = adapter.findSectionEnd(position);
                String[] parts = result.split("-");

                int end = Integer.parseInt(parts[0]);
                boolean selected = Boolean.parseBoolean(parts[1]);

                if (selected) {
                    for (int i = position + 1; i <= end; i++) {
                        if (adapter.getItem(i).selected) {
                            adapter.setSelectedItem(i, false, false);
                        }
                    }
                } else {
                    for (int i = position + 1; i <= end; i++) {
                        if (!adapter.getItem(i).selected) {
                            adapter.setSelectedItem(i, true, false);
                        }
                    }
                }
                updateSelectionUi();
                adapter.notifyDataSetChanged();
            } else {
                listView.setSelection(position);
            }
        } else if (AppUtils.isAppItem(info)) {
            if (inSelectionMode) {
                adapter.toggleSelection(position, true);
                updateSelectionUi();
            } else {
                // Taps are ignored while a hover animation is running.
                if (adapter.hoverAniIsRunning()) {
                    return;
                }

                if (adapter.getLastHoverShowedPos() == position) {
                    adapter.hideHover(v, position, true);
                } else {
                    Intent intent = new Intent(getActivity(), AppDetailActivity.class);
                    intent.putExtra("APP_TYPE", 2);
                    intent.putExtra("APP_INFO", info);
                    if (AppUtils.supportsRevealTransition(getActivity())) {
                        intent.putExtra("REVEAL_START_POSITION", AppUtils.getRevealStartPosition(v));
                        startActivity(intent);
                        // Passing zero for both animations suppresses the default activity
                        // transition; the detail screen receives REVEAL_START_POSITION instead.
                        getActivity().overridePendingTransition(0, 0);
                    } else {
                        AppUtils.launchDetailActivity(getActivity(), intent);
                    }
                }
            }
        }
    }

    /**
     * Handles the overflow entries built in onActionItemClicked, matching action strings without
     * regard to case. With nothing selected, a message is shown and the action mode stays open.
     * Otherwise the batch action runs on the selection and the mode is finished.
     */
    @Override
    public void onResult(MenuActionItem actionItem) {
        if (adapter.getSelectedItemCnt() == 0) {
            MainActivity.showMessageRes(R.string.nothing_selected);
        } else if (actionItem.action.equalsIgnoreCase("ACT_MENU_SHARE")) {
            shareDialog = ShareDialogHelper
                    .showShareListDialog(getActivity(), adapter.getSelectedItemList(), 2);
            finishSelectionMode();
        } else if (actionItem.action.equalsIgnoreCase("ACT_MENU_DELETE")) {
            adapter.deleteSelectedItems();
            finishSelectionMode();
        } else if (actionItem.action.equalsIgnoreCase("ACT_MENU_LOCK")) {
            adapter.lockSelectedItems();
            finishSelectionMode();
        } else if (actionItem.action.equalsIgnoreCase("ACT_MENU_UNLOCK")) {
            adapter.unlockSelectedItems();
            finishSelectionMode();
        }
    }

    public void filterList(String keyword) {
        adapter.filterList(keyword);
    }

    /**
     * Merges the apps parked in pendingList into the list passed in, matched by findBackupIndex: a
     * match is overwritten and anything else is appended. Example: if A and B are pending and the
     * list already has A, A is replaced and B is added. The pending list is then emptied.
     */
    @Override
    public void onAppsLoaded(ArrayList<AppInfo> originalList) {
        if (!pendingList.isEmpty()) {
            int pos;

            for (int i = 0; i < pendingList.size(); i++) {
                pos = AppUtils.findBackupIndex(pendingList.get(i),
                        originalList);
                // no such app existing in list
                if (pos == -1) {
                    originalList.add(pendingList.get(i));
                } else {
                    originalList.set(pos, pendingList.get(i));
                }
            }

            pendingList.clear();
        }
    }

    /**
     * Acts only when the hovered row is among the visible rows. A hover on a row that is scrolled
     * off is not hidden here.
     */
    public void hideHoverPopup(boolean needAnim) {
        // hide hover popup window if there is any showed
        int pos = adapter.getLastHoverShowedPos();
        if (pos >= listView.getFirstVisiblePosition()
                && pos <= listView.getLastVisiblePosition()) {
            View view = listView.getChildAt(pos
                    - listView.getFirstVisiblePosition());
            adapter.hideHover(view, pos, needAnim);
        }
    }

    /**
     * Hides only one overlay: the top one if it is shown, otherwise the central one.
     */
    public void hideOverlayViews() {
        if (topPopTextView.isShown()) {
            topPopTextView.setVisibility(View.GONE);
        } else if (centralPopTextView.isShown()) {
            centralPopTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the mode and hides one overlay for it: the top overlay for 0 and 1, the central one
     * for 2 through 5. Any other value is stored without hiding anything.
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
        switch (this.sortType) {
            case 0:
            case 1:
                topPopTextView.setVisibility(View.GONE);
                break;

            case 2:
            case 3:
                centralPopTextView.setVisibility(View.GONE);
                break;

            case 4:
            case 5:
                centralPopTextView.setVisibility(View.GONE);
                break;
        }
    }

    public int getSortType() {
        return sortType;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Not retained across configuration changes, and adds no options menu items; the action
        // mode inflates its own menu.
        setRetainInstance(false);
        setHasOptionsMenu(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Writes nothing to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Applies added or updated apps. With no load running, each app is upserted by findAppIndex
     * into the full list and, when the display list is a different object, into that list too.
     * Both lists are then re-sorted. An event carrying exactly one app also records where that app
     * now sits, for the EventUtils handler. During a load the apps go to pendingList instead.
     */
    public void onEventMainThread(AppListEvent appListEvent) {
        ArrayList<AppInfo> infoList;
        int pos;

        if (!loader.isLoading()) {
            boolean scrollToNewData = appListEvent.apps.size() == 1;

            appList = adapter.getFullList();
            for (AppInfo info : appListEvent.apps) {
                pos = AppUtils.findAppIndex(info, appList);
                // no such app existing in list
                if (pos == -1) {
                    appList.add(info);
                } else {
                    appList.set(pos, info);
                }

                // Object-identity check: when the display list is the full list itself, the upsert
                // above already covered it.
                if (appList != adapter.getDisplayList()) {
                    infoList = adapter.getDisplayList();
                    pos = AppUtils.findAppIndex(info, infoList);
                    if (pos == -1) {
                        infoList.add(info);
                    } else {
                        infoList.set(pos, info);
                    }
                }
            }

            if (appList != adapter.getDisplayList()) {
                AppUtils.sortList(appContext, appList);
                AppUtils.sortList(appContext, adapter.getDisplayList());

                if (scrollToNewData) {
                    infoList = adapter.getDisplayList();
                    pos = AppUtils.findAppIndex(appListEvent.apps.get(0),
                            infoList);
                    // Index in the display list after sorting, since that list backs the visible
                    // rows; -1 if the app is not found there.
                    pendingScrollPosition = pos;
                }
            } else {
                AppUtils.sortList(appContext, appList);

                if (scrollToNewData) {
                    pos = AppUtils.findAppIndex(appListEvent.apps.get(0),
                            appList);
                    pendingScrollPosition = pos;
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            for (AppInfo info : appListEvent.apps) {
                pos = AppUtils.findBackupIndex(info, pendingList);
                // no such app existing in list
                if (pos == -1) {
                    pendingList.add(info);
                } else {
                    pendingList.set(pos, info);
                }
            }
        }
    }

    /**
     * Reacts to an app being installed or removed. Open more-action and share dialogs are
     * dismissed first. With no load running, applyAppAdded or applyAppRemoved updates the full
     * list and, when it is separate, the display list. Each changed list is re-sorted, and the
     * adapter is refreshed only if something changed. During a load the event is not applied.
     */
    public void onEventMainThread(AppStatusEvent appStatusEvent) {
        boolean noChange = true;
        AppUtils.dismissDialog(moreActionDialog);
        AppUtils.dismissDialog(shareDialog);

        if (!loader.isLoading()) {
            appList = adapter.getFullList();
            if (appStatusEvent.type == AppEventType.APP_ADDED) {
                // For full list
                if (AppUtils.applyAppAdded(appStatusEvent.appInfo,
                        appList)) {
                    AppUtils.sortList(getActivity(),
                            appList);
                    noChange = false;
                }

                // For display list too if it is not the same ref with full list
                if (appList != adapter.getDisplayList()) {
                    if (AppUtils.applyAppAdded(appStatusEvent.appInfo,
                            adapter.getDisplayList())) {
                        AppUtils.sortList(
                                getActivity(),
                                adapter.getDisplayList());
                        noChange = false;
                    }
                }

                if (!noChange) {
                    adapter.notifyDataSetChanged();
                }
            } else if (appStatusEvent.type == AppEventType.APP_REMOVED) {
                appList = adapter.getFullList();

                // For full list
                if (AppUtils.applyAppRemoved(appStatusEvent.appInfo,
                        appList)) {
                    AppUtils.sortList(getActivity(),
                            appList);
                    noChange = false;
                }

                // For display list too if it is not the same ref with full list
                if (appList != adapter.getDisplayList()) {
                    if (AppUtils.applyAppRemoved(appStatusEvent.appInfo,
                            adapter.getDisplayList())) {
                        AppUtils.sortList(
                                getActivity(),
                                adapter.getDisplayList());
                        noChange = false;
                    }
                }

                if (!noChange) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            if (appStatusEvent.type == AppEventType.APP_ADDED) {

            } else if (appStatusEvent.type == AppEventType.APP_REMOVED) {

            }
        }
    }

    /**
     * Removes the event's app from the adapter unless that AppInfo is locked.
     */
    public void onEventMainThread(SingleAppEvent singleAppEvent) {
        if (!singleAppEvent.appInfo.locked) {
            adapter.removeItem(singleAppEvent.appInfo);
        }
    }

    /**
     * Selects the pending row, then waits 500 ms for layout before looking up its child to shake.
     * If the row is still off screen nothing shakes. The row is taken once: a later event waits
     * for the next single-app update.
     */
    public void onEventMainThread(EventUtils eventUtils) {
        if (pendingScrollPosition != -1) {
            final int position = pendingScrollPosition;
            pendingScrollPosition = -1;
            listView.setSelection(position);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View view = listView.getChildAt(position
                            - listView.getFirstVisiblePosition());
                    if (view != null) {
                        Animation anim = AnimationUtils.loadAnimation(
                                getActivity(), R.anim.shake);
                        view.startAnimation(anim);
                    }
                }
            }, 500);
        }
    }

    /**
     * On a header, a long press starts selection mode. On an app row it starts selection mode, or
     * inside selection mode opens SelectionDialogFragment unless there is at most one app item.
     * Returning true consumes the press so no click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        AppInfo info = adapter.getItem(position);
        if (AppUtils.isPlaceholder(info)) {
            return false;
        }

        if (AppUtils.isSectionHeader(info)) {
            if (!inSelectionMode) {
                startActionMode(position);
                return true;
            }
        } else if (AppUtils.isAppItem(info)) {
            if (inSelectionMode) {
                if (adapter.getAppItemCount() <= 1) {
                    return false;
                }

                SelectionDialogFragment selectionDialog = new SelectionDialogFragment();
                // The two layouts pass different first and last tests to configure. The phone
                // layout uses position 2 and getCount() - 1, and the other layout uses position 1
                // and getAppItemCount(). Example: with 10 app items, the second branch flags
                // position 10 as last.
                if (AppUtils.isPhoneLayout(appContext)) {
                    selectionDialog.configure(adapter.getItem(position),
                            position, position == 2,
                            position == adapter.getCount() - 1, this,
                            AppUtils.getApkIcon(getActivity(), info.backupFilePath));
                } else {
                    selectionDialog.configure(adapter.getItem(position),
                            position, position == 1,
                            position == adapter.getAppItemCount(), this,
                            AppUtils.getApkIcon(getActivity(), info.backupFilePath));
                }
                selectionDialog.show(getActivity().getSupportFragmentManager(),
                        "SelectiongDialogFragment");
                return true;
            } else {
                startActionMode(position);
                return true;
            }
        }

        return false;
    }

    /**
     * While a drag or fling is active, shows the sort key of the first visible row. That is the
     * uppercased first letter for modes 0 and 1, the size text for 2 and 3, and the backup file
     * name for 4 and 5. Header rows leave the overlay unchanged. Each update schedules the hide
     * again.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (adapter != null && isScrolling) {
            AppInfo info = adapter.getItem(firstVisibleItem);
            if (info != null) {
                if (AppUtils.isListHeader(info)) {
                    return;
                }

                switch (sortType) {
                    case 0:
                    case 1:
                        char first = info.appName.charAt(0);
                        centralPopTextView.setText(Character.valueOf(first)
                                .toString().toUpperCase(Locale.getDefault()));
                        centralPopTextView.clearAnimation();
                        centralPopTextView.setVisibility(View.VISIBLE);
                        break;

                    case 2:
                    case 3:
                        topPopTextView.setText(info.appSizeStr);
                        topPopTextView.clearAnimation();
                        topPopTextView.setVisibility(View.VISIBLE);
                        break;

                    case 4:
                    case 5:
                        topPopTextView.setText(info.backupFileName);
                        topPopTextView.clearAnimation();
                        topPopTextView.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }

                overlayShown = true;
                // Removing before posting keeps a single pending hide. Example: updates at 0 ms
                // and 600 ms hide the overlay at 1600 ms, not at 1000 ms.
                handler.removeCallbacks(hideOverlayRunnable);
                handler.postDelayed(hideOverlayRunnable, 1000);
            }
        }
    }

    /**
     * Only the idle state stops overlay updates. Starting a drag or fling also closes any open
     * hover with animation.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                isScrolling = false;
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                isScrolling = true;
                if (adapter.isAnyHoverShowed()) {
                    hideHoverPopup(true);
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy()  {
        super.onDestroy();
    }

    /**
     * Teardown order matters. Pending handler posts (overlay hide, shake) are dropped first,
     * because they would otherwise run against the views nulled below. The static instance and
     * inSelectionMode are reset so the next getInstance() starts clean. The EventBus registration
     * made in onCreate is undone last.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        handler.removeCallbacksAndMessages(null);

        if (loader != null && loader.isLoading()) {
            loader.cancelLoad();
        }

        if (adapter != null && dataSetObserver != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
            adapter = null;
        }

        appList = null;
        loader = null;
        appContext = null;
        listView = null;
        instance = null;
        inSelectionMode = false;

        EventBus.getDefault().unregister(this);
    }
}
