/* Stand-in for the measuring/drawing engine's request beans (cn.jalreza.lib, the maker's engine,
   not served): the SDK commands (ns + cmd) that the app's listeners send through MJSdk.Execute. */
package cn.jalreza.lib;

import com.google.gson.Gson;

public class MJReqBean {

    public static class SdkIdentifer {
        public String _id;
        public String contractNo;
    }

    public static class SdkReq {
        protected String ns;
        protected String cmd;

        public String getString() {
            return new Gson().toJson(this);
        }
    }

    /** A result that the SDK hands to the app's callback itself. */
    public static class DirecterCallBackConfig {
        public int errorCode;
        public String errorMessage;

        public String getString() {
            return new Gson().toJson(this);
        }
    }

    public static class SdkArealistInfo extends SdkReq {
        public SdkIdentifer identifer = new SdkIdentifer();

        public SdkArealistInfo() {
            ns = "house";
            cmd = "arealist";
        }
    }

    public static class SdkHouseRecordWholeInfoReq extends SdkReq {
        public SdkIdentifer identifer = new SdkIdentifer();

        public SdkHouseRecordWholeInfoReq() {
            ns = "house";
            cmd = "query_house_record";
        }
    }

    public static class SdkManuaSyncFileReq extends SdkReq {
        public SdkIdentifer identifer = new SdkIdentifer();

        public SdkManuaSyncFileReq() {
            ns = "house";
            cmd = "manual_sync_house_file";
        }
    }

    /** The same sync, sent by the app from its own thread and read from the reply. */
    public static class SdkManuaSyncFileReq2 extends SdkReq {
        public SdkIdentifer identifer = new SdkIdentifer();

        public SdkManuaSyncFileReq2() {
            ns = "house";
            cmd = "manual_sync_house_file";
        }
    }

    public static class SdkManuaHouseLaodBaseInfoReq extends SdkReq {
        public SdkIdentifer identifer = new SdkIdentifer();

        public SdkManuaHouseLaodBaseInfoReq() {
            ns = "house";
            cmd = "manual_load_house_base_info";
        }
    }

    public static class SdkManuaSyncPhotoReq extends SdkReq {
        public SdkIdentifer identifer = new SdkIdentifer();
        public String elementIdentifer;

        public SdkManuaSyncPhotoReq() {
            ns = "house";
            cmd = "manual_sync_house_photo";
        }
    }

    public static class SdkManuaSyncReq extends SdkReq {
        public String name;

        public SdkManuaSyncReq() {
            ns = "user";
            cmd = "manual_sync";
        }
    }
}
