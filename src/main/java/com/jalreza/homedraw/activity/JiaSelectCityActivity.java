/*
 * Lets the user drill down through provinces, cities and, optionally, counties parsed from the
 * JSON string stored under "CityList", and returns the chosen beans as the activity result. One
 * ListView serves every level: the click handler swaps in a new adapter for the next level, and
 * whether cityList and countyList are null records which level is showing. The overridden finish()
 * reads that state together with isExit. A back step therefore pops one level, while a completed
 * selection sets isExit first and so really closes the activity.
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
import cn.valririo.common.SPUtil;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;

import com.jalreza.homedraw.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JiaSelectCityActivity extends BaseTitleActivity{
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

        // Starting at the province level with isExit true means a back step here closes the
        // activity instead of popping a level.
        isExit = true;
        provincesList = new ArrayList<>();
        // Each key of the "province" object is an id and its value the display name, so {"11":"A"}
        // becomes one bean with id "11" and name "A". If the stored string fails to parse, the
        // exception is only printed and the list stays empty.
        try {
            jsonObject = new JSONObject(SPUtil.getInstance(activity)
                    .getSP("CityList"));
            provincesJson = jsonObject.optJSONObject("province");
            Iterator<String> iterator = provincesJson.keys();
            while (iterator.hasNext()) {
                JiaCityBean cityBean = new JiaCityBean();
                cityBean.id = iterator.next();
                cityBean.name = provincesJson.optString(cityBean.id);
                provincesList.add(cityBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Defaults to true, so callers that pass no extra get the full three-level flow, while
        // false ends the selection at the city level.
        showCounty = getIntent().getBooleanExtra("boolean_extra",true);
        viewHolder.list_view.setAdapter(new MyBaseAdapter(provincesList));
    }

    JSONObject jsonObject;
    JSONObject provincesJson;
    JSONObject cityJson;
    JSONObject countyJson;

    List<JiaCityBean> provincesList;
    List<JiaCityBean> cityList;
    List<JiaCityBean> countyList;

    /**
     * False while a city or county list is showing, so finish() steps back instead of closing; it
     * is set true just before a result is returned.
     */
    boolean isExit;
    JiaCityBean province,city,county;
    boolean showCounty;

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);

        viewHolder.list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // cityList being null means the provinces are on screen, so the tap picks a
                // province and loads its cities from "city"[province id].
                JiaCityBean item = (JiaCityBean) parent.getAdapter().getItem(position);
                if(cityList == null){
                    isExit = false;
                    province = item;
                    cityList = new ArrayList<>();

                    cityJson = jsonObject.optJSONObject("city");
                    cityJson = cityJson.optJSONObject(item.id);

                    Iterator<String> iterator = cityJson.keys();
                    while (iterator.hasNext()) {
                        JiaCityBean cityBean = new JiaCityBean();
                        cityBean.id = iterator.next();
                        cityBean.name = cityJson.optString(cityBean.id);
                        cityList.add(cityBean);
                    }
                    viewHolder.list_view.setAdapter(new MyBaseAdapter(cityList));
                    return;
                }

                // With cities on screen, the county section is keyed by the two ids joined with a
                // hyphen: province "11" and city "01" read "county"["11-01"].
                if(countyList == null){
                    city = item;
                    // Without counties the result carries only bean_extra and bean_extra2, and
                    // isExit is set first so the finish() below closes instead of popping back to
                    // the provinces.
                    if(!showCounty){
                        isExit = true;
                        Intent intent = new Intent();
                        intent.putExtra("bean_extra",province);
                        intent.putExtra("bean_extra2",city);
                        setResult(RESULT_OK,intent);
                        finish();
                        return;
                    }
                    isExit = false;
                    countyList = new ArrayList<>();

                    countyJson = jsonObject.optJSONObject("county");
                    countyJson = countyJson.optJSONObject(province.id+"-"+city.id);

                    Iterator<String> iterator = countyJson.keys();
                    while (iterator.hasNext()) {
                        JiaCityBean cityBean = new JiaCityBean();
                        cityBean.id = iterator.next();
                        cityBean.name = countyJson.optString(cityBean.id);
                        countyList.add(cityBean);
                    }
                    viewHolder.list_view.setAdapter(new MyBaseAdapter(countyList));
                    return;
                }

                // Both lists are non-null here, so the tap is a county; the result adds
                // bean_extra3, and isExit again lets finish() close the activity.
                isExit = true;
                county = item;

                Intent intent = new Intent();
                intent.putExtra("bean_extra",province);
                intent.putExtra("bean_extra2",city);
                intent.putExtra("bean_extra3",county);

                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    // Steps back one list level (county -> city -> province) before actually closing
    @Override
    public void finish() {
        // At the county level with isExit false, dropping countyList returns to the cities and
        // keeps isExit false, so the next call pops once more, to the provinces.
        if(countyList != null && !isExit){
            isExit = false;
            countyList = null;
            viewHolder.list_view.setAdapter(new MyBaseAdapter(cityList));
        } else if(cityList != null && !isExit){
            // Setting isExit back to true makes the province level the last stop, and the
            // following call reaches super.finish().
            isExit = true;
            cityList = null;
            viewHolder.list_view.setAdapter(new MyBaseAdapter(provincesList));
        } else
            super.finish();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_select_city;
    }

    /**
     * Binds a fixed list of beans, showing only each bean's name in the platform's simple one-line
     * row; getItemId just returns the position.
     */
    class MyBaseAdapter extends BaseAdapter{

        List<JiaCityBean> list;
        public MyBaseAdapter(List<JiaCityBean> list){
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public JiaCityBean getItem(int position) {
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
