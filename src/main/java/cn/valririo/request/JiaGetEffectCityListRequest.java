/*
 * Targets "/manual/validCity" and has no Body of its own.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;

public class JiaGetEffectCityListRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/manual/validCity";

    public void setCmd(String cmd) {
        // cmd is not declared in this class, so this writes a field inherited from JiaHttpRequest.
        this.cmd = cmd;
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
