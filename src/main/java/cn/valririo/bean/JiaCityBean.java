/*
 * Plain id and name pair with no logic.
 */
package cn.valririo.bean;

import java.io.Serializable;

/**
 * 省、市或区县，选择结果通过 Intent 返回。
 */
public class JiaCityBean implements Serializable {
    public String id;
    public String name;
}
