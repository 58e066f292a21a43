/*
 * Renders a stack trace as one fully qualified "Class.method" line per frame.
 */
package com.talsaro.sport.common.utils;

/**
 * 堆栈工具
 */
public class StackTraceUtil {
    /**
     * 获取调用堆栈
     *
     * @return
     */
    public static String getCallerStack() {
        // Frame 0 of this new Exception is getCallerStack itself, and formatStackTrace skips index
        // 0, so the output starts at the method that called getCallerStack.
        return formatStackTrace(new Exception().getStackTrace());
    }

    public static String formatStackTrace(StackTraceElement[] stackTrace) {
        StringBuilder sb = new StringBuilder();
        if (null != stackTrace) {
            // Index 0 is dropped for any array passed in. A null array gives an empty string.
            for (int i = 1; i < stackTrace.length; i++) {
                StackTraceElement elem = stackTrace[i];
                sb.append(elem.getClassName());
                sb.append('.');
                sb.append(elem.getMethodName());
                sb.append('\n');
            }
        }//if

        return sb.toString();
    }
}
