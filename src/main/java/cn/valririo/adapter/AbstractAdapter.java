/*
 * Base list adapter that keeps its items in a List, inflates one row layout per view type and
 * binds each row through a BaseAdapterViewHolder that subclasses supply. getView creates a holder
 * only when a row view is first inflated, stores it in the view's tag and reuses it when the view
 * is recycled. The mutators change the list and then call syncNotifyDataSetChanged so the list
 * view redraws.
 */
package cn.valririo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.valririo.common.ViewInjectorByReflect;
import cn.valririo.widget.BaseAdapterViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractAdapter<T> extends BaseAdapter {
    protected Context context;
    /**
     * Never null: a null constructor argument is replaced with an empty ArrayList, but a non-null
     * one is kept as is, so refresh, add and remove also change the caller's list.
     */
    protected List<T> list;//数据
    protected LayoutInflater inflater;
    protected String TAG = getClass().getName();

    public AbstractAdapter(Context context, List<T> list) {
        this.context = context;
        if (list == null) {
            this.list = new ArrayList<T>();
        } else {
            this.list = list;
        }
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public AbstractAdapter(Context context) {
        this(context, null);
    }

    /**
     * 用新数据替换当前数据并刷新
     */
    public void refresh(List<T> list) {
        this.list.clear();
        if (list != null)
            this.list.addAll(list);
        syncNotifyDataSetChanged();
    }

    public void remove(int position) {
        this.list.remove(position);
        syncNotifyDataSetChanged();
    }

    public void add(T start) {
        this.list.add(start);
        syncNotifyDataSetChanged();
    }

    public void add(T start, int index) {
        this.list.add(index, start);
        syncNotifyDataSetChanged();
    }

    public void addAll(List<T> list) {
        this.list.addAll(list);
        syncNotifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions yield null instead of throwing, so a holder's setData can receive
        // null; negative positions are not checked here.
        if (list == null || list.size() == 0 || position >= list.size()) return null;
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id shifts when items are inserted or removed before
        // it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        //取消EditText焦点
        View view = ((Activity) context).getCurrentFocus();
        if (view != null)//这里必须要有这个判断
            view.clearFocus();

        BaseAdapterViewHolder<T> holder;
        if (convertView == null) {
            convertView = View.inflate(context, getItemViewLayout(type), null);
            holder = getItemViewHolder(type);
            // ActionSheetListAdapter's holder never assigns tv_item itself and relies on this call
            // to fill holder fields from the new view; it runs before setFixedData, so
            // setFixedData sees the filled fields.
            ViewInjectorByReflect.injectView(holder, convertView);
            holder.setFixedData();
            convertView.setTag(holder);
        } else {
            holder = (BaseAdapterViewHolder<T>) convertView.getTag();
        }
        holder.setData(getItem(position), position);
        return convertView;
    }

    /**
     * 子类必须提供layoutId
     *
     * @param viewType
     */
    protected abstract int getItemViewLayout(int viewType);

    protected abstract BaseAdapterViewHolder<T> getItemViewHolder(int viewType);

    /**
     * update 刷新
     */
    public synchronized void syncNotifyDataSetChanged() {
        notifyDataSetChanged();
    }

    protected Context getContext() {
        return context;
    }
}
