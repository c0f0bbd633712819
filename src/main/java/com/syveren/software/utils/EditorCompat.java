/*
 * Saves SharedPreferences edits through apply, looked up by reflection once at class load, and
 * falls back to commit when the method is absent or invoking it throws.
 */
package com.syveren.software.utils;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Editor compat. helper
 */
public class EditorCompat {
    /**
     * Null when Editor has no apply method; resolved a single time and reused for every call.
     */
    private static final Method applyMethod = lookupApplyMethod();

    private static Method lookupApplyMethod() {
        try {
            return SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException unused) {
            // fail to get method, fall to commit
        }
        return null;
    }

    public static void apply(SharedPreferences.Editor editor) {
        if (applyMethod != null) {
            try {
                applyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException unused) {
            } catch (IllegalAccessException unused) {
            }
        }
        // Reached when apply is unavailable or the reflective call fails, so the edits are still
        // written.
        editor.commit();
    }
}
