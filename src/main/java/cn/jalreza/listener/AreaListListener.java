/*
 * Builds an area-list request that names the house either by _id or by contract number, runs it
 * synchronously through the MJSdk singleton, and hands the raw response to the inherited
 * doitResult.
 */
package cn.jalreza.listener;

import cn.jalreza.lib.MJReqBean;
import cn.jalreza.lib.MJSdk;

public class AreaListListener extends VerifyHouseIdListener {
    public AreaListListener(String houseId, String idType, MJSdk.CallBackToAppListener callback) {
        super(houseId, idType, callback);
    }

    @Override
    protected boolean doit() {
        MJReqBean.SdkArealistInfo req = new MJReqBean.SdkArealistInfo();
        if (_idType.equals("_id")){
            req.identifer._id = _houseId;
        } else {
            req.identifer.contractNo = _houseId;
        }
        String reqStr = req.getString();

        // MJSdk 执行API
        String response = MJSdk.getInstance().Execute(reqStr);
        return doitResult(response);
    }
}
