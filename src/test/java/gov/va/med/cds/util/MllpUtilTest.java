package gov.va.med.cds.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;

public class MllpUtilTest {
	private static final Charset UTF8 = StandardCharsets.UTF_8;

	@Test
	public void encodesAndDecodesAFrame() {
		ByteBuffer framed = MllpUtil.encode(ByteBuffer.wrap("MSH|^~\\&|A".getBytes(UTF8)), UTF8, UTF8);
		assertEquals("\u000BMSH|^~\\&|A\u001C\r", new String(framed.array(), UTF8));

		ByteBuffer decoded = MllpUtil.decode(new ByteBuffer[] { framed }, UTF8, UTF8);
		assertEquals("MSH|^~\\&|A", new String(decoded.array(), UTF8));
	}

	@Test
	public void decodesAReplyArrivingInTwoReads() {
		ByteBuffer buffer = ByteBuffer.allocate(64);
		ByteBuffer[] buffers = new ByteBuffer[] { buffer };
		buffer.put("noise".getBytes(UTF8));
		assertFalse(MllpUtil.isCxMessage(buffers, UTF8));

		buffer.put("\u000BMSA|AA".getBytes(UTF8));
		assertTrue(MllpUtil.isCxMessage(buffers, UTF8));
		Map<String, Object> first = MllpUtil.decodeHTH(buffers, true, UTF8, UTF8);
		assertEquals(Boolean.FALSE, first.get("eob"));
		assertEquals("MSA|AA", new String(((ByteBuffer) first.get("data")).array(), UTF8));

		buffer.put("|42\u001C\r".getBytes(UTF8));
		Map<String, Object> second = MllpUtil.decodeHTH(buffers, true, UTF8, UTF8);
		assertEquals(Boolean.TRUE, second.get("eob"));
		assertEquals("MSA|AA|42", new String(((ByteBuffer) second.get("data")).array(), UTF8));
		assertEquals(17, buffer.position());
	}
}
