/*
 * Serializable record holding only an id and a name.
 */
package cn.valririo.bean;

import java.io.Serializable;

public class JiaMyCEMTwoCodeBean implements Serializable {

    public String id;

    public String name;
}
