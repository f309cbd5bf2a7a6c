/*
 * Works as an OutputStream that mirrors everything written to it into a Swing text area, one byte
 * at a time. Each write appends to the byte list and redraws the whole text, trimming old lines
 * first.
 */
package za.co.tellalix.tools;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.swing.JTextArea;

public class LharTelnetConsole extends OutputStream {

	/**
	 * Every byte shown in the text area since the last trim.
	 */
	ArrayList<Byte> data = new ArrayList<Byte>();
	private JTextArea output;

    public LharTelnetConsole(JTextArea tf) {
        this.output = tf;
    }

    private void fireDataWritten() {
    	int countNewLines = 0;
    	for (int i = 0; i < data.size(); i++) {
			if(data.get(i)==(byte)'\n'){
				countNewLines++;
			}
			// Once the buffer holds 250 newlines, everything before the 250th is dropped. The
			// check runs on every byte, so that newline is the last byte and the text starts again
			// from a single empty line.
			if(countNewLines>=250){
				data = new ArrayList<Byte>(data.subList(i, data.size()));
				break;
			}
    	}
        // The bytes are decoded as UTF-8 text, so a character of several bytes shows as one.
        byte[] bytes = new byte[data.size()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = data.get(i);
		}
        output.setText(new String(bytes, StandardCharsets.UTF_8));
    }

	@Override
	public void write(int b) throws IOException {
		data.add((byte)b);
        fireDataWritten();
	}
}
