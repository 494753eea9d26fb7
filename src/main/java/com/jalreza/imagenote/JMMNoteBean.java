/*
 * One note on an image, with both end points stored as fractions of the image size; su 0.5 on an
 * 800 px wide image, for example, is x 400.
 */
package com.jalreza.imagenote;

/**
 * 图片上的一条标注。坐标为占图片宽高的比例，s 为起点，e 为终点。
 */
public class JMMNoteBean {
    /**
     * The type decides how the start and end points are used.
     */
    public String type;  // distance 或 text
    public String value;
    public String color; // 如 #f1ec38
    public double su;
    public double sv;
    public double eu;
    public double ev;

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setSu(double su) {
        this.su = su;
    }

    public void setSv(double sv) {
        this.sv = sv;
    }

    public void setEu(double eu) {
        this.eu = eu;
    }

    public void setEv(double ev) {
        this.ev = ev;
    }
}
