/*
 * Holds the state shared across records: segments awaiting reassembly keyed by id, sequence number
 * and segment number, SIP bytes keyed by id and sequence number, the media port list, and a TCP
 * buffer keyed by sequence number. IpConstruct appends segments and fetches the joined bytes on
 * the final one. During that fetch, SIP data carried over TCP port 5060 is also copied into the
 * SIP store. getInstance returns one shared object, while addInstance returns a fresh one with
 * empty state.
 */
package com.pelvatix.pcap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IpUtils {
    private HashMap<Long,HashMap<Integer,byte[]>> sipPayloadKeeper = new HashMap<Long,HashMap<Integer,byte[]>>();
    private HashMap<Long,HashMap<Integer,HashMap<Integer,byte[]>>> dplPayloadKeeper = new HashMap<Long,HashMap<Integer,HashMap<Integer,byte[]>>>();
    public List<Integer> dplMediaPortKeeper = new ArrayList<Integer>();
    private static IpUtils sInstance = null;
    private HashMap<Long, byte[]> tcpBuffer = new HashMap<Long, byte[]>();

    /**
     * Returns empty unless both the id and seqNum are present. Pieces are then read by key 0 up to
     * size-1, in order, and absent keys are skipped.
     */
    public byte[] getSIPIntegratedPayload(long dplId, int seqNum, byte[] futureSeqPayload){
        if(sipPayloadKeeper.containsKey(dplId) && sipPayloadKeeper.get(dplId).containsKey(seqNum)) {
            ByteArrayOutputStream ms = new ByteArrayOutputStream();
            for (int i = 0; i < sipPayloadKeeper.get(dplId).size(); i++) {
                if (sipPayloadKeeper.get(dplId).containsKey(i)) {
                    byte[] segmentByteArr = sipPayloadKeeper.get(dplId).get(i);
                    try { ms.write(segmentByteArr); } catch (IOException e) { }
                }
            }
            // Extra bytes are appended after the stored pieces, but more than 3000 extra bytes
            // returns an empty array instead.
            if(futureSeqPayload!=null && futureSeqPayload.length>0) {
                if (futureSeqPayload.length > 3000)
                    return new byte[0];
                try { ms.write(futureSeqPayload); } catch (IOException e) { }
            }
            byte[] payload = ms.toByteArray();
            return payload;
        }
        else{
            return new byte[0];
        }
    }

    /**
     * Keeps one piece per id and sequence number; a repeat replaces the earlier piece rather than
     * being appended to it.
     */
    public void appendSipPayload(long dplId, int seqNum, byte[] payload){
        if (!sipPayloadKeeper.containsKey(dplId)) {
            HashMap<Integer,byte[]> seqNumHash=new HashMap<Integer,byte[]>();
            seqNumHash.put(seqNum,payload);
            sipPayloadKeeper.put(dplId,seqNumHash);
        }
        else{
            if(!sipPayloadKeeper.get(dplId).containsKey(seqNum))
                sipPayloadKeeper.get(dplId).put(seqNum,payload);
            else
                sipPayloadKeeper.get(dplId).replace(seqNum,payload);
        }
    }

    public void removeSipPayload(long dplId,int seqNum){
        if(!dplPayloadKeeper.containsKey(dplId) || !dplPayloadKeeper.get(dplId).containsKey(seqNum)){
            return;
        }
    }

    /**
     * Joins the segments of one id and sequence number by trying segment numbers 0 up to count-1
     * and skipping absent ones; e.g. with segments 0 and 2 stored, the count is 2, so only segment
     * 0 is joined. An unknown id or sequence number gives an empty array.
     */
    public byte[] getDplIntegratedPayload(long dplId, int seqNum, byte[] futureSeqPayload){
        if(dplPayloadKeeper.containsKey(dplId)) {
            if (dplPayloadKeeper.get(dplId).containsKey(seqNum)) {
                ByteArrayOutputStream ms = new ByteArrayOutputStream();
                for (int i = 0; i < dplPayloadKeeper.get(dplId).get(seqNum).size(); i++) {
                    if (dplPayloadKeeper.get(dplId).get(seqNum).containsKey(i)) {
                        byte[] segmentByteArr = dplPayloadKeeper.get(dplId).get(seqNum).get(i);
                        try { ms.write(segmentByteArr); } catch (IOException e) { }
                    }
                }
                // The same rule as for SIP applies here: extra bytes go after the segments, and
                // more than 3000 of them gives an empty array.
                if(futureSeqPayload!=null && futureSeqPayload.length>0) {
                    if (futureSeqPayload.length > 3000)
                        return new byte[0];
                    try { ms.write(futureSeqPayload); } catch (IOException e) { }
                }
                byte[] payload = ms.toByteArray();
                // The join is read as a 20-byte IPv4 header followed by TCP; bytes up to 23, and
                // after the cut up to byte 12, are read unconditionally, so a short join throws
                // out of this method.
                if(payload.length>0){
                    int packetLength = ProcessLogFile.GetIntFromBytes(payload[2],payload[3]);
                    int sourceIPv = ProcessLogFile.GetIntFromBytes(payload[22],payload[23]);
                    byte[] payloadMinusHeader = ParseUtils.getSubPayload(payload,20,payload.length-20);
                    int SrcPort = ProcessLogFile.GetIntFromBytes(payloadMinusHeader[0],payloadMinusHeader[1]);
                    int DestPort = ProcessLogFile.GetIntFromBytes(payloadMinusHeader[2],payloadMinusHeader[3]);
                    long SequenceNum = ProcessLogFile.GetUintFrom4Bytes(payloadMinusHeader[4],payloadMinusHeader[5],payloadMinusHeader[6],payloadMinusHeader[7]);
                    long AcknowledgeNum = ProcessLogFile.GetUintFrom4Bytes(payloadMinusHeader[8],payloadMinusHeader[9],payloadMinusHeader[10],payloadMinusHeader[11]);
                    int tcpHeaderLength = ParseUtils.intFromFirstHalfByte(payloadMinusHeader[12])*4;
                    // For port 5060, the TCP data offset marks where the SIP bytes begin; they are
                    // stored under this id and sequence number and then read back joined.
                    if(SrcPort == 5060 || DestPort == 5060){
                        byte[] SIPByteArray = ParseUtils.getSubPayload(payloadMinusHeader,tcpHeaderLength,payloadMinusHeader.length-tcpHeaderLength);
                        appendSipPayload(dplId,seqNum,SIPByteArray);
                        byte[] currentTotalSIPByteArray = getSIPIntegratedPayload(dplId,seqNum,null);

                        //find the end of the header
                        int endOfSIPHeaderIndex=0;

                        // Finds the first CR LF CR LF; endOfSIPHeaderIndex stays 0 if there is
                        // none.
                        for(int i=0;i<currentTotalSIPByteArray.length;i++){
                            if(currentTotalSIPByteArray[i]==0x0d && (currentTotalSIPByteArray.length>i+1 && currentTotalSIPByteArray[i+1]==0x0a && (currentTotalSIPByteArray.length>i+2 && currentTotalSIPByteArray[i+2]==0x0d && (currentTotalSIPByteArray.length>i+3 && currentTotalSIPByteArray[i+3]==0x0a)))){
                                endOfSIPHeaderIndex = i;
                                break;
                            }
                        }
                        String sipString = new String(currentTotalSIPByteArray,StandardCharsets.US_ASCII);
                        int contentLengthIndex = sipString.indexOf("Content-Length");
                        int contentLength=-1;
                        int endOfContentLengthIndex=-1;
                        if(contentLengthIndex > -1){
                            // The value runs from 16 characters after the field name up to the
                            // next CR; e.g. "Content-Length: 142\r" gives "142". A missing CR or a
                            // value that is not a number throws out of this method.
                            endOfContentLengthIndex = sipString.indexOf(0x0d,contentLengthIndex);
                            String substring = sipString.substring(contentLengthIndex + 16,endOfContentLengthIndex);
                            contentLength = Integer.parseInt(substring);
                        }
                        int bodyLength = sipString.length()-(endOfSIPHeaderIndex+4);
                    }
                }
                return payload;
            } else {
                return new byte[0];
            }
        }
        else{
            return new byte[0];
        }
    }

    /**
     * Inner maps are created on the first use of an id or sequence number; a segment number
     * already present is replaced, so only the latest copy is joined.
     */
    public void appendDplPayload(long dplId, int seqNum, int segNum, byte[] payload){
        if(!dplPayloadKeeper.containsKey(dplId)) {
            HashMap<Integer,byte[]> segNumHash=new HashMap<Integer,byte[]>();
            segNumHash.put(segNum,payload);
            HashMap<Integer,HashMap<Integer,byte[]>> seqNumHash = new HashMap<Integer,HashMap<Integer,byte[]>>();
            seqNumHash.put(seqNum,segNumHash);
            dplPayloadKeeper.put(dplId,seqNumHash);
        }
        else{
            if(!dplPayloadKeeper.get(dplId).containsKey(seqNum)){
                HashMap<Integer,byte[]> segNumHash=new HashMap<Integer,byte[]>();
                segNumHash.put(segNum,payload);
                dplPayloadKeeper.get(dplId).put(seqNum,segNumHash);
            }
            else{
                if(!dplPayloadKeeper.get(dplId).get(seqNum).containsKey(segNum))
                    dplPayloadKeeper.get(dplId).get(seqNum).put(segNum,payload);
                else
                    dplPayloadKeeper.get(dplId).get(seqNum).replace(segNum,payload);
            }
        }
    }
    /**
     * Drops every segment of one sequence number, and also the id entry once nothing is left under
     * it.
     */
    public void RemoveDplPayload(long dplId,int seqNum){
        if(!dplPayloadKeeper.containsKey(dplId) || !dplPayloadKeeper.get(dplId).containsKey(seqNum)){
            return;
        }
        HashMap<Integer,HashMap<Integer,byte[]>> seqNumHash = dplPayloadKeeper.get(dplId);
        seqNumHash.remove(seqNum);
        if(seqNumHash.isEmpty())
            dplPayloadKeeper.remove(dplId);
    }

    private IpUtils() {}

    /**
     * Creates the shared instance on the first call under a class lock; later calls return the
     * same object.
     */
    public static IpUtils getInstance() {
        if (sInstance == null) {
            synchronized (IpUtils.class) {
                if (null == sInstance) {
                    sInstance = new IpUtils();
                }
            }
        }
        return sInstance;
    }
    /**
     * The returned object's maps and port list start empty and are separate from the getInstance
     * object.
     */
    public static IpUtils addInstance() {
        return new IpUtils();
    }

    /**
     * True when a segment is buffered under this key, meaning a pushed segment starts where that
     * buffered one ended.
     */
    public boolean getTcpBufferStatus(long key)
    {
        return tcpBuffer.containsKey(key);
    }

    /**
     * The first payload for a key is stored as given, and later ones are appended after it; e.g.
     * 300 then 200 bytes leave 500 under the key.
     */
    public void addToTcpBuffer(long key, byte[] payload) {
        try {
            if (!tcpBuffer.containsKey(key)) {
                tcpBuffer.put(key, payload);
            } else {
                byte[] seg1 = tcpBuffer.get(key);
                byte[] integratedPayload = new byte[seg1.length + payload.length];
                System.arraycopy(seg1, 0, integratedPayload, 0, seg1.length);
                System.arraycopy(payload, 0, integratedPayload, seg1.length, payload.length);
                tcpBuffer.put(key, integratedPayload);
            }
        }catch (Exception e){
        }
    }

    /**
     * Returns null for an absent key; reading does not remove the entry.
     */
    public byte[] getFromTcpBuffer(long key){
        byte[] requestPacket = null;
        try{
            if(tcpBuffer .containsKey(key)) {
                requestPacket = tcpBuffer.get(key);
            }
        }catch (Exception e){
        }
        return requestPacket;
    }
}
