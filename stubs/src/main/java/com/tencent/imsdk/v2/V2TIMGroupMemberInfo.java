// Stand-in for the Tencent IM SDK's group member profile (not served by any registry): the type
// the live SDK's IM listener is given; nothing of it is read.
package com.tencent.imsdk.v2;

/**
 * Empty in this stub, while the real class has getters such as getUserID.
 */
public class V2TIMGroupMemberInfo {
}
