/*
 * Shows a row of pages in a SwitchLayout with a matching row of dot indicators, built either from
 * local image resources with optional titles or from image URLs loaded in the background. Each
 * initSwitchPage call clears both containers and rebuilds the page and dot arrays, so it must run
 * before the timer, clicks or page changes index them. Page moves come from a Timer whose ticks
 * reach mHandler on the view's thread, from taps on a dot, and from SwitchLayout's own change
 * callback. All three funnel into setCurPoint, which keeps mCurSel and the single disabled dot in
 * step.
 */
package cn.valririo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.common.Utils;

import com.jalreza.homedraw.R;
import com.jalreza.imagenote.JMMImageCache;

import java.io.InputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 切换层
 */
public class SwitchGroup extends LinearLayout {
	private Context mContext;
	
	/**
	 * Number of pages built by the last initSwitchPage call; 0 until then.
	 */
	private int mViewCount = 0;
	private int mPagesCnt;
	/**
	 * Index of the page whose dot is shown as current; the handler and setCurPoint read it to find
	 * the dot to restore.
	 */
	private int mCurSel;
	/**
	 * Page views by position, read back by DownloadImageTask to place a loaded bitmap.
	 */
	private View[] mBannerView;
	/**
	 * Dot indicators by position; the current one is the only one left disabled.
	 */
	private ImageView[] mImageView;

	private static final int EVENT_UPDATE_BANNER_IMG = 0;
	private static final int EVENT_SWITCH_CURR_PAGE = 1;

	private int mTimerPeriod;
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Created without a looper argument, so it binds to the thread that builds this view; timer
	 * ticks are posted here so page changes run on that thread rather than on the Timer thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case EVENT_SWITCH_CURR_PAGE: {
				// Advances one page and wraps: with 3 pages and mCurSel 2, id becomes 3, which is
				// not below 3, so it returns to 0.
				int id = mCurSel + 1;
				if (id >= mViewCount) {
					id = 0;
				}
				setCurPoint(id);
				switchPage.snapToScreen(id);
			}
				break;
			}
		}
	};
	
	private SwitchLayout switchPage;									//自定义切换控
	private LinearLayout switchPoint;									//小圆点
	private RelativeLayout layout;			
	
	public SwitchGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwitchGroup(Context context) {
		super(context);
		init(context);
	}

	public SwitchGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.switch_group, null);
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        addView(layout, params);
        
        switchPage = (SwitchLayout) layout.findViewById(R.id.switchPage);
        switchPoint = (LinearLayout) layout.findViewById(R.id.switchPoint);
        
        switchPage.setOnViewChangeListener(new MOnViewChangeListener());
        mCurSel = 0;
	}

	/**
	 * Starts automatic advancing: the first tick fires after 2000 ms, then every defTime ms, each
	 * posting EVENT_SWITCH_CURR_PAGE to mHandler. Timer.schedule rejects a defTime that is not
	 * positive.
	 */
	public void setTimerSwitch(int defTime) {
		mTimerPeriod = defTime;
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(EVENT_SWITCH_CURR_PAGE);
			}
		};
		mTimer.schedule(mTimerTask, 2000, defTime);
	}

	/**
	 * Cancels pending ticks; a cancelled Timer cannot be reused, so setTimerSwitch must build a
	 * new one to resume.
	 */
	public void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/**
	 * 初始化滑动控件 <br/>
	 * @param resIds    本地对应图片资源的id集合 
	 * @param mainTexts      需要显示的大标题集合
	 * @param fuTexts       需要显示的副标题集合
	 */
	public void initSwitchPage(int[] resIds, String[] mainTexts, String[] fuTexts) {
		// Both containers are cleared so a repeat call replaces pages and dots instead of
		// appending to them.
		switchPage.removeAllViews();
        switchPoint.removeAllViews();
		mViewCount = resIds.length;

		mImageView = new ImageView[mViewCount];
		mBannerView = new View[mViewCount];
		
        ImageView imgView;
        TextView txtView1;
        TextView txtView2;
		// 3 dp margin on each side of a dot, giving 6 dp between neighbours.
		int rHW = Utils.dip2px(mContext, 3);
		for (int i = 0; i < mViewCount; i++) {
			int resId = resIds[i];
			
			View view=LayoutInflater.from(mContext).inflate(R.layout.item_view_switch_page, null);	
			imgView = (ImageView) view.findViewById(R.id.img_welcome_image);
			txtView1 = (TextView) view.findViewById(R.id.img_welcome_text_main);
			txtView2 = (TextView) view.findViewById(R.id.img_welcome_text_fu);
			
			mBannerView[i] = view;
			
			imgView.setImageResource(resId);
			
			// 没有传String参数就不显示
			if(null != mainTexts) {
				// fuTexts is indexed whenever mainTexts is given, so both arrays need at least
				// resIds.length entries.
				txtView1.setText(mainTexts[i]);
				txtView2.setText(fuTexts[i]);
			}else {
				txtView1.setVisibility(View.GONE);
				txtView2.setVisibility(View.GONE);
			}
			
			switchPage.addView(view);
		
			ImageView point = new ImageView(mContext);
			LayoutParams rParams;
			if (i == 0) {
				// 第一个初始化为12*12
				rParams = new LayoutParams(Utils.dip2px(mContext, 12), Utils.dip2px(mContext, 12));
			} else {
				rParams = new LayoutParams(Utils.dip2px(mContext, 12), Utils.dip2px(mContext, 12));
			}
			rParams.leftMargin = rHW;
			rParams.rightMargin = rHW;

			point.setLayoutParams(rParams);
			point.setImageResource(R.drawable.guide_round);
			point.setScaleType(ImageView.ScaleType.FIT_XY);
			point.setOnClickListener(new MOnClickListener());
			// The tag carries the page index that MOnClickListener reads back.
			point.setTag(i);
			point.setEnabled(true);
			mImageView[i] = point;
			switchPoint.addView(point);
		}
		// 设置第一个亮点为现在图片状态
		mImageView[0].setEnabled(false);
		// Index 0 is read unconditionally just above, so resIds must not be empty; the first dot
		// is disabled to mark it current and mCurSel starts there to match.
		mCurSel = 0;
	}

	/**
	 * 初始化滑动控件，这个方法用来初始化网络图片的数据
	 * @param imagePaths  对应图片网络地址集合
	 */
	public void initSwitchPage(String[] imagePaths) {
		switchPage.removeAllViews();
        switchPoint.removeAllViews();
		mViewCount = imagePaths.length;

		mImageView = new ImageView[mViewCount];
		mBannerView = new View[mViewCount];
		
        int rHW = Utils.dip2px(mContext, 3);
        
        for (int i = 0; i < mViewCount; i++) {
			String path = imagePaths[i];
			
			ImageView imageView = new ImageView(mContext);
			mBannerView[i] = imageView;

			// The placeholder drawable stays until the download result is applied.
			imageView.setImageResource(R.drawable.com_custumer);
			// The task gets the page index so its bitmap lands on the matching mBannerView entry.
			DownloadImageTask task = new DownloadImageTask(imageView,i);
			task.execute(path);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			switchPage.addView(imageView, params);
			
			ImageView point = new ImageView(mContext);
			LayoutParams rParams;
			
			if (i == 0) {
				rParams = new LayoutParams(Utils.dip2px(mContext, 12), Utils.dip2px(mContext, 12));
			} else {
				rParams = new LayoutParams(Utils.dip2px(mContext, 12), Utils.dip2px(mContext, 12));
			}
			rParams.leftMargin = rHW;
			rParams.rightMargin = rHW;

			point.setLayoutParams(rParams);
			point.setImageResource(R.drawable.guide_round);
			point.setOnClickListener(new MOnClickListener());
			point.setTag(i);
			point.setEnabled(true);
			mImageView[i] = point;
			switchPoint.addView(point);
		}

		// As in the resource version, an empty imagePaths array fails here.
		mImageView[0].setEnabled(false);
		mCurSel = 0;
	}

	
	public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView imageView;
	    int index ;
	    String url;
	    public DownloadImageTask(ImageView imageView,int index) {
	        this.imageView = imageView;
	        this.index = index;
	    }
	    /**
	     * Runs off the UI thread: returns a cached bitmap if present, otherwise downloads and
	     * decodes the URL and stores the result in the memory cache. Any failure is logged and the
	     * bitmap stays null.
	     */
	    protected Bitmap doInBackground(String... urls) {
	    	
	    	String urldisplay = urls[0];
	    	// Kept in a field because onPostExecute looks the bitmap up by URL again.
	    	url = urldisplay;
	    	Bitmap bitmap = null;  
	    	bitmap = JMMImageCache.getInstance().getBitmapFromMemoryCache(url);
	    	if(bitmap != null){
	    		return bitmap;
	    	}
	        try{
	            InputStream in = new URL(urldisplay).openStream();
	            bitmap = BitmapFactory.decodeStream(in);
	            JMMImageCache.getInstance().addBitmapToMemoryCache(url, bitmap);
	        }catch (Exception e){
	            Log.e("Error", e.getMessage());
	            e.printStackTrace();
	        }
	        return bitmap;
	    }
	    
	    /**
	     * Runs on the UI thread; it ignores result and fetches the bitmap from the cache by url,
	     * sets it on the view currently at mBannerView[index], then asks the pager to lay out
	     * again.
	     */
	    protected void onPostExecute(Bitmap result) {
	    	Bitmap bitmap = null;
	    	bitmap = JMMImageCache.getInstance().getBitmapFromMemoryCache(url);
	    	
	    	if(mBannerView[index] instanceof ImageView){
	    		((ImageView) mBannerView[index]).setImageBitmap(bitmap);
	    	}
		    switchPage.requestLayout();
	    }
	}
	
	/**
	 * Forwarded straight to the pager; this class adds no handling of its own.
	 */
	public void setSwitchListener(SwitchLayout.SwitchEventListener listener) {
		switchPage.setSwitchListener(listener);
	}

	public void setClickListener(SwitchLayout.ClickEventListener listener) {
		switchPage.setClickListener(listener);
	}

	private class MOnViewChangeListener implements OnViewChangeListener {

		/**
		 * Called by SwitchLayout when its page changes; negative or unchanged indexes are ignored.
		 */
		public void onViewChange(int index) {
			if (index < 0)
				return;
			if (mCurSel == index)
				return;

			int len = mViewCount;
			setCurPoint(index);
		}
	}

	/**
	 * Moves the current marker: with mCurSel 1 and index 2, dot 1 is re-enabled, dot 2 disabled
	 * and mCurSel set to 2. Out-of-range or unchanged indexes leave everything as is.
	 */
	private void setCurPoint(int index) {
		if (index < 0 || index > mViewCount - 1 || mCurSel == index)
			return;
		// 将前一个亮点恢复原状
		mImageView[mCurSel].setEnabled(true);
		LayoutParams rParams = (LayoutParams) mImageView[mCurSel].getLayoutParams();
		// Both dots get the same 12 dp width, so here only the enabled state differs between them.
		rParams.width = Utils.dip2px(mContext, 12);
		mImageView[mCurSel].setLayoutParams(rParams);
		// 将当前亮点突出显示
		mImageView[index].setEnabled(false);
		rParams = (LayoutParams) mImageView[index].getLayoutParams();
		rParams.width = Utils.dip2px(mContext, 12);
		mImageView[index].setLayoutParams(rParams);
		// Updated last because the steps above still need the old index.
		mCurSel = index;
	}
	
	private class MOnClickListener implements OnClickListener {

		public void onClick(View v) {
			// Unboxes the Integer tag set in initSwitchPage back to the page index.
			int pos = (Integer) v.getTag();
			System.out.println("pos:--" + pos);
			// The marker moves before snapping; if the pager then reports the change through
			// onViewChange, that call returns early because mCurSel already equals pos.
			setCurPoint(pos);
			switchPage.snapToScreen(pos);
		}

	}

}
