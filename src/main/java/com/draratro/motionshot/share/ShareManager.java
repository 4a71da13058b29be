/*
 * Builds and runs the share dialog for one ClipEffect. createShareDialog stores the effect and its
 * MIME type in static fields, asks the package manager which activities accept ACTION_SEND for
 * that type, and lays them out three to a row, each cell with its own click listener. A click goes
 * through shareTo, which either starts the share intent at once or, for one package whose file is
 * over the size limit, saves a smaller copy first and shares it from the save callback.
 * startShareIntent fills in a missing activity name and launches an explicit intent that grants
 * read access to the URI.
 */
package com.draratro.motionshot.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.CountryCodes;
import com.draratro.motionshot.Util.FullscreenAlertBuilder;
import com.draratro.motionshot.edit.FrameCompositor;
import com.draratro.motionshot.edit.ClipEffect;
import com.draratro.motionshot.edit.MediaSaver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class ShareManager {
    /**
     * Set while listing targets, and only when isPmoSupported holds and the personal space package
     * is among them.
     */
    boolean hasPersonalSpace = false;
    /**
     * Static, so the personal space row shares through the activity name found by the latest
     * dialog build.
     */
    static String personalSpaceActivity;
    Activity activity;
    private LinearLayout shareItemLayout;			// 共有アイテムを表示するLinearLayout
    private ArrayList shareTargets;
    /**
     * Both this and mimeType are static and overwritten by createShareDialog, so every
     * ShareManager shares the effect and MIME type of the most recent dialog.
     */
    private static ClipEffect shareData;		// 共有対象ファイル
    private static String mimeType;
    /**
     * Created anew for each oversized share, replacing the previous saver.
     */
    private MediaSaver resizeSaver = null;			// 画像サイズ縮小用saver


    /**
     * Must run before shareTo or queryShareTargets, since both read the static fields set here. It
     * returns the builder with the filled share layout as its view.
     */
    public static AlertDialog.Builder createShareDialog(Activity activity, ClipEffect data) {
        // 共有対象を設定しておく
        shareData = data;
        mimeType = FrameCompositor.getMimeType(data);
        AlertDialog.Builder shareDialog = new FullscreenAlertBuilder(activity);
        View v = activity.getLayoutInflater().inflate(R.layout.activity_share, null);
        ShareManager shareManager = new ShareManager();
        shareManager.activity = activity;

        TextView titleText = (TextView)v.findViewById(R.id.textViewShareTitle);
        // compareTo returning 0 means equal strings; any type other than image/gif gets the image
        // title.
        if (mimeType.compareTo("image/gif") == 0) {
            // アニメーションの場合
            titleText.setText(R.string.share_via_title_animation);
        } else {
            // 画像の場合
            titleText.setText(R.string.share_via_title_image);
        }

        // isPmoSupported reads the country code through shareManager.activity, so that field has
        // to be set before this call.
        if (shareManager.isPmoSupported(activity)) {
            // PMO対応国ならパーソナルスペースの項目を追加する
            LayoutInflater inflater = shareManager.activity.getLayoutInflater();
            View pmoView = inflater.inflate(R.layout.share_row_pmo, null);
            pmoView.findViewById(R.id.linearLayoutPMO).setOnClickListener(new PersonalSpaceClickListener(shareManager));
            ((LinearLayout)v.findViewById(R.id.linearLayoutSonyShareItem)).addView(pmoView);
        } else {
            // PMO非対応の場合、Sonyアプリ・その他アプリの見出しと境界線を表示しない
            v.findViewById(R.id.textViewSonyApps).setVisibility(View.GONE);
            v.findViewById(R.id.textViewOtherApps).setVisibility(View.GONE);
            v.findViewById(R.id.viewBorder).setVisibility(View.GONE);
        }

        // Intentで取得できるActivityの取得
        List targets = shareManager.queryShareTargets();
        shareManager.shareTargets = new ArrayList();
        ArrayList shareTargetsTemp = new ArrayList();
        PackageManager pm = shareManager.activity.getPackageManager();
        if (!targets.isEmpty()) {
            ListIterator iterator = targets.listIterator();
            while (iterator.hasNext()) {
                // 共有先に表示するパッケージ名、アクティビティ名、ラベルの設定
                ResolveInfo info = (ResolveInfo) iterator.next();
                ShareTarget shareTarget = new ShareTarget();
                // Entries without activityInfo are dropped, and so are non-exported activities,
                // which other apps cannot start.
                if (info.activityInfo == null || !info.activityInfo.exported) {
                    // 存在しなかった・使えないならリストに含めず次へ
                    continue;
                } else {
                    // 表示名、アイコンは存在するのでそのままセット
                    shareTarget.setLabel(info.loadLabel(pm).toString());
                    shareTarget.setIcon(info.activityInfo.loadIcon(pm));
                }
                String packageName = info.activityInfo.packageName;
                String activityName = info.activityInfo.name;
                if (packageName == null || activityName == null) {
                    // いずれかがなければ遷移できないので除外
                    continue;
                }
                pm.getLaunchIntentForPackage(packageName);

                // Here the personal space package is kept out of the grid and only its activity
                // name is recorded. Without country support it falls through to the last branch
                // and shows up as an ordinary target.
                if (shareManager.isPmoSupported(shareManager.activity) && packageName.equals("jp.co.sony.tablet.PersonalSpace")) {
                    // PersonalSpaceはSonyアプリ欄に表示するため一覧から除外する
                    shareManager.hasPersonalSpace = true;
                    shareManager.personalSpaceActivity = activityName;
                } else if (packageName.equals("com.google.android.apps.uploader")){
                    // このパッケージは表示しない
                    continue;
                }else{
                    shareTarget.setPackageName(packageName);
                    shareTarget.setActivityName(activityName);
                    // その他カテゴリのシェア先をリストに含める
                    shareTargetsTemp.add(0, shareTarget);
                }
            }
        }

        // 共有先一覧に反映する
        for(int i = 0; i < shareTargetsTemp.size(); i++){
            shareManager.shareTargets.add(shareTargetsTemp.get(i));
        }

        shareManager.shareItemLayout = (LinearLayout)v.findViewById(R.id.linearLayoutShareItem);
        // レイアウトの3列に合わせて共有先を表示してOnClickListenerをセット
        for (int i = 0; i < shareManager.shareTargets.size(); i++) {
            // 行を生成
            LayoutInflater inflater = shareManager.activity.getLayoutInflater();
            View oneShareLayout = inflater.inflate(R.layout.share_row, null);

            ShareTarget shareTarget = (ShareTarget)shareManager.shareTargets.get(i);
            // 左アイテム
            ((ImageView)oneShareLayout.findViewById(R.id.imageViewLeft)).setImageDrawable(shareTarget.getIcon());
            ((TextView)oneShareLayout.findViewById(R.id.textViewLeft)).setText(shareTarget.getLabel());
            oneShareLayout.findViewById(R.id.linearLayoutLeft).setOnClickListener(new ShareItemLeftClickListener(shareManager, shareTarget));
            i++;
            if (i == shareManager.shareTargets.size()) {
                // 中央アイテムなし
                LinearLayout linearLayoutCenter = ((LinearLayout)oneShareLayout.findViewById(R.id.linearLayoutCenter));
                ((LinearLayout)oneShareLayout).removeView(linearLayoutCenter);
            } else {
                // 中央アイテム
                ShareTarget centerShareTarget = (ShareTarget)shareManager.shareTargets.get(i);
                ((ImageView)oneShareLayout.findViewById(R.id.imageViewCenter)).setImageDrawable(centerShareTarget.getIcon());
                ((TextView)oneShareLayout.findViewById(R.id.textViewCenter)).setText(centerShareTarget.getLabel());
                oneShareLayout.findViewById(R.id.linearLayoutCenter).setOnClickListener(new ShareItemCenterClickListener(shareManager, centerShareTarget));

                i++;
            }

            if (i == shareManager.shareTargets.size()) {
                // 右アイテムなし
                LinearLayout linearLayoutRight = ((LinearLayout)oneShareLayout.findViewById(R.id.linearLayoutRight));
                ((LinearLayout)oneShareLayout).removeView(linearLayoutRight);
            } else {
                // 右アイテム
                ShareTarget rightShareTarget = (ShareTarget)shareManager.shareTargets.get(i);
                ((ImageView)oneShareLayout.findViewById(R.id.imageViewRight)).setImageDrawable(rightShareTarget.getIcon());
                ((TextView)oneShareLayout.findViewById(R.id.textViewRight)).setText(rightShareTarget.getLabel());
                oneShareLayout.findViewById(R.id.linearLayoutRight).setOnClickListener(new ShareItemRightClickListener(shareManager, rightShareTarget));
            }
            shareManager.shareItemLayout.addView(oneShareLayout);
        }


        // setView returns the same builder, now holding the filled layout.
        return shareDialog.setView(v);
    }

    /**
     * 共有ダイアログのサイズを設定する（小さすぎたら共有ダイアログの幅を一定数値に設定する）
     */
    public static void resizeDialog(Context context, AlertDialog dialog) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        int width = params.width;
        if (width < AppUtils.getDimensionPixels(context, R.dimen.share_dialog_width)) {
            width = AppUtils.getDimensionPixels(context, R.dimen.share_dialog_width);
        }
        dialog.getWindow().setLayout(width, params.height);
    }

    /**
     * 起動インテントによるActivityの遷移（シェア）
     *
     * @param packageName 共有先パッケージ名
     * @param activityName 共有先アクティビティ名（nullならパッケージ名から検索する）
     * @param uri 共有するファイルのURI
     */
    final void startShareIntent(String packageName, String activityName, Uri uri) {

        // When only a package is given, the first ACTION_SEND match from that package supplies the
        // activity. If nothing matches, the empty string is used as the class name.
        if(packageName != null && activityName==null){
            // 見つからなければ空文字とする
            activityName = "";
            for (Object target : queryShareTargets()) {
                ResolveInfo info = (ResolveInfo) target;
                if(packageName.equals(info.activityInfo.packageName)){
                    activityName = info.activityInfo.name;
                    break;
                }
            }
        }

        // 添付ファイルを共有

        Intent intent = null;
        try {
            if (activityName == null) {
                throw new ActivityNotFoundException();
            }

            // ShareCompat builds an ACTION_SEND intent with the hashtag text, the MIME type from
            // the dialog build and the URI as its stream. setClassName makes the intent explicit,
            // and the read grant lets the receiving app open the content URI.
            intent = android.support.v4.app.ShareCompat.IntentBuilder.from(activity)
                    .setText("#MotionShot")
                    .setType(mimeType)
                    .setStream(uri)
                    .getIntent()
                    .setClassName(packageName, activityName)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            activity.startActivity(intent);
        } catch (ActivityNotFoundException notFound) {
            // メールアプリの場合は旧クラス名でもう一度呼び出す
            if (activityName.equals("com.android.email.activity.EmailActivityAlias")) {
                intent.setClassName(packageName, "com.android.email.activity.MessageCompose");
                activity.startActivity(intent);
            } else if (packageName.equals("jp.co.sony.tablet.PersonalSpace")) {
                // Notify user about incompatible personalspace version
                AppUtils.openMarket("jp.co.sony.tablet.PersonalSpace", activity);
            }
        } catch (Exception ex) {
            // Any other exception from building or starting the intent shows a generic error
            // toast.
            AppUtils.makeToast(activity, R.string.other_error_unknown);
        }
    }

    /**
     * PMOがサポートされる国であるかをチェック
     */
    private boolean isPmoSupported(Activity activity) {
        boolean isSupported = false;
        String currentCode = AppUtils.getCountryCode(this.activity);

        // Get list of PmoSupported countries
        SharedPreferences settings = AppUtils.getSettingsPrefs(activity);
        Set<String> supportedCountries = settings.getStringSet("pmo_support_countries", null);
        if (supportedCountries == null) {
            // 保存されていなければ既定の国一覧の先頭27件を使う
            supportedCountries = new HashSet<String>();
            String[] defaultCountries = CountryCodes.billingCountries;
            // billingCountries must hold at least 27 entries, or this loop throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < 27; i++) {
                supportedCountries.add(defaultCountries[i]);
            }
        }

        for (String country : supportedCountries) {
            // Ignoring case lets a current code of "US" match a stored "us".
            if (currentCode.equalsIgnoreCase(country)) {
                isSupported = true;
                break;
            }
        }

        return isSupported;
    }

    /**
     * Looks up the file path behind the content URI through the MediaStore DATA column and
     * compares the file's size with 1,048,576 bytes (1 MiB). A missing path or an IOException
     * counts as over the limit, which sends shareTo down the resize path.
     */
    private boolean isUnderSizeLimit(Uri uri) {
        String filePath = null;
        FileInputStream fis = null;
        try {

            String[] filePathColumn = { MediaStore.MediaColumns.DATA };
            Cursor cr = this.activity.getContentResolver().query(uri, filePathColumn, null,	null, null);
            // No cursor, or no row with a path, counts as over the limit too.
            if (cr == null) {
                return false;
            }
            if (cr.moveToFirst()) {
                int colIdx = cr.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                filePath = cr.getString(colIdx);
            }
            cr.close();
            if (filePath == null) {
                return false;
            }

            File file = new File(filePath);

            fis = new FileInputStream(file);

            // On a freshly opened file stream, available() reports the bytes left to read. A
            // 2,000,000-byte file gives false here, while one of exactly 1,048,576 bytes passes.
            return (fis.available() <= 1048576);

        } catch (IOException e) {
            return false;
        }
        finally {
            // Runs for every return above, so the stream is closed even when the size check has
            // already produced the result.
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * PackageManagerでIntentを発行してシェア先アプリの一覧を取得する
     */
    private List queryShareTargets() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, shareData.contentUri);
        PackageManager pm = activity.getPackageManager();
        List targets = pm.queryIntentActivities(intent, 0);
        return targets;
    }


    /**
     * 共有先へ遷移
     * @param packageName 共有先パッケージ名
     * @param activityName 共有先アクティビティ名
     */
    protected final void shareTo(String packageName, String activityName) {
        Uri uri = shareData.contentUri;
        // URIが取得できているかチェックする
        if (uri != null) {
            // Tumblr でサイズ上限を超える場合は縮小して保存してから共有する
            if (packageName.equalsIgnoreCase("com.tumblr") && !isUnderSizeLimit(uri)) {
                // enabled chooses between the indexed save and the size-limited save. Both get the
                // 1,048,576-byte limit and a listener that holds this package and activity name.
                if (shareData.enabled) {
                    resizeSaver = new MediaSaver();
                    resizeSaver.saveEffectIndexed(shareData, this.activity, null, new ShareSaveListener(this, packageName, activityName), 1048576, null, null);
                } else {
                    resizeSaver = new MediaSaver();
                    resizeSaver.saveEffectWithSizeLimit(shareData, this.activity, new ShareSaveFallbackListener(this, packageName, activityName), 1048576);
                }
            } else {
                startShareIntent(packageName, activityName, uri);
            }
        }
    }
}
