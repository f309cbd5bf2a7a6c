/*
 * A byte buffer whose written bytes, buf[0..count), can be read back through an input stream.
 */
package za.co.tellalix.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class CopyStream extends ByteArrayOutputStream {

	public CopyStream(int size) {
		super(size);
	}

	public InputStream toInputStream() {
		InputStream input = new ByteArrayInputStream(buf, 0, count);
		return input;
	}

}
