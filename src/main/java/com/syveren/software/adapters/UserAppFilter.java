/*
 * Filters the user-app list by a search string. performFiltering builds a new list of the apps
 * whose lowercased name or pinyin contains the constraint, and publishResults puts that list into
 * the adapter's AppListDisplay and notifies the adapter. An empty constraint yields
 * adapter.full_AppList itself.
 */
package com.syveren.software.adapters;

import android.text.TextUtils;
import android.widget.Filter;

import com.syveren.software.dao.AppInfo;

import java.util.ArrayList;
import java.util.Locale;

class UserAppFilter extends Filter {

    final UserAppListAdapter adapter;

    UserAppFilter(UserAppListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * 模糊搜索规则：只要包括搜索字符就可以，不管左右包括多少内容
     *
     * * 注意： 搜索appname,也要进行搜索pinyin
     *
     */
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        results.values = adapter.full_AppList;
        results.count = adapter.full_AppList.size();

        if (!TextUtils.isEmpty(constraint)) {
            ArrayList<AppInfo> filtered = new ArrayList<>();
            for (AppInfo item: adapter.full_AppList) {
                // Only the names are lowercased; the constraint is compared as given. Example:
                // "no" matches an app named "Notes" through "notes".
                if(item.appName.toLowerCase(Locale.getDefault()).contains(constraint) || item.appNamePinyin.toLowerCase(Locale.getDefault()).contains(constraint)){
                    filtered.add(item);
                }
            }
            results.values = filtered;
            results.count = filtered.size();
        }
        return results;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.AppListDisplay = (ArrayList<AppInfo>) results.values;
        adapter.notifyDataSetChanged();
    }

}
