package com.milavia.video.utils;

import android.app.Dialog;

import com.milavia.video.util.ViewBinder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Frees what a presenter holds on the screen side when it is detached.
 */
public class ReleaseUtils {

    /**
     * Dismisses dialogs held in the target's fields, then drops its view references.
     */
    public static void release(Object target) {
        if (target == null) {
            return;
        }
        // Walks every class up to Object, framework classes included, unlike ViewBinder.
        for (Class<?> clazz = target.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                // Final fields are included here; only static ones are skipped.
                if (Modifier.isStatic(field.getModifiers()) || !Dialog.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Dialog dialog = (Dialog) field.get(target);
                    // Only dialogs still showing are dismissed. The fields keep their references.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception ignored) {
                }
            }
        }
        // Runs after the dialogs are closed, because ViewBinder touches only View fields.
        ViewBinder.unbind(target);
    }
}
