/*
 * Builds the JSON command messages sent to the SDK. Every nested request class extends SdkBaseReq
 * and fixes its namespace and command in its constructor: ns "user" for account and app-level
 * commands, "house" for house and design commands. Callers then fill the public fields and call
 * getString. Gson writes each public, protected and inherited instance field under its own name
 * and skips static constants. By default it also drops null fields, so any field left unset is
 * simply absent from the message.
 */
package cn.valririo.bean;

import cn.valririo.common.GPActionCode;
import cn.valririo.common.Utils;

import com.google.gson.Gson;

public class MJSdkReqBean {
    public static final String VIEW_TYPE_LAYOUT_2D = "layout_2d";
    public static final String VIEW_TYPE_LAYOUT_3D = "layout_3d";
    public static final String VIEW_TYPE_LAYOUT_3D_inner = "layout_3dinner";
    public static final String VIEW_TYPE_SURVEY_2D = "survey_2d";
    public static final String VIEW_TYPE_SURVEY_3D = "survey_3d";

    /**
     * Carries the two routing keys every request shares; they are protected so only subclasses set
     * them, yet Gson still writes them into the JSON.
     */
    public static class SdkBaseReq {
        protected String cmd;
        protected String ns;

        /**
         * Serialises the runtime subclass, not just this base, so the output holds ns, cmd and
         * every subclass field with a non-null value; a fresh Gson is built on each call.
         */
        public String getString() {
            return new Gson().toJson(this);
        }
    }

    /**
     * Nested under a field named identifer in house requests, so the target id travels as
     * {"identifer":{"_id":...}}; requests create it empty and the caller sets _id.
     */
    public static class SdkIdentifer {
        public String _id;
    }

    public static class SdkAppEnvironment extends SdkBaseReq {

        /**
         * Read once when the object is built, before the constructor body runs; the login request
         * captures its packageName the same way.
         */
        public String packageName = Utils.getPackageName();
        public String apiUrl;
        public String storagePath;

        public SdkAppEnvironment() {
            ns = "user";
            cmd = "config";
            // storagePath is not set here and stays out of the JSON until a caller assigns it.
            apiUrl = GPActionCode.IP;

        }
    }

    public static class SdkLoginReq extends SdkBaseReq {
        public String phone;
        public String password;
        public String packageName = Utils.getPackageName();

        public SdkLoginReq() {
            ns = "user";
            cmd = "login";
        }
    }

    public static class SdkLogoutReq extends SdkBaseReq {
        public SdkLogoutReq() {
            ns = "user";
            cmd = "logout";
        }
    }

    /**
     * Sends only ns and cmd; this message carries no phone, password or token.
     */
    public static class SdkCheckToken extends SdkBaseReq {
        public SdkCheckToken() {
            ns = "user";
            cmd = "exempt_login";
        }
    }

    public static class SdkWXLogin extends SdkBaseReq {
        public String phone;
        public String token;

        public SdkWXLogin() {
            ns = "user";
            cmd = "wxLogin";
        }
    }

    public static class SdkUploadUserAvarReq extends SdkBaseReq {
        public String file;

        public SdkUploadUserAvarReq() {
            ns = "user";
            cmd = "upload_avatar";

        }
    }

    public static class SdkMannulSyncHouseFileReq extends SdkBaseReq {
        public SdkIdentifer identifer;

        public SdkMannulSyncHouseFileReq() {
            ns = "house";
            cmd = "manual_sync_house_file";
            identifer = new SdkIdentifer();
        }
    }

    public static class SdkManualCleanCacheReq extends SdkBaseReq {
        public SdkManualCleanCacheReq() {
            ns = "user";
            cmd = "manual_clean_cache";
        }
    }

    public static class SdkQueryMyHouse extends SdkBaseReq {

        public SdkQueryMyHouse() {
            ns = "house";
            cmd = "query_my_house_list";
        }
    }

    /**
     * Uses command query_my_houses, which differs from the query_my_house_list sent by
     * SdkQueryMyHouse; neither carries parameters.
     */
    public static class SdkQuerySharedHouse extends SdkBaseReq {
        public SdkQuerySharedHouse() {
            ns = "house";
            cmd = "query_my_houses";

        }
    }

    public static class SdkQueryHouse extends SdkBaseReq {
        public SdkIdentifer identifer;

        public SdkQueryHouse() {
            ns = "house";
            cmd = "query_house_info";
            identifer = new SdkIdentifer();
        }
    }

    public static class SdkCreateSurvey extends SdkBaseReq {

        public CreateHouseInfo baseInfo;
        /**
         * 默认进2D页面
         */
        public String view;

        public SdkCreateSurvey() {
            ns = "house";
            cmd = "create_house";
            baseInfo = new CreateHouseInfo();
            view = "planeView";
        }

        /**
         * A non-static inner class, so it can only be created through an SdkCreateSurvey instance,
         * as the constructor does; Gson writes it as a nested baseInfo object.
         */
        public class CreateHouseInfo {
            public String employeeNo;
            public String village;
            public String buildingNo;
        }
    }

    /**
     * Sends the same create_house command as SdkCreateSurvey; the extra copyFrom object, whose _id
     * the caller fills, is what sets the two messages apart in the JSON.
     */
    public static class SdkCopyHouse extends SdkBaseReq {

        public CreateHouseInfo baseInfo;

        public String view;

        public SdkIdentifer copyFrom;

        public SdkCopyHouse() {
            ns = "house";
            cmd = "create_house";
            baseInfo = new CreateHouseInfo();
            view = "planeView";
            copyFrom = new SdkIdentifer();
        }

        public class CreateHouseInfo {
            public String employeeNo;
            public String village;
            public String buildingNo;
        }
    }

    public static class SdkCreateDesign extends SdkBaseReq {

        public SdkIdentifer identifer;

        public String view;

        public String name;

        public SdkCreateDesign() {
            ns = "house";
            cmd = "create_design";
            identifer = new SdkIdentifer();
            view = "planeView";
        }
    }

    public static class SdkCopyDesign extends SdkBaseReq {

        public SdkIdentifer identifer;

        public String view;

        public String name;

        /**
         * Unlike SdkCopyHouse, copyFrom here is a plain string; it starts non-null, so the key is
         * always present in the JSON even if the caller leaves it alone.
         */
        public String copyFrom;

        public SdkCopyDesign() {
            ns = "house";
            cmd = "create_design";
            identifer = new SdkIdentifer();
            view = "planeView";
            //户型记录
            copyFrom = "";

        }
    }

    public static class SdkOpenHouse extends SdkBaseReq {
        /**
         * A primitive boolean, so Gson always emits it, as true unless the caller clears it.
         */
        public boolean editEnable = true;

        public SdkIdentifer identifer;

        public String fileId;

        public String view;

        public SdkOpenHouse() {
            ns = "house";
            cmd = "open_house";
            identifer = new SdkIdentifer();
            /**
             * 默认进2D页面
             */
            view = "planeView";
        }
    }

    public static class SdkCloseHouse extends SdkBaseReq {

        public SdkCloseHouse() {
            cmd = "close_house";
            ns = "house";
        }
    }

    public static class SdkDeleteHouse extends SdkBaseReq {

        public SdkIdentifer identifer;


        public SdkDeleteHouse() {
            cmd = "delete_house";
            ns = "house";
            identifer = new SdkIdentifer();
        }
    }

    public static class SdkDeleteHouseFile extends SdkBaseReq {

        public SdkIdentifer identifer;
        public String fileId;

        public SdkDeleteHouseFile() {
            cmd = "delete_house_file";
            ns = "house";
            identifer = new SdkIdentifer();
        }
    }

    /**
     * Shares the modify_house command with SdkUpdateMemoInfo but sends a flat id, buildingNo and
     * village instead of nested identifer and data objects.
     */
    public static class SdkModeifHouseName extends SdkBaseReq {

        public String id;
        public String buildingNo;
        public String village;

        public SdkModeifHouseName() {
            cmd = "modify_house";
            ns = "house";
        }
    }

    public static class SdkGetHouseAreaList extends SdkBaseReq {
        public SdkIdentifer identifer;

        public SdkGetHouseAreaList() {

            cmd = "arealist";
            ns = "house";
            identifer = new SdkIdentifer();
        }
    }

    public static class SdkGetDesignAreaList extends SdkBaseReq {
        public SdkIdentifer identifer;
        /**
         * Sent beside the house identifer, where SdkGetHouseAreaList sends only the identifer.
         */
        public String fileId;

        public SdkGetDesignAreaList() {

            cmd = "layoutList";
            ns = "house";
            identifer = new SdkIdentifer();
        }
    }

    public static class SdkUpdateMemoInfo extends SdkBaseReq {

        public MJHouseBaseInfoBean data;
        public SdkIdentifer identifer;


        public SdkUpdateMemoInfo() {

            cmd = "modify_house";
            ns = "house";
            // Both nested objects are created here so callers can set their fields directly
            // without null checks.
            data = new MJHouseBaseInfoBean();
            identifer = new SdkIdentifer();
        }
    }

    public static class SdkRenameDesignNameReq extends SdkBaseReq {

        public SdkIdentifer identifer;
        public String fileId;
        public String name;


        public SdkRenameDesignNameReq() {

            cmd = "rename_design_file";
            ns = "house";
            identifer = new SdkIdentifer();
        }
    }

    public static class SdkCopyRes extends SdkBaseReq {
        public String resPath;

        public SdkCopyRes() {
            cmd = "copyResDirectory";
            ns = "user";
        }
    }

    public static class SdkGetTokenReq extends SdkBaseReq {

        public SdkGetTokenReq() {
            cmd = "get_token";
            ns = "user";
        }
    }
}
