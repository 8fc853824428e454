/*
 * Declares an empty public class with no fields or methods.
 */
package com.pelvatix.pcap;

public class PcapWriter {}
