/*
 * Checks that ProcessLogFile.ExtractBasicInfo reads a record's header fields and bytes from an
 * offset in a buffer. It keeps the record bytes only for log code 0x11eb, and it marks a record
 * whose time is too small with LogCode -1.
 */
package com.pelvatix.pcap;

import static com.pelvatix.pcap.DlfBytes.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ProcessLogFileTest {

    @Test
    public void extractBasicInfoReadsLogCodeInterfaceTimeAndRecordBytes() {
        // 2000004 ticks are 2500005 ms: 2500 s after 1980-01-06, then 5 ms and the sub-tick's 62 us.
        byte[] bytes = record(0x11eb, 42, 7, 0, true, 2000004, ipv4(17, udp(1, 2, "x")));

        PcapRecord record = ProcessLogFile.ExtractBasicInfo(bytes, 0);

        assertEquals(0x11eb, record.Header.LogCode);
        assertEquals(bytes.length, record.Header.RecordLength);
        assertEquals(42, record.Header.Interface);
        assertEquals(315964800L + 2500, record.Header.TimeStampSeconds);
        assertEquals(5062, record.Header.TimeStampMicroSeconds);
        // Record holds the whole record, log header included, not just the IP bytes.
        assertArrayEquals(bytes, record.Record);
    }

    @Test
    public void otherLogCodesKeepNoBytesAndTooFewTicksGiveNoLogCode() {
        PcapRecord other = ProcessLogFile.ExtractBasicInfo(record(0xb0c0, 42, 0, 0, true, 2000004, new byte[8]), 0);
        assertEquals(0xb0c0, other.Header.LogCode);
        // For other codes the interface stays 0, even though byte 14 holds 42.
        assertEquals(0, other.Header.Interface);
        assertEquals(0, other.Record.length);

        // 79 ticks are 98 ms, fewer than the three digits the milliseconds are cut from.
        assertEquals(-1, ProcessLogFile.ExtractBasicInfo(record(0x11eb, 42, 0, 0, true, 79, new byte[8]), 0).Header.LogCode);
    }
}
