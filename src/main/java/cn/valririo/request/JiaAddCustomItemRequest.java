/*
 * Builds the add-custom-item call: setters copy values into Body, whose public fields are the
 * parameters, and getRequestName returns the action path. Unset ints stay 0 and unset strings stay
 * null.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

/**
 * 添加自定义项目（报价模板中的施工项、材质下的施工项）
 */
public class JiaAddCustomItemRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/budget/addCItem";
    public Body body = new Body();

    public void setType(int type) {
        this.body.type = type;
    }

    public void setPositionType(int positionType) {
        this.body.positionType = positionType;
    }

    public void setMaterialId(String materialId) {
        // 和 JiaGetNeedByMaterialIdRequest 一样，材质id 作为 pId
        this.body.pId = materialId;
    }

    public void setName(String name) {
        this.body.name = name;
    }

    public void setPrice(String price) {
        this.body.price = price;
    }

    public void setUnits(String units) {
        this.body.units = units;
    }

    /**
     * The info text lands in detailedDescription; this is the only setter whose name differs from
     * its field's.
     */
    public void setInfo(String info) {
        this.body.detailedDescription = info;
    }

    /**
     * The boolean is stored as an int: true becomes 1 and false becomes 0.
     */
    public void setIsDefault(boolean isDefault) {
        this.body.isDefault = isDefault ? 1 : 0;
    }

    public class Body {
        /**
         * Read once when the request object is built, so a token change afterwards does not reach
         * this request.
         */
        public String token = AccountManager.getInstance().getToken(); // 必须
        public int type; // 施工项类型（报价模板的 typeNum）
        public int positionType; // 材质位置（地面、墙面、顶面），没有为 0
        public String pId; // 所属材质id，没有为 null
        public String name; // 必须
        public String price; // 必须
        public String units; // 必须
        public String detailedDescription;
        public int isDefault; // 1 默认选中
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
