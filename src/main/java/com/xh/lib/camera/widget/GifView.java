/*
 * Draws a GIF resource frame by frame, scaled to fit and centred, and counts completed plays.
 * setGifResource decodes a Movie or, failing that, a single bitmap. play and
 * setCurrentAnimationTime set mStartTime so that uptime minus it is the position within the
 * current play. Each onDraw while playing calls advance, which moves that position on, wraps it
 * into the next play or stops at the last one. onDraw then schedules the next frame, so the
 * animation runs only while draws keep coming.
 */
package com.xh.lib.camera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * GIF player
 * <p>Plays a GIF resource a given number of times (-1 or 0: endlessly) and then tells the
 * listener. The picture keeps its aspect ratio, centred. When the platform cannot decode the GIF
 * the first frame is shown as a still picture and one play lasts one second.
 */
@SuppressWarnings("deprecation")
public class GifView extends View {

    private static final int STILL_DURATION = 1000;

    private Movie mMovie;
    private Bitmap mStill;
    private int mTimes = -1;
    private int mPlayed;
    private boolean mPlaying;
    private long mStartTime;
    /** Position (ms) within the current play. */
    private int mCurrentAnimationTime;
    private OnPlayFinishedListener mListener;

    public interface OnPlayFinishedListener {
        void onFinished();
    }

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifResource(int resId) {
        mMovie = null;
        mStill = null;
        try (InputStream is = getResources().openRawResource(resId)) {
            mMovie = Movie.decodeStream(is);
        } catch (Exception e) {
            mMovie = null;
        }
        // A stream that Movie cannot decode, or one with zero length, falls back to a still first
        // frame whose play lasts STILL_DURATION.
        if (mMovie == null || mMovie.duration() <= 0) {
            mMovie = null;
            mStill = BitmapFactory.decodeResource(getResources(), resId);
        }
        mCurrentAnimationTime = 0;
        mPlayed = 0;
        requestLayout();
        invalidate();
    }

    /**
     * How many times to play; -1 or 0 plays endlessly.
     */
    public void setTimes(int times) {
        mTimes = times;
    }

    public void setListener(OnPlayFinishedListener listener) {
        mListener = listener;
    }

    public void play() {
        if (mPlaying) return;
        mPlaying = true;
        // Backdating the start by the current position resumes where pause left off: paused at 400
        // ms, the next draw reads 400 ms plus the time since play.
        mStartTime = SystemClock.uptimeMillis() - mCurrentAnimationTime;
        invalidate();
    }

    public void pause() {
        mPlaying = false;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public int getCurrentAnimationTime() {
        return mCurrentAnimationTime;
    }

    /**
     * Jumps to the given position (ms) of the current play; 0 also restarts the play count.
     */
    public void setCurrentAnimationTime(int currentAnimationTime) {
        mCurrentAnimationTime = Math.max(0, currentAnimationTime);
        // The raw argument is compared here, so a negative value is clamped to 0 but does not
        // reset the count.
        if (currentAnimationTime == 0) mPlayed = 0;
        mStartTime = SystemClock.uptimeMillis() - mCurrentAnimationTime;
        invalidate();
    }

    private int duration() {
        return mMovie != null ? mMovie.duration() : STILL_DURATION;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With nothing loaded the natural size is 0 by 0, and resolveSize then follows the
        // layout's constraints.
        int w = mMovie != null ? mMovie.width() : (mStill != null ? mStill.getWidth() : 0);
        int h = mMovie != null ? mMovie.height() : (mStill != null ? mStill.getHeight() : 0);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPlaying) advance();
        int w = mMovie != null ? mMovie.width() : (mStill != null ? mStill.getWidth() : 0);
        int h = mMovie != null ? mMovie.height() : (mStill != null ? mStill.getHeight() : 0);
        if (w <= 0 || h <= 0) return;
        // Fits the whole picture: a 200x100 GIF in a 400x400 view gets scale min(2, 4) = 2, is
        // drawn 400x200, and is moved down (400 - 200) / 2 = 100 to centre it.
        float scale = Math.min((float) getWidth() / w, (float) getHeight() / h);
        int count = canvas.save();
        canvas.translate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
        canvas.scale(scale, scale);
        if (mMovie != null) {
            mMovie.setTime(mCurrentAnimationTime);
            mMovie.draw(canvas, 0, 0);
        } else {
            canvas.drawBitmap(mStill, 0, 0, null);
        }
        canvas.restoreToCount(count);
        // The next frame is requested only while playing, so pause simply stops the redraw loop.
        if (mPlaying) postInvalidateOnAnimation();
    }

    private void advance() {
        int duration = duration();
        long elapsed = SystemClock.uptimeMillis() - mStartTime;
        if (elapsed < duration) {
            mCurrentAnimationTime = (int) elapsed;
            return;
        }
        // A play has ended here. With mTimes 3, the third ended play stops the animation; -1 or 0
        // never satisfies mTimes > 0.
        mPlayed++;
        if (mTimes > 0 && mPlayed >= mTimes) {
            // The last frame stays on screen once the plays are done.
            mCurrentAnimationTime = duration - 1;
            mPlaying = false;
            if (mListener != null) mListener.onFinished();
            return;
        }
        // Moving the start one duration forward and taking the remainder keeps a late frame in
        // step. With duration 1000 and 2300 ms elapsed, the start moves by 1000 and the position
        // is 1300 % 1000 = 300.
        mStartTime += duration;
        mCurrentAnimationTime = (int) ((SystemClock.uptimeMillis() - mStartTime) % duration);
    }
}
