/*
 * Decodes the thumbnails of the select grids from the assets on a background worker. One
 * DecodeImgReq is made per tab and position and given a listener. Its execute runs a two-pass
 * decode and, unless cancelled, reports the bitmap through IOnDecodeImgDoneListener; the bitmap is
 * null when reading the asset fails. The listener runs on whatever thread calls execute, so one
 * that touches views has to pass the result to the main thread. matchs lets the worker spot a
 * request for the same cell that is already queued or running.
 */
package com.obvovia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.obvovia.util.DecodeReq;
import com.obvovia.util.Match4Req;

import java.io.IOException;
import java.io.InputStream;

/**
 * Thumbnail decoding for the select grids, run on the DecodeThread.
 */
public class DecodeImgHelper {

	/**
	 * type and position repeat the request's own, so the receiver can tell which cell the bitmap
	 * belongs to; the bitmap may be null.
	 */
	public interface IOnDecodeImgDoneListener {
		void IOnDecodeImgDone(int type, int position, Bitmap bitmap);
	}

	/**
	 * Decodes the thumbnail at one position of one tab to about width x width, with the lock
	 * badge over its top right corner when that item is locked.
	 */
	public static class DecodeImgReq implements DecodeReq, Match4Req {
		private Activity mActivity;
		private int mType;
		private int mPosition;
		private int mWidth;
		private IOnDecodeImgDoneListener mListener;
		/**
		 * cancel is called from another thread than execute, and volatile makes the new value
		 * visible to the worker.
		 */
		private volatile boolean mCanceled = false;

		public DecodeImgReq(Activity activity, int type, int position, int width) {
			mActivity = activity;
			mType = type;
			mPosition = position;
			mWidth = width;
		}

		public void setDecodeImgDone(IOnDecodeImgDoneListener listener) {
			mListener = listener;
		}

		@Override
		public boolean matchs(DecodeReq ts) {
			if (!(ts instanceof DecodeImgReq)) {
				return false;
			}
			DecodeImgReq other = (DecodeImgReq) ts;
			return other.mType == mType && other.mPosition == mPosition;
		}

		@Override
		public void cancel() {
			mCanceled = true;
		}

		@Override
		public void execute() {
			// Skips the decode for a request cancelled while it was still queued.
			if (mCanceled) {
				return;
			}
			Bitmap bmp = decode();
			// Checked again after decoding, because a cancel that arrives mid-decode cannot stop
			// it; the finished bitmap is then dropped instead of delivered.
			if (!mCanceled && mListener != null) {
				mListener.IOnDecodeImgDone(mType, mPosition, bmp);
			}
		}

		private Bitmap decode() {
			String path;
			// Any type other than BACK and UP reads from the down folder.
			switch (mType) {
			case DrawActivity.TAB_TYPE_BACK:
				path = "thumbs/back/" + DrawActivity.mLeftBackThumbIds[mPosition];
				break;
			case DrawActivity.TAB_TYPE_UP:
				path = "thumbs/up/" + DrawActivity.mMiddleUpThumbIds[mPosition];
				break;
			default:
				path = "thumbs/down/" + DrawActivity.mRightDownThumbIds[mPosition];
				break;
			}
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first pass reads only the image size. The stream is closed and opened again
				// because that pass has consumed it.
				opts.inJustDecodeBounds = true;
				InputStream in = mActivity.getAssets().open(path);
				BitmapFactory.decodeStream(in, null, opts);
				in.close();

				// The sample size is chosen from the size just read and the wanted width, so large
				// assets are shrunk while decoding.
				opts.inSampleSize = DrawActivity.ImageAdapter.computeSampleSize(opts, mWidth);
				opts.inJustDecodeBounds = false;
				// The bitmap must be mutable, or the Canvas below could not draw the badge into
				// it.
				opts.inMutable = true;
				in = mActivity.getAssets().open(path);
				Bitmap bmp = BitmapFactory.decodeStream(in, null, opts);
				in.close();

				if (bmp != null && DrawActivity.toShowLock(mType, mPosition)) {
					Bitmap lock = DrawActivity.mLockBmp;
					// The badge's left edge sits at bitmap width minus badge width, on the top
					// row: a 120-wide thumbnail with a 30-wide badge gets it at x 90.
					new Canvas(bmp).drawBitmap(lock, bmp.getWidth() - lock.getWidth(), 0, null);
				}
				return bmp;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
	}
}
