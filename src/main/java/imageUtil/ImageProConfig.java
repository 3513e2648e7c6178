/*
 * Holds alpha, saturation and hue settings and applies them when redrawing a bitmap. Setters clamp
 * integers to 0..255 and map them to factors, where the midpoint 127 means 1.0. handleImage copies
 * the source, optionally mirrored, onto a new ARGB bitmap through one shared Paint. The hue and
 * saturation matrices persist between calls, so only the matrix for the given type is rebuilt
 * while the other keeps its last value.
 */
package imageUtil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.obvovia.DrawActivity;
import com.obvovia.util.MyLog;

public class ImageProConfig {
	/**最大的图片像素值*/
	public static final int MAX_VALUE = 255;
	/**中间的像素值*/
	public static final int MIDDLE_VALUE = 127;
	/**色调范围*/
	public static final int HUE_RANGE_VALUE = 45;
	
	Paint mPaint;
	private ColorMatrix mAllMatrix;
	private ColorMatrix mSaturationMatrix;
	private ColorMatrix mHueMatrix;
	private int mAlphaValue = 215;
	private float mSaturationValue = 1;
	private int mSaturationValueInt = MIDDLE_VALUE;
	private float mHueValue = 1;
	private int mHueValueInt = MIDDLE_VALUE;

	public ImageProConfig(DrawActivity drawActivity) {
		mPaint = new Paint();
		init(drawActivity);
	}

	private void init(DrawActivity context) {
		mPaint.setAntiAlias(true);
		mPaint.setAlpha(mAlphaValue);
	}
	
	public void resetValues(){
		// The stored matrices are left as they are; each takes the defaults only when handleImage
		// rebuilds its type.
		setAlpha(215);
		mSaturationValue = 1;	//0-2	
		mHueValue = 1;
		mSaturationValueInt = MIDDLE_VALUE;
		mHueValueInt = MIDDLE_VALUE;
	}
	
	public void setSaturation(int value){
		int valueInt = adjustValue(value);
		mSaturationValueInt = valueInt;
		// Example: 254 gives 2.0, 127 gives 1.0, and 0 gives 0.0, which is grayscale in
		// ColorMatrix.setSaturation.
		mSaturationValue = valueInt*1.0f/MIDDLE_VALUE;  //0-2
	}
	
	public int getSaturationInt(){
		return mSaturationValueInt;
	}
	
	public void setHue(int value){
		// Hue is clamped to 82..172, so the per-channel scale stays between about 0.65 and 1.35.
		if (value > MIDDLE_VALUE + HUE_RANGE_VALUE) {
			value = MIDDLE_VALUE + HUE_RANGE_VALUE;
		}
		if (value < MIDDLE_VALUE - HUE_RANGE_VALUE) {
			value = MIDDLE_VALUE - HUE_RANGE_VALUE;
		}
		mHueValueInt = value;
		mHueValue = 1.0f*value/(MIDDLE_VALUE);
	}
	
	public int getHueInt(){
		return mHueValueInt;
	}
	
	public void setAlpha(int value){
		mAlphaValue = adjustValue(value);
		mPaint.setAlpha(mAlphaValue);
	}
	
	public int getAlpha(){
		return mAlphaValue;
	}
	
	/**
	 * 处理图片效果
	 * @param bm
	 * @param type 效果类型
	 * @param mirror 是否水平镜像
	 * @return 返回处理后的bitmap
	 */
	public Bitmap handleImage(Bitmap bm, int type, boolean mirror){
		Bitmap bmp = null;
		Canvas canvas = null;
		if (bm == null) {
		} else {
			bmp = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(),
					Bitmap.Config.ARGB_8888);
			Matrix matrix = new Matrix();
			if(mirror){
				// Scaling x by -1 flips the image horizontally; createBitmap shifts the result
				// back to the origin.
				matrix.postScale(-1, 1);
			}else{
				matrix.postScale(1, 1);
			}	 
			Bitmap rotatebmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false); 
			canvas = new Canvas(bmp);
			
			// The matrices are created lazily as identity, so a type not yet applied leaves colors
			// unchanged.
			if (mAllMatrix == null) {
				mAllMatrix = new ColorMatrix();
			}
			if (mSaturationMatrix == null) {
				mSaturationMatrix = new ColorMatrix();
			}
			if (mHueMatrix == null) {
				mHueMatrix = new ColorMatrix();
			}
			
			switch (type) {
			case DrawActivity.SATURATION:		//饱和度
				mSaturationMatrix.reset();
				mSaturationMatrix.setSaturation(mSaturationValue);
				break;
			case DrawActivity.ALPHA:		//透明度
				mPaint.setAlpha(mAlphaValue);
				break;
				
			case DrawActivity.HUE:		//色调
				mHueMatrix.reset();
				mHueMatrix.setScale(mHueValue, mHueValue, mHueValue, 1);
				MyLog.v("hue = " + mHueValue);

				break;

			default:
				break;
			}
			// The composite is rebuilt on every call, hue first and then saturation, so the last
			// saved matrix of the other type still applies. Alpha comes from the paint itself, not
			// from the filter.
			mAllMatrix.reset();
			mAllMatrix.postConcat(mHueMatrix);
			mAllMatrix.postConcat(mSaturationMatrix);
			mPaint.setColorFilter(new ColorMatrixColorFilter(mAllMatrix));
			
			if(!rotatebmp.isRecycled()){
				canvas.drawBitmap(rotatebmp, 0, 0, mPaint);	
			}
		}
		return bmp;
	}
	
	/**
	 * Example: 300 becomes 255 and -5 becomes 0.
	 */
	private int adjustValue(int value){
		if(value > MAX_VALUE){
			value = MAX_VALUE;
		}
		if(value < 0){
			value = 0;
		}
		return value;
	}

}
