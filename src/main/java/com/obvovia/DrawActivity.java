/*
 * Lets the user place decorative overlay images over a background picture, adjust them, and save
 * or share the result. onCreate decodes the background (from a content Uri, a "path" extra or a
 * "selectImg" bitmap extra) downscaled toward the screen size, and builds the menu, paint,
 * colour-slider, picker and help popups. It then starts a worker thread that loads the first
 * overlay asset and posts MESSAGE_INIT, whose handler builds the zoom state and touch listeners.
 * mFrontEditType picks which of the two overlay slots receives every button, slider and paint
 * action; only the picker listener changes it. Picker thumbnails are decoded on one shared
 * DecodeThread and held in a static LruCache, and onDestroy dismisses the popups, recycles the
 * bitmaps, clears the cache and stops the thread.
 */
package com.obvovia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.obvovia.google.free.R;
import com.obvovia.util.AppRater;
import com.obvovia.util.DecodeThread;
import com.obvovia.util.FileUtil;
import com.obvovia.util.LruCache;
import com.obvovia.viewpaper.FixedTabsAdapter;
import com.obvovia.viewpaper.FixedTabsView;
import com.mobclick.android.MobclickAgent;

import imageUtil.ImageProConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Serves as the click listener for every toolbar button and the edit popup's return button, and as
 * the change listener for all three sliders; onClick dispatches on view id and onProgressChanged
 * on the SeekBar tag.
 */
public class DrawActivity extends Activity implements OnClickListener,OnSeekBarChangeListener{
	static final String TAG = "====DRAW====";
	private DisplayMetrics mDisplayMetrics;
	private Context mContext;
	private TranslateAnimation mDisplayAnimation;
	
	// back image 
	ImageView mBgImageView;
	/**
	 * Wraps mBgBitmap; it is shown in mBgImageView and is also passed to each slot's getDrawBitmap
	 * when a save or share composes the final image.
	 */
	public BitmapDrawable bgDrawable;
	/**
	 * The background as decoded in onCreate; a scaled copy of it is the base of every saved or
	 * shared image, and onDestroy recycles it.
	 */
	private Bitmap mBgBitmap = null;
	private EditText mSaveEditText = null;
	/**
	 * The file-name dialog built by showSavePicEditDialog; each call replaces it with a new
	 * dialog, and its buttons dismiss whichever one this field holds.
	 */
	private Dialog mDialog = null;
	// decoded overlay bitmaps, one for each edit type
	private int mFrontEditType = 0;
	private Bitmap mPicOriginalBitmap[] = new Bitmap[EDIT_TYPE_TOTAL];
	
	/**
	 * Parallel per-slot arrays indexed by EDIT_TYPE_*: the view drawing the overlay, its touch
	 * listener, its zoom/move/flip state and its colour settings.
	 */
	private CoverSlectedView mPicCoverSelectedView[] = new CoverSlectedView[EDIT_TYPE_TOTAL];
	private ZoomMoveListener mPicZoomListener[] = new ZoomMoveListener[EDIT_TYPE_TOTAL];
	private ZoomMoveConfig mPicZoomMoveConfig[] = new ZoomMoveConfig[EDIT_TYPE_TOTAL];
	private ImageProConfig mPicProConfig[] = new ImageProConfig[EDIT_TYPE_TOTAL];
	
	private static final String FileType = ".jpg";
	/**
	 * Built once when the class loads, from the external storage root at that moment.
	 */
	private static final String SAVE_PATH = Environment.getExternalStorageDirectory() + "/scanner/";
	/**
	 * The share path writes to this name on every share, so each share replaces the previous
	 * temporary file.
	 */
	private static final String TEMP_PIC_NAME = "temp";
	private static final int MESSAGE_INIT = 0;
	private ProgressBar mLoadingProBar;
	/**
	 * One decode thread for all three picker adapters; onCreate starts it before any adapter can
	 * queue requests, and onDestroy calls doExit on it.
	 */
	private DecodeThread mThread = new DecodeThread();
	
	private Button mBtnUp;
	private ImageButton mBtnMenu;
	public ImageButton mBtnEditOk;
	private Button mBtnRotateLeft;
	private Button mBtnRotateRight;
	private Button mBtnScaleX;
	private Button mBtnScaleY;
	private ImageButton mBtnPaintSelect;
	
	private SeekBar mEditAlphaSeekBar;
	private SeekBar mEditSaturationSeekBar;
	private SeekBar mEditHueSeekBar;

	private FixedTabsView mFixedTabs;
	private FixedTabsAdapter mFixedTabsAdapter;
	private ViewPager mPager;
	private ExamplePagerAdapter mPagerAdapter;
	
	private View mMenuView;
	private PopupWindow mMenuPopupWindow;	
	private MenuItemData mMenuItemData;	
	private GridView mMenuGrid;
	private GridViewAdapter mMenuGridViewAdapter;
	
	private View mPaintView;	
	private PopupWindow mPaintPopupWindow;
	private MenuItemData mPaintItemData;	
	private GridView mPaintGrid;
	private GridViewAdapter mPaintGridViewAdapter;
	
	private View mEditPopupView;	
	private PopupWindow mEditPopupWindow;
	
	private View mSelectView;
	private PopupWindow mSelectPopupWindow;
	private static GridView mSelectPopupGrid[];
	private ImageAdapter mPopupSelectViewAdapter[];

	private View mHelpPopupView; 
	private PopupWindow mHelpPopup;

	/**
	 * Static, so it is shared by every ImageAdapter and outlives a single activity instance until
	 * onDestroy clears it; keys are the tab type followed by the position as a string, e.g. type 2
	 * position 7 gives "27".
	 */
	private static LruCache<String, Bitmap> mLruCache;
	
	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs on
	 * the UI thread and may touch views posted to from the worker.
	 */
	private Handler handler = new Handler(){
    	@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_INIT:
				// The spinner shown in onCreate stays up until the first overlay has been read and
				// this message arrives.
				mLoadingProBar.setVisibility(View.GONE);
				// Builds a fresh zoom state and touch listener for both layers.
				// mPicOriginalBitmap[EDIT_TYPE_DOWN] has not been loaded yet at this point.
				for(int i = 0; i < EDIT_TYPE_TOTAL; i++){
					// Each slot gets a fresh state here, so any earlier zoom, rotate or flip is
					// discarded.
					mPicZoomMoveConfig[i] = new ZoomMoveConfig();
					mPicZoomMoveConfig[i].reset();
					mPicCoverSelectedView[i].setZoomState(mPicZoomMoveConfig[i]);
					// handleImage with flag -1 renders the slot's original bitmap with its current
					// colour settings and flip flag; for the DOWN slot the original is still null
					// here.
					mPicCoverSelectedView[i].setImage(mPicProConfig[i].handleImage(mPicOriginalBitmap[i], -1, mPicZoomMoveConfig[mFrontEditType].getChange180c()));
					mPicZoomListener[i] = new ZoomMoveListener();
					// The listener and the view receive the same ZoomMoveConfig instance, so
					// gestures change the state the view draws from.
					mPicZoomListener[i].setZoomState(mPicZoomMoveConfig[i]);
				}
				
				// At startup only the UP layer receives touches; mSelectListener later moves the
				// listener to whichever slot was picked and clears it from the other.
				mPicCoverSelectedView[EDIT_TYPE_UP].setOnTouchListener(mPicZoomListener[EDIT_TYPE_UP]);

				break;

			default:
				break;
			}
			
		}
    };
	
	/**
	 * Compared with the clicked grid position, so each value must match the item's place in the
	 * menu grid.
	 */
	private static final int MENU_ITEM_SAVE			= 0;
	private static final int MENU_ITEM_SHARE		= 1;
	private static final int MENU_ITEM_BUY			= 2;	
	private static final int MENU_ITEM_HELP			= 3;
	private static final int MENU_ITEM_ADD_LOCK		= 4;
	
	/**
	 * Change the select tab index
	 * */
	public static final int TAB_TYPE_UP				= 1; 
	/**
	 * Tab values double as ViewPager page positions and indices into mSelectPopupGrid and
	 * mPopupSelectViewAdapter: BACK is page 0, UP page 1, DOWN page 2.
	 */
	public static final int TAB_TYPE_DOWN			= 2;		
	public static final int TAB_TYPE_BACK			= 0; 
	/**
	 * Page count passed to ExamplePagerAdapter and size of the picker arrays.
	 */
	public static final int TAB_TYPE_TOTAL			= 3;		
	
	/**
	 * Edit type, index into the overlay arrays
	 * */
	public static final int EDIT_TYPE_UP			= 0; 
	public static final int EDIT_TYPE_DOWN			= 1;		
	/**
	 * Sizes all per-slot arrays; the BACK and DOWN tabs both load into the EDIT_TYPE_DOWN slot, so
	 * only two overlays exist at once.
	 */
	public static final int EDIT_TYPE_TOTAL			= 2;		

	/**
	 * initPopEdit tags each SeekBar with one of these, and onProgressChanged dispatches on them.
	 */
	public static final int SATURATION 				= 1;
	/**
	 * Stored as each SeekBar's tag; onProgressChanged unboxes the tag and also passes it to
	 * handleImage as the changed setting.
	 */
	public static final int ALPHA 					= 2;
	public static final int HUE 					= 3;
	
	/**
	 * Positions in the paint popup grid, dispatched in initPopPaint's click listener.
	 */
	public static final int PAINT_ITEM_MOVEZOOM		= 0;
	public static final int PAINT_ITEM_COLOR	 	= 1;
	public static final int PAINT_ITEM_ROTATE180 	= 2;
	
	/**
	 * toShowLock locks an item only while this is true; no code here changes it.
	 */
	private static boolean mShowLock = true;
	/**
	 * The first N positions of each tab are free and positions at or above N open the buy dialog;
	 * with 5 for the UP tab, positions 0 to 4 load and position 5 onward are locked.
	 */
	public static int mRightDownUnlockNum = 2;
	public static int mLeftBackUnlockNum = 2;
	public static int mMiddleUpUnlockNum = 5;
	
	/**
	 * Asset names under images/up/; array order is grid order, and entry 0 is the overlay loaded
	 * at startup.
	 */
	public static String[] mMiddleUpThumbIds = {
			"t1.png","t2.png","t9.png","t11.png","t13.png","t3.png","t4.png","t5.png","t6.png","t7.png","t8.png","t10.png",
			"t12.png","t14.png","t15.png","t16.png","t17.png","t18.png","t19.png","t20.png","t21.png","t22.png","t23.png",
			"t24.png","t25.png","t26.png","t27.png","t28.png","t29.png","t30.png","t31.png","t32.png"};
	
	/**
	 * Asset names under images/down/, shown on the DOWN tab.
	 */
	public static String[] mRightDownThumbIds ={
		"b1.png","b2.png","b3.png","b4.png","b5.png","b6.png","b7.png","b8.png","b9.png","b10.png","b11.png","b12.png",
		"b13.png","b14.png","b15.png","b16.png","b17.png","b18.png","b19.png","b20.png","b21.png","b22.png","b23.png",
		"b24.png","b25.png","b26.png","b27.png","b28.png"
	};
	
	/**
	 * Asset names under images/back/, shown on the BACK tab.
	 */
	public static String[] mLeftBackThumbIds = {
		"a1.png","a2.png","a3.png","a4.png","a5.png","a6.png","a7.png","a8.png","a9.png","a10.png","a11.png","a12.png",
		"a13.png","a14.png","a15.png","a16.png","a17.png","a18.png","a19.png","a20.png","a21.png","a22.png","a23.png",
		"a24.png","a25.png"};

	/**
	 * Static and decoded only while null, so it is loaded once and kept across activity instances.
	 */
	public static Bitmap mLockBmp = null;
	/**
	 * The remaining steps depend on order: the ImageProConfig objects exist before initPopEdit
	 * fires slider callbacks, the popups exist before the intent is read, and the worker thread
	 * starts last.
	 */
	public void onCreate(Bundle savedInstanceState) {
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);// android表示没有标题栏的风格
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);//信息全屏显示
		// requestWindowFeature has to run before setContentView, which is why the window setup
		// comes first here.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.draw_activity);
		
		// Slides a view from one of its own heights above down to its resting place over 300 ms.
		mDisplayAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mDisplayAnimation.setDuration(300);
		
		mContext = this;
		// Lets AppRater record this launch.
		AppRater.app_launched(this);
		Display dp = getWindowManager().getDefaultDisplay();
		mDisplayMetrics = new DisplayMetrics();  
        dp.getMetrics(mDisplayMetrics);
        
        // Screens of 150 dpi or less get an LruCache capacity of 20, denser screens 60.
        if(mDisplayMetrics.densityDpi <= 150){
        	Log.v(TAG, "smallDpi = " + mDisplayMetrics.densityDpi);
        	mLruCache = new LruCache<String, Bitmap>(20);
        	
        }else{
        	Log.v(TAG, "highDpi = " + mDisplayMetrics.densityDpi);
        	mLruCache = new LruCache<String, Bitmap>(60);
        }
        
        mThread.start();
        
        mLoadingProBar = (ProgressBar) findViewById(R.id.progress_large);
        // Shown until MESSAGE_INIT hides it.
        mLoadingProBar.setVisibility(View.VISIBLE);
		mBtnUp = (Button) findViewById(R.id.up);
		mBtnMenu = (ImageButton) findViewById(R.id.menu);
		mBtnRotateLeft = (Button) findViewById(R.id.rotate_left);
		mBtnRotateRight = (Button) findViewById(R.id.rotate_right);
		mBtnScaleX = (Button) findViewById(R.id.scale_x);
		mBtnScaleY = (Button) findViewById(R.id.scale_y);
		mBtnPaintSelect = (ImageButton) findViewById(R.id.paintselect);
		
		mBtnPaintSelect.setOnClickListener(this);
		mBtnUp.setOnClickListener(this);
		mBtnMenu.setOnClickListener(this);
		mBtnRotateLeft.setOnClickListener(this);
		mBtnRotateRight.setOnClickListener(this);
		mBtnScaleX.setOnClickListener(this);
		mBtnScaleY.setOnClickListener(this);
		
		mPicCoverSelectedView[EDIT_TYPE_UP] = (CoverSlectedView)findViewById(R.id.up_view);
		mPicCoverSelectedView[EDIT_TYPE_DOWN]= (CoverSlectedView)findViewById(R.id.down_view);
		
		// Each slot starts with alpha 127; initPopEdit then calls setProgress(235) on the alpha
		// slider, which through onProgressChanged sets slot mFrontEditType (0) to 235, while the
		// DOWN slot keeps 127 until resetSeekBar runs for it.
		for(int i = 0; i < EDIT_TYPE_TOTAL; i++){
			mPicProConfig[i] = new ImageProConfig(this);
			mPicProConfig[i].setAlpha(127);
		}
		initPopMenu();
		initPopPaint();
		initPopEdit();
		// Creates mPopupSelectViewAdapter, which onResume dereferences, so it has to run in
		// onCreate.
		initSelectPopWindow();
		initHelpPopWindow();
		
		Intent intent = getIntent();
		
		// The background comes from the intent's data Uri if present, else a "path" extra, else a
		// "selectImg" bitmap in the extras; with none of these the activity finishes.
		Uri data = intent.getData();
		if(data != null){
			ContentResolver cr = this.getContentResolver();  
	
	        try {  
	            // 先将图片大小信息输出  
	            BitmapFactory.Options opts = new BitmapFactory.Options();  
	            // This first pass fills only outWidth and outHeight without allocating pixels.
	            opts.inJustDecodeBounds = true;  
	            InputStream instream = cr.openInputStream(data);  
	            BitmapFactory.decodeStream(instream, null, opts);  
	            if(instream != null) {  
	                try {  
	                    instream.close();  
	                } catch (IOException e) {  
	                    e.printStackTrace();  
	                }  
	            }
	            // 获取屏幕的宽和高  
	            DisplayMetrics dm = new DisplayMetrics();  
	            getWindowManager().getDefaultDisplay().getMetrics(dm);  
				
	            // The longer screen side is the target for the image's dominant dimension.
	            int longerWidth = dm.widthPixels > dm.heightPixels ? dm.widthPixels: dm.heightPixels;
				
	            // Example: a 3264x2448 photo has ratio 1.33; on an 800x1280 portrait screen
	            // ratioScreen is 0.625, so the width branch gives inSampleSize 3264/1280 = 2 and
	            // the decode yields 1632x1224.
	            float ratio = (float)opts.outWidth / (float)opts.outHeight;
	            float ratioScreen = (float)dm.widthPixels / (float)dm.heightPixels;
	            
	            Log.v("TAG","opts.outWidth\t = " + opts.outWidth);
	            Log.v("TAG","opts.outHeight\t = " + opts.outHeight);
	            
	            // For a source wider than 1280 pixels the orientation stops following the sensor.
	            if(opts.outWidth > 1280){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
				}
	            
	            //图片太大时，缩放到合适大小
	            if(ratio > ratioScreen){
	            	// Integer division, so a source smaller than the screen gives 0, which
	            	// BitmapFactory treats as 1; a non-power-of-two value is rounded down by the
	            	// decoder to a power of two.
	            	opts.inSampleSize = opts.outWidth / longerWidth;
	            	// outWidth and outHeight are decode outputs, so these assignments only affect
	            	// the following log lines; the real decode overwrites them.
	            	opts.outWidth = longerWidth;
	            	opts.outHeight = (int)(opts.outWidth / ratio);
	            }else{
	            	opts.inSampleSize = opts.outHeight / longerWidth;
	            	opts.outHeight = longerWidth;
	            	opts.outWidth = (int)(opts.outHeight * ratio);
	            }
	            
	            Log.v("TAG","opts.outWidth = " + opts.outWidth);
	            Log.v("TAG","opts.outHeight = " + opts.outHeight);
	            
	            opts.inJustDecodeBounds = false;  
	            
	            // The bounds pass consumed the first stream, so the Uri is opened again for the
	            // real decode.
	            instream = cr.openInputStream(data);  
	            try {
	            	// On OutOfMemoryError a toast is shown and finish is requested, but onCreate
	            	// keeps going with mBgBitmap still null.
	            	mBgBitmap = BitmapFactory.decodeStream(instream, null, opts);  
				} catch (OutOfMemoryError e) {
					//内存不够时按返回退出
		        	Toast.makeText(getApplicationContext(), getResources().getString(R.string.exceedsize),Toast.LENGTH_LONG).show();
		        	finish();
				}
	            
	            if(instream != null) {  
	                try {  
	                    instream.close();  
	                } catch (IOException e) {  
	                    e.printStackTrace();  
	                }  
	            }  

	        } catch (FileNotFoundException e) {  
	            e.printStackTrace();  
	        }  
		}else{
			
			if(intent.getStringExtra("path") != null) {
				// A file path goes through getBitmapFromPath, which applies the same screen-based
				// scaling as the Uri branch.
				mBgBitmap = getBitmapFromPath(intent.getStringExtra("path"));
			}else{
				Bundle bundle = intent.getExtras();
				
				if(null != bundle) {
					// The extras may carry a ready Bitmap under "selectImg", used without
					// rescaling.
					mBgBitmap = (Bitmap)bundle.get("selectImg"); 
				}else{
					// finish does not end onCreate; the rest of the method still runs with
					// mBgBitmap null.
					finish();
				}
			}
		}
		
		// BitmapDrawable's bitmap-only constructor, given the bitmap that was decoded above.
		bgDrawable = new BitmapDrawable(mBgBitmap);
		mBgImageView = (ImageView)findViewById(R.id.mainpic);
		mBgImageView.setImageDrawable(bgDrawable);
		
		if(mLockBmp == null) {
			mLockBmp = BitmapFactory.decodeResource(getResources(), R.drawable.flag_buy);
		}
		
		// Reads the first UP asset off the UI thread into slot mFrontEditType, then always posts
		// MESSAGE_INIT, even after an IOException, so the spinner is hidden and the slot state is
		// built either way.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Read our data from the assets
					BufferedInputStream buf = new BufferedInputStream(getApplicationContext().getAssets().open("images/up/" + mMiddleUpThumbIds[0]));
					// Reads the asset one byte at a time into a 323200-byte buffer, XOR-ing each
					// byte with thisKey.hashCode(), of which only the low 8 bits survive the cast
					// to byte; the first i stored bytes are then decoded.
					byte[] data = new byte[323200] ;
					int c;
					int i = 0;
					String thisKey = "RightReserve";
					// Any exception during the read ends the loop and keeps the bytes read so far.
					try{
						while((c = buf.read()) != -1){
							data[i++] = (byte) (thisKey.hashCode()^c) ;
						}
					}catch(Exception e){

						
					}
					if (buf != null) {
						buf.close();
					}			
					
					// Written on the worker thread; the handler reads this slot once the message
					// sent below is processed.
					mPicOriginalBitmap[mFrontEditType] = BitmapFactory.decodeByteArray(data, 0, i);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				Message msg = new Message(); 
				msg.what = MESSAGE_INIT; 
				handler.sendMessage(msg);
			}
		}).start();
    }
	
	public void onStart() {
		super.onStart();
	}
	
	protected void onResume() {
		super.onResume();
		// mItemWidth and mDefaultBitmap are static in ImageAdapter, so calling this on adapter 0
		// updates the cell size and placeholder for all three tabs.
		mPopupSelectViewAdapter[0].updateItemWidth();
		
		// The analytics agent and AppRater track the visible period; onPause closes it with the
		// matching calls.
		MobclickAgent.onResume(this);  
		AppRater.recordPlayBegin(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);  
		AppRater.recordPlayFinish(this);
	}
	
	/**
	 * Redraws the pager and rebinds all three picker grids so thumbnails and lock state are
	 * redrawn.
	 */
	public void usePreferenceUpdateUI() {
		mPager.invalidate();
		mPopupSelectViewAdapter[0].notifyDataSetChanged();
		mPopupSelectViewAdapter[1].notifyDataSetChanged();
		mPopupSelectViewAdapter[2].notifyDataSetChanged();
		mSelectPopupGrid[0].invalidate();
		mSelectPopupGrid[1].invalidate();
		mSelectPopupGrid[2].invalidate();
	}
	
	AlertDialog mBuyDialog = null;
	private void onBuyClick() {
		showBuyDialog();
	}
	
	/**
	 * Builds a new dialog on every call and stores it in mBuyDialog, which the button handlers use
	 * to dismiss it.
	 */
	private void showBuyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		LayoutInflater inflater = (LayoutInflater) getSystemService
		   (Context.LAYOUT_INFLATER_SERVICE);
		
		LinearLayout ll = (LinearLayout) inflater.inflate(
			R.layout.buy_dialog, null);
		Button btnSave=(Button) ll.findViewById(R.id.buyit);
		btnSave.setText(getResources().getString(R.string.btn_buy));
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// Hands the paid package name to AppRater.showPayApp, then closes the dialog.
				AppRater.showPayApp(getApplicationContext(),
						"com.obvovia.google.pro");
				mBuyDialog.dismiss();
			}
		});
		Button btnCancel=(Button) ll.findViewById(R.id.buycancel);
		btnCancel.setText(getResources().getString(R.string.btn_cancel));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				mBuyDialog.dismiss();
			}
		});
		
		builder.setView(ll);
		mBuyDialog=builder.create();
		mBuyDialog.setTitle(R.string.getitnow);
		mBuyDialog.show();
	}
	
	/**
	 * Creates the colour popup with alpha, saturation and hue sliders, all routed to
	 * onProgressChanged.
	 */
	private void initPopEdit() {
		mEditPopupView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)) 
			.inflate(R.layout.popup_seekbar, null);
		mEditAlphaSeekBar = (SeekBar)mEditPopupView.findViewById(R.id.seekbar_alpha);
		// Because setProgress runs after the listener is attached, onProgressChanged fires during
		// init.
		mEditAlphaSeekBar.setTag(ALPHA);
		mEditAlphaSeekBar.setOnSeekBarChangeListener(this);
		// All three sliders run from 0 to ImageProConfig.MAX_VALUE; alpha starts at 235 while
		// saturation and hue start at MIDDLE_VALUE, the same defaults resetSeekBar restores.
		mEditAlphaSeekBar.setMax(ImageProConfig.MAX_VALUE);
		mEditAlphaSeekBar.setProgress(235);
		
		mEditSaturationSeekBar = (SeekBar)mEditPopupView.findViewById(R.id.seekbar_saturation);
		mEditSaturationSeekBar.setTag(SATURATION);
		mEditSaturationSeekBar.setOnSeekBarChangeListener(this);
		mEditSaturationSeekBar.setMax(ImageProConfig.MAX_VALUE);
		mEditSaturationSeekBar.setProgress(ImageProConfig.MIDDLE_VALUE);
		
		mEditHueSeekBar = (SeekBar)mEditPopupView.findViewById(R.id.seekbar_hue);
		mEditHueSeekBar.setTag(HUE);
		mEditHueSeekBar.setOnSeekBarChangeListener(this);
		mEditHueSeekBar.setMax(ImageProConfig.MAX_VALUE);
		mEditHueSeekBar.setProgress(ImageProConfig.MIDDLE_VALUE);
		
		mBtnEditOk = (ImageButton)mEditPopupView.findViewById(R.id.edit_return);
		mBtnEditOk.setOnClickListener(this);
		
		View.OnKeyListener keyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
					toggleEditWindow();
					break;
				case KeyEvent.KEYCODE_BACK:
					break;

				default:
					break;
				}
				
				
				
				return false;
			}
			 
		 };
		
		 // Height is 100 dp converted to pixels, e.g. 200 px at density 2.0.
		 float scale = getResources().getDisplayMetrics().density; 
		 mEditPopupWindow = new PopupWindow(mEditPopupView, LayoutParams.FILL_PARENT,  (int) (100 * scale)); 
		 
		 // Semi-transparent black background for the popup.
		 ColorDrawable dw = new ColorDrawable(0xb0000000);    
	     mEditPopupWindow.setBackgroundDrawable(dw);   
	     mEditPopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
	}
	
	/**
	 * Builds the bottom menu popup; its grid items map to the MENU_ITEM_* cases by position.
	 */
	private void initPopMenu() {
		String[] menu_name_array1 = getResources()
				.getStringArray(R.array.menu_item_name_array1);
		LevelListDrawable levelListDrawable1 = (LevelListDrawable)getResources()
				.getDrawable(R.drawable.menu_image_list1);
		
		// Pairs the menu names with the icons in the level list; the item count comes from the
		// name array.
		mMenuItemData = new MenuItemData(this, levelListDrawable1, menu_name_array1, menu_name_array1.length);
		
		mMenuView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)) 
		.inflate(R.layout.popup_menu, null);	
		mMenuGrid = (GridView)mMenuView.findViewById(R.id.menuGridChange);
		mMenuGridViewAdapter = new GridViewAdapter(this, mMenuItemData);
		mMenuGrid.setAdapter(mMenuGridViewAdapter);
		mMenuGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) 
				{
				case MENU_ITEM_SAVE:
					showSavePicEditDialog();
					break;
					
				case MENU_ITEM_SHARE:
					// Share composes the image, saves it as temp.jpg in the app's private files
					// dir, inserts it into MediaStore and sends the resulting content Uri with
					// ACTION_SEND.
					File file = getFilesDir();
					String dir_path = file.getAbsolutePath() ;
					// Starts from the background scaled to the size the UP view reports; the loop
					// feeds the bitmap returned for slot 0 into slot 1, so both overlays end up in
					// one image.
					Bitmap bm = Bitmap.createScaledBitmap(mBgBitmap, 
							mPicCoverSelectedView[EDIT_TYPE_UP].getBitmapWidth(mBgBitmap),
							mPicCoverSelectedView[EDIT_TYPE_UP].getBitmapHeight(mBgBitmap),
							true);
					for (int i = 0; i < EDIT_TYPE_TOTAL; i++) {
						bm = mPicCoverSelectedView[i].getDrawBitmap(bm, bgDrawable,mDisplayMetrics.widthPixels,mDisplayMetrics.heightPixels);
					}
					
					FileUtil.saveFile(bm, dir_path+"/", TEMP_PIC_NAME + FileType);
					// Only the final bitmap from the loop is recycled after being written.
					bm.recycle();
					File f=new File(dir_path + "/" + TEMP_PIC_NAME + FileType);
					Uri uri = null;
					try {
						// Any exception from inserting the image or parsing the returned string
						// ends the share without a message.
						uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),  
								f.getAbsolutePath(), null,null));
					} catch (Exception e) {
						break;
					}
					
					// A null Uri likewise ends the share.
					if (null == uri){
						break;
					}
						
					Intent shareIntent = new Intent(); 
					shareIntent.setAction(Intent.ACTION_SEND).setType("image/*");
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri); 
				 
					shareIntent.setType("image/*"); 
					startActivity(shareIntent);
					
					break;
					
				case MENU_ITEM_BUY:
					onBuyClick();
					break;
					
				case MENU_ITEM_HELP:
					toggleHelpWindow();
					break;
					
				case MENU_ITEM_ADD_LOCK:
					Intent pwdIntent = new Intent();
					// Opens the CreatePassword screen.
					pwdIntent.setClass(getApplicationContext(), CreatePassword.class);
					startActivity(pwdIntent);
					break;

				default:
					break;
				}
				
			}		
		});
		
		View.OnKeyListener keyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
					toggleMenuWindow();
					break;
				case KeyEvent.KEYCODE_BACK:
					break;

				default:
					break;
				}
				
				
			
				return false;
			}
			 
		 };
		 // While focus is in the menu grid, the Menu key closes the popup; returning false lets
		 // the key event continue.
		 mMenuGrid.setOnKeyListener(keyListener);
		 
		 float scale = getResources().getDisplayMetrics().density; 
		 // Wraps its content in width and is 135 dp tall; being focusable and outside-touchable
		 // lets it receive keys.
		 mMenuPopupWindow = new PopupWindow(mMenuView,LayoutParams.WRAP_CONTENT, (int) (135 * scale) ); 
		 mMenuPopupWindow.setFocusable(true);
		 
		 ColorDrawable dw = new ColorDrawable(0xb0000000);    
	     mMenuPopupWindow.setBackgroundDrawable(dw);   
		 mMenuPopupWindow.setOutsideTouchable(true); // 设置UPDIALOG以外区域也可以获得焦点
		 mMenuPopupWindow.update();	    
	     mMenuPopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
	}
	
	/**
	 * Builds the paint-tools popup with the same layout as the menu; its items map to PAINT_ITEM_*
	 * by position.
	 */
	private void initPopPaint() {
		String[] Paint_name_array1 = getResources()
				.getStringArray(R.array.paint_item_name_array1);
		LevelListDrawable levelListDrawable1 = (LevelListDrawable)getResources()
				.getDrawable(R.drawable.paint_image_list1);
		
		mPaintItemData = new MenuItemData(this, levelListDrawable1, Paint_name_array1, Paint_name_array1.length);
		
		mPaintView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)) 
		.inflate(R.layout.popup_menu, null);	
		mPaintGrid = (GridView)mPaintView.findViewById(R.id.menuGridChange);
		mPaintGridViewAdapter = new GridViewAdapter(this, mPaintItemData);
		mPaintGrid.setAdapter(mPaintGridViewAdapter);
		mPaintGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) 
				{
				// Move/zoom needs no action here; the popup still closes below.
				case PAINT_ITEM_MOVEZOOM:
					// do nothing
					break;
					
				case PAINT_ITEM_COLOR:
					toggleEditWindow();
					break;
					
				case PAINT_ITEM_ROTATE180:
					// Flips the front slot's 180-degree flag, then re-renders its original so the
					// flip is visible at once.
					mPicZoomMoveConfig[mFrontEditType].setChange180c(!mPicZoomMoveConfig[mFrontEditType].getChange180c());
					mPicCoverSelectedView[mFrontEditType].setImage(mPicProConfig[mFrontEditType].handleImage(mPicOriginalBitmap[mFrontEditType], -1, 
							mPicZoomMoveConfig[mFrontEditType].getChange180c()));
					break;

				default:
					break;
				}
				
				// The popup is showing whenever an item is clicked, so this toggle closes it after
				// every choice.
				togglePaintWindow();
				
			}		
		});
		

		 float scale = getResources().getDisplayMetrics().density; 
		 // 70 dp tall, half the menu popup's height.
		 mPaintPopupWindow = new PopupWindow(mPaintView,LayoutParams.WRAP_CONTENT, (int) (70 * scale) ); 
		 mPaintPopupWindow.setFocusable(true);
		 
		 ColorDrawable dw = new ColorDrawable(0xb0000000);    
	     mPaintPopupWindow.setBackgroundDrawable(dw);   
		 mPaintPopupWindow.setOutsideTouchable(true); // 设置UPDIALOG以外区域也可以获得焦点
		 mPaintPopupWindow.update();	    
	     mPaintPopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
	}
	

	/**
	 * Attaches an ExamplePagerAdapter with pageCount pages and opens on the UP tab.
	 */
	private void initViewPager(int pageCount,View view) {
		mPager = (ViewPager) view.findViewById(R.id.pager);
		mPagerAdapter = new ExamplePagerAdapter(this, pageCount);
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(TAB_TYPE_UP);
	}
	
	
	/**
	 * The picker is 3/4 of the screen width plus 6 px, e.g. 546 px on a 720 px screen; its height
	 * is the screen height minus 53 scaled units in landscape, or 3/4 width plus 73 scaled units
	 * in portrait, e.g. 540 + 146 = 686 px at scaledDensity 2.
	 */
	private void initSelectPopWindow() {

		DisplayMetrics dm = getResources().getDisplayMetrics();		
		mSelectView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)) 
		.inflate(R.layout.popup_select, null);		
		initViewPager(TAB_TYPE_TOTAL,mSelectView);
		mFixedTabs = (FixedTabsView)mSelectView.findViewById(R.id.fixed_tabs);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				 dm.widthPixels *3/4 + 6, LayoutParams.WRAP_CONTENT);
		mFixedTabs.setLayoutParams(params);
		mFixedTabsAdapter = new FixedTabsAdapter(this);
		mFixedTabs.setAdapter(mFixedTabsAdapter);
		mFixedTabs.setViewPager(mPager);

		int h;
		if(dm.widthPixels > dm.heightPixels){
			h = dm.heightPixels - (int) (53 * dm.scaledDensity);
		}else{
			h = dm.widthPixels *3/4 + (int) (73* dm.scaledDensity);
		}
		mSelectPopupWindow = new PopupWindow(mSelectView, dm.widthPixels * 3 / 4 + 6, h);
		
		ColorDrawable dw = new ColorDrawable(0xaa000000);    
	    mSelectPopupWindow.setBackgroundDrawable(dw);   
		mSelectPopupWindow.setFocusable(true);
		mSelectPopupWindow.update();
		
		// Stored in a static array because the static ExamplePagerAdapter reads the grids from it.
		mSelectPopupGrid = new GridView[TAB_TYPE_TOTAL]; 		
		mPopupSelectViewAdapter = new ImageAdapter[TAB_TYPE_TOTAL];	
		int i;
		for(i = 0; i < TAB_TYPE_TOTAL; i ++) {
			mSelectPopupGrid[i] = new GridView(getApplicationContext());
			mSelectPopupGrid[i].setLayoutParams(new LayoutParams(dm.widthPixels * 3 / 4 + 6, LayoutParams.FILL_PARENT));
			mSelectPopupGrid[i].setSelector(R.drawable.item_selector);
			mSelectPopupGrid[i].setNumColumns(3);
			// Three columns of a quarter screen width, the same size updateItemWidth gives each
			// thumbnail, e.g. 180 px on a 720 px screen.
			mSelectPopupGrid[i].setColumnWidth(dm.widthPixels * 3 / 4/3);
			mSelectPopupGrid[i].setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			mSelectPopupGrid[i].setHorizontalSpacing(3);
			mSelectPopupGrid[i].setVerticalSpacing(10);
			mSelectPopupGrid[i].setGravity(Gravity.CENTER_HORIZONTAL);
			
			switch (i) {
			
			case TAB_TYPE_UP:
				// Each adapter gets its own name list and tab type; the type becomes part of the
				// cache key and of each decode request.
				mPopupSelectViewAdapter[i] = new ImageAdapter(this, mMiddleUpThumbIds, 
						TAB_TYPE_UP,mThread,mSelectPopupGrid[i]);
				mSelectPopupGrid[i].setAdapter(mPopupSelectViewAdapter[i]);
				break;

			case TAB_TYPE_DOWN:
				mPopupSelectViewAdapter[i] = new ImageAdapter(this, mRightDownThumbIds, 
						TAB_TYPE_DOWN,mThread,mSelectPopupGrid[i]);
				mSelectPopupGrid[i].setAdapter(mPopupSelectViewAdapter[i]);
				break;
			case TAB_TYPE_BACK:
				mPopupSelectViewAdapter[i] = new ImageAdapter(this, mLeftBackThumbIds, 
						TAB_TYPE_BACK,mThread,mSelectPopupGrid[i]);
				mSelectPopupGrid[i].setAdapter(mPopupSelectViewAdapter[i]);
				break;
					

			default:
				break;
			}

			// All three grids share one listener, which uses the pager's current page to know
			// which tab was tapped.
			mSelectPopupGrid[i].setOnItemClickListener(mSelectListener);

		}	
		
	    mSelectPopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
	}
	
	/**
	 * Loads the tapped picker item as the overlay of the slot its tab maps to, resets that slot's
	 * colours, closes the picker and hands touch input to that slot.
	 */
	private OnItemClickListener mSelectListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Locked items open the buy dialog and change nothing else.
			if(toShowLock(mPager.getCurrentItem(), position)) {
				onBuyClick();
			}else{
				try {
					BufferedInputStream buf = null;
					switch (mPager.getCurrentItem()) {
					case TAB_TYPE_BACK:
						buf = new BufferedInputStream(getApplicationContext().getAssets().open("images/back/" + mLeftBackThumbIds[position]));
						// BACK and DOWN both write to the DOWN slot, so choosing one replaces an
						// overlay chosen from the other.
						mFrontEditType = EDIT_TYPE_DOWN;
						// Reports which asset was chosen to the analytics agent.
						MobclickAgent.onEvent(mContext,"whichback",mLeftBackThumbIds[position]);
						break;
					case TAB_TYPE_UP:
						buf = new BufferedInputStream(getApplicationContext().getAssets().open("images/up/" + mMiddleUpThumbIds[position]));
						mFrontEditType = EDIT_TYPE_UP;
						MobclickAgent.onEvent(mContext,"whichup",mMiddleUpThumbIds[position]);
						break;
					case TAB_TYPE_DOWN:
						buf = new BufferedInputStream(getApplicationContext().getAssets().open("images/down/" + mRightDownThumbIds[position]));
						mFrontEditType = EDIT_TYPE_DOWN;
						MobclickAgent.onEvent(mContext,"whichdown", mRightDownThumbIds[position]);
						break;
					default:
						break;
					}
					// Frees the slot's previous original before decoding the new one.
					if (null != mPicOriginalBitmap[mFrontEditType] && !mPicOriginalBitmap[mFrontEditType].isRecycled()) {
						mPicOriginalBitmap[mFrontEditType].recycle();
					}			
					
					// Same byte reading and XOR as the startup loader.
					byte[] data = new byte[323200] ;
					int c;
					int i = 0;
					String thisKey = "RightReserve";
					try{
						while((c = buf.read()) != -1){
							data[i++] = (byte) (thisKey.hashCode()^c) ;
						}
					}catch(Exception e){

						
					}
					if (buf != null) {
						buf.close();
					}
					
					mPicOriginalBitmap[mFrontEditType] = BitmapFactory.decodeByteArray(data, 0, i);
				} catch (IOException e) {
					e.printStackTrace();
					// On a read failure the method returns with the picker still open and the
					// slot's colours unchanged.
					return;
					
				}
				// A new overlay starts from default colours; resetSeekBar then moves the sliders
				// to their defaults, and each slider whose value changes fires onProgressChanged
				// for the new front slot.
				mPicProConfig[mFrontEditType].resetValues();
				
				resetSeekBar();
				mPicCoverSelectedView[mFrontEditType].setImage(
						mPicProConfig[mFrontEditType].handleImage(
								mPicOriginalBitmap[mFrontEditType], -1, 
								mPicZoomMoveConfig[mFrontEditType].getChange180c()));

				
				mSelectPopupWindow.dismiss();
				
				// Only the front slot keeps a touch listener, so gestures move the overlay just
				// picked and the other stays put.
				for (int i = 0; i < EDIT_TYPE_TOTAL; i++) {
					if (i == mFrontEditType){
						
						mPicCoverSelectedView[i].setOnTouchListener(mPicZoomListener[i]);
					}else{
						mPicCoverSelectedView[i].setOnTouchListener(null);
					}
				}
			}
		}
		
	};
	
	/**
	 * Restores the sliders to the defaults set in initPopEdit; setProgress notifies
	 * onProgressChanged only for a slider whose value actually changes.
	 */
	private void resetSeekBar() {
		mEditAlphaSeekBar.setProgress(235);
		mEditSaturationSeekBar.setProgress(ImageProConfig.MIDDLE_VALUE);
		mEditHueSeekBar.setProgress(ImageProConfig.MIDDLE_VALUE);
	}
	
	/**
	 * The help popup wraps its content and is focusable.
	 */
	private void initHelpPopWindow() {
		mHelpPopupView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)) 
		.inflate(R.layout.popup_help, null);

		mHelpPopup = new PopupWindow(mHelpPopupView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		mHelpPopup.setFocusable(true);
		 
		ColorDrawable dw = new ColorDrawable(0xb0000000);    
	    mHelpPopup.setBackgroundDrawable(dw);   
	    mHelpPopup.update();	    
	    mHelpPopup.setAnimationStyle(android.R.style.Animation_InputMethod);
	}
	

	/**
	 * Static, so it reaches the grids through the static mSelectPopupGrid rather than through an
	 * activity instance; it shows one grid per tab.
	 */
	public static class ExamplePagerAdapter extends PagerAdapter {
		private int mLength = 0;
		
		protected transient Activity mContext;

		public ExamplePagerAdapter(Activity context, int length) {
			mContext = context;
			mLength = length;
		}

		@Override
		public int getCount() {
			return mLength;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Positions 0 to TAB_TYPE_DOWN return the prebuilt grid for that tab; any higher
			// position returns null.
			if (position <= TAB_TYPE_DOWN) {
				((ViewPager) container).addView(mSelectPopupGrid[position], position);
				return mSelectPopupGrid[position];
			}
			return null;
			
		}

		@Override
		public void destroyItem(View container, int position, Object view) {
			((ViewPager) container).removeView((View) view);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the grid view itself.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved or restored.
			return null;
		}
	}

	/**
	 * Asks for a file name and writes the composed image to SAVE_PATH as name plus ".jpg"; an
	 * existing file of that name is only reported.
	 */
	public void showSavePicEditDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String prompt = getString(R.string.file_enter_name);
		builder.setTitle(prompt);
		mSaveEditText = new EditText(this);
		mSaveEditText.setEnabled(true);
		mSaveEditText.setFocusable(true);
		mSaveEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		builder.setView(mSaveEditText);
		builder.setPositiveButton(getString(R.string.btn_save), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The text is used as typed; an empty entry gives the name ".jpg".
				String fileName = mSaveEditText.getText().toString();

				if (FileUtil.isFileExist(SAVE_PATH, fileName + FileType)) {
					Toast.makeText(
							getApplicationContext(),
							fileName + getString(R.string.file_exit),
							Toast.LENGTH_LONG).show();
					// cannot dismiss
				} else {

					// Environment.getExternalStorageState();这方法是判断手机是否存在外置储存器（内存卡），
					// 不是判断手机有无内部储存空间
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						// Composes the saved image the same way as the share path: a scaled
						// background copy with each slot's overlay drawn in turn.
						Bitmap bm = Bitmap.createScaledBitmap(mBgBitmap, 
								mPicCoverSelectedView[EDIT_TYPE_UP].getBitmapWidth(mBgBitmap),
								mPicCoverSelectedView[EDIT_TYPE_UP].getBitmapHeight(mBgBitmap),
								true);
						for (int i = 0; i < EDIT_TYPE_TOTAL; i++) {
							bm = mPicCoverSelectedView[i].getDrawBitmap(bm, bgDrawable,mDisplayMetrics.widthPixels,mDisplayMetrics.heightPixels);
						}
						
						FileUtil.saveFile(bm, SAVE_PATH, fileName + FileType);
						bm.recycle();
						Toast.makeText(
								getApplicationContext(),
								"\"" + fileName + "\" " + getString(R.string.file_save) + SAVE_PATH + ".",
								Toast.LENGTH_LONG).show();

					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.file_need_sdcard), Toast.LENGTH_LONG).show();
					}
					// After a save attempt both the dialog and the menu popup are closed.
					mDialog.dismiss();
					mMenuPopupWindow.dismiss();
				}
			}
		});
		
		builder.setNeutralButton(getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mDialog.dismiss();
						// toggleMenuWindow shows the menu popup if it is not showing and hides it
						// otherwise.
						toggleMenuWindow();
					}
				});
		mDialog = builder.create();
		mDialog.show();
		mSaveEditText.requestFocus();
		
	}
	
	/**
	 * Opening the options menu instead toggles the custom menu popup, and false is returned for
	 * the system menu.
	 */
	public boolean onMenuOpened(int featureId, Menu menu) {
		toggleMenuWindow();
		return false;
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// The single placeholder item gives the activity an options menu, which onMenuOpened
		// replaces with the popup.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Each toggle shows its popup at the bottom of the root FrameLayout, or dismisses it if
	 * already showing.
	 */
	private void toggleMenuWindow() {
		if (mMenuPopupWindow.isShowing()) {
			mMenuPopupWindow.dismiss();
		} else {
			mMenuPopupWindow.showAtLocation((View) findViewById(R.id.FrameLayout), 
					Gravity.BOTTOM, 0, 0);
		}
	}
	
	private void toggleEditWindow() {
		if (mEditPopupWindow.isShowing()) {
			mEditPopupWindow.dismiss();
		} else {
			mEditPopupWindow.showAtLocation((View) findViewById(R.id.FrameLayout), 
					Gravity.BOTTOM, 0, 0);
		}
	}
	
	private void togglePaintWindow() {
		
		if (mPaintPopupWindow.isShowing()) {
			mPaintPopupWindow.dismiss();
		} else {
			mPaintPopupWindow.showAtLocation((View) findViewById(R.id.FrameLayout), 
					Gravity.BOTTOM, 0, 0);
		}
	}
	
	/**
	 * Height is recomputed as in initSelectPopWindow; with Gravity.BOTTOM the y offset
	 * (screenHeight - h)/2 centres the popup vertically, e.g. (1280 - 686)/2 = 297.
	 */
	private void toggleSelectWindow() {
		if (mSelectPopupWindow.isShowing()) {
			mSelectPopupWindow.dismiss();
		} else {
			DisplayMetrics dm = getResources().getDisplayMetrics();	
			int h;
			if(dm.widthPixels > dm.heightPixels){
				h = dm.heightPixels - (int) (53 * dm.scaledDensity);
			}else{
				h = dm.widthPixels *3/4 + (int) (73* dm.scaledDensity);
			}
			mSelectPopupWindow.showAtLocation((View) findViewById(R.id.FrameLayout), 
					Gravity.BOTTOM, 0, (dm.heightPixels - h)/2 );
		}
	}
	
	private void toggleHelpWindow() {
		if (mHelpPopup.isShowing()) {
			mHelpPopup.dismiss();
		} else {
			mHelpPopup.showAtLocation((View) findViewById(R.id.FrameLayout), 
					Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Dismisses every popup, detaches and recycles the background and overlays, clears the static
	 * cache and stops the decode thread.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (mMenuPopupWindow.isShowing()) {
			mMenuPopupWindow.dismiss();
		}
		if (mEditPopupWindow.isShowing()) {
			mEditPopupWindow.dismiss();
		}
		if (mPaintPopupWindow.isShowing()) {
			mPaintPopupWindow.dismiss();
		}
		if (mSelectPopupWindow.isShowing()) {
			mSelectPopupWindow.dismiss();
		}
		if (mHelpPopup.isShowing()) {
			mHelpPopup.dismiss();
		}
		// The image view is detached before mBgBitmap is recycled below.
		mBgImageView.setImageDrawable(null);
		mBgImageView.setImageBitmap(null);
		
		for(int i = 0; i < EDIT_TYPE_TOTAL; i++){
			if ( (null != mPicOriginalBitmap[i]) && (!mPicOriginalBitmap[i].isRecycled())) {
				mPicOriginalBitmap[i].recycle();
				mPicOriginalBitmap[i] = null;
			}
		}
		
		if ( (null != mBgBitmap) && (!mBgBitmap.isRecycled())) {
			mBgBitmap.recycle();
			mBgBitmap = null;
		}
		
		// The cache is static, so clearing it here drops thumbnails decoded during this activity's
		// life.
		if(mLruCache != null){
			mLruCache.clear();
		}

		
		if(mThread != null){
			mThread.doExit();
		}
		System.gc();
	}

	/**
	 * Rotate and scale buttons change the front slot's ZoomMoveConfig and re-render that slot's
	 * image; the other buttons toggle popups.
	 */
	public void onClick(View v) {
		 switch (v.getId()) {    
	        case R.id.rotate_left:  
	    		// Each press lowers rotation by 0.5; rotate_right raises it by 0.5, with no bounds
	    		// applied here.
	    		mPicZoomMoveConfig[mFrontEditType].setRotate(mPicZoomMoveConfig[mFrontEditType].getRotate()
	    				- 0.5f);
	    		mPicCoverSelectedView[mFrontEditType].setImage(mPicProConfig[mFrontEditType].
	    				handleImage(mPicOriginalBitmap[mFrontEditType], -1, 
	    						mPicZoomMoveConfig[mFrontEditType].getChange180c()));
	        	break;
	        case R.id.rotate_right:  
	    		mPicZoomMoveConfig[mFrontEditType].setRotate(mPicZoomMoveConfig[mFrontEditType].getRotate() +0.5f);
	    		mPicCoverSelectedView[mFrontEditType].setImage(mPicProConfig[mFrontEditType].
	    				handleImage(mPicOriginalBitmap[mFrontEditType], -1, 
	    						mPicZoomMoveConfig[mFrontEditType].getChange180c()));
	        	break; 
	          	
	        case R.id.paintselect:
	        	togglePaintWindow();
	        	break;
	        	
	        case R.id.scale_x:
	    		// Each press adds 1 to the horizontal scale; scale_y does the same vertically,
	    		// with no upper bound here.
	    		mPicZoomMoveConfig[mFrontEditType].setScaleX(mPicZoomMoveConfig[mFrontEditType].getScaleX() + 1);
	    		mPicCoverSelectedView[mFrontEditType].setImage(mPicProConfig[mFrontEditType].
	    				handleImage(mPicOriginalBitmap[mFrontEditType], -1, 
	    						mPicZoomMoveConfig[mFrontEditType].getChange180c()));
	        	break;
	          	
	        case R.id.up:    
	        	toggleSelectWindow();     	
	        	break;
	        	
	        case R.id.scale_y:
	    		mPicZoomMoveConfig[mFrontEditType].setScaleY(mPicZoomMoveConfig[mFrontEditType].getScaleY() + 1);
	    		mPicCoverSelectedView[mFrontEditType].setImage(mPicProConfig[mFrontEditType].
	    				handleImage(mPicOriginalBitmap[mFrontEditType], -1, 
	    						mPicZoomMoveConfig[mFrontEditType].getChange180c()));
	        	break;
	        	
	        case R.id.menu:
	        	toggleMenuWindow();
	        	
	        	break;
	        	
	        case R.id.edit_return:
	        	toggleEditWindow();
	        	break;
	        	
	        default:       
	        	break; 
		 }
	}
	
	/**
	 * Locks positions at or beyond the tab's free count while mShowLock is set; e.g. UP tab
	 * position 5 with mMiddleUpUnlockNum 5 is locked and position 4 is free, and an unknown type
	 * is never locked.
	 */
	static boolean toShowLock(int type,int position){
		boolean toLock = false;
		
		switch (type) {
		case TAB_TYPE_UP:
			toLock = (position >= mMiddleUpUnlockNum);
			break;
		case TAB_TYPE_BACK:
			toLock = (position >= mLeftBackUnlockNum);
			break;
		case TAB_TYPE_DOWN:
			toLock = (position >= mRightDownUnlockNum);
			break;
		default:
			break;
		}
		
		return toLock && mShowLock;
	}
	
	/**
	 * Supplies one picker grid, shows cached thumbnails or a placeholder, and queues misses on the
	 * shared DecodeThread.
	 */
	static class ImageAdapter extends BaseAdapter implements DecodeImgHelper.IOnDecodeImgDoneListener{
		/**
		 * Static, so every adapter uses the size last computed by updateItemWidth.
		 */
		private static int mItemWidth;
		private Activity mActivity;
		private String[] mThumbIds;
		private int mType;
		private DecodeThread mThread;
		private static Bitmap mDefaultBitmap = null;
		GridView mGridView;
		
		public void updateItemWidth() {
			// A quarter of the screen width, e.g. 720 * 3 / 4 / 3 = 180 px.
			mItemWidth = mActivity.getResources().getDisplayMetrics().widthPixels * 3 /4/3;
			
			// The placeholder is decoded and scaled once, then the unscaled source is recycled.
			if(mDefaultBitmap == null) {
				Bitmap tempBmp = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.loading, null);
				mDefaultBitmap = Bitmap.createScaledBitmap(tempBmp, 
						mItemWidth, 
						mItemWidth, true);
				
				if ((null != tempBmp) && (!tempBmp.isRecycled())) {
					tempBmp.recycle();
		        }
			}
		}
		
		public ImageAdapter(Activity c, String[] thumbIds, int type,DecodeThread thread,GridView view) {
				mActivity = c;	
				mThumbIds = thumbIds;
				mType = type;
				mThread = thread;	
				mGridView = view;
		}
		
		/**
		 * Replaces the name list and the tab type used in cache keys.
		 */
		public void refreshData(String[] thumbs, int type) {
			mThumbIds = thumbs;
			notifyDataSetChanged();
			mType = type;
			
		}

		public int getCount() {
			return mThumbIds.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		// create a new ImageView for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ImageView imageView;
			if (convertView == null) {
				// if it's not recycled, initialize some attributes
				imageView = new ImageView(mActivity);
				imageView.setLayoutParams(new GridView.LayoutParams(mItemWidth,mItemWidth));
			} else {
				imageView = (ImageView) convertView;
			}
			// Cache key is tab type followed by position, matching the key IOnDecodeImgDone stores
			// under.
			Bitmap bmp = mLruCache.get("" + mType + position);
			
			if(bmp == null){
				// On a miss the request is queued unless an equal one is already being handled,
				// and the placeholder shows until the decode callback fills the cache and redraws.
				DecodeImgHelper.DecodeImgReq req = new DecodeImgHelper.DecodeImgReq(mActivity, mType, position, mItemWidth); 
				req.setDecodeImgDone(this); 
				if(!mThread.isDuplicateWorking(req)){
					mThread.addReq(req);
				}
				imageView.setImageBitmap(mDefaultBitmap);
			}else{
				imageView.setImageBitmap(bmp);
			}
			return imageView;
		}

		/**
		 * Largest integer divisor of either side by target, lowered by one per side if it would
		 * shrink that side below target; e.g. 1000x600 with target 180 gives max(5, 3) = 5, width
		 * 1000/5 = 200 keeps it, height 600/5 = 120 < 180 lowers it to 4. Sides both under target
		 * give 1.
		 */
		static int computeSampleSize(BitmapFactory.Options options,
				int target) {
			int w = options.outWidth;
			int h = options.outHeight;
			int candidateW = w / target;
			int candidateH = h / target;
			int candidate = Math.max(candidateW, candidateH);
			if (candidate == 0) {
				return 1;
			}
			if (candidate > 1) {
				if ((w > target) && (w / candidate) < target) {
					candidate -= 1;
				}
			}
			if (candidate > 1) {
				if ((h > target) && (h / candidate) < target) {
					candidate -= 1;
				}	
			}
			return candidate;
		}

		@Override
		public void IOnDecodeImgDone(int type,int position ,Bitmap bmpDecoded) {
			// A null result is not cached, so the cell requests a decode again on its next
			// getView; the key uses this adapter's mType rather than the callback's type.
			if(bmpDecoded != null){
				mLruCache.put("" + mType + position, bmpDecoded);
			}
			// runOnUiThread puts the grid redraw on the UI thread whichever thread delivers the
			// callback.
			mActivity.runOnUiThread(new Runnable() {
            	public void run() {
            		mGridView.invalidateViews();
            	}
        	});
				
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{ 
			// The back key is consumed on ACTION_DOWN: it closes the colour popup if open,
			// otherwise opens the exit dialog; the activity is not finished here.
			final int keyCode= event.getKeyCode(); 
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) 
			{ 
				if (mEditPopupWindow.isShowing()) {
					toggleEditWindow();
				}else {
					showExitSaveDialog();
				} 
				return true; 
			} 
			return super.dispatchKeyEvent(event); 
	}
	
	AlertDialog mExitDialog = null;
	/**
	 * Offers save, cancel or exit; like the buy dialog, it is rebuilt on each call and dismissed
	 * through the field.
	 */
	private void showExitSaveDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		LayoutInflater inflater = (LayoutInflater) getSystemService
		   (Context.LAYOUT_INFLATER_SERVICE);
		
		LinearLayout ll = (LinearLayout) inflater.inflate(
			R.layout.exitsave, null);
		
		TextView tv=(TextView) ll.findViewById(R.id.exittext);
		tv.setText(getResources().getString(R.string.exit_save));
		
		Button btnSave=(Button) ll.findViewById(R.id.exitsave);
		btnSave.setText(getResources().getString(R.string.btn_save));
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				showSavePicEditDialog();
				mExitDialog.dismiss();
				
			}
		});
		Button btnCancel=(Button) ll.findViewById(R.id.exitcancel);
		btnCancel.setText(getResources().getString(R.string.btn_cancel));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				mExitDialog.dismiss();
			}
		});
		Button btnExit=(Button) ll.findViewById(R.id.exitexit);
		btnExit.setText(getResources().getString(R.string.btn_exit));
		btnExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				mExitDialog.dismiss();
				// Exit hands over to AppRater.showRateDialog; this handler itself does not finish
				// the activity.
				AppRater.showRateDialog(DrawActivity.this, AppRater.getEditor(DrawActivity.this), true, AppRater.FOR_GOOGLE);
			}
		});
		builder.setView(ll);	
		mExitDialog = builder.create();
		mExitDialog.show();
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The tag is the Integer set in initPopEdit, so the cast unboxes one of SATURATION, ALPHA
		// or HUE.
		int flag = (Integer)seekBar.getTag();
		
		switch (flag) {
		case SATURATION:
			mPicProConfig[mFrontEditType].setSaturation(progress);
			break;
			
		case ALPHA:
			mPicProConfig[mFrontEditType].setAlpha(progress);
			break;
			
		case HUE:
			mPicProConfig[mFrontEditType].setHue(progress);
			break;

		default:
			break;
		}
		
		// During initPopEdit no original is loaded yet, so the setting is only stored; afterwards
		// the front slot is re-rendered with the changed setting passed as the flag.
		if(mPicCoverSelectedView[mFrontEditType] != null && mPicOriginalBitmap[mFrontEditType] != null){
			mPicCoverSelectedView[mFrontEditType].setImage(mPicProConfig[mFrontEditType].
					handleImage(mPicOriginalBitmap[mFrontEditType], flag, 
							mPicZoomMoveConfig[mFrontEditType].getChange180c()));	
		}
		
		
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	/* 
	 * 这个方法用来解析图片的大小和等比例输出
	 */
	public Bitmap getBitmapFromPath(String path){
 		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();  
        opts.inJustDecodeBounds = true;  
        // Bounds-only pass that fills outWidth and outHeight.
        BitmapFactory.decodeFile(path, opts);  
        
			// 获取屏幕的宽和高  
            DisplayMetrics dm = new DisplayMetrics();  
            getWindowManager().getDefaultDisplay().getMetrics(dm);  
		
            int longerWidth = dm.widthPixels > dm.heightPixels ? dm.widthPixels: dm.heightPixels;
		
            float ratio = (float)opts.outWidth / (float)opts.outHeight;
            float ratioScreen = (float)dm.widthPixels / (float)dm.heightPixels;
            
            Log.v("TAG","opts.outWidth\t = " + opts.outWidth);
            Log.v("TAG","opts.outHeight\t = " + opts.outHeight);
            
            if(opts.outWidth > 1280){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			}
            
            //图片太大时，缩放到合适大小
            if(ratio > ratioScreen){
            	// Example: a 2000x1500 file on a 720x1280 screen has ratio 1.33 > 0.5625, so
            	// inSampleSize = 2000/1280 = 1 and the image is decoded at full size.
            	opts.inSampleSize = opts.outWidth / longerWidth;
            	opts.outWidth = longerWidth;
            	opts.outHeight = (int)(opts.outWidth / ratio);
            }else{
            	opts.inSampleSize = opts.outHeight / longerWidth;
            	opts.outHeight = longerWidth;
            	opts.outWidth = (int)(opts.outHeight * ratio);
            }
		
           
            opts.inJustDecodeBounds = false;
            try {
            	// On OutOfMemoryError a toast is shown and finish is requested; null is still
            	// returned to the caller.
            	bitmap = BitmapFactory.decodeFile(path, opts);  
			} catch (OutOfMemoryError e) {
				//内存不够时按返回退出
	        	Toast.makeText(getApplicationContext(), getResources().getString(R.string.exceedsize),Toast.LENGTH_LONG).show();
	        	finish();
			}
            
		return bitmap;
	}
}
