/*
 * Shows the user's installed apps in an expandable list whose rows offer open, info, backup,
 * uninstall and more actions, and adds a multi-select action mode. setAppList fills the list by
 * building the adapter and registering an observer that collapses rows and forwards a refresh to
 * the hosting context on each data change. Outside selection mode a long press starts that mode.
 * Inside it, a long press opens a range dialog whose choice comes back through
 * onSelectionItemClick, and overflow menu choices come back through onResult. While the user
 * scrolls, a popup shows the first visible item's initial, size or time, depending on sortMode.
 * EventBus registration in onActivityCreated is paired with unregistration in onDetach, which also
 * resets the static fields.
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.syveren.software.AppDetailActivity;
import com.syveren.software.IconDisplayActivity;
import com.syveren.software.MainActivity;
import com.syveren.software.R;
import com.syveren.software.adapters.UserAppListAdapter;
import com.syveren.software.adapters.RefreshListener;
import com.syveren.software.events.AppListUpdateEvent;
import com.syveren.software.events.AppStatusEvent;
import com.syveren.software.events.AppEventType;
import com.syveren.software.events.EventUtils;
import com.syveren.software.events.FlagEvent;
import com.syveren.software.events.AppListEvent;
import com.syveren.software.listeners.LoadCallback;
import com.syveren.software.listeners.ItemClickListener;
import com.syveren.software.dao.AppInfo;
import com.syveren.software.utils.AppUtils;
import com.syveren.software.utils.ClickThrottle;
import com.syveren.software.utils.MenuActionItem;
import com.syveren.software.utils.OverFlowMenuActionProvider;
import com.syveren.software.utils.ShareDialogHelper;
import com.doloop.slideexpandable.library.ActionSlideExpandableListView;
import com.doloop.slideexpandable.library.OnActionClickListener;
import com.doloop.slideexpandable.library.OnExpendButtonClickListener;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Locale;

public class UserAppsTabFragment extends BaseFrag implements OnScrollListener,
		OnItemLongClickListener, OnExpendButtonClickListener, LoadCallback, ItemClickListener,
		AppDialogListener, AppSelectionListener
		{

	/**
	 * This is the instance returned by getInstance. onDetach() clears it, so the next call builds a new
	 * fragment.
	 */
	private static UserAppsTabFragment instance = null;

	/**
	 * These are static so scrollItemIntoView can run without an instance. onDetach() sets both to null,
	 * so static callers must run only while the view exists.
	 */
	static Context appContext;
	/**
	 * Set in onCreateView, so setAppList, scrollToTop, collapseAll and getListView need the view
	 * to be created first.
	 */
	private static ActionSlideExpandableListView appListView;
	/**
	 * Null until setAppList runs, and null again after onDetach. getTitle and onScroll check for
	 * null, but most other methods assume the adapter is set.
	 */
	UserAppListAdapter adapter;
	private View emptyView;
	/**
	 * Kept so that onDetach can unregister the same observer instance that setAppList registered.
	 */
	private DataSetObserver dataSetObserver;

	/**
	 * True only while the contextual action mode exists. modeCallBack sets and clears it, and onDetach()
	 * resets it.
	 */
	public static boolean selectionMode = false;
	private SelectionDialogFragment selectionDialog;
	MoreActionDialogFragment moreActionDialog;
	private ShareDialogFragment shareDialog;

	/**
	 * Filled in onCreateView from this app's own package info, so that the open action can refuse
	 * to relaunch this app.
	 */
	String myPackageName="";
	
	// popup-related
	private int sortMode = 0; // by default, sort by name
	/**
	 * A single instance is reused so that handler.removeCallbacks in onScroll can cancel the
	 * previously posted fade before posting it again.
	 */
	private PopupFadeOutRunnable fadeOutRunnable = new PopupFadeOutRunnable(this);
	/**
	 * Created when the fragment is constructed. onDetach removes every pending callback on it,
	 * including the delayed list refresh.
	 */
	private Handler handler = new Handler();

	TextView topPopTextView, centralPopTextView;
	/**
	 * Set by onScroll and cleared when the fade animation ends. fadeOutPopup does nothing while it
	 * is false.
	 */
	boolean popupShowing = false;

	/**
	 * Follows onScrollStateChanged. onScroll updates the popup only while this is true, so scroll
	 * callbacks that arrive while idle show nothing.
	 */
	private boolean scrolling = false;

	// fades out whichever popup text view is currently shown
	final void fadeOutPopup() {
		// Only one popup is animated. The top view is checked first, so if both views were shown,
		// only topPopTextView fades.
		if (popupShowing) {
			AlphaAnimation anim = new AlphaAnimation(1.0f, 0);
			anim.setDuration(350);
			anim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					popupShowing = false;
					// The end callback repeats the top-then-central check, so it hides the same
					// view that was animated.
					if (topPopTextView.isShown()) {
						topPopTextView.setVisibility(View.GONE);
					} else if (centralPopTextView.isShown()) {
						centralPopTextView.setVisibility(View.GONE);
					}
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
	 * Reuses the cached fragment until onDetach clears it. It replaces appContext with the given
	 * context even when the instance already exists. It is synchronized so that two concurrent
	 * first calls cannot create two fragments.
	 */
	public static synchronized UserAppsTabFragment getInstance(Context context) {
		if (instance == null) {
			instance = new UserAppsTabFragment();
		}
		appContext = context;
		return instance;
	}

	/**
	 * Scrolls only downward. When the item's top lies below the list's bottom edge on screen, it
	 * scrolls by that overflow plus the card padding and elevation margins. Example: list top at
	 * 100 px and height 800 with itemTop 950 gives diffHeight 50, so it scrolls 50 + margin px
	 * over 800 ms. With itemTop 850, diffHeight is -50 and nothing happens.
	 */
	public static void scrollItemIntoView(int itemTop) {

		int[] loc = new int[2];
		appListView.getLocationOnScreen(loc);
		int diffHeight = itemTop - (loc[1] + appListView.getMeasuredHeight());

		if (diffHeight > 0) {
			int margin = appContext.getResources().getDimensionPixelSize(
					R.dimen.card_content_padding)
					+ appContext.getResources().getDimensionPixelSize(
							R.dimen.card_elevation)
					+ appContext.getResources().getDimensionPixelSize(
							R.dimen.card_max_elevation);
			diffHeight += margin;
			appListView.smoothScrollBy(diffHeight, 800);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		myPackageName = AppUtils.getOwnPackageInfo(getActivity()).packageName;
		View rootView = inflater.inflate(R.layout.user_app_slide_expandable_list, container,
				false);
		appListView = (ActionSlideExpandableListView) rootView.findViewById(android.R.id.list);

		// The ids passed after the listener choose which row views trigger it, and
		// clickedView.getId() is matched against those same ids.
		appListView.setItemActionListener(new OnActionClickListener() {

			@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			@Override
			public void onActionClicked(View listView, View clickedView, int position) {

				// position indexes the adapter's current items, which may be a filtered subset.
				AppInfo curApp = adapter.getItem(position);
				String packageName = curApp.packageName;
				switch (clickedView.getId()) {
				case R.id.openActionLayout:

					// Trying to launch this app itself shows a message instead.
					if (!myPackageName.equals(packageName)) {
						boolean succeeded = AppUtils.launchApp(getActivity(), curApp);
						if (!succeeded) {
							MainActivity.showMessageRes(R.string.launch_fail);
						}
					} else {
						MainActivity.showMessageRes(R.string.launch_myself);
					}
					break;
				case R.id.infoActionLayout:
					AppUtils.showAppDetails(getActivity(), packageName);
					break;
				case R.id.backupActionLayout:
					// get the backup directory
					String backupPath = AppUtils.getBackupDir(getActivity());
					// A non-null result from backupApp is treated as success. A null result shows
					// the generic error message.
					if (AppUtils.backupApp(getActivity(), curApp, backupPath) != null) {

						// Builds the app name followed by the success text, then underlines and
						// colors only the name, from 0 to appName.length().
						SpannableString spanStr = new SpannableString(
								curApp.appName
										+ " "
										+ appContext
												.getString(R.string.backup_success));
						
						UnderlineSpan underlineSpan = new UnderlineSpan();
						spanStr.setSpan(underlineSpan, 0, curApp.appName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						ForegroundColorSpan colorSpan = new ForegroundColorSpan(appContext.getResources().getColor(R.color.theme_blue_light));
					    spanStr.setSpan(colorSpan, 0, curApp.appName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						
						// If a snackbar is showing, it is dismissed without animation and a fresh
						// one replaces it. The text slides only when the new text differs,
						// ignoring case, from the text shown. The show animation plays only when
						// no snackbar was showing.
						Snackbar bar = MainActivity.getSnackbar(false);
						boolean anim = false;
						boolean slideText = false;
						if (bar != null) {
							if (bar.isShowing()) {
								if (!spanStr.toString()
										.equalsIgnoreCase(
												bar.getText().toString())) {
									slideText = true;
								}
								bar.dismissAnimation(false);
								bar.dismiss();
							} else {
								anim = true;
							}
							bar = MainActivity.getSnackbar(true);
						} else {
							anim = true;
							bar = MainActivity.getSnackbar(true);
						}
						bar.swipeToDismiss(false)
								.showAnimation(anim)
								.dismissAnimation(true).animationText(slideText)
								.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
								.text(spanStr);

						// disable action in selection mode
						if (!selectionMode) {
							// The View action posts an EventUtils event. It is added only outside
							// selection mode, so in selection mode the bar has no action.
							bar.actionLabel(R.string.view)
									.actionListener(
											new ActionClickListener() {

												@Override
												public void onActionClicked(
														Snackbar snackbar) {
													EventUtils event = new EventUtils();
													EventBus.getDefault().post(event);
												}
											})
									.actionColorList(
											appContext
													.getResources()
													.getColorStateList(
															R.color.snackbar_action_sel));
						}
						bar.show(getActivity());
						// After a successful backup, posts an AppListEvent that carries the
						// backed-up app.
						AppListEvent updateEvent = new AppListEvent(curApp);
						EventBus.getDefault().post(updateEvent);
					} else {
						MainActivity.showMessageRes(R.string.error);
					}
					break;
				case R.id.uninstallActionLayout:
					// The uninstall and more actions run only when ClickThrottle.canProceed()
					// returns true.
					if(ClickThrottle.canProceed())
						AppUtils.uninstallApp(getActivity(), curApp);
					break;
				case R.id.moreActionLayout:
					if(ClickThrottle.canProceed()){
						moreActionDialog = new MoreActionDialogFragment();
						// This fragment is passed as the dialog's callback. It implements
						// onAppAction, which handles the market and share choices.
						moreActionDialog.configure(curApp, 0, false,
								UserAppsTabFragment.this);
						moreActionDialog.show(getActivity().getSupportFragmentManager(), MoreActionDialogFragment.TAG);
					}
					break;
				}
			}

		}, R.id.openActionLayout, R.id.infoActionLayout, R.id.backupActionLayout,
				R.id.uninstallActionLayout, R.id.moreActionLayout);

		appListView.setOnScrollListener(this);
		appListView.setOnItemLongClickListener(this);

		// Both popups come from the layout. setSortMode hides the one the mode does not use, and
		// onScroll shows the one it does.
		topPopTextView = (TextView) rootView.findViewById(R.id.topPopTextView);
		centralPopTextView = (TextView) rootView.findViewById(R.id.centralPopTextView);

		emptyView = rootView.findViewById(R.id.emptyView);

		return rootView;
	}

	/**
	 * Hides the row's open action when the app at pos is not installed and shows it when it is.
	 * Does nothing when checkInstall is false.
	 */
	@Override
	public void updateOpenAction(int pos, boolean checkInstall, View view) {
		if (checkInstall) {
			AppInfo appInfo = adapter.getItem(pos);
			View openActionLayout = view
					.findViewById(R.id.openActionLayout);
			// check if app is installed
			boolean isAppInstalled = AppUtils.isAppInstalled(appContext, appInfo);
			if (isAppInstalled) {
				openActionLayout.setVisibility(View.VISIBLE);
			} else {
				openActionLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Applies a range choice from the selection dialog, inclusive at both ends. Choices 0 and 1
	 * act on items 0..index, and choices 2 and 3 act on index..last. Example: index 3 of 10 with
	 * which 2 selects items 3 to 9. Only items whose state differs are changed, and the title and
	 * list are refreshed once at the end.
	 */
	@Override
	public void onSelectionItemClick(DialogInterface dialog, int which, int index) {
		switch (which) {
		case 0:// select previous
			for (int i = 0; i <= index; i++) {
				if (!adapter.getItem(i).selected)
					adapter.setSelectedItem(i, true, false);
			}
			break;
		case 1:// deselect previous
			for (int i = 0; i <= index; i++) {
				if (adapter.getItem(i).selected)
					adapter.setSelectedItem(i, false, false);
			}
			break;
		case 2:// select following
			for (int i = index; i < adapter.getCount(); i++) {
				if (!adapter.getItem(i).selected)
					adapter.setSelectedItem(i, true, false);
			}
			break;
		case 3:// deselect following
			for (int i = index; i < adapter.getCount(); i++) {
				if (adapter.getItem(i).selected)
					adapter.setSelectedItem(i, false, false);
			}
			break;
		}
		updateSelectionTitle();
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onAppAction(DialogInterface dialog, int which, AppInfo appInfo) {

		// 1 opens the app's store page and 2 opens the share dialog. Other values are ignored.
		if (which == 1) {
			AppUtils.openInMarket(getActivity(), appInfo);
		} else if (which == 2) {
			// show share dialog
			shareDialog = ShareDialogHelper.showShareDialog(getActivity(), appInfo,
					0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Outside selection mode, opens the icon viewer for the tapped item and passes the view's
	 * on-screen bounds as START_BOUND_RECT. In selection mode it does nothing.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void onItemClick(View view, int position) {

		if (!selectionMode) {
			Rect bounds = new Rect();
			view.getGlobalVisibleRect(bounds);

			Intent intent = new Intent(getActivity(), IconDisplayActivity.class);
			intent.putExtra("APP_TYPE", 0);
			intent.putExtra("START_BOUND_RECT", bounds);
			intent.putExtra("APP_INFO", adapter.getItem(position));
			AppUtils.launchIconActivity(getActivity(), intent);
		}
	}

	/**
	 * In selection mode a tap toggles that row and refreshes the counts. Otherwise it opens the
	 * detail screen: with a reveal start position when supportsRevealTransition allows it, and
	 * through launchDetailActivity when it does not.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (selectionMode) {
			adapter.toggleSelection(position, true);
			updateSelectionTitle();
		} else {
			AppInfo appInfo = adapter.getItem(position);
			Intent intent = new Intent(getActivity(), AppDetailActivity.class);
			intent.putExtra("APP_TYPE", 0);
			intent.putExtra("APP_INFO", appInfo);
			if (AppUtils.supportsRevealTransition(getActivity())) {
				intent.putExtra("REVEAL_START_POSITION", AppUtils.getRevealStartPosition(v));
				startActivity(intent);
				// Passing 0, 0 turns off the default activity animation for this start.
				getActivity().overridePendingTransition(0, 0);
			} else {
				AppUtils.launchDetailActivity(getActivity(), intent);
			}
		}
	}

	public void refreshList() {
		adapter.notifyDataSetChanged();
	}

	public void scrollToTop() {
		appListView.smoothScrollToPosition(0);
	}

	/**
	 * Reads MainActivity.actionMode, so callers here run it only once selection mode has started.
	 * The title is "selected / total", for example 3 / 12, passed through shrinkAfterSlash, and
	 * the subtitle is the formatted total size. The toggle shows deselect-all only when every item
	 * is selected. With nothing selected, the title and subtitle are cleared.
	 */
	public void updateSelectionTitle() {

		MenuItem selectItem = MainActivity.actionMode.getMenu().findItem(
				R.id.menu_selection);

		if (adapter.getSelectedItemCnt() > 0) {
			MainActivity.actionMode.setTitle(BaseFrag.shrinkAfterSlash(adapter
					.getSelectedItemCnt()
					+ " / "
					+ adapter.getCount()));

			ArrayList<AppInfo> list = adapter.getSelectedItemList();

			MainActivity.actionMode.setSubtitle(AppUtils.formatTotalSize(list));
			if (adapter.getSelectedItemCnt() == adapter.getCount()) {
				selectItem.setTitle(R.string.deselect_all);
				selectItem.setIcon(R.drawable.ic_deselect_all_white);
			} else {
				selectItem.setTitle(R.string.select_all);
				selectItem.setIcon(R.drawable.ic_select_all_white);
			}

		} else {
			MainActivity.actionMode.setTitle("");
			MainActivity.actionMode.setSubtitle("");
			selectItem.setTitle(R.string.select_all);
			selectItem.setIcon(R.drawable.ic_select_all_white);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Handles the overflow items built in onActionItemClicked by matching their action strings,
	 * ignoring case. Each branch first rejects an empty selection with a message. Backup posts an
	 * AppListUpdateEvent with the selected list. Share opens the list share dialog, and uninstall
	 * starts an uninstall for each selected app; both then refresh the main lists.
	 */
	@Override
	public void onResult(MenuActionItem item) {

		if (item.action.equalsIgnoreCase("ACT_MENU_BACKUP")) {
			// first check selected count
			if (adapter.getSelectedItemCnt() == 0) {
				MainActivity.showMessageRes(R.string.nothing_selected);
			} else {
				// request a backup of the selected apps
				AppListUpdateEvent event = new AppListUpdateEvent(
						adapter.getSelectedItemList(), false);
				EventBus.getDefault().post(event);
			}
		} else if (item.action.equalsIgnoreCase("ACT_MENU_SHARE")) {
			// first check selected count
			if (adapter.getSelectedItemCnt() == 0) {
				MainActivity.showMessageRes(R.string.nothing_selected);
			} else {
				// show share dialog
				shareDialog = ShareDialogHelper.showShareListDialog(getActivity(),
						adapter.getSelectedItemList(), 0);
				refreshMainAfterChange();
			}
		} else if (item.action.equalsIgnoreCase("ACT_MENU_UNINSTALL")) {
			// first check selected count
			if (adapter.getSelectedItemCnt() == 0) {
				MainActivity.showMessageRes(R.string.nothing_selected);
			} else {
				// uninstall all selected apps
				ArrayList<AppInfo> uninstallList = adapter.getSelectedItemList();
				for (int i = 0; i < uninstallList.size(); i++) {
					AppInfo curInfo = uninstallList.get(i);
					AppUtils.uninstallApp(getActivity(), curInfo);
				}
				refreshMainAfterChange();
			}
		}
	}
	
	/**
	 * From Honeycomb on, the lists refresh at once. On older versions the refresh waits 500 ms on
	 * handler, and onDetach cancels it if the fragment detaches first.
	 */
	private void refreshMainAfterChange()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
			MainActivity.refreshLists();
		}
		else{
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					MainActivity.refreshLists();					
				}
			}, 500);
		}
	}

	/**
	 * Owns the selectionMode flag: it sets the flag on create and clears it on destroy. Each
	 * change is posted as a FlagEvent so that other subscribers learn the current mode.
	 */
	ActionMode.Callback modeCallBack = new ActionMode.Callback() {

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			selectionMode = false;
			// Ending the mode drops every selection and clears MainActivity.actionMode, so
			// updateSelectionTitle must not run after this.
			adapter.deselectAll();
			MainActivity.actionMode = null;
			// notify that selection mode changed
			FlagEvent flagEvent = new FlagEvent(selectionMode);
			EventBus.getDefault().post(flagEvent);
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate the menu for the CAB
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.user_app_action_menu, menu);
			selectionMode = true;
			// notify that selection mode changed
			FlagEvent flagEvent = new FlagEvent(selectionMode);
			EventBus.getDefault().post(flagEvent);
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_selection:
				// Selects all unless every item is already selected, in which case it deselects
				// all.
				if (adapter.getSelectedItemCnt() < adapter.getCount()) {
					adapter.selectAll();
				} else {
					adapter.deselectAll();
				}
				updateSelectionTitle();
				break;
			// The overflow items are rebuilt on each click. Their action strings must match the
			// strings onResult checks.
			case R.id.menu_more:
				OverFlowMenuActionProvider omActionProvider = (OverFlowMenuActionProvider) MenuItemCompat
						.getActionProvider(item);
				ArrayList<MenuActionItem> itemList = new ArrayList<MenuActionItem>();

				// 1.backup
				itemList.add(new MenuActionItem(R.string.backup,
						R.drawable.backup_white, UserAppsTabFragment.this, "ACT_MENU_BACKUP"));

				// 2.share
				itemList.add(new MenuActionItem(R.string.share,
						R.drawable.share_white, UserAppsTabFragment.this, "ACT_MENU_SHARE"));

				// 3.uninstall
				itemList.add(new MenuActionItem(R.string.uninstall,
						R.drawable.delete_white2, UserAppsTabFragment.this, "ACT_MENU_UNINSTALL"));

				omActionProvider.setActionItems(itemList);

				break;
			}
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false reports that the menu was not changed.
			return false;
		}
	};

	/**
	 * The action mode must exist before updateSelectionTitle reads MainActivity.actionMode, so the
	 * mode is started before the first item is selected.
	 */
	private void startSelectionMode(int pos) {
		MainActivity.actionMode = ((ActionBarActivity) getActivity())
				.startSupportActionMode(modeCallBack);
		adapter.setSelectedItem(pos, true, true);
		updateSelectionTitle();
	}

	/**
	 * Outside selection mode, a long press starts that mode with the pressed row selected. Inside
	 * it, the range dialog opens only when there are at least two items, and it is told whether
	 * the row is first or last. With a single item the press returns false and is not consumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean result = false;
		if (selectionMode) {
			if (adapter.getCount() > 1) {
				result = true;
				// show selection dialog after getting the real index
				selectionDialog = new SelectionDialogFragment();
				selectionDialog.configure(
						adapter.getItem(position),
						position,
						position == 0,
						position == (adapter.getCount() - 1),
						UserAppsTabFragment.this,
						AppUtils.getAppIcon(getActivity(),
								adapter.getItem(position).packageName));
				selectionDialog.show(
						getActivity().getSupportFragmentManager(),
						"SelectiongDialogFragment");
			}
		} else {
			startSelectionMode(position);
			result = true;
		}
		return result;
	}

	/**
	 * Filter.filter works in the background and publishes its results later, so the list has not
	 * changed yet when this returns.
	 */
	public void filterList(String keyword) {
		adapter.getFilter().filter(keyword);
	}

	/**
	 * While the user drags or flings, shows a popup for the first visible item. Modes 0 and 1 show
	 * the name's first letter, upper-cased in the default locale, in the central view. Modes 2 and
	 * 3 show the size text, and modes 4 and 5 show the time text, in the top view. Each call
	 * cancels the pending fade and posts it again 1000 ms later, so the fade is scheduled one
	 * second after the last scroll callback.
	 */
	@Override
	public void onScroll(
			AbsListView view,
			int firstVisibleItem,
			int visibleItemCount,
			int totalItemCount) {
		if (adapter != null && scrolling) {
			AppInfo appInfo = adapter.getItem(firstVisibleItem);
			if (appInfo != null) {
				switch (sortMode) {

				case 0:
				case 1: {
					char firstChar = appInfo.appName.charAt(0);
					centralPopTextView.setText(String.valueOf(firstChar)
							.toUpperCase(Locale.getDefault()));
					centralPopTextView.clearAnimation();
					centralPopTextView.setVisibility(View.VISIBLE);
					break;
				}
				case 2:
				case 3: {
					topPopTextView.setText(appInfo.appSizeStr);
					topPopTextView.clearAnimation();
					topPopTextView.setVisibility(View.VISIBLE);
					break;
				}
				case 4:
				case 5: {
					topPopTextView.setText(appInfo.lastModifiedTimeStr);
					topPopTextView.clearAnimation();
					topPopTextView.setVisibility(View.VISIBLE);
					break;
				}
				}
				popupShowing = true;
				handler.removeCallbacks(fadeOutRunnable);
				handler.postDelayed(fadeOutRunnable, 1000);
			}
		}
	}

	/**
	 * Notifies MainActivity on every state change before updating scrolling. Both touch scroll and
	 * fling count as scrolling.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		MainActivity.onListScrollStateChanged();
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE: {
			scrolling = false;
			break;
		}
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
			scrolling = true;
			break;
		}
		case OnScrollListener.SCROLL_STATE_FLING: {
			scrolling = true;
			break;
		}
		}
	}

	/**
	 * Builds a new adapter on each call and casts appContext to RefreshListener without a check,
	 * so a context that does not implement it throws ClassCastException. The observer registered
	 * here collapses all expanded rows without animation and calls refresh on every data change,
	 * including the redraws after a range selection.
	 */
	public void setAppList(ArrayList<AppInfo> appList) {
		adapter = new UserAppListAdapter(getActivity(),
				R.layout.user_app_expandable_list_item, 0, appList, this);
		adapter.setUserAppListDataSetChangedListener((RefreshListener) appContext);
		appListView.setAdapter(adapter);
		appListView.setEmptyView(emptyView);
		appListView.setOnExpendButtonClickListener(UserAppsTabFragment.this);

		dataSetObserver = new DataSetObserver() {

			@Override
			public void onChanged() {
				super.onChanged();

				collapseAll(false);
				adapter.getUserAppListDataSetChangedListener().refresh();
			}

		};
		adapter.registerDataSetObserver(dataSetObserver);
	}

	public void collapseAll(boolean animate) {
		appListView.collapse(animate);
	}

	public int getSortMode() {
		return sortMode;
	}

	/**
	 * Hides the popup view that the new mode does not use. Values outside 0 to 5 are stored but
	 * hide neither view.
	 */
	public void setSortMode(int sortMode) {
		this.sortMode = sortMode;
		switch (this.sortMode) {
		case 0:
		case 1: {
			// hide top pop text view
			topPopTextView.setVisibility(View.GONE);
			break;
		}
		case 2:
		case 3:
		case 4:
		case 5: {
			// hide central pop text view
			centralPopTextView.setVisibility(View.GONE);
			break;
		}
		}
	}

	public ArrayList<AppInfo> getDisplayList() {
		return adapter.getDisplayList();
	}

	/**
	 * Appends the count only when there are items, giving the user_apps string followed by " (42)"
	 * for 42 items. With no adapter or an empty list, it returns the bare string.
	 */
	@Override
	public String getTitle() {
		String retStr = "";
		if (adapter == null || adapter.getCount() == 0) {
			retStr = appContext.getString(R.string.user_apps);
		} else {
			retStr = appContext.getString(R.string.user_apps) + " ("
					+ adapter.getCount() + ")";
		}
		return retStr;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Registers for EventBus delivery. onDetach() unregisters, so the two calls must stay paired.
		super.onActivityCreated(savedInstanceState);
		// Retention is off, so a recreated activity gets a new fragment rather than this instance.
		this.setRetainInstance(false);
		this.setHasOptionsMenu(false);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public ListView getListView() {
		return appListView;
	}

	/**
	 * EventBus calls this on the main thread. When an app is added or removed, any open
	 * more-action, selection or share dialog is dismissed.
	 */
	public void onEventMainThread(AppStatusEvent event) {
		if (event.type == AppEventType.APP_ADDED
				|| event.type == AppEventType.APP_REMOVED) {
			// dismiss other dialogs
			AppUtils.dismissDialog(moreActionDialog);
			AppUtils.dismissDialog(selectionDialog);
			AppUtils.dismissDialog(shareDialog);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Drops pending handler callbacks, including the popup fade and the delayed refresh, before
	 * unregistering from EventBus and removing the observer. It then resets the static fields so
	 * that no stale view or context remains reachable.
	 */
	@Override
	public void onDetach() {
		super.onDetach();

		handler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataSetObserver);
		}
		adapter = null;
		appListView = null;
		appContext = null;
		instance = null;
		selectionMode = false;
	}
}
