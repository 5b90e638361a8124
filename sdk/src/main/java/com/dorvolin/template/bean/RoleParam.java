/*
 * Mutable bean for role reports. The type constants decide which reporters the official channel
 * calls in uploadUserData.
 */
package com.dorvolin.template.bean;

/**
 * 游戏上报的角色数据；dataType 说明是哪种上报
 */
public class RoleParam {

    public static final int TYPE_ENTER_SERVER = 1;  // 进入服务器
    public static final int TYPE_CREATE_ROLE = 2;   // 创建角色
    public static final int TYPE_LEVEL_UP = 3;      // 角色升级

    /**
     * Defaults to entering a server, so a report built without setDataType counts as
     * TYPE_ENTER_SERVER.
     */
    private int dataType = TYPE_ENTER_SERVER;
    private String serverId;
    private String serverName;
    /**
     * The official channel uses it only for create-role reporting. The live room update uses
     * serverId and roleName instead.
     */
    private String roleId;
    private String roleName;
    private int roleLevel;

    public int getDataType() {
        return dataType;
    }

    /**
     * Not checked against the constants. With any other value, the official channel skips the
     * type-specific reports but still saves the role and updates the live room.
     */
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    @Override
    public String toString() {
        return "RoleParam{dataType=" + dataType + ", serverId=" + serverId + ", serverName=" + serverName
                + ", roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel + "}";
    }
}
