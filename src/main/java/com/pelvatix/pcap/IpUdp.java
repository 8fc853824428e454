/*
 * Reads the UDP ports and classifies the datagram. Port 5060 on either side makes it SIP: the data
 * after the 8-byte header is returned and scanned for media ports. Otherwise a port already in the
 * shared list makes it RTP with an empty list, and any other datagram returns null.
 */
package com.pelvatix.pcap;

public class IpUdp {
    private byte[] headerBytes;
    private int srcPort;
    private int destPort;
    private final IpUtils mIpUtils;

    public IpSip mSipHeader;
    private static final boolean DEBUG = false;
    IpStructure mPkt = null;

    public IpUdp(byte[] headerBytes, IpUtils ipUtils){
        this.headerBytes = headerBytes;
        mIpUtils = ipUtils;
    }

    public IpStructure parseHeader(){
        srcPort = ParseUtils.intFromBytes(headerBytes[0], headerBytes[1]);
        destPort = ParseUtils.intFromBytes(headerBytes[2], headerBytes[3]);
        if(srcPort == 5060 || destPort == 5060){
            mPkt = new IpStructure();
            mPkt.setType(IpType.SIP);
            mPkt.getPkt().add(ParseUtils.getSubPayload(headerBytes,8,headerBytes.length-8));
            mSipHeader = new IpSip(ParseUtils.getSubPayload(headerBytes,8,headerBytes.length-8),mIpUtils);
            mSipHeader.parseHeader();
            if(DEBUG) {
                if (srcPort == 5060) {
                    System.out.println("\r\nReceived From:" + "media Provider" + "\r\n");
                } else if (destPort == 5060) {
                    System.out.println("\r\nSent To:" + "media Provider" + "\r\n");
                }
            }
        }
        else if(mIpUtils.dplMediaPortKeeper.contains(srcPort) || mIpUtils.dplMediaPortKeeper.contains(destPort)){
            mPkt = new IpStructure();
            mPkt.setType(IpType.RTP);
        }
        return mPkt;
    }
}
