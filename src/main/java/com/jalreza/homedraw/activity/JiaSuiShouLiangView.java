/*
 * Thin wrapper view that fills itself with a single JiaPhotoGridView built from the given
 * activity. It forwards data setup, destroy, activity results and header visibility to that grid.
 * initData also keeps the house id and type it passes on, with the fixed key "_id" as the middle
 * argument.
 */
package com.jalreza.homedraw.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.jalreza.imagenote.JMMPhotoGridGroup;

public class JiaSuiShouLiangView extends LinearLayout{
	private JiaHomeActivityOld.ActivityHolder mActivityHolder;
	private JiaHomeActivityOld mActivity;
	private JMMPhotoGridGroup photoGrpup;
	private LinearLayout layout;
	private Context mContext;
	public JiaSuiShouLiangView(Context context,JiaHomeActivityOld activity) {
		super(context);
		mActivity = activity;
		mContext = context;
		photoGrpup = new JiaPhotoGridView(mActivity);
		// Match-parent in both directions, so the grid takes all of this LinearLayout's space.
		this.addView(photoGrpup, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	public void initData(String house_id,String type) {
		sHouseId = house_id;
		sElementIdentifer = type;
		photoGrpup.initData(house_id, "_id", type);
	}
	
	public void doDestroy() {
		photoGrpup.doDestroy();
	}
	public void setActivityHolder(JiaHomeActivityOld.ActivityHolder holder) {
		mActivityHolder = holder;
	}
	
	public void doActivityResult(int reqCode,int resCode,Intent data) {
		photoGrpup.onActivityResult(reqCode, resCode, data);
	}
	
	private String sHouseId;
	private String sElementIdentifer;
	public void showHeader(boolean isShow) {
		photoGrpup.showHeader(isShow);
	}
}
