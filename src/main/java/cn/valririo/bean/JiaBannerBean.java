/*
 * Plain holder; MainBannerAdapter loads imgSrc and skips a null bean.
 */
package cn.valririo.bean;

/**
 * 首页轮播图。url 不为空时点击打开网页。
 */
public class JiaBannerBean {
    public String imgSrc; // 图片
    public String url;    // 点击打开的网页
}
