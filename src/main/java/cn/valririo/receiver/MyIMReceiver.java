package cn.valririo.receiver;

import cn.jpush.im.android.helpers.IMReceiver;

/**
 * 自定义IM接收器
 */
public class MyIMReceiver extends IMReceiver {
}
