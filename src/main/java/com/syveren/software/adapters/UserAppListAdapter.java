/*
 * Shows the user apps as rows, taking the row count and items from AppListDisplay rather than from
 * the list given to ArrayAdapter. Each AppInfo carries its own selected flag. The selection
 * methods set that flag on the shared AppInfo objects and call notifyDataSetChanged, and getView
 * then colours each row's background from the flag. Icons load through Picasso into the row's
 * UserAppIconTarget holder. getFilter builds one UserAppFilter on first use, and the
 * RefreshListener is only stored and returned.
 */
package com.syveren.software.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syveren.software.R;
import com.syveren.software.dao.AppInfo;
import com.syveren.software.listeners.ItemClickListener;
import com.syveren.software.utils.ImageLoaderManager;

import java.util.ArrayList;

/**
 * Rows of the user app tab. full_AppList is the list handed in; AppListDisplay is what the rows
 * show (the full list, or UserAppFilter's result).
 */
public class UserAppListAdapter extends ArrayAdapter<AppInfo> {

    private int resource;
    ArrayList<AppInfo> full_AppList;
    ArrayList<AppInfo> AppListDisplay;
    private ItemClickListener iconClickListener;
    private RefreshListener dataSetChangedListener;
    private UserAppFilter filter;

    public UserAppListAdapter(Context context, int resource, int textViewResourceId,
                              ArrayList<AppInfo> appList, ItemClickListener iconClickListener) {
        // The superclass gets the same list, but getCount and getItem are overridden below, so
        // AppListDisplay alone decides which rows show.
        super(context, resource, textViewResourceId, appList);
        // Kept to inflate rows in getView; textViewResourceId only goes to the superclass.
        this.resource = resource;
        this.full_AppList = appList;
        this.AppListDisplay = appList;
        this.iconClickListener = iconClickListener;
    }

    @Override
    public int getCount() {
        return AppListDisplay.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return AppListDisplay.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserAppIconTarget holder;
        if (convertView == null) {
            // The layout must contain app_icon, app_name, app_version and app_size, or a holder
            // field stays null and the setText calls below throw.
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            holder = new UserAppIconTarget();
            holder.iconView = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.app_name);
            holder.versionText = (TextView) convertView.findViewById(R.id.app_version);
            holder.sizeText = (TextView) convertView.findViewById(R.id.app_size);
            convertView.setTag(holder);
        } else {
            holder = (UserAppIconTarget) convertView.getTag();
        }

        AppInfo appInfo = getItem(position);
        holder.nameText.setText(appInfo.appName);
        holder.versionText.setText(appInfo.versionName);
        holder.sizeText.setText(appInfo.appSizeStr);
        // Set in both cases because a recycled view may still carry another row's highlight.
        convertView.setBackgroundResource(appInfo.selected ? R.color.selected_item_bg : R.color.transparent);

        ImageLoaderManager.getPicasso().load(appInfo.getAppIconKey()).into(holder);
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position indexes the display list, so the listener must resolve it through
                // getItem.
                iconClickListener.onItemClick(v, position);
            }
        });
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new UserAppFilter(this);
        }
        return filter;
    }

    public ArrayList<AppInfo> getDisplayList() {
        // Returns the live list, not a copy.
        return AppListDisplay;
    }

    public void setSelectedItem(int position, boolean selected, boolean notify) {
        // position is a display index; the flag lives on the AppInfo object, which both lists
        // share. With notify false, the caller must call notifyDataSetChanged itself before the
        // background changes.
        getItem(position).selected = selected;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void toggleSelection(int position, boolean notify) {
        // Flips the current flag, e.g. a selected row becomes unselected, and passes notify
        // through unchanged.
        setSelectedItem(position, !getItem(position).selected, notify);
    }

    public void selectAll() {
        // Only rows in the display list are marked.
        for (AppInfo appInfo : AppListDisplay) {
            appInfo.selected = true;
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the whole list, rows hidden by the filter included.
     */
    public void deselectAll() {
        for (AppInfo appInfo : full_AppList) {
            appInfo.selected = false;
        }
        notifyDataSetChanged();
    }

    public int getSelectedItemCnt() {
        // Builds the whole list just to count it, e.g. 3 flagged rows among 10 shown give 3.
        return getSelectedItemList().size();
    }

    public ArrayList<AppInfo> getSelectedItemList() {
        ArrayList<AppInfo> list = new ArrayList<AppInfo>();
        // Only rows in the display list are counted, and each call returns a new list.
        for (AppInfo appInfo : AppListDisplay) {
            if (appInfo.selected) {
                list.add(appInfo);
            }
        }
        return list;
    }

    public void setUserAppListDataSetChangedListener(RefreshListener listener) {
        // Only stored here; nothing in this adapter calls it.
        dataSetChangedListener = listener;
    }

    public RefreshListener getUserAppListDataSetChangedListener() {
        return dataSetChangedListener;
    }
}
