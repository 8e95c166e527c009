package com.milavia.video.util;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Drops a screen's view references when its views are destroyed, so the detached views can be
 * collected.
 */
public class ViewBinder {

    /**
     * Sets to null every instance field of a View type declared in the target's own classes
     * (framework and library classes are skipped).
     */
    public static void unbind(Object target) {
        if (target == null) {
            return;
        }
        for (Class<?> clazz = target.getClass(); clazz != null && !isFrameworkClass(clazz); clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)
                        || !View.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, null);
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static boolean isFrameworkClass(Class<?> clazz) {
        String name = clazz.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
    }
}
