package com.pelvatix.pcap;

//        IPv6 packet		Byte 0	Byte 1	Byte 2	Byte 3
//        0	Version		Traffic class	Flow label
//        4	Payload length	Next header	Hop limit
//        8	Source address
//        12
//        16
//        20
//        24	Destination address
//        28
//        32
//        36
public class Ipv6 {
    private byte[] headerBytes;
    private int nextHeaderNum; // number of IP protocol (TCP or UDP)

    private final IpUtils mIpUtils;

    public static final int NEXT_TCP = 6;
    public static final int NEXT_UDP = 17;

    private IpTcp mTcpHeader;
    private IpUdp mUdpHeader;

    IpStructure mPkt = null;

    public Ipv6(byte[] headerBytes, IpUtils ipUtils) {
        this.headerBytes = headerBytes;
        mIpUtils = ipUtils;
    }

    public byte[] getHeaderBytes() {
        return headerBytes;
    }

    public void setHeaderBytes(byte[] headerBytes) {
        this.headerBytes = headerBytes;
    }

    /**
     * Fixed 40-byte header. Extension headers are not followed, so TCP or UDP must come directly
     * after it. Shorter input returns null.
     */
    public IpStructure parseHeader() {
        if(headerBytes.length < 40)
            return mPkt;
        nextHeaderNum = ParseUtils.intFromByte(headerBytes[6]);//next header field is in byte 6
        if(nextHeaderNum == NEXT_TCP) {
            // The transport header starts immediately after the 40 fixed bytes.
            mTcpHeader = new IpTcp(ParseUtils.getSubPayload(headerBytes,40,headerBytes.length-40),mIpUtils);
            mPkt = mTcpHeader.parseHeader();
        }
        if(nextHeaderNum == NEXT_UDP) {
            mUdpHeader = new IpUdp(ParseUtils.getSubPayload(headerBytes,40,headerBytes.length-40),mIpUtils);
            mPkt = mUdpHeader.parseHeader();
        }
        return mPkt;
    }

}
