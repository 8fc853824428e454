/*
 * Converts raw record bytes into numbers, dates and display strings, and maps radio channel
 * numbers and codes to bands and labels. Byte helpers mask each byte with 0xFF before combining,
 * so multi-byte values are built unsigned in an explicit order, while the ByteBuffer helpers read
 * big-endian unless switched to little-endian. Six-byte timestamps are unit counts scaled by 1.25
 * and added to the start time held in TIME_START, and getQcomTimestamp runs that scaling
 * backwards. Bit-field readers take bits least significant first within each byte and can skip a
 * 96-bit header. The lookup maps are filled once during class initialization and only read
 * afterwards.
 */
package com.pelvatix.pcap;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.BitSet;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Utility class containing methods to parse data into types, and convert data into more
 * human-readable form.
 */
public class ParseUtils {

    /**
     * Returned by getBandIndicator when the EARFCN falls in none of its ranges.
     */
    public static final int INVALID_VALUE = -1;
    /**
     * HALF_BYTE and QUARTER_BYTE act as divisors: dividing a masked byte by 16 or 4, or taking the
     * remainder, splits it into its upper and lower bit groups.
     */
    private static final int HALF_BYTE = 16;
    private static final int QUARTER_BYTE = 4;
    /**
     * Each timestamp unit counts as 1.25 ms. The parsers multiply by it and getQcomTimestamp
     * divides by it.
     */
    private static final double QCOM_MS_FACTOR = 1.25;
    /**
     * Weight of the second-lowest byte when bytes are combined by multiplication rather than
     * shifts.
     */
    private static final int BYTE_SHIFT = 256;
    /**
     * Masking a byte with 0xFF drops the sign extension Java applies when a byte widens to int, so
     * (byte) 0xB7 becomes 183 rather than -73.
     */
    private static final int MASK_0XFF = 0xFF;
    /**
     * Reference point that decoded timestamp counts are added to. The static block further down
     * sets its zone to UTC; it runs once at class load, after this field is built and before any
     * method reads it.
     */
    private static final GregorianCalendar TIME_START = new GregorianCalendar(1980, 0, 6, 0, 0, 0);
    /**
     * parseTimestamp starts reading at byte 6 of its array, and TIME_NUM_BYTES limits every
     * timestamp reader to six bytes, so a raw count never exceeds 2^48 - 1 units.
     */
    private static final int TIME_FIRST_BYTE = 6;
    private static final int TIME_NUM_BYTES = 6;
    private static final int LOG_HEADER_OFFSET = 96; // 12 bytes * 8 bits/bytes = 96 bits offset

    /**
     * Maps a 4-bit value to its uppercase hex digit, for byteArrayToHex.
     */
    public final static char[] sHexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Holds 2^0 through 2^30, 31 entries indexed by bit offset. The bit-array readers add one
     * entry for each set bit they find.
     */
    public static int[] POWER_ARRAY_32 = {
            1, 2, 4, 8, 16, 32, 64, 128,
            256, 512, 1024, 2048, 4096, 8192, 16384, 32768,
            65536, 131072, 262144, 524288, 1048576, 2097152, 4194304, 8388608,
            16777216, 33554432, 67108864, 134217728, 268435456, 536870912, 1073741824
    };
    /**
     * Continues the powers from 2^31 onward and is indexed by bit offset minus 31 in
     * GetLongFromBitArray, which covers offsets 31 to 63.
     */
    public static long[] POWER_ARRAY_64 = {
            2147483648L, 4294967296L, 8589934592L, 17179869184L, 34359738368L, 68719476736L,
            137438953472L, 274877906944L,
            549755813888L, 1099511627776L, 2199023255552L, 4398046511104L, 8796093022208L,
            17592186044416L, 35184372088832L, 70368744177664L,
            140737488355328L, 281474976710656L, 562949953421312L, 1125899906842624L, 2251799813685248L,
            4503599627370496L, 9007199254740992L,
            18014398509481984L, 36028797018963968L, 72057594037927936L, 144115188075855872L,
            288230376151711744L, 576460752303423488L, 1152921504606846976L,
            2305843009213693952L, 4611686018427387904L, 9223372036854775807L
    };
    /**
     * Single-bit masks indexed by bit position within a byte, with position 0 as the least
     * significant bit.
     */
    private static final int[] mask = {0x1, 0x2, 0x4, 0x8, 0x10, 0x20, 0x40, 0x80};

    public static final int[] RANK_INDEX_MAP = {1, 2, 3, 4};

    /**
     * The frame number wrap used in CalculateMsFromSfnAndSubFrames.
     */
    public static final int MAX_SFN = 1024;

    /*
     * Arrays to dynamically generate mapping of bandwidth numbers to strings.
     */
    private final static HashMap<Integer, String> BANDWIDTH_MAP;
    /**
     * Read by the static block below, which must stay after both arrays in the source. Static
     * initializers run in text order, so a block placed earlier would see null. Entry i of the
     * numbers pairs with entry i of the strings, so 50 maps to "10".
     */
    private final static int[] BANDWIDTH_NUMS = {
            6, 15, 25, 50, 75, 100
    };
    private final static String[] BANDWIDTH_STRINGS = {
            "1.4", "3", "5", "10", "15", "20"
    };

    static {
        // Each number becomes a key. A repeated number would keep only the last string paired with
        // it.
        BANDWIDTH_MAP = new HashMap<>(BANDWIDTH_NUMS.length);
        for (int i = 0; i < BANDWIDTH_NUMS.length; i++) {
            BANDWIDTH_MAP.put(BANDWIDTH_NUMS[i], BANDWIDTH_STRINGS[i]);
        }
    }

    /*
     * Arrays to dynamically generate mapping of NAS message types to strings.
     */
    private final static HashMap<Integer, String> NAS_MSG_MAP;
    /**
     * Kept parallel to NAS_MSG_STRINGS, with 53 entries in each array in matching order. If the
     * strings array were shorter, the loop below would throw during class initialization and the
     * class would fail to load. Any extra strings would never be read.
     */
    private final static int[] NAS_MSG_NUMS = {
            0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x48, 0x49,
            0x4a, 0x4b, 0x4c, 0x4e, 0x50, 0x51, 0x52, 0x53,
            0x54, 0x55, 0x56, 0x5c, 0x5d, 0x5e, 0x5f, 0x60,
            0x61, 0x62, 0x63, 0x64, 0x68, 0x69, 0xc1, 0xc2,
            0xc3, 0xc5, 0xc6, 0xc7, 0xc9, 0xca, 0xcb, 0xcd,
            0xce, 0xd0, 0xd1, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6,
            0xd7, 0xd9, 0xda, 0xdb, 0xe8
    };
    private final static String[] NAS_MSG_STRINGS = {
            "Attach Request", "Attach Accept", "Attach Complete", "Attach Reject",
            "Detach Request", "Detach Accept", "Tracking Area Update Request",
            "Tracking Area Update Accept",
            "Tracking Area Update Complete", "Tracking Area Reject", "EXT Service Request",
            "Service Reject", "Guti Reallocation Command", "Guti Reallocation Complete",
            "EMM Authentication Request", "EMM Authentication Response", "EMM Authentication Reject",
            "EMM Identity Request", "EMM Identity Response", "EMM Authentication Failure",
            "Security Mode Command", "Security Mode Complete", "Security Mode Reject",
            "EMM Status", "EMM Information", "Downlink NAS Transport", "Uplink NAS Transport",
            "CS SERV Notification", "DL Generic NAS Transport", "UL Generic NAS Transport",
            "Activate Default EPS Bearer Context Request",
            "Activate Default EPS Bearer Context Accept",
            "Activate Default EPS Bearer Context Reject",
            "Activate Dedicated EPS Bearer Context Request",
            "Activate Dedicated EPS Bearer Context Accept",
            "Activate Dedicated EPS Bearer Context Reject",
            "Modify EPS Bearer Context Request",
            "Modify EPS Bearer Context Accept", "Modify EPS Bearer Context Reject",
            "Deactivate EPS Bearer Context Request",
            "Deactivate EPS Bearer Context Accept",
            "PDN Connectivity Request", "PDN Connectivity Reject",
            "PDN Disconnect Request", "PDN Disconnect Reject",
            "Bearer Resource Allocation Request", "Bearer Resource Allocation Reject",
            "Bearer Resource Modification Request",
            "Bearer Resource Modification Reject",
            "ESM Information Request", "ESM Information Response",
            "ESM Notification", "ESM Status"
    };

    static {
        // Built the same way as BANDWIDTH_MAP, once at class load. After that, only
        // nasMsgTypeFromNum reads it.
        NAS_MSG_MAP = new HashMap<>(NAS_MSG_NUMS.length);
        for (int i = 0; i < NAS_MSG_NUMS.length; i++) {
            NAS_MSG_MAP.put(NAS_MSG_NUMS[i], NAS_MSG_STRINGS[i]);
        }
    }

    /**
     * Private and empty, so the class cannot be instantiated. Every member is static.
     */
    private ParseUtils() {
    }

    static {
        // Make time start UTC
        TIME_START.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Method to parse ms since GPS start, to a Date object (with QComm factor)
     *
     * @param b an array of bytes, to be parsed.
     * @return a Date object representing the timestamp of the bytes.
     */
    public static Date parseTimestamp(byte[] b) {
        // Shift timestamps from 6 bytes to ints to create ms since GPS start
        long msCount = 0L;
        // The bytes are little-endian: byte i carries a weight of 2^(8i). For example, bytes 6 to
        // 11 holding 40 1F 00 00 00 00 give 0x1F40 = 8000 units, which the 1.25 factor turns into
        // 10000 ms after TIME_START. The long shift keeps the products for bytes 4 and 5 from
        // overflowing an int.
        for (int i = 0; i < TIME_NUM_BYTES; i++) {
            msCount += intFromByte(b[TIME_FIRST_BYTE + i]) * (1L << (i * 8));
        }
        // Number is multiplied by the Qcom factor of 1.25 and floor'ed
        msCount = (long) Math.floor(msCount * QCOM_MS_FACTOR);

        // The floor in the previous step matters only when the count is not a multiple of 4; for
        // example, 3 units give 3.75 and become 3 ms. The sum is in absolute epoch milliseconds,
        // so the returned Date does not depend on the default time zone.
        return new Date(msCount + TIME_START.getTimeInMillis());
    }

    /**
     * Same six-byte decoding and scaling as parseTimestamp, but counting from index 0. The array
     * needs at least six bytes, and fewer throws ArrayIndexOutOfBoundsException.
     */
    public static Date parseTimestampFromByteArray(byte[] b) {
        // Shift timestamps from 6 bytes to ints to create ms since GPS start
        long msCount = 0L;
        for (int i = 0; i < TIME_NUM_BYTES; i++) {
            msCount += intFromByte(b[i]) * (1L << (i * 8));
        }
        // Number is multiplied by the Qcom factor of 1.25 and floor'ed
        msCount = (long) Math.floor(msCount * QCOM_MS_FACTOR);

        return new Date(msCount + TIME_START.getTimeInMillis());
    }

    /**
     * Reads the same six bytes from index 0 with the same scaling as parseTimestampFromByteArray,
     * so it returns the same Date for the same input.
     */
    public static Date parseTimestampFromStart(byte[] b) {
        // Shift timestamps from 6 bytes to ints to create ms since GPS start
        long msCount = 0L;
        for (int i = 0; i < TIME_NUM_BYTES; i++) {
            msCount += intFromByte(b[i]) * (1L << (i * 8));
        }
        // Number is multiplied by the Qcom factor of 1.25 and floor'ed
        msCount = (long) Math.floor(msCount * QCOM_MS_FACTOR);

        return new Date(msCount + TIME_START.getTimeInMillis());
    }

    /**
     * Reverses the six-byte decoding. In the returned 8-byte array, bytes 2 to 7 hold the six low
     * bytes of the unit count, least significant first, and bytes 0 and 1 are zero.
     */
    public static byte[] getQcomTimestamp(long now) {
        byte[] b = new byte[8];
        // Worked example: a time 1250 ms after TIME_START gives 1250 / 1.25 = 1000 = 0x03E8, so
        // b[2] = 0xE8 and b[3] = 0x03. Decoding those six bytes gives 1000 * 1.25 = 1250 ms again.
        now = now - TIME_START.getTimeInMillis();
        // Qcomm timestamps have a factor of 1.25 so must be taken into account
        now = (long) Math.floor(now / QCOM_MS_FACTOR);
        // toByteArray(long) is big-endian, so n[7] is the least significant byte. Copying n[7]
        // down to n[2] reverses the order and drops the two highest bytes.
        byte[] n = toByteArray(now);
        b[0] = 0x00;
        b[1] = 0x00;
        b[2] = n[7];
        b[3] = n[6];
        b[4] = n[5];
        b[5] = n[4];
        b[6] = n[3];
        b[7] = n[2];
        return b;
    }

    /**
     * Gets the integer representation of the final quarter byte passed in. The maximum value will
     * be '3', never exceeding that.
     *
     * @param b Byte to be converted into integer representation of last quarter byte.
     * @return Integer representative of last quarter byte
     */
    public static int intFromLastQuarterByte(byte b) {
        // The byte is masked first so the remainder is never negative. 0xB7 (183) gives 183 % 4 =
        // 3, which is the two lowest bits.
        return (b & MASK_0XFF) % QUARTER_BYTE;
    }

    /**
     * Gets the integer representation of the byte without its last quarter. The maximum value
     * will be '63', never exceeding that.
     *
     * @param b Byte to be converted into integer representation of first quarter byte.
     * @return Integer representative of first quarter byte
     */
    public static int intFromFirstQuarterByte(byte b) {
        // Keeps the upper six bits: 183 / 4 = 45.
        return (b & MASK_0XFF) / QUARTER_BYTE;
    }

    /**
     * Gets the integer representation of the first half byte passed in. The maximum value will
     * be '15', never exceeding that.
     *
     * @param b Byte to be converted into integer representation of first half byte.
     * @return Integer representative of first half byte
     */
    public static int intFromFirstHalfByte(byte b) {
        // Upper nibble: 183 / 16 = 11, i.e. 0xB. Without the mask, the signed byte -73 would give
        // -4.
        return (b & MASK_0XFF) / HALF_BYTE;
    }

    /**
     * Gets the integer representation of the last half byte passed in. The maximum value will
     * be '15', never exceeding that.
     *
     * @param b Byte to be converted into integer representation of last half byte.
     * @return Integer representative of last half byte
     */
    public static int intFromLastHalfByte(byte b) {
        // Lower nibble: 183 % 16 = 7.
        return (b & MASK_0XFF) % HALF_BYTE;
    }

    /**
     * Returns an integer from a single byte.
     *
     * @param lowByte the byte to be converted and returned.
     * @return an int representing the byte passed in.
     */
    public static int intFromByte(byte lowByte) {
        // The result is always in 0..255.
        return (lowByte & MASK_0XFF);
    }

    /**
     * Returns an integer constructed from two bytes.
     * If the second byte is greater than 127, then it corresponds to a signed number
     * then this method will not return the correct value.
     *
     * @param highByte the byte with the higher significance.
     * @param lowByte  the byte with the lower significance.
     * @return an int representing the double byte passed in.
     */
    public static int intFromBytes(byte highByte, byte lowByte) {
        // Both bytes are masked, so the result is unsigned in 0..65535 whatever the sign of either
        // byte. 0x12, 0x34 give 0x34 + 256 * 0x12 = 4660, and 0xFF, 0xFE give 65534.
        int num = (lowByte & MASK_0XFF);
        num += BYTE_SHIFT * (highByte & MASK_0XFF);
        return num;
    }

    /**
     * Returns a signed integer from two bytes.
     *
     * @param highByte the byte with the higher significance.
     * @param lowByte  the byte with the lower significance.
     * @return an int representing the double byte passed in.
     */
    public static int signedIntFromBytes(byte highByte, byte lowByte) {
        // The buffer is little-endian and the low byte is written first, so getShort reads high <<
        // 8 | low as a signed 16-bit value. 0xFF, 0xFE give -2, which keeps its sign when widened
        // to int.
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put(lowByte);
        bb.put(highByte);
        short shortVal = bb.getShort(0);

        return shortVal;
    }

    /**
     * Returns an integer constructed from four bytes.
     *
     * @param highestByte the byte with the highest significance.
     * @param highByte    the byte with the high significance.
     * @param lowByte     the byte with the low significance.
     * @param lowestByte  the byte with the lowest significance.
     * @return an int representing the 4 bytes passed in.
     */
    public static int intFrom4Bytes(byte highestByte, byte highByte, byte lowByte,
                                    byte lowestByte) {
        // Built with int arithmetic, so a highestByte of 0x80 or more wraps past Integer.MAX_VALUE
        // into a negative int; four 0xFF bytes give -1. longFrom4Bytes keeps such values positive.
        int num = (lowestByte & MASK_0XFF);
        num += BYTE_SHIFT * (lowByte & MASK_0XFF);
        num += (65536) * (highByte & MASK_0XFF);
        num += (16777216) * (highestByte & MASK_0XFF);
        return num;
    }

    public static long longFrom4Bytes(byte highestByte, byte highByte, byte lowByte,
                                      byte lowestByte) {
        // The long literal on the top byte moves that product into long arithmetic, so four 0xFF
        // bytes give 4294967295. The three lower products fit in an int anyway.
        long num = (lowestByte & MASK_0XFF);
        num += BYTE_SHIFT * (lowByte & MASK_0XFF);
        num += (65536) * (highByte & MASK_0XFF);
        num += (16777216L) * (highestByte & MASK_0XFF);
        return num;
    }

    /**
     * Three masked bytes, highest first, so the result is in 0..16777215 and never negative.
     */
    public static int intFrom3Bytes(byte highestByte, byte midByte, byte lowestByte) {
        int num = (lowestByte & MASK_0XFF);
        num += BYTE_SHIFT * (midByte & MASK_0XFF);
        num += (65536) * (highestByte & MASK_0XFF);
        return num;
    }

    /**
     * Reads the first four bytes as a signed int, least significant first: 01 00 00 00 gives 1,
     * while toInt on the same bytes gives 16777216. Fewer than four bytes throws
     * BufferUnderflowException.
     */
    public static int getSignedIntFromArray(byte[] b) {
        ByteBuffer bb = ByteBuffer.wrap(b);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getInt();
    }

    public static byte[] toByteArray(double value) {
        byte[] bytes = new byte[8];
        ByteBuffer.wrap(bytes).putDouble(value);
        return bytes;
    }

    /**
     * Big-endian, like the other overloads. getQcomTimestamp relies on index 7 holding the least
     * significant byte.
     */
    public static byte[] toByteArray(long value) {
        byte[] bytes = new byte[8];
        ByteBuffer.wrap(bytes).putLong(value);
        return bytes;
    }

    /**
     * For example, 1 becomes 00 00 00 01.
     */
    public static byte[] toByteArray(int value) {
        byte[] bytes = new byte[4];
        ByteBuffer.wrap(bytes).putInt(value);
        return bytes;
    }

    /**
     * Encodes the string as UTF-8. Wrapping the bytes and calling array() hands back the same
     * array, not a copy.
     */
    public static byte[] toByteArray(String value) {
        byte[] result = null;
        try {
            result = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // won't ever happen
        }
        return ByteBuffer.wrap(result).array();
    }

    /**
     * Big-endian read of the first four bytes. Extra bytes are ignored, and fewer than four throws
     * BufferUnderflowException.
     */
    public static int toInt(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getInt();
    }

    /**
     * Big-endian read of the first eight bytes, matching toByteArray(double).
     */
    public static double toDouble(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getDouble();
    }

    /**
     * Big-endian read of the first eight bytes, matching toByteArray(long).
     */
    public static long toLong(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getLong();
    }

    /**
     * Returns a String representing the integer passed in, in binary format, with specified amount
     * of padding. If a number is unable to be displayed in the allotted amount of space, no padding
     * is added.
     *
     * @param integer    the integer to be converted into String representation of binary.
     * @param numPadLeft the number of total digits the passed in integer should take up, with
     *                   padding on left side, if needed to achieve that.
     * @return A string representing the passed in integer.
     */
    public static String toBinaryString(int integer, int numPadLeft) {
        // The binary digits are right-aligned in a field numPadLeft wide, then every padding space
        // becomes '0', so toBinaryString(5, 8) is "00000101". A negative int has 32 binary digits,
        // so with a smaller width it comes out unpadded at full length.
        String formatString = "%" + numPadLeft + "s";
        return String.format(formatString, Integer.toBinaryString(integer)).replace(" ", "0");
    }

    /**
     * Looks the number up in BANDWIDTH_MAP: 25 gives "5", and any number not in the table, such as
     * 30, gives "Unknown".
     */
    public static String bandwidthFromNum(int num) {
        String band = BANDWIDTH_MAP.get(num);
        if (null == band) {
            return "Unknown";
        } else {
            return band;
        }
    }

    /**
     * The number is used directly as an array index, so only 0 to 7 are valid and anything else
     * throws ArrayIndexOutOfBoundsException. The array is rebuilt on every call.
     */
    public static String emmStateFromNum(int num) {
        String[] states = {"EMM_NULL", "EMM_DEREGISTERED", "EMM_REGISTERED_INITIATED",
                "EMM_REGISTERED", "EMM_TRACKING_AREA_UPDATING_INITIATED", "EMM_SERVICE_REQUEST_INITIATED",
                "EMM_DEREGISTERED_INITIATED", "EMM_INVALID_STATE"};

        return states[num];
    }

    public static String nasMsgTypeFromNum(int nasMsgType) {
        // 0 is answered before the map lookup because NAS_MSG_MAP has no entry for it. Mapped
        // values such as 0x41 give "Attach Request", and all other values give "Unknown".
        if (nasMsgType == 0) {
            return "Service Request";
        }
        String type = NAS_MSG_MAP.get(nasMsgType);
        if (null == type) {
            return "Unknown";
        }
        return type;
    }

    /**
     * Each byte becomes two uppercase hex digits followed by a space, so 0A FF gives "0A FF". The
     * trailing space is trimmed only when something was appended, so an empty array gives "".
     */
    public static String byteArrayToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            // Masking puts v in 0..255, so both v >>> 4 and v & 0x0F index sHexArray within 0..15.
            int v = aByte & MASK_0XFF;
            sb.append(sHexArray[v >>> 4]).append(sHexArray[v & 0x0F]).append(" ");
        }

        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1); // Delete last space
        }
        return sb.toString();
    }

    /**
     * Formatter prints a negative byte as its unsigned value for %X, so (byte) -1 gives "FF",
     * padded to two digits.
     */
    public static String byteToHex(byte b) {
        return String.format("%02X", b);
    }

    /**
     * Copies length bytes from srcPos into a new array. A negative length makes the allocation
     * throw, and the method returns null.
     */
    public static byte[] getSubPayload(byte[] src, int srcPos, int length) {
        try {
            byte[] subPayload = new byte[length];
            System.arraycopy(src, srcPos, subPayload, 0, length);
            return subPayload;
        } catch (NegativeArraySizeException nase) {
            return null;
        } catch (ArrayIndexOutOfBoundsException aoob) {
            // When the copy runs past the end of src, for example srcPos 6 and length 8 on a
            // 10-byte array, the bytes from srcPos to the end are returned instead, 4 in this
            // case. If srcPos itself lies beyond the array, this size is negative and the
            // resulting exception is not caught.
            byte[] subPayload = new byte[src.length - srcPos];
            System.arraycopy(src, srcPos, subPayload, 0, src.length - srcPos);
            return subPayload;
        }
    }

    /**
     * Builds a prefix of num tab characters and prepends it to every element in place. A num of
     * zero or less leaves the strings unchanged. The list must support set.
     */
    public static void formatList(List<String> list, int num) {
        String s = "";
        for (int j = 0; j < num; j++) {
            s = "\t" + s;
        }
        for (int i = 0; i < list.size(); i++) {
            list.set(i, s + list.get(i));
        }
    }

    /**
     * Linear scale of 1/16 per step starting from -180: 1600 gives -180 + 100 = -80.
     */
    public static double calculateRsrp(int num) {
        return -180 + 0.0625 * num;
    }

    /**
     * Same 1/16 step starting from -30: 256 gives -14.
     */
    public static double calculateRsrq(int num) {
        return -30 + 0.0625 * num;
    }

    /**
     * Same 1/16 step starting from -110: 160 gives -100.
     */
    public static double calculateRssi(int num) {
        return -110 + 0.0625 * num;
    }

    /**
     * Step of 0.1 starting from -20: 200 gives 0.
     */
    public static double calculateSinr(int num) {
        return -20 + 0.1 * num;
    }

    public static Date getTimeWithSysSubFrameNumber(Date logRecordTime, int lastSfn, int lastSubFn,
                                                    int sfn, int subFn) {
        // Counts one millisecond per subframe and ten per frame. A last position of (100, 4) and a
        // current one of (101, 1) give 1011 - 1004 = 7 ms added. A current position numbered below
        // the last gives a negative offset, which moves the time backwards.
        int mSecondsOffset = (10 * sfn + subFn) - (10 * lastSfn + lastSubFn);
        return new Date(logRecordTime.getTime() + mSecondsOffset);
    }

    public static Date getTimeWithSysSubFrameNumber(Date logRecordTime, int lastSfnSf, int sfnSf) {
        // Takes positions already combined as 10 * frame + subframe and adds their difference in
        // milliseconds.
        int mSecondsOffset = sfnSf - lastSfnSf;
        return new Date(logRecordTime.getTime() + mSecondsOffset);
    }

    public static long CalculateMsBetweenSubFrames(int earlierSfn, int earlierSubFn, int laterSfn,
                                                   int laterSubFn) {
        // A plain difference with no wrap handling that does not count the start subframe: (10, 2)
        // to (12, 5) gives 125 - 102 = 23.
        return (10 * laterSfn + laterSubFn) - (10 * earlierSfn + earlierSubFn);
    }

    /**
     * Unlike CalculateMsBetweenSubFrames, this counts both end subframes, handles one wrap of the
     * frame number and returns a double.
     */
    public static double CalculateMsFromSfnAndSubFrames(int firstSFN, int firstSFNSubFN,
                                                        int lastSFN, int lastSFNSubFN) {
        Integer durationMs = 0;
        // The end frame number is taken to have wrapped when it comes before the start. Adding
        // MAX_SFN puts it after the start again.
        if ((firstSFN > lastSFN) ||
                ((firstSFN == lastSFN) && firstSFNSubFN > lastSFNSubFN)) {
            lastSFN += MAX_SFN;
        }

        if (firstSFN == lastSFN) {
            // Within one frame, (5, 3) to (5, 7) gives 7 - 3 + 1 = 5, and identical start and end
            // give 1.
            durationMs = lastSFNSubFN - firstSFNSubFN + 1;
        } else {
            // Counts the full frames strictly between the two, plus the rest of the first frame
            // and the used part of the last. With first (1022, 8) and last (1, 2), lastSFN becomes
            // 1025, so 10 * 2 = 20 plus (10 - 8) + 2 + 1 = 5 gives 25.
            durationMs = (10 * (lastSFN - firstSFN - 1));
            durationMs += (10 - firstSFNSubFN) + lastSFNSubFN + 1;
        }

        return durationMs.doubleValue();
    }

    /**
     * Returns the gap split into days, hours, minutes and seconds; for example, 90061000 ms gives
     * "1 day 1 hr 1 min 1 sec". Milliseconds below a whole second are dropped. If current is not
     * strictly after oldDate, including when the dates are equal, a fixed message is returned
     * instead.
     */
    public static String subtractDate(Date current, Date oldDate) {
        if (current.after(oldDate)) {
            String result = "";
            long dif = current.getTime() - oldDate.getTime();
            long difDay = dif / (24 * 60 * 60 * 1000);
            long difHr = (dif - difDay * (1000 * 60 * 60 * 24)) / (60 * 60 * 1000);
            long difMin = (dif - difDay * (1000 * 60 * 60 * 24)
                    - difHr * (1000 * 60 * 60)) / (1000 * 60);
            long difSec = (dif - difDay * (1000 * 60 * 60 * 24) - difHr
                    * (1000 * 60 * 60) - difMin * (1000 * 60)) / 1000;

            // Day, hour and minute parts are left out when zero, but seconds are always printed,
            // so a 500 ms gap gives "0 sec".
            if (difDay != 0) {
                if (difDay == 1) {
                    result = result + "1 day ";
                } else {
                    result = result + "" + difDay + " days ";
                }
            }
            if (difHr != 0) {
                if (difHr == 1) {
                    result = result + "1 hr ";
                } else {
                    result = result + "" + difHr + " hrs ";
                }
            }
            if (difMin != 0) {
                if (difMin == 1) {
                    result = result + "1 min ";
                } else {
                    result = result + "" + difMin + " mins ";
                }
            }
            if (difSec == 1 || difSec == 0) {
                result = result + "" + difSec + " sec";
            } else {
                result = result + "" + difSec + " secs";
            }

            return result;
        }
        return "Current date should be after old date";
    }

    private static boolean getBit(byte[] b, int bitIndex) {
        // bitIndex >> 3 picks the byte and bitIndex % 8 picks the bit inside it, least significant
        // first. Bit 0 is the lowest bit of b[0], and bit 9 is the second-lowest bit of b[1].
        return (((b[bitIndex >> 3] & MASK_0XFF) & (mask[bitIndex % 8])) != 0);
    }

    /**
     * Shorthand for the four-argument form without the header skip.
     */
    public static int GetIntFromBitArray(byte[] b, int startBit, int length) {
        return GetIntFromBitArray(b, startBit, length, false);
    }

    /**
     * Assembles length bits from startBit, with the first bit read becoming the least significant
     * bit of the result. With b = {0xB4} (bits 2, 4, 5 and 7 set), startBit 2 and length 4 give 1
     * + 4 + 8 = 13.
     */
    public static int GetIntFromBitArray(byte[] b, int startBit, int length,
                                         boolean excludeHeader) {
        if (excludeHeader) {
            // Moves the start past a 12-byte header, so startBit then counts from byte 12 of the
            // array.
            startBit += LOG_HEADER_OFFSET;
        }

        int value = 0;
        for (int i = startBit; i < startBit + length; i++) {
            int offset = i - startBit;
            if (getBit(b, i)) {
                // offset runs from 0 to length - 1 and indexes the 31-entry POWER_ARRAY_32, so a
                // set bit at offset 31 or beyond throws. Reading past the end of b throws
                // ArrayIndexOutOfBoundsException in getBit.
                value += POWER_ARRAY_32[offset];
            }
        }

        return value;
    }

    public static long GetLongFromBitArray(byte[] b, int startBit, int length) {
        return GetLongFromBitArray(b, startBit, length, false);
    }

    /**
     * Same bit order and header handling as GetIntFromBitArray, but into a long. Offsets up to 30
     * use POWER_ARRAY_32, and offsets 31 to 63 use POWER_ARRAY_64.
     */
    public static long GetLongFromBitArray(byte[] b, int startBit, int length,
                                           boolean excludeHeader) {
        if (excludeHeader) {
            startBit += LOG_HEADER_OFFSET;
        }

        long value = 0;
        for (int i = startBit; i < startBit + length; i++) {
            int offset = i - startBit;
            if (getBit(b, i)) {
                if (offset <= 30) {
                    value += POWER_ARRAY_32[offset];
                } else {
                    // Offset 31 maps to index 0, which holds 2^31.
                    value += POWER_ARRAY_64[offset - 31];
                }
            }
        }

        return value;
    }

    /**
     * Sets bits in the same least-significant-first order as getBit, so bit i of the result
     * matches getBit(b, i). Only set bits are stored, so the BitSet's length can be less than
     * b.length * 8.
     */
    public static BitSet getBitSet(byte[] b) {
        BitSet bits = new BitSet();
        for (int i = 0; i < b.length * 8; i++) {
            // The byte is sign-extended when widened, but the mask has a single bit no higher than
            // 1 << 7, so the AND is either 0 or that positive bit.
            if ((b[i / 8] & (1 << (i % 8))) > 0) {
                bits.set(i);
            }
        }
        return bits;
    }

    /*
     * Rounds a double value to the given number of decimal places.
     */
    public static double roundDouble(double value, int decimal) {

        // divider becomes 10^decimal. With decimal 2, 3.14159 becomes 314.159, Math.round gives
        // 314, and dividing gives 3.14. A decimal of zero or less rounds to a whole number, and
        // the int divider holds 10^decimal exactly only up to decimal 9.
        int divider = 1;
        for (int i = 0; i < decimal; i++) {
            divider = divider * 10;
        }
        return ((double) Math.round(value * divider)) / divider;
    }

    /**
     * Converts the EARFCN to band indicator
     *
     * @param EARFCN the downlink EARFCN
     * @return the band indicator, or -1 if the EARFCN is not in a known band
     */
    public static int getBandIndicator(int EARFCN) {
        // Ranges are checked in ascending order and do not overlap, so at most one branch matches;
        // for example, 3000 falls in 2750..3449 and gives 7. Negative values and values in the
        // gaps, such as 4950..5009 or 10360..35999, stay INVALID_VALUE.
        int EARFCNBand = INVALID_VALUE;
        if (EARFCN >= 0 && EARFCN <= 599) {
            EARFCNBand = 1;
        } else if (EARFCN >= 600 && EARFCN <= 1199) {
            EARFCNBand = 2;
        } else if (EARFCN >= 1200 && EARFCN <= 1949) {
            EARFCNBand = 3;
        } else if (EARFCN >= 1950 && EARFCN <= 2399) {
            EARFCNBand = 4;
        } else if (EARFCN >= 2400 && EARFCN <= 2649) {
            EARFCNBand = 5;
        } else if (EARFCN >= 2650 && EARFCN <= 2749) {
            EARFCNBand = 6;
        } else if (EARFCN >= 2750 && EARFCN <= 3449) {
            EARFCNBand = 7;
        } else if (EARFCN >= 3450 && EARFCN <= 3799) {
            EARFCNBand = 8;
        } else if (EARFCN >= 3800 && EARFCN <= 4149) {
            EARFCNBand = 9;
        } else if (EARFCN >= 4150 && EARFCN <= 4749) {
            EARFCNBand = 10;
        } else if (EARFCN >= 4750 && EARFCN <= 4949) {
            EARFCNBand = 11;
        } else if (EARFCN >= 5010 && EARFCN <= 5179) {
            EARFCNBand = 12;
        } else if (EARFCN >= 5180 && EARFCN <= 5279) {
            EARFCNBand = 13;
        } else if (EARFCN >= 5280 && EARFCN <= 5379) {
            EARFCNBand = 14;
        } else if (EARFCN >= 5730 && EARFCN <= 5849) {
            EARFCNBand = 17;
        } else if (EARFCN >= 5850 && EARFCN <= 5999) {
            EARFCNBand = 18;
        } else if (EARFCN >= 6000 && EARFCN <= 6149) {
            EARFCNBand = 19;
        } else if (EARFCN >= 6150 && EARFCN <= 6449) {
            EARFCNBand = 20;
        } else if (EARFCN >= 6450 && EARFCN <= 6599) {
            EARFCNBand = 21;
        } else if (EARFCN >= 6600 && EARFCN <= 7399) {
            EARFCNBand = 22;
        } else if (EARFCN >= 7500 && EARFCN <= 7699) {
            EARFCNBand = 23;
        } else if (EARFCN >= 7700 && EARFCN <= 8039) {
            EARFCNBand = 24;
        } else if (EARFCN >= 8040 && EARFCN <= 8689) {
            EARFCNBand = 25;
        } else if (EARFCN >= 8690 && EARFCN <= 9039) {
            EARFCNBand = 26;
        } else if (EARFCN >= 9040 && EARFCN <= 9209) {
            EARFCNBand = 27;
        } else if (EARFCN >= 9210 && EARFCN <= 9659) {
            EARFCNBand = 28;
        } else if (EARFCN >= 9660 && EARFCN <= 9769) {
            EARFCNBand = 29;
        } else if (EARFCN >= 9770 && EARFCN <= 9869) {
            EARFCNBand = 30;
        } else if (EARFCN >= 9870 && EARFCN <= 9919) {
            EARFCNBand = 31;
        } else if (EARFCN >= 9920 && EARFCN <= 10359) {
            EARFCNBand = 32;
        } else if (EARFCN >= 36000 && EARFCN <= 36199) {
            EARFCNBand = 33;
        } else if (EARFCN >= 36200 && EARFCN <= 36349) {
            EARFCNBand = 34;
        } else if (EARFCN >= 36350 && EARFCN <= 36949) {
            EARFCNBand = 35;
        } else if (EARFCN >= 36950 && EARFCN <= 37549) {
            EARFCNBand = 36;
        } else if (EARFCN >= 37550 && EARFCN <= 37749) {
            EARFCNBand = 37;
        } else if (EARFCN >= 37750 && EARFCN <= 38249) {
            EARFCNBand = 38;
        } else if (EARFCN >= 38250 && EARFCN <= 38649) {
            EARFCNBand = 39;
        } else if (EARFCN >= 38650 && EARFCN <= 39649) {
            EARFCNBand = 40;
        } else if (EARFCN >= 39650 && EARFCN <= 41589) {
            EARFCNBand = 41;
        } else if (EARFCN >= 41590 && EARFCN <= 43589) {
            EARFCNBand = 42;
        } else if (EARFCN >= 43590 && EARFCN <= 45589) {
            EARFCNBand = 43;
        } else if (EARFCN >= 45590 && EARFCN <= 46589) {
            EARFCNBand = 44;
        } else if (EARFCN >= 46590 && EARFCN <= 46789) {
            EARFCNBand = 45;
        } else if (EARFCN >= 46790 && EARFCN <= 54539) {
            EARFCNBand = 46;
        } else if (EARFCN >= 54540 && EARFCN <= 55239) {
            EARFCNBand = 47;
        } else if (EARFCN >= 55240 && EARFCN <= 56739) {
            EARFCNBand = 48;
        } else if (EARFCN >= 65536 && EARFCN <= 66435) {
            EARFCNBand = 65;
        } else if (EARFCN >= 66436 && EARFCN <= 67335) {
            EARFCNBand = 66;
        } else if (EARFCN >= 67336 && EARFCN <= 67535) {
            EARFCNBand = 67;
        } else if (EARFCN >= 67536 && EARFCN <= 67835) {
            EARFCNBand = 68;
        } else if (EARFCN >= 67836 && EARFCN <= 68335) {
            EARFCNBand = 69;
        } else if (EARFCN >= 68336 && EARFCN <= 68585) {
            EARFCNBand = 70;
        }

        return EARFCNBand;
    }

    /* Maps a downlink EARFCN to its uplink EARFCN */
    public static Integer getUlEarfcn(int DLEARFCN) {
        // Most ranges below 10360 keep the offset into the band and move it to that band's uplink
        // start: 1300 lies 100 into 1200..1949 and gives 19300. Ranges from 36000 to 56739 return
        // the input unchanged. The ranges answered with null, and every value outside all ranges,
        // have no uplink value here. A caller passing the result to an int parameter, such as
        // getUlBandIndicator, must check for null first, or unboxing throws NullPointerException.
        if (DLEARFCN >= 0 && DLEARFCN <= 599) {
            return DLEARFCN - 0 + 18000;
        } else if (DLEARFCN >= 600 && DLEARFCN <= 1199) {
            return DLEARFCN - 600 + 18600;
        } else if (DLEARFCN >= 1200 && DLEARFCN <= 1949) {
            return DLEARFCN - 1200 + 19200;
        } else if (DLEARFCN >= 1950 && DLEARFCN <= 2399) {
            return DLEARFCN - 1950 + 19950;
        } else if (DLEARFCN >= 2400 && DLEARFCN <= 2649) {
            return DLEARFCN - 2400 + 20400;
        } else if (DLEARFCN >= 2650 && DLEARFCN <= 2749) {
            return DLEARFCN - 2650 + 20650;
        } else if (DLEARFCN >= 2750 && DLEARFCN <= 3449) {
            return DLEARFCN - 2750 + 20750;
        } else if (DLEARFCN >= 3450 && DLEARFCN <= 3799) {
            return DLEARFCN - 3450 + 21450;
        } else if (DLEARFCN >= 3800 && DLEARFCN <= 4149) {
            return DLEARFCN - 3800 + 21800;
        } else if (DLEARFCN >= 4150 && DLEARFCN <= 4749) {
            return DLEARFCN - 4150 + 22150;
        } else if (DLEARFCN >= 4750 && DLEARFCN <= 4949) {
            return DLEARFCN - 4750 + 22750;
        } else if (DLEARFCN >= 5010 && DLEARFCN <= 5179) {
            return DLEARFCN - 5010 + 23010;
        } else if (DLEARFCN >= 5180 && DLEARFCN <= 5279) {
            return DLEARFCN - 5180 + 23180;
        } else if (DLEARFCN >= 5280 && DLEARFCN <= 5379) {
            return DLEARFCN - 5280 + 23280;
        } else if (DLEARFCN >= 5730 && DLEARFCN <= 5849) {
            return DLEARFCN - 5730 + 23730;
        } else if (DLEARFCN >= 5850 && DLEARFCN <= 5999) {
            return DLEARFCN - 5850 + 23850;
        } else if (DLEARFCN >= 6000 && DLEARFCN <= 6149) {
            return DLEARFCN - 6000 + 24000;
        } else if (DLEARFCN >= 6150 && DLEARFCN <= 6449) {
            return DLEARFCN - 6150 + 24150;
        } else if (DLEARFCN >= 6450 && DLEARFCN <= 6599) {
            return DLEARFCN - 6450 + 24450;
        } else if (DLEARFCN >= 6600 && DLEARFCN <= 7399) {
            return DLEARFCN - 6600 + 24600;
        } else if (DLEARFCN >= 7500 && DLEARFCN <= 7699) {
            return DLEARFCN - 7500 + 25500;
        } else if (DLEARFCN >= 7700 && DLEARFCN <= 8039) {
            return DLEARFCN - 7700 + 25700;
        } else if (DLEARFCN >= 8040 && DLEARFCN <= 8689) {
            return DLEARFCN - 8040 + 26040;
        } else if (DLEARFCN >= 8690 && DLEARFCN <= 9039) {
            return DLEARFCN - 8690 + 26690;
        } else if (DLEARFCN >= 9040 && DLEARFCN <= 9209) {
            return DLEARFCN - 9040 + 27040;
        } else if (DLEARFCN >= 9210 && DLEARFCN <= 9659) {
            return DLEARFCN - 9210 + 27210;
        } else if (DLEARFCN >= 9660 && DLEARFCN <= 9769) {
            return null;
        } else if (DLEARFCN >= 9770 && DLEARFCN <= 9869) {
            return DLEARFCN - 9770 + 27660;
        } else if (DLEARFCN >= 9870 && DLEARFCN <= 9919) {
            return DLEARFCN - 9870 + 27760;
        } else if (DLEARFCN >= 9920 && DLEARFCN <= 10359) {
            return null;
        } else if (DLEARFCN >= 36000 && DLEARFCN <= 36199) {
            return DLEARFCN;
        } else if (DLEARFCN >= 36200 && DLEARFCN <= 36349) {
            return DLEARFCN;
        } else if (DLEARFCN >= 36350 && DLEARFCN <= 36949) {
            return DLEARFCN;
        } else if (DLEARFCN >= 36950 && DLEARFCN <= 37549) {
            return DLEARFCN;
        } else if (DLEARFCN >= 37550 && DLEARFCN <= 37749) {
            return DLEARFCN;
        } else if (DLEARFCN >= 37750 && DLEARFCN <= 38249) {
            return DLEARFCN;
        } else if (DLEARFCN >= 38250 && DLEARFCN <= 38649) {
            return DLEARFCN;
        } else if (DLEARFCN >= 38650 && DLEARFCN <= 39649) {
            return DLEARFCN;
        } else if (DLEARFCN >= 39650 && DLEARFCN <= 41589) {
            return DLEARFCN;
        } else if (DLEARFCN >= 41590 && DLEARFCN <= 43589) {
            return DLEARFCN;
        } else if (DLEARFCN >= 43590 && DLEARFCN <= 45589) {
            return DLEARFCN;
        } else if (DLEARFCN >= 45590 && DLEARFCN <= 46589) {
            return DLEARFCN;
        } else if (DLEARFCN >= 46590 && DLEARFCN <= 46789) {
            return DLEARFCN;
        } else if (DLEARFCN >= 46790 && DLEARFCN <= 54539) {
            return DLEARFCN;
        } else if (DLEARFCN >= 54540 && DLEARFCN <= 55239) {
            return DLEARFCN;
        } else if (DLEARFCN >= 55240 && DLEARFCN <= 56739) {
            return DLEARFCN;
        } else if (DLEARFCN >= 65536 && DLEARFCN <= 66435) {
            return DLEARFCN - 65536 + 131072;
        } else if (DLEARFCN >= 66436 && DLEARFCN <= 67335) {
            return DLEARFCN - 66436 + 131972;
        } else if (DLEARFCN >= 67336 && DLEARFCN <= 67535) { /* not defined for band 67 */
            return null;
        } else if (DLEARFCN >= 67536 && DLEARFCN <= 67835) {
            return DLEARFCN - 67536 + 132672;
        } else if (DLEARFCN >= 67836 && DLEARFCN <= 68335) {
            return null; /* not defined for band 69 */
        } else if (DLEARFCN >= 68336 && DLEARFCN <= 68585) {
            return DLEARFCN - 68336 + 132972;
        } else {
            return null;
        }
    }

    /* Maps an uplink EARFCN to its band indicator */
    public static Integer getUlBandIndicator(int EARFCN) {
        // Takes uplink values like those getUlEarfcn returns, so 19300 gives 3. Values outside
        // every range give null rather than INVALID_VALUE. Bands 29 and 32 have no uplink range
        // here, and bands 65, 66, 68 and 70 use the high range starting at 131072.
        if (EARFCN >= 18000 && EARFCN <= 18599) {
            return 1;
        } else if (EARFCN >= 18600 && EARFCN <= 19199) {
            return 2;
        } else if (EARFCN >= 19200 && EARFCN <= 19949) {
            return 3;
        } else if (EARFCN >= 19950 && EARFCN <= 20399) {
            return 4;
        } else if (EARFCN >= 20400 && EARFCN <= 20649) {
            return 5;
        } else if (EARFCN >= 20650 && EARFCN <= 20749) {
            return 6;
        } else if (EARFCN >= 20750 && EARFCN <= 21449) {
            return 7;
        } else if (EARFCN >= 21450 && EARFCN <= 21799) {
            return 8;
        } else if (EARFCN >= 21800 && EARFCN <= 22149) {
            return 9;
        } else if (EARFCN >= 22150 && EARFCN <= 22749) {
            return 10;
        } else if (EARFCN >= 22750 && EARFCN <= 22949) {
            return 11;
        } else if (EARFCN >= 23010 && EARFCN <= 23179) {
            return 12;
        } else if (EARFCN >= 23180 && EARFCN <= 23279) {
            return 13;
        } else if (EARFCN >= 23280 && EARFCN <= 23379) {
            return 14;
        } else if (EARFCN >= 23730 && EARFCN <= 23849) {
            return 17;
        } else if (EARFCN >= 23850 && EARFCN <= 23999) {
            return 18;
        } else if (EARFCN >= 24000 && EARFCN <= 24149) {
            return 19;
        } else if (EARFCN >= 24150 && EARFCN <= 24449) {
            return 20;
        } else if (EARFCN >= 24450 && EARFCN <= 24599) {
            return 21;
        } else if (EARFCN >= 24600 && EARFCN <= 25399) {
            return 22;
        } else if (EARFCN >= 25500 && EARFCN <= 25699) {
            return 23;
        } else if (EARFCN >= 25700 && EARFCN <= 26039) {
            return 24;
        } else if (EARFCN >= 26040 && EARFCN <= 26689) {
            return 25;
        } else if (EARFCN >= 26690 && EARFCN <= 27039) {
            return 26;
        } else if (EARFCN >= 27040 && EARFCN <= 27209) {
            return 27;
        } else if (EARFCN >= 27210 && EARFCN <= 27659) {
            return 28;
        } else if (EARFCN >= 27660 && EARFCN <= 27759) {
            return 30;
        } else if (EARFCN >= 27760 && EARFCN <= 27809) {
            return 31;
        } else if (EARFCN >= 36000 && EARFCN <= 36199) {
            return 33;
        } else if (EARFCN >= 36200 && EARFCN <= 36349) {
            return 34;
        } else if (EARFCN >= 36350 && EARFCN <= 36949) {
            return 35;
        } else if (EARFCN >= 36950 && EARFCN <= 37549) {
            return 36;
        } else if (EARFCN >= 37550 && EARFCN <= 37749) {
            return 37;
        } else if (EARFCN >= 37750 && EARFCN <= 38249) {
            return 38;
        } else if (EARFCN >= 38250 && EARFCN <= 38649) {
            return 39;
        } else if (EARFCN >= 38650 && EARFCN <= 39649) {
            return 40;
        } else if (EARFCN >= 39650 && EARFCN <= 41589) {
            return 41;
        } else if (EARFCN >= 41590 && EARFCN <= 43589) {
            return 42;
        } else if (EARFCN >= 43590 && EARFCN <= 45589) {
            return 43;
        } else if (EARFCN >= 45590 && EARFCN <= 46589) {
            return 44;
        } else if (EARFCN >= 46590 && EARFCN <= 46789) {
            return 45;
        } else if (EARFCN >= 46790 && EARFCN <= 54539) {
            return 46;
        } else if (EARFCN >= 54540 && EARFCN <= 55239) {
            return 47;
        } else if (EARFCN >= 55240 && EARFCN <= 56739) {
            return 48;
        } else if (EARFCN >= 131072 && EARFCN <= 131971) {
            return 65;
        } else if (EARFCN >= 131972 && EARFCN <= 132671) {
            return 66;
        } else if (EARFCN >= 132672 && EARFCN <= 132971) {
            return 68;
        } else if (EARFCN >= 132972 && EARFCN <= 133121) {
            return 70;
        } else {
            return null;
        }
    }


    /**
     * Maps the four codes 2, 4, 6 and 8 to modulation names. Every other value gives "Unknown".
     */
    public static String getModulationType_b173(int type) {
        switch (type) {
            case 2:
                return "QPSK";
            case 4:
                return "16QAM";
            case 6:
                return "64QAM";
            case 8:
                return "256QAM";
            default:
                return "Unknown";
        }
    }

    /**
     * Matches only the exact strings "n6" through "n100" to MHz labels and returns "-" otherwise.
     * A null argument throws NullPointerException, as a switch on a String does.
     */
    public static String getBandWidth(String BandWidth) {
        switch (BandWidth) {
            case "n6":
                return "1.4 MHz";
            case "n15":
                return "3 MHz";
            case "n25":
                return "5 MHz";
            case "n50":
                return "10 MHz";
            case "n75":
                return "15 MHz";
            case "n100":
                return "20 MHz";
            default:
                return "-";
        }
    }


    /**
     * String.valueOf turns a null Number into "null", which fails to parse in the String overload
     * and so gives "-".
     */
    public static String format(DecimalFormat decimalFormat, Number number) {
        return format(decimalFormat, String.valueOf(number));
    }

    public static String format(DecimalFormat decimalFormat, String val) {
        String retVal;
        // "-" passes through unchanged, so a placeholder already produced by this method or by
        // getBandWidth survives reformatting.
        if ("-".equals(val)) {
            retVal = val;
        } else {
            try {
                Double dVal = Double.parseDouble(val);
                retVal = decimalFormat.format(dVal);
            } catch (Exception e) {
                retVal = "-";
            }
        }
        return retVal;
    }

    public static double getDoubleFromBytes(byte[] b) {
        return ByteBuffer.wrap(b).getDouble();
    }

}
