/*
 * Maps each permission group to a fixed request code from 1 to 9, read through the static getCode;
 * passing null to getCode throws NullPointerException.
 */
package com.talsaro.sport.health.base.permission;

public enum PermissionRequestCode {
    kRequestCodeCamera(1),
    kRequestCodePhone(2),
    kRequestCodeLocation(3),
    kRequestCodeStorage(4),
    kRequestCodeReadContact(5),
    kRequestCodeReadSms(6),
    kRequestCodeAudio(7),
    kRequestCodeMore(8),
    kRequestCodeNet (9);

    private int code;
    PermissionRequestCode(int code) {
        this.code = code;
    }

    public static int getCode(PermissionRequestCode permissionRequestCode) {
        return permissionRequestCode.code;
    }

}
