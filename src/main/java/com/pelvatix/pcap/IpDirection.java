/*
 * Packet direction; its ordinal is written into byte 13 of the wrapped header.
 */
package com.pelvatix.pcap;

public enum IpDirection {
    OUTGOING, // 0
    INCOMING,  // 1
    UNKNOWN
}
