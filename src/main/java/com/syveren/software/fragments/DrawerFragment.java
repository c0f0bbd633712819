/*
 * Builds the navigation drawer view, whose refresh and settings rows post TaskEvent objects on the
 * default EventBus for subscribers elsewhere to act on. The settings row also opens
 * SettingActivity before posting. A shared static instance is handed out by getInstance and
 * cleared in onDetach, so the next request after detaching builds a new fragment. The shadow view
 * plays an animation per tap and ignores taps while it runs. The footer shows the app version
 * name.
 */
package com.syveren.software.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syveren.software.R;
import com.syveren.software.SettingActivity;
import com.syveren.software.events.DrawerAction;
import com.syveren.software.events.TaskEvent;
import com.syveren.software.utils.AnimationUtils2;
import com.syveren.software.utils.AppUtils;
import com.syveren.software.utils.EasterEggHelper;

import de.greenrobot.event.EventBus;

public class DrawerFragment extends Fragment {

    /**
     * Single shared fragment; it is set lazily by getInstance and reset to null when the fragment
     * detaches.
     */
    private static DrawerFragment instance = null;

    /**
     * Synchronized so two threads asking at once cannot each create a fragment; the context
     * argument does not take part in creating it.
     */
    public static synchronized DrawerFragment getInstance(Context ctx) {
        if (instance == null) instance = new DrawerFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.drawer_content, container,
                false);

        // Drawer Refresh
        view.findViewById(R.id.drawerRefresh)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The drawer only announces the request; whichever EventBus subscriber
                        // handles DrawerAction.REFRESH does the actual reload.
                        EventBus.getDefault().post(new TaskEvent(DrawerAction.REFRESH));
                    }
                });

        // Drawer Settings
        view.findViewById(R.id.drawerSettings).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Settings opens through the shared launch helper first, then the SETTINGS
                        // event lets subscribers react, for example by closing the drawer.
                        AppUtils.launchDetailActivity(
                                getActivity(),
                                new Intent(getActivity(), SettingActivity.class)
                        );
                        EventBus.getDefault().post(new TaskEvent(DrawerAction.SETTINGS));
                    }
                }
        );

        // The logo text view gets the extra tap behaviour set up by EasterEggHelper.
        EasterEggHelper.enableEasterEgg(
                view.findViewById(R.id.logo_txt)
        );

        // Keep the view disabled until its animation has finished.
        final View shadowView = view.findViewById(R.id.zDepthShadowLayout);
        shadowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling first means further taps are ignored while the animator runs, so
                // animations never overlap or restart midway.
                shadowView.setEnabled(false);
                com.nineoldandroids.animation.AnimatorSet builder = AnimationUtils2.createAnimator(shadowView);
                builder.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                    private void noOp() {
                    }

                    private void doNothing() {
                    }

                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                        // Re-enabling only at the end of the animation restores tapping once the
                        // effect has fully played.
                        shadowView.setEnabled(true);
                    }
                });
                builder.start();
            }
        });

        ((TextView) view.findViewById(R.id.ver))
                .setText(AppUtils.getVersionName(getActivity()));

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void noOp() {
    }

    private void doNothing() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment is not retained, so a configuration change rebuilds it and its view, and it
        // adds no options menu items.
        setRetainInstance(false);
        setHasOptionsMenu(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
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
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the static reference here stops getInstance from returning a fragment that is
        // no longer attached to any activity.
        instance = null;
    }

}
