/*
 * Output filter that inserts CR before a bare LF and LF after a bare CR; oldCh remembers the
 * previous byte across writes, so a trailing CR gets its LF only when the next byte is written.
 */
package voss.configurator.shell;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

// CRのみまたはCRLF or LFをCRLFにノーマライズする
public class LineNormalizedOutputStream extends FilterOutputStream {
	private int oldCh = -1;

	public LineNormalizedOutputStream(OutputStream out) {
		super(out);
	}

	public void write(int ch) throws IOException {
		if(oldCh != 0x0d && ch == 0x0a){
			out.write(0x0d);
		}else if(oldCh == 0x0d && ch != 0x0a){
			out.write(0x0a);
		}
		
		if(ch != -1){
			out.write(ch);
		}
		
		oldCh = ch;
	}
}
