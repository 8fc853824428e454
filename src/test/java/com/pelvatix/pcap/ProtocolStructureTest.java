/*
 * Tests that ProtocolStructure keeps DPL pieces per sequence number, joins them in segment order
 * even with a gap, gives an empty array for an unknown sequence, and removes only the sequence
 * asked for.
 */
package com.pelvatix.pcap;

import static org.junit.Assert.*;

import org.junit.Test;

public class ProtocolStructureTest {

    @Test
    public void joinsTheSegmentsOfASequenceInOrderUntilRemoved() {
        ProtocolStructure structure = new ProtocolStructure();
        structure.appendDplPayload(5, 0, new byte[]{1, 2});
        structure.appendDplPayload(6, 0, new byte[]{9});
        structure.appendDplPayload(5, 2, new byte[]{3});

        assertArrayEquals(new byte[]{1, 2, 3}, structure.getDplIntegratedPayload(5));
        assertArrayEquals(new byte[0], structure.getDplIntegratedPayload(7));

        structure.RemoveDplPayload(5);
        assertArrayEquals(new byte[0], structure.getDplIntegratedPayload(5));
        assertArrayEquals(new byte[]{9}, structure.getDplIntegratedPayload(6));
    }
}
