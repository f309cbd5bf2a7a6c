package za.co.tellalix.tools;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.swing.JTextArea;

public class LharTelnetConsole extends OutputStream {

	ArrayList<Byte> data = new ArrayList<Byte>();
	private JTextArea output;

    public LharTelnetConsole(JTextArea tf) {
        this.output = tf;
    }

    private void fireDataWritten() {
    	// Once 250 newlines are counted, everything before the 250th newline is dropped, which
    	// keeps the text area bounded. The whole text is then redrawn.
    	int countNewLines = 0;
    	for (int i = 0; i < data.size(); i++) {
			if(data.get(i)==(byte)'\n'){
				countNewLines++;
			}
			if(countNewLines>=250){
				data = new ArrayList<Byte>(data.subList(i, data.size()));
				break;
			}
    	}
        StringBuilder sb = new StringBuilder();
		for (Byte i : data) {
			sb.append((char)i.byteValue());
		}
        output.setText(sb.toString());
    }

	@Override
	public void write(int b) throws IOException {
		// The area is redrawn on every single byte.
		data.add((byte)b);
        fireDataWritten();
	}
}
