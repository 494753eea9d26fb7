package cn.valririo.toolkit;

import android.view.KeyEvent;

import cn.valririo.common.Utils;

/**
 * 顶层页面（启动、登录、首页）：连按两次返回键退出应用。
 */
public abstract class BaseBack2ExitActivity extends BaseTitleActivity {

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Utils.back2Exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
