// Stand-in for the live-room SDK (a separate package, not served by any registry): hears entering,
// leaving and the player's call for a fresh address.
package com.dorvolin.live.entrance;

public interface OnEnterLiveRoomListener {
    void onEnterSuccess();

    void onEnterFail(int code, String error);

    void onQuitSuccess(boolean hasNextChat);

    void onRefreshPlay();
}
