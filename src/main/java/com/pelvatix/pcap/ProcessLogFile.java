/*
 * Parses single input records into PcapRecord objects. ExtractBasicInfo reads the little-endian
 * length and log code, and for log code 0x11eb it also reads the interface, the identifier and a
 * packed tick timestamp, which it converts to Unix seconds and microseconds. The small static
 * helpers combine bytes into numbers or cut slices out of arrays. lastRecordSeconds is static
 * state overwritten on every parsed 0x11eb record.
 */
package com.pelvatix.pcap;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

public class ProcessLogFile {
 
    public static final String FILE_TO = "/home/sampleuser/Documents/dlf/evs_mo_test1_0000000000_02_15_2018_14_35_28_PART0.dlf";
    /**
     * Static and shared by every caller; it holds the seconds value of the most recent 0x11eb
     * record parsed.
     */
    public static long lastRecordSeconds = 0;

    /**
     * b1 is the high byte and b2 the low byte. Callers pass the higher offset first, which reads
     * little-endian fields; for example, 0x11 and 0xeb give 4587.
     */
    public static int GetIntFromBytes(byte b1, byte b2) {
        int i =  ((b1 & 0xff) * 256) + (b2 & 0xff);
        return i;
    }

    /**
     * b4 is most significant. Using a long keeps 0xFFFFFFFF positive, giving 4294967295.
     */
    public static long GetUintFrom4Bytes(byte b4, byte b3, byte b2, byte b1) {
            long i =  (b1&0xffL);
            i += 256 * (b2 & 0xffL);
            i += 65536 * (b3 & 0xffL);
            i += 16777216 * (b4 & 0xffL);
        return i;
    }
    
    /**
     * Returns the upper four bits as 0 to 15; for example, 0xA5 pads to 10100101, which keeps
     * 1010, giving 10.
     */
    public static int GetIntFromFirstHalfByte(byte b) {
        String values = ConvertFirstHalfByteToBinaryString(b);
        int value = Integer.parseInt(values, 2);
        return value;
    }

    public static String ConvertFirstHalfByteToBinaryString(byte b)
    {
        // Masking with 0xFF and left-padding to eight characters makes negative bytes give their
        // unsigned bit pattern.
        String str =
                String.format("%8s", Integer.toBinaryString(b & 0xFF)).replace(' ', '0');
        String firstHalf = str.substring(0,4);
        return firstHalf;
    }

    /**
     * Computes the same value as GetIntFromBytes, returned as a long in the range 0 to 65535.
     */
    public static long GetFakeUIntFromBytes(byte b1, byte b2) {
        int i =  ((b1 & 0xff) * 256) + (b2 & 0xff);
        return i;
    }



    public static byte[] GetSubPayload(byte[] payload, int start, int len)
    {
        try {
            // Returns null when the slice runs past the end. Any exception, such as a null payload
            // or a negative start, also yields null.
            if (payload.length < start + len) return null;

            byte[] sb = new byte[len];
            int j = 0;
            for (int i = start; i < start + len; i++) {
                sb[j] = payload[i];
                j++;
            }

            return sb;
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    public static LocalDateTime lastTime = null;

    public static LocalDateTime startLocalTime = LocalDateTime.of(1980, 1, 6, 0, 0, 0, 0);

    /**
     * Offsets are relative to index: length at 0-1, log code at 2-3, interface at 14 and
     * identifier at 24-25 when present. A record with another log code gets an empty byte array.
     * Any exception returns a default header with LogCode -1, which writePcapFile skips.
     */
    public static PcapRecord ExtractBasicInfo(byte[] dlfdata, int index) {
        try {

            PcapRecHeader header = new PcapRecHeader();
            header.LogCode = GetIntFromBytes(dlfdata[index +3 ], dlfdata[index+ 2]);
            header.RecordLength = GetIntFromBytes(dlfdata[index + 1], dlfdata[index+ 0]);
            if(header.LogCode == 0x11eb)
            {
                int recLen = header.RecordLength;
                // Read unsigned, so Interface ranges from 0 to 255.
                header.Interface = dlfdata[index + 14] & 0xFF;
             
                // The record bytes include the length field and header. Arrays.copyOfRange pads
                // with zeros if recLen reaches past the data.
                byte[] logRecBytes = Arrays.copyOfRange(dlfdata, index, index + recLen);

                if (dlfdata.length > index + 25) {
                    header.Identifier = GetIntFromBytes(dlfdata[index + 25], dlfdata[index + 24]);
                }

                byte[] recordHeader = Arrays.copyOfRange(dlfdata, index, index + 20);

                // 48-bit tick counter in 1.25 ms units plus a 6-bit sub-tick, counted from 1980-01-06
                int time1 = GetIntFromBytes(recordHeader[11], recordHeader[10]);
                int time2 = GetIntFromBytes(recordHeader[9], recordHeader[8]);
                int time3 = GetIntFromBytes(recordHeader[7], recordHeader[6]);
                byte time4Byte = recordHeader[5];
                int time4 = ((time4Byte & 0xfc) >> 2);

                long msCount = time1;
                msCount = msCount * 65536L + time2;
                msCount = msCount * 65536L + time3;
                // Each time4 step adds 31250 to justNano, so its largest value, 63, adds 1968750
                // nanoseconds.
                long addl100NsCounts = time4 * 3125;
                // The cast truncates the fraction: a count of 1000 gives 1250 ms, so justSeconds
                // is 1 and justMilli is 250, while a count of 3 gives 3 ms.
                msCount = (long) (msCount * 1.25);
                String milliStr =  String.valueOf(msCount);
                // If msCount is below 100 its string has fewer than three digits, substring throws
                // and the catch returns the default record.
                String justMilliStr = milliStr.substring(milliStr.length() - 3);
                int justMilli = Integer.parseInt(justMilliStr);
                int justNano = (int) (addl100NsCounts * 10);
                int nanosecondsWithMilliseconds = justMilli * 1000000 + justNano;

                long justSeconds = msCount / 1000;

                // A zero offset makes toEpochSecond treat the time as UTC, independent of the
                // local zone.
                ZoneOffset z = ZoneOffset.of("Z");

                LocalDateTime t = startLocalTime.plus(justSeconds, ChronoUnit.SECONDS);
                t = t.plus(nanosecondsWithMilliseconds, ChronoUnit.NANOS);
                long secondsSinceEpoch = t.toEpochSecond(z);

                long seconds = secondsSinceEpoch;
                long nanoseconds = t.getNano();
                long microseconds = nanoseconds / 1000; 
                    
                lastRecordSeconds = seconds;

                header.TimeStampSeconds = seconds;
                header.TimeStampMicroSeconds = microseconds;

                PcapRecord record = new PcapRecord(header, logRecBytes);

                return record;
            }
            
             return new PcapRecord(header, new byte[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return new PcapRecord(new PcapRecHeader(), new byte[0]);
    }

    /**
     * Returns seconds since midnight; for example, 01:02:03 gives 3723.
     */
    private static long getSecondDuration(LocalDateTime t)
    {
        long h =t.getHour();
        long m = t.getMinute() ;
        long s=t.getSecond();
        return h*3600+m*60+s;
    }
   
}
