/*
 * Collects payload segments per sequence number and joins them in list order on request. The map
 * is per instance and not synchronized, and entries stay until RemoveDplPayload deletes them.
 */
package com.pelvatix.pcap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ProtocolStructure {


    private HashMap<Integer, ArrayList<byte[]>> dplPayloadKeeper = new HashMap<>();

    /**
     * Padding entries add no bytes, and an unknown sequence number gives an empty array rather
     * than null.
     */
    public byte[] getDplIntegratedPayload(int seqNum) {
        if(dplPayloadKeeper.containsKey(seqNum)) {
            ArrayList<byte[]> list = dplPayloadKeeper.get(seqNum);
            ByteArrayOutputStream ms = new ByteArrayOutputStream();
            for (byte[] arr : list) {
                try {
                    ms.write(arr);
                } catch (IOException e) {
                }
            }
            byte[] integratedPayload = ms.toByteArray();
            return integratedPayload;
        } else {
            return new byte[0];
        }
    }

    /**
     * segNum only sets a minimum position. Appending segment 2 to an empty list gives [empty,
     * empty, payload], while a repeated or lower segNum is added at the end.
     */
    public void appendDplPayload(int seqNum, int segNum, byte[] payload) {
        if(!dplPayloadKeeper.containsKey(seqNum)) {
            dplPayloadKeeper.put(seqNum, new ArrayList<>());
        }
        ArrayList<byte[]> list = dplPayloadKeeper.get(seqNum);
        // pad missing segments with empty arrays
        for(int i = dplPayloadKeeper.get(seqNum).size(); i < segNum; i++) {
            list.add(new byte[0]);
        }
        list.add(payload);
        dplPayloadKeeper.put(seqNum, list);
    }

    /**
     * Removing a sequence number that is absent does nothing.
     */
    public void RemoveDplPayload(int seqNum) {
        if(dplPayloadKeeper.containsKey(seqNum)) {
            dplPayloadKeeper.remove(seqNum);
        }
    }
}
