package cn.valririo.response;

/**
 * 版本检查的返回：只有服务端版本比当前版本新时才有内容。
 */
public class JiaVersionUpdateResponse extends JiaBaseResponse {
    public String versionNo;      // 版本名，如 1.2.0
    public String versionNumber;  // 版本号
    public String versionNote;    // 更新说明
    public String versionNoteUrl; // 更新说明页面
    public String downLoadUrl;    // 安装包地址
    public boolean forceUpdate;   // 强制升级

    public String getVersionNo() {
        return versionNo;
    }
}
