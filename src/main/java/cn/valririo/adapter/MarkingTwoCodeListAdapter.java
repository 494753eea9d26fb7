/*
 * Shows a list of rows, each with up to two QR-code cells, followed by one extra tail row after
 * the last entry. getItemCount and getItemViewType agree that position list.size() is the tail, so
 * onCreateViewHolder inflates the no-data layout there and the two-cell row layout everywhere
 * else. onBindViewHolder fills each cell from twoCodeBean0 or twoCodeBean1 and marks the cell
 * whose id matches the activity's selectedJiaCommunityBean. It also records each image view's row
 * position in the activity's shared map, which the click handlers read to find the bean they hand
 * to the listener.
 */
package cn.valririo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valririo.bean.MyCommunityListBean;
import cn.valririo.bean.MyCommunityTwoCodeListBean;
import cn.valririo.common.ViewUtils;
import cn.valririo.listener.OnRecyclerViewItemClickListener;

import com.jalreza.homedraw.R;
import com.jalreza.homedraw.activity.MarkingTwoCodeListActivity;

import java.util.List;

public class MarkingTwoCodeListAdapter extends RecyclerView.Adapter<MarkingTwoCodeListAdapter.MyViewHolder>{

    /**
     * Owning activity, used as the inflation context and as the holder of the shared
     * view-to-position map and the current selection.
     */
    private MarkingTwoCodeListActivity mActivity;

    private List<MyCommunityTwoCodeListBean> list;

    private final int ITEM_TYPE_BODY = 1;

    private final int ITEM_TYPE_TAIL = 2;

    /**
     * Receives the tapped cell's bean; taps do nothing while it is null.
     */
    private OnRecyclerViewItemClickListener<MyCommunityListBean> listener;

    public MarkingTwoCodeListAdapter(MarkingTwoCodeListActivity mActivity){
        this.mActivity = mActivity;
    }

    /**
     * Keeps the caller's list by reference and redraws every row; null leaves zero rows, and an
     * empty list leaves only the tail row.
     */
    public void setData(List<MyCommunityTwoCodeListBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener<MyCommunityListBean> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The index one past the last entry is the tail: with 3 entries, positions 0–2 are body
        // rows and 3 is the tail.
        if(position == (list == null ? 0 : list.size())){
            return ITEM_TYPE_TAIL;
        } else {
            return ITEM_TYPE_BODY;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder;
        if(viewType == ITEM_TYPE_TAIL){ //尾部
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_community_or_house_type_no_data, null);
            holder = new MyViewHolder(view,viewType);
        } else {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_two_code_list, null);
            holder = new MyViewHolder(view,viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        if(holder == null) return;
        // Keyed by the image view, so a later click reads the position of whatever row this
        // recycled holder currently shows rather than the row it was first bound to.
        mActivity.map.put(holder.img_qrcode_0,position);
        mActivity.map.put(holder.img_qrcode_1,position);
        // With an empty list the only row is the tail, so its no-data text is left visible and
        // binding stops here.
        if(list == null || list.size() ==0){
            // the tail holder has no frames
            if(holder.fram_0 != null){
                holder.fram_0.setVisibility(View.GONE);
            }
            if(holder.fram_1 != null){
                holder.fram_1.setVisibility(View.GONE);
            }
            return;
        }
        if(list != null && position == list.size()){
            // When entries exist the tail row is still laid out, but its no-data text is hidden.
            if(holder.txtNoData != null){
                holder.txtNoData.setVisibility(View.GONE);
            }
        }else{
            final MyCommunityTwoCodeListBean bean = list.get(position);
            // Both markers are cleared first because holders are reused; otherwise a marker left
            // from an earlier row would stay shown.
            holder.img_qrcode_0_selected.setVisibility(View.GONE);
            holder.img_qrcode_1_selected.setVisibility(View.GONE);
            if(bean.twoCodeBean0 != null){
                holder.fram_0.setVisibility(View.VISIBLE);
                holder.txt_name_0.setText(bean.twoCodeBean0.village);
                ViewUtils.getInstance().setContent(holder.img_qrcode_0,
                        bean.twoCodeBean0.villageCodeUrl,R.drawable.jia_hosue_deflaut);
                if(mActivity.selectedJiaCommunityBean != null && mActivity.selectedJiaCommunityBean.id.equals(bean.twoCodeBean0.id)){
                    holder.img_qrcode_0_selected.setVisibility(View.VISIBLE);
                    holder.img_qrcode_1_selected.setVisibility(View.GONE);
                }
            }else {
                holder.fram_0.setVisibility(View.GONE);
            }
            if(bean.twoCodeBean1 != null){
                holder.fram_1.setVisibility(View.VISIBLE);
                holder.txt_name_1.setText(bean.twoCodeBean1.village);
                ViewUtils.getInstance().setContent(holder.img_qrcode_1,
                        bean.twoCodeBean1.villageCodeUrl,R.drawable.jia_hosue_deflaut);
                // If both cells matched the selection, this second check runs last, so only the
                // right marker stays visible.
                if(mActivity.selectedJiaCommunityBean != null && mActivity.selectedJiaCommunityBean.id.equals(bean.twoCodeBean1.id)){
                    holder.img_qrcode_0_selected.setVisibility(View.GONE);
                    holder.img_qrcode_1_selected.setVisibility(View.VISIBLE);
                }
            }else {
                holder.fram_1.setVisibility(View.GONE);
            }

            holder.img_qrcode_0.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   if(listener != null){
                       // The row is looked up at click time through the shared map instead of
                       // using the position captured when this listener was created.
                       int position= mActivity.map.get(view);
                       MyCommunityTwoCodeListBean bean = list.get(position);
                       listener.onItemClick(view,bean.twoCodeBean0);
                   }
               }
            });
            holder.img_qrcode_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        int position= mActivity.map.get(view);
                        MyCommunityTwoCodeListBean bean = list.get(position);
                        listener.onItemClick(view,bean.twoCodeBean1);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One more than the entry count for the tail row: 5 entries give 6 rows, an empty list
        // gives 1, and null gives 0.
        return list == null ? 0 : (list.size() + 1);
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        FrameLayout fram_0;
        FrameLayout fram_1;

        TextView txt_name_0;
        TextView txt_name_1;
        ImageView img_qrcode_0_selected;
        ImageView img_qrcode_1_selected;
        ImageView img_qrcode_0;
        ImageView img_qrcode_1;


        TextView txtNoData;

        /**
         * Only views from the inflated layout are looked up, so a tail holder leaves every cell
         * field null and a body holder leaves txtNoData null.
         */
        public MyViewHolder(View itemView,int viewType) {
            super(itemView);
            if(viewType == ITEM_TYPE_TAIL){ //尾部
                txtNoData = (TextView) itemView.findViewById(R.id.txt_no_data);
            }else {
                fram_0 = (FrameLayout) itemView.findViewById(R.id.fram_0);
                fram_1 = (FrameLayout) itemView.findViewById(R.id.fram_1);
                txt_name_0 = (TextView) itemView.findViewById(R.id.txt_name_0);
                txt_name_1 = (TextView) itemView.findViewById(R.id.txt_name_1);
                img_qrcode_0_selected = (ImageView) itemView.findViewById(R.id.img_qrcode_0_selected);
                img_qrcode_1_selected = (ImageView) itemView.findViewById(R.id.img_qrcode_1_selected);
                img_qrcode_0 = (ImageView) itemView.findViewById(R.id.img_qrcode_0);
                img_qrcode_1 = (ImageView) itemView.findViewById(R.id.img_qrcode_1);
            }
        }
    }
}
