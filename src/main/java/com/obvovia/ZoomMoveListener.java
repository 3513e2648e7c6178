/*
 * Turns touch gestures on a view into changes of a shared ZoomMoveConfig: one finger drags the pan
 * offset and two fingers pinch the zoom. Each move writes the new values and then calls
 * notifyObservers, so observers update once per event. The last touch point and the finger gap are
 * kept between events, and setZoomState must be called before any move event reaches onTouch.
 */
package com.obvovia;

import android.view.MotionEvent;
import android.view.View;

public class ZoomMoveListener implements View.OnTouchListener {
    // Last touch X value
    private int mX;
    // Last touch Y value
    private int mY;
    // Space between two points
    private float mGap;

    public enum ControlType {PAN, ZOOM}

    // Zoom Data
    private ZoomMoveConfig mState;

    public void setZoomState(ZoomMoveConfig state) {
        mState = state;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        int pointCount = event.getPointerCount();
        if (pointCount == 1) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mX = x;
                    mY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = x - mX;
                    int dy = y - mY;
                    mState.setPosX(mState.getPosLeftX() + dx);
                    mState.setPosY(mState.getPosTopY() + dy);

                    mState.notifyObservers();
                    mX = x;
                    mY = y;
                    break;
            }
        }
        if (pointCount == 2) {
            int x0 = (int) event.getX(0);
            int y0 = (int) event.getY(0);
            int x1 = (int) event.getX(1);
            int y1 = (int) event.getY(1);
            float gap = getGap(x0, x1, y0, y1);
            switch (action) {

                case MotionEvent.ACTION_MOVE:
                    // The gap change is taken relative to the old gap and used as a power of 5: a
                    // gap going from 100 to 150 gives 0.5, so the zoom grows by about 2.24.
                    float dgap = (gap - mGap) / mGap;
                    mState.setZ(mState.getZ() * (float) Math.pow(5, dgap));

                    mState.notifyObservers();
                    mGap = gap;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_2_DOWN:
                    mGap = gap;
                    break;
                // When one of two fingers lifts, the other finger becomes the last touch point, so
                // the next single-finger move pans from there without a jump.
                case MotionEvent.ACTION_POINTER_1_UP:
                    mX = x1;
                    mY = y1;
                    break;
                case MotionEvent.ACTION_POINTER_2_UP:
                    mX = x0;
                    mY = y0;
                    break;
            }
        }
        return true;
    }

    private float getGap(int x0, int x1, int y0, int y1) {
        return (float) Math.pow(Math.pow(x0 - x1, 2) + Math.pow(y0 - y1, 2),
                0.5);
    }

    /**
     * Converts a vector to whole degrees from 0 to 359: atan2 gives -90 for (0, -1), and adding
     * 360 before the modulo turns that into 270.
     */
    private static int angle(float x, float y) {
        float angle = (float) (Math.atan2(y, x) / Math.PI * 180);//用反正切函数求出角度
        int jiaodu = Math.round(angle);
        jiaodu = (jiaodu + 360) % 360;
        return jiaodu;
    }
}
