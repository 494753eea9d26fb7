package cn.valririo.bean;

/**
 * Pairs a village name with a count, and num stays 0 when unset.
 */
public class JiaCommunityBean {
    /**
     * village : string
     * num : 0
     */
    public String village;
    public int num;
}
