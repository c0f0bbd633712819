/*
 * A small stand-in for com.doloop.slideexpandable.library, written for this project. It holds only
 * what the app calls, on Android's own ListView.
 */
package com.doloop.slideexpandable.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows hold a toggle view (id expandable_toggle_button) and an action area (id
 * expandable). Tapping the toggle opens the row's action area and closes any other; one row is
 * open at a time. The ids belong to the app, so they are looked up by name.
 */
public class ActionSlideExpandableListView extends ListView {

    private final int toggleId;
    private final int expandableId;
    private int openPosition = -1;
    private OnActionClickListener actionListener;
    private int[] actionIds = new int[0];
    private OnExpendButtonClickListener expendListener;

    public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        toggleId = context.getResources().getIdentifier("expandable_toggle_button", "id", context.getPackageName());
        expandableId = context.getResources().getIdentifier("expandable", "id", context.getPackageName());
    }

    /**
     * Taps on the views with these ids in a row are reported with the row's position.
     */
    public void setItemActionListener(OnActionClickListener listener, int... ids) {
        actionListener = listener;
        actionIds = ids;
    }

    public void setOnExpendButtonClickListener(OnExpendButtonClickListener listener) {
        expendListener = listener;
    }

    /**
     * Closes the open row's action area, fading it out when animate is set.
     */
    public void collapse(boolean animate) {
        openPosition = -1;
        for (int i = 0; i < getChildCount(); i++) {
            View area = getChildAt(i).findViewById(expandableId);
            if (area != null && area.getVisibility() == VISIBLE) {
                if (animate) {
                    area.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
                }
                area.setVisibility(GONE);
            }
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(new ExpandableRowAdapter(adapter));
    }

    /**
     * Hands out the wrapped adapter's rows with the toggle and the action views hooked up.
     */
    private class ExpandableRowAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        ExpandableRowAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View row = adapter.getView(position, convertView, parent);
            final View area = row.findViewById(expandableId);
            // Rows are recycled, so each one is set to the state of the position it now shows.
            area.setVisibility(position == openPosition ? VISIBLE : GONE);
            if (position == openPosition && expendListener != null) {
                expendListener.updateOpenAction(position, true, row);
            }
            row.findViewById(toggleId).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean wasOpen = position == openPosition;
                    collapse(false);
                    if (!wasOpen) {
                        openPosition = position;
                        area.setVisibility(VISIBLE);
                        if (expendListener != null) {
                            expendListener.updateOpenAction(position, true, row);
                        }
                    }
                }
            });
            for (int id : actionIds) {
                row.findViewById(id).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        actionListener.onActionClicked(row, clickedView, position);
                    }
                });
            }
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
