/*
 * Inflates the engine view layout and labels it from the MJHouseBean passed in the "bean_extra"
 * extra. If the extra is missing, the label keeps its layout text.
 */
package com.jalreza.homedraw.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.jalreza.lib.JMMViewBaseActivity;
import cn.valririo.bean.MJHouseBean;

import com.jalreza.homedraw.R;

/**
 * 引擎的房屋视图：显示 "bean_extra" 房屋的小区和楼号，返回键关闭。
 */
public class JMMViewActivity extends JMMViewBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jmm_view_activity);
        TextView tvHouseName = (TextView) findViewById(R.id.tv_house_name);
        MJHouseBean houseBean = (MJHouseBean) getIntent().getSerializableExtra("bean_extra");
        if (houseBean != null) {
            // 小区和楼号以空格相连，缺的一项不显示，例如只有小区 "新手引导"
            String village = houseBean.getVillage() == null ? "" : houseBean.getVillage();
            String buildingNo = houseBean.getBuildingNo() == null ? "" : houseBean.getBuildingNo();
            // Trimming removes the joining space when either part is empty. For example, village
            // "A" with no building number gives "A", and both missing gives an empty label.
            tvHouseName.setText((village + " " + buildingNo).trim());
        }
    }
}
