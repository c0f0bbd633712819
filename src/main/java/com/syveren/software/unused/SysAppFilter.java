package com.syveren.software.unused;

import android.text.TextUtils;
import android.widget.Filter;

import com.syveren.software.adapters.SysAppListAdapter;
import com.syveren.software.utils.SectionItem;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

class SysAppFilter extends android.widget.Filter{
	
	final SysAppListAdapter adapter;
	/** The section map of the last filtering, handed to the adapter with its list. */
	private TreeMap<String, Integer> sectionMap;
	
	SysAppFilter(SysAppListAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		// With an empty constraint or an empty list, the full list and the full section map are
		// published unchanged.
		sectionMap = adapter.mSectionInListPosMapFull;
		FilterResults tempResults = new FilterResults();
		tempResults.values = adapter.mSysAppListWapperFull;
		tempResults.count = adapter.mSysAppListWapperFull.size();
		if (!TextUtils.isEmpty(constraint) && !adapter.mSysAppListWapperFull.isEmpty()) {
			constraint = constraint.toString().toLowerCase(Locale.getDefault());
			ArrayList<SectionItem> filterList = new ArrayList<SectionItem>();
			TreeMap<String, Integer> sectionInListPosMap = new TreeMap<String, Integer>();
			for (SectionItem si : adapter.mSysAppListWapperFull) {
				// itemType 1 marks a header. A header directly followed by another header had
				// no matching apps, so it is dropped before the new one is added.
				if (si.itemType == 1) {
					if (filterList.size() == 0) {
						filterList.add(si);
						sectionInListPosMap.put(si.sectionTitle, 0);
					} else {
						SectionItem prevSi = filterList
								.get(filterList.size() - 1);
						if (prevSi.itemType == 1) {
							sectionInListPosMap.remove(prevSi.sectionTitle);
							filterList.remove(filterList.size() - 1);
						}
						// 将新的section加入到列表和map中
						filterList.add(si);
						// The map records each kept header's position within the filtered list,
						// not the full list.
						sectionInListPosMap.put(si.sectionTitle,
								filterList.size() - 1);
					}

				} else if (si.itemType == 0) {
					// Matches on the app name or its pinyin form, both lowercased in the default
					// locale, as the constraint is.
					if (si.appInfo.appName.toLowerCase(Locale.getDefault())
							.contains(constraint)
							|| si.appInfo.appNamePinyin
									.toLowerCase(Locale.getDefault()).contains(
											constraint)) {
						filterList.add(si);
					}
				}
			}
			// Same rule for a trailing header with no matching apps after it.
			SectionItem prevSi = filterList.get(filterList.size() - 1);
			if (prevSi.itemType == 1) {
				sectionInListPosMap.remove(prevSi.sectionTitle);
				filterList.remove(filterList.size() - 1);
			}
			tempResults.values = filterList;
			tempResults.count = filterList.size();
			sectionMap = sectionInListPosMap;
		}
		return tempResults;
	}

	@Override
	protected void publishResults(CharSequence constraint,
			FilterResults results) {
		adapter.mSysAppListWapperDisplay = (ArrayList<SectionItem>) results.values;
		adapter.mSectionInListPosMapDisplay = sectionMap;
		adapter.notifyDataSetChanged();
	}
}
