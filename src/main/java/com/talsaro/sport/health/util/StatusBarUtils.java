/*
 * Sets an activity's status bar color, icon style and layout flags, and reads the status bar
 * height. Both setters first call checkWhitelisted and do nothing on device models listed in
 * darkWhitelist. setStatusColor picks a color by SDK level. setLightStatusBar builds the system UI
 * visibility flags from its translucent and light arguments. getStatusBarHeight reads a hidden
 * framework dimension through reflection.
 */
package com.talsaro.sport.health.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

import java.util.HashMap;

/**
 * 状态栏的色值
 */
public class StatusBarUtils {

    /**
     * 如果手机型号是黑屏机器
     */
    private static final HashMap<String, Boolean> darkWhitelist = new HashMap<String, Boolean>();
    private static boolean isWhitelisted = false;
    private static boolean whitelistChecked = false;

    /**
     * 默认颜色
     */
    public static int defaultColor;

    static {
        darkWhitelist.put("DOOV L525", true);
        defaultColor = Color.parseColor("#33000000");
    }

    /**
     * @param preMColor 6.0 以下使用的颜色；-1 使用默认颜色，-2 保持 color
     */
    public static void setStatusColor(Activity activity, int color, int preMColor) {

        if (checkWhitelisted())
            return;

        // Window.setStatusBarColor exists from API 21; on lower levels the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();

            // On 5.x the preMColor argument replaces color. -1 uses defaultColor, -2 keeps
            // color, and any other value is used as the color itself. E.g. setStatusColor(a,
            // WHITE, -1) gives defaultColor on 5.x and white from 6.0, the first level where
            // setLightStatusBar can make the icons dark.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (preMColor != -2) {
                    if (preMColor == -1) {
                        color = defaultColor;
                    } else {
                        color = preMColor;
                    }
                }
            }
            window.setStatusBarColor(color);
        }
    }

    public static boolean checkWhitelisted() {
        if (whitelistChecked) return isWhitelisted;

        final String device = android.os.Build.MODEL;
        // The match uses the exact model string, case included, as a HashMap key.
        if (darkWhitelist.containsKey(device)) {
            isWhitelisted = true;
        } else {
            isWhitelisted = false;
        }
        return isWhitelisted;
    }

    public static void setLightStatusBar(Activity activity, boolean translucent, boolean lightMode) {
        if (checkWhitelisted())
            return;

        // Flags start at zero and replace the decor view's whole visibility, so flags set earlier
        // are cleared. For example, translucent false and lightMode true give only the light
        // status bar flag on 6.0 and give 0 on 5.x.
        int flags = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (translucent) {
                flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (lightMode) {
                flags = flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * 获取状态栏高度
     *
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Context activity) {
        return getSystemDimen(activity, "status_bar_height");
    }

    /**
     * 读取系统 资源
     *
     * @param key      资源键值
     * @return 系统尺寸的像素值，失败时为 -1
     */
    public static int getSystemDimen(Context activity, String key) {
        int resourceId = -1;
        try {
            // Looks up the named field of the internal dimen resource class to get a resource id,
            // then converts that resource to pixels. Any failure, such as a missing field, returns
            // -1.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            // get needs an instance argument, but a static field ignores it.
            Object object = clazz.newInstance();
            String temp_heidht = clazz.getField(key).get(object).toString();
            resourceId = Integer.parseInt(temp_heidht);
            resourceId = activity.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
            resourceId = -1;
        }
        return resourceId;
    }

}
