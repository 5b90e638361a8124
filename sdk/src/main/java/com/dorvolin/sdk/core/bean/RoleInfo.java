/*
 * Holds the server name and role name of the role most recently reported by the game; fixed at
 * construction, with no setters.
 */
package com.dorvolin.sdk.core.bean;

/**
 * 游戏最近上报的角色
 */
public class RoleInfo {

    private String serverName;
    private String roleName;

    public RoleInfo(String serverName, String roleName) {
        this.serverName = serverName;
        this.roleName = roleName;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleName() {
        return roleName;
    }
}
