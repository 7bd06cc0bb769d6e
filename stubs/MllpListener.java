/*
 * Stand-in for the HL7 system that the MLLP client proxies talk to; it is not part of the library.
 * It listens on 127.0.0.1 and answers each MLLP frame it receives with an HL7 acknowledgement
 * built from that message: the MSH with sender and receiver swapped, then MSA|AA|<the received
 * MSH-10 control id>, or MSA|AR when the frame holds no MSH segment.
 *
 * Start: java stubs/MllpListener.java PORT [--split]
 * PORT 0 takes a free port; the port taken is printed. With --split each answer is written in
 * two writes with a short pause between.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class MllpListener {
	private static final int START_BLOCK = 0x0B;
	private static final int END_BLOCK = 0x1C;

	public static void main(String[] args) throws IOException {
		boolean split = args.length > 1 && args[1].equals("--split");
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("MllpListener listening on 127.0.0.1:" + server.getLocalPort() + (split ? " (split answers)" : ""));
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket, split)).start();
		}
	}

	private static void serve(Socket socket, boolean split) {
		try (socket) {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			ByteArrayOutputStream frame = null;
			for (int b; (b = in.read()) != -1;) {
				if (b == START_BLOCK) {
					frame = new ByteArrayOutputStream();
				} else if (b == END_BLOCK && frame != null) {
					byte[] answer = ("\u000B" + acknowledge(frame.toString(StandardCharsets.ISO_8859_1)) + "\u001C\r")
							.getBytes(StandardCharsets.ISO_8859_1);
					int first = split ? answer.length / 2 : answer.length;
					out.write(answer, 0, first);
					out.flush();
					if (split) {
						Thread.sleep(200);
						out.write(answer, first, answer.length - first);
						out.flush();
					}
					frame = null;
				} else if (frame != null) {
					frame.write(b);
				}
			}
		} catch (IOException | InterruptedException e) {
			System.err.println("MllpListener: " + e);
		}
	}

	static String acknowledge(String message) {
		String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		for (String segment : message.split("[\r\n]+")) {
			if (segment.startsWith("MSH") && segment.length() > 3) {
				String separator = segment.substring(3, 4);
				String[] msh = segment.split(Pattern.quote(separator), -1);
				// field(msh, n) is MSH-n: 3 and 4 send, 5 and 6 receive, 10 is the control id.
				String controlId = field(msh, 10);
				return String.join(separator, "MSH", field(msh, 2), field(msh, 5), field(msh, 6), field(msh, 3),
						field(msh, 4), now, "", "ACK", "ACK" + controlId, field(msh, 11), field(msh, 12))
						+ "\rMSA" + separator + "AA" + separator + controlId + "\r";
			}
		}
		return "MSH|^~\\&|MllpListener||||" + now + "||ACK|ACK" + now + "|P|2.5\rMSA|AR|\r";
	}

	private static String field(String[] msh, int n) {
		return n - 1 < msh.length ? msh[n - 1] : "";
	}
}
