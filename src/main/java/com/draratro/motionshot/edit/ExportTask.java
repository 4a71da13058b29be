/*
 * Runs a save off the UI thread. doInBackground passes the first SaveRequest to saveToFile.
 * saveToFile writes an animated GIF through writeAnimation or a JPEG of the preview bitmap, and on
 * success inserts the request's values into the media store. The worker publishes progress as
 * [done, total] pairs, which drive a horizontal progress dialog shown for any mime type other than
 * image/jpeg. The volatile cancelled flag is written on the UI thread by the cancel button and
 * setResultCode, and the worker reads it between frames. onPostExecute reports to the request's
 * listener, calling onSaved with the new URI or onResult with a result code.
 */
package com.draratro.motionshot.edit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;

import com.draratro.common.quantize.GifEncoder;
import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.Helpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidParameterException;

public class ExportTask extends AsyncTask {
    /**
     * Created in onPreExecute. The cancel button, setResultCode, onCancelled and onPostExecute
     * each dismiss it.
     */
    protected ProgressDialog progressDialog;
    /**
     * Set from the request on the worker thread and read in onPostExecute. If it is still null, no
     * outcome is reported at all.
     */
    private SaveResultListener listener;
    private String mimeType;
    /**
     * Starts as ERROR and is reported only when no URI comes back. The cancel paths replace it
     * with CANCELLED.
     */
    private int resultCode;
    /**
     * Volatile because the UI thread writes it while the worker loops read it between frames.
     */
    protected volatile boolean cancelled = false;
    /**
     * A value of zero or less means the GIF encoder gets no size limit.
     */
    protected int sizeLimit = 0;
    protected Context context;

    public ExportTask(MediaSaver mediaSaver, Context context, String mimeType, int sizeLimit) {
        this.resultCode = SaveResultCode.ERROR;
        this.mimeType = mimeType;
        this.sizeLimit = sizeLimit;
        this.context = context;
    }

    /**
     * Uses only requests[0]. Returns the media store URI, or null on failure or cancel. The output
     * file is created if it is missing and deleted after any write that did not succeed or that
     * was cancelled.
     */
    private Uri saveToFile(SaveRequest... requests) {
        boolean success;
        SaveRequest saveRequest = requests[0];
        String path = saveRequest.path;
        ClipEffect clipEffect = saveRequest.effect;
        this.listener = saveRequest.listener;
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                return null;
            }
        }
        success = false;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // Animated types go through writeAnimation. A final 1-of-1 update then fills the bar,
            // and the worker sleeps 200 ms with the bar full.
            if (ClipEffect.isAnimated(clipEffect.type)) {
                success = writeAnimation(clipEffect, fileOutputStream);
                publishProgress(new Integer[]{Integer.valueOf(1), Integer.valueOf(1)});
                Thread.sleep(200);
            } else {
                // Still images compress the compositor's preview at JPEG quality 90. A missing
                // preview throws, and the catch below turns that into a null result.
                Bitmap previewBitmap = FrameCompositor.getPreviewBitmap();
                if (previewBitmap == null) {
                    throw new InvalidParameterException();
                }
                success = previewBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            }
        } catch (Exception e) {
            Helpers.closeQuietly(fileOutputStream);
            if (this.cancelled || !success) {
                file.delete();
            }
            return null;
        } catch (Throwable th) {
            Helpers.closeQuietly(fileOutputStream);
            if (this.cancelled || !success) {
                file.delete();
                return null;
            }
            throw th;
        }
        Helpers.closeQuietly(fileOutputStream);
        // Only a completed, not cancelled file is registered in the media store
        if (this.cancelled || !success) {
            file.delete();
            return null;
        }
        // The URI from this insert is what onPostExecute passes to onSaved.
        return this.context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saveRequest.values);
    }

    /**
     * Stops an export from outside by raising cancelled, closing the dialog and storing the code.
     * Because cancelled is now set, onPostExecute later overwrites the stored code with CANCELLED
     * before reporting it.
     */
    public final synchronized void setResultCode(int resultCode) {
        this.cancelled = true;
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        this.resultCode = resultCode;
    }

    /**
     * Encodes the effect's frame range as a GIF. It returns false for types that are not animated,
     * on any Exception, or when the encoder rejects a frame. The range depends on the type:
     * ANIMATION uses startFrame to endFrame, LOOPANIM uses 0 to frameStep, and FADEANIM extends
     * endFrame by five frame steps. For example, start 10, end 40 and step 2 give 10 to 50 and a
     * frameCount of 41.
     */
    public boolean writeAnimation(ClipEffect effect, OutputStream outputStream) {
        boolean added = true;
        int startFrame;
        int endFrame;
        switch (effect.type) {
            case ANIMATION:
                startFrame = effect.startFrame;
                endFrame = effect.endFrame;
                break;
            case LOOPANIM:
                startFrame = 0;
                endFrame = effect.frameStep;
                break;
            case FADEANIM:
                startFrame = effect.startFrame;
                endFrame = effect.endFrame + (effect.frameStep * 5);
                break;
            default:
                return false;
        }
        // The count is inclusive, so progress totals use frameCount - 1, the number of loop steps
        // below.
        int frameCount = (endFrame - startFrame) + 1;
        publishProgress(new Integer[]{Integer.valueOf(0), Integer.valueOf(frameCount - 1)});
        GifEncoder gifEncoder = new GifEncoder();
        try {
            // The output width is clamped by AppUtils, and the height keeps the compositor's
            // aspect ratio. For example, a 1920x1080 source clamped to 480 wide gives a height of
            // 270.
            int clampAnimationWidth = AppUtils.clampAnimationWidth(this.context, FrameCompositor.getWidth());
            int height = (int) ((((double) FrameCompositor.getHeight()) / ((double) FrameCompositor.getWidth())) * ((double) clampAnimationWidth));
            gifEncoder.setSize(clampAnimationWidth, height);
            gifEncoder.setFrameRate(effect.getEffectiveRate());
            gifEncoder.setRepeat(0);
            // A positive limit is passed to the encoder together with the frame size and frame
            // count.
            if (this.sizeLimit > 0) {
                gifEncoder.setSizeLimit(this.sizeLimit, clampAnimationWidth, height, frameCount);
            }
            Bitmap bitmap = null;
            FrameCompositor.resetBitmaps();
            // This copy of the preview, taken just after the reset, goes to start() and is
            // recycled once the first frame has been handled.
            Bitmap createBitmap = Bitmap.createBitmap(FrameCompositor.getPreviewBitmap());
            // For ANIMATION, every frame from start to end is rendered in turn. Only the last
            // result is passed to start and added as the first frame.
            if (effect.type == EffectType.ANIMATION) {
                for (int i = startFrame; i <= endFrame; i++) {
                    bitmap = FrameCompositor.getFrameBitmap(effect, i);
                }
                gifEncoder.start(outputStream, createBitmap, bitmap);
                added = gifEncoder.addFrame(bitmap);
            } else if (effect.type == EffectType.LOOPANIM) {
                Bitmap frameBitmap = FrameCompositor.getFrameBitmap(effect, endFrame);
                gifEncoder.start(outputStream, createBitmap, frameBitmap);
                added = gifEncoder.addFrame(frameBitmap);
            } else if (effect.type == EffectType.FADEANIM) {
                ClipEffect clipEffect = new ClipEffect(effect);
                clipEffect.type = EffectType.NORMAL;
                clipEffect.frameStep = 3;
                gifEncoder.start(outputStream, createBitmap, FrameCompositor.renderNormalEffect(clipEffect));
            } else {
                Bitmap frameBitmap = FrameCompositor.getFrameBitmap(effect, endFrame - (effect.frameStep * 5));
                gifEncoder.start(outputStream, createBitmap, frameBitmap);
                added = gifEncoder.addFrame(frameBitmap);
            }
            publishProgress(new Integer[]{Integer.valueOf(1), Integer.valueOf(frameCount - 1)});
            createBitmap.recycle();
            FrameCompositor.resetBitmaps();
            // Fade animations start from the faded tail and wrap back to the start frame
            int fadeFrame = endFrame - (effect.frameStep * 5);
            // The loop runs endFrame - startFrame times. A cancel records CANCELLED and leaves added
            // unchanged.
            for (int i = startFrame; i < endFrame; i++) {
                if (this.cancelled) {
                    this.resultCode = SaveResultCode.CANCELLED;
                    break;
                }
                Bitmap frameBitmap;
                // Example with start 10, end 50 and step 2: frames 40 to 50 come out first, then
                // the counter wraps to 10 and runs to 38, giving 40 frames in all.
                if (effect.type == EffectType.FADEANIM) {
                    frameBitmap = FrameCompositor.getFrameBitmap(effect, fadeFrame);
                    fadeFrame++;
                    if (fadeFrame > endFrame) {
                        fadeFrame = startFrame;
                    }
                } else {
                    frameBitmap = FrameCompositor.getFrameBitmap(effect, i);
                }
                // A rejected frame stops the loop, and the rejection becomes the return value.
                added = gifEncoder.addFrame(frameBitmap);
                if (!added) {
                    break;
                }
                // Sends (i - startFrame) + 1 out of frameCount - 1, so the last step reports 100%.
                publishProgress(new Integer[]{Integer.valueOf((i - startFrame) + 1), Integer.valueOf(frameCount - 1)});
            }
        } catch (Exception e) {
            gifEncoder.finish();
            return false;
        } catch (Throwable th) {
            gifEncoder.finish();
            throw th;
        }
        gifEncoder.finish();
        return added;
    }

    /**
     * Only the first argument is used. saveToFile receives it as a one-element varargs array.
     */
    @Override
    protected Object doInBackground(Object[] objArr) {
        return saveToFile((SaveRequest) objArr[0]);
    }

    /**
     * AsyncTask calls this instead of onPostExecute after cancel(), so the listener gets no
     * callback and only the dialog is closed.
     */
    @Override
    protected void onCancelled() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Runs on the UI thread. A set cancelled flag takes precedence over a URI and reports
     * CANCELLED. A URI goes to onSaved. A null URI with no cancel reports the stored code, which
     * starts as ERROR.
     */
    @Override
    protected void onPostExecute(Object obj) {
        Uri uri = (Uri) obj;
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        if (this.listener == null) {
            return;
        }
        if (this.cancelled) {
            this.resultCode = SaveResultCode.CANCELLED;
        } else if (uri != null) {
            this.listener.onSaved(uri, this.mimeType);
            return;
        }
        this.listener.onResult(this.resultCode);
    }

    /**
     * Replaces any dialog still showing with a new one. For image/jpeg nothing is shown. Every
     * other type gets a 0-100 horizontal bar that the back key can't cancel, with a Cancel button
     * wired to CancelClickListener.
     */
    @Override
    protected void onPreExecute() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        this.progressDialog = new ProgressDialog(this.context);
        if (!this.mimeType.equals("image/jpeg")) {
            this.progressDialog.setMax(100);
            // setProgressNumberFormat exists from API 11, and passing null hides the current/max
            // count beside the percentage.
            if (Build.VERSION.SDK_INT >= 11) {
                this.progressDialog.setProgressNumberFormat(null);
            }
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.progressDialog.setCancelable(false);
            if (this.mimeType.equals("image/jpeg")) {
                this.progressDialog.setTitle(R.string.edit_save_dialog_title_jpeg);
            } else if (this.sizeLimit > 0) {
                this.progressDialog.setTitle(R.string.edit_save_dialog_title_gif_tumblr);
            } else {
                this.progressDialog.setTitle(R.string.edit_save_dialog_title_gif);
            }
            this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.context.getResources().getText(R.string.cancel), new CancelClickListener(this));
            this.progressDialog.show();
        }
    }

    /**
     * Converts a [done, total] pair to a percentage, so 15 of 60 gives 25. A total of 0 makes the
     * double division Infinity or NaN, and the int cast turns these into Integer.MAX_VALUE or 0.
     */
    @Override
    protected void onProgressUpdate(Object[] objArr) {
        Integer[] numArr = (Integer[]) objArr;
        int intValue = numArr[0].intValue();
        int intValue2 = numArr[1].intValue();
        if (this.progressDialog != null) {
            this.progressDialog.setProgress((int) ((((double) intValue) / ((double) intValue2)) * 100.0d));
        }
    }
}
