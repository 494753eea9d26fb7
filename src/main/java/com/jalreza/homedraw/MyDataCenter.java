/*
 * Process-wide holder, built once by getInstance, for server addresses, the newest version info,
 * one shared header bitmap and a table of network error messages. The constructor loads that table
 * from the network_err.properties asset, and GetNetworkErrMsg looks messages up by code string.
 * zoomImage is a standalone static scaling helper.
 */
package com.jalreza.homedraw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import cn.valririo.common.GPActionCode;
import cn.valririo.response.JiaVersionUpdateResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

public class MyDataCenter {
	private static MyDataCenter DC;
	private String mNewestVersionCode;
	private String mNewestVersionName;
	private String mNetworkCodeFile;
	/**
	 * Maps code strings to message strings; it stays empty if the asset cannot be opened or
	 * parsed.
	 */
	private Map mNetworkCodeMap;
	private String mHttpSvr;
	private String mFileSvr;
	private Bitmap mHeaderBitmap;
	private MyDataCenter()
	{
		mNetworkCodeFile = "network_err.properties";
		mHttpSvr = GPActionCode.IP;
		mFileSvr = "http://files.example/";
		mNetworkCodeMap = new HashMap();
		
		InputStream is;
		try {
			is = MyApplication.getInstance().getResources().getAssets().open(mNetworkCodeFile);  
			Properties p = new Properties();
			try {
				p.load(is);
			} catch (Exception e) {
				e.printStackTrace();
				is.close();
				// A parse failure leaves the map empty, so every lookup returns null.
				return;
			}
			Iterator it = p.entrySet().iterator();
			String key;
			String value;
			while (it.hasNext()) {
				Entry entry = (Entry) it.next();
				key = (String)entry.getKey();
				value = (String)entry.getValue();
				// Properties.load reads the stream as ISO 8859-1. Re-encoding each value to those
				// bytes and decoding them as UTF-8 recovers text that was stored in UTF-8.
				mNetworkCodeMap.put(key, new String(value.getBytes("ISO8859-1"),"UTF-8"));
			}
			is.close();	
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static MyDataCenter getInstance() {
		// Only the first call builds the instance and reads the asset.
		if(DC==null)
			DC = new MyDataCenter();	
		return DC;
	}

	public void SetNewestVerInfo(JiaVersionUpdateResponse version) {
		mNewestVersionCode = version.versionNumber;
		mNewestVersionName = version.versionNo;
	}

	public String GetNewestVerNo() {
		return mNewestVersionName;
	}
	
	public String GetHttpSvr()
	{
		return mHttpSvr;
	}
	
	public String GetFileSvr()
	{
		return mFileSvr;
	}
	
	public void SetHeaderImg(byte[] img)
	{
		if(img==null)
		{
			mHeaderBitmap = null;
			return;
		}
		try
		{
			// decodeByteArray yields null for undecodable bytes, which clears the header. A thrown
			// exception instead keeps the previous bitmap.
			mHeaderBitmap = BitmapFactory.decodeByteArray(img, 0, img.length);   
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void SetHeaderBitmap(Bitmap img)
	{
		mHeaderBitmap = img;
	}
	
	public Bitmap GetHeaderImg()
	{	
		return mHeaderBitmap;
	}
	
	public boolean CheckHeaderImg()
	{
		boolean bRet = true;
		if(mHeaderBitmap==null)
		{
			bRet = false;	
		}
		
		return bRet;
	}
	
	public String GetNetworkErrMsg(String what)
	{
		String msg=null;
		// An unknown code returns null.
		if(!mNetworkCodeMap.containsKey(what))
			return null;
		
		msg = (String)mNetworkCodeMap.get(what);
		return msg;
	}
	
	public static Bitmap zoomImage(Bitmap src, double newWidth, double newHeight){
		
		float width = src.getWidth();
		float height = src.getHeight();
		Matrix matrix = new Matrix();
		// Scale factors are the target size over the source size. For example, 200x100 to 100x100
		// gives 0.5 and 1.0, applied to the full source rectangle with filtering.
		float scaleWidth = ((float)newWidth) / width;
		float scaleHeight = ((float)newHeight) / height;
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(src,0, 0,(int)width,(int)height,matrix,true);
	}
}
