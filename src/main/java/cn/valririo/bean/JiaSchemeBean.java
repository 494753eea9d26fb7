/*
 * Serializable scheme record with id, name, thumbnail, colour, style and a VR URL.
 */
package cn.valririo.bean;

import java.io.Serializable;

public class JiaSchemeBean implements Serializable {

    public String id;
    public String name;
    public String thumbnail;
    public String color;
    public String style;
    public String vrUrl;

}
