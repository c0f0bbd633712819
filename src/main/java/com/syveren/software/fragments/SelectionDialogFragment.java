/*
 * Shows a list dialog of bulk select and deselect actions for one app's row. It reports the tapped
 * action and the row position to an AppSelectionListener. configure must run before the fragment
 * is shown, because onCreateDialog and the click handler read the app, position, flags, listener
 * and icon it stores. onCreateDialog builds labels, and the click handler reads labels again to
 * decide how to turn the tapped index into an action code from 0 to 3. The dialog dismisses itself
 * after every tap.
 */
package com.syveren.software.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syveren.software.R;
import com.syveren.software.adapters.ArrayAdapterWithIcon;
import com.syveren.software.dao.AppInfo;
import com.syveren.software.utils.AppUtils;

public class SelectionDialogFragment extends DialogFragment {
    private AppInfo appInfo;
     int position;
     boolean selectBelow;
     boolean selectAbove;
    public AppSelectionListener listener;
     String[] labels;
    private Drawable icon;
    private int[] icons;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    /**
     * Stores the references as passed. selectBelow is tested before selectAbove, so when both are
     * true only the "below" pair is offered.
     */
    public void configure(AppInfo appInfo_, int position_, boolean selectBelow_, boolean selectAbove_, AppSelectionListener listener_,
                          Drawable icon_) {
        appInfo = appInfo_;
        position = position_;
        selectBelow = selectBelow_;
        selectAbove = selectAbove_;
        listener = listener_;
        icon = icon_;
    }

    /**
     * Recreated by the system after a configuration change, configure was never called: the
     * dialog has nothing to show and is dismissed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (appInfo == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With both flags false, the four items run above-select, above-deselect, below-select,
        // below-deselect, so list indexes 0 to 3 are the action codes themselves.
        if (selectBelow) {
            labels = new String[2];
            labels[0] = getActivity().getString(R.string.select_all_below);
            labels[1] = getActivity().getString(R.string.deselect_all_below);
            icons = new int[2];
            icons[0] = R.drawable.select_all_below;
            icons[1] = R.drawable.deselect_all_below;
        } else if (selectAbove) {
            labels = new String[2];
            labels[0] = getActivity().getString(R.string.select_all_above);
            labels[1] = getActivity().getString(R.string.deselect_all_above);
            icons = new int[2];
            icons[0] = R.drawable.select_all_above;
            icons[1] = R.drawable.deselect_all_above;
        } else {
            labels = new String[4];
            labels[0] = getActivity().getString(R.string.select_all_above);
            labels[1] = getActivity().getString(R.string.deselect_all_above);
            labels[2] = getActivity().getString(R.string.select_all_below);
            labels[3] = getActivity().getString(R.string.deselect_all_below);
            icons = new int[4];
            icons[0] = R.drawable.select_all_above;
            icons[1] = R.drawable.deselect_all_above;
            icons[2] = R.drawable.select_all_below;
            icons[3] = R.drawable.deselect_all_below;
        }
        ArrayAdapterWithIcon adapter = new ArrayAdapterWithIcon(getActivity(), labels, icons);
        Drawable appIcon = AppUtils.toIconDrawable(icon, getActivity());
        // Falls back to the platform's default app icon whenever converting the stored icon yields
        // null.
        Drawable dialogIcon = appIcon == null ? getResources().getDrawable(android.R.drawable.sym_def_app_icon) : appIcon;
        final com.afollestad.materialdialogs.MaterialDialog dialog=new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity())
                .title(appInfo.appName)
                .icon(dialogIcon)
                .adapter(adapter)
                .build();
        ListView listView = dialog.getListView();
        // Item clicks are only wired when the built dialog exposes a list view. Otherwise taps
        // report nothing to the listener.
        if (listView != null) {
            listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id)
                {
                    if(labels.length == 4){
                        // The four-item list passes the tapped index straight through as the
                        // action code.
                        listener.onSelectionItemClick(dialog, i, position);
                    }else if(labels.length == 2){
                        // the two-item lists map onto the codes of the four-item list
                        if(selectBelow){
                            if(i == 0) {
                                // For example, tapping the first row of the below-only list
                                // ("select all below") reports code 2, the same code it has in the
                                // four-item list.
                                listener.onSelectionItemClick(dialog, 2, position);
                            }else if(i == 1){
                                listener.onSelectionItemClick(dialog, 3, position);
                            }
                        }else if(selectAbove){
                            if(i == 0) {
                                listener.onSelectionItemClick(dialog, 0, position);
                            }else if(i == 1){
                                listener.onSelectionItemClick(dialog, 1, position);
                            }
                        }
                    }
                    // Runs after every tap, including an index that matched no branch, so the
                    // dialog never stays open after a selection.
                    dialog.dismiss();
                }
            });
        }
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
