/*
 * Uses reflection on the InputMethodManager system service to set its private view fields to null
 * when they hold views from the given context, so the manager stops referencing that context.
 */
package com.talsaro.sport.common.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * 带有EditText或TextView的界面，需要在finish时，执行clearInputMethodViews，以避免InputMethodManager中的View持有Activity
 */
public class InputMethodUtil {
    /**
     * 清空输入法的Activity引用，避免Activity泄露
     *
     * @param context
     */
    public static void clearInputMethodViews(final Context context) {
        if (context == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            // The fields are checked in this order. A field holding a view from another context
            // ends the whole scan and leaves the later fields untouched. A name absent on the
            // running platform makes getDeclaredField throw; the catch swallows that, and the
            // remaining fields are skipped as well.
            String[] fields = {"mCurRootView", "mServedView", "mNextServedView", "mLastSrvView"};
            for (String fieldName : fields) {
                Field field = imm.getClass().getDeclaredField(fieldName);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Object view = field.get(imm);
                if (view != null && view instanceof View) {
                    if (((View) view).getContext() == context) {
                        field.set(imm, null);
                    } else {
                        return;
                    }
                }
            }

        } catch (Throwable t) {
            // 反射失败时忽略
        }
    }
}
