/*
 * Pairs a parsed header with the raw record bytes it came from.
 */
package com.pelvatix.pcap;

public class PcapRecord {
    public PcapRecHeader Header;
    public byte[] Record;

    public PcapRecord(PcapRecHeader header, byte[] record) {
        Header = header;
        Record = record;
    }
}
