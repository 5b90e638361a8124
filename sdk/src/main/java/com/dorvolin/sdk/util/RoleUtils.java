/*
 * Keeps the last RoleInfo passed to saveRoleInfo in a static field; each save replaces the
 * previous one.
 */
package com.dorvolin.sdk.util;

import com.dorvolin.sdk.core.bean.RoleInfo;

/**
 * 游戏最近上报的角色；上报前为 null
 */
public class RoleUtils {

    private static RoleInfo sRoleInfo;

    public static void saveRoleInfo(RoleInfo roleInfo) {
        sRoleInfo = roleInfo;
    }

    public static RoleInfo getRoleInfo() {
        return sRoleInfo;
    }
}
