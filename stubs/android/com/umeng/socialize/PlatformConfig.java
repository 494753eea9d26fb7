/* Stand-in for Umeng share's PlatformConfig, which no registry serves: setWeixin keeps nothing,
   since no WeChat app is there to talk to. */
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }
}
