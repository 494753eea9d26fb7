/*
 * Binds the View fields of any holder object to views in an inflated layout by matching each field
 * name to an id resource name. It walks the holder's class and every superclass below Object,
 * looks each name up as an id in the app's package, and assigns the view only when its type fits
 * the field. Static fields, non-View fields, names with no id, and views absent from this layout
 * are skipped, and access failures are logged instead of thrown.
 */
package cn.valririo.common;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 通过反射把 holder 的每个 View 字段绑定到同名 id 的视图；布局中没有该 id 的字段保持 null。
 */
public class ViewInjectorByReflect {

    public static void injectView(Object holder, View root) {
        if (holder == null || root == null) {
            return;
        }
        String packageName = root.getContext().getPackageName();
        for (Class<?> cls = holder.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !View.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                // getIdentifier returns 0 when no id of that name exists.
                int id = root.getResources().getIdentifier(field.getName(), "id", packageName);
                if (id == 0) {
                    continue;
                }
                View view = root.findViewById(id);
                // A view of another type is skipped here, because field.set would otherwise throw
                // IllegalArgumentException.
                if (view == null || !field.getType().isInstance(view)) {
                    continue;
                }
                try {
                    // setAccessible lets private fields be assigned.
                    field.setAccessible(true);
                    field.set(holder, view);
                } catch (IllegalAccessException e) {
                    LogUtil.trace("ViewInjector", e.toString());
                }
            }
        }
    }
}
