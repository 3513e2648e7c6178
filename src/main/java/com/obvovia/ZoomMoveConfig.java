/*
 * Holds the pan offset, zoom level and rotation shared by a view and its touch handler, and
 * reports changes through Observable. The pan, zoom and rotation setters mark the object changed
 * only when the value differs, so a later notifyObservers call reaches observers only after such a
 * change. The scale setters and the 180 flag never mark it.
 */
package com.obvovia;

import java.util.Observable;

public class ZoomMoveConfig extends Observable {

    // Pan and zoom values
    private float mZ;
    private int mPanX;
    private int mPanY;
    private float mRotate = 0;

    private int mScaleX = 0;
    private int mScaleY = 0;
    private boolean mChange180c = false;

    public void reset() {
        setPosX(0);
        setPosY(0);
        setScaleX(0);
        setScaleY(0);
        // Observers hear the reset only if position or zoom really changed; rotation is left as it
        // is.
        setZ(0.55f);
        notifyObservers();
    }

    public void setChange180c(boolean change) {
        mChange180c = change;
    }

    public boolean getChange180c() {
        return mChange180c;
    }

    public void setScaleX(int x) {
        mScaleX = x;
    }

    public int getScaleX() {
        return mScaleX;
    }

    public void setScaleY(int y) {
        mScaleY = y;
    }

    public int getScaleY() {
        return mScaleY;
    }

    public int getPosLeftX() {
        return mPanX;
    }

    public int getPosTopY() {
        return mPanY;
    }

    public float getZ() {
        return mZ;
    }

    public void setPosX(int x) {
        if (x != mPanX) {
            mPanX = x;
            setChanged();
        }
    }

    public void setPosY(int y) {
        if (y != mPanY) {
            mPanY = y;
            setChanged();
        }
    }

    public void setZ(float z) {
        if (z != mZ) {
            mZ = z;
            setChanged();
        }
    }

    /**
     * Keeps the full zoom on one axis and shrinks the other by the aspect quotient: with zoom 0.55
     * and quotient 2, X gets 0.55 and Y gets 0.275.
     */
    public float getZoomX(float aspectQuotient) {
        return Math.min(mZ, mZ * aspectQuotient);
    }

    public float getZoomY(float aspectQuotient) {
        return Math.min(mZ, mZ / aspectQuotient);
    }

    public float getRotate() {
        return mRotate;
    }

    public void setRotate(float r) {
        if (r != mRotate) {
            mRotate = r;
            setChanged();
        }
    }

}
