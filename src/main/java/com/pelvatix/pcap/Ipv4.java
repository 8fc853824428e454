/*
 * Reads an IPv4 header and passes the bytes after it to IpTcp or IpUdp according to the protocol
 * number, returning their IpStructure. Other protocols, and packets under 10 bytes, return null.
 */
package com.pelvatix.pcap;

public class Ipv4 {
    private byte[] headerBytes;
    private int headerLength;
    private int nextProtocol; // number of IP protocol (TCP or UDP)

    private final IpUtils mIpUtils;

    public static final int NEXT_TCP = 6;
    public static final int NEXT_UDP = 17;
    private IpTcp mTcpHeader;
    private IpUdp mUdpHeader;

    IpStructure mPkt = null;

    public Ipv4(byte[] headerBytes,IpUtils ipUtils) {
        this.headerBytes = headerBytes;
        mIpUtils = ipUtils;
    }

    public IpStructure parseHeader() {
        // Header length comes from byte 0 via intFromLastHalfByte, counted in 4-byte words, so a
        // value of 5 means 20 bytes.
        headerLength = ParseUtils.intFromLastHalfByte(headerBytes[0]) * 4;
        if(headerBytes.length < 10)
            return mPkt;
        // Byte 9 is the protocol number: 6 goes to TCP and 17 goes to UDP.
        nextProtocol = ParseUtils.intFromByte(headerBytes[9]);
        if(nextProtocol == NEXT_TCP) {
            mTcpHeader = new IpTcp(ParseUtils.getSubPayload(headerBytes,headerLength,headerBytes.length-headerLength),mIpUtils);
            mPkt = mTcpHeader.parseHeader();
        }
        if(nextProtocol == NEXT_UDP) {
            mUdpHeader = new IpUdp(ParseUtils.getSubPayload(headerBytes,headerLength,headerBytes.length-headerLength),mIpUtils);
            mPkt = mUdpHeader.parseHeader();
        }
        return mPkt;
    }

}
