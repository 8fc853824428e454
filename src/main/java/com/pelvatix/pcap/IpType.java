package com.pelvatix.pcap;

/**
 * Ordinal becomes byte 12 of the wrapped header, so keep this order.
 */
public enum IpType {
    SIP, // 0
    RTP,  // 1
    UNKNOWN
}
