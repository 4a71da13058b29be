/*
 * Settings screen that lists output resolution, an optional animation resolution, preview strobe,
 * guide, help, terms and license rows in a ListView; each row opens a dialog or screen through its
 * own listener. Values live in the settings SharedPreferences. Confirm listeners write them, then
 * call setSubtitle on the matching SettingItem and notifyDataSetChanged on adapter, using the
 * label methods here to rebuild the text. Dialogs are kept in fields so their openers can refuse a
 * second copy and onDestroy can dismiss them.
 */
package com.draratro.motionshot.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.Point2;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends Activity {
    
    /**
     * Created in onCreate; formatResolution depends on it, so no resolution label can be built
     * before that point.
     */
    private ResolutionLabelTable resolutionTable;
    
    /**
     * Package-visible so the confirm listeners can refresh the list after changing a subtitle.
     */
    SettingAdapter adapter;
    
    AlertDialog resolutionDialog;
    
    SettingItem resolutionItem;
    
    AlertDialog animationDialog;
    
    /**
     * Null when the animation row is hidden; ResolutionConfirmListener checks this before
     * adjusting the animation size.
     */
    SettingItem animationItem;
    
    AlertDialog strobeDialog;
    
    SettingItem strobeItem;
    
    AlertDialog licenseDialog;
    
    AlertDialog termsDialog;
    
    /**
     * Set by GuideOpenListener after it launches the guide and cleared in onResume, which blocks
     * duplicate launches in between.
     */
    boolean guideOpened = false;
    
    private ImageView topImage, backImage;
    
    /**
     * Starts settings for a result with a fixed request code, and the result returns to the
     * caller's onActivityResult with that code.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, SettingActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        activity.startActivityForResult(intent, 5967);
    }
    
    /**
     * Dismisses a dialog with a null check, so dialogs that were never opened or are already
     * closed cause no problem.
     */
    private static void dismissIfShowing(AlertDialog dialog) {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    
    /**
     * True when the animation purchase flag is set in the billing preferences or the debug billing
     * state is 1.
     */
    private boolean hasAnimationFeature() {
        SharedPreferences billingPrefs = AppUtils.getBillingPrefs(this);
        SharedPreferences settingsPrefs = AppUtils.getSettingsPrefs(this);
        boolean purchased = billingPrefs.getBoolean("sku_effect_animation", false);
        int testState = settingsPrefs.getInt("debug_billing_state", 0);
        
        return (purchased || testState == 1);
    }
    
    final String currentResolutionLabel() {
        List<Point2> resolutionList = AppUtils.loadResolutionList(this);
        // An empty label is shown when no resolution list is available.
        if (resolutionList == null) return "";
        Point2 resolution = resolutionList.get(currentResolutionIndex());
        return formatResolution(resolution);
    }
    
    /**
     * Index into AppUtils.loadResolutionList, 0 when it has never been set;
     * ResolutionConfirmListener writes it.
     */
    final int currentResolutionIndex() {
        SharedPreferences prefs = AppUtils.getSettingsPrefs(this);
        return prefs.getInt("image_resolution", 0);
    }
    
    final String strobeLabel() {
        SharedPreferences prefs = AppUtils.getSettingsPrefs(this);
        boolean on = prefs.getBoolean("preview_strobe", true);
        return (on) ? (String)getResources().getText(R.string.on) : (String)getResources().getText(R.string.off);
    }
    
    /**
     * When automatic mode is on, builds the automatic label, a colon and the formatted size.
     * Without stored sizes, the defaults 640 and 480 are used.
     */
    final String animationResolutionLabel() {
        SharedPreferences prefs = AppUtils.getSettingsPrefs(this);
        boolean auto =
                prefs.getBoolean("animation_resolution_auto", true);
        String disp = "";
        if (auto) {
            disp +=
                    getResources().getString(R.string.setting_animation_resolution_auto) + " : ";
        }
        
        int w =
                prefs.getInt("animation_resolution_width", 640);
        int h =
                prefs.getInt("animation_resolution_height", 480);
        disp += formatResolution(new Point2(w, h));
        return disp;
    }
    
    /**
     * Reads y as the width and x as the height, so a Point2 with y 640 and x 480 gives VGA (640 ×
     * 480).
     */
    final String formatResolution(Point2 res) {
        String disp = "";
        disp += resolutionTable.findName(res.y, res.x) + " (" + res.y + " \u00D7 " + res.x + ")";
        return disp;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.enableFullscreen(this);
        setContentView(R.layout.activity_setting);
        
        resolutionTable = new ResolutionLabelTable();
        
        ArrayList<SettingItem> settingItemList = new ArrayList<SettingItem>();
        
        // 出力解像度
        int resolutionTitleResId =
                (hasAnimationFeature()) ? R.string.setting_image_resolution_with_animation
                        : R.string.setting_image_resolution;
        // The output row's title mentions animation only when the animation feature is available.
        resolutionItem =
                new SettingItem(getResources().getText(resolutionTitleResId),
                        currentResolutionLabel(), new ResolutionDialogOpener(this));
        settingItemList.add(resolutionItem);
        
        // アニメーションの解像度
        SharedPreferences settingsPrefs = AppUtils.getSettingsPrefs(this);
        int debugBillingState = settingsPrefs.getInt("debug_billing_state", 0);
        // Debug billing state 2 hides the animation row even when the feature is owned, which
        // leaves animationItem null.
        if (debugBillingState != 2) {
            if (hasAnimationFeature()) {
                animationItem =
                        new SettingItem(getResources().getText(
                                R.string.setting_animation_resolution), animationResolutionLabel(),
                                new AnimationResolutionDialogOpener(this));
                settingItemList.add(animationItem);
            }
        }
        
        // ストロボ
        strobeItem =
                new SettingItem(getResources().getText(R.string.setting_preview_strobe_title),
                        strobeLabel(), new StrobeDialogOpener(this));
        settingItemList.add(strobeItem);
        
        // ガイド
        settingItemList.add(new SettingItem(getResources().getText(R.string.setting_guide),
                new GuideOpenListener(this)));
        
        // 使い方
        settingItemList.add(new SettingItem(getResources().getText(R.string.setting_help),
                new HelpOpenListener(this)));
        
        // ご利用にあたって
        settingItemList.add(new SettingItem(getResources().getText(R.string.setting_terms),
                new TermsDialogListener(this)));
        
        // オープンソースライセンス一覧
        settingItemList.add(new SettingItem(getResources().getText(R.string.setting_license),
                new LicenseDialogListener(this)));
        
        // Version string
        String versionText = AppUtils.getVersionText(this);
        
        TextView textViewVersion = (TextView)findViewById(R.id.textViewVersion);
        textViewVersion.setText(versionText);
        
        // Copyright string
        String copyrightBase = getResources().getString(R.string.copyright);
        String copyrightYear = getResources().getString(R.string.year);
        String copyrightText = String.format(copyrightBase, copyrightYear);
        TextView textViewCopyright = (TextView)findViewById(R.id.textViewCopyright);
        textViewCopyright.setText(copyrightText);
        
        // Listener
        View viewBack = findViewById(R.id.linearLayoutMenuHeader);
        viewBack.setOnClickListener(new SettingBackListener(this));
        
        // List view
        ListView settingListView = (ListView)findViewById(R.id.listViewSetting);
        // Rows appear in the order they were added above, and the item click listener forwards
        // each tap to the tapped SettingItem.
        adapter = new SettingAdapter(this, R.layout.setting_row, settingItemList);
        settingListView.setAdapter(adapter);
        settingListView.setOnItemClickListener(new SettingItemClickListener(this));

        topImage = (ImageView)findViewById(R.id.imageView1);
        backImage = (ImageView)findViewById(R.id.imageViewSettingBack);
        
    }
    
    @Override
    protected void onDestroy() {

        // Image drawables are detached and any open dialogs dismissed before the activity goes
        // away, so no dialog outlives its window.
        topImage.setImageDrawable(null);
        backImage.setImageDrawable(null);
        
        dismissIfShowing(resolutionDialog);
        dismissIfShowing(animationDialog);
        dismissIfShowing(strobeDialog);
        dismissIfShowing(licenseDialog);
        dismissIfShowing(termsDialog);
        
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
        // Returning from the guide brings this activity back to the foreground, so the guide row
        // works again once the guide has closed.
        super.onResume();
        // ガイドを開いたかフラグをクリア。
        guideOpened = false;
    }
    
}
