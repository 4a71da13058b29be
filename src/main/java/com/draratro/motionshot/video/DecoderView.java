/*
 * Plays a video into a TextureView through a VideoDecoder so callers can seek and pull frame
 * bitmaps. open only adds the TextureView. The decoder is created in onSurfaceTextureAvailable,
 * which also sizes the view to the container, works out the bitmap output size, starts decoding
 * and applies any pending seek before calling onDecoderReady. Each rendered frame posts
 * frameUpdater on the handler, and advanceFrame asks the decoder for the next frame no sooner than
 * one frame interval after the previous call. onSurfaceTextureDestroyed and finalize release the
 * decoder, after which isReady is false.
 */
package com.draratro.motionshot.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.RelativeLayout;

import com.draratro.motionshot.Util.CountryCodes;

import java.security.InvalidParameterException;

public class DecoderView extends RelativeLayout implements TextureView.SurfaceTextureListener, DecoderListener {
  
    /**
     * Video length in microseconds, refreshed from the decoder on open and on each seekTo.
     */
    private long durationUs;
    private static final double TARGET_ASPECT_RATIO = 1.1;
    private Uri sourceUri;
    private VideoDecoder player;
    TextureView textureView;
    FrameCallback listener;
    private Surface surface = null;
    
    /** 解析動画の横幅を取得 */
    int outputWidth = 0;
    
    /** 解析動画の高さを取得 */
    int outputHeight = 0;

    /**
     * Seek target in microseconds; onSurfaceTextureAvailable applies it once a surface exists and
     * then clears it, and zero means none.
     */
    private long pendingSeek = 0;
    /**
     * Created on the constructing thread, so frameUpdater runs on that thread's looper.
     */
    private Handler handler = new Handler();
    private Thread frameUpdater = new FrameDecodeThread(this);

    boolean skipBitmap = true;
    private long frameTime;
  
    boolean seeking = false;
    /**
     * Wall-clock time of the previous advanceFrame call; starting at 0 makes the first call pump
     * at once.
     */
    private long lastTickMillis = 0;

    long lastFrameTime;
  
    public DecoderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * フレームの時間を取得。初期値33は30fpsに相当する。
     */
    private long getFrameInterval() {
        return player!=null ? player.getFrameDurationMs() : 33;
    }

    @Override
    public final void onEndOfStream() {
        if (listener != null) {
            listener.onSeek();
        }
    }

    @Override
    public final void onFrameTime(long presentationTimeUs) {
        // Non-positive times are ignored and the previous value kept; 1,500,000 us becomes 1500
        // ms.
        if (presentationTimeUs > 0) {
            frameTime = presentationTimeUs / 1000;
        }
    }
    
    public final void setSkipBitmap(boolean skip) {
        skipBitmap = skip;
    }
  
    /**
     * ビデオを開く。
     */
    public final boolean open(Context context, Uri source, FrameCallback listener) {
        if (listener == null) {
            throw new InvalidParameterException("listener is null.");
        }

        if (source == null) {
            throw new InvalidParameterException("source path is null.");
        }
        
        // Decoding starts only when the TextureView's surface becomes available; once the
        // arguments pass, this method returns true.
        this.sourceUri = source;
        
        textureView = new TextureView(context);
        this.listener = listener;
        textureView.setSurfaceTextureListener(this);
        this.addView(textureView);
        
        return true;
    }

    /**
     * 再生位置を巻き戻し
     */
    public final void rewind() {
        seekTo(0);
    }
  

    /**
     * 引数の位置で再生する
     */
    public final void seekTo(final long posMs) {
        try {
            // Does nothing until both the decoder and the surface exist, and unlike seekQuick it
            // does not keep the target for later.
            if (surface != null && player != null) {
                pendingSeek = posMs*1000;
                player.seekTo(pendingSeek);
                durationUs = player.getDurationUs();
                player.start(surface);
            }
        }
        catch (Exception e) {

        }
    }
  
    public final void stop() {
        handler.removeCallbacks(frameUpdater);
        if (player != null) {
            player.stopDecoding();
        }
    }
  
    /**
     * 引数の位置にすばやく移動
     */
    public final void seekQuick(final long posMs) {
        try {
            // Targets under 1100 ms go through seekTo and its restart. Later targets only seek the
            // running decoder, or wait in pendingSeek while it is not ready. So before the surface
            // exists, seekQuick(2000) stores 2,000,000, while seekQuick(800) is dropped.
            if (posMs < 1100) {
                seekTo(posMs);
            }
            else {
                if (player != null && surface != null) {
                    player.seekTo(posMs*1000);
                }
                else {
                    pendingSeek = posMs*1000;
                }
            }
        }
        catch (Exception e) {

        }
    }
  
    /**
     * フレームを進める。
     */
    public final void advanceFrame() {
        long now = System.currentTimeMillis();
        long timeSpent = now - lastTickMillis;
        if (player != null) {
            // Paces pumping to the frame interval: with 33 ms frames and 10 ms since the last
            // call, the pump is delayed by 23 ms.
            if (timeSpent < getFrameInterval()) {
                player.schedulePumpDelayed(getFrameInterval() - timeSpent);
            }
            else {
                player.schedulePump();
            }
        }
        lastTickMillis = now;
    }
  
    /**
     * 動画の長さを取得。
     * @return 時間
     */
    public final long getDuration() {
        // Integer division truncates, so 2,999,999 us reads as 2999 ms.
        return durationUs/1000;
    }

    /**
     * player、またはsurfaceがnullの場合、戻り値falseを返す。
     */
    public final boolean isReady() {
        return surface != null && player != null;
    }
    
    @Override
    protected void finalize() throws Throwable {
        // SportsImportActivity also calls this directly to free the decoder early; with listener
        // cleared, the null checks in this class skip every later callback.
        super.finalize();
        if (player != null) {
            player.release();
            player = null;
        }
        listener = null;
    }

    /**
     * 現在のビデオのフレームを取得。
     * @return ピットマップ
     */
    public final Bitmap getFrame() {
        // Scales the displayed frame to outputWidth by outputHeight, as computed in
        // onSurfaceTextureAvailable.
        return textureView.getBitmap(outputWidth, outputHeight);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The decoder is created on the first surface and again after onSurfaceTextureDestroyed
        // released it; otherwise only the surface is replaced.
        if (player == null) {
            player = new VideoDecoder(getContext());
            if (player.open(sourceUri, this)) {
                durationUs = player.getDurationUs();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, 0);
                
                int containerHeight = this.getHeight();
                int containerWidth = this.getWidth();
                
                // Layout and output size are computed only once the container has been measured;
                // otherwise both keep their previous values.
                if (containerHeight != 0 && containerWidth != 0) {
                
                    if (player != null) {
                        int playerHeight = player.getHeight();
                        int playerWidth = player.getWidth();

                        float containerAspectRatio = (float)containerWidth/(float)containerHeight;
                        float playerAspectRatio = (float)playerWidth/(float)playerHeight;

                        //ビデオの縦横比内に収まるようにstage内に配置
                        if (containerAspectRatio*TARGET_ASPECT_RATIO > playerAspectRatio) {
                            layoutParams.height = containerHeight;
                            layoutParams.width = (int)((float)containerHeight*playerWidth/playerHeight);
                        }
                        else {
                            layoutParams.width = containerWidth;
                            layoutParams.height = (int)((float)containerWidth*playerHeight/playerWidth);
                        }

                        this.outputHeight = playerHeight;
                        this.outputWidth = playerWidth;

                        //解析動画の横長が不正
                        if(outputWidth > CountryCodes.defaultWidth - 100) {
                            outputWidth = CountryCodes.defaultWidth ;
                        }

                        //解析動画のアスペクト比を決定
                        if (playerWidth > playerHeight) {
                            outputWidth = Math.min(outputWidth, CountryCodes.defaultWidth);
                            outputHeight = (int) ((double)playerHeight / playerWidth * outputWidth);
                        }
                        else {
                            outputHeight = Math.min(outputHeight, CountryCodes.defaultWidth);
                            outputWidth = (int) ((double)playerWidth / playerHeight * outputHeight);
                        }

                        //出力サイズを決定
                        final int DEFAULT = 1;
                        final int HD = 2;
                        final int FULLHD = 3;
                        int resolution = DEFAULT;
                        // The longer side picks a step of 16, 32 or 48 pixels (below 640, below
                        // 1920, otherwise), and both sides are rounded down to it: 1280x720 uses
                        // 32 and becomes 1280x704.
                        if (outputWidth > outputHeight) {
                            resolution = outputWidth >= 1920 ? FULLHD : (outputWidth >= 640 ? HD : DEFAULT);
                        }
                        else {
                            resolution = outputHeight >= 1920 ? FULLHD : (outputHeight >= 640 ? HD : DEFAULT);
                        }

                        outputWidth -= outputWidth % (resolution*16);
                        outputHeight -= outputHeight % (resolution*16);
                    }

                    {
                        // Equal margins centre the view: a 1000x562 view in a 1000x800 container
                        // gets a top margin of 119 and a left margin of 0.
                        int top = (containerHeight-layoutParams.height)/2;
                        int left = (containerWidth-layoutParams.width)/2;
                        layoutParams.setMargins(left, top, left, top);
                        textureView.setLayoutParams(layoutParams);
                        requestLayout();
                    }
                }
            }
            else {
                // When the video cannot be opened, the listener gets onError, the decoder is
                // released and the method returns before creating a surface.
                if (listener != null) {
                    listener.onError();
                }
                try {
                    finalize();
                    return;
                }
                catch (Throwable e) {
                }
            }            
        }

        surface = new Surface(surfaceTexture);
        try {
            // Stopping first lets a decoder that is already running restart on the new surface;
            // the pending seek is applied after start and then cleared.
            player.stopDecoding();
            player.start(surface);
            if (pendingSeek != 0) {
                player.seekTo(pendingSeek);
                pendingSeek = 0;
            }
            if (listener != null) {
                listener.onDecoderReady();
            }
        }
        catch (IllegalStateException e) {
            // A start failure reports onError in place of onDecoderReady.
            if (listener != null) {
                listener.onError();
            }
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Afterwards isReady is false until a new surface texture arrives; returning true lets the
        // TextureView release the SurfaceTexture itself.
        if (player != null) {
            player.release();
            player = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // Captures this frame's reported time before frameUpdater runs on the handler's thread.
        lastFrameTime = frameTime;
        handler.post(frameUpdater);
    }
}
