/*
 * Wraps the stream that writeTo is given in a counting filter, so each write reports the running
 * byte total of the multipart body to the ProgressListener given at construction.
 */
package alsara.fanmaum.http;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A multipart entity that reports the bytes written so far to its ProgressListener while writeTo
 * streams it.
 */
public class AndroidMultiPartEntity extends MultipartEntity {

	private final ProgressListener mListener;

	public AndroidMultiPartEntity(ProgressListener listener) {
		super(HttpMultipartMode.BROWSER_COMPATIBLE);
		mListener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, mListener));
	}

	public static interface ProgressListener {
		void transferred(long num);
	}

	/** 쓴 바이트 수를 세어 알려주는 스트림 */
	private static class CountingOutputStream extends FilterOutputStream {
		private final ProgressListener mListener;
		private long mLongTransferred;

		CountingOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			mListener = listener;
		}

		/**
		 * Overridden so a block goes to the wrapped stream in one call and is counted once;
		 * FilterOutputStream's own version would pass it through write(int) byte by byte.
		 */
		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			onWritten(len);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			onWritten(1);
		}

		/**
		 * Reports the running total, not the chunk size: writes of 8 then 4 bytes report 8 then
		 * 12. A null listener only counts.
		 */
		private void onWritten(int count) {
			mLongTransferred += count;
			if (mListener != null)
				mListener.transferred(mLongTransferred);
		}
	}
}
