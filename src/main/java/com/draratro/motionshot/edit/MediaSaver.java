package com.draratro.motionshot.edit;

import android.content.ContentValues;
import android.content.Context;
import android.webkit.MimeTypeMap;

import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.StorageDirs;

import java.util.Locale;

/**
 * メディアを保存します。
 */
public final class MediaSaver {
    
    /**
     * 現在実行中の保存タスク
     */
    private ExportTask currentTask;

    /**
     * ContentValues オブジェクトを生成します
     * 
     * @param title タイトル
     * @param name 表示名
     * @param dateTaken 保存日時
     * @param path 保存先フルパス
     * @param description 説明
     * @param mimeType ファイルMIMEタイプ
     * @return ContentValues オブジェクト
     */
    private static ContentValues buildContentValues(
            final String title,
            final String name, 
            final long dateTaken, 
            final String path,
            final String description, 
            final String mimeType
    ) {
        // 保存しようとするファイルの ContentValues オブジェクトを設定
        final ContentValues values = new ContentValues();

        // These keys are MediaStore column names; datetaken holds milliseconds since the epoch.
        values.put("title", title);
        values.put("description", description);
        values.put("mime_type", mimeType);
        values.put("_display_name", name);
        values.put("datetaken", Long.valueOf(dateTaken));
        values.put("_data", path);

        return values;
    }
    /**
     * 保存先ファイルパスを生成します
     * 
     * @param context コンテキスト
     * @param name ファイル名
     * @param mimeType ファイルMIMEタイプ
     * @return 保存先フルパス
     */
    private static String buildFilePath(final Context context, 
            final String name, final String mimeType) {
        final String extension = MimeTypeMap
                .getSingleton().getExtensionFromMimeType(mimeType);
        // A MIME extension of "jpeg", in any case, is written as "jpg".
        final String ext = (extension == null || !extension.toLowerCase(Locale.ENGLISH).equals("jpeg")) ?
                extension : "jpg";
        
        String path = StorageDirs.getPicturesAppDir(context) +
                "/" + name + "." + ext;
        return path;
    }
    /**
     * 保存タスクを停止します。
     */
    public final void cancel() {
        // This only marks the latest task, and does nothing before the first save.
        if (currentTask != null) {
            currentTask.setResultCode(SaveResultCode.CANCELLED);
        }
    }

    /**
     * 指定したデータを保存します。
     * 
     * @param effect エフェクト
     * @param context コンテキスト
     * @param compositor フレーム合成
     * @param onSaveListener 受信イベント
     * @param sizeLimit サイズ制限
     * @param path 保存先ディレクトリ
     * @param name ファイル名
     */
    public final void saveEffectIndexed(final ClipEffect effect, final Context context, 
    		final FrameCompositor compositor, final SaveResultListener onSaveListener, final int sizeLimit, 
    			final String path, final String name) {
    	long now = System.currentTimeMillis();
    	final String mimeType = FrameCompositor.getMimeType(effect);
    	
    	// A null or empty name is replaced by one generated from the current time.
    	String fileName = ( name != null && !name.isEmpty() ) ? name : AppUtils.makeFileName(context, now);
    	// With a given directory a missing slash is added, and the file name is used with no
    	// extension. "/out" and "clip" give "/out/clip".
    	final String filePath = ( path != null && !path.isEmpty() ) ? (path+(!path.endsWith("/") ? "/" : "")+fileName) : buildFilePath(context, fileName, mimeType);

    	// Each save replaces currentTask, so cancel reaches only the latest one.
    	currentTask = new ExportTask(this, context, mimeType, sizeLimit);
    	ContentValues values = buildContentValues(fileName, fileName,
    			now, filePath, "", mimeType);

    	SaveRequest request = new SaveRequest(filePath, compositor, effect, values, onSaveListener);
    	currentTask.execute(request);
    }
    
    /**
     * 指定したデータを保存します。
     * 
     * @param effect エフェクト
     * @param context コンテキスト
     * @param compositor フレーム合成
     * @param onSaveListener 受信イベント
     * @param path 保存先ディレクトリ
     * @param name ファイル名
     */
    public final void saveEffect(final ClipEffect effect, final Context context, 
    		final FrameCompositor compositor, final SaveResultListener onSaveListener, 
    			final String path, final String name) {
    	// A size limit of 0 is passed on to the task.
    	saveEffectIndexed(effect, context, compositor, onSaveListener, 0, path, name);
    }

    /**
     * 日時からファイル名を生成し バックグランドで画像ファイルを保存します。
     * サイズ上限は 1MB 固定です。
     * 
     * @param effect エフェクト
     * @param context コンテキスト
     * @param onSaveListener 受信イベント
     * @param sizeLimit 未使用
     */
    public final void saveEffectWithSizeLimit(final ClipEffect effect, final Context context,
            final SaveResultListener onSaveListener, int sizeLimit) {
        long now = System.currentTimeMillis();
        String fileName = AppUtils.makeFileName(context, now);
        final String mimeType = FrameCompositor.getMimeType(effect);
        String filePath = buildFilePath(context, fileName, mimeType);

        // The sizeLimit argument is ignored; the limit is always 1,048,576 bytes.
        currentTask = new GifExportTask(this, context, mimeType, 1024 * 1024);
        ContentValues values = buildContentValues(fileName, fileName, now, filePath, "", mimeType);
        
        // No compositor is passed with this request.
        SaveRequest request = new SaveRequest(filePath, null, effect, values, onSaveListener);
        currentTask.execute(request);
    }
}
