/*
 * Plain holder pairing a category with its Quotation list. Only Quotation is Serializable, so the
 * outer bean cannot be put into an Intent.
 */
package cn.valririo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 报价模板：一类施工项（type 为名称，typeNum 为类型编号）及其下的施工项。
 */
public class JiaBaoJiaTemplateBean {
    public String type;
    public int typeNum;
    public List<Quotation> quotations;

    /**
     * 一个施工项。选中的施工项会放进 Intent 返回，所以要可序列化。
     */
    public static class Quotation implements Serializable {
        public String id;
        public String name;
        public double price; // 单价(元)
        public String units; // 单位
    }
}
