/*
 * Sends every POST through one static AsyncHttpClient made when the class loads; results go to the
 * caller's handler.
 */
package alsara.fanmaum.tab1;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Posts through one shared loopj AsyncHttpClient.
 */
public class AsyTaskClient {

	private static AsyncHttpClient mClient = new AsyncHttpClient();

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		mClient.post(url, params, handler);
	}
}
