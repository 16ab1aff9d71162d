package alsara.fanmaum.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import alsara.fanmaum.R;
import alsara.fanmaum.utils.Utils;

/**
 * The app's request task, made by Utils.setHttp for each request: the params are encoded as a
 * UTF-8 form when the task is made, posted on a worker thread, and the answer goes to the OnTask
 * on the main thread. On a transport failure (HttpRequest returns null) the toast networkerror
 * shows instead and OnTask is not called.
 */
public class AsyncTask implements Runnable {

	/** 작업 스레드 (데몬: 앱 종료를 막지 않는다) */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "fanmaum-http");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Context mContext;
	private final String mStrUrl;
	private final HttpEntity mEntity;
	private final int mIntCode;
	private final OnTask mOnTask;
	private final Handler mHandler;

	public AsyncTask(Context context, String url, List<NameValuePair> params, int code, OnTask onTask) {
		mContext = context;
		mStrUrl = url;
		mEntity = new UrlEncodedFormEntity(params == null ? new ArrayList<NameValuePair>() : params,
				Charset.forName("UTF-8"));
		mIntCode = code;
		mOnTask = onTask;
		mHandler = new Handler(Looper.getMainLooper());
	}

	public void execute() {
		EXECUTOR.execute(this);
	}

	@Override
	public void run() {
		final String result = HttpRequest.post(mStrUrl, mEntity);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (result == null)
					Utils.setToast(mContext, R.string.networkerror);
				else
					mOnTask.onTask(mIntCode, result);
			}
		});
	}
}
