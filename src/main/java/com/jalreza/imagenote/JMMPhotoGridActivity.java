/*
 * Screen that fills a container with a JMMPhotoGridGroup, using a layout resolved by name. It
 * passes the group the house id, id type and element identifier from the launching Intent, and
 * forwards destruction and activity results to it.
 */
package com.jalreza.imagenote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.LinearLayout;

import cn.jalreza.lib.MJSdk;

import com.jalreza.utils.CommonUtil;
import com.jalreza.utils.ToastUtil;

public class JMMPhotoGridActivity extends Activity {
    private int ID_PHOTO_GROUP_CONTAINER;

    private JMMPhotoGridGroup photoGrpup;
    private String sHouseId,sElementIdentifer,sIdType;
    private JMMPhotoGridActivity pThis;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(CommonUtil.getIdByName(getApplicationContext(), "layout", "mjsdk_photo_list_activity"));
        // Resource ids are looked up by name at runtime, so the host app's resources must define
        // this layout and id.
        ID_PHOTO_GROUP_CONTAINER = CommonUtil.getIdByName(getApplicationContext(), "id", "mjsdk_photo_view_container");

        LinearLayout container = (LinearLayout) findViewById(ID_PHOTO_GROUP_CONTAINER);
        this.photoGrpup = new JMMPhotoGridGroup(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        container.addView(this.photoGrpup,params);

        this.pThis = this;

        ToastUtil.init(this);

        this.sHouseId = this.getIntent().getStringExtra("house_id");
        this.sElementIdentifer = this.getIntent().getStringExtra("element_identifer");
        this.sIdType = this.getIntent().getStringExtra("idType");

        // A missing element_identifer sends an error event as JSON to the SDK's message listener.
        // finish() only schedules the close, so execution continues to initData below with the
        // null identifier.
        if(this.sElementIdentifer == null) {
            MJSdk.getInstance().callMessageListener("{\"cmd\":\"event_activity_data_error\",\"activity\":\"JMMPhotoGridActivity\"}");
            this.finish();
        }

        this.photoGrpup.initData(this.sHouseId, this.sIdType, this.sElementIdentifer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the grid group release its own resources after the activity is destroyed.
        this.photoGrpup.doDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, is passed to the grid group.
        this.photoGrpup.onActivityResult(requestCode, resultCode, data);
    }
}
