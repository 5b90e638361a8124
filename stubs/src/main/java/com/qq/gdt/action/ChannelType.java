// Stand-in for the Tencent GDT user-action SDK (not served by any registry): the channel types the SDK is given.
package com.qq.gdt.action;

public enum ChannelType {
    CHANNEL_TENCENT
}
