/*
 * Searches villages through "/warehouse/villages" by province code, city code and an optional
 * village name, one page at a time.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

public class JiaGetCommunityRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/warehouse/villages";
    public Body body = new Body();

    public void setProvinceCode(String province) {
        // The parameter named province is stored as provinceCode; likewise, setCityCode fills
        // cityCode.
        this.body.provinceCode = province;
    }

    public void setCityCode(String city) {
        this.body.cityCode = city;
    }

    // 查询小区名字
    public void setVillage(String village) {
        this.body.village = village;
    }

    public void setPage(int page) {
        this.body.page = page;
    }

    public class Body {
        public String token = AccountManager.getInstance().getToken();
        public String provinceCode; // 省code
        public String cityCode; // 市code
        public String village = ""; // 小区名字
        /**
         * Paging starts at page 1 with 20 per page; setPage changes the page, but limit has no
         * setter and stays 20.
         */
        private int page = 1;
        private int limit = 20;
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
