/*
 * Reads a TCP header, and when either port is 5060 and data follows the header, treats that data
 * as SIP: it scans it for media ports and returns it as a SIP IpStructure. A segment without the
 * push flag is stored in the shared TCP buffer. A pushed segment whose sequence number is a
 * buffered key is appended there, and the joined bytes become a second piece. Any other segment
 * returns null.
 */
package com.pelvatix.pcap;

public class IpTcp {
    public boolean DEBUG=false;
    private byte[] headerBytes;
    private int srcPort;
    private int destPort;
    private long seqNum;
    private int headerLength;  // in bytes
    private int flags;

    private IpSip mSipHeader;
    private final IpUtils mIpUtils;

    IpStructure mPkt = null;

    public IpTcp(byte[] headerBytes, IpUtils ipUtils){
        this.headerBytes = headerBytes;
        mIpUtils = ipUtils;
    }

    public IpStructure parseHeader(){
        srcPort = ParseUtils.intFromBytes(headerBytes[0], headerBytes[1]);
        destPort = ParseUtils.intFromBytes(headerBytes[2], headerBytes[3]);
        seqNum = ParseUtils.longFrom4Bytes(headerBytes[4],headerBytes[5],headerBytes[6],headerBytes[7]);
        // The data offset is the high nibble of byte 12 in 4-byte words; e.g. 0x50 gives 5*4 = 20
        // bytes.
        headerLength = ParseUtils.intFromFirstHalfByte(headerBytes[12]) * 4;

        // The low bit of byte 12 becomes bit 8 above the eight flag bits of byte 13, and mask
        // 0b00001000 tests the push flag.
        flags = (headerBytes[12] & 0b00000001) * 256 + ParseUtils.intFromByte(headerBytes[13]);
        if((headerBytes.length > headerLength) && (srcPort == 5060 || destPort == 5060)){
            byte[] sipSegCurrent = ParseUtils.getSubPayload(headerBytes,headerLength,headerBytes.length-headerLength);
            mSipHeader = new IpSip(sipSegCurrent,mIpUtils);
            mSipHeader.parseHeader();
            mPkt = new IpStructure();
            mPkt.setType(IpType.SIP);
            mPkt.getPkt().add(sipSegCurrent);
            // The key is the sequence number the next segment would start at; e.g. sequence 1000
            // carrying 300 bytes is stored under 1300.
            long key = seqNum + sipSegCurrent.length;
            if((flags & 0b00001000) != 0){
                if(mIpUtils.getTcpBufferStatus(seqNum)){
                    mIpUtils.addToTcpBuffer(seqNum, sipSegCurrent);
                    byte[] sipPkt = mIpUtils.getFromTcpBuffer(seqNum);
                    mSipHeader = new IpSip(sipPkt, mIpUtils);
                    mSipHeader.parseHeader();
                    mPkt.getPkt().add(sipPkt);
                }
            }
            else
                mIpUtils.addToTcpBuffer(key,sipSegCurrent);
        }
        return mPkt;
    }
}

/*
TCP Header:
A typical TCP header looks like this:

Bit offset	0-3	4-9	10-15	16-31
0	Source port	Destination port
32	Sequence number
64	Acknowledgement number
96	Data
offset	Reserved	Flags	Window size
128	Checksum	Urgent pointer
160	Options (optional)
...	...
...	Data
 */
