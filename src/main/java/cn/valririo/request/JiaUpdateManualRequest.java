/*
 * Builds the "/case/update" request for one case. The body has three sections, and each is a
 * boolean selection flag plus a list of UpdateManualBean items. Flags start false and lists start
 * null. Each flag and list is set independently, so a flag can be true while its list was never
 * set, or the other way round. The token is captured from AccountManager when the request is
 * constructed.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.bean.UpdateManualBean;
import cn.valririo.common.manager.AccountManager;

import java.util.List;

public class JiaUpdateManualRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/case/update";

    public JiaUpdateManualRequest.Body body = new JiaUpdateManualRequest.Body();

    public void setCaseId(String caseId) {
        body.caseId = caseId;
    }

    public void setBasisDecorate(boolean basisDecorate) {
        body.basisDecorate = basisDecorate;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show up in this
     * request. The same holds for the other two item setters.
     */
    public void setBasisDecorateItems(List<UpdateManualBean> basisDecorateItems) {
        body.basisDecorateItems = basisDecorateItems;
    }

    public void setMetopeBrick(boolean metopeBrick) {
        body.metopeBrick = metopeBrick;
    }

    public void setMetopeBrickItems(List<UpdateManualBean> metopeBrickItems) {
        body.metopeBrickItems = metopeBrickItems;
    }

    public void setInstallProject(boolean installProject) {
        body.installProject = installProject;
    }

    public void setInstallProjectItems(List<UpdateManualBean> installProjectItems) {
        body.installProjectItems = installProjectItems;
    }


    public class Body {

        public String caseId; //任务id

        public String token = AccountManager.getInstance().getToken();

        public boolean basisDecorate = false; //基础装修选择

        public List<UpdateManualBean> basisDecorateItems;

        public boolean metopeBrick = false; //砌面砖

        public List<UpdateManualBean> metopeBrickItems;

        public boolean installProject = false; //安装工程

        public List<UpdateManualBean> installProjectItems;
    }

    @Override
    public String getRequestName(){


        return action;
    }
}
