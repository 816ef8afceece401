/*
 * Carries one red-packet icon URL, exposed through a getter only.
 */
package com.telrotia.hssdk.entity;

public class RedPacketEntry {
    private String iconUrl;

    public String getIconUrl() {
        return iconUrl;
    }
}
