/*
 * Turns printed output into text appended to a ConsoleTextArea, with each write call becoming one
 * append.
 */
package za.co.tellalix.tools;

import java.io.OutputStream;
import java.io.PrintStream;

public class JTextAreaPrintStream extends PrintStream {

	public JTextAreaPrintStream(ConsoleTextArea textArea) {
		super(new JTextAreaOutputStream(textArea));
	}

	private static class JTextAreaOutputStream extends OutputStream {

		private ConsoleTextArea textArea;

		private JTextAreaOutputStream(ConsoleTextArea textArea) {
			this.textArea = textArea;
		}

		public void write(int b) {

			// The single byte is cast straight to a char rather than decoded with the platform
			// charset, as the array forms are.
			textArea.append(new String(new char[] { (char) b }));
		}

		public void write(byte[] b) {

			textArea.append(new String(b));
		}

		public void write(byte[] b, int offset, int length) {

			textArea.append(new String(b, offset, length));
		}

	}

}
