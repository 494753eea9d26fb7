package cn.valririo.bean;

/**
 * 网页中购买的商品。
 */
public class JiaGoodsBean {
}
