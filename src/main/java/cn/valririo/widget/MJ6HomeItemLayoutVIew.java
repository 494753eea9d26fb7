/*
 * Builds a taller home-screen card from XML attributes or from code, inflating
 * mj6_layout_item_home_view and stretching it to the screen width. It adds a fee_layout text view
 * whose tap goes straight to the OnHomeItemListener. The more icon opens a HomeItemPopDialog under
 * the card when the item is unlocked. Picking a dialog entry closes it and sends this view and the
 * entry to the same listener, so the listener receives taps from both sources and must tell them
 * apart by the view passed.
 */
package cn.valririo.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.common.Utils;
import cn.valririo.dialog.HomeItemPopDialog;
import cn.valririo.listener.OnHomeItemListener;
import cn.valririo.listener.OnHomeItemPopListener;

import com.jalreza.homedraw.R;

/**
 * 布局：mj6_layout_item_home_view
 * 主页布局的Item
 * 有更多选项
 */
public class MJ6HomeItemLayoutVIew extends LinearLayout {
    Context context;

    ImageView imgIcon;
    TextView txtTitle;
    TextView txtDesc;
    ImageView imgMore;
    ImageView imgNoVip;
    RelativeLayout layoutItem;
    /**
     * Tapping it goes straight to the listener with no lock check, unlike the more icon.
     */
    TextView fee_layout;


    String title;
    String desc;
    int iconRes;
    boolean isMore;
    /**
     * Checked when imgMore is tapped and updated by setIsNoVip, so locking at runtime blocks the
     * dialog immediately.
     */
    boolean isLock;

    HomeItemPopDialog mainItemPopDialog;
    /**
     * Must be set before fee_layout or a dialog entry is tapped, since both handlers call it
     * unchecked.
     */
    OnHomeItemListener onHomeItemListener;

    public MJ6HomeItemLayoutVIew(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Unset attributes yield null strings, the ic_main_measure icon and false flags; the array
        // is recycled once the values sit in fields.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HomeItemView);
        title = array.getString(R.styleable.HomeItemView_item_title);
        desc = array.getString(R.styleable.HomeItemView_item_desc);
        iconRes = array.getResourceId(R.styleable.HomeItemView_item_icon, R.drawable.ic_main_measure);
        isMore = array.getBoolean(R.styleable.HomeItemView_item_more, false);
        isLock = array.getBoolean(R.styleable.HomeItemView_item_lock, false);
        array.recycle();
        // Follows the reads because initView applies these fields to the children.
        initView(context);
    }

    public MJ6HomeItemLayoutVIew(Context context) {
        super(context);
        // Without attributes the card shows empty texts, iconRes 0 and no badge or more icon.
        initView(context);
    }

    private void initView(Context mContext) {
        this.context = mContext;
        // No parent is passed, so the root receives LinearLayout default params only when addView
        // runs.
        View view = LayoutInflater.from(mContext).inflate(R.layout.mj6_layout_item_home_view, null);

        imgIcon = (ImageView) view.findViewById(R.id.img_icon);
        txtTitle = (TextView) view.findViewById(R.id.txt_title);
        txtDesc = (TextView) view.findViewById(R.id.txt_desc);
        imgMore = (ImageView) view.findViewById(R.id.img_more);
        imgNoVip = (ImageView) view.findViewById(R.id.img_no_vip);
        layoutItem = (RelativeLayout) view.findViewById(R.id.layout_item);
        fee_layout = (TextView) view.findViewById(R.id.fee_layout);

        addView(view);

        // Requires context to be an Activity and layoutItem's params to be
        // LinearLayout.LayoutParams. Height is 124 dip. Example: if 10 dip is 30 pixels and the
        // screen is 1080 wide, the width is 1050 and the 15-pixel margins on each side bring the
        // total to 1080.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutItem.getLayoutParams();
        params.height = Utils.dip2px(context, 124);
        params.width = Utils.initScreenSize((Activity) context).widthPixels - Utils.dip2px(context, 10);
        params.leftMargin = Utils.dip2px(context, 5);
        params.rightMargin = Utils.dip2px(context, 5);
        layoutItem.setLayoutParams(params);

        txtTitle.setText(title);
        txtDesc.setText(desc);
        imgIcon.setImageResource(iconRes);
        imgNoVip.setVisibility(isLock ? VISIBLE : GONE);
        imgMore.setVisibility(isMore ? VISIBLE : GONE);
        mainItemPopDialog = new HomeItemPopDialog(mContext);
        initListener();
    }

    /**
     * Copies up to four names onto entries 1 to 4 by position; for example, three names relabel
     * entries 1 to 3 and leave entry 4 as it was.
     */
    public void setPopName(String... names) {
        for (int i = 0; i < names.length; i++) {
            if (i == 0) {
                mainItemPopDialog.setTxtItem1(names[0]);
            } else if (i == 1) {
                mainItemPopDialog.setTxtItem2(names[1]);
            } else if (i == 2) {
                mainItemPopDialog.setTxtItem3(names[2]);
            } else if (i == 3) {
                mainItemPopDialog.setTxtItem4(names[3]);
            }
        }
    }

    public void setImgIcon(int resId) {
        imgIcon.setImageResource(resId);
    }

    /**
     * Changes the badge and isLock together.
     */
    public void setIsNoVip(boolean isNoVip) {
        this.isLock = isNoVip;
        imgNoVip.setVisibility(isNoVip ? VISIBLE : GONE);
    }

    /**
     * Visibility only; the isMore field stays as constructed.
     */
    public void setImgMore(boolean isMore) {
        imgMore.setVisibility(isMore ? VISIBLE : GONE);
    }

    public void setOnHomeItemListener(OnHomeItemListener homeItemListener) {
        this.onHomeItemListener = homeItemListener;
    }

    private void initListener() {
        imgMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locked cards ignore the tap.
                if (!isLock) {
                    mainItemPopDialog.showAtBottom(layoutItem);
                }
            }
        });

        fee_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the fee view itself, so the listener can tell this tap from a dialog
                // entry.
                onHomeItemListener.onHomeItemClick(MJ6HomeItemLayoutVIew.this, v);
            }
        });

        mainItemPopDialog.setOnMainItemPopListener(new OnHomeItemPopListener() {
            @Override
            public void onPopClick(View v) {
                // The dialog is closed before the listener runs; the listener gets this card and
                // the chosen entry.
                mainItemPopDialog.dismiss();
                onHomeItemListener.onHomeItemClick(MJ6HomeItemLayoutVIew.this, v);
            }
        });
    }
}
