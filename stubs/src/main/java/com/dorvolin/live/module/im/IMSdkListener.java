// Stand-in for the live-room SDK (a separate package, not served by any registry): the listener
// of its chat (IM) connection.
package com.dorvolin.live.module.im;

import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;

import java.util.List;

public interface IMSdkListener {
    void onConnecting();

    void onConnectSuccess();

    void onConnectFailed(int code, String error);

    void onKickedOffline();

    void onLoginFailed(int code, String error);

    void onLoginSuccess(String userId);

    void onJoinGroupFailed(int code, String error);

    void onMemberEnter(String groupId, List<V2TIMGroupMemberInfo> members);

    void onMemberKicked(String groupId, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> members);

    void onMemberLeave(String groupId, V2TIMGroupMemberInfo member);

    void onSendMessageFailed(String error);

    void onGroupDismissed();

    void onGroupRecycled();

    void onRecvGroupFileMessage(String fileId, V2TIMGroupMemberInfo sender);

    void onFileDownloaded(String filePath);

    void onRecvC2CFileMessage(String userId, V2TIMUserInfo sender, String filePath);

    void onRecvC2CCustomMessage(String userId, V2TIMUserInfo sender, byte[] custom);

    void onRecvGroupTextMessage(String unreadCustom, String target, V2TIMGroupMemberInfo sender, String text);

    void onRecvGroupCustomMessage(String unreadCustom, String target, V2TIMGroupMemberInfo sender, byte[] custom);
}
