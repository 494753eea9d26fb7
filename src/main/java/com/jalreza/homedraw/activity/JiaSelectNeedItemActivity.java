/*
 * Shows construction items grouped under quotation templates fetched from the server, lets the
 * user tick items, and returns the ticked quotations along with the room index it was started
 * with. Items passed in under bean_extra are matched by id against the fetched data and
 * preselected before the adapter receives the list. Groups are kept expanded. Coming back with
 * RESULT_OK from request code 1 triggers a fresh fetch.
 */
package com.jalreza.homedraw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import cn.valririo.adapter.JiaSelecteNeedItemAdapter;
import cn.valririo.bean.JiaBaoJiaTemplateBean;
import cn.valririo.bean.ReportNeedModel;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.listener.OnViewItemClickListener;
import cn.valririo.request.JiaGetBaoJiaTemplateRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.IntentUtil;

import com.alibaba.fastjson.JSONObject;
import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JiaSelectNeedItemActivity extends BaseTitleActivity implements View.OnClickListener{

    class ActivityViewHolder extends TitleViewHolder {
        ExpandableListView list_view;
        Button btn_submit;
    }

    private ActivityViewHolder viewHolder = new ActivityViewHolder();

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_select_need_item_activity;
    }

    private int roomIndex;

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_head_title.setText("选择施工项");

        // Is -1 when the caller passes no room; the value is only echoed back in the result so the
        // caller can tell which room the items belong to.
        roomIndex = getIntent().getIntExtra("int_extra", -1);
        // Defaults to multi-select (false) and is handed to the adapter when it is constructed.
        isSingleSelected = getIntent().getBooleanExtra("boolean_extra", false);
        Serializable bean_extra = getIntent().getSerializableExtra("bean_extra");
        if(bean_extra != null)
            otherMeaterialRoadWork = (ArrayList<ReportNeedModel>) bean_extra;

        adapter = new JiaSelecteNeedItemAdapter(activity,isSingleSelected);
        viewHolder.list_view.setAdapter(adapter);

        getData();
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.btn_submit.setOnClickListener(this);
        // Returning true consumes group clicks, so the groups expanded after loading cannot be
        // collapsed.
        viewHolder.list_view.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        // Opens the add-template screen for the position the adapter reports.
        adapter.setOnViewItemClickListener(new OnViewItemClickListener<Integer>() {
            @Override
            public void onClick(View view, Integer position) {
                IntentUtil.getInstance().toJiaAddBaoJiaTemplateActivity(activity
                        ,position,0,"",true,1);
            }
        });
    }

    private List<JiaBaoJiaTemplateBean> baoJiaTemplateModelList;
    private Map<String,JiaBaoJiaTemplateBean.Quotation> selecteData;
    private boolean isSingleSelected;
    private ArrayList<ReportNeedModel> otherMeaterialRoadWork;
    private void getData() {
        JiaGetBaoJiaTemplateRequest request = new JiaGetBaoJiaTemplateRequest();
        request.setIsOther();
        // No method is called on the task. The response is handled in onNormal, where the body is
        // parsed as a JSON array of templates, and a null parse leaves the screen unchanged.
        new JiaBaseAsyncHttpTask(activity,request){
            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String body) {
                super.onNormal(response, errorMsg, body);
                baoJiaTemplateModelList = JSONObject.parseArray(body,JiaBaoJiaTemplateBean.class);
                if(baoJiaTemplateModelList == null)
                    return;

                // Every quotation whose id equals a passed-in item id goes into a map keyed by id.
                // Both loops stop once the map holds as many entries as were passed in, so two
                // passed ids found in the first template end the search there. If a passed id is
                // never found, or ids repeat, every template is scanned.
                if(otherMeaterialRoadWork != null){
                    selecteData = new HashMap<>();
                    Iterator<JiaBaoJiaTemplateBean> iterator = baoJiaTemplateModelList.iterator();
                    while (iterator.hasNext()){
                        JiaBaoJiaTemplateBean baoJiaTemplateModel = iterator.next();
                        for(JiaBaoJiaTemplateBean.Quotation quotation : baoJiaTemplateModel.quotations){
                            for(ReportNeedModel reportNeedModel : otherMeaterialRoadWork){
                                if(TextUtils.equals(quotation.id,reportNeedModel.id)){
                                    selecteData.put(quotation.id,quotation);
                                    break;
                                }
                            }
                            if(selecteData.size() == otherMeaterialRoadWork.size())
                                break;
                        }
                        if(selecteData.size() == otherMeaterialRoadWork.size())
                            break;
                    }
                    // Selections are handed over before the data, so they are in place when
                    // setData is called.
                    adapter.setSelected(selecteData);
                }
                adapter.setData(baoJiaTemplateModelList);
                // Expands every group by index once the data is set; together with the group click
                // listener this keeps all items visible.
                for(int i = 0 ; i <baoJiaTemplateModelList.size();i++){
                    viewHolder.list_view.expandGroup(i);
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_submit:
                getSelectedData();
                break;
        }
    }

    private JiaSelecteNeedItemAdapter adapter;
    /**
     * Shows a toast and stops when nothing is ticked. Otherwise it copies the map's values into an
     * ArrayList in the map's iteration order and returns that list as bean_extra, with the room
     * index as int_extra.
     */
    private void getSelectedData() {
        Map<String, JiaBaoJiaTemplateBean.Quotation> map = adapter.getSelecteData();
        if(map == null || map.size()<=0){
            ToastUtil.showMessage("请先选择一个施工项");
            return;
        }
        ArrayList<JiaBaoJiaTemplateBean.Quotation> list = new ArrayList<>();
        for(String key : map.keySet()){
            list.add(map.get(key));
        }

        Intent intent = new Intent();
        intent.putExtra("bean_extra",list);
        intent.putExtra("int_extra",roomIndex);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 1 fetches the templates again through getData.
        if(resultCode != RESULT_OK)
            return;
        switch (requestCode){
            case 1:
                getData();
                break;
        }
    }
}
