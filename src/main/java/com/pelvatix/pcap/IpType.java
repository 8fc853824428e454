package com.pelvatix.pcap;

/**
 * Ordinal becomes byte 12 of the wrapped header. SIP must stay 0, because the debug check tests
 * for 0.
 */
public enum IpType {
    SIP, // 0
    RTP,  // 1
    UNKNOWN
}
