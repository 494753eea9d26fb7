/*
 * Binds the house's file list into rows and turns a tap into one of three actions, chosen by the
 * row. The type-2 row creates a design through a synchronous SDK command. A HOUSE_SURVEY row opens
 * the survey editor, and every other row opens the design editor for that file's _id. Every action
 * addresses the house by houseBean._id with the id type "_id". mList is the caller's list and is
 * changed in place when a design is created, followed by notifyDataSetChanged().
 */
package cn.valririo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalreza.lib.MJSdk;
import cn.valririo.bean.JiaHouseModuleBean;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.bean.MJSdkReqBean;
import cn.valririo.toolkit.BaseActivity;

import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 一套房屋下的文件：量房（HOUSE_SURVEY）、方案（HOUSE_DESIGN），末尾 type 为 2 的一项是“新建方案”。
 * 点量房或方案进入引擎编辑；演示房屋的方案只能查看，也不能新建。
 */
public class HouseModuleItemAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private BaseActivity activity;
    /**
     * Same list object the caller passed in, so the caller sees any rows inserted by
     * createDesign().
     */
    private List<JiaHouseModuleBean> mList;
    private MJHouseBean houseBean;
    /**
     * Passed to the design editor as !isDemo, and blocks createDesign() entirely.
     */
    private boolean isDemo;

    public HouseModuleItemAdapter(BaseActivity activity, List<JiaHouseModuleBean> list, MJHouseBean houseBean,
            boolean isDemo) {
        this.activity = activity;
        this.mList = list;
        this.houseBean = houseBean;
        this.isDemo = isDemo;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A reused row already holds its ViewHolder in the tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.jia_item_house_module, parent, false);
            holder = new ViewHolder();
            holder.tv_module_name = (TextView) convertView.findViewById(R.id.tv_module_name);
            holder.tv_module_date = (TextView) convertView.findViewById(R.id.tv_module_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final JiaHouseModuleBean bean = mList.get(position);
        // The empty date text clears a date left behind when a reused row was bound to a file.
        if (bean.type == 2) {
            holder.tv_module_name.setText("新建方案");
            holder.tv_module_date.setText("");
        } else {
            // Any tag other than HOUSE_SURVEY, null included, is shown as a design.
            holder.tv_module_name.setText("HOUSE_SURVEY".equals(bean.tag) ? "量房" : "方案");
            holder.tv_module_date.setText(String.format("日期：%s", bean.createdAt));
        }
        // 每次绑定都换监听，复用的行打开的是当前这一项
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onModuleClick(bean);
            }
        });
        return convertView;
    }

    private void onModuleClick(JiaHouseModuleBean bean) {
        // Type 2 is checked first, so the placeholder never opens an editor, whatever its tag is.
        if (bean.type == 2) {
            createDesign();
        } else if ("HOUSE_SURVEY".equals(bean.tag)) {
            MJSdk.editSurveyViewWithHouseId(activity, houseBean._id, "_id", null);
        } else {
            MJSdk.editDesignViewWithHouseId(activity, houseBean._id, "_id", bean._id, false, !isDemo, null);
        }
    }

    // 新建一个方案，成功后插到“新建方案”一项前面
    private void createDesign() {
        if (isDemo) {
            ToastUtil.showMessage("演示房屋不能新建方案");
            return;
        }
        // Names the new design from the count of existing designs; for example, two HOUSE_DESIGN
        // rows give "方案3". Surveys and the placeholder are not counted.
        int designCount = 0;
        for (JiaHouseModuleBean item : mList) {
            if ("HOUSE_DESIGN".equals(item.tag)) {
                designCount++;
            }
        }
        MJSdkReqBean.SdkCreateDesign req = new MJSdkReqBean.SdkCreateDesign();
        req.identifer._id = houseBean._id;
        req.name = "方案" + (designCount + 1);
        // The reply is read at once, so the click handler waits until Execute returns.
        String response = MJSdk.getInstance().Execute(req.getString());
        try {
            JSONObject object = new JSONObject(response);
            // A non-zero errorCode shows the SDK's errorMessage and leaves the list unchanged.
            if (object.optInt("errorCode") != 0) {
                ToastUtil.showMessage(object.optString("errorMessage"));
                return;
            }
            JSONObject result = object.optJSONObject("result");
            JiaHouseModuleBean design = new JiaHouseModuleBean();
            design.tag = "HOUSE_DESIGN";
            // Without a result object the row is still added, but its _id is null and its date
            // shows as "日期：null".
            if (result != null) {
                design._id = result.optString("_id");
                design.createdAt = result.optString("createdAt");
            }
            // Inserted at size()-1, just before the placeholder, which must be last. The list is
            // never empty here, because this path starts from a tap on the placeholder row.
            mList.add(mList.size() - 1, design);
            notifyDataSetChanged();
            ToastUtil.showMessage("新建方案成功");
        } catch (JSONException e) {
            ToastUtil.showMessage("新建方案失败");
        }
    }

    /**
     * Stored in each row's tag by getView().
     */
    class ViewHolder {
        TextView tv_module_name;
        TextView tv_module_date;
    }
}
