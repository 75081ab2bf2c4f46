/*
 * Turns raw touches on the view given to the constructor into higher-level callbacks: a horizontal
 * drag, a vertical drag on the left or right side, gesture end, single tap and double tap. The
 * constructor installs a touch listener that passes every event to a GestureDetector. The
 * detector's scroll callback classifies the drag and reports start and current coordinates to the
 * GestureListener. Three flags, shared by that callback and the touch listener, fix the
 * classification for the rest of a gesture and are cleared on ACTION_UP or ACTION_CANCEL. While no
 * listener is set, callbacks are skipped.
 */
package com.xh.lib.camera.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.lib.camera.util.ScreenUtils;

public class GestureControl {
    public Context mContext;
    private View mView;
    private GestureDetector mGestureDetector;
    private View mGesturebleView;
    private boolean isGestureEnable = true;
    private boolean isInHorizenalGesture = false;
    private boolean isInRightGesture = false;
    private boolean isInLeftGesture = false;
    private GestureListener mGestureListener;
    /**
     * Scroll handling decides the gesture kind once per touch sequence and then keeps reporting in
     * that kind until the touch listener clears the flags.
     */
    private final GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {
        private float mXDown;

        @Override
        public boolean onDown(MotionEvent e) {
            AppMethodBeat.i(5409);
            // Keeps the down x so the left or right choice in onScroll depends on where the finger
            // first touched, not where it is now.
            mXDown = e.getX();
            AppMethodBeat.o(5409);
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            AppMethodBeat.i(5408);
            // When gestures are disabled, scroll returns false and no flag changes; taps and
            // onGestureEnd are still delivered.
            if (isGestureEnable && e1 != null && e2 != null) {
                // 做事件分发
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    // 已经处于左右两侧的上下调节时，不再切换为水平手势
                    if (!isInLeftGesture && !isInRightGesture) {
                        // The flag stays set for the whole gesture. For example, a first step with
                        // distanceX 12 and distanceY 3 makes it horizontal, and a later step with
                        // distanceX 1 and distanceY 10 still reports horizontal.
                        isInHorizenalGesture = true;
                    }
                } else {
                    if (isInHorizenalGesture) {
                        // DO NOTHING
                    }

                }
                if (isInHorizenalGesture) {
                    if (mGestureListener != null) {
                        // Passes the down x and the current x, not the per-step distance, so the
                        // listener gets the total drag each time.
                        mGestureListener.onHorizontalDistance(e1.getX(), e2.getX());
                    }
                } else {
                    // A vertical drag whose start is neither left nor right reports nothing, yet
                    // the method still returns true.
                    if (ScreenUtils.isInLeft(mContext, (int) mXDown)) {
                        // Setting this blocks a later switch to horizontal in the same gesture.
                        isInLeftGesture = true;
                        if (mGestureListener != null) {
                            mGestureListener.onLeftVerticalDistance(e1.getY(), e2.getY());
                        }
                    } else if (ScreenUtils.isInRight(mContext, (int) mXDown)) {
                        isInRightGesture = true;
                        if (mGestureListener != null) {
                            mGestureListener.onRightVerticalDistance(e1.getY(), e2.getY());
                        }
                    }
                }
                AppMethodBeat.o(5408);
                return true;
            } else {
                AppMethodBeat.o(5408);
                return false;
            }

        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    public GestureControl(Context context, View view) {
        AppMethodBeat.i(10984);
        mContext = context;
        mGesturebleView = view;
        init();
        AppMethodBeat.o(10984);
    }


    public void setView(View view) {
        mView = view;
    }

    private void init() {
        AppMethodBeat.i(10987);
        mGestureDetector = new GestureDetector(mContext, mOnGestureListener);
        mGesturebleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                AppMethodBeat.i(11370);
                // The end callback and reset run before the detector sees the event, so
                // onGestureEnd fires on every up or cancel, taps included.
                int actioon = motionEvent.getAction();
                // 手势结束
                if (actioon == MotionEvent.ACTION_UP || actioon == MotionEvent.ACTION_CANCEL) {
                    if (mGestureListener != null) {
                        mGestureListener.onGestureEnd();
                    }
                    // 重置手势状态
                    isInLeftGesture = false;
                    isInRightGesture = false;
                    isInHorizenalGesture = false;
                }
                // onDown returns true, so the detector accepts the down event and the view keeps
                // receiving the rest of the sequence.
                boolean result =  mGestureDetector.onTouchEvent(motionEvent);
                AppMethodBeat.o(11370);
                return result;
            }
        });
        // The detector confirms a single tap only after the double-tap timeout passes, so a double
        // tap does not also report a single tap.
        mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                AppMethodBeat.i(10526);
                if (mGestureListener != null) {
                    mGestureListener.onSingleTap();
                }
                AppMethodBeat.o(10526);
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                AppMethodBeat.i(10527);
                if (mGestureListener != null) {
                    mGestureListener.onDoubleTap();
                }
                AppMethodBeat.o(10527);
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                return false;
            }
        });
        AppMethodBeat.o(10987);
    }

    /**
     * 是否可以响应手势
     */
    void enableGesture(boolean enable) {
        // Only scroll handling reads this flag.
        isGestureEnable = enable;
    }

    void setOnGestureControlListener(GestureListener gestureListener) {
        mGestureListener = gestureListener;
    }

    public interface GestureListener {
        void onHorizontalDistance(float x1, float x2);

        void onLeftVerticalDistance(float x1, float x2);

        void onRightVerticalDistance(float x1, float x2);

        void onGestureEnd();


        void onSingleTap();

        void onDoubleTap();
    }
}
