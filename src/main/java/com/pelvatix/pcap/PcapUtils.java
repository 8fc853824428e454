/*
 * Converts a file of length-prefixed log records into pcap output. writePcapFile reads the input
 * through one reusable buffer and passes each complete record to ProcessLogFile.ExtractBasicInfo.
 * Records with log code 0x11eb are filtered by interface according to PcapGenOptions, built into a
 * packet by IpConstruct and appended through writePcapRecord. Each output file starts with the
 * 24-byte global header from writePcapHeader. In per-interface mode each interface gets its own
 * file and IpUtils instance, created the first time that interface appears. The read buffer size
 * is static state shared by all calls.
 */
package com.pelvatix.pcap;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PcapUtils {

    /**
     * Selects which 0x11eb records are written and where. The interface ranges in the comments are
     * inclusive and match the constants below.
     */
    public enum PcapGenOptions {
        SINGLE_PCAP_ALL_IFACES,
        SINGLE_PCAP_RM_INTERFACE,  // interface 1 - 34
        SINGLE_PCAP_UM_INTERFACE,  // interface 35 - 64
        SINGLE_PCAP_CLAT_INTERFACE, // interface 65 - 1000
        MULTI_PCAP_ALL_IFACES  // one pcap file for each interface
    }

    /**
     * Because ExtractBasicInfo reads Interface as one unsigned byte, interface 0 falls in none of
     * these ranges and appears only in the all-interfaces and per-interface outputs.
     */
    private static final int RM_INTERFACE_IFACE_MIN = 1;
    private static final int RM_INTERFACE_IFACE_MAX = 34;
    private static final int UM_INTERFACE_IFACE_MIN = 35;
    private static final int UM_INTERFACE_IFACE_MAX = 64;
    private static final int CLAT_INTERFACE_IFACE_MIN = 65;
    private static final int CLAT_INTERFACE_IFACE_MAX = 1000;

    /**
     * Serves as the buffer size and also as the largest record length accepted; writePcapFile
     * reads it once per call, so a change affects only later calls.
     */
    private static int readBufferSize = 8388608; // 8 MB

    /**
     * Any record longer than the new size ends conversion early, since the length check in
     * writePcapFile compares against this value.
     */
    public static void setReadBufferSize(int bufferSize) {
        readBufferSize = bufferSize;
    }

    public static int getReadBufferSize() {
        return readBufferSize;
    }

    /**
     * Writes 24 bytes: a 4-byte magic, 2+2 version bytes, then 4-byte zone, accuracy, snap length
     * 65535 and link type 12, all big-endian. On IOException it prints the trace and returns
     * false, and a partial header may remain in the file.
     */
    private static Boolean writePcapHeader(FileOutputStream outputStream)  {
        // pcap global header, big-endian
        byte[] magicNumber = new byte[4];
        magicNumber[0] = (byte) 0xa1;
        magicNumber[1] = (byte) 0xb2;
        magicNumber[2] = (byte) 0xc3;
        magicNumber[3] = (byte) 0xD4;

        try {
            outputStream.write(magicNumber);

            byte[] versionMajor = int16ToBytes(2);
            outputStream.write(versionMajor);

            byte[] versionMinor = int16ToBytes(4);
            outputStream.write(versionMinor);

            byte[] tz = intToBytes(0);
            outputStream.write(tz);

            byte[] sigFigs = intToBytes(0);
            outputStream.write(sigFigs);

            byte[] snapLen = intToBytes(0xffff);
            outputStream.write(snapLen);

            byte[] network = intToBytes(12);
            outputStream.write(network);

        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Writes a 16-byte record header followed by the packet. A null stream returns false, which
     * writePcapFile records as a write failure.
     */
    private static Boolean writePcapRecord(FileOutputStream outputStream, PcapRecord record, byte[] combinedPacket) {
        if (outputStream == null || combinedPacket == null) {
            return false;
        }
        try {
            // only the low 4 bytes of the timestamps are written
            byte[] secondsBytes = longToBytes(record.Header.TimeStampSeconds);
            // Bytes 4 to 7 of the big-endian long are its low 32 bits, so a seconds value above
            // 0xFFFFFFFF wraps.
            byte[] lowSecondsBytes = Arrays.copyOfRange(secondsBytes, 4, 8);
            outputStream.write(lowSecondsBytes);

            byte[] microsBytes = longToBytes(record.Header.TimeStampMicroSeconds);
            byte[] lowMicrosBytes = Arrays.copyOfRange(microsBytes, 4, 8);
            outputStream.write(lowMicrosBytes);

            // Captured and original length are both the full packet length, so packets are never
            // marked as truncated.
            byte[] captLen = Int32ToByteArray(combinedPacket.length);
            outputStream.write(captLen);
            byte[] packetLen = Int32ToByteArray(combinedPacket.length);
            outputStream.write(packetLen);

            outputStream.write(combinedPacket);
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Inserts the interface before the last extension. For example, cap.v1.pcap with iface 3
     * splits into cap, v1 and pcap, giving cap.v1_interface_3.pcap. A path without a dot, or a
     * file that cannot be opened, yields null.
     */
    private static FileOutputStream createFileOutputStream(String outputPath, int iface) {

        String[] pathFileType = outputPath.split("\\.");
        if(pathFileType.length < 2)
            return null;

        String pathFilePrefix = pathFileType[0];
        for(int index = 1; index < pathFileType.length -1 ; index ++ ) {
            pathFilePrefix = pathFilePrefix + "." + pathFileType[index];
        }
        String newOutputPath = pathFilePrefix + "_interface_" + iface + "." + pathFileType[pathFileType.length -1];

        try {
            FileOutputStream outputStream = new FileOutputStream(newOutputPath);
            return outputStream;
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads length-prefixed records, turns each 0x11eb record into an IP packet and writes it as a
     * pcap record. Returns true only if the input is read, every header and record is written and
     * the outputs are closed without an IOException.
     */
    public static Boolean writePcapFile(String inputPath, String outputPath, PcapGenOptions pcapGenOptions) {
        // isSuccessful stays false if any IOException escapes the loop; isWriteFailed collects
        // failures from every header and record write.
        Boolean isSuccessful = false;
        boolean isWriteFailed = false;

        try {
            FileInputStream inputStream = new FileInputStream(inputPath);
            FileOutputStream outputStream = null;

            int iface = 0;
            // Single-file modes use this one instance for all records; per-interface mode replaces
            // it with the instance kept for each interface.
            IpUtils ipUtils = IpUtils.getInstance();

            HashMap<Integer, IpUtils> ipUtilsInterfaceKeeper = new HashMap<>();
            // Single-file modes create the file and header before reading, so a run with no
            // matching records still leaves a header-only file.
            if(pcapGenOptions != PcapGenOptions.MULTI_PCAP_ALL_IFACES) {
                outputStream = new FileOutputStream(outputPath);
                isWriteFailed |= !writePcapHeader(outputStream);
            }

            HashMap<Integer, FileOutputStream> outputStreamInterfaceKeeper = new HashMap<>();

            byte[] readBuffer = new byte[readBufferSize];
            int readBufferIndex = 0;
            // An empty file returns -1 here, so the loop body never runs.
            int readBufferAvailable = inputStream.read(readBuffer, 0, readBufferSize);
            // The loop runs while the buffer holds data and ends through the breaks below.
            while(readBufferAvailable > 0  || readBufferIndex+2 < readBufferAvailable) {
                // refill when the 2-byte length field is not fully in the buffer
                if (readBufferIndex + 2 > readBufferAvailable) {

                    if(readBufferAvailable <= 0)
                        break;

                    int readBufferOffset = 0;
                    // A single leftover byte is half of a length field, so it moves to index 0 and
                    // the new read lands after it. For example, with available 100 and index 99,
                    // byte 99 goes to 0 and reading starts at offset 1.
                    if (readBufferIndex+1 == readBufferAvailable) {
                        readBuffer[0] = readBuffer[readBufferIndex];
                        readBufferOffset = 1;
                    }

                    readBufferAvailable = inputStream.read(readBuffer, readBufferOffset, readBufferSize - readBufferOffset);
                    readBufferIndex = 0;
                    readBufferAvailable += readBufferOffset;

                    // At end of file read returns -1, so available becomes the offset minus 1,
                    // which is below 2, and the loop ends.
                    if (readBufferAvailable < 2) {
                        break;
                    }
                }


                // The low byte comes first, so bytes 0x20 0x01 give 0x0120, which is 288.
                int logRecordLength = ProcessLogFile.GetIntFromBytes(readBuffer[readBufferIndex + 1], readBuffer[readBufferIndex + 0]) ;
                // the length counts the 2-byte length field itself
                if (logRecordLength < 2 || logRecordLength > readBufferSize) {
                    break;
                }
                // move the partial record to the buffer start and refill
                if (readBufferIndex + logRecordLength > readBufferAvailable) {

                    if(readBufferAvailable <= 0)
                        break;

                    // Example: with available 8388608, index 8388500 and length 300, the 108 tail
                    // bytes move to the start and up to 8388500 more are read after them.
                    System.arraycopy(readBuffer, readBufferIndex, readBuffer, 0, (readBufferAvailable - readBufferIndex));
                    int readBufferOffset = readBufferAvailable - readBufferIndex;
                    readBufferAvailable = inputStream.read(readBuffer, readBufferOffset, readBufferSize - readBufferOffset);
                    readBufferIndex = 0;
                    readBufferAvailable += readBufferOffset;

                    // A truncated final record, or -1 from read at end of file, leaves fewer bytes
                    // than the length, so the loop ends without writing it.
                    if (readBufferAvailable < logRecordLength) {
                        break;
                    }
                }

                // Copies exactly one record, including its length field, so ExtractBasicInfo can
                // parse it from index 0.
                byte[] inputData = Arrays.copyOfRange(readBuffer, readBufferIndex, readBufferIndex + logRecordLength);
                PcapRecord record = ProcessLogFile.ExtractBasicInfo(inputData, 0);
                boolean isRecordValid = false;
                if (record.Header.LogCode == 0x11eb) { // only this log code is converted
                    iface = record.Header.Interface;

                    switch (pcapGenOptions) {
                        case SINGLE_PCAP_ALL_IFACES:
                            isRecordValid = true;
                            break;
                        case SINGLE_PCAP_RM_INTERFACE:
                            if(iface >= RM_INTERFACE_IFACE_MIN && iface <= RM_INTERFACE_IFACE_MAX)
                                isRecordValid = true;
                            break;
                        case SINGLE_PCAP_UM_INTERFACE:
                            if(iface >= UM_INTERFACE_IFACE_MIN && iface <= UM_INTERFACE_IFACE_MAX)
                                isRecordValid = true;
                            break;
                        case SINGLE_PCAP_CLAT_INTERFACE:
                            if(iface >= CLAT_INTERFACE_IFACE_MIN && iface <= CLAT_INTERFACE_IFACE_MAX)
                                isRecordValid = true;
                            break;
                        case MULTI_PCAP_ALL_IFACES:
                            // A stream is created and its header written only the first time an
                            // interface appears; later records reuse the stored stream.
                            if (outputStreamInterfaceKeeper.containsKey(record.Header.Interface)) {
                                outputStream = outputStreamInterfaceKeeper.get(record.Header.Interface);
                            } else {
                                outputStream = createFileOutputStream(outputPath, record.Header.Interface);
                                if (outputStream != null) {
                                    isWriteFailed |= !writePcapHeader(outputStream);
                                }
                                // A null stream is stored too, so every later record for that
                                // interface reaches writePcapRecord with null and is counted as a
                                // failure without another attempt to open the file.
                                outputStreamInterfaceKeeper.put(record.Header.Interface, outputStream);
                            }
                            if (ipUtilsInterfaceKeeper.containsKey(record.Header.Interface)) {
                                ipUtils = ipUtilsInterfaceKeeper.get(record.Header.Interface);
                            } else {
                                ipUtils = IpUtils.addInstance();
                                ipUtilsInterfaceKeeper.put(record.Header.Interface, ipUtils);
                            }
                            isRecordValid = true;
                            break;
                    }

                    if(isRecordValid) {
                        // A new IpConstruct is built for each record but shares the selected
                        // IpUtils. A null packet is skipped without counting as a failure.
                        IpConstruct ipConstruct = new IpConstruct(ipUtils);
                        byte[] combinedPacket = ipConstruct.buildIpPacket(record.Record);
                        if (combinedPacket != null) {
                            isWriteFailed |= !writePcapRecord(outputStream, record, combinedPacket);
                        }
                    }
                }
                // Advances by the full length for every record, whether it was converted, skipped
                // or filtered out.
                readBufferIndex += logRecordLength;
            }

            inputStream.close();
            if(pcapGenOptions == PcapGenOptions.MULTI_PCAP_ALL_IFACES) {

                // Per-interface mode with no 0x11eb records creates no file and reports failure.
                if(outputStreamInterfaceKeeper.isEmpty())
                    return false;

                // Each per-interface stream is flushed and closed; null entries from failed opens
                // are skipped.
                for (Map.Entry<Integer, FileOutputStream> outputStreamFromMultiple : outputStreamInterfaceKeeper.entrySet()) {
                    outputStream = outputStreamFromMultiple.getValue();
                    if(outputStream != null) {
                        outputStream.flush();
                        outputStream.close();
                    }
                }
            } else {
                if(outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
            }
            isSuccessful = !isWriteFailed;
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return isSuccessful;
    }

    /**
     * ByteBuffer is big-endian by default, so 300 becomes 00 00 01 2C, the same bytes intToBytes
     * gives.
     */
    public static byte[] Int32ToByteArray(int integer) {
        ByteBuffer b = ByteBuffer.allocate(4);
        b.putInt(integer);

        return b.array();
    }

    /**
     * Shifts out each byte from most to least significant, producing big-endian order without a
     * ByteBuffer.
     */
    private static byte[] intToBytes(int data) {
        return new byte[] {
                (byte)((data >> 24) & 0xff),
                (byte)((data >> 16) & 0xff),
                (byte)((data >> 8) & 0xff),
                (byte)((data >> 0) & 0xff),
        };
    }

    /**
     * Keeps only the low 16 bits in big-endian order, so 4 becomes 00 04 and any higher bits are
     * dropped.
     */
    private static byte[] int16ToBytes(int data) {
        return new byte[] {
                (byte)((data >> 8) & 0xff),
                (byte)((data >> 0) & 0xff),
        };
    }

    // Converts a long to a big-endian 8-byte array
    public static byte[] longToBytes(long x) {
        // writePcapRecord relies on this layout, taking bytes 4 to 7 as the low 32 bits.
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.putLong(x);
        return buffer.array();
    }
}
