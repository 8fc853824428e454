/*
 * Tests the log-to-pcap conversion end to end. Each test writes a log file with DlfBytes, runs
 * PcapUtils.writePcapFile with one option or Main.main, and reads the packets back. Each test
 * packet carries its interface number in its only UDP data byte, so the interfaces and order of
 * the written packets can be compared as lists. The read buffer size is a static setting of
 * PcapUtils; one test shrinks it, and the After method restores it after every test.
 */
package com.pelvatix.pcap;

import static com.pelvatix.pcap.DlfBytes.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PcapUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void restoreBufferSize() {
        // 8388608 is 8 MiB. Without this reset, a smaller buffer left by one test would change how
        // later tests in the same run parse.
        PcapUtils.setReadBufferSize(8388608);
    }

    /**
     * A UDP packet whose one data byte tells which interface it was logged on.
     */
    private static byte[] packetOf(int iface) {
        byte[] ip = ipv4(17, udp(1000, 2000, " "));
        // Byte 28 follows the 20-byte IPv4 and 8-byte UDP headers. Interfaces above 127 become
        // negative bytes, hence the & 0xFF when the byte is read back.
        ip[28] = (byte) iface;
        return ip;
    }

    private static List<Integer> ifacesIn(File pcap) throws Exception {
        List<Integer> ifaces = new ArrayList<>();
        for (byte[] packet : packets(pcap)) {
            ifaces.add(packet[28] & 0xFF);
        }
        return ifaces;
    }

    private File write(PcapUtils.PcapGenOptions option, File input) throws Exception {
        // The output is named after the option, and the multi option builds its per-interface
        // names from it, as in MULTI_PCAP_ALL_IFACES_interface_3.pcap.
        File out = new File(folder.getRoot(), option + ".pcap");
        assertTrue(PcapUtils.writePcapFile(input.getPath(), out.getPath(), option));
        return out;
    }

    @Test
    public void mainWritesTheFourSingleFilesAndOneFilePerInterface() throws Exception {
        File input = dlf(folder.getRoot(), record(3, packetOf(3)), record(40, packetOf(40)));
        String prefix = new File(folder.getRoot(), "out").getPath();

        // Main takes the input path and an output prefix. The test expects six files: the four
        // single files and one for each of interfaces 3 and 40. It matches only the start and end
        // of each name.
        Main.main(new String[]{input.getPath(), prefix});

        List<String> names = new ArrayList<>(Arrays.asList(folder.getRoot().list()));
        names.remove("in.dlf");
        assertEquals(6, names.size());
        for (String infix : new String[]{"out_All_Ifaces_", "out_RM_", "out_UM_", "out_CLAT_"}) {
            assertEquals(1, names.stream().filter(n -> n.startsWith(infix) && n.endsWith(".pcap")).count());
        }
        assertEquals(1, names.stream().filter(n -> n.endsWith("_interface_3.pcap")).count());
        assertEquals(1, names.stream().filter(n -> n.endsWith("_interface_40.pcap")).count());
    }

    @Test
    public void allInterfacesFileHasTheGlobalHeaderThenEachRecordWithItsTime() throws Exception {
        byte[] ip = packetOf(7);
        File out = write(PcapUtils.PcapGenOptions.SINGLE_PCAP_ALL_IFACES, dlf(folder.getRoot(), record(7, ip)));

        byte[] bytes = Files.readAllBytes(out.toPath());
        // A big-endian pcap global header: magic a1b2c3d4, version 2.4, zero time zone and
        // accuracy, snapshot length 65535, and link type 12.
        byte[] header = {(byte) 0xa1, (byte) 0xb2, (byte) 0xc3, (byte) 0xd4, 0, 2, 0, 4,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xff, (byte) 0xff, 0, 0, 0, 12};
        assertArrayEquals(header, Arrays.copyOfRange(bytes, 0, 24));
        // 800004 ticks are 1000005 ms after 1980-01-06 (315964800 s), and the sub-tick 2 adds 62 us.
        assertEquals(315965800, readInt(bytes, 24));
        assertEquals(5062, readInt(bytes, 28));
        // Both lengths equal the IP packet alone, so the 20-byte log header is not written.
        assertEquals(ip.length, readInt(bytes, 32));
        assertEquals(ip.length, readInt(bytes, 36));
        assertArrayEquals(ip, Arrays.copyOfRange(bytes, 40, bytes.length));
    }

    private static int readInt(byte[] b, int at) {
        return ParseUtils.toInt(Arrays.copyOfRange(b, at, at + 4));
    }

    @Test
    public void rangeOptionsKeepTheirInterfacesEdgesIncluded() throws Exception {
        // There is an interface at each range edge. The expected lists put 1-34 in RM, 35-64 in UM
        // and 65 and up in CLAT, while 0 goes in none of them.
        File input = dlf(folder.getRoot(), record(0, packetOf(0)), record(1, packetOf(1)), record(34, packetOf(34)),
                record(35, packetOf(35)), record(64, packetOf(64)), record(65, packetOf(65)), record(127, packetOf(127)),
                record(200, packetOf(200)));

        assertEquals(Arrays.asList(1, 34), ifacesIn(write(PcapUtils.PcapGenOptions.SINGLE_PCAP_RM_INTERFACE, input)));
        assertEquals(Arrays.asList(35, 64), ifacesIn(write(PcapUtils.PcapGenOptions.SINGLE_PCAP_UM_INTERFACE, input)));
        assertEquals(Arrays.asList(65, 127, 200), ifacesIn(write(PcapUtils.PcapGenOptions.SINGLE_PCAP_CLAT_INTERFACE, input)));
    }

    @Test
    public void multiOptionWritesEachInterfaceToItsOwnFile() throws Exception {
        // Interface 3 appears twice, so its file should keep both packets in log order.
        File input = dlf(folder.getRoot(), record(3, packetOf(3)), record(40, packetOf(40)), record(3, packetOf(3)));

        write(PcapUtils.PcapGenOptions.MULTI_PCAP_ALL_IFACES, input);

        String base = "MULTI_PCAP_ALL_IFACES_interface_";
        assertEquals(Arrays.asList(3, 3), ifacesIn(new File(folder.getRoot(), base + "3.pcap")));
        assertEquals(Arrays.asList(40), ifacesIn(new File(folder.getRoot(), base + "40.pcap")));
    }

    @Test
    public void packetLoggedInSegmentsComesOutWhole() throws Exception {
        byte[] ip = ipv4(17, udp(1000, 2000, "a packet logged in three segments"));
        // All three pieces share sequence 21, only the last has the final bit, and the cuts at 10
        // and 30 bytes fall inside the headers.
        File input = dlf(folder.getRoot(),
                record(0x11eb, 9, 21, 0, false, 800004, Arrays.copyOfRange(ip, 0, 10)),
                record(0x11eb, 9, 21, 1, false, 800004, Arrays.copyOfRange(ip, 10, 30)),
                record(0x11eb, 9, 21, 2, true, 800004, Arrays.copyOfRange(ip, 30, ip.length)));

        List<byte[]> packets = packets(write(PcapUtils.PcapGenOptions.SINGLE_PCAP_ALL_IFACES, input));

        assertEquals(1, packets.size());
        assertArrayEquals(ip, packets.get(0));
    }

    @Test
    public void sipOverTcpLoggedInTwoRecordsIsWrittenWhole() throws Exception {
        byte[] ip = ipv4(6, tcp(5060, 5060, 1000, true, "MESSAGE sip:b@x SIP/2.0\r\nVia: SIP/2.0/TCP 10.0.0.3\r\n"
                + "Content-Length: 11\r\n\r\nhello world"));
        // The first 60 bytes are the IPv4 and TCP headers plus the first 20 bytes of SIP text, so
        // the SIP message is split over two records.
        byte[] head = Arrays.copyOfRange(ip, 0, 60);
        byte[] tail = Arrays.copyOfRange(ip, 60, ip.length);
        // Sequence number 3 first, so that no piece of sequence 0 is stored yet for its id.
        File input = dlf(folder.getRoot(),
                record(0x11eb, 40, 3, 0, false, 800004, head), record(0x11eb, 40, 3, 1, true, 800004, tail),
                record(0x11eb, 40, 0, 0, false, 800004, head), record(0x11eb, 40, 0, 1, true, 800004, tail));

        // Interface 40 is in the UM range, so the UM file should hold the same two whole packets.
        for (PcapUtils.PcapGenOptions option : new PcapUtils.PcapGenOptions[]{
                PcapUtils.PcapGenOptions.SINGLE_PCAP_ALL_IFACES, PcapUtils.PcapGenOptions.SINGLE_PCAP_UM_INTERFACE}) {
            List<byte[]> packets = packets(write(option, input));
            assertEquals(2, packets.size());
            assertArrayEquals(ip, packets.get(0));
            assertArrayEquals(ip, packets.get(1));
        }
    }

    @Test
    public void missingInputGivesFalseAndWritesNothing() {
        File out = new File(folder.getRoot(), "out.pcap");

        assertFalse(PcapUtils.writePcapFile(new File(folder.getRoot(), "none.dlf").getPath(), out.getPath(),
                PcapUtils.PcapGenOptions.SINGLE_PCAP_ALL_IFACES));
        // When the input file does not exist, no output file is created.
        assertFalse(out.exists());
    }

    @Test
    public void multiOptionOnALogWithoutIpRecordsGivesFalse() throws Exception {
        File input = dlf(folder.getRoot(), record(0x1234, 3, 0, 0, true, 800004, packetOf(3)));

        assertFalse(PcapUtils.writePcapFile(input.getPath(), new File(folder.getRoot(), "m.pcap").getPath(),
                PcapUtils.PcapGenOptions.MULTI_PCAP_ALL_IFACES));
        // Only in.dlf remains, because no record uses the log code 0x11eb and so no per-interface
        // file is made.
        assertEquals(1, folder.getRoot().list().length);
    }

    @Test
    public void recordOfAnotherLogCodeIsSkippedAndALongerRecordThanTheBufferEndsParsing() throws Exception {
        // A 64-byte buffer holds the 49-byte records made from packetOf, but not record 4, whose
        // 40 data bytes make it 88 bytes long.
        PcapUtils.setReadBufferSize(64);
        File input = dlf(folder.getRoot(), record(1, packetOf(1)), record(0x1234, 2, 0, 0, true, 800004, packetOf(2)),
                record(3, packetOf(3)), record(4, ipv4(17, udp(1, 2, new String(new char[40])))), record(5, packetOf(5)));

        // Record 2 is skipped because of its log code, and record 4 stops the parse, so interface
        // 5 is never written.
        assertEquals(Arrays.asList(1, 3), ifacesIn(write(PcapUtils.PcapGenOptions.SINGLE_PCAP_ALL_IFACES, input)));
    }
}
