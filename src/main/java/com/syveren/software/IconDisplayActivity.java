/*
 * Shows one app's icon and name full screen from intent extras and can save that icon. onCreate
 * loads the icon according to the app type and wires the save button. When saving is allowed, it
 * also plays the entry animations, and onPostCreate pads the content for tinted system bars. While
 * open, the screen listens on the default EventBus: an add or remove of the shown package is
 * handed to AppUtils.handleAppChanged, and any EventHelper event closes the screen. Back press
 * hides the overlays and finishes with a scale exit.
 */
package com.syveren.software;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.syveren.software.events.AppStatusEvent;
import com.syveren.software.events.EventHelper;
import com.syveren.software.dao.AppInfo;
import com.syveren.software.swipeback.lib.SwipeBackActivity;
import com.syveren.software.utils.AppStoragePaths;
import com.syveren.software.utils.AppUtils;
import com.syveren.software.utils.ImageLoaderManager;
import com.syveren.software.widgets.CircleButton;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.readystatesoftware.systembartint.SystemBarTintManager.SystemBarConfig;

import de.greenrobot.event.EventBus;

public class IconDisplayActivity extends SwipeBackActivity {

    /**
     * Rectangle from the START_BOUND_RECT extra; its center becomes the icon's scale pivot.
     */
    private Rect startBounds;
    AppInfo appInfo;
    private ImageView iconView;
    private CircleButton saveButton;
    private TextView appNameView;
    private View contentRoot;
    private View bgFrame;
    int appType = 0; //2表示是备份

    /**
     * Grows the icon from zero to full size over 350 ms with acceleration. The pivot is the center
     * of the given rectangle, and those coordinates are used unchanged in the icon's own space.
     */
    private void animateFromBounds(Rect startBounds) {

            ViewHelper.setPivotX(iconView, startBounds.centerX());
            ViewHelper.setPivotY(iconView, startBounds.centerY());

            AnimatorSet builder = new AnimatorSet();
            builder.play(ObjectAnimator.ofFloat(iconView, "scaleX", 0, 1))
                    .with(ObjectAnimator.ofFloat(iconView, "scaleY", 0, 1));
            builder.setDuration(350L);
            builder.setInterpolator(new AccelerateInterpolator());
            builder.start();
    }




    @Override
    public void onBackPressed() {
        // Swipe-back is disabled and the button and name are hidden before finishing, so only the
        // icon shows during the scale exit. The 0 means the screen underneath gets no enter
        // animation.
        setSwipeBackEnabled(false);
        ViewHelper.setAlpha(saveButton, 0.0F);
        ViewHelper.setAlpha(appNameView, 0.0F);
        finish();
        overridePendingTransition(0, R.anim.scale_x_y_exit);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is deliberately not saved.
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon_display);

        startBounds = (Rect) getIntent().getParcelableExtra("START_BOUND_RECT");
        appInfo = (AppInfo) getIntent().getParcelableExtra("APP_INFO");
        appType = getIntent().getIntExtra("APP_TYPE", 0);
        // Without APP_INFO there is nothing to show, and returning here also skips EventBus
        // registration.
        if (appInfo == null) {
            finish();
            return;
        }
        EventBus.getDefault().register(this);
        appNameView = (TextView) findViewById(R.id.app_name_tv);
        iconView = (ImageView) findViewById(R.id.app_icon);
        saveButton = (CircleButton) findViewById(R.id.btn_save);
        contentRoot = findViewById(R.id.content_root);
        appNameView.setText(appInfo.appName);

        // This app's own icon is a bundled drawable instead of one loaded through Picasso.
        if(appInfo.packageName.equals(AppStoragePaths.ownPackageName)){
            iconView.setImageResource(R.drawable.app_icon_md_hd);
        } else {
            // Types 0 and 1 load the installed app's icon key and type 2 loads the backup's. Any
            // other value loads nothing. A failed load shows icon_error.
            switch (appType){
                case 0:
                    ImageLoaderManager.getPicasso().load(appInfo.getAppIconKey()).error(R.drawable.icon_error).fit().into(iconView);
                    break;
                case 1:
                    ImageLoaderManager.getPicasso().load(appInfo.getAppIconKey()).error(R.drawable.icon_error).fit().into(iconView);
                    break;
                case 2:
                    ImageLoaderManager.getPicasso().load(appInfo.getBackupIconKey()).error(R.drawable.icon_error).fit().into(iconView);
                    break;
                default:
                    break;
            }

        }
        if (AppUtils.canSaveIcon()) {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bitmap bitmap;
                    // The saved bitmap is rebuilt from its source rather than read off the view.
                    // It uses the bundled drawable for this app, the APK file's icon for backups,
                    // and otherwise the installed package's icon.
                    if(AppStoragePaths.ownPackageName.equals(appInfo.packageName))
                      bitmap = AppUtils.drawableToBitmap(getResources().getDrawable(R.drawable.app_icon_md_hd));
                    else if(appType == 2){
                      bitmap = AppUtils.drawableToBitmap(AppUtils.getApkIcon(IconDisplayActivity.this, appInfo.backupFilePath));
                    }else{
                       bitmap = AppUtils.getAppIconBitmap(IconDisplayActivity.this, appInfo.packageName);
                    }
                    // saveIcon reports success as a boolean, and both outcomes are shown through
                    // MainActivity's toast.
                    if(AppUtils.saveIcon(IconDisplayActivity.this, appInfo, bitmap)){
                        MainActivity.showToast(R.string.save_succ);
                    }else{
                        MainActivity.showToast(R.string.error);
                    }
                }
            });
            // These entry animations run only when saving is available; otherwise the views appear
            // without them.
            animateFromBounds(startBounds);
            // The button starts two FAB sizes below its resting place, for example 112 px for a 56
            // px size. It then rises back to zero with overshoot after a 200 ms delay.
            ViewHelper.setTranslationY(saveButton, getResources().getDimensionPixelOffset(R.dimen.btn_fab_size) * 2);
            ViewPropertyAnimator.animate(saveButton)
                  .translationY(0.0f)
                  .setInterpolator(new OvershootInterpolator(1.8f))
                  .setStartDelay(200L).setDuration(400L)
                  .start();

            bgFrame = findViewById(R.id.bg_frame);
            // The background fades in over 300 ms, alongside the icon's scale-up.
            ObjectAnimator.ofFloat(bgFrame, "alpha", 0.0f, 1.0f).setDuration(300L).start();

        } else {
            saveButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // From KitKat on, the bars get a transparent tint and contentRoot is padded by their
        // heights, so content sits between them. Bottom padding is added only when a navigation
        // bar exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        boolean hasNavigationBar = AppUtils.hasNavigationBar(this);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        SystemBarConfig config = tintManager.getConfig();
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.transparent);
            if(hasNavigationBar){
                tintManager.setNavigationBarTintEnabled(true);
                tintManager.setNavigationBarTintResource(R.color.transparent);
                contentRoot.setPadding(0, config.getStatusBarHeight(), 0, config.getNavigationBarHeight());
            }else
                contentRoot.setPadding(0, config.getStatusBarHeight(), 0, 0);
        }
    }

    /**
     * Only add or remove events for the displayed package trigger handling; other packages and
     * event types are ignored.
     */
    public void onEventMainThread(AppStatusEvent event){
        switch (event.type){
            case APP_ADDED:
            case APP_REMOVED:
                if(event.packageName.equals(appInfo.packageName)){
                    AppUtils.handleAppChanged(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Any EventHelper post closes this screen, whatever its contents.
     */
    public void onEventMainThread(EventHelper event){
		finish();
    }
}
