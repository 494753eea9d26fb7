/*
 * Lets the user pick a poster template by label, then composes it into a 1080x1920 image with
 * their name, company and a personal QR code, and opens a detail screen for the chosen poster.
 * Startup runs a fixed chain. getPosterLabel selects the first label and calls getPoster.
 * getPoster selects the first poster and calls getPosterImage, then getCodeImage, then initPoster,
 * which finally fills the preview. Tapping a label restarts the chain at getPoster, and tapping a
 * poster restarts it at getPosterImage. selectedPoster is the shared state that the image chain
 * and the submit button both read. The progress dialog shown at startup stays up through these
 * steps and is hidden at the end of each branch.
 */
package com.jalreza.homedraw.activity.get_net_customer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.valririo.adapter.PosterGetCustomerLabelListAdapter;
import cn.valririo.adapter.PosterGetCustomerListAdapter;
import cn.valririo.bean.JiaPosterBean;
import cn.valririo.bean.JiaPosterLabelBean;
import cn.valririo.common.ImageLoaderUtil;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.listener.OnRecyclerViewItemClickListener;
import cn.valririo.request.JiaGetPosterLabelRequest;
import cn.valririo.request.JiaGetPosterRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.util.GPValues;

import com.alibaba.fastjson.JSONArray;
import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class PosterGetCustomerActivity extends BaseTitleActivity {
    private ActivityViewHolder viewHolder = new ActivityViewHolder();

    PosterGetCustomerListAdapter adapter;
    PosterGetCustomerLabelListAdapter adapterLabel;

    /**
     * Stays null until a poster list arrives. After that it is replaced by the first poster of
     * each new list or by the tapped poster.
     */
    JiaPosterBean selectedPoster;

    /**
     * Never reassigned in this class, so the page == 1 checks below always pass.
     */
    int page = 1;

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        // 显示标题
        viewHolder.mjsdk_head_title.setText("海报获客");

        // Each RecyclerView gets its own LayoutManager, because RecyclerView refuses a manager
        // that is already attached to another view.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        viewHolder.recycler_view.setLayoutManager(layoutManager);

        LinearLayoutManager layoutManagerLabel = new LinearLayoutManager(activity);
        layoutManagerLabel.setOrientation(LinearLayoutManager.HORIZONTAL);
        viewHolder.recycler_view_label.setLayoutManager(layoutManagerLabel);

        adapter = new PosterGetCustomerListAdapter(activity);
        viewHolder.recycler_view.setAdapter(adapter);

        adapterLabel = new PosterGetCustomerLabelListAdapter(activity);
        viewHolder.recycler_view_label.setAdapter(adapterLabel);

        // Shown before the first request; getPosterLabel's failure branches or the later steps of
        // the chain hide it.
        showProgressDialog();
        getPosterLabel();
    }

    private void getPosterLabel() {
        JiaGetPosterLabelRequest labelRequest = new JiaGetPosterLabelRequest();
        new JiaBaseAsyncHttpTask(activity, labelRequest) {

            @Override
            public void onStart() {
            }

            @Override
            public void onNormal(JiaBaseResponse response, String msg, String data) {
                super.onNormal(response, msg, data);
                if (!TextUtils.isEmpty(data)) {
                    List<JiaPosterLabelBean> list = JSONArray.parseArray(data, JiaPosterLabelBean.class);
                    if (list != null && list.size() != 0) {
                        viewHolder.layout_nodata.setVisibility(View.GONE);
                        viewHolder.layout_data.setVisibility(View.VISIBLE);

                        // The first label is marked selected and its posters are requested at
                        // once. The progress dialog is left up here because getPoster hides it.
                        adapterLabel.setSelectedBean(list.get(0));
                        adapterLabel.setData(list);

                        getPoster(list.get(0));

                    } else {
                        // An empty or unparsable label list ends the chain here, so the dialog is
                        // hidden and the no-data layout replaces the lists.
                        hideProgressDialog();

                        if (page == 1) {
                            viewHolder.layout_nodata.setVisibility(View.VISIBLE);
                            viewHolder.layout_data.setVisibility(View.GONE);
                        }
                    }

                } else {
                    hideProgressDialog();

                    if (page == 1) {
                        viewHolder.layout_nodata.setVisibility(View.VISIBLE);
                        viewHolder.layout_data.setVisibility(View.GONE);
                    }
                }
            }

            // Server errors and transport failures both end in the same empty state as an empty
            // list.
            @Override
            public void onError(String errorNo, String errorMsg) {
                super.onError(errorNo, errorMsg);
                hideProgressDialog();

                if (page == 1) {
                    viewHolder.layout_nodata.setVisibility(View.VISIBLE);
                    viewHolder.layout_data.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure() {
                super.onFailure();
                hideProgressDialog();

                if (page == 1) {
                    viewHolder.layout_nodata.setVisibility(View.VISIBLE);
                    viewHolder.layout_data.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Requests the posters for one label id and hides the dialog on every outcome. A non-empty
     * list selects its first poster and starts the image chain, which shows the dialog again
     * itself. An empty list leaves the adapter and selectedPoster as they were.
     */
    private void getPoster(JiaPosterLabelBean bean) {
        JiaGetPosterRequest posterRequest = new JiaGetPosterRequest();
        posterRequest.setTagId(bean.id);

        new JiaBaseAsyncHttpTask(activity, posterRequest) {

            @Override
            public void onStart() {
            }

            @Override
            public void onNormal(JiaBaseResponse response, String msg, String data) {
                super.onNormal(response, msg, data);
                hideProgressDialog();

                if (!TextUtils.isEmpty(data)) {
                    List<JiaPosterBean> list = JSONArray.parseArray(data, JiaPosterBean.class);
                    if (list != null && list.size() != 0) {
                        adapter.setSelectedPoster(list.get(0));
                        adapter.setData(list);

                        selectedPoster = list.get(0);
                        getPosterImage();
                    }
                }
            }

            @Override
            public void onError(String errorNo, String errorMsg) {
                super.onError(errorNo, errorMsg);
                hideProgressDialog();
            }

            @Override
            public void onFailure() {
                super.onFailure();
                hideProgressDialog();
            }
        };
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);

        // The preview and poster list are cleared before the request so the previous label's
        // posters are not shown while the new ones load.
        adapterLabel.setOnRecyclerViewItemClickListener(new OnRecyclerViewItemClickListener<JiaPosterLabelBean>() {
            @Override
            public void onItemClick(View view, JiaPosterLabelBean bean) {
                showProgressDialog();

                viewHolder.img_pv_poster.setImageDrawable(null);
                adapter.setData(new ArrayList<JiaPosterBean>());
                getPoster(bean);
            }
        });

        adapter.setOnRecyclerViewItemClickListener(new OnRecyclerViewItemClickListener<JiaPosterBean>() {
            @Override
            public void onItemClick(View view, JiaPosterBean bean) {
                // Assigned before getPosterImage, because that method and getCodeImage read the
                // field rather than a parameter.
                selectedPoster = bean;
                viewHolder.img_pv_poster.setImageDrawable(null);
                getPosterImage();
            }
        });

        viewHolder.btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes whatever selectedPoster holds at tap time under "bean_extra".
                Intent starter = new Intent(activity, PosterGetCustomerInfoActivity.class);
                starter.putExtra("bean_extra", selectedPoster);
                startActivity(starter);
            }
        });
    }

    /**
     * Loads the template image. On success the dialog stays up and the bitmap is handed to
     * getCodeImage. Failure shows a toast and cancellation just hides the dialog, and either one
     * leaves the preview blank.
     */
    private void getPosterImage() {
        ImageLoaderUtil.getInstance().loadImage(selectedPoster.imgSrc, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                showProgressDialog();
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                ToastUtil.showMessage("海报加载失败，请重试。");
                hideProgressDialog();
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                showProgressDialog();

                getCodeImage(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                hideProgressDialog();
            }
        });
    }

    /**
     * Fills GPValues.WXXCX_QR_CODE_URL with the user's id and loads that QR image. The already
     * loaded poster bitmap is captured as final for the callback. On completion, the layout values
     * are read from selectedPoster at that moment.
     */
    private void getCodeImage(final Bitmap bitmap) {
        ImageLoaderUtil.getInstance().loadImage(String.format(GPValues.WXXCX_QR_CODE_URL,
                AccountManager.getInstance().getUser().id), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                showProgressDialog();
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                ToastUtil.showMessage("二维码加载失败，请重试。");
                hideProgressDialog();
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap codeBitmap) {
                initPoster(bitmap, codeBitmap,
                        selectedPoster.companyNameX,
                        selectedPoster.companyNameY,
                        selectedPoster.qrCodeX,
                        selectedPoster.qrCodeY,
                        selectedPoster.qrCodeSize,
                        selectedPoster.companyNameSize,
                        selectedPoster.companyNameColor,
                        selectedPoster.qrCodeColor,
                        selectedPoster.qrCodeDesc
                        );

                hideProgressDialog();
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                hideProgressDialog();
            }
        });
    }

    /**
     * Draws onto a fresh 1080x1920 ARGB_8888 bitmap in this order: the stretched template, the
     * user's name, the company name, the QR code and a caption centred under the code. The result
     * is shown in the preview.
     */
    private void initPoster(Bitmap posterBitmap,
                            Bitmap qrBitmap,
                            int companyNameX,
                            int companyNameY,
                            int qrCodeX,
                            int qrCodeY,
                            int qrCodeSize,
                            int companyNameSize,
                            String companyNameColor,
                            String qrCodeColor,
                            String qrCodeDesc) {
        Rect srcPoster = new Rect(0, 0, posterBitmap.getWidth(), posterBitmap.getHeight());
        // The template is scaled to fill 1080x1920 whatever its own size, so every coordinate from
        // the bean is in this canvas space.
        Rect dstPoster = new Rect(0, 0, 1080, 1920);

        // Only the top-left 480x480 region of the QR bitmap is drawn, scaled into a qrCodeSize
        // square whose corner is at (qrCodeX, qrCodeY).
        Rect srcQr = new Rect(0, 0, 480, 480);
        Rect dstQr = new Rect(qrCodeX, qrCodeY, qrCodeX + qrCodeSize, qrCodeY + qrCodeSize);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

        Paint paint3 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        // An empty colour falls back to white, and any other value goes to Color.parseColor, which
        // throws IllegalArgumentException on a string it cannot parse.
        paint3.setColor(Color.parseColor(TextUtils.isEmpty(qrCodeColor) ? "#FFFFFF" : qrCodeColor));
        // The caption size is one eighth of the QR size using integer division, so a qrCodeSize of
        // 400 gives 50 and 7 gives 0.
        paint3.setTextSize(qrCodeSize / 8);

        Paint paint4 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        paint4.setColor(Color.parseColor(TextUtils.isEmpty(companyNameColor) ? "#FFFFFF" : companyNameColor));
        paint4.setTextSize(companyNameSize);

        Bitmap newBitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);

        String userName = AccountManager.getInstance().getUser().name;
        String companyName = AccountManager.getInstance().getUser().corporation;

        canvas.drawBitmap(posterBitmap, srcPoster, dstPoster, paint);
        // Null or empty user fields are drawn as empty strings, because drawText needs a non-null
        // string.
        canvas.drawText(TextUtils.isEmpty(userName) ? "" : userName, companyNameX, companyNameY, paint4);
        // The company line's baseline sits a fixed 70 pixels below the name's baseline, whatever
        // companyNameSize is.
        canvas.drawText(TextUtils.isEmpty(companyName) ? "" : companyName, companyNameX, companyNameY + 70, paint4);
        canvas.drawBitmap(qrBitmap, srcQr, dstQr, paint2);

        String qrCodeDesc2 = TextUtils.isEmpty(qrCodeDesc) ? "" : qrCodeDesc;
        float textWidth = paint3.measureText(qrCodeDesc2);
        // The caption is centred on the QR code and its baseline sits one caption height below the
        // code. For example, qrCodeX 100, qrCodeSize 400 and a text width of 200 give x = 100 +
        // 200 - 100 = 200 and y = qrCodeY + 450.
        canvas.drawText(qrCodeDesc2, qrCodeX + qrCodeSize /2 - textWidth / 2, qrCodeY + qrCodeSize + qrCodeSize / 8, paint3);

        canvas.save();
        canvas.restore();

        // The composed bitmap is only shown in the preview here; nothing in this class saves it.
        viewHolder.img_pv_poster.setImageBitmap(newBitmap);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.poster_get_customer_activity;
    }

    class ActivityViewHolder extends TitleViewHolder {
        RecyclerView recycler_view;
        RecyclerView recycler_view_label;

        ImageView img_pv_poster;

        Button btn_submit;

        LinearLayout layout_data;
        LinearLayout layout_nodata;
    }
}
