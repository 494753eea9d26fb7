/*
 * Loads an animation resource and, when it is not already a set, wraps it in a new one with its
 * duration and fill flags copied.
 */
package cn.valririo.listener;

import android.content.Context;
import android.content.res.Resources;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

/**
 * 加载动画资源。结果总是一个 AnimationSet：根节点不是 set 的单个动画会被包进一个 set，
 * 调用方可以直接强转。
 */
public class OptAnimationLoader {

    /**
     * A bad id surfaces as Resources.NotFoundException thrown by AnimationUtils.
     */
    public static Animation loadAnimation(Context context, int id) throws Resources.NotFoundException {
        Animation animation = AnimationUtils.loadAnimation(context, id);
        if (animation instanceof AnimationSet) {
            return animation;
        }
        // 单个动画：时长、插值器等由 set 继承，停留在最后一帧的设置一并带上
        AnimationSet set = new AnimationSet(false);
        set.setDuration(animation.getDuration());
        set.setFillAfter(animation.getFillAfter());
        set.setFillBefore(animation.getFillBefore());
        set.addAnimation(animation);
        return set;
    }
}
