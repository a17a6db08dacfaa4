/*
 * Runs one HTTP POST on a background thread through the shared HttpClientManager and hands the
 * body to a Callback on the UI thread. executeByManager registers the task with AsyncTaskManager
 * and starts it; onPostExecute or onCancelled later passes the stored id to notifyFinish.
 * mShouldGetRaw chooses the raw or the JSON reader, and the callback field is set to null after it
 * fires.
 */
package com.zendelix.shared.web.task;

import android.os.AsyncTask;

import com.zendelix.shared.DBLog;
import com.zendelix.shared.web.AsyncTaskManager;
import com.zendelix.shared.web.HttpClientManager;

import java.util.UUID;

import org.apache.http.client.methods.HttpPost;

public class HttpPostCallbackAsyncTask extends AsyncTask<String, Void, Object>{
	private HttpClientManager mMgr;
	private HttpPost mHttpPost;
	private UUID mId;
	private Callback mCallback;
	private boolean mShouldGetRaw;
	
	public HttpPostCallbackAsyncTask(HttpPost httpPost, boolean shouldGetRaw, Callback<?> callback) {
		mHttpPost = httpPost;
		mMgr = HttpClientManager.getInstance();
		mCallback = callback;
		mShouldGetRaw = shouldGetRaw;
	}
	
	public HttpPostCallbackAsyncTask(String spec, boolean shouldGetRaw, Callback<?> callback) {
		this(new HttpPost(spec), shouldGetRaw, callback);
	}
	
	public HttpPostCallbackAsyncTask(HttpPost spec, Callback<?> callback) {
		this(spec, false, callback);
	}
	
	public HttpPostCallbackAsyncTask(String spec, Callback<?> callback) {
		this(new HttpPost(spec), false, callback);
	}
	
	/**
	 * mId is assigned before execute() so the handlers, which run later on the UI thread, see it;
	 * plain execute() leaves it null and no notifyFinish happens.
	 */
	public UUID executeByManager() {
		mId = AsyncTaskManager.execute(this);
		execute();
		return mId;
	}
	
	@Override
	protected Object doInBackground(String... params) {
		// Cancellation is checked only before the request starts, not while it runs.
		if (!isCancelled()) {
			if (mShouldGetRaw) {
				return mMgr.getRawFromHttpPost(mHttpPost);
			} else return mMgr.getJsonFromHttpPost(mHttpPost);
		} else return null;
	}

	@Override
	protected void onPostExecute(Object object) {
		DBLog.d("DevDebug", "HttpPostCallbackAsyncTask onPostExecute");
		if (mCallback == null) {
			DBLog.d("DevDebug", "mCallback == null");
			return;
		}
		if (isCancelled()) {
			if (mId != null) AsyncTaskManager.notifyFinish(mId);
			mCallback.onFail(true);
			mCallback = null;
			return;
		}
		// A null body is reported as onFail(false) so callers can tell it from a cancel, which
		// passes true.
		if (object == null) mCallback.onFail(false);
		else mCallback.onComplete(object);
		
		if (mId != null) AsyncTaskManager.notifyFinish(mId);
		mCallback = null;
	}

	@Override
	protected void onCancelled(Object result) {
		DBLog.d("DevDebug", "HttpPostCallbackAsyncTask onCancelled");
		if (mId != null) AsyncTaskManager.notifyFinish(mId);
		if (mCallback == null) return;
		mCallback.onFail(true);
		mCallback = null;
	}
	
	public interface Callback<T> {
		void onComplete(T object);

		void onFail(boolean isCancelled);
	}
}
