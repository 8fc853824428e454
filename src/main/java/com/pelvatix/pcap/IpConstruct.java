/*
 * Reassembles one IP packet at a time from log records and classifies it through Ipv4 or Ipv6,
 * which pass it on to IpTcp or IpUdp. A record that is not final is stored in the IpUtils keeper.
 * On the final record the stored pieces are joined, parsed, and removed from the keeper. Normal
 * returns give the reassembled bytes, or null when no final segment has arrived yet, while the
 * wrapped copy is left in the packet field.
 */
package com.pelvatix.pcap;

/**
 * Rebuilds IP packets from segmented log records. For SIP or RTP traffic it also builds a copy
 * with a 14-byte header in front. Each call starts from empty fields, and its results stay in
 * them until the next call.
 */
public class IpConstruct {
    private static final int CUSTOM_HDR_LEN = 14;
    private Ipv4 mIPv4Header = null;
    private Ipv6 mIPv6Header = null;
    public static boolean DEBUG = false;
    long dplId;
    int ifaceId;
    private int dplSeqNum;
    private int segNum;
    private int finalBit;
    private byte[] dplPayload;
    /**
     * All cross-call state lives here: segments stored by one call are joined by a later one, so
     * every record of a stream must go through the same IpUtils object.
     */
    private final IpUtils mIpUtils;
    private IpStructure mPkt = null;
    private IpDirection dir;
    private byte[] packet = null;
    private byte[] integratedPayload = null;
    public boolean isDuplicatePacket=false;

    public IpConstruct(IpUtils ipUtils){
        mIpUtils = ipUtils;
    }

    public byte[] buildIpPacket(byte[] b){
        isDuplicatePacket = false;
        integratedPayload = null;
        mPkt = null;
        packet = null;
        try {

            // Bytes 12 to 15 are read as one id, passed with byte 15 first down to byte 12, and
            // byte 14 is also read alone as the interface id.
            dplId = ParseUtils.longFrom4Bytes(b[15],b[14],b[13],b[12]);
            ifaceId = b[14] & 0xFF;
            dplSeqNum = ParseUtils.intFromBytes(b[17],b[16]);
            // The top bit of byte 19 is the final flag: masking gives 0 or 128, and dividing by
            // 128 gives 0 or 1.
            finalBit = (b[19] & 0b10000000) / 128;
            // The segment number has 15 bits, with the low 7 bits of byte 19 as the high part and
            // byte 18 as the low part; e.g. byte 19 = 0x81 and byte 18 = 0x02 give final = 1 and
            // segNum = 1*256+2 = 258.
            segNum = (b[19] & 0x7F) * 256 + (b[18] & 0xFF);
            // Bytes after the 20-byte record header are this segment's payload; a record shorter
            // than 20 bytes already throws at the index reads above, and the catch returns null.
            dplPayload = ParseUtils.getSubPayload(b,20,b.length-20);
            // Bit 6 of byte 15 chooses the direction: set means outgoing and clear means incoming,
            // so UNKNOWN is never chosen here.
            if((b[15]&0b01000000)>0)
                dir = IpDirection.OUTGOING;
            else
                dir = IpDirection.INCOMING;
            // A record that is both final and segment 0 is a whole packet and skips the keeper.
            if(finalBit==1 && segNum==0)
                integratedPayload = dplPayload;
            else {
                // Segments are keyed by id, sequence number and segment number, so a repeated
                // segment replaces the earlier copy.
                mIpUtils.appendDplPayload(dplId,dplSeqNum,segNum,dplPayload);
                if(finalBit==1) {
                    // Only the final segment triggers the join; once it yields bytes, the stored
                    // pieces are dropped so a later record with the same id and sequence number
                    // starts from nothing.
                    integratedPayload = mIpUtils.getDplIntegratedPayload(dplId, dplSeqNum, null);
                    if(integratedPayload!=null && integratedPayload.length>=1)
                        mIpUtils.RemoveDplPayload(dplId,dplSeqNum);
                }
            }
            if(integratedPayload!=null && integratedPayload.length>0) {
                // The IP version is the high nibble of the first byte: 4 goes to Ipv4, 6 goes to
                // Ipv6.
                int version = ParseUtils.intFromFirstHalfByte(integratedPayload[0]);
                switch (version) {
                    case 4:
                        mIPv4Header = new Ipv4(integratedPayload,mIpUtils);
                        mPkt = mIPv4Header.parseHeader();
                        break;
                    case 6:
                        mIPv6Header = new Ipv6(integratedPayload,mIpUtils);
                        mPkt = mIPv6Header.parseHeader();
                        break;
                    default:
                        break;
                }
                // Any other version, or a protocol or port that is not recognised, leaves mPkt
                // null, and the payload is returned without a wrapped copy.
                if(mPkt==null)
                    return integratedPayload;
                if(mPkt.getType() == IpType.SIP){
                    int logCode = 0xFFF0;
                    IpType type=mPkt.getType();
                    for(byte[] pkt:mPkt.getPkt()){
                        // SIP pieces of two bytes or fewer are not wrapped.
                        if(pkt.length<=2)
                            continue;
                        // Wrapped layout: bytes 0-1 hold the total length with the low byte first,
                        // 2-3 hold 0xFFF0 with the low byte first, 4-11 are copied from record
                        // bytes 4-11, 12 holds the IpType ordinal and 13 the direction ordinal,
                        // and the data follows; e.g. a 100-byte piece gives length 114, so byte 0
                        // is 114 and byte 1 is 0.
                        int length = CUSTOM_HDR_LEN+pkt.length;
                        packet = new byte[length];
                        packet[0] = (byte) (length%256);
                        packet[1] = (byte) (length/256);
                        packet[2] = (byte) (logCode%256);
                        packet[3] = (byte) (logCode/256);
                        byte[] recordTimeBytes = ParseUtils.getSubPayload(b, 4, 8);
                        System.arraycopy(recordTimeBytes, 0, packet, 4, 8);
                        packet[12] = (byte) type.ordinal();
                        packet[13] = (byte) dir.ordinal();
                        System.arraycopy(pkt,0,packet,CUSTOM_HDR_LEN,pkt.length);
                    }
                }else if(mPkt.getType() == IpType.RTP){
                    int logCode = 0xFFF0;
                    IpType type = mPkt.getType();
                    // RTP wraps the whole reassembled IP packet, not only its transport payload,
                    // using the same 14-byte layout.
                    int length = CUSTOM_HDR_LEN + integratedPayload.length;
                    packet = new byte[length];
                    packet[0] = (byte) (length%256);
                    packet[1] = (byte) (length/256);
                    packet[2] = (byte) (logCode%256);
                    packet[3] = (byte) (logCode/256);
                    byte[] recordTimeBytes = ParseUtils.getSubPayload(b, 4, 8);
                    System.arraycopy(recordTimeBytes, 0, packet, 4, 8);
                    packet[12] = (byte) type.ordinal();
                    packet[13] = (byte) dir.ordinal();
                    System.arraycopy(integratedPayload,0,packet,CUSTOM_HDR_LEN,integratedPayload.length);
                }
            }
        }
        catch (Exception ex){
            // Any exception returns whatever packet the field holds: null, unless this call has
            // already built a wrapped copy.
            ex.printStackTrace();
            return packet;
        }
        return integratedPayload;
    }
}
