/*
 * Checks how Ipv4 and Ipv6 parsing classify SIP and RTP packets that share one IpUtils state. Over
 * UDP, the SDP of an INVITE records its media port, so a later packet from that port is typed RTP
 * even over IPv6, while others give null. Over TCP, a SIP message split in two is buffered until
 * the pushed segment arrives, and its port is recorded only then.
 */
package com.pelvatix.pcap;

import static com.pelvatix.pcap.DlfBytes.*;
import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class IpSipTest {

    private static final String INVITE = "INVITE sip:b@x SIP/2.0\r\nContent-Type: application/sdp\r\n\r\n"
            + "v=0\r\nc=IN IP4 10.0.0.3\r\nm=audio 49170 RTP/AVP 0\r\n";

    @Test
    public void sipOverUdpAnnouncesTheRtpPortOfItsSdp() {
        IpUtils state = IpUtils.addInstance();

        IpStructure sip = new Ipv4(ipv4(17, udp(5061, 5060, INVITE)), state).parseHeader();
        assertEquals(IpType.SIP, sip.getType());
        assertEquals(INVITE, new String(sip.getPkt().get(0), StandardCharsets.US_ASCII));

        assertEquals(IpType.RTP, new Ipv6(ipv6(17, udp(49170, 7078, "rtp")), state).parseHeader().getType());
        assertNull(new Ipv4(ipv4(17, udp(49172, 7078, "other")), state).parseHeader());
    }

    @Test
    public void sipOverTcpJoinsABufferedSegmentWithThePushedOneThatFollows() {
        IpUtils state = IpUtils.addInstance();
        // Cutting at 40 falls inside the Content-Type line, so the SDP and its port are only in
        // the second piece.
        String first = INVITE.substring(0, 40);
        String second = INVITE.substring(40);

        assertNull(new Ipv6(ipv6(6, tcp(5060, 6000, 1000, false, "")), state).parseHeader());
        IpStructure buffered = new Ipv6(ipv6(6, tcp(5060, 6000, 1000, false, first)), state).parseHeader();
        assertEquals(1, buffered.getPkt().size());
        assertFalse(state.dplMediaPortKeeper.contains(49170));

        IpStructure pushed = new Ipv4(ipv4(6, tcp(5060, 6000, 1000 + first.length(), true, second)), state).parseHeader();
        assertEquals(IpType.SIP, pushed.getType());
        assertEquals(2, pushed.getPkt().size());
        assertEquals(INVITE, new String(pushed.getPkt().get(1), StandardCharsets.US_ASCII));
        assertTrue(state.dplMediaPortKeeper.contains(49170));
    }
}
