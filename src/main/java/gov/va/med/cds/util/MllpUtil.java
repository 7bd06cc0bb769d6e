package gov.va.med.cds.util;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * MLLP framing: a message is sent as a start block (0x0B), the message, and an end block (0x1C)
 * followed by a carriage return (0x0D).
 */
public class MllpUtil {
	private static final char START_BLOCK = '\u000B';
	private static final char END_BLOCK = '\u001C';
	private static final String END_OF_FRAME = END_BLOCK + "\r";

	/**
	 * Frames the message's bytes from position to limit, read as aFrom and written as aTo. The
	 * returned buffer is ready to write.
	 */
	public static ByteBuffer encode(ByteBuffer aMessage, Charset aFrom, Charset aTo) {
		String text = read(new ByteBuffer[] { aMessage }, aFrom, false);
		return ByteBuffer.wrap((START_BLOCK + text + END_OF_FRAME).getBytes(aTo));
	}

	/**
	 * Takes the framing off the bytes from position to limit of flipped buffers, read as aFrom,
	 * and returns the message written as aTo. The returned buffer's array holds just the message.
	 */
	public static ByteBuffer decode(ByteBuffer[] aBuffers, Charset aFrom, Charset aTo) {
		return ByteBuffer.wrap(unframe(read(aBuffers, aFrom, false)).getBytes(aTo));
	}

	/**
	 * True once a start block is among the bytes from 0 to position of buffers still being read
	 * into. The buffers are left as they are.
	 */
	public static boolean isCxMessage(ByteBuffer[] aBuffers, Charset aCharset) {
		return read(aBuffers, aCharset, true).indexOf(START_BLOCK) >= 0;
	}

	/**
	 * Decodes a message that may still be arriving. With aBuffersBeingRead true the bytes from 0
	 * to position are read, as in a buffer not yet flipped; otherwise those from position to
	 * limit. The map holds "data", the message so far as decode gives it, and "eob", whether the
	 * end block has arrived.
	 */
	public static Map<String, Object> decodeHTH(ByteBuffer[] aBuffers, boolean aBuffersBeingRead, Charset aFrom,
			Charset aTo) {
		String text = read(aBuffers, aFrom, aBuffersBeingRead);
		Map<String, Object> dataInfo = new HashMap<String, Object>();
		dataInfo.put("data", ByteBuffer.wrap(unframe(text).getBytes(aTo)));
		dataInfo.put("eob", Boolean.valueOf(text.indexOf(END_OF_FRAME, text.indexOf(START_BLOCK) + 1) >= 0));
		return dataInfo;
	}

	private static String read(ByteBuffer[] aBuffers, Charset aCharset, boolean aBuffersBeingRead) {
		StringBuilder text = new StringBuilder();
		for (ByteBuffer buffer : aBuffers) {
			ByteBuffer view = buffer.duplicate();
			if (aBuffersBeingRead) {
				view.flip();
			}
			text.append(aCharset.decode(view));
		}
		return text.toString();
	}

	private static String unframe(String aText) {
		int start = aText.indexOf(START_BLOCK) + 1;
		int end = aText.indexOf(END_BLOCK, start);
		return aText.substring(start, end < 0 ? aText.length() : end);
	}
}
