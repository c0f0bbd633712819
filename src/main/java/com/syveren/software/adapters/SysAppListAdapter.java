/*
 * Feeds a ListView from one flat list of SectionItem rows in which header rows and app rows are
 * mixed. getItemViewType returns each row's itemType, so the list recycles header views and app
 * views separately, and getView inflates the matching layout and caches its child views in a
 * holder kept as the view's tag. App icons load asynchronously through Picasso, with the row's
 * holder as the load target. Icon taps go back to the ItemClickListener with the display position,
 * and getFilter hands out a single SysAppFilter built on first use.
 */
package com.syveren.software.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.syveren.software.R;
import com.syveren.software.listeners.ItemClickListener;
import com.syveren.software.utils.ImageLoaderManager;
import com.syveren.software.utils.SectionItem;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Rows of the system app tab: a header row per section (itemType 1) followed by its app rows
 * (itemType 0). The Full list and map are the ones handed in; the Display ones are what the
 * rows show (the full ones, or SysAppFilter's result).
 */
public class SysAppListAdapter extends BaseAdapter implements Filterable {

    private Context context;
    public ArrayList<SectionItem> mSysAppListWapperFull;
    public ArrayList<SectionItem> mSysAppListWapperDisplay;
    public TreeMap<String, Integer> mSectionInListPosMapFull;
    public TreeMap<String, Integer> mSectionInListPosMapDisplay;
    private ItemClickListener iconClickListener;
    /**
     * Created on the first getFilter call and reused after that.
     */
    private SysAppFilter filter;

    public SysAppListAdapter(Context context, ArrayList<SectionItem> items,
                             TreeMap<String, Integer> sectionPositions, ItemClickListener iconClickListener) {
        this.context = context;
        mSysAppListWapperFull = items;
        // The display references start as the very objects handed in, so until other lists are
        // assigned to the Display fields, a change to the given list shows after
        // notifyDataSetChanged.
        mSysAppListWapperDisplay = items;
        mSectionInListPosMapFull = sectionPositions;
        mSectionInListPosMapDisplay = sectionPositions;
        this.iconClickListener = iconClickListener;
    }

    @Override
    public int getCount() {
        return mSysAppListWapperDisplay.size();
    }

    @Override
    public SectionItem getItem(int position) {
        return mSysAppListWapperDisplay.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index in the display list, so the same app gets another id once the
        // display list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One layout for app rows (itemType 0) and one for headers (itemType 1); every itemType
        // must lie in 0..1, the range this count allows.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // ListView hands back a convertView only of the same type, which is what keeps the holder
        // casts below from failing.
        return getItem(position).itemType;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SectionItem item = getItem(position);
        // Any itemType other than 1 takes the app row path, which reads item.appInfo.
        if (item.itemType == 1) {
            HeaderHolder headerHolder;
            if (convertView == null) {
                // attachToRoot is false because the ListView adds the row itself; parent only
                // supplies the layout params.
                convertView = LayoutInflater.from(context).inflate(R.layout.section_header_item, parent, false);
                headerHolder = new HeaderHolder();
                headerHolder.titleText = (TextView) convertView.findViewById(R.id.section_title);
                // Keeping the holder in the tag spares the findViewById lookups each time the view
                // is recycled.
                convertView.setTag(headerHolder);
            } else {
                headerHolder = (HeaderHolder) convertView.getTag();
            }
            headerHolder.titleText.setText(item.sectionTitle);
            return convertView;
        }

        SysAppIconTarget holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sys_app_list_item, parent, false);
            holder = new SysAppIconTarget();
            holder.iconView = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.app_name);
            holder.versionText = (TextView) convertView.findViewById(R.id.app_version);
            holder.sizeText = (TextView) convertView.findViewById(R.id.app_size);
            holder.dateText = (TextView) convertView.findViewById(R.id.app_date);
            convertView.setTag(holder);
        } else {
            holder = (SysAppIconTarget) convertView.getTag();
        }
        holder.nameText.setText(item.appInfo.appName);
        holder.versionText.setText(item.appInfo.versionName);
        holder.sizeText.setText(item.appInfo.appSizeStr);
        holder.dateText.setText(item.appInfo.lastModifiedTimeStr);

        // Picasso keeps only a weak reference to a Target, so the holder held in the view's tag is
        // what keeps the load alive until the icon arrives.
        ImageLoaderManager.getPicasso().load(item.appInfo.getAppIconKey()).into(holder);
        // A new listener is set on each bind so the click reports the position this view shows
        // now, not the one it had before recycling.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iconClickListener.onItemClick(v, position);
            }
        });
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Built once, so every call works on the same filter and this adapter.
        if (filter == null) {
            filter = new SysAppFilter(this);
        }
        return filter;
    }
}
