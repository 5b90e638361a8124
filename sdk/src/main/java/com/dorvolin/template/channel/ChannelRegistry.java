/*
 * Maps a channel id to the name of its adapter class.
 */
package com.dorvolin.template.channel;

/**
 * 渠道id → 渠道SDK类名。1 为官方渠道，13 为其乐变云包；其他渠道的适配类随各渠道包发布，不在本工程内
 */
public class ChannelRegistry {

    private static final String OFFICIAL_CHANNEL = "com.dorvolin.template.channel.OfficialChannelSdk";

    public static String getChannelClassName(int channelId) {
        switch (channelId) {
            case 1:
            case 13:
                return OFFICIAL_CHANNEL;
            default:
                // Any other id yields a name built from the id; for example, 7 gives Channel7Sdk.
                // Whether that class exists is found out only when it is loaded.
                return "com.dorvolin.template.channel.Channel" + channelId + "Sdk";
        }
    }
}
