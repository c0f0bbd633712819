package com.syveren.software.adapters;

import android.text.TextUtils;
import android.widget.Filter;

import com.syveren.software.utils.SectionItem;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

class SysAppFilter extends Filter {

    final SysAppListAdapter adapter;
    /** The section map of the last filtering, handed to the adapter with its list. */
    private TreeMap<String, Integer> sectionMap;

    SysAppFilter(SysAppListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * 模糊搜索规则：只要包括搜索字符就可以，不管左右包括多少内容
     *
     * 在筛选结果里面，不能有空的section项, 如只有一个sectionitem.
     *
     */
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // Start from the full list and full map, so an empty constraint (or an empty list, as while
        // a reload runs) restores everything. Both are the adapter's own objects, not copies.
        sectionMap = adapter.mSectionInListPosMapFull;
        FilterResults results = new FilterResults();
        results.values = adapter.mSysAppListWapperFull;
        results.count = adapter.mSysAppListWapperFull.size();

        if (!TextUtils.isEmpty(constraint) && !adapter.mSysAppListWapperFull.isEmpty()) {
            ArrayList<SectionItem> filtered = new ArrayList<>();
            TreeMap<String, Integer> sectionPos = new TreeMap<>();

            for (SectionItem item: adapter.mSysAppListWapperFull) {
                // itemType 1 marks a header row and 0 an app row. A header whose section kept
                // no app is dropped when the next header arrives. Example: [H:A, a1, H:B, b1] with
                // only b1 matching gives [H:B, b1] and the map {B=0}.
                if (item.itemType == 1) {
                    // 只保留有效的section
                    if (filtered.size() == 0) {
                        filtered.add(item);
                        sectionPos.put(item.sectionTitle, 0);
                    }
                    else {
                        SectionItem lastItem = filtered.get(filtered.size() -1);
                        if (lastItem.itemType == 1) {
                            sectionPos.remove(lastItem.sectionTitle);
                            filtered.remove(filtered.size() -1);
                        }
                        filtered.add(item);
                        // The map value is the header's index within the filtered list.
                        sectionPos.put(item.sectionTitle,filtered.size()-1);
                    }
                }
                else if (item.itemType == 0) {
                    if (item.appInfo.appName.toLowerCase(Locale.getDefault()).contains(constraint)
                            || item.appInfo.appNamePinyin.toLowerCase(Locale.getDefault()).contains(constraint)) {
                        filtered.add(item);
                    }
                }
            }

            // 最后一个section数据， 如果没有一个符合剩下的section 就去掉
            SectionItem lastItem = filtered.get(filtered.size() - 1);
            // The trailing header has no app after it, so it is removed along with its map entry.
            if (lastItem.itemType == 1) {
                sectionPos.remove(lastItem.sectionTitle);
                filtered.remove(filtered.size() - 1);
            }

            results.values = filtered;
            results.count = filtered.size();
            sectionMap = sectionPos;
        }
        return results;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.mSysAppListWapperDisplay = (ArrayList<SectionItem>) results.values;
        adapter.mSectionInListPosMapDisplay = sectionMap;
        adapter.notifyDataSetChanged();
    }

}
