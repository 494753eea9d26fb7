/*
 * Serializable record of one village QR code entry with its owner, path, code and default flag.
 */
package cn.valririo.bean;

import java.io.Serializable;

public class VillageQRCodeBean implements Serializable {


    public boolean isDefault;
    public String id;
    public String village;
    public String userId;
    public String path;
    public String vCode;
}
