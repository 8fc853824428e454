package com.pelvatix.pcap;

import static com.pelvatix.pcap.DlfBytes.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class IpConstructTest {

    @Test
    public void aBuilderUsedAgainReturnsNothingLeftFromItsLastPacket() {
        IpConstruct builder = new IpConstruct(IpUtils.addInstance());
        byte[] sip = ipv4(17, udp(5061, 5060, "MESSAGE sip:b@x SIP/2.0\r\n\r\n"));
        assertArrayEquals(sip, builder.buildIpPacket(record(40, sip)));

        // A first segment has no packet yet, and a record too short to read has none at all.
        assertNull(builder.buildIpPacket(record(0x11eb, 40, 7, 0, false, 800004, sip)));
        assertNull(builder.buildIpPacket(new byte[10]));
    }
}
