/*
 * Reports the user center's total unread message count, or a failure code and message.
 */
package com.dorvolin.sdk.callback;

public interface UnreadCountCallback {

    /**
     * @param totalUnreadCount 用户中心未读消息总数
     */
    void onSuccess(int totalUnreadCount);

    void onFailure(int code, String msg);
}
