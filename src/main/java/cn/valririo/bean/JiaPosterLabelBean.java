package cn.valririo.bean;

/**
 * Unlike JiaPosterBean, this bean is not Serializable.
 */
public class JiaPosterLabelBean {

    /**
     * id : string
     * name : string
     */

    public String id;
    public String name;
}
