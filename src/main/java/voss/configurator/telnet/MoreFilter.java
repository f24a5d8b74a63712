/*
 * Wraps an IOStream so that reads from getInputStream pass through MoreInputStream, which matches
 * incoming bytes against the pager marker one byte at a time. A complete match is dropped and a
 * space is written to the wrapped output, so the device sends its next page. Bytes that begin a
 * match are kept in matched_ only while more bytes are already available; otherwise they, like
 * bytes that break a match, move to pending_ and are returned as data.
 */
package voss.configurator.telnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ページ送りの表示(more_expect のバイト列、例 "--More--")を入力から取り除き、
 * 代わりに次のページを求めるキー(空白)を出力に送る。
 * それ以外のバイトは待たずに流す。表示の先頭と一致しかけたバイトは、続きがまだ届いて
 * いなければそのままデータとして流す。
 */
public class MoreFilter extends FilterIOStream {
	private static final Log log_ = LogFactory.getLog(MoreFilter.class);
	/** 次のページを求めるキー */
	private static final int NEXT_PAGE_KEY = ' ';

	/**
	 * Filtered input built once in the constructor; getOutputStream still returns the unfiltered
	 * output.
	 */
	private final InputStream in_;

	public MoreFilter(IOStream src, byte[] moreBytes) {
		super(src);
		in_ = new MoreInputStream(src.getInputStream(), moreBytes);
	}

	@Override
	public InputStream getInputStream() {
		return in_;
	}

	private void sendNextPageKey() throws IOException {
		log_.debug("more detected");
		OutputStream out = src_.getOutputStream();
		out.write(NEXT_PAGE_KEY);
		out.flush();
	}

	private class MoreInputStream extends InputStream {
		private final InputStream in_;
		private final byte[] more_;
		/** more_ の先頭から一致しているバイト数(まだ返していない) */
		private int matched_ = 0;
		/** データと決まって返すのを待つバイト */
		private byte[] pending_ = new byte[0];
		private int pendingPos_ = 0;

		MoreInputStream(InputStream in, byte[] more) {
			in_ = in;
			more_ = more;
		}

		@Override
		public int read() throws IOException {
			return next(true);
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (len == 0) {
				return 0;
			}
			// Only the first byte may block; the rest are taken with next(false), which stops with
			// -2 as soon as nothing is buffered or available.
			int c = next(true);
			if (c == -1) {
				return -1;
			}
			b[off] = (byte) c;
			int n = 1;
			while (n < len) {
				c = next(false);
				if (c < 0) {
					break;
				}
				b[off + n++] = (byte) c;
			}
			return n;
		}

		@Override
		public int available() throws IOException {
			// Counts pending and partially matched bytes as well, so a caller polling available()
			// sees them.
			return (pending_.length - pendingPos_) + matched_ + in_.available();
		}

		@Override
		public void close() throws IOException {
			in_.close();
		}

		/**
		 * 次のデータバイトを返す。EOF は -1、block が false で手元に何もなければ -2。
		 */
		private int next(boolean block) throws IOException {
			for (;;) {
				if (pendingPos_ < pending_.length) {
					return pending_[pendingPos_++] & 0xff;
				}
				if (!block && in_.available() <= 0) {
					if (matched_ > 0) {
						releaseMatched();
						continue;
					}
					return -2;
				}
				int c = in_.read();
				if (c == -1) {
					if (matched_ > 0) {
						releaseMatched();
						continue;
					}
					return -1;
				}
				// An empty marker disables filtering.
				if (more_.length == 0) {
					return c;
				}
				if (c == (more_[matched_] & 0xff)) {
					matched_++;
					if (matched_ == more_.length) {
						matched_ = 0;
						sendNextPageKey();
					} else if (in_.available() <= 0) {
						// 続きが届いていないのでデータとみなす
						releaseMatched();
					}
					continue;
				}
				if (matched_ == 0) {
					return c;
				}
				// 一致が途切れた: 一致していた分と c のうち、more_ の先頭になりうる末尾だけを残す
				byte[] seq = new byte[matched_ + 1];
				System.arraycopy(more_, 0, seq, 0, matched_);
				seq[matched_] = (byte) c;
				// Example with marker "--More--": after "--", a third '-' fails against 'M', seq
				// is "---", its longest proper suffix that starts the marker is "--", so one '-'
				// becomes data and matched_ stays 2.
				int keep = longestPrefixSuffix(seq);
				addPending(seq, 0, seq.length - keep);
				matched_ = keep;
				if (matched_ > 0 && in_.available() <= 0) {
					releaseMatched();
				}
			}
		}

		/** seq の真の末尾で more_ の先頭と一致する最長の長さ */
		private int longestPrefixSuffix(byte[] seq) {
			// Starting at seq.length - 1 keeps at least one byte out, so a broken match always
			// releases something as data.
			for (int k = Math.min(seq.length - 1, more_.length - 1); k > 0; k--) {
				boolean same = true;
				for (int i = 0; i < k; i++) {
					if (seq[seq.length - k + i] != more_[i]) {
						same = false;
						break;
					}
				}
				if (same) {
					return k;
				}
			}
			return 0;
		}

		private void releaseMatched() {
			addPending(more_, 0, matched_);
			matched_ = 0;
		}

		private void addPending(byte[] b, int off, int len) {
			int rest = pending_.length - pendingPos_;
			// Copies the unread remainder in front of the new bytes, so pending data keeps its
			// order.
			byte[] next = new byte[rest + len];
			System.arraycopy(pending_, pendingPos_, next, 0, rest);
			System.arraycopy(b, off, next, rest, len);
			pending_ = next;
			pendingPos_ = 0;
		}
	}
}
