/*
 * Pins IcnChecksum's output for one base. It checks the six-digit checksum, the base joined to it
 * with a V, that leading zeros do not change the result, and that a non-digit counts as zero.
 */
package gov.va.med.cds.checksum.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IcnChecksumTest {

	@Test
	public void addsTheSixDigitChecksumToTheBase() {
		assertEquals("682838", IcnChecksum.generateIcnChecksum("1012345678"));
		assertEquals("1012345678V682838", IcnChecksum.addChecksumToIcn("1012345678"));
	}

	@Test
	public void padsShortBasesWithZerosAndCountsNonDigitsAsZero() {
		assertEquals("682838", IcnChecksum.generateIcnChecksum("0000001012345678"));
		// The X in the last place must give the same checksum as a 0 there.
		assertEquals(IcnChecksum.generateIcnChecksum("1012345670"), IcnChecksum.generateIcnChecksum("101234567X"));
	}
}
