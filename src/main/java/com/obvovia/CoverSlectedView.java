package com.obvovia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * One overlay layer over the background. It draws its overlay where the ZoomMoveConfig it
 * observes puts it, and redraws whenever that config notifies.
 */
public class CoverSlectedView extends View implements Observer {
	private Bitmap mBitmap;
	private ZoomMoveConfig mState;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public CoverSlectedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setZoomState(ZoomMoveConfig state) {
		if (mState != null) {
			mState.deleteObserver(this);
		}
		mState = state;
		mState.addObserver(this);
		invalidate();
	}

	/**
	 * Keeps the processed overlay; null clears the layer.
	 */
	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	@Override
	public void update(Observable observable, Object data) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap != null && mState != null) {
			canvas.drawBitmap(mBitmap, getOverlayMatrix(0, 0), mPaint);
		}
	}

	/**
	 * Zoom 1 fits the overlay into the view keeping its aspect; the scale values stretch it by
	 * percent, the rotation turns it about its centre, and the pan moves that centre from the
	 * view's centre. The result is shifted by (dx, dy).
	 */
	private Matrix getOverlayMatrix(float dx, float dy) {
		float q = ((float) mBitmap.getWidth() / mBitmap.getHeight()) / ((float) getWidth() / getHeight());
		float width = getWidth() * mState.getZoomX(q) * (100 + mState.getScaleX()) / 100f;
		float height = getHeight() * mState.getZoomY(q) * (100 + mState.getScaleY()) / 100f;
		Matrix matrix = new Matrix();
		matrix.setScale(width / mBitmap.getWidth(), height / mBitmap.getHeight());
		matrix.postTranslate(-width / 2, -height / 2);
		matrix.postRotate(mState.getRotate());
		matrix.postTranslate(getWidth() / 2f + mState.getPosLeftX() + dx,
				getHeight() / 2f + mState.getPosTopY() + dy);
		return matrix;
	}

	/**
	 * The scale at which a bitmap fitted into this view keeping its aspect is shown.
	 */
	private float getFitScale(Bitmap bg) {
		return Math.min((float) getWidth() / bg.getWidth(), (float) getHeight() / bg.getHeight());
	}

	public int getBitmapWidth(Bitmap bg) {
		return Math.round(bg.getWidth() * getFitScale(bg));
	}

	public int getBitmapHeight(Bitmap bg) {
		return Math.round(bg.getHeight() * getFitScale(bg));
	}

	/**
	 * Returns a mutable copy of bm, the background at the size it shows on screen, with this
	 * layer's overlay drawn where it stands over that background; bm itself when the layer is
	 * empty. The view fills the screen, so its own size stands for the screen's.
	 */
	public Bitmap getDrawBitmap(Bitmap bm, BitmapDrawable bgDrawable, int screenWidth, int screenHeight) {
		if (mBitmap == null) {
			return bm;
		}
		Bitmap bg = bgDrawable.getBitmap();
		float left = (getWidth() - getBitmapWidth(bg)) / 2f;
		float top = (getHeight() - getBitmapHeight(bg)) / 2f;
		Bitmap result = bm.copy(Bitmap.Config.ARGB_8888, true);
		new Canvas(result).drawBitmap(mBitmap, getOverlayMatrix(-left, -top), mPaint);
		return result;
	}
}
