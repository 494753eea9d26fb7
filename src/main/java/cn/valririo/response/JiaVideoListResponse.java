package cn.valririo.response;

import cn.valririo.bean.VedioBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 教程视频列表的返回：url 不为空时直接打开网页，否则显示 list。
 */
public class JiaVideoListResponse extends JiaBaseResponse {
    private String url = "";
    private List<VedioBean> list = new ArrayList<>();

    public String getUrl() {
        return url;
    }

    public List<VedioBean> getList() {
        return list;
    }
}
