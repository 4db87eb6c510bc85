/*
 * Two channel kinds, with no data or behaviour beyond their names.
 */
package com.seltalia.smartscan.manager;

public enum ChannelEnum {
    TOUTIAO,
    TENCENT

}
