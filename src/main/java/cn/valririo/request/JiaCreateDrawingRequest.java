/*
 * Collects the parameters for server-side drawing creation into Body; getRequestName returns the
 * fixed action path.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

/**
 * 生成图纸图片：按户型、方案和图纸类型在服务端出图
 */
public class JiaCreateDrawingRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/vendor/create/drawingImgs";
    public Body body = new Body();

    public void setHouseId(String houseId) {
        this.body.houseId = houseId;
    }

    public void setFileId(String fileId) {
        this.body.fileId = fileId;
    }

    /**
     * width and height are plain ints, so any left unset stay 0.
     */
    public void setWidth(int width) {
        this.body.width = width;
    }

    public void setHeight(int height) {
        this.body.height = height;
    }

    /**
     * type is a free string, and nothing here checks it against the listed drawing types.
     */
    public void setType(String type) {
        this.body.type = type;
    }

    public class Body {
        /**
         * Captured when the request is constructed, not when it is sent.
         */
        public String token = AccountManager.getInstance().getToken();
        public String houseId;
        public String fileId; // 方案id，无方案时为空
        public int width;
        public int height;
        public String type; // structure量尺图 mark标注图 makecorrection拆改图 furniture布局图 hydropowe水电图
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
