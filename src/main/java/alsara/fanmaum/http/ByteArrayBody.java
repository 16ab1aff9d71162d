package alsara.fanmaum.http;

import org.apache.http.entity.ContentType;

import java.net.URLConnection;

/**
 * A multipart file part made of bytes; its content type follows the file name's extension
 * ("a.jpg" → image/jpeg), else application/octet-stream.
 */
public class ByteArrayBody extends org.apache.http.entity.mime.content.ByteArrayBody {

	public ByteArrayBody(byte[] data, String filename) {
		super(data, getContentType(filename), filename);
	}

	private static ContentType getContentType(String filename) {
		String type = filename == null ? null : URLConnection.guessContentTypeFromName(filename);
		return type == null ? ContentType.APPLICATION_OCTET_STREAM : ContentType.create(type);
	}
}
