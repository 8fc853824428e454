/*
 * Converts one input log file into pcap files five times in a row: all interfaces in one file,
 * then three files each limited to an interface range, then one file per interface. Each run calls
 * PcapUtils.writePcapFile with the same input and a name built from the output prefix. Each run is
 * timed by wall clock and its result is printed to standard output.
 */
package com.pelvatix.pcap;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

// Arguments
// inputPath: dlf file path
// outputPath: prefix for the generated pcap files
public class Main {

    public static void main(String[] args) {

        DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        Date date = new Date();
        // Formatted once, so all five output names share the same timestamp suffix.
        String strdate = dateFormat.format(date);

        // Both arguments are required; with fewer than two, the array access throws before any
        // file is written.
        String inputPath = args[0];
        String outputPath = args[1];

        Date startDate = new Date();
        boolean result = PcapUtils.writePcapFile(inputPath, outputPath + "_All_Ifaces_" + strdate + ".pcap", PcapUtils.PcapGenOptions.SINGLE_PCAP_ALL_IFACES);
        Date endDate = new Date();
        long diffInMillies = Math.abs(endDate.getTime() - startDate.getTime());
        // Integer division drops the remainder, so a run of 1999 ms reports 1 second.
        System.out.println("Single All Ifaces Result: " + result + " Start Time: " + dateFormat.format(startDate)  + " End Time: " + dateFormat.format(endDate) + " Duration: " + (diffInMillies / 1000) + " seconds");

        startDate = new Date();
        result = PcapUtils.writePcapFile(inputPath, outputPath + "_RM_" + strdate + ".pcap", PcapUtils.PcapGenOptions.SINGLE_PCAP_RM_INTERFACE);
        endDate = new Date();
        diffInMillies = Math.abs(endDate.getTime() - startDate.getTime());
        System.out.println("RM Result: " + result + " Start Time: " + dateFormat.format(startDate)  + " End Time: " + dateFormat.format(endDate) + " Duration: " + (diffInMillies / 1000) + " seconds");

        startDate = new Date();
        result = PcapUtils.writePcapFile(inputPath, outputPath + "_UM_" + strdate + ".pcap", PcapUtils.PcapGenOptions.SINGLE_PCAP_UM_INTERFACE);
        endDate = new Date();
        diffInMillies = Math.abs(endDate.getTime() - startDate.getTime());
        System.out.println("UM Result: " + result + " Start Time: " + dateFormat.format(startDate)  + " End Time: " + dateFormat.format(endDate) + " Duration: " + (diffInMillies / 1000) + " seconds");


        startDate = new Date();
        result = PcapUtils.writePcapFile(inputPath, outputPath + "_CLAT_" + strdate + ".pcap", PcapUtils.PcapGenOptions.SINGLE_PCAP_CLAT_INTERFACE);
        endDate = new Date();
        diffInMillies = Math.abs(endDate.getTime() - startDate.getTime());
        System.out.println("CLAT Result: " + result + " Start Time: " + dateFormat.format(startDate)  + " End Time: " + dateFormat.format(endDate) + " Duration: " + (diffInMillies / 1000) + " seconds");

        startDate = new Date();
        // No tag is added here because createFileOutputStream inserts _interface_N before the last
        // dot, so prefix out gives names like out<stamp>_interface_7.pcap.
        result = PcapUtils.writePcapFile(inputPath, outputPath + strdate + ".pcap", PcapUtils.PcapGenOptions.MULTI_PCAP_ALL_IFACES);
        endDate = new Date();
        diffInMillies = Math.abs(endDate.getTime() - startDate.getTime());
        System.out.println("Multi Result: " + result + " Start Time: " + dateFormat.format(startDate)  + " End Time: " + dateFormat.format(endDate) + " Duration: " + (diffInMillies / 1000) + " seconds");

        System.out.println("Done");

    }
}
