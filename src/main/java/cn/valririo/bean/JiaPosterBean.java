/*
 * Serializable poster template: a tag, a background image source, and an integer size, x and y
 * plus a colour string for both a QR code and a company name.
 */
package cn.valririo.bean;

import java.io.Serializable;

public class JiaPosterBean implements Serializable {

    public String id;

    public String tagId;

    public String tagName;

    public String imgSrc;

    public int qrCodeSize;

    public int qrCodeX;

    public int qrCodeY;

    public String qrCodeColor;

    public String qrCodeDesc;

    public int companyNameSize;

    public int companyNameX;

    public int companyNameY;

    public String companyNameColor;
}
