package com.syveren.software.fragments;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syveren.software.AppDetailActivity;
import com.syveren.software.IconDisplayActivity;
import com.syveren.software.MainActivity;
import com.syveren.software.R;
import com.syveren.software.adapters.SectionListener;
import com.syveren.software.adapters.SysAppListAdapter;
import com.syveren.software.listeners.ItemClickListener;
import com.syveren.software.utils.AppUtils;
import com.syveren.software.utils.SectionItem;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Tab listing system apps in sections, a header row per first letter followed by its apps. A tap
 * on an app row opens its details, a tap on its icon shows the icon. APP_TYPE 1 marks a system
 * app for both screens.
 */
public class SysAppsTabFragment extends BaseFrag implements SectionListener, ItemClickListener {

    SysAppListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sys_app_list, container, false);
    }

    /**
     * Every new list gets a new adapter, which also drops a filter left from the last list.
     * ListFragment keeps the adapter until its list view exists.
     */
    @Override
    public void updateSections(ArrayList<SectionItem> sections, TreeMap<String, Integer> sectionPositions) {
        adapter = new SysAppListAdapter(getActivity(), sections, sectionPositions, this);
        setListAdapter(adapter);
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    public void filterList(String keyword) {
        adapter.getFilter().filter(keyword);
    }

    @Override
    public void onItemClick(View view, int position) {
        Rect bounds = new Rect();
        view.getGlobalVisibleRect(bounds);

        Intent intent = new Intent(getActivity(), IconDisplayActivity.class);
        intent.putExtra("APP_TYPE", 1);
        intent.putExtra("START_BOUND_RECT", bounds);
        intent.putExtra("APP_INFO", adapter.getItem(position).appInfo);
        AppUtils.launchIconActivity(getActivity(), intent);
    }

    /**
     * Header rows (itemType 1) do nothing.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        SectionItem item = adapter.getItem(position);
        if (item.itemType == 0) {
            Intent intent = new Intent(getActivity(), AppDetailActivity.class);
            intent.putExtra("APP_TYPE", 1);
            intent.putExtra("APP_INFO", item.appInfo);
            // With reveal support, the default window animation is suppressed with (0, 0) and the
            // clicked view's position is passed as the reveal origin.
            if (AppUtils.supportsRevealTransition(getActivity())) {
                intent.putExtra("REVEAL_START_POSITION", AppUtils.getRevealStartPosition(v));
                startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
            } else {
                AppUtils.launchDetailActivity(getActivity(), intent);
            }
        }
    }

    /**
     * The pager asks for titles before the tab is attached, so the title comes from the
     * application context. Only app rows are counted, e.g. "System apps (42)".
     */
    @Override
    public String getTitle() {
        int count = 0;
        if (adapter != null) {
            for (SectionItem item : adapter.mSysAppListWapperDisplay) {
                if (item.itemType == 0) {
                    count++;
                }
            }
        }
        if (count == 0) {
            return MainActivity.appContext.getString(R.string.sys_apps);
        }
        return MainActivity.appContext.getString(R.string.sys_apps) + " (" + count + ")";
    }
}
