/*
 * Wraps an input stream and writes each byte read to an output stream, inserting CR before a bare
 * LF and LF after a bare CR.
 */
package voss.configurator.shell;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// CRのみまたはCRLF or LFをCRLFにノーマライズしてechobackする
public class EchobackInputStream extends FilterInputStream {
	private final OutputStream out;
	
	private int oldCh = -1;

	protected EchobackInputStream(InputStream in, OutputStream out) {
		super(in);
		this.out = out;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		throw new UnsupportedOperationException("いまのところ使ってないので実装してない");
	}
	
	public int read() throws IOException {		
		int ch = in.read();
		
		// oldCh carries the previous byte across calls; for example, reading 'a', CR, 'b' echoes
		// a, CR, LF, b.
		if(oldCh != 0x0d && ch == 0x0a){
			out.write(0x0d);
		}else if(oldCh == 0x0d && ch != 0x0a){
			out.write(0x0a);
		}
		
		if(ch != -1){
			out.write(ch);
		}
		oldCh = ch;
		
		return ch;
	}
}
