/*
 * Tests ParseUtils conversions: timestamps to and from the log header's tick bytes, EARFCN to band
 * and downlink to uplink numbers, NAS and EMM names, bit-field reads, and millisecond spans
 * between frame and subframe numbers.
 */
package com.pelvatix.pcap;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class ParseUtilsTest {

    @Test
    public void qualcommTimestampsRoundTrip() {
        // 1980-01-06 UTC plus a multiple of 5 ms, which the 1.25 ms ticks hold exactly.
        long now = 315964800000L + 123456785L;
        byte[] logHeader = new byte[12];
        // getQcomTimestamp gives 8 bytes, placed at offset 4 as in a log record. parseTimestamp
        // reads the whole header, while parseTimestampFromByteArray reads only the six tick bytes
        // at 6-11.
        System.arraycopy(ParseUtils.getQcomTimestamp(now), 0, logHeader, 4, 8);

        assertEquals(now, ParseUtils.parseTimestamp(logHeader).getTime());
        assertEquals(now, ParseUtils.parseTimestampFromByteArray(Arrays.copyOfRange(logHeader, 6, 12)).getTime());
    }

    @Test
    public void earfcnsMapToTheirBands() {
        // -1 marks a number in no band, while getUlEarfcn gives null, not -1, when there is no
        // uplink number.
        assertEquals(1, ParseUtils.getBandIndicator(0));
        assertEquals(3, ParseUtils.getBandIndicator(1949));
        assertEquals(-1, ParseUtils.getBandIndicator(4950));
        assertEquals(70, ParseUtils.getBandIndicator(68585));
        assertEquals(-1, ParseUtils.getBandIndicator(68586));
        assertNull(ParseUtils.getUlEarfcn(9660));

        // The offsets differ by band: 5280 gains 18000, 65536 and 66436 gain 65536, 67536 gains
        // 65136, and 68336 gains 64636.
        assertEquals(Integer.valueOf(23280), ParseUtils.getUlEarfcn(5280));
        assertEquals(Integer.valueOf(131072), ParseUtils.getUlEarfcn(65536));
        assertEquals(Integer.valueOf(131972), ParseUtils.getUlEarfcn(66436));
        assertEquals(Integer.valueOf(132672), ParseUtils.getUlEarfcn(67536));
        assertEquals(Integer.valueOf(132972), ParseUtils.getUlEarfcn(68336));
        // The first downlink number of every band with an uplink lands in the uplink range of the same band.
        for (int dl = 0; dl < 70000; dl++) {
            int band = ParseUtils.getBandIndicator(dl);
            Integer ul = ParseUtils.getUlEarfcn(dl);
            // At the start of the loop dl - 1 is -1, so 0 counts as the first number of band 1.
            // Numbers in no band or with no uplink are skipped.
            if (band != -1 && band != ParseUtils.getBandIndicator(dl - 1) && ul != null) {
                assertEquals("downlink " + dl, Integer.valueOf(band), ParseUtils.getUlBandIndicator(ul));
            }
        }
    }

    @Test
    public void nasAndEmmNumbersGiveTheirNames() {
        assertEquals("Service Request", ParseUtils.nasMsgTypeFromNum(0));
        assertEquals("Attach Request", ParseUtils.nasMsgTypeFromNum(0x41));
        assertEquals("ESM Status", ParseUtils.nasMsgTypeFromNum(0xe8));
        // 0x47 has no name, so the fallback text is returned.
        assertEquals("Unknown", ParseUtils.nasMsgTypeFromNum(0x47));
        assertEquals("EMM_REGISTERED", ParseUtils.emmStateFromNum(3));
    }

    @Test
    public void bitArrayReadsStartAtTheLeastSignificantBit() {
        // 0xB4 is 1011 0100. Bits 2, 3 and 4, counted from the least significant end, are 1, 0 and
        // 1. Read with bit 2 as the lowest, they give 5.
        assertEquals(5, ParseUtils.GetIntFromBitArray(new byte[]{(byte) 0xB4}, 2, 3));
        byte[] withHeader = new byte[13];
        withHeader[12] = 0x06;
        // With the flag the bits come from byte 12, the only non-zero one; bits 1 and 2 of 0x06
        // are set, giving 3.
        assertEquals(3, ParseUtils.GetIntFromBitArray(withHeader, 1, 2, true));
        byte[] ones = new byte[8];
        Arrays.fill(ones, (byte) 0xFF);
        // 40 bits do not fit in an int, so the long reader is used and returns 2^40 - 1.
        assertEquals((1L << 40) - 1, ParseUtils.GetLongFromBitArray(ones, 0, 40));
    }

    @Test
    public void sfnDurationsCountBothEndsAndWrapAt1024() {
        // Each point is frame * 10 + subframe, and frames wrap at 1024. So 1023/8 is 10238 and 0/1
        // is 10241 after the wrap. They are 3 apart, plus one for counting both ends, which gives
        // 4.
        assertEquals(4.0, ParseUtils.CalculateMsFromSfnAndSubFrames(1023, 8, 0, 1), 0);
        assertEquals(1.0, ParseUtils.CalculateMsFromSfnAndSubFrames(7, 3, 7, 3), 0);
        // From 5/0 to 6/0 is 10 subframes, or 11 counting both ends; the same point on both sides
        // gives 1.
        assertEquals(11.0, ParseUtils.CalculateMsFromSfnAndSubFrames(5, 0, 6, 0), 0);
        // CalculateMsBetweenSubFrames does not count both ends, so 5/9 to 6/0 gives 1.
        assertEquals(1, ParseUtils.CalculateMsBetweenSubFrames(5, 9, 6, 0));
    }
}
