/*
 * Hosts every video output surface of the player in one RelativeLayout and switches between them:
 * an OpenGL surface that is created for every player, plus an optional Amlogic surface, MediaCodec
 * TextureView or MediaCodec SurfaceView chosen by codec type. createSurfacePlayer builds the
 * surfaces, reconfigureSurfaceLayouts picks which one is shown by shrinking the others to a few
 * transparent pixels, and surface readiness is reported to the caller's main-thread Handler
 * through numbered messages. Display mode, video size and pixel aspect ratio are kept in shared
 * fields. Each size, focus or configuration change feeds them back into the active view and,
 * through mRefreshHandler, into the subtitle views' margins and text size. Subtitle, banner and
 * fingerprint views are children stacked above the video views.
 */
package com.telvanex.voplayer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvanex.common.VOLibraryLoader;
import logging.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @cond INCLUDE_IN_DEVELOPER_DOC
 *
 */
public class VOSurfaceViewVideo extends RelativeLayout {

    private static final String TAG_LOG_VOSurfaceViewVideo = "VOSurfaceViewVideo";

    /**
     * Parent surface passed as the object of the numbered surfaceCreated messages and told about
     * layout changes; it stays null until setParentSurface, and the callbacks read it when they
     * fire, not when they are registered.
     */
    private VOSurfaceView mVOSurfaceView;

    private Context mContext = null;
    private AttributeSet mAttributeSet = null;
    /**
     * Shared by all instances and incremented once per construction, so each instance gets its own
     * log tag suffix.
     */
    private static int sInstance_id = 0;
    /**
     * Replaced in internalConstruct by the base tag plus "#" and the instance number, and also
     * returned by toString.
     */
    private String mTag = "VOSurfaceViewVideo";
    private VOSurfaceViewAmlogic mVideoViewAmlogic = null;
    /**
     * Declared as a plain View but only ever assigned a MediaCodecTextureView, which is why every
     * use casts it back.
     */
    private View mTextureViewMediaCodec = null;
    private VOSurfaceViewOpenGL mVideoViewOpenGL = null;
    private MediaCodecSurfaceView mSurfaceViewMediaCodec = null;
    /**
     * Guards internalConstruct so the overlay SurfaceView and the window flag are set up once per
     * instance.
     */
    private boolean mOverlayCreated = false;
    /**
     * Overlay SurfaceView created in internalConstruct and kept compressed; getHolder exposes its
     * holder.
     */
    private SurfaceView mSurfaceView = null;

    /**
     * Full-size placeholder surface shown by hidePlayerLayouts and hidden again by
     * reconfigureSurfaceLayouts.
     */
    private SurfaceView mHideSV = null;
    private Bitmap mLogoBitmap = null;
    private ImageView mImageView = null;
    private TextView mTextView = null;
    /**
     * Last SurfaceTexture reported by the TextureView; while it is non-null the destroy callback
     * keeps the texture alive and the size or update callbacks do not report it again.
     */
    private Object mSavedSurfaceTexture = null;

    /**
     * Stays -1 only until internalConstruct calls updateScreenSize; afterwards it holds the real
     * display size in pixels.
     */
    private int mScreenWidth = -1;
    private int mScreenHeight = -1;
    private int mScreenDpi = 1;
    private float mScreenDensity = 1.0f;
    /**
     * Horizontal pixel aspect ratio of the video; setVideoPixelAspectRatio maps 0 to 1 because
     * updateSubtitleRendering divides by it.
     */
    private float mVideoRatio = 1.0f;
    private boolean mTopUi = false;
    private String mSubtitleCssStyle = null;
    /**
     * Bottom and top subtitle inset computed by updateSubtitleRendering; setUIOnTop compares it
     * with 50 px.
     */
    private int mPbtm = 0;
    private boolean mAttached = false;
    /**
     * Preset by API level in internalConstruct and overwritten by setSecure; it is reapplied to
     * each newly created surface.
     */
    private boolean mSecure = true;
    private boolean mDemo = false;

    private TextView mTechoTextView = null;
    /**
     * Main subtitle renderer; null until setupSubtitleRendering, which creates it together with
     * the text and image subtitle views, so a non-null value means all three exist.
     */
    private SubtitleRenderingView mWv = null;
    private ImageView mTechoDVBImageView = null;
    private Bitmap mTechoDVBImage = null;

    /**
     * Display mode passed to the video views; 0 is the mode updateSubtitleRendering logs as fit,
     * any other value as cropped or stretched.
     */
    private int mCurrentDisplayMode;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * When false, onConfigurationChanged skips refreshing, leaving the work to
     * onWindowFocusChanged when focus returns.
     */
    private boolean mWindowHasFocus = true;

    /**
     * Runs on the main looper so layout calls are made on the UI thread. Senders post messages
     * with what set to 0 after removeMessages(0), so a burst of refresh requests collapses into
     * one pass.
     */
    protected Handler mRefreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            Logger.v(
                    TAG_LOG_VOSurfaceViewVideo,
                    "mRefreshHandler"
                            + " mTextureViewMediaCodec="
                            + mTextureViewMediaCodec
                            + ", mSurfaceViewMediaCodec="
                            + mSurfaceViewMediaCodec);
            // Copies the active MediaCodec view's margins into this layout's padding so the
            // full-size children are inset; the texture view takes priority when both exist.
            if (mTextureViewMediaCodec != null) {
                Logger.v(
                        TAG_LOG_VOSurfaceViewVideo,
                        "mRefreshHandler"
                                + " mTextureViewMediaCodec w="
                                + getWidth()
                                + ", h="
                                + getHeight());

                Logger.v(
                        TAG_LOG_VOSurfaceViewVideo,
                        "mRefreshHandler"
                                + " setPadding MarginLeft="
                                + ((MediaCodecTextureView) mTextureViewMediaCodec).getMarginLeft()
                                + ", MarginTop="
                                + ((MediaCodecTextureView) mTextureViewMediaCodec).getMarginTop()
                                + ", MarginRight="
                                + ((MediaCodecTextureView) mTextureViewMediaCodec).getMarginRight()
                                + ", MarginBottom="
                                + ((MediaCodecTextureView) mTextureViewMediaCodec).getMarginBottom());

                setPadding(
                        ((MediaCodecTextureView) mTextureViewMediaCodec).getMarginLeft(),
                        ((MediaCodecTextureView) mTextureViewMediaCodec).getMarginTop(),
                        ((MediaCodecTextureView) mTextureViewMediaCodec).getMarginRight(),
                        ((MediaCodecTextureView) mTextureViewMediaCodec).getMarginBottom());
            } else if (mSurfaceViewMediaCodec != null) {
                Logger.v(
                        TAG_LOG_VOSurfaceViewVideo,
                        "mRefreshHandler"
                                + " mSurfaceViewMediaCodec w="
                                + getWidth()
                                + ", h="
                                + getHeight());

                Logger.v(
                        TAG_LOG_VOSurfaceViewVideo,
                        "mRefreshHandler"
                                + " setPadding MarginLeft="
                                + mSurfaceViewMediaCodec.getMarginLeft()
                                + ", MarginTop="
                                + mSurfaceViewMediaCodec.getMarginTop()
                                + ", MarginRight="
                                + mSurfaceViewMediaCodec.getMarginRight()
                                + ", MarginBottom="
                                + mSurfaceViewMediaCodec.getMarginBottom());

                setPadding(
                        mSurfaceViewMediaCodec.getMarginLeft(),
                        mSurfaceViewMediaCodec.getMarginTop(),
                        mSurfaceViewMediaCodec.getMarginRight(),
                        mSurfaceViewMediaCodec.getMarginBottom());

                // Only the SurfaceView has a pending layout update to apply after the padding is
                // set.
                mSurfaceViewMediaCodec.applyPendingUpdate();
            }
            // Runs after the padding change so subtitle margins are computed from the new view
            // size.
            updateSubtitleRendering();
        }
    };

    /**
     * Maps a subtitle id to its subtitle type, so that a later removal event knows which view to
     * hide or clear.
     */
    private HashMap<Integer, Integer> mSubtitleTypes = null;

    public VOSurfaceViewVideo(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both constructors share internalConstruct; the one-argument form passes null attributes.
        internalConstruct(context, attrs);
        Logger.d(mTag, "Constructor done, " + this);
    }

    public VOSurfaceViewVideo(Context context) {
        super(context);

        internalConstruct(context, null);
        Logger.d(mTag, "Constructor done, " + this);
    }

    /**
     * <p>Choose which surface must be hidden and which one must be on a top.</p>
     * @param _bSelected True if the OpenGL SurfaceView must be used.
     */
    private void selectGlSurface(boolean _bSelected) {
        // Showing the OpenGL surface hides the texture view, compresses the MediaCodec
        // SurfaceView, then marks GL selected, expands it and resumes rendering. Deselecting only
        // compresses and pauses GL; other surfaces are left for the caller to show.
        Logger.d(mTag, "selectOpenGLSurface bSelected=" + _bSelected);

        if (true == _bSelected) {
            if (mTextureViewMediaCodec != null) {
                mTextureViewMediaCodec.setVisibility(INVISIBLE);
            }

            if (mSurfaceViewMediaCodec != null) {
                compressView(mSurfaceViewMediaCodec);
            }

            if (mVideoViewOpenGL != null) {
                mVideoViewOpenGL.setSurfaceSelected(true);
                // decompressView also reorders children so overlay views stay above the GL
                // surface.
                decompressView(mVideoViewOpenGL);
                mVideoViewOpenGL.onResume();
            }
        } else {
            if (mVideoViewOpenGL != null) {
                mVideoViewOpenGL.setSurfaceSelected(false);
                compressView(mVideoViewOpenGL);
                mVideoViewOpenGL.onPause();
            }
        }
    }

    /**
     * <p>Refresh all the components.</p>
     */
    private void refreshChildViews() {
        // Pushes the shared aspect ratio, display mode and video size into the one active video
        // view, checked in the order Amlogic, texture view, SurfaceView. It then queues a refresh
        // on mRefreshHandler for padding and subtitles.
        Logger.v(
                mTag,
                "refreshChildView"
                        + ": mTextureViewMediaCodec="
                        + mTextureViewMediaCodec
                        + ", "
                        + "mSurfaceViewMediaCodec="
                        + mSurfaceViewMediaCodec);

        if (mVideoViewAmlogic != null) {
            mVideoViewAmlogic.setPixelAspectRatio(mVideoRatio);
            mVideoViewAmlogic.updateVideoLayout(mCurrentDisplayMode, mVideoWidth, mVideoHeight);
        } else if (mTextureViewMediaCodec != null) {
            ((MediaCodecTextureView) mTextureViewMediaCodec).setPixelAspectRatio(mVideoRatio);
            ((MediaCodecTextureView) mTextureViewMediaCodec)
                    .setViewSize(Math.min(mScreenWidth, getWidth()), Math.min(mScreenHeight, getHeight()));
            ((MediaCodecTextureView) mTextureViewMediaCodec)
                    .updateVideoLayout(mCurrentDisplayMode, mVideoWidth, mVideoHeight);
        } else if (mSurfaceViewMediaCodec != null) {
            mSurfaceViewMediaCodec.setPixelAspectRatio(mVideoRatio);

            // Detect screen-size mismatch, that could cause aspect-ratio problems
            int vW = getWidth();
            int vH = getHeight();

            // A portrait screen with a landscape view, or the reverse, usually means the stored
            // screen size is from an older orientation; it is only logged.
            if ((mScreenHeight > mScreenWidth && vW > vH) || (mScreenHeight < mScreenWidth && vW < vH)) {
                Logger.w(
                        mTag,
                        "refreshChildView: Detect screen and view mismatch, that could cause aspect-ratio"
                                + " problems");
            }

            int sW = mScreenWidth;
            int sH = mScreenHeight;
            Logger.v(
                    mTag,
                    "refreshChildView"
                            + " mScreenWidth="
                            + mScreenWidth
                            + ", viewWidth="+vW );
            // The view size passed on is the smaller of screen and view per axis, e.g. screen
            // 1920x1080 with a 2000x1000 view gives 1920x1000.
            mSurfaceViewMediaCodec.setViewSize(Math.min(sW, vW), Math.min(sH, vH));
            mSurfaceViewMediaCodec.updateVideoLayout(mCurrentDisplayMode, mVideoWidth, mVideoHeight);
        }

        // Dropping any queued what=0 message before sending keeps at most one refresh pending.
        mRefreshHandler.removeMessages(0);
        mRefreshHandler.sendMessage(Message.obtain(null, null));
    }

    /**
     * <p>Remeasure and relayout the video views (this step ensures the correct video stretch is applied).</p>
     */
    private void remeasureAndLayout() {
        // Measures again with the current measured size fixed EXACTLY and lays out at the same
        // bounds, forcing children to pick up changed layout params at once instead of waiting for
        // the next pass.
        measure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getRight(), getBottom());
    }

    /**
     * <p>Sub-methods that updates subtitles engine.</p>
     */
    private void updateSubtitleRendering() {
        // Needs setupSubtitleRendering to have run; before that nothing is laid out, and
        // setUIOnTop is not reached.
        if (mWv == null) {
            Logger.e(TAG_LOG_VOSurfaceViewVideo, "updateSubtitleRenderingDisplay OSD disabled");
            return;
        }

        // Webview margins management
        boolean bMargin = true;
        // With a MediaCodec view active the padding from mRefreshHandler already insets the
        // children, so subtitle margins are only set for the GL and Amlogic paths.
        if (mTextureViewMediaCodec != null) {
            Logger.d(
                    mTag,
                    "currently in MC-TU mode," + " no need to resize subtitle rendering");
            bMargin = false;
        } else if (mSurfaceViewMediaCodec != null) {
            Logger.d(
                    mTag,
                    "currently in MC-TU-SV mode," + " no need to resize subtitle rendering");
            bMargin = false;
        }
        // Reset so cropped or stretched modes, or an unknown video size, leave no inset.
        mPbtm = 0;

        int canvasHeight = getHeight();
        int canvasWidth = getWidth();

        Logger.d(
                mTag,
                "updateSubtitleRenderingDisplay surface = "
                        + canvasWidth
                        + "x"
                        + canvasHeight
                        + " video = "
                        + mVideoWidth
                        + "x"
                        + mVideoHeight
                        + "*"
                        + mVideoRatio);

        // Height over width of this view; before layout the width is 0, so the float division
        // yields Infinity or NaN instead of throwing.
        float surfaceRatio = (float) canvasHeight / canvasWidth;
        Logger.d(mTag, "updateSubtitleRenderingDisplay surfaceRatio = " + surfaceRatio);

        int pleft = 0;
        int pright = 0;
        int nh = 0;

        // Without a known video size, nh stays 0 and the text size further down becomes 0 px.
        if (0 != mVideoHeight && 0 != mVideoWidth) {
            // Video height over displayed width, e.g. 720x576 with ratio 1 gives 0.8, compared
            // below with the view's height over width.
            float displayCorrectedRatio = (float) mVideoHeight / mVideoWidth / mVideoRatio;
            Logger.d(
                    mTag,
                    "updateSubtitleRenderingDisplay mVideoRatio = " + displayCorrectedRatio);

            int nw;
            float scaleH, scaleW;
            // Scale factors for X and Y
            scaleH = (float) canvasHeight / mVideoHeight;
            scaleW = (float) canvasWidth / (mVideoWidth * mVideoRatio);

            // Fits the video inside the view using the smaller scale. Example: view 1920x1080,
            // video 720x576, ratio 1: scaleH is 1.875 and scaleW is 2.667, so nw is 1350 and nh is
            // 1080.
            if (scaleH < scaleW) {
                nw = (int) (mVideoWidth * scaleH * mVideoRatio);
                nh = (int) (mVideoHeight * scaleH);
            } else {
                nw = (int) (mVideoWidth * scaleW * mVideoRatio);
                nh = (int) (mVideoHeight * scaleW);
            }

            if (mCurrentDisplayMode == 0) {
                Logger.d(
                        mTag,
                        "updateSubtitleRenderingDisplay mCurrentDisplayMode ="
                                + " DISPLAY_MODE_FIT");
                // A video that is wide relative to the view is letterboxed, so the inset goes top
                // and bottom; otherwise it is pillarboxed and the inset goes left and right.
                if (displayCorrectedRatio < surfaceRatio) {
                    Logger.d(
                            mTag,
                            "updateSubtitleRenderingDisplay mCurrentDisplayMode"
                                    + " mVideoRatio < surfaceRatio");
                    // Integer division happens before Math.round, so an odd leftover loses its
                    // half pixel: 75 px left over gives 37.
                    mPbtm = Math.round((canvasHeight - nh) / 2);
                } else {
                    Logger.d(
                            mTag,
                            "updateSubtitleRenderingDisplay mCurrentDisplayMode"
                                    + " mVideoRatio >= surfaceRatio");

                    // Continuing the example, 0.8 is not below 0.5625, so pleft = (1920 - 1350) /
                    // 2 = 285 and pright matches it.
                    pleft = Math.round((canvasWidth - nw) / 2);
                    pright = pleft;
                }
            } else {
                Logger.d(
                        mTag,
                        "updateSubtitleRenderingDisplay"
                                + " mCurrentDisplayMode FULLSCREEN_CROPPED or"
                                + " FULLSCREEN_STRETCHED");
                mPbtm = 0;
            }

            // Text and renderer views get the inset on both edges, while the image view keeps a
            // top margin of 0 and is only raised off the bottom.
            if (bMargin) {
                Logger.d(
                        mTag,
                        "updateSubtitleRenderingDisplay applyMargins: "
                                + pleft
                                + ", "
                                + mPbtm
                                + ", "
                                + mPbtm);

                // Define paddings and margins
                mTechoTextView.setPadding(pleft, mPbtm, pright, mPbtm);

                // Fresh MATCH_PARENT params replace those set up in setupSubtitleRendering, so its
                // alignment rules no longer apply to the renderer.
                LayoutParams pWebview = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                pWebview.setMargins(pleft, mPbtm, pright, mPbtm);
                mWv.setLayoutParams(pWebview);

                LayoutParams pWebview2 = (LayoutParams) mTechoDVBImageView.getLayoutParams();
                pWebview2.setMargins(pleft, 0, pright, mPbtm);
                mTechoDVBImageView.setLayoutParams(pWebview2);

                requestLayout();
            }
        }

        // Sizes text for 15 lines per displayed video height: nh 1080 gives 72 px per line and 61
        // px text at the 0.85 share.
        double subtitle_fraction = (float) nh / 15.0; // 15 lines

        // Arbatrary value, usually looks well. This is the height percentage allocated to a line of
        // subtitle
        double subtitle_percentage_invtextheight = 0.85;

        int textsize_inpx = (int) (float) (subtitle_fraction * subtitle_percentage_invtextheight);
        mTechoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_inpx);

        // Ensure position with "topUi"
        setUIOnTop(mTopUi);
    }

    /**
     * <p>Pre-construction.</p>
     * @param _context The context.
     * @param _attrs The attributes.
     */
    private void internalConstruct(Context _context, AttributeSet _attrs) {
        // The post-increment gives the first instance suffix 0, then 1, and so on.
        mTag = TAG_LOG_VOSurfaceViewVideo + "#" + sInstance_id++;
        Logger.v(mTag, "internalConstruct", _context, _attrs);
        mContext = _context;
        mAttributeSet = _attrs;

        // Passing true only reaches updateSubtitleRendering, which returns at once here because
        // the subtitle views do not exist yet.
        updateScreenSize(true);

        // The native library is loaded before any surface is created.
        VOLibraryLoader.loadLibrary();

        // Secure output defaults on from API 19; below that it starts off, and createSurfacePlayer
        // reapplies this value.
        if (Build.VERSION.SDK_INT < 19) {
            mSecure = false;
        } else {
            mSecure = true;
        }

        // The overlay starts compressed at index 0, the bottom of the drawing order, and its
        // holder callbacks only log.
        if (false == mOverlayCreated) {
            mSurfaceView = new SurfaceView(mContext, mAttributeSet);
            compressView(mSurfaceView);
            SurfaceHolder holder = mSurfaceView.getHolder();
            holder.addCallback(
                    new SurfaceHolder.Callback() {
                        @Override
                        public void surfaceCreated(SurfaceHolder holder) {
                            Logger.d(mTag, "mSVOverlay - callback surfaceCreated");
                        }

                        @Override
                        public void surfaceChanged(
                                SurfaceHolder holder, int format, int width, int height) {
                            Logger.d(mTag, "mSVOverlay - callback surfaceChanged");
                        }

                        @Override
                        public void surfaceDestroyed(SurfaceHolder holder) {
                            Logger.d(mTag, "mSVOverlay - callback surfaceDestroyed");
                        }
                    });

            this.addView(mSurfaceView, 0);
            mOverlayCreated = true;

            // Setting the window flag needs an Activity context; any other Context fails the cast,
            // which is caught and logged, so acceleration must then come from the manifest.
            try {
                Logger.d(TAG_LOG_VOSurfaceViewVideo, "internalConstruct set hardware accelerated mode");
                ((Activity) mContext)
                        .getWindow()
                        .setFlags(
                                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            } catch (ClassCastException e) {
                Logger.w(
                        TAG_LOG_VOSurfaceViewVideo,
                        "WARNING: the flag hardwareAccelerated cannot be added programmatically,"
                                + " this MUST absolutely be added in manifest");
            }
        }

        // Case of no codec yet
        if (mHideSV == null) {
            // Inserted at index 0 after the overlay, so the placeholder ends up before it in the
            // child order and fills the whole layout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            mHideSV = new SurfaceView(mContext, mAttributeSet);
            mHideSV.setLayoutParams(params);
            this.addView(mHideSV, 0);
        }
    }

    /**
     * <p>Compress the given View (video player).</p>
     * @param _which The view to hide.
     */
    private void compressView(View _which) {
        Logger.d(mTag, "compressView");
        // A height of exactly 1 px is treated as already compressed, so repeated calls do nothing.
        if (1 == _which.getHeight()) return;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) generateDefaultLayoutParams();

        // Certain device models, matched by Build.MODEL prefix, keep one dimension MATCH_PARENT
        // instead of the 2x1 px default.
        if (Build.MODEL.startsWith("SEI-S90")) {
            params.width = LayoutParams.MATCH_PARENT;
        } else {
            params.width = 2;
        }

        if (Build.MODEL.startsWith("MIBOX4")) {
            params.height = LayoutParams.MATCH_PARENT;
        } else {
            params.height = 1;
        }

        _which.setLayoutParams(params);

        // View alpha exists from API 11, so older devices rely on the tiny size alone to hide the
        // view.
        if (Build.VERSION.SDK_INT > 10) {
            _which.setAlpha(0);
        }
    }

    /**
     * <p>Handle the creation of a new available surface.</p>
     * @param _mainThread The main thread handler.
     */
    private void handleSurfaceTextureAvailable(final Handler _mainThread, Object _surfaceTexture) {
        Logger.d(TAG_LOG_VOSurfaceViewVideo, "handleSurfaceTextureAvailable - newSurfaceTexture = " + _surfaceTexture);

        // The cached texture is replaced before the message is sent, so handlers of message 12001
        // see the new value in mSavedSurfaceTexture.
        SurfaceTexture oldSurfaceTexture = (SurfaceTexture) mSavedSurfaceTexture;
        Object newSurfaceTexture = _surfaceTexture;

        // cache surfaceTexture
        mSavedSurfaceTexture = newSurfaceTexture;

        // A different texture than the cached one is only logged; the new one is used anyway.
        if (newSurfaceTexture != oldSurfaceTexture && oldSurfaceTexture != null) {
            Logger.w(
                    TAG_LOG_VOSurfaceViewVideo,
                    "handleSurfaceTextureAvailable - surface texture has changed!");
        }

        // dispatchMessage runs the handler's handleMessage at once on the calling thread instead
        // of queueing it.
        Message msg = _mainThread.obtainMessage(12001, null);
        _mainThread.dispatchMessage(msg);
    }

    /**
     * <p>Decompress the given View, and hide others.</p>
     * @param _which The view to unhide.
     */
    private void decompressView(View _which) {
        // The view counts as expanded when its size plus its own padding equals this layout's
        // inner size; only then are the params and alpha left alone.
        boolean alreadyDone =
                (getWidth() - getPaddingLeft() - getPaddingRight())
                        == (_which.getWidth() + _which.getPaddingLeft() + _which.getPaddingRight())
                        && (getHeight() - getPaddingTop() - getPaddingBottom())
                        == (_which.getHeight() + _which.getPaddingTop() + _which.getPaddingBottom());

        if (false == alreadyDone) {
            Logger.d(mTag, "decompressView decompress");
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) generateDefaultLayoutParams();

            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;

            _which.setLayoutParams(params);

            if (Build.VERSION.SDK_INT > 10) {
                _which.setAlpha(1);
            }
        } else {
            Logger.d(mTag, "decompressView already" + " done");
        }

        // Collects the children from _which onward that are not video surfaces. Class checks use
        // exact classes, so subclasses count as overlays.
        List<View> viewsSeen = new ArrayList<>();
        boolean mustTop = false;
        boolean seenUs = false;

        // Example: children [SurfaceView codec (_which), GL, subtitle]. Both video classes set
        // mustTop and the subtitle is collected; bringing _which and then the subtitle to front
        // gives [GL, codec, subtitle].
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            if (child == _which) seenUs = true;
            if (true == seenUs) {
                if (child.getClass() != VOSurfaceViewAmlogic.class
                        && child.getClass() != VOSurfaceViewOpenGL.class
                        && child.getClass() != MediaCodecSurfaceView.class
                        && child.getClass() != MediaCodecTextureView.class) {
                    viewsSeen.add(child);
                } else {
                    mustTop = true;
                }
            }
        }

        // Moving the overlays after _which keeps subtitles and banners above the video surface
        // just brought forward.
        if(mustTop == true) {
            Logger.d(mTag, "decompressView reorder");
            bringChildToFront(_which);
            for(int j = 0;j < viewsSeen.size();++j) {
                bringChildToFront(viewsSeen.get(j));
            }
        }
        viewsSeen.clear();
    }

    /**
     * <p>Update the information about the screen (size, density...) (subtitles engine
     * is refreshed as well if _updateSubtitle is set to true).</p>
     * @param _updateSubtitle Set to true to refresh the subtitle engine.
     */
    private void updateScreenSize(boolean _updateSubtitle) {
        // Needs mContext from internalConstruct, which is why internalConstruct sets it first.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        mScreenDpi = metrics.densityDpi;
        mScreenDensity = metrics.density;
        // From API 17 getRealSize replaces the metrics size with the full display including system
        // bars; density and dpi still come from the metrics.
        if (Build.VERSION.SDK_INT > 16) {
            Point outSize = new Point();
            wm.getDefaultDisplay().getRealSize(outSize);
            mScreenWidth = outSize.x;
            mScreenHeight = outSize.y;
        }
        Logger.v(
                mTag,
                "updateScreenSize mScreenWidth="
                        + mScreenWidth
                        + ", mScreenHeight="
                        + mScreenHeight
                        + " density= "
                        + mScreenDensity
                        + " dpi density = "
                        + mScreenDpi);
        // Callers from configuration and focus changes pass false, because refreshChildViews
        // queues a subtitle update through mRefreshHandler.
        if (_updateSubtitle) updateSubtitleRendering();
    }

    /**
     * <p>Hide the subtitles views.</p>
     */
    public final void hideSubtitleViews() {
        // Each view is checked for null because this public method may run before
        // setupSubtitleRendering.
        if (mWv != null) {
            mWv.clear();
            mWv.setVisibility(GONE);
        }
        if (mTechoTextView != null) {
            mTechoTextView.setVisibility(GONE);
        }
        if (mTechoDVBImageView != null) {
            mTechoDVBImageView.setVisibility(GONE);
        }
        // Clearing the type map means removal events for subtitles shown earlier find no type and
        // change no view.
        if (mSubtitleTypes != null) {
            mSubtitleTypes.clear();
        }
    }

    /**
     * <p>Get the MediaCodecSurfaceView.</p>
     * @return MediaCodecSurfaceView instance.
     */
    protected final MediaCodecSurfaceView getSurfaceViewMediaCodec() {
        return mSurfaceViewMediaCodec;
    }

    /**
     * <p>Remove the media codec texture view.</p>
     */
    protected final void removeTextureViewCodec() {
        // The texture reference is dropped before GL is deselected, so nothing is left visible
        // until another surface is selected.
        if (mTextureViewMediaCodec != null) {
            removeView(mTextureViewMediaCodec);
            mTextureViewMediaCodec = null;
        }

        selectGlSurface(false);
    }

    /**
     * <p>Initialize the subtitles engine.</p>
     */
    protected final void setupSubtitleRendering() {
        // Runs only once per instance; mWv being set marks the whole subtitle set as built, and
        // the inner null checks repeat the guard.
        if (mWv == null) {
            Logger.e(
                    TAG_LOG_VOSurfaceViewVideo,
                    "createSubtitleRenderingWebView setupSubtitleRendering");

            // Created here, so handleSubtitleEvent needs this method to have run before it uses
            // the map.
            mSubtitleTypes = new HashMap<>(0);

            // always display subtitles above video
            LayoutParams pSubLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // The rendering view fills the layout and is added after the video surfaces, so it
            // draws above them; it starts GONE with the stored CSS applied.
            pSubLayout.addRule(ALIGN_PARENT_RIGHT, TRUE);
            pSubLayout.addRule(ALIGN_PARENT_TOP, TRUE);

            pSubLayout.width = LayoutParams.MATCH_PARENT;
            pSubLayout.height = LayoutParams.MATCH_PARENT;

            // WebView
            if (mWv == null) {
                mWv = new SubtitleRenderingView(mContext);
                addView(mWv, pSubLayout);

                mWv.setClickable(false);
                mWv.setFocusable(false);
                mWv.setEnabled(false);
                mWv.setBackgroundColor(Color.TRANSPARENT);
                mWv.clearFocus();

                mWv.setVisibility(GONE);
                mWv.setCustomCss(mSubtitleCssStyle);
            }

            // TextView
            if (mTechoTextView == null) {
                // Text view for the caption type handled by SubtitleConverter.renderCea608;
                // updateSubtitleRendering sets its padding and text size.
                mTechoTextView = new TextView(mContext);
                mTechoTextView.setVisibility(GONE);
                addView(mTechoTextView);
            }

            // ImageView, for image only subtitles
            if (mTechoDVBImageView == null) {
                // Image view for bitmap subtitles, pinned to the bottom with a height changed per
                // image in handleSubtitleEvent.
                LayoutParams pSubLayout2 = new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                pSubLayout2.addRule(ALIGN_PARENT_BOTTOM, TRUE);

                pSubLayout2.width = LayoutParams.MATCH_PARENT;
                pSubLayout2.height = LayoutParams.WRAP_CONTENT;

                mTechoDVBImageView = new ImageView(mContext);
                mTechoDVBImageView.setVisibility(GONE);
                mTechoDVBImageView.setImageBitmap(null);
                mTechoDVBImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                addView(mTechoDVBImageView, pSubLayout2);
            }

            // Applies margins and text size at once from the current view and video size.
            updateSubtitleRendering();
        }
    }

    /**
     * <p>Getters.</p>
     */
    protected final int getVideoHeight() {
        return mVideoHeight;
    }
    protected final int getVideoWidth() {
        return mVideoWidth;
    }

    /**
     * <p>Show the hiding surface over the player layouts.</p>
     */
    public void hidePlayerLayouts() {
        // Shows the placeholder and deselects GL and the MediaCodec SurfaceView without pausing
        // GL; the texture and Amlogic views are not touched.
        if (mHideSV != null) {
            Logger.d(mTag, "hidePlayerLayouts");
            mHideSV.setVisibility(VISIBLE);

            if (mVideoViewOpenGL != null) {
                mVideoViewOpenGL.setSurfaceSelected(false);
            }
            if (mSurfaceViewMediaCodec != null) {
                compressView(mSurfaceViewMediaCodec);
            }
        }
    }

    /**
     * <p>Getters.</p>
     */
    protected final float getPixelAspectRatio() {
        return mVideoRatio;
    }

    /**
     * <p>Is the surface valid to receive video data and render it?</p>
     * @return True if valid false if not.
     */
    public boolean isSurfaceValid(){
        // Valid means attached to a window and, when a GL surface exists, the GL surface also
        // reports itself still valid.
        Logger.d(mTag, "isSurfaceValid - attachedToWindow = " + mAttached);
        if (mVideoViewOpenGL != null) {
            Logger.d(mTag, "isSurfaceValid - mVideoViewOpenGL.stillValid() = " + mVideoViewOpenGL.isStillValid());
            return (mVideoViewOpenGL.isStillValid()&&mAttached);
        }
        else {
            return mAttached;
        }
    }

    /**
     * <p>Setters.</p>
     */
    protected final void setVideoPixelAspectRatio(float _ratio) {
        // A ratio of 0 is stored as 1, keeping the divisions in updateSubtitleRendering finite;
        // negative values are stored as given.
        Logger.d(mTag, "setVideoPixelAspectRatio ratio=" + _ratio);
        mVideoRatio = _ratio;
        if (0.0f == _ratio) {
            mVideoRatio = 1.0f;
        }
        updateSubtitleRendering();
    }

    /**
     * <p>Reconfigure the layouts according to the layout type.</p>
     * @param _layoutType Type of layout used.
     */
    protected final void reconfigureSurfaceLayouts(int _layoutType) {
        // Layout type 1 shows the texture view, 7 expands the SurfaceView and 6 shows the Amlogic
        // view. Any other type, or a matching view that does not exist yet, falls back to the
        // OpenGL surface.
        Logger.d(mTag, "reconfigureSurfaceLayouts codecType=" + _layoutType);
        try {
            boolean selectOpenGlSV = false;

            if (1 == _layoutType) {
                if (mTextureViewMediaCodec != null) {
                    mTextureViewMediaCodec.setVisibility(View.VISIBLE);
                } else {
                    selectOpenGlSV = true;
                }
            } else if (7 == _layoutType) {
                if (mSurfaceViewMediaCodec != null) {
                    decompressView(mSurfaceViewMediaCodec);
                } else {
                    selectOpenGlSV = true;
                }
            } else if (6 == _layoutType) {
                if (mVideoViewAmlogic != null) {
                    mVideoViewAmlogic.setVisibility(VISIBLE);
                } else {
                    selectOpenGlSV = true;
                }
            } else {
                selectOpenGlSV = true;
            }

            // The placeholder is hidden for every layout type once a surface has been picked.
            if (null != mHideSV) {
                // Hide the placeholder surface view
                mHideSV.setVisibility(View.INVISIBLE);
            }

            // Passing false compresses and pauses GL, so only the chosen codec view remains.
            selectGlSurface(selectOpenGlSV);

            // Demo mode is turned off whenever GL is chosen, which removes any demo banner via
            // showPlayerInfo.
            if (selectOpenGlSV) {
                setDemoMode(false);
            }

            // Posted so the remeasure runs after the visibility and params changes have been
            // handled on the main thread.
            post(
                    new Runnable() {
                        @Override
                        public void run() {
                            remeasureAndLayout();
                        }
                    });
        } catch (Exception e) {
            Logger.e(
                    mTag,
                    "reconfigureSurfaceLayouts - fails: " + e.getLocalizedMessage());
        }
    }

    /**
     * <p>Setters.</p>
     */
    protected final void setSubtitleViewSize(int _width, int _height) {
        // Does nothing before setupSubtitleRendering has created the renderer.
        if (mWv != null) mWv.setViewSize(_width, _height);
    }

    /**
     * <p>Change the display mode for video display.</p>
     * @param _mode New screen mode.
     * @param _videoWidth New video width.
     * @param _videoHeight New video height.
     */
    protected final void changeDisplayMode(int _mode, int _videoWidth, int _videoHeight) {
        Logger.d(mTag, "changeDisplayMode " + _mode + " " + _videoWidth + "x" + _videoHeight);

        // A negative mode keeps the stored mode and size but still pushes them to the active view
        // again, which acts as a plain refresh.
        if (_mode >= 0) {
            mCurrentDisplayMode = _mode;
            mVideoHeight = _videoHeight;
            mVideoWidth = _videoWidth;
        }

        // The Amlogic path updates subtitles directly, while the MediaCodec paths go through
        // mRefreshHandler so padding is applied first; with only GL nothing is pushed.
        if (null != mVideoViewAmlogic) {
            Logger.d(mTag, "changeDisplayMode for mVideoViewAmlogic ratio=" + mVideoRatio);
            mVideoViewAmlogic.setPixelAspectRatio(mVideoRatio);
            mVideoViewAmlogic.updateVideoLayout(mCurrentDisplayMode, mVideoWidth, mVideoHeight);
            updateSubtitleRendering();
        } else if (null != mTextureViewMediaCodec) {
            Logger.d(mTag, "changeDisplayMode for mTextureViewMediaCodec");

            ((MediaCodecTextureView) mTextureViewMediaCodec).setPixelAspectRatio(mVideoRatio);
            ((MediaCodecTextureView) mTextureViewMediaCodec).updateVideoLayout(mCurrentDisplayMode, mVideoWidth, mVideoHeight);

            mRefreshHandler.removeMessages(0);
            mRefreshHandler.sendMessage(Message.obtain(null, null));

        } else if (null != mSurfaceViewMediaCodec) {
            Logger.d(mTag, "changeDisplayMode for mSurfaceViewMediaCodec");
            mSurfaceViewMediaCodec.setPixelAspectRatio(mVideoRatio);
            mSurfaceViewMediaCodec.updateVideoLayout(mCurrentDisplayMode, mVideoWidth, mVideoHeight);

            mRefreshHandler.removeMessages(0);
            mRefreshHandler.sendMessage(Message.obtain(null, null));
        }

        // The parent is told about every call, including refresh-only calls with a negative mode.
        if (mVOSurfaceView != null) {
            mVOSurfaceView.onVideoLayoutChanged();
        }
    }

    /**
     * <p>Refresh the subtitles displayed according to the SDK event.</p>
     * @param _eventType Type of SDK event.
     * @param _subtitleId Subtitle ID.
     * @param _subtitle Subtitle instance containing all the data.
     */
    protected final void handleSubtitleEvent(
            int _eventType, int _subtitleId, VOSubtitle _subtitle) {
        Logger.d(TAG_LOG_VOSurfaceViewVideo, "handleSubtitleEvent " + _eventType + " - " + _subtitleId);

        // Called on every event so the map and all three subtitle views exist before either branch
        // uses them.
        setupSubtitleRendering();

        // Event 2100 shows a subtitle and event 2200 removes one by id; any other event only
        // triggers the setup above.
        if (2100 == _eventType) {
            if (_subtitle != null) {
                // The type is recorded before rendering, so a later 2200 for the same id picks the
                // right view even if rendering fails.
                mSubtitleTypes.put(_subtitleId, _subtitle.getType());

                // Each branch makes one view visible and hides the other two, so at most one
                // subtitle view shows at a time.
                if (_subtitle.getType() == 2) {
                    Logger.d(TAG_LOG_VOSurfaceViewVideo, "handleSubtitleEvent - CEA_608");

                    SubtitleConverter.renderCea608(_subtitle, mTechoTextView);

                    // redraw switch
                    mWv.setVisibility(GONE);
                    mTechoDVBImageView.setVisibility(GONE);
                    mTechoTextView.setVisibility(VISIBLE);

                } else if (5 == _subtitle.getType()) {
                    Logger.d(TAG_LOG_VOSurfaceViewVideo, "handleSubtitleEvent - Type_DVB");

                    // The previous bitmap is recycled before a new one replaces it, since only one
                    // image subtitle is shown at a time.
                    if (mTechoDVBImage != null) {
                        mTechoDVBImage.recycle();
                        mTechoDVBImage = null;
                    }
                    // The bitmap size comes from the subtitle's settings rectangle; a zero or
                    // negative width or height makes Bitmap.createBitmap throw
                    // IllegalArgumentException.
                    int width = _subtitle.getSettings().getRight() - _subtitle.getSettings().getLeft();
                    int height = _subtitle.getSettings().getBottom() - _subtitle.getSettings().getTop();
                    mTechoDVBImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    int imageSize = width * height;
                    // The data holds 4 bytes per pixel; fewer than width*height*4 bytes makes the
                    // indexed reads below throw IndexOutOfBoundsException. clear() resets position
                    // and limit so the copy reads from the start.
                    ByteBuffer bb = ByteBuffer.wrap(_subtitle.getData());
                    ((Buffer) bb).clear();

                    // For each pixel whose first byte is zero and whose second byte equals the
                    // marker value, the remaining three bytes are zeroed in place.
                    for (int i = 0; i < imageSize; i++) {
                        byte alpha = bb.get(i * 4);
                        byte red = bb.get(i * 4 + 1);

                        // if alpha == zero and red is 0x88 then alpha == red == green == blue == zero
                        if (alpha == 0x00 && red == (byte) 0x88) {
                            bb.put(i * 4 + 1, (byte) 0x00);
                            bb.put(i * 4 + 2, (byte) 0x00);
                            bb.put(i * 4 + 3, (byte) 0x00);
                        }
                    }
                    // The modified buffer is copied into the bitmap as raw pixel bytes.
                    mTechoDVBImage.copyPixelsFromBuffer(bb);

                    // Adapt subtitle ratio to surface display ratio
                    int desiredHeight = (int) ((double) mTechoDVBImageView.getWidth() / width * height);
                    // Keeps the image's shape at the view's width: a 720x100 image in a 1920 px
                    // wide view gets height 266. Before layout the width is 0, which gives height
                    // 0.
                    ViewGroup.LayoutParams layoutParams = mTechoDVBImageView.getLayoutParams();
                    layoutParams.height = desiredHeight;
                    mTechoDVBImageView.setLayoutParams(layoutParams);

                    mTechoDVBImageView.setImageBitmap(mTechoDVBImage);

                    // redraw switch
                    mTechoTextView.setVisibility(GONE);
                    mWv.setVisibility(GONE);
                    mTechoDVBImageView.setVisibility(VISIBLE);

                } else if (_subtitle.getType() == 6) {

                    // The cue from SubtitleConverter goes to the renderer under the subtitle id,
                    // which removal by id needs later.
                    SubtitleConverter.Cue ttml = SubtitleConverter.convert(_subtitle);

                    // Case of styled subtitles
                    if (_subtitle.getText() != null) {
                        // A non-null text on this type is passed on as the cue's style string, not
                        // shown as text.
                        String style = _subtitle.getText();
                        mWv.addStyledSubtitle(_subtitleId, ttml, style);
                        Logger.d(
                                TAG_LOG_VOSurfaceViewVideo,
                                "handleSubtitleEvent - new TTML subtitle = "
                                        + ttml.text
                                        + ", "
                                        + style);
                    }
                    // Normal TTML subtitles
                    else {
                        mWv.addSubtitle(_subtitleId, ttml);
                        Logger.d(
                                TAG_LOG_VOSurfaceViewVideo,
                                "handleSubtitleEvent - new TTML subtitle = " + ttml.text);
                    }
                    // redraw switch
                    mTechoTextView.setVisibility(GONE);
                    mTechoDVBImageView.setVisibility(GONE);
                    mWv.setVisibility(VISIBLE);

                } else if (_subtitle.getType() == 3) {
                    // The settings' position and alignment place this subtitle type inside the
                    // renderer.
                    SubtitleConverter.Cue dvb = SubtitleConverter.convert(_subtitle);

                    VOSubtitleSettingsAttributes settings =
                            _subtitle.getSettings();
                    mWv.addPositionedSubtitle(
                            _subtitleId, dvb, settings.getPosition(), settings.getAlignment());
                    // redraw switch
                    mTechoTextView.setVisibility(GONE);
                    mTechoDVBImageView.setVisibility(GONE);
                    mWv.setVisibility(VISIBLE);

                    Logger.d(
                            TAG_LOG_VOSurfaceViewVideo,
                            "handleSubtitleEvent - new subtitle = " + dvb.text + ", " + dvb.style);
                } else {
                    // All remaining types go to the renderer as unstyled cues.
                    SubtitleConverter.Cue wssn = SubtitleConverter.convert(_subtitle);

                    mWv.addSubtitle(_subtitleId, wssn);
                    // redraw switch
                    mTechoTextView.setVisibility(GONE);
                    mTechoDVBImageView.setVisibility(GONE);
                    mWv.setVisibility(VISIBLE);

                    Logger.d(
                            TAG_LOG_VOSurfaceViewVideo,
                            "handleSubtitleEvent - new subtitle = " + wssn.text + ", " + wssn.style);
                }
            } else {
                // A 2100 event without a subtitle hides every subtitle view without touching the
                // type map.
                mTechoTextView.setVisibility(GONE);
                mWv.setVisibility(GONE);
                mTechoDVBImageView.setVisibility(GONE);
            }
        } else if (2200 == _eventType) {
            // Ids never recorded, or cleared by hideSubtitleViews, give null and change no view.
            Integer type = mSubtitleTypes.get(_subtitleId);
            if (type != null) {
                if (2 == type) {
                    // redraw switch
                    mTechoTextView.setVisibility(GONE);
                } else if (5 == type) {
                    mTechoDVBImageView.setVisibility(GONE);
                    if (mTechoDVBImage != null) {
                        mTechoDVBImage.recycle();
                        mTechoDVBImage = null;
                    }
                } else {
                    // Subtitles kept in the renderer are removed individually by id; the text and
                    // image views hold a single subtitle and are simply hidden.
                    mWv.removeSubtitle(_subtitleId);
                }
            }
            // Always removed, so a repeated 2200 for the same id has no effect.
            mSubtitleTypes.remove(_subtitleId);
        }
    }

    /**
     * <p>Create the surface player.</p>
     * @param _codecType Decode type used.
     * @param _mainThread The main thread handler.
     */
    protected final void createSurfacePlayer(final int _codecType, final Handler _mainThread) {
        // Views are inserted at index 0, under any overlay. Codec 6 builds the Amlogic view only
        // when the library reports an Amlogic device, 1 builds the texture view, 7 builds the
        // SurfaceView; an existing view is reused.
        Logger.v(mTag, "createSurfacePlayer", _codecType, _mainThread);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        boolean bTextureMediaCodec = false;
        boolean bSurfaceMediaCodec = false;

        // On a device that is not Amlogic, codec type 6 builds no codec view, leaving GL as the
        // only surface.
        if (VOLibraryLoader.isAmlogic() && 6 == _codecType) {
            if (null == mVideoViewAmlogic) {
                Logger.d(mTag, "createSurfacePlayer AmLogic surface");
                mVideoViewAmlogic = new VOSurfaceViewAmlogic(mContext, mAttributeSet);
                mVideoViewAmlogic.setLayoutParams(params);
                this.addView(mVideoViewAmlogic, 0);
            } else {
                Logger.d(mTag, "createSurfacePlayer" + " use existing amlogic surface");
            }
        } else if (1 == _codecType) {
            if (null == mTextureViewMediaCodec) {
                // MediaCodec texture view

                Logger.d(mTag, "createSurfacePlayer MediaCodec textureview");

                // No SurfaceTexture is passed, so the texture view creates its own and reports it
                // through the listener.
                buildInternalMediaCodecTextureView(_mainThread, null);

                // After building the texture view, any SurfaceView codec is made invisible and
                // dropped below.
                bSurfaceMediaCodec = true;
            } else {
                Logger.d(
                        mTag,
                        "createSurfacePlayer use existing mediacodec textureview");
            }
        } else if (7 == _codecType) {
            if (mSurfaceViewMediaCodec == null) {
                // MediaCodec surface view
                Logger.d(mTag, "createSurfacePlayer Mediacodec surfaceview");

                buildInternalMediaCodecSurfaceView(_mainThread);
                // After building the SurfaceView, any texture view is made invisible and dropped
                // below.
                bTextureMediaCodec = true;
            } else {
                Logger.d(
                        mTag,
                        "createSurfacePlayer use existing mediacodec surfaceview");
            }
        }

        // The GL surface is added at index 0 after the codec view, so it sits below it in child
        // order.
        if (mVideoViewOpenGL == null) {
            // Always OpenGL
            Logger.d(mTag, "createSurfacePlayer OpenGL surface");
            mVideoViewOpenGL = new VOSurfaceViewOpenGL(mContext, mAttributeSet);
            mVideoViewOpenGL.setLayoutParams(params);

            this.addView(mVideoViewOpenGL, 0);
        } else {
            Logger.d(mTag, "createSurfacePlayer use existing gl surface");
        }

        // Compress the codec surface that was not instantiated
        if (bTextureMediaCodec) {
            // The dropped view stays a child of the layout but is invisible and no longer tracked
            // by the field.
            if (null != mTextureViewMediaCodec) {
                mTextureViewMediaCodec.setVisibility(INVISIBLE);
                mTextureViewMediaCodec = null;
            }
        }

        if (bSurfaceMediaCodec) {
            if (null != mSurfaceViewMediaCodec) {
                mSurfaceViewMediaCodec.setVisibility(INVISIBLE);
                mSurfaceViewMediaCodec = null;
            }
        }

        // Posted so the new children are measured after they are attached on the main thread.
        post(
                new Runnable() {
                    @Override
                    public void run() {
                        remeasureAndLayout();
                    }
                });

        // Secure flags are reapplied to the surfaces created here.
        setSecure(mSecure);
    }

    /**
     *
     * @return The overlay surfaceHolder.
     */
    public SurfaceHolder getHolder() {
        // internalConstruct always creates the overlay, so null only comes back if that did not
        // happen.
        if (mSurfaceView != null) {
            return mSurfaceView.getHolder();
        }
        return null;
    }

    /**
     *
     * @param _mainThread The main thread handler.
     */
    protected final void buildInternalMediaCodecSurfaceView(final Handler _mainThread) {
        // Does nothing if the view already exists. The new view starts compressed and only appears
        // when reconfigureSurfaceLayouts expands it for layout type 7.
        Logger.v(mTag, "buildInternalMediaCodecSurfaceView");
        if (null == mSurfaceViewMediaCodec) {
            mSurfaceViewMediaCodec = new MediaCodecSurfaceView(mContext, mAttributeSet);
            compressView(mSurfaceViewMediaCodec);
            mSurfaceViewMediaCodec
                    .getHolder()
                    .addCallback(
                            new SurfaceHolder.Callback() {
                                public void surfaceCreated(final SurfaceHolder holder) {
                                    Logger.d(mTag, "surfaceCreated mSurfaceViewMediaCodec");
                                    // Message 12002 carries the parent surface read at callback
                                    // time and runs at once on the surface callback thread via
                                    // dispatchMessage.
                                    Message msg = _mainThread.obtainMessage(12002, mVOSurfaceView);
                                    _mainThread.dispatchMessage(msg);
                                }

                                public void surfaceChanged(
                                        SurfaceHolder holder, int format, int width, int height) {}

                                public void surfaceDestroyed(SurfaceHolder holder) {
                                    Logger.d(mTag, "surfaceDestroyed mSurfaceViewMediaCodec");
                                }
                            });

            // The view gets its aspect ratio and a size clamped to the screen before it is added,
            // as in refreshChildViews.
            mSurfaceViewMediaCodec.setPixelAspectRatio(mVideoRatio);

            // Detect screen-size mismatch, that could cause aspect-ratio problems
            int vW = getWidth();
            int vH = getHeight();

            if ((mScreenHeight > mScreenWidth && vW > vH) || (mScreenHeight < mScreenWidth && vW < vH)) {
                Logger.w(
                        mTag,
                        "buildInternalMediaCodecSurfaceView: Detect screen and view mismatch, that"
                                + " could cause aspect-ratio problems");
            }

            int sW = mScreenWidth;
            int sH = mScreenHeight;
            mSurfaceViewMediaCodec.setViewSize(Math.min(sW, vW), Math.min(sH, vH));

            // Added at index 0 and then laid out synchronously, so the SurfaceView gets its first
            // size straight away.
            addView(mSurfaceViewMediaCodec, 0);
            remeasureAndLayout();
        }
    }

    /**
     *
     * @param _mainThread The main thread handler.
     * @param _surfaceTexture If not null the SurfaceTexture instance to get the raw data buffers.
     */
    protected final void buildInternalMediaCodecTextureView(final Handler _mainThread, Object _surfaceTexture) {
        Logger.v(mTag, "buildInternalMediaCodecTextureView", _surfaceTexture);

        // An existing texture view is removed first, so rebuilding replaces it instead of stacking
        // another one.
        if (mTextureViewMediaCodec != null) {
            removeView(mTextureViewMediaCodec);
        }

        MediaCodecTextureView design = new MediaCodecTextureView(mContext);

        // Reusing a passed SurfaceTexture lets decoding continue on the same texture in the new
        // view.
        if (null != _surfaceTexture) {
            design.setSurfaceTexture((SurfaceTexture) _surfaceTexture);
        }

        design.setSurfaceTextureListener(
                new TextureView.SurfaceTextureListener() {

                    public void onSurfaceTextureAvailable(
                            final SurfaceTexture newSurfaceTexture, final int width, final int height) {
                        // Every available callback is reported, whether or not a texture is
                        // already cached.
                        Logger.d(
                                TAG_LOG_VOSurfaceViewVideo,
                                "onSurfaceTextureAvailable - surfaceTexture = "
                                        + newSurfaceTexture
                                        + ", mSavedSurfaceTexture = "
                                        + mSavedSurfaceTexture);

                        handleSurfaceTextureAvailable(_mainThread, newSurfaceTexture);
                    }

                    // Returning false while a texture is cached tells TextureView not to release
                    // it, so the decoder's output survives the view being destroyed.
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                        Logger.d(
                                TAG_LOG_VOSurfaceViewVideo,
                                "onSurfaceTextureDestroyed - surfaceTexture = "
                                        + surfaceTexture
                                        + ", mSavedSurfaceTexture = "
                                        + mSavedSurfaceTexture);

                        // keep the surface texture while it is still referenced
                        return mSavedSurfaceTexture == null;
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(
                            final SurfaceTexture newSurfaceTexture, final int param2, final int param3) {
                        Logger.d(
                                TAG_LOG_VOSurfaceViewVideo,
                                "onSurfaceTextureSizeChanged - surfaceTexture = "
                                        + newSurfaceTexture);

                        // The size-changed and updated callbacks report the texture only when none
                        // is cached, covering cases where the available callback did not arrive.
                        if (mSavedSurfaceTexture == null) {
                            Logger.d(
                                    TAG_LOG_VOSurfaceViewVideo,
                                    "onSurfaceTextureSizeChanged: texture is"
                                            + " available now");

                            handleSurfaceTextureAvailable(_mainThread, newSurfaceTexture);
                        }
                    }

                    public void onSurfaceTextureUpdated(final SurfaceTexture surfaceTexture) {
                        if (mSavedSurfaceTexture == null) {
                            Logger.d(
                                    TAG_LOG_VOSurfaceViewVideo,
                                    "onSurfaceTextureUpdated: texture is available now");

                            handleSurfaceTextureAvailable(_mainThread, surfaceTexture);
                        }
                    }
                });

        // A texture that is already available before the listener was set would get no callback,
        // so it is reported here.
        if (design.isAvailable() && mSavedSurfaceTexture == null) {
            Logger.d(
                    TAG_LOG_VOSurfaceViewVideo,
                    "buildInternalMediaCodecTextureView - texture is already available");

            handleSurfaceTextureAvailable(_mainThread, design.getSurfaceTexture());
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        design.setLayoutParams(params);

        // Apply a near-identity horizontal scale to the texture view
        design.setScaleX(1.00001f);

        Logger.d(TAG_LOG_VOSurfaceViewVideo, "buildInternalMediaCodecTextureView add view");
        // The field is set only after the view is added, so refreshChildViews then treats the
        // texture view as active.
        addView(design, 0);
        mTextureViewMediaCodec = design;

        // The view is configured and laid out immediately, without waiting for a size change.
        refreshChildViews();
        remeasureAndLayout();
    }

    /**
     * <p>Show the advertising information on the screen.</p>
     * @param _info Advertising data
     */
    protected final void showAdInformation(VOPlayer.AdInformation _info) {
        // Needs setupSubtitleRendering to have run first, since it uses the renderer without a
        // null check.
        mWv.showAdInformation(_info);
        mWv.setVisibility(VISIBLE);
    }

    /**
     * <p>Show a text infotainment banner.</p>
     * @param _text The text to display.
     */
    protected final void showPlayerInfo(String _text) {
        Logger.d(mTag, "showPlayerInfo");

        // In demo mode a null text shows "DEMO" instead of removing the banner.
        if (mDemo && _text == null) {
            _text = "DEMO";
        }

        // A null text removes the banner; a new text on an existing banner only changes the text,
        // keeping the first size.
        if (mTextView != null && _text == null) {
            removeView(mTextView);
            mTextView = null;
        } else if (mTextView == null && _text != null) {
            // The banner size is a percentage of the view size in pixels. For example, a 1000 px
            // view gives 850 px.
            int percentWidth = 85;
            int percentHeight = 98;
            // Example: a 1280x720 view gives a 1088x705 banner with a 14 px top and 25 px left
            // margin, integer division dropping fractions.
            int textWidth = (getWidth() * percentWidth / 100);
            int textHeight = (getHeight() * percentHeight / 100);
            int rWidth = textWidth;
            int rHeight = textHeight;

            mTextView = new TextView(mContext);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
            params.width = rWidth;
            params.height = rHeight;

            params.topMargin = getHeight() * 2 / 100;
            params.leftMargin = getWidth() * 2 / 100;

            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            mTextView.setTextColor(0xFFFFFFFF);
            mTextView.setShadowLayer(1.0F, 0.0F, 0.0F, 0xFF000000);

            addView(mTextView, params);
        }

        // Every non-null text reaches the banner, whether it was just created or reused.
        if (_text != null) {
            mTextView.setText(_text);
        }
    }

    /**
     * <p>Setters.</p>
     */
    protected final void setFingerprintBitmap(
            ByteBuffer _raw, int _width, int _height, int _top, int _left) {
        // The old fingerprint view is always removed first; a null buffer just leaves none.
        Logger.d(mTag, "setFingerprintBitmap");

        if (mImageView != null) {
            removeView(mImageView);
            mImageView = null;
        }

        if (_raw != null) {
            // Only the view is scaled: 100x50 at density 2.0 gives a 200x100 view, while the
            // bitmap stays 100x50 and the ImageView scales it.
            int rWidth =
                    Math.round(_width * mScreenDensity); // the requested width and height are scaled by the screen density
            int rHeight = Math.round(_height * mScreenDensity);

            mImageView = new ImageView(mContext);
            mImageView.setImageBitmap(null);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
            params.width = rWidth;
            params.height = rHeight;

            // Top and left are percentages of this view: _top 10 on a 1080 px high view gives a
            // 108 px margin.
            params.topMargin = getHeight() * _top / 100;
            params.leftMargin = getWidth() * _left / 100;

            addView(mImageView, params);

            // The buffer must hold at least width*height*4 bytes for copyPixelsFromBuffer to fill
            // the ARGB_8888 bitmap.
            mLogoBitmap = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
            mLogoBitmap.copyPixelsFromBuffer(_raw);
            mImageView.setImageBitmap(mLogoBitmap);
        }
    }

	@Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // isSurfaceValid reports false until this runs.
        mAttached = true;
        Logger.d(mTag, "onAttachedToWindow()");
    }

	@Override
    protected void onConfigurationChanged(Configuration newConfig) {
        Logger.v(
                mTag,
                "onConfigurationChanged orientation=" + newConfig.orientation);
        super.onConfigurationChanged(newConfig);

        // Without window focus the refresh waits for onWindowFocusChanged(true), which repeats the
        // same two calls.
        if (mWindowHasFocus) {
            updateScreenSize(false);
            refreshChildViews();
        }
    }


	@Override
    protected void onDetachedFromWindow() {
        // Cleared before the superclass detaches, so isSurfaceValid already reports false during
        // detachment.
        mAttached = false;
        super.onDetachedFromWindow();
        Logger.d(mTag, "onDetachedFromWindow()");
    }

    /**
     * <p>Invoked when the size changes.</p>
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Logger.v(
                mTag,
                "onSizeChanged w=" + w + ", h=" + h + ", oldw=" + oldw + ", oldh=" + oldh);

        // Each size change pushes the new size to the active video view and queues a padding and
        // subtitle refresh.
        refreshChildViews();
    }
    /**
     * <p>Invoked when the window has focus.</p>
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Stored for onConfigurationChanged; regaining focus rereads the screen size since it may
        // have changed while unfocused.
        mWindowHasFocus = hasFocus;
        if (hasFocus) {
            updateScreenSize(false);
            refreshChildViews();
        }
    }

    /**
     * <p>Setters.</p>
     */
    protected final void setDemoMode(boolean _demo) {
        // Only a real change touches the banner: turning on with no banner shows "DEMO", turning
        // off removes whatever banner is shown.
        if (_demo != mDemo) {
            mDemo = _demo;
            showPlayerInfo(null);
        }
    }
    protected final boolean hasAmlogicSurface() {
        return mVideoViewAmlogic != null;
    }

    /**
     * <p>Getters.</p>
     */
    protected final View getTextureViewCodec() {
        return mTextureViewMediaCodec;
    }

    /**
     * <p>Set the background for all the components.</p>
     */
    @Override
    public void setBackground(Drawable _drawable) {
        // Passes the drawable to the Amlogic, SurfaceView codec and GL views only; this layout's
        // own background and the texture view are not changed here.
        if (mVideoViewAmlogic != null) {
            mVideoViewAmlogic.setBackground(_drawable);
        }

        if (mSurfaceViewMediaCodec != null) {
            mSurfaceViewMediaCodec.setBackgroundDrawable(_drawable);
        }

        if (mVideoViewOpenGL != null) {
            mVideoViewOpenGL.setBackgroundDrawable(_drawable);
        }
    }

    /**
     * <p>Setters.</p>
     */
    public void setParentSurface(VOSurfaceView _parent) {
        mVOSurfaceView = _parent;
    }

    /**
     * <p>Set the secure surface flag where necessary.</p>
     * @param _secure Set to true to secure the surface.
     */
    public void setSecure(boolean _secure) {
        // Per-surface secure flags are set from API 17 except when the release string is exactly
        // "4.2"; the window flag below is handled on every API level.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1
                && !android.os.Build.VERSION.RELEASE.equals("4.2")) {
            if (null != mVideoViewAmlogic) {
                mVideoViewAmlogic.setSecure(_secure);
            }

            if (null != mVideoViewOpenGL) {
                mVideoViewOpenGL.setSecure(_secure);
            }

            if (null != mSurfaceViewMediaCodec) {
                mSurfaceViewMediaCodec.setSecure(_secure);
            }
        }

        // Setting or clearing FLAG_SECURE on the window needs an Activity context; any other
        // Context fails the cast, which is only logged.
        try {
            if (_secure) {
                ((Activity) mContext).getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                    ((Activity) mContext).getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (ClassCastException e) {
            Logger.w(
                TAG_LOG_VOSurfaceViewVideo,
                "WARNING: the surface cannot be secured! INTEGRATION MUST BE CHANGED,"
                + " THE ACTIVITY MUST BE PASSED TO THE CONSTRUCTOR OF THE SURFACE");
        }

        // Stored even when the window flag could not be set, so later surfaces still get the
        // per-surface flag.
        mSecure = _secure;
    }

    /**
     * <p>Setters.</p>
     */
    public void setSubtitleCustomCSSStyling(String _style) {
        // Kept so a renderer created later by setupSubtitleRendering starts with the same CSS.
        mSubtitleCssStyle = _style;
        if (mWv != null) {
            mWv.setCustomCss(_style);
        }
    }

    /**
     * <p>Force subtitle overlay position (Top or Bottom of the screen).</p>
     * @param _uiontop Set to true to set the subtitles ontop of the UI.
     */
    public void setUIOnTop(boolean _uiontop) {
        mTopUi = _uiontop;
        Logger.d(mTag,"setUIOnTop " + _uiontop + ", pbtm " + mPbtm);
        if(mWv != null) {
            // Subtitles go on top only when requested and the video inset is under 50 px; e.g. an
            // inset of 30 keeps them on top, 120 does not.
            if(_uiontop && mPbtm < 50)
                mWv.setUiOnTop(true);
            else
                mWv.setUiOnTop(false);
        }
    }

    /**
     * <p>Set the subtitles delay.</p>
     */
    protected final void setSubtitleDelay(int _delay) {
        // Needs setupSubtitleRendering to have run, since the renderer is used without a null
        // check.
        mWv.setDelay(_delay);
    }

    @Override
    public String toString() {
        // Includes the per-instance tag so log lines can tell instances apart.
        return mTag + " - super=" + super.toString();
    }

    /**
     * <p>Set the video size.</p>
     */
    protected final void setVideoSize(int _width, int _height) {
        // Only the subtitle layout uses the new size here; the video views receive it through
        // changeDisplayMode.
        mVideoWidth = _width;
        mVideoHeight = _height;
        updateSubtitleRendering();

        if (mVOSurfaceView != null) {
            mVOSurfaceView.onVideoLayoutChanged();
        }
    }

    /**
     * <p>Rebuild the OpenGL surface.</p>
     */
    protected final void rebuildGlSurface(final Handler _mainThread) {
        Logger.d(mTag, "rebuildGLSurface");

        // Without a handler nothing is rebuilt, since the new surface could not report creation.
        if (_mainThread == null) {
            return;
        }

        // The old surface is hidden at once but removed on a later main-thread pass, outside the
        // current layout or callback flow.
        if (mVideoViewOpenGL != null) {
            Logger.d(mTag,"rebuildGLSurface - remove previous GLSurface");
            mVideoViewOpenGL.setVisibility(INVISIBLE);

            post(
                    new Runnable() {
                        // The field initializer runs when the Runnable is created, before
                        // mVideoViewOpenGL is reassigned, so it holds the old surface.
                        VOSurfaceViewOpenGL previousGlSurface = mVideoViewOpenGL;

                        @Override
                        public void run() {
                            removeView(previousGlSurface);
                        }
                    });
        }
        mVideoViewOpenGL = null;
        mVideoViewOpenGL = new VOSurfaceViewOpenGL(mContext, mAttributeSet);
        mVideoViewOpenGL
                .getHolder()
                .addCallback(
                        new SurfaceHolder.Callback() {

                            @Override
                            public void surfaceCreated(final SurfaceHolder _holder) {
                                // Message 12000 reports the new GL surface with the parent surface
                                // as its object, delivered at once via dispatchMessage.
                                Message msg = _mainThread.obtainMessage(12000, mVOSurfaceView);
                                _mainThread.dispatchMessage(msg);
                            }

                            @Override
                            public void surfaceChanged(SurfaceHolder _holder, int _format, int _width, int _height) {}

                            @Override
                            public void surfaceDestroyed(SurfaceHolder _holder) {}
                        });

        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
        rl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        rl.height = ViewGroup.LayoutParams.MATCH_PARENT;

        // Unlike in createSurfacePlayer, the new GL surface is added full size and uncompressed at
        // index 0, then laid out synchronously.
        addView(mVideoViewOpenGL, 0, rl);
        remeasureAndLayout();

        // Secure flags are reapplied so the new GL surface matches the current setting.
        setSecure(mSecure);
    }

    /**
     * <p>Getters.</p>
     */
    protected final VOSurfaceViewOpenGL getGlSurfaceView() {
        // Returns the surface created by createSurfacePlayer or the latest rebuildGlSurface, or
        // null before either runs.
        return mVideoViewOpenGL;
    }
}
/** @endcond */
