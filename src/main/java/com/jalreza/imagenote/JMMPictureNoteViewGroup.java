/*
 * Shows a background image with annotation views layered on top: distance (line) notes and
 * numbered text notes, whose positions are stored as fractions of the displayed image. On the
 * first layout, onLayout loads the background: in edit mode it decodes and fits the file from
 * SetBGFile, otherwise it uses the bitmap from SetBGBitmap. It then passes the JSON from
 * SetNoteInfo to ImportNote, which builds each note view through addNote, so these setters must be
 * called before the view is first laid out. In edit mode, touches create, select and drag notes
 * according to the current mode, or pan and pinch-zoom the background; dragging a distance note's
 * endpoint crops a magnifier bitmap around the finger for the listener. ExportNote turns the notes
 * back into JSON, and outputBitmap renders the image area to a bitmap.
 */
package com.jalreza.imagenote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jalreza.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Child 0 is the background ImageView, because both the constructor and Reset add it first. Note
 * views are appended after it, and onLayout relies on this order when it skips index 0 in edit
 * mode.
 */
public class JMMPictureNoteViewGroup extends ViewGroup {

	/**
	 * Size in pixels of the magnifier crop; getViewBitmap divides it by this group's own scale
	 * before cropping.
	 */
	private int mCareRegionW = 100;
	private int mCareRegionH = 100;
	private List<JMMImgNoteBaseGroup> allNotes = null;
	/**
	 * Scratch list rebuilt on each move-mode ACTION_DOWN; it holds every note whose hitTest did
	 * not return HIT_NONE.
	 */
	private List<JMMImgNoteBaseGroup> hitNotes = null;	//用于判断的多选 
	private ImageView mBgView;

    /**
     * mRealW/mRealH hold the displayed (scaled) image size; getCurrOffset recomputes them each
     * time it is called.
     */
    private int mOffX, mOffY,				//background x/y 
    			mRealW, mRealH,
    			mScaleOffX, mScaleOffY;
    /**
     * Size of the fitted background bitmap, or zero until fixBackgroupImg runs; while zero,
     * addNote frames notes to the whole group instead.
     */
    private int bgValidWidth, bgValidHeight;
    
	private Bitmap mOriginalBgBmp;		//原始图片
	private Bitmap mBgBmp;				//缩放后的图片
	public static final int IMGNOTE_MODE_DRAW_LINE	= 0;
	public static final int IMGNOTE_MODE_DRAW_TEXT	= 1;
	public static final int IMGNOTE_MODE_MOVE		= 2;
	public static final int IMGNOTE_MODE_NONE		= 3;
	/**
	 * Chooses what ACTION_DOWN does: create a line note, create a text note, hit-test for
	 * selection, or nothing, in which case one-finger drags pan the background.
	 */
	private int mCurrMode = IMGNOTE_MODE_NONE;

	private String sBGFile;
	private String sNoteInfo;

	public interface ImgNoteEventListener{
		void onSelectedChange(String selNoteType, String selNoteValue);
		void onImgClip(Bitmap aBmp);
		void onScaleRegionChange(int mCurrScaleZone);
	}
	/**
	 * May be null; each call on it is made only after a non-null check.
	 */
	private ImgNoteEventListener mImgClipAreaListener;

	public static final int IMGSCALE_AREA_GONE		= 0;
	public static final int IMGSCALE_AREA_LEFT		= 1;
	public static final int IMGSCALE_AREA_RIGHT		= 2;
	/**
	 * GONE while no magnifier is shown; otherwise LEFT or RIGHT, switched by getViewBitmap
	 * depending on where the crop region lies.
	 */
	private int mScaleRegionStatus = IMGSCALE_AREA_GONE;

	/**
	 * Stays false until a background has loaded in onLayout; Reset clears it so the next layout
	 * reloads the background and notes.
	 */
	private boolean bInited = false;

	/**
	 * Gates all touch handling and chooses whether the background comes from sBGFile (true) or
	 * from SetBGBitmap (false).
	 */
	private boolean bEditEnable = false;
	private boolean bEnableScale = false;

	private Rect mRect = new Rect();
	private JMMImgNoteBaseGroup mSelectedView;
	private Point lastPos;

	private JMMPictureNoteViewGroup pThis;

    /**
     * 标记模式为拖拉
     */
    private static final int MOVE = 1;
    /**
     * 标准模式为无事件
     */
    private static final int NONE = 0;
    private static final int ROTATION = 1;
    private int mode = NONE;
    private static final int ZOOM = 2;
    private Matrix matrixDisplay = new Matrix();
    private Matrix matrix = new Matrix();
    private float[] values = new float[9];
	
    @SuppressLint("NewApi") 
	public JMMPictureNoteViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.WHITE);
		pThis = this;

		// The detector field is declared further down; it must exist before the first touch
		// because onTouchEvent feeds it every event.
		mScaleGestureDetector = new ScaleGestureDetector(context,new ScaleGestureListener());
		allNotes = new ArrayList<JMMImgNoteBaseGroup>();
		hitNotes = new ArrayList<JMMImgNoteBaseGroup>();

		mCareRegionH = mCareRegionW = 100;
		mBgView = new ImageView(context);
		// MATRIX scale type keeps the bitmap at its own pixel size; zoom is applied through the
		// view's scaleX/scaleY and panning through setX/setY.
		mBgView.setScaleType(ImageView.ScaleType.MATRIX);
		mBgView.setAdjustViewBounds(true);
		mBgView.setCropToPadding(true);
		RelativeLayout.LayoutParams lp = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(mBgView, lp);
		mScaleRegionStatus = IMGSCALE_AREA_GONE;
	}
    
    /**
     * The note list and children are cleared, then the background is re-added so it is child 0
     * again; clearing bInited makes the next onLayout reload everything.
     */
    public void Reset(){
    	allNotes.clear();
    	removeAllViews();
    	RelativeLayout.LayoutParams lp = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    	addView(mBgView, lp);
    	bInited = false;
    }
    
    public void SetImgNoteListener(ImgNoteEventListener aListener){
    	mImgClipAreaListener = aListener;
    }

    public void SetRegionSize(int aWidth, int aHeight){
    	mCareRegionW = aWidth;
    	mCareRegionH = aHeight;
    }

    public void SetMode(int aMode){
        // Requesting MOVE while already in MOVE toggles the mode to NONE; any other request simply
        // replaces the mode, for example NONE→DRAW_TEXT.
        if (mCurrMode == IMGNOTE_MODE_MOVE && aMode == IMGNOTE_MODE_MOVE) {
            mCurrMode = IMGNOTE_MODE_NONE;
        } else {
            mCurrMode = aMode;
        }
        switch(mCurrMode){
        case IMGNOTE_MODE_DRAW_LINE:
        	break;
        case IMGNOTE_MODE_DRAW_TEXT:
        	break;
        case IMGNOTE_MODE_MOVE:
            break;
        case IMGNOTE_MODE_NONE:
            break;
        default:
        	break;
        }
    }
    
    public int GetMode(){
    	return mCurrMode;
    }    
    
	public void SetNoteValue(String aValue) {
		if(mSelectedView!=null)
			mSelectedView.setNoteValue(aValue);
	}
	
	public String GetNoteValue() {
		if(mSelectedView!=null)
			return mSelectedView.getNoteValue();
		return "";
	}
	
	/**
	 * When zoomed (factor > 1), the background is shifted by dx/dy; an axis whose scaled size fits
	 * inside the group is re-centred instead. At factor ≤ 1 both axes are always centred. Example:
	 * group 1000 wide, view 800 wide, factor 1.2 gives 960 ≤ 1000, so x = (1000-800)/2 = 100.
	 * Centring the unscaled view also centres the scaled one, since the view scales about its
	 * centre by default. Afterwards every note receives the new offset and size.
	 */
	public void MoveImgNote(float dx, float dy){
		float factor = 0;
		float fx = mBgView.getX(), fy = mBgView.getY();
		float fw = mBgView.getScaleX(), fh = mBgView.getScaleY();
		factor = fw > fh ? fw : fh;
		float mw = getWidth();
		float mh = getHeight();
		
		if(factor > 1){
			float dst_x = mBgView.getX()+dx;
			float dst_y = mBgView.getY()+dy;
			float dst_w = mBgView.getWidth()*factor;
			float dst_h = mBgView.getHeight()*factor;
	
			if(dst_w <= mw){		//保持居中
				dst_x = (float) ((mw-mBgView.getWidth())/2.0);
				mBgView.setX(dst_x);
		    }
	        
			if(dst_h <= mh){
				dst_y = (float) ((mh-mBgView.getHeight())/2.0);
				mBgView.setY(dst_y);
	        }
	        
	        
	        // Only an axis that actually moved is committed, so a dx of 0 keeps either the earlier
	        // centring or the current x.
	        if(dx!=0){
	        	mBgView.setX(dst_x);
	        }
	        
	        if(dy!=0){
	        	mBgView.setY(dst_y);
	        }
		}else{
			float dst_x = (float) ((mw-mBgView.getWidth())/2.0);
			mBgView.setX(dst_x);
	        float dst_y = (float) ((mh-mBgView.getHeight())/2.0);
	        mBgView.setY(dst_y);
		}
		
		Point stt = getCurrOffset();
		for(int n = 0; n < allNotes.size(); n++){
			JMMImgNoteBaseGroup noteView = allNotes.get(n);
			mRect.set(mScaleOffX, mScaleOffY, mScaleOffX+mRealW, mScaleOffY+mRealH);
			noteView.SetScaleInfo(stt.x, stt.y, mRealW, mRealH);
		}
	}
	
	public void SetEditEnable(boolean aEditEnable){
		bEditEnable = aEditEnable;
	}
	
	public void SetBGFile(String sFile){
		sBGFile = sFile;
	}
	
	/**
	 * The bitmap is shown at once and is adopted as mBgBmp only when edit mode is off;
	 * mRealW/mRealH take the group size, which is 0 before the first layout.
	 */
	public void SetBGBitmap(Bitmap aBitmap){
		mOriginalBgBmp = aBitmap;
		mBgView.setImageBitmap(mOriginalBgBmp);
		mRealW = getWidth();
		mRealH = getHeight();
	}

	public void SetNoteInfo(String aInfo){
		sNoteInfo = aInfo;
	}
	
	@SuppressLint("NewApi") 
	public boolean mySetBackgroudBitmap(){
		if (!bEditEnable) {
			mBgBmp = mOriginalBgBmp;
			return true;
		} else {
			if(sBGFile==null || sBGFile.isEmpty())
				return false;
			
			Bitmap bmp = BitmapFactory.decodeFile(sBGFile);
			if(bmp!=null){
				mySetBackgroudBitmap(bmp);
				return true;
			}else{
				return false;
			}
		}
	}
	
	@SuppressLint("NewApi") 
	public void mySetBackgroudBitmap(Bitmap aBitmap){
		int vw = getWidth();
		int vh = getHeight();
		if(vw==0 || vh==0){
			return;
		}

        float scale_x = 0;
        float scale_y = 0;
        int w = aBitmap.getWidth();
        int h = aBitmap.getHeight();
     
        Matrix m = new Matrix();
        scale_x = vw / (float)w;
        scale_y = vh / (float)h;
	        
        if (scale_x>scale_y) {
          scale_x = scale_y;
        }
	    
        m.postScale(scale_x, scale_x);
        mBgBmp = Bitmap.createBitmap(aBitmap, 0, 0, w, h, m, true);
        fixBackgroupImg();
    }

	@SuppressLint("NewApi")
	private void fixBackgroupImg(){
		int vw = getWidth();
		int vh = getHeight();
		int iw = mBgBmp.getWidth();
		int ih = mBgBmp.getHeight();
		bgValidWidth = iw;
		bgValidHeight = ih;

		mRealW = bgValidWidth;
		mRealH = bgValidHeight;
		mBgView.setImageBitmap(mBgBmp);
		mOffX = mOffY = 0;
		if(Math.abs(iw-vw)<10){			//左右一样大	就y居中
			mOffY = (vh-ih)/2;
			mBgView.setX(0);
			mBgView.setY(mOffY);			
		}else{
			mOffX = (vw-iw)/2;
			mBgView.setX(mOffX);
			mBgView.setY(0);
		}
		// The view is laid out at exactly the bitmap size, so getCurrOffset's getWidth/getHeight
		// reflect the fitted image; in edit mode onLayout skips child 0 and keeps this size.
		mBgView.layout(0, 0, bgValidWidth, bgValidHeight);
	}
	
    /**
     * Reselecting the current non-null view does nothing. Passing null deselects and tells the
     * listener (null, null); otherwise the new note's type and value are reported.
     */
    public void SetSelectedView(JMMImgNoteBaseGroup aView){
    	if(aView==mSelectedView && aView!=null)
    		return;

    	if(mSelectedView!=null){
    		mSelectedView.setSelected(false);
    	}
    	
    	mSelectedView = aView;
    	if(mSelectedView!=null){

    		mSelectedView.setSelected(true);
            if(mImgClipAreaListener!=null){
                mImgClipAreaListener.onSelectedChange(mSelectedView.note.type, mSelectedView.value);
            }

    	}else{
    		if(mImgClipAreaListener!=null){
                mImgClipAreaListener.onSelectedChange(null, null);
    		}
    	}
    }
    
    public void setSelectedNoteColor(int color){
    	if(mSelectedView != null)
    		mSelectedView.setNoteColor(color);
    }

    public ImageView GetBgImageView(){
    	return mBgView;
    }
    
    /**
     * Each note's getResult is added in list order, and the list is serialised with Gson as a List
     * of JMMNoteBean.
     */
    public String ExportNote(){
    	int w = getWidth();
    	int h = getHeight();
    	JMMImgNoteBean noteBean = new JMMImgNoteBean();
    	for(int n = 0; n < allNotes.size(); n++){
    		JMMImgNoteBaseGroup aNote = allNotes.get(n);
    		JMMNoteBean bean = aNote.getResult();
    		noteBean.notes.add(bean);
    	}
		
		Type listType = new TypeToken<List<JMMNoteBean>>(){}.getType();
		Gson gson = new Gson();
		String json_str = gson.toJson(noteBean.notes,listType);
		System.out.printf("export note info:%s\n", json_str);
		return json_str;
    }
    
    /** 当前图片位置和偏移量 */
    private Point getCurrOffset(){
    	// The first term is where a centred image of the scaled size would start; the second adds
    	// how far the view has been moved from its centred position. Example: group 1080x1920,
    	// view 1080x540 at (0,690), scale 2 gives mRealW=2160, mRealH=1080, stt.x = -540 + 0 =
    	// -540 and stt.y = 420 + (690-690) = 420.
    	Point stt = new Point();
    	float fw = mBgView.getScaleX(), fh = mBgView.getScaleY();
		// The larger axis scale is used; onScale keeps both axes equal anyway.
		if(!(fw > fh))
			fw = fh;
		int w = getWidth();
		int h = getHeight();
		
		float dw = w;
		float dh = h;
		float dx = mBgView.getX(); 
		float dy = mBgView.getY();
		// Before the background view has been laid out, the group size stands in for its size.
		if (mBgView.getWidth() > 0)
			dw = mBgView.getWidth(); 

		if (mBgView.getHeight() > 0) 
			dh = mBgView.getHeight();

		mRealW = (int) (dw * fw);
		mRealH = (int) (dh * fw);
		
		stt.x = (int) ((w-mRealW)/2.0f);
		stt.x = (int) (stt.x + (dx - (w - dw)/2.0));

		stt.y = (int) ((h-mRealH)/2.0f);
		stt.y = (int) (stt.y + (dy - (h - dh)/2.0));
    	return stt;
    }
    
	/**
	 * Builds a view through the factory and, if one is returned, appends it as a child and frames
	 * it to the fitted image centred in the group. Text notes are then renumbered, and one whose
	 * start lies right of the group's midpoint is marked as not in the left area.
	 */
	private JMMImgNoteBaseGroup addNote(JMMNoteBean aNote){
		JMMImgNoteBaseGroup noteView = JMMImgNoteBaseGroup.create(this.getContext(), aNote);
		if(noteView!=null){
			allNotes.add(noteView);
			addView(noteView);

			Rect rc = new Rect();

			if(bgValidWidth>0 && bgValidHeight>0){
				rc.left = (getWidth()-bgValidWidth)/2;
				rc.top = (getHeight()-bgValidHeight)/2;
				rc.right = rc.left+bgValidWidth;
				rc.bottom = rc.top+bgValidHeight;
			}else{
				rc.left = 0;
				rc.top = 0;
				rc.right = getWidth();
				rc.bottom = getHeight();
			}
			noteView.setViewFrame(rc);

			Point stt = getCurrOffset();
			noteView.SetScaleInfo(stt.x, stt.y, mRealW, mRealH);
			if(aNote.type.equals(JMMImgNoteBaseGroup.NOTE_TYPE_TEXT)){
				UpdateTxtNoteIndex();
		 		if(noteView.sttPos.x > getWidth()/2){
		 			JMMImgTextNoteGroup aTxt = (JMMImgTextNoteGroup) noteView;
		 			aTxt.SetInLeftArea(false);
		 		}
			}
			noteView.invalidate();
		}
		return noteView;
	}

	@SuppressLint("NewApi") 
	public void ImportNote(String aInfo){
		System.out.printf("import notes:%s\n", aInfo);
		allNotes.clear();
		if(aInfo==null){
			return;
		}
		try{
	        Gson gson = new Gson();
	        JsonParser parser = new JsonParser();
	        JsonElement ele = parser.parse(aInfo);
	        if(ele.isJsonNull())
	        	return;
	        JsonElement arr = ele.getAsJsonArray();
	        if(ele.isJsonArray()){
	        	arr = ele.getAsJsonArray();
	        }
	        if(arr.isJsonArray()){
	        	JsonArray noteArray = arr.getAsJsonArray();        
	            Iterator it = noteArray.iterator();
	            while (it.hasNext()) {
	            	JMMNoteBean mNote = new JMMNoteBean();
	            	JsonElement json = (JsonElement)it.next();
	            	JSONObject aJson = new JSONObject(json.toString());
		            String type = aJson.optString("type");
		        	String value = aJson.optString("value");
		        	mNote.setType(type);
		        	mNote.setValue(value);
		        	// The type of su alone decides whether all four coordinates are read as
		        	// numbers or as strings passed through StringUtils.splitString2Double.
		        	if(aJson.get("su") instanceof Double){
			        	mNote.setSu(aJson.getDouble("su"));
			        	mNote.setSv(aJson.getDouble("sv"));
			        	mNote.setEu(aJson.getDouble("eu"));
			        	mNote.setEv(aJson.getDouble("ev"));
		        	}else{
			        	mNote.setSu(StringUtils.splitString2Double(aJson.getString("su")));
			        	mNote.setSv(StringUtils.splitString2Double(aJson.getString("sv")));
			        	mNote.setEu(StringUtils.splitString2Double(aJson.getString("eu")));
			        	mNote.setEv(StringUtils.splitString2Double(aJson.getString("ev")));
		        	}
		        	
		        	mNote.setColor(aJson.optString("color"));
		 		
		 			JMMImgNoteBaseGroup noteView = addNote(mNote);
	            }
	            
	            invalidate();
	        }
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the selected view from both the children and the list, then renumbers the remaining
	 * text notes. The selection is cleared without notifying the listener, and nothing happens
	 * when no note is selected.
	 */
	public void DeleteSelectedNote(){
		for(int n = 0; n < allNotes.size(); n++){
			JMMImgNoteBaseGroup noteView = allNotes.get(n);
			if(noteView==mSelectedView){
				removeView(mSelectedView);
				allNotes.remove(n);
				
				if(mSelectedView.note.type.equals(JMMImgNoteBaseGroup.NOTE_TYPE_TEXT)){
					UpdateTxtNoteIndex();
				}
				
				mSelectedView = null;
				break;
			}
		}
	}

	@SuppressLint("NewApi") 
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// The background must load before the notes, because addNote uses bgValidWidth/Height and
		// the background view's size to place them.
		if(bInited==false){
			boolean bOk = mySetBackgroudBitmap();
			if(bOk){
				ImportNote(sNoteInfo);
				bInited = true;
			}
		}
		
		// now arrange the children
		final int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			// In edit mode child 0 keeps the size fixBackgroupImg gave it; every other child,
			// including the background when not editing, fills the whole group.
			if(bEditEnable && i==0){
				continue;	//第0个是背景图
			}
			View view = getChildAt(i);

			view.layout(0, 0, r - l, b - t);
	    }
	}
	
	/**
	 * Converts the touch point into fractions of the scaled image, with start and end at the same
	 * point. Example: a touch at (600,700) with stt (-540,420) and a 2160x1080 image gives su ≈
	 * 0.528 and sv ≈ 0.259. The new note is marked HIT_END and selected, so the drag that follows
	 * moves its end point.
	 */
	private void createNoteAtPos(Point aPos, String type){
		JMMNoteBean aNote = new JMMNoteBean();

		//以本图片的原始窗口x/y为基准
		Point stt = getCurrOffset();
		aNote.su = ((double)(aPos.x-stt.x))/mRealW;
		aNote.sv = ((double)(aPos.y-stt.y))/mRealH;
		aNote.eu = ((double)(aPos.x-stt.x))/mRealW;
		aNote.ev = ((double)(aPos.y-stt.y))/mRealH;
		aNote.type = type;
		aNote.color = "#f1ec38";
		
		System.out.printf("create note off_x:%d off_y:%d, real_w:%d real_h:%d,\n" +
						" su:%.2f sv:%.2f eu:%.2f ev:%.2f\n",
						mScaleOffX,mScaleOffY,mRealW,mRealH,
						aNote.su,aNote.sv,aNote.eu,aNote.ev);

		JMMImgNoteBaseGroup noteView= addNote(aNote);
		noteView.hitValue = JMMImgNoteBase.HIT_END;
		SetSelectedView(noteView);
	}
	
	private ScaleGestureDetector mScaleGestureDetector = null;		//手势识别类对象声明
	private boolean bTouchScale = false;
	private float scaleSttX = 0;
	private float scaleSttY = 0;
	private float scaleEndX = 0;
	private float scaleEndY = 0;

    private class ScaleGestureListener implements
    ScaleGestureDetector.OnScaleGestureListener {

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}
		
		@Override
		public boolean onScale(ScaleGestureDetector detector) {		
			float fx = mBgView.getScaleX(), fy = mBgView.getScaleY();		
			
			float fs = detector.getScaleFactor();
			if(fs>1.1)
				fs = 1.1f;
			float newScale = fx * fs > fy * fs ? fx * fs : fy * fs;
			if(newScale < 1.0){
				newScale = 1.0f;
			}else if(newScale>6){
			    return false;
			}

			mBgView.setScaleX(newScale);
			mBgView.setScaleY(newScale);
	        MoveImgNote(0, 0);
			return true;
		}
		
		@SuppressLint("NewApi") 
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// While set, one-finger pans in NONE mode are suppressed; it is cleared on up, on
			// cancel, or on a move-mode down.
			bTouchScale = true;
			return true;
		}
	}
	
	@SuppressLint("NewApi") 
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without edit mode, touches get only the default handling.
		if(!bEditEnable)
			return super.onTouchEvent(event);
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
			
		// Every event goes to the scale detector before the action is dispatched, so pinches are
		// tracked in every mode.
		boolean ret = mScaleGestureDetector.onTouchEvent(event);
		Point curr = new Point(x, y);
		if (action == MotionEvent.ACTION_DOWN) {			
			if(mCurrMode==IMGNOTE_MODE_NONE){
					
			}else{
				JMMImgNoteBaseGroup aNew = null;
				if(mCurrMode==IMGNOTE_MODE_DRAW_LINE){
					createNoteAtPos(curr, JMMImgNoteBaseGroup.NOTE_TYPE_DISTANCE);
				}
				else if(mCurrMode==IMGNOTE_MODE_DRAW_TEXT){
					createNoteAtPos(curr, JMMImgNoteBaseGroup.NOTE_TYPE_TEXT);
				}else{
					bTouchScale = false;
					hitNotes.clear();
					for(int n = 0; n < allNotes.size(); n++){
						JMMImgNoteBaseGroup noteView = allNotes.get(n);
						if(!noteView.hitTest(curr).equals(JMMImgNoteBase.HIT_NONE)){
							hitNotes.add(noteView);
						}
					}
					
					//做多选功能
					if(hitNotes.size()==1){
						aNew = hitNotes.get(0);					
					}else if(hitNotes.size() > 1){
						// Among overlapping hits, the note that is already selected is kept;
						// otherwise the earliest-added one wins. With no hit, aNew stays null and
						// the selection is cleared.
						for(int i = 0; i < hitNotes.size(); i++){
							JMMImgNoteBaseGroup noteView = hitNotes.get(i);
							if(noteView.isSelected()){
								aNew = noteView;
								break;
							}
						}
						if(aNew==null){
							aNew = hitNotes.get(0);
						}
					}
					SetSelectedView(aNew);
				}		
			}
			
			lastPos = curr;
			scaleSttX = curr.x;
			scaleSttY = curr.y;
			return true;

		}else if(action == MotionEvent.ACTION_MOVE) {
			// In any mode other than NONE, a one-finger move drags the selected note by the
			// distance moved since the previous event.
			if(event.getPointerCount() == 1 && mCurrMode!=IMGNOTE_MODE_NONE){
				if(mSelectedView!=null){
					mSelectedView.move(curr.x-lastPos.x, curr.y-lastPos.y);
					lastPos = curr;
					if(mSelectedView.note.type.equals(JMMImgNoteBaseGroup.NOTE_TYPE_DISTANCE)){
						if(mImgClipAreaListener!=null 
								&& (mSelectedView.hitValue.equals(JMMImgNoteBaseGroup.HIT_START)
										|| mSelectedView.hitValue.equals(JMMImgNoteBaseGroup.HIT_END))){	//如果更改了头或尾,就生成截屏
							// The first endpoint drag shows the magnifier on the left side.
							if(mScaleRegionStatus==IMGSCALE_AREA_GONE){
								mScaleRegionStatus = IMGSCALE_AREA_LEFT;
								if(mImgClipAreaListener!=null){
									mImgClipAreaListener.onScaleRegionChange(mScaleRegionStatus);
								}
							}
							Bitmap aClipBmp = getViewBitmap(this, x, y);
							mImgClipAreaListener.onImgClip(aClipBmp);
						}
					}else if(mSelectedView.note.type.equals(JMMImgNoteBaseGroup.NOTE_TYPE_TEXT)){
						// A text note dragged across the group's midpoint flips its left/right
						// flag.
						JMMImgTextNoteGroup aTxt = (JMMImgTextNoteGroup) mSelectedView;
						boolean bOld = aTxt.AtLeftArea();
						boolean bNow = aTxt.IsInLeftArea(getWidth());
						if(bNow!=bOld){
							aTxt.SetInLeftArea(bNow);
						}
					}
				}else{
					// With nothing selected, every such move event tells the listener the
					// selection is empty.
					if(mImgClipAreaListener!=null){
		                mImgClipAreaListener.onSelectedChange(null, null);
					}
				}
				return true;
			}
			// 无模式时单指拖动背景图
			if(event.getPointerCount() == 1 && mCurrMode==IMGNOTE_MODE_NONE && !bTouchScale){
				MoveImgNote(curr.x-lastPos.x, curr.y-lastPos.y);
			}
			lastPos = curr;
		} else if (action == MotionEvent.ACTION_UP) {
			if(bTouchScale){
				bTouchScale = false;
			}
			
			// Lifting the finger in any mode other than NONE switches to MOVE, so a draw mode
			// lasts for one note. The magnifier is hidden at the same time.
			if(mCurrMode!=IMGNOTE_MODE_NONE){
				mCurrMode = IMGNOTE_MODE_MOVE;
				mScaleRegionStatus = IMGSCALE_AREA_GONE;			//释放时候删除放大镜
				if(mImgClipAreaListener!=null){
					mImgClipAreaListener.onScaleRegionChange(mScaleRegionStatus);
				}
			}

			return true;
		} else if (action == MotionEvent.ACTION_CANCEL) {
			if(bTouchScale){
				bTouchScale = false;
			}
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {			//双指缩放
        	scaleEndX = curr.x;
        	scaleEndY = curr.y;
        }			
		
		return super.onTouchEvent(event);
	}

	/**
	 * 两手指距离
	 */
	public float getDistance(MotionEvent event) {
	    // Reads pointers 0 and 1, so the event must have at least two pointers.
	    float x = event.getX(0) - event.getX(1);
	    float y = event.getY(0) - event.getY(1);
	    return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 两手指之间的中点
	 */
	@SuppressLint("FloatMath") 
	public PointF getMidPoint(MotionEvent event) {
	    float x = event.getX(0) + event.getX(1);
	    float y = event.getY(0) + event.getY(1);
	    return new PointF(x / 2, y / 2);
	}

	public boolean CheckBounary(){
		return false;
	}

	@SuppressLint("NewApi") 
	public Bitmap getViewBitmap(View v, int x, int y) {
		Bitmap bitmap = null;
		if (v != null) {
			v.clearFocus();			
			v.setPressed(false);
			boolean willNotCache = v.willNotCacheDrawing();
			v.setWillNotCacheDrawing(false);

			// Reset the drawing cache background color to fully transparent
			// for the duration of this operation
			int color = v.getDrawingCacheBackgroundColor();
			v.setDrawingCacheBackgroundColor(0);
			float alpha = v.getAlpha();
			v.setAlpha(1.0f);

			if (color != 0) {
				v.destroyDrawingCache();
			}

            // v is measured and laid out at the group size so the cache covers the whole group.
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
            v.measure(widthSpec, heightSpec);    
            v.layout(0, 0, getWidth(), getHeight());

			v.buildDrawingCache();
			Bitmap cacheBitmap = v.getDrawingCache();
			if (cacheBitmap == null) {
				return null;
			}
			
			int regionLeft = 0;
			int regionTop = 0;
			
			float scaleX = this.getScaleX();
			float scaleY = this.getScaleY();
			
			float regionWidth = mCareRegionW/scaleX;
			float regionHeight = mCareRegionH/scaleY;
			
			if(x + regionWidth/2 > this.getWidth()){
				regionLeft = this.getWidth() - (int)regionWidth;
			}else if(x < regionWidth/2){
				regionLeft = 0;
			}else {
				regionLeft = (int) (x - regionWidth/2);
			}
			
			if(y + regionHeight/2 > this.getHeight()){
				regionTop = this.getHeight() - (int)regionHeight;
			}else if(y < regionHeight/2){
				regionTop = 0;
			}else {
				regionTop = (int) (y - regionHeight/2);
			}
			
			if (regionLeft < regionWidth && regionTop < regionHeight && mScaleRegionStatus == IMGSCALE_AREA_LEFT) {
				
				mScaleRegionStatus = IMGSCALE_AREA_RIGHT;
				if(mImgClipAreaListener!=null){
					mImgClipAreaListener.onScaleRegionChange(mScaleRegionStatus);
				}
			} else if ((regionLeft > regionWidth || regionTop > regionHeight) && mScaleRegionStatus == IMGSCALE_AREA_RIGHT) {
				mScaleRegionStatus = IMGSCALE_AREA_LEFT;
				if(mImgClipAreaListener!=null){
					mImgClipAreaListener.onScaleRegionChange(mScaleRegionStatus);
				}
			}
			
            // If cropping throws, the trace is printed and null is returned.
            try {
            	bitmap = Bitmap.createBitmap(cacheBitmap, regionLeft, regionTop, 
            			(int)regionWidth, (int)regionHeight);

                // Restore the view
                v.setAlpha(alpha);
                v.destroyDrawingCache();
                v.setWillNotCacheDrawing(willNotCache);
                v.setDrawingCacheBackgroundColor(color);
            } catch (Exception e) {
                e.printStackTrace();
            }
		}

		return bitmap;
	}
	
	/**
	 * The group is rendered at its current zoom, then a bgValidWidth x bgValidHeight rectangle
	 * centred in the group is cropped. Example: a 1080x540 image in a 1080x1920 group is cut from
	 * (0,690).
	 */
	public Bitmap outputBitmap(){
		clearFocus();			
		setPressed(false);
		boolean willNotCache = willNotCacheDrawing();
		setWillNotCacheDrawing(false);

		// Reset the drawing cache background color to fully transparent
		// for the duration of this operation
		int color = getDrawingCacheBackgroundColor();
		setDrawingCacheBackgroundColor(0);
		float alpha = getAlpha();
		setAlpha(1.0f);

		if (color != 0) {
			destroyDrawingCache();
		}

        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
        measure(widthSpec, heightSpec);    
        layout(0, 0, getWidth(), getHeight());

		buildDrawingCache();
		Bitmap cacheBitmap = getDrawingCache();
		if (cacheBitmap == null) {
			return null;
		}
	    
		float scaleX = mBgView.getScaleX();
		float scaleY = mBgView.getScaleY();
		// The background scale is reset to 1 only after the cache has been captured, so the
		// returned bitmap still shows the zoom, while the view itself returns to unzoomed.
		mBgView.setScaleX(1);
		mBgView.setScaleY(1);
		
		mRealW = bgValidWidth;
		mRealH = bgValidHeight;
		float regionWidth = mRealW;
		float regionHeight = mRealH;

		int regionLeft = (int) ((this.getWidth() - regionWidth)/2);
		int regionTop = (int) ((this.getHeight() - regionHeight)/2);
		
		Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(cacheBitmap, regionLeft, regionTop, 
        			(int)regionWidth, (int)regionHeight);

            setAlpha(alpha);
            // Restore the view
            destroyDrawingCache();
            setWillNotCacheDrawing(willNotCache);
            setDrawingCacheBackgroundColor(color);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
		return bitmap;
	}
	
	/**
	 * Text notes are numbered "1", "2", … in list order, and other note types are skipped.
	 * Example: [text, distance, text] gives "1" and "2".
	 */
	private void UpdateTxtNoteIndex(){
		int nCnt = 1;
		for(int n = 0; n < allNotes.size(); n++){
			JMMImgNoteBaseGroup noteView = allNotes.get(n);
			if(noteView.note.type.equals(JMMImgNoteBaseGroup.NOTE_TYPE_TEXT)){
				String index = String.valueOf(nCnt++);
				JMMImgTextNoteGroup aTxt = (JMMImgTextNoteGroup) noteView;
				aTxt.SetNoteIndex(index);
			}
		}
	}
}
