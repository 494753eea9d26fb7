/*
 * Offers one flat list of every city from the JSON stored under "EffectCityList" and returns the
 * tapped city as the activity result. Setup walks the "province" object and, for each province id,
 * its entry in "city". Each city bean is tagged with that province id, so the caller gets both
 * values from a single pick. There is only one level, and a tap finishes at once.
 */
package com.jalreza.homedraw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.bean.JiaCityBean;
import cn.valririo.bean.JiaEffectCityBean;
import cn.valririo.common.SPUtil;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;

import com.jalreza.homedraw.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JiaSelectEffectCityActivity extends BaseTitleActivity {
    class MyActivityViewHolder extends TitleViewHolder{

        ListView list_view;
    }
    MyActivityViewHolder viewHolder = new MyActivityViewHolder();
    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_head_title.setText("选择城市");

        provincesList = new ArrayList<>();
        cityList = new ArrayList<>();
        // Cities are appended province by province in key iteration order, so province "11" with
        // cities "01" and "02" yields two beans whose provincesId is "11". A parse failure is only
        // printed and leaves the list empty.
        try {
            jsonObject = new JSONObject(SPUtil.getInstance(activity)
                    .getSP("EffectCityList"));
            JSONObject allCityJson = jsonObject.optJSONObject("city");
            provincesJson = jsonObject.optJSONObject("province");
            Iterator<String> iterator = provincesJson.keys();
            while (iterator.hasNext()) {
                JiaCityBean beanProvince = new JiaCityBean();
                beanProvince.id = iterator.next();
                beanProvince.name = provincesJson.optString(beanProvince.id);
                provincesList.add(beanProvince);

                // cityJson is reassigned for each province, so after setup it holds only the last
                // province's cities.
                cityJson = allCityJson.optJSONObject(beanProvince.id);
                Iterator<String> iterator2 = cityJson.keys();
                while (iterator2.hasNext()) {
                    JiaEffectCityBean cityBean = new JiaEffectCityBean();
                    cityBean.provincesId = beanProvince.id;
                    cityBean.id = iterator2.next();
                    cityBean.name = cityJson.optString(cityBean.id);
                    cityList.add(cityBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The list shows cityList directly; provincesList is filled alongside it but is not what
        // the list displays.
        viewHolder.list_view.setAdapter(new MyBaseAdapter(cityList));
    }

    /**
     * jsonObject keeps the parsed document; only setup reads these three fields.
     */
    JSONObject jsonObject;
    JSONObject provincesJson;
    JSONObject cityJson;

    List<JiaCityBean> provincesList;
    List<JiaEffectCityBean> cityList;

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);

        viewHolder.list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped city bean, which already carries its province id, is the only extra
                // returned, under bean_extra.
                JiaEffectCityBean item = (JiaEffectCityBean) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.putExtra("bean_extra",item);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_select_city;
    }

    /**
     * Typed to JiaEffectCityBean; each row shows only the bean's name in the one-line platform
     * layout, and getItemId returns the position.
     */
    class MyBaseAdapter extends BaseAdapter{

        List<JiaEffectCityBean> list;
        public MyBaseAdapter(List<JiaEffectCityBean> list){
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public JiaEffectCityBean getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(activity)
                    .inflate(android.R.layout.simple_list_item_1,null);
            TextView text = convertView.findViewById(android.R.id.text1);
            text.setText(list.get(position).name);
            return convertView;
        }
    }

}
