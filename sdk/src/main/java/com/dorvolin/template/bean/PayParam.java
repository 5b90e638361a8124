/*
 * Mutable bean that the game fills through setters before calling pay. Every field starts as null
 * or 0, and nothing is checked here.
 */
package com.dorvolin.template.bean;

/**
 * 游戏传入的支付参数，价格单位：分
 */
public class PayParam {

    private String cpOrderId;
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * Unit price in fen. The official channel multiplies it by count: 600 with a count of 2 gives
     * 1200 fen, sent to the order as "12.0".
     */
    private int price;
    /**
     * Left at its default of 0, the order total becomes 0.
     */
    private int count;
    /**
     * Sent as the server value to both the order request and the payment page.
     */
    private String serverID;
    private String roleID;
    private String roleName;
    /**
     * Held as an int, but the official channel sends it as a string.
     */
    private int roleLevel;
    /**
     * Passed unchanged to the order request and to the payment page.
     */
    private String extend;
    /**
     * Passed unchanged to the order request.
     */
    private String cpSendGoldUrl;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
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

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getCpSendGoldUrl() {
        return cpSendGoldUrl;
    }

    public void setCpSendGoldUrl(String cpSendGoldUrl) {
        this.cpSendGoldUrl = cpSendGoldUrl;
    }

    @Override
    public String toString() {
        return "PayParam{cpOrderId=" + cpOrderId + ", productId=" + productId + ", productName=" + productName
                + ", productDesc=" + productDesc + ", price=" + price + ", count=" + count + ", serverID=" + serverID
                + ", roleID=" + roleID + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", extend=" + extend + ", cpSendGoldUrl=" + cpSendGoldUrl + "}";
    }
}
