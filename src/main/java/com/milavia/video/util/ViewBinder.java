package com.milavia.video.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Drops a screen's view references when its views are destroyed, so the detached views can be
 * collected.
 */
public class ViewBinder {

    /**
     * Sets to null every instance field of a View type declared in the target's own classes
     * (framework and library classes are skipped). The fields are nulled on the main thread after
     * the current destroy has run, so the screen's own teardown after super.onDestroyView() still
     * sees its views; a field given a new view meanwhile keeps it.
     */
    public static void unbind(final Object target) {
        if (target == null) {
            return;
        }
        final Map<Field, Object> views = new HashMap<>();
        // Stops at the first class whose name starts with android., java. or javax.. Fields
        // declared in it or above it are never touched.
        for (Class<?> clazz = target.getClass(); clazz != null && !isFrameworkClass(clazz); clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Only instance fields whose declared type is View or a subclass count. A field
                // typed Object that holds a view is kept.
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)
                        || !View.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // The current value is snapshotted now, nulls included, for the identity check
                    // later.
                    views.put(field, field.get(target));
                } catch (Exception ignored) {
                }
            }
        }
        // Posting runs the clearing after the current main-thread message, so teardown still in
        // progress sees its views.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<Field, Object> view : views.entrySet()) {
                    try {
                        // Compared by identity: a field reassigned before the post runs keeps its
                        // new view.
                        if (view.getKey().get(target) == view.getValue()) {
                            view.getKey().set(target, null);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    /**
     * Decided by class-name prefix only.
     */
    private static boolean isFrameworkClass(Class<?> clazz) {
        String name = clazz.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
    }
}
