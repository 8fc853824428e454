/*
 * Holds the fields parsed from one input record plus pcap-style defaults; ProcessLogFile fills
 * LogCode, RecordLength, Interface, Identifier and the timestamps.
 */
package com.pelvatix.pcap;

public class PcapRecHeader {
    public boolean ByteSwapRequired = false;
    public int MagicNumber = - 1;
    public int VersionMajor = - 1;
    public int VersionMinor = - 1;
    public int Version = - 1;
    public int Network = 0;

    public int LogCode = - 1;
    public int RecordLength = - 1;
    public long TimeStampSeconds = 0;
    public long TimeStampMicroSeconds = 0;
    public int Identifier = - 1;
    public int Interface = 0;

        /**
         * Interface and Identifier keep their initial values of 0 and -1 until a parser sets them.
         */
        public PcapRecHeader()
        {
            ByteSwapRequired = false;
            MagicNumber = 0xa1b2c3d4;
            VersionMajor = 2;
            VersionMinor = 4;
            Network = 1;

            LogCode = - 1;
            Version = - 1;
        RecordLength = - 1;
        TimeStampSeconds = 0;
        TimeStampMicroSeconds = 0;
    }
}
