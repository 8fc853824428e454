/*
 * Test helpers that build diag log records, IPv4 and IPv6 headers, and UDP and TCP segments byte
 * by byte, and read back the pcap files the converter writes. The builders nest. udp or tcp gives
 * the transport bytes, ipv4 or ipv6 wraps them, record puts a log header before the IP bytes, and
 * dlf writes records back to back into one file. packets splits a pcap file into raw packet bytes,
 * so tests can compare them with the IP bytes they logged.
 */
package com.pelvatix.pcap;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes diag log records and IP packets from bytes, and reads back the pcap files made of them.
 */
public class DlfBytes {

    /**
     * One log record: little-endian length, log code, the 8-byte time (byte 5 holds the sub-tick,
     * bytes 6-11 the 1.25 ms ticks), bytes 12-19 (id with the interface in byte 14, sequence
     * number, segment number and final bit), then the IP bytes.
     */
    public static byte[] record(int logCode, int iface, int seqNum, int segNum, boolean finalBit, long ticks, byte[] ip) {
        // The 20-byte log header is part of the length. The length is kept in two little-endian
        // bytes, so a record can be at most 65535 bytes. Byte 4 stays zero.
        int length = 20 + ip.length;
        byte[] b = new byte[length];
        b[0] = (byte) length;
        b[1] = (byte) (length >> 8);
        b[2] = (byte) logCode;
        b[3] = (byte) (logCode >> 8);
        // The sub-tick 2 is shifted two bits left, so byte 5 holds 8; the tests read it back as 62
        // us.
        b[5] = 2 << 2;
        // The ticks take six little-endian bytes: 800004 is 0x0C3504, giving 04 35 0C 00 00 00 in
        // bytes 6-11.
        for (int i = 0; i < 6; i++) {
            b[6 + i] = (byte) (ticks >> (8 * i));
        }
        b[12] = 1;
        b[14] = (byte) iface;
        b[16] = (byte) seqNum;
        b[17] = (byte) (seqNum >> 8);
        b[18] = (byte) segNum;
        // The segment number takes 15 bits and the final bit is the top bit of byte 19, so segment
        // 2 with the final bit gives bytes 02 80.
        b[19] = (byte) ((segNum >> 8) | (finalBit ? 0x80 : 0));
        System.arraycopy(ip, 0, b, 20, ip.length);
        return b;
    }

    /**
     * This builds a whole packet in one record: log code 0x11eb, sequence 0, segment 0 marked
     * final, and 800004 ticks.
     */
    public static byte[] record(int iface, byte[] ip) {
        return record(0x11eb, iface, 0, 0, true, 800004, ip);
    }

    public static File dlf(File folder, byte[]... records) throws IOException {
        // The file name is always the same, so a second call on one folder overwrites the file;
        // records are written back to back with no file header.
        File file = new File(folder, "in.dlf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (byte[] r : records) {
                out.write(r);
            }
        }
        return file;
    }

    public static byte[] ipv4(int protocol, byte[] transport) {
        byte[] ip = new byte[20 + transport.length];
        ip[0] = 0x45;
        ip[2] = (byte) (ip.length >> 8);
        ip[3] = (byte) ip.length;
        ip[8] = 64;
        ip[9] = (byte) protocol;
        byte[] addresses = {10, 0, 0, 3, 10, 0, 0, 4};
        System.arraycopy(addresses, 0, ip, 12, 8);
        System.arraycopy(transport, 0, ip, 20, transport.length);
        return ip;
    }

    public static byte[] ipv6(int nextHeader, byte[] transport) {
        byte[] ip = new byte[40 + transport.length];
        ip[0] = 0x60;
        // Unlike IPv4, the length field counts only the bytes after the 40-byte header; the last
        // bytes of the source and destination make them ::1 and ::2.
        ip[4] = (byte) (transport.length >> 8);
        ip[5] = (byte) transport.length;
        ip[6] = (byte) nextHeader;
        ip[7] = 64;
        ip[23] = 1;
        ip[39] = 2;
        System.arraycopy(transport, 0, ip, 40, transport.length);
        return ip;
    }

    public static byte[] udp(int srcPort, int destPort, String data) {
        byte[] text = data.getBytes(StandardCharsets.US_ASCII);
        byte[] udp = new byte[8 + text.length];
        udp[0] = (byte) (srcPort >> 8);
        udp[1] = (byte) srcPort;
        udp[2] = (byte) (destPort >> 8);
        udp[3] = (byte) destPort;
        // The UDP length covers the 8-byte header plus the text.
        udp[4] = (byte) (udp.length >> 8);
        udp[5] = (byte) udp.length;
        System.arraycopy(text, 0, udp, 8, text.length);
        return udp;
    }

    /**
     * A 20-byte TCP header, with the push flag or only ACK, then the text.
     */
    public static byte[] tcp(int srcPort, int destPort, long seqNum, boolean push, String data) {
        byte[] text = data.getBytes(StandardCharsets.US_ASCII);
        byte[] tcp = new byte[20 + text.length];
        tcp[0] = (byte) (srcPort >> 8);
        tcp[1] = (byte) srcPort;
        tcp[2] = (byte) (destPort >> 8);
        tcp[3] = (byte) destPort;
        // The sequence number is big-endian in bytes 4-7, so 1000 gives 00 00 03 E8.
        for (int i = 0; i < 4; i++) {
            tcp[4 + i] = (byte) (seqNum >> (24 - 8 * i));
        }
        // A data offset of 5 words puts the text at byte 20. 0x18 sets PSH and ACK and 0x10 sets
        // only ACK. Byte 14 makes the window 4096.
        tcp[12] = 0x50;
        tcp[13] = (byte) (push ? 0x18 : 0x10);
        tcp[14] = 0x10;
        System.arraycopy(text, 0, tcp, 20, text.length);
        return tcp;
    }

    /**
     * The packets of a pcap file, after checking that each record's two lengths agree.
     */
    public static List<byte[]> packets(File pcap) throws IOException {
        List<byte[]> packets = new ArrayList<>();
        // DataInputStream reads big-endian ints, the order of the magic number the converter
        // writes; the 24-byte global header is skipped unread.
        try (DataInputStream in = new DataInputStream(new FileInputStream(pcap))) {
            in.readFully(new byte[24]);
            // available() ends the loop at the end of the file, and a record cut short makes
            // readFully throw EOFException.
            while (in.available() > 0) {
                // The timestamp seconds and microseconds are read and dropped.
                in.readInt();
                in.readInt();
                int captured = in.readInt();
                if (captured != in.readInt()) {
                    throw new IOException("lengths differ");
                }
                byte[] packet = new byte[captured];
                in.readFully(packet);
                packets.add(packet);
            }
        }
        return packets;
    }
}
