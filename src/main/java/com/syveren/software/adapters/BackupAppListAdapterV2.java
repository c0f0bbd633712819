/*
 * The adapter owns two lists. fullList gets the non-app rows added in setDataSource, and
 * displayList is swapped by the Filter. getView picks one of three row types. App rows are built
 * once in inflateAppRow, with listeners that read the row's current position from its holder at
 * click time. Selection, delete and lock work on getSelectedItemList, which reads displayList. The
 * hover methods record one open position in lastHoverShowedPos, which getView checks so that
 * recycled rows show the hover only at that position.
 */
package com.syveren.software.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syveren.software.R;
import com.syveren.software.dao.AppDbHelper;
import com.syveren.software.dao.AppInfo;
import com.syveren.software.events.SingleAppEvent;
import com.syveren.software.listeners.AppActionListener;
import com.syveren.software.listeners.ItemClickListener;
import com.syveren.software.listeners.ItemLongClickListener;
import com.syveren.software.utils.AppUtils;
import com.syveren.software.utils.ImageLoaderManager;
import com.syveren.software.utils.InstallStatus;

import org.apache.commons.io.FileUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of the backup tab. The list starts with rows that are not apps: on phone layouts a
 * placeholder, then the section header (titled with the backup folder); the backups follow.
 * fullList is the list handed in; displayList is what the rows show (the full list, or the search
 * result).
 * A tap on a row's icon reports onItemClick; a long press on it reports onIconLongClick, which
 * shows the row's action area ("hover") over the row.
 */
public class BackupAppListAdapterV2 extends BaseAdapter implements Filterable {

    /**
     * The values getItemViewType returns; the row recycler relies on them lying in 0 to
     * getViewTypeCount() - 1.
     */
    private static final int TYPE_APP = 0;
    private static final int TYPE_SECTION_HEADER = 1;
    private static final int TYPE_PLACEHOLDER = 2;

    private Context context;
    /**
     * The same object as displayList unless a non-empty search made a new list; removeFromLists
     * depends on this identity check.
     */
    private ArrayList<AppInfo> fullList;
    private ArrayList<AppInfo> displayList;
    private ItemClickListener iconClickListener;
    private AppActionListener appActionListener;
    private ItemLongClickListener itemLongClickListener;
    private AppListDataSetChangedListener dataSetChangedListener;
    private Filter filter;

    /**
     * -1 means no hover is open. Only one position is recorded at a time.
     */
    private int lastHoverShowedPos = -1;
    /**
     * True from the start of a fade to its end.
     */
    private boolean hoverAniRunning = false;

    public BackupAppListAdapterV2(Context context, ArrayList<AppInfo> appList,
                                  ItemClickListener iconClickListener, AppActionListener appActionListener,
                                  ItemLongClickListener itemLongClickListener) {
        this.context = context;
        this.iconClickListener = iconClickListener;
        this.appActionListener = appActionListener;
        this.itemLongClickListener = itemLongClickListener;
        setDataSource(appList);
    }

    /**
     * Shows the given list, adding the rows above the apps when it has none yet.
     */
    public void setDataSource(ArrayList<AppInfo> appList) {
        // A list whose first entry is not an app already has its top rows, so passing the same
        // list again adds none. An empty list still gets them. For example, on a phone layout [A,
        // B] becomes [placeholder, header, A, B]; the caller's list itself is changed.
        if (appList.isEmpty() || AppUtils.isAppItem(appList.get(0))) {
            AppInfo header = new AppInfo();
            header.itemType = AppInfo.ITEM_SECTION_HEADER;
            header.appName = AppUtils.getBackupDir(context);
            appList.add(0, header);
            if (AppUtils.isPhoneLayout(context)) {
                AppInfo placeholder = new AppInfo();
                placeholder.itemType = AppInfo.ITEM_PLACEHOLDER;
                appList.add(0, placeholder);
            }
        }
        fullList = appList;
        displayList = appList;
        // A recorded hover position would point at a row of the old list, so it is cleared.
        lastHoverShowedPos = -1;
    }

    public ArrayList<AppInfo> getFullList() {
        return fullList;
    }

    public ArrayList<AppInfo> getDisplayList() {
        return displayList;
    }

    @Override
    public int getCount() {
        // The count includes the placeholder and header rows, so it is larger than the number of
        // apps shown.
        return displayList.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return displayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only app rows are counted, in the displayed list, so during a search this is the number of
     * matches.
     */
    public int getAppItemCount() {
        int count = 0;
        for (AppInfo info : displayList) {
            if (AppUtils.isAppItem(info)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getViewTypeCount() {
        // This must match the three TYPE_ constants.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        AppInfo info = getItem(position);
        if (AppUtils.isAppItem(info)) {
            return TYPE_APP;
        } else if (AppUtils.isSectionHeader(info)) {
            return TYPE_SECTION_HEADER;
        }
        // Any row that is neither an app nor a header is drawn as the placeholder.
        return TYPE_PLACEHOLDER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppInfo info = getItem(position);
        switch (getItemViewType(position)) {
            case TYPE_PLACEHOLDER:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.backup_placeholder_item, parent, false);
                }
                return convertView;
            case TYPE_SECTION_HEADER:
                NameHolder nameHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.section_header_item, parent, false);
                    nameHolder = new NameHolder();
                    nameHolder.titleText = (TextView) convertView.findViewById(R.id.section_title);
                    convertView.setTag(nameHolder);
                } else {
                    nameHolder = (NameHolder) convertView.getTag();
                }
                nameHolder.titleText.setText(info.appName);
                return convertView;
        }

        // This point is reached only for app rows, so a recycled view here is an app row whose
        // holder is in its tag.
        ViewHolder holder = convertView == null ? null : (ViewHolder) convertView.getTag();
        // a row collapsed by the delete animation is not used again
        if (holder == null || holder.deleting) {
            convertView = inflateAppRow(parent);
            holder = (ViewHolder) convertView.getTag();
        }
        // The row's listeners were made once at inflation; they read this field, so it must be
        // updated every time the view is bound to a new position.
        holder.position = position;

        holder.nameText.setText(info.appName);
        holder.versionText.setText(info.versionName);
        holder.fileNameText.setText(info.backupFileName);
        holder.sizeText.setText(info.appSizeStr);
        holder.dateText.setText(info.lastModifiedTimeStr);
        // The background is set on every bind, because a recycled row may come from a selected
        // one.
        holder.itemLayout.setBackgroundResource(info.selected ? R.color.selected_item_bg : R.color.transparent);

        // status: locked, or how the backup's version compares with the installed one
        if (info.locked) {
            holder.statusText.setText(R.string.locked);
            holder.statusText.setVisibility(View.VISIBLE);
        } else if (info.appType == InstallStatus.INSTALLED_SAME_VER) {
            holder.statusText.setVisibility(View.GONE);
        } else {
            holder.statusText.setText(info.appType.labelResId);
            holder.statusText.setVisibility(View.VISIBLE);
        }

        // Any fade left running on a recycled row is stopped, so the row's hover state depends
        // only on whether this is the recorded position.
        holder.hoverLayout.clearAnimation();
        holder.hoverLayout.setVisibility(position == lastHoverShowedPos ? View.VISIBLE : View.GONE);
        // The button shows the opposite action: a locked backup offers unlock, an unlocked one
        // offers lock.
        holder.lockImageView.setImageResource(info.locked ? R.drawable.unlock : R.drawable.lock);
        holder.lockText.setText(info.locked ? R.string.unlock : R.string.lock);
        // Locked backups offer no delete, matching deleteSelectedItems, which skips them.
        holder.deleteView.setVisibility(info.locked ? View.GONE : View.VISIBLE);
        // Launch and details are offered only when some version of the package is installed,
        // whether equal, higher or lower.
        boolean installed = info.appType == InstallStatus.INSTALLED_SAME_VER
                || info.appType == InstallStatus.HIGHER_INSTALLED_VER
                || info.appType == InstallStatus.LOWER_INSTALLED_VER;
        holder.launchView.setVisibility(installed ? View.VISIBLE : View.GONE);
        holder.detailsView.setVisibility(installed ? View.VISIBLE : View.GONE);

        // The icon is looked up by the backup's icon key, and the holder receives the loaded
        // image.
        ImageLoaderManager.getPicasso().load(info.getBackupIconKey()).into(holder);
        return convertView;
    }

    /**
     * The listeners below are created once for each inflated row and read holder.position when
     * they fire, so they stay right when the row is reused for another position.
     */
    private View inflateAppRow(ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(R.layout.backup_app_list_item, parent, false);
        final ViewHolder holder = new ViewHolder();
        holder.iconView = (ImageView) view.findViewById(R.id.app_icon);
        holder.nameText = (TextView) view.findViewById(R.id.app_name);
        holder.versionText = (TextView) view.findViewById(R.id.app_version);
        holder.fileNameText = (TextView) view.findViewById(R.id.app_filename);
        holder.statusText = (TextView) view.findViewById(R.id.uninstallTxt);
        holder.sizeText = (TextView) view.findViewById(R.id.app_size);
        holder.dateText = (TextView) view.findViewById(R.id.app_date);
        holder.itemLayout = (RelativeLayout) view.findViewById(R.id.itemLayout);
        holder.hoverLayout = view.findViewById(R.id.hoverLayout);
        holder.lockImageView = (ImageView) view.findViewById(R.id.lockImageView);
        holder.lockText = (TextView) view.findViewById(R.id.lockTextview);
        holder.launchView = view.findViewById(R.id.launch);
        holder.detailsView = view.findViewById(R.id.details);
        holder.deleteView = view.findViewById(R.id.delete);
        view.setTag(holder);

        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon, not the whole row, reports the click with the row's current position.
                iconClickListener.onItemClick(v, holder.position);
            }
        });
        holder.iconView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                itemLongClickListener.onIconLongClick(holder.position, view);
                return true;
            }
        });
        View.OnClickListener actionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read from displayList at click time, so it matches what the row
                // shows.
                appActionListener.onAppAction(v.getId(), holder.position, getItem(holder.position));
            }
        };
        // All eight action buttons share one listener; the receiver tells them apart by the view
        // id passed along. Each id must exist in the row layout.
        int[] actionIds = {R.id.launch, R.id.install, R.id.lock, R.id.delete, R.id.send, R.id.market,
                R.id.details, R.id.more};
        for (int id : actionIds) {
            view.findViewById(id).setOnClickListener(actionClickListener);
        }
        return view;
    }

    // ---- hover

    public boolean hoverAniIsRunning() {
        return hoverAniRunning;
    }

    public int getLastHoverShowedPos() {
        return lastHoverShowedPos;
    }

    public boolean isAnyHoverShowed() {
        return lastHoverShowedPos != -1;
    }

    /**
     * The position is recorded first, so a later getView for this position keeps the hover
     * visible. Without animation the hover just appears.
     */
    public void showHover(View view, int position, boolean needAnim) {
        lastHoverShowedPos = position;
        View hover = ((ViewHolder) view.getTag()).hoverLayout;
        hover.setVisibility(View.VISIBLE);
        if (needAnim) {
            startHoverAnimation(hover, 0.0f, 1.0f, View.VISIBLE);
        }
    }

    /**
     * The record is cleared whatever position is passed, so after this no row shows a hover on its
     * next bind.
     */
    public void hideHover(View view, int position, boolean needAnim) {
        lastHoverShowedPos = -1;
        View hover = ((ViewHolder) view.getTag()).hoverLayout;
        if (needAnim) {
            startHoverAnimation(hover, 1.0f, 0.0f, View.GONE);
        } else {
            hover.clearAnimation();
            hover.setVisibility(View.GONE);
        }
    }

    /**
     * A 200 ms alpha fade. The final visibility is set in onAnimationEnd, so a fade-out stays
     * visible until it finishes.
     */
    private void startHoverAnimation(final View hover, float fromAlpha, float toAlpha, final int endVisibility) {
        AlphaAnimation anim = new AlphaAnimation(fromAlpha, toAlpha);
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hover.setVisibility(endVisibility);
                hoverAniRunning = false;
            }
        });
        // The flag is set before starting and cleared at the end, which is what hoverAniIsRunning
        // reports.
        hoverAniRunning = true;
        hover.startAnimation(anim);
    }

    // ---- selection

    /**
     * Rows that are not apps are left alone.
     */
    public void setSelectedItem(int position, boolean selected, boolean notify) {
        AppInfo info = getItem(position);
        if (AppUtils.isAppItem(info)) {
            info.selected = selected;
        }
        // Passing false lets a caller change several rows and redraw once.
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void toggleSelection(int position, boolean notify) {
        // On a header or placeholder nothing changes, because setSelectedItem ignores rows that
        // are not apps.
        setSelectedItem(position, !getItem(position).selected, notify);
    }

    public void selectAll() {
        // Only displayed apps are selected, so during a search only the matches are selected;
        // deselectAll, by contrast, goes over the full list.
        for (AppInfo info : displayList) {
            if (AppUtils.isAppItem(info)) {
                info.selected = true;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the whole list, rows hidden by the search included.
     */
    public void deselectAll() {
        for (AppInfo info : fullList) {
            info.selected = false;
        }
        notifyDataSetChanged();
    }

    public int getSelectedItemCnt() {
        return getSelectedItemList().size();
    }

    public ArrayList<AppInfo> getSelectedItemList() {
        ArrayList<AppInfo> list = new ArrayList<AppInfo>();
        // Selected apps hidden by a search are left out, so the count, delete and lock act only on
        // visible rows.
        for (AppInfo info : displayList) {
            if (AppUtils.isAppItem(info) && info.selected) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * For the section header at position: "end-selected", the position of the section's last row
     * and whether all its apps are selected, e.g. "7-true".
     */
    public String findSectionEnd(int position) {
        int end = position;
        boolean allSelected = true;
        // The loop stops at the next header or at the end of the list. For example, with
        // [placeholder, header, A, B selected, C], position 1 gives "4-false" because A is not
        // selected. A header with no rows after it gives its own position and "true".
        for (int i = position + 1; i < displayList.size() && !AppUtils.isSectionHeader(displayList.get(i)); i++) {
            end = i;
            if (AppUtils.isAppItem(displayList.get(i)) && !displayList.get(i).selected) {
                allSelected = false;
            }
        }
        return end + "-" + allSelected;
    }

    // ---- removing, deleting and locking

    public void removeItemAtPosition(int position) {
        removeFromLists(getItem(position));
        notifyDataSetChanged();
    }

    public void removeItem(AppInfo appInfo) {
        removeFromLists(appInfo);
        notifyDataSetChanged();
    }

    /**
     * Removes the backup with the same file path from the full list and, when it is another
     * list, from the display list.
     */
    private void removeFromLists(AppInfo appInfo) {
        int pos = AppUtils.findBackupIndex(appInfo, fullList);
        // -1 means no backup in the list has that path, and then nothing is removed.
        if (pos != -1) {
            fullList.remove(pos);
        }
        // Without a search both names refer to one list, and a second removal would drop another
        // row.
        if (fullList != displayList) {
            pos = AppUtils.findBackupIndex(appInfo, displayList);
            if (pos != -1) {
                displayList.remove(pos);
            }
        }
    }

    /**
     * Deletes the files of the selected backups; locked ones are kept. Each deleted one is posted
     * as a SingleAppEvent, on which the backup tab drops its row.
     */
    public void deleteSelectedItems() {
        for (AppInfo info : getSelectedItemList()) {
            // deleteQuietly returns false instead of throwing when a file can't be deleted; then
            // no event is posted and the row stays. The rows are not removed here.
            if (!info.locked && FileUtils.deleteQuietly(new File(info.backupFilePath))) {
                EventBus.getDefault().post(new SingleAppEvent(info));
            }
        }
    }

    public void lockSelectedItems() {
        for (AppInfo info : getSelectedItemList()) {
            // The locked flag is set only when lockBackup reports success, so the row matches what
            // was stored.
            if (!info.locked && AppDbHelper.lockBackup(context, info.backupFilePath)) {
                info.locked = true;
            }
        }
        notifyDataSetChanged();
    }

    public void unlockSelectedItems() {
        for (AppInfo info : getSelectedItemList()) {
            if (info.locked) {
                AppDbHelper.unlockBackup(context, info.backupFilePath);
                info.locked = false;
            }
        }
        notifyDataSetChanged();
    }

    // ---- listener and search

    public void setBackupAppListDataSetChangedListener(AppListDataSetChangedListener listener) {
        dataSetChangedListener = listener;
    }

    public AppListDataSetChangedListener getBackupAppListDataSetChangedListener() {
        return dataSetChangedListener;
    }

    public void filterList(String keyword) {
        // Filter runs performFiltering off the main thread and publishResults on it, so
        // displayList changes after this returns.
        getFilter().filter(keyword);
    }

    @Override
    public Filter getFilter() {
        // One filter is created on first use and reused for every search.
        if (filter == null) {
            filter = new Filter() {
                /**
                 * Keeps the rows above the apps and the apps whose name or pinyin contains the
                 * keyword; an empty keyword gives the full list itself.
                 */
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    // An empty keyword hands back fullList itself, which makes displayList
                    // identical to fullList again.
                    ArrayList<AppInfo> filtered = fullList;
                    if (!TextUtils.isEmpty(constraint)) {
                        String keyword = constraint.toString().toLowerCase(Locale.getDefault());
                        filtered = new ArrayList<AppInfo>();
                        for (AppInfo info : fullList) {
                            // Header and placeholder rows are always kept, so the top rows stay
                            // during a search. For example, the keyword "cam" keeps an app named
                            // "Camera". appNamePinyin is read for every app row, so it must not be
                            // null.
                            if (!AppUtils.isAppItem(info)
                                    || info.appName.toLowerCase(Locale.getDefault()).contains(keyword)
                                    || info.appNamePinyin.toLowerCase(Locale.getDefault()).contains(keyword)) {
                                filtered.add(info);
                            }
                        }
                    }
                    results.values = filtered;
                    results.count = filtered.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // This runs on the main thread, so replacing the list and notifying redraw the
                    // rows safely with respect to the list view.
                    displayList = (ArrayList<AppInfo>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
