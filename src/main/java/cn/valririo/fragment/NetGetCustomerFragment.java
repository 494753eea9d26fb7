/*
 * Shows a fixed list of sixteen customer-acquisition tools and opens the one tapped. initView, run
 * from onActivityCreated, injects the holder, fills tools, attaches a ToolAdapter, then registers
 * this fragment as the click listener. Rows flagged isMarketing read the account's Vip state
 * twice: the adapter reads it on every getView to show or hide the badge, and onItemClick reads it
 * again on tap. onRefreshView re-renders the rows, so both readings follow a changed membership
 * without rebuilding the list.
 */
package cn.valririo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.bean.UserInfoBean;
import cn.valririo.common.LogUtil;
import cn.valririo.common.UnMixable;
import cn.valririo.common.ViewUtils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.toolkit.IntentUtil;

import com.jalreza.homedraw.R;
import com.jalreza.homedraw.activity.get_net_customer.CommunityBurstActivity;
import com.jalreza.homedraw.activity.get_net_customer.CommunityExplodeMarketingActivity;
import com.jalreza.homedraw.activity.get_net_customer.CustomerCourseActivity;
import com.jalreza.homedraw.activity.get_net_customer.EssayActivity;
import com.jalreza.homedraw.activity.get_net_customer.GetCustomerTemplateActivity;
import com.jalreza.homedraw.activity.get_net_customer.MakeAppointmentActivity;
import com.jalreza.homedraw.activity.get_net_customer.MinOfficialWebsiteActivity;
import com.jalreza.homedraw.activity.get_net_customer.MyBusinessCardActivity;
import com.jalreza.homedraw.activity.get_net_customer.MySelfManualGeneralizeActivity;
import com.jalreza.homedraw.activity.get_net_customer.MySelfQuoteGeneralizeActivity;
import com.jalreza.homedraw.activity.get_net_customer.MySelfVideoGeneralizeActivity;
import com.jalreza.homedraw.activity.get_net_customer.PosterGetCustomerActivity;
import com.jalreza.homedraw.activity.get_net_customer.SchemeListActivity;
import com.jalreza.homedraw.activity.get_net_customer.StatisticsActivity;
import com.jalreza.homedraw.activity.get_net_customer.VillageQRCodeActivity;
import com.jalreza.homedraw.activity.get_net_customer.VisitorsListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络获客：获客工具的入口列表，每行打开一个工具。
 * 营销工具（海报、小区二维码、名片、微官网、小区爆破、文章/方案/报价器/手册/视频推广、获客模板）
 * 和首页的“营销获客”一样把关：不是 VIP 时进入福利推广页；不是营销会员时行上显示“会员”标记
 * （同首页的未开通样式）。访客、预约、统计和获客教程只是查看，不把关。
 */
public class NetGetCustomerFragment extends MJListOnHomeFragment implements AdapterView.OnItemClickListener {

    /**
     * Filled by viewInject. Its list field is never assigned in this class, so every step after
     * viewInject in initView relies on it.
     */
    private ActivityViewHolder viewHolder = new ActivityViewHolder();
    /**
     * Set in initView to whatever initViewHolder returns, then handed to viewInject.
     */
    protected UnMixable unMixable;
    /**
     * Row model shared by the adapter and onItemClick. Both index it by list position, so its
     * order is the on-screen order.
     */
    private List<ToolItem> tools = new ArrayList<ToolItem>();
    /**
     * Null until initViewDisplay runs; onRefreshView checks for that.
     */
    private ToolAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.trace("网络获客");
        initView();
    }

    /**
     * Override point for the holder passed to viewInject; by default it is the viewHolder field.
     */
    protected UnMixable initViewHolder() {
        return viewHolder;
    }

    /**
     * Order matters: the holder must be injected before initViewDisplay reads
     * list_get_customer_tools, or setAdapter would hit a null list.
     */
    private void initView() {
        unMixable = initViewHolder();
        ViewUtils.getInstance().viewInject(view, unMixable);
        initViewDisplay();
        initListener();
    }

    protected void initViewDisplay() {
        // Cleared first, so a second call rebuilds the sixteen rows instead of appending another
        // sixteen.
        tools.clear();
        // The twelve rows from here to the template row pass true and are VIP-gated. The last four
        // pass false and always open their page.
        tools.add(new ToolItem("海报获客", "选择海报，带上小程序码分享到微信", PosterGetCustomerActivity.class, true));
        tools.add(new ToolItem("小区二维码获客", "生成小区的小程序码，分享或保存", VillageQRCodeActivity.class, true));
        tools.add(new ToolItem("个人名片二维码获客", "我的二维码名片", MyBusinessCardActivity.class, true));
        tools.add(new ToolItem("微官网", "我的微官网，可分享方案、文章和视频", MinOfficialWebsiteActivity.class, true));
        tools.add(new ToolItem("小区爆破营销", "小区二维码和我的小区", CommunityExplodeMarketingActivity.class, true));
        tools.add(new ToolItem("小区爆破介绍", "小区爆破营销的推广页", CommunityBurstActivity.class, true));
        tools.add(new ToolItem("文章获客", "分享装修文章到微信", EssayActivity.class, true));
        tools.add(new ToolItem("整装方案获客", "分享整装方案到微信", SchemeListActivity.class, true));
        tools.add(new ToolItem("我的装修报价器", "推广我的装修报价器", MySelfQuoteGeneralizeActivity.class, true));
        tools.add(new ToolItem("我的家装指导手册", "推广我的家装指导手册", MySelfManualGeneralizeActivity.class, true));
        tools.add(new ToolItem("视频推广", "分享装修视频到微信", MySelfVideoGeneralizeActivity.class, true));
        tools.add(new ToolItem("设置获客模板", "获客页面的模板", GetCustomerTemplateActivity.class, true));
        tools.add(new ToolItem("获客教程", "怎样用获客工具", CustomerCourseActivity.class, false));
        tools.add(new ToolItem("访客明细", "看过我的内容的访客", VisitorsListActivity.class, false));
        tools.add(new ToolItem("客户预约明细", "客户的预约记录", MakeAppointmentActivity.class, false));
        tools.add(new ToolItem("统计", "访客、预约和咨询统计", StatisticsActivity.class, false));

        // A new adapter per call. It reads tools from the fragment directly, so no data is passed
        // in.
        adapter = new ToolAdapter();
        viewHolder.list_get_customer_tools.setAdapter(adapter);
    }

    protected void initListener() {
        viewHolder.list_get_customer_tools.setOnItemClickListener(this);
    }

    /**
     * Runs the parent refresh first. The adapter is still null if this runs before initView, hence
     * the check below.
     */
    @Override
    public void onRefreshView() {
        super.onRefreshView();
        // 会员状态可能已变，重画“会员”标记
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The position comes straight from the ListView and indexes tools; tapping the first row, for
     * example, yields the poster tool.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        ToolItem tool = tools.get(position);
        // 同首页“营销获客”：不是 VIP 时去福利推广页
        if (tool.isMarketing && !isVip()) {
            // A non-VIP tap on any of the twelve marketing rows ends here. The return keeps the
            // intent below from being built.
            IntentUtil.getInstance().toJiaBenefitPopularizeActivity(activity, false);
            return;
        }
        // Each tool opens its own activity class, and only the community explode page gets an
        // extra.
        Intent intent = new Intent(activity, tool.clz);
        // Compared by class identity; titleName carries the row's name, here the explode-marketing
        // label.
        if (tool.clz == CommunityExplodeMarketingActivity.class) {
            // 没有选中的房屋，bean_extra 不传（该页允许为空）
            intent.putExtra("titleName", tool.name);
        }
        startActivity(intent);
    }

    /**
     * True only when the user has a Vip object that reports isVip; a missing Vip counts as not
     * VIP.
     */
    private boolean isVip() {
        UserInfoBean.Vip vip = AccountManager.getInstance().getUser().getVip();
        return vip != null && vip.isVip();
    }

    /**
     * 首页按 isMarketingGuest 画未开通样式
     */
    private boolean isMarketingGuest() {
        UserInfoBean.Vip vip = AccountManager.getInstance().getUser().getVip();
        // Needs all three: a Vip object, isVip and isMarketingGuest. Any false gives false, and
        // the badge then shows on marketing rows.
        return vip != null && vip.isVip() && vip.isMarketingGuest();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_net_get_customer_fragment;
    }

    /**
     * Holder type handed to viewInject; its single ListView is the list this fragment fills.
     */
    class ActivityViewHolder implements UnMixable {
        ListView list_get_customer_tools;
    }

    /**
     * 一个获客工具
     */
    static class ToolItem {
        String name;
        String desc;
        Class<? extends Activity> clz;
        // 按首页“营销获客”把关
        boolean isMarketing;

        /**
         * Plain value holder. The isMarketing flag decides both badge visibility and the VIP check
         * on tap.
         */
        ToolItem(String name, String desc, Class<? extends Activity> clz, boolean isMarketing) {
            this.name = name;
            this.desc = desc;
            this.clz = clz;
            this.isMarketing = isMarketing;
        }
    }

    /**
     * Inner class, so it reads tools and activity from the fragment; the count follows
     * tools.size(), which is sixteen after initViewDisplay.
     */
    class ToolAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tools.size();
        }

        @Override
        public ToolItem getItem(int position) {
            return tools.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, since rows have no other key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // Inflates a row only when no recycled view is offered, and caches its three TextViews
            // in the tag so later binds skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_net_get_customer_tool, parent, false);
                holder = new ItemHolder();
                holder.txt_tool_name = (TextView) convertView.findViewById(R.id.txt_tool_name);
                holder.txt_tool_desc = (TextView) convertView.findViewById(R.id.txt_tool_desc);
                holder.txt_tool_vip = (TextView) convertView.findViewById(R.id.txt_tool_vip);
                convertView.setTag(holder);
            } else {
                // A recycled row keeps its old holder, so the lines below must overwrite the
                // previous row's text and badge.
                holder = (ItemHolder) convertView.getTag();
            }
            ToolItem tool = tools.get(position);
            holder.txt_tool_name.setText(tool.name);
            holder.txt_tool_desc.setText(tool.desc);
            // Set both ways because rows are recycled. The badge is visible on a marketing row
            // unless the user is a VIP marketing guest: a non-VIP user sees it on all twelve
            // marketing rows, and a non-marketing row never shows it.
            holder.txt_tool_vip.setVisibility(tool.isMarketing && !isMarketingGuest() ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    class ItemHolder {
        TextView txt_tool_name;
        TextView txt_tool_desc;
        TextView txt_tool_vip;
    }
}
