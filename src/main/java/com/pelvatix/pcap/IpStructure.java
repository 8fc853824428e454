/*
 * Result of parsing one packet: its IpType and a list of byte arrays that is filled only for SIP.
 */
package com.pelvatix.pcap;

import java.util.ArrayList;
import java.util.List;

public class IpStructure {
    private IpType type;
    private List<byte[]> pkt = new ArrayList<byte[]>();

    public IpType getType() {
        return type;
    }

    public void setType(IpType type) {
        this.type = type;
    }

    public List<byte[]> getPkt() {
        return pkt;
    }

    public void setPkt(List<byte[]> pkt) {
        this.pkt = pkt;
    }
}
