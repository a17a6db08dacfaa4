/*
 * Sends the stored HttpPost through sendHttpGetForString on a background thread and delivers the
 * returned string nowhere. The UI-thread handlers only tell AsyncTaskManager that the id from
 * executeByManager has finished, whether the task completed or was cancelled.
 */
package com.zendelix.shared.web.task;

import android.os.AsyncTask;

import com.zendelix.shared.web.AsyncTaskManager;
import com.zendelix.shared.web.HttpClientManager;

import java.util.UUID;

import org.apache.http.client.methods.HttpPost;

public class HttpGetForStringAsyncTask extends AsyncTask<String, Void, Object>{
	private HttpClientManager mMgr;
	private HttpPost mHttpPost;
	private UUID mId;
	
	public HttpGetForStringAsyncTask(HttpPost httpPost) {
		mHttpPost = httpPost;
		mMgr = HttpClientManager.getInstance();
	}

	
	public HttpGetForStringAsyncTask(String spec) {
		mHttpPost = new HttpPost(spec);
		mMgr = HttpClientManager.getInstance();
	}

	
	public UUID executeByManager() {
		mId = AsyncTaskManager.execute(this);
		execute();
		return mId;
	}
	
	/**
	 * Returning String narrows the Object result type, which Java allows for an override.
	 */
	@Override
	protected String doInBackground(String... params) {
		return mMgr.sendHttpGetForString(mHttpPost);
	}

	@Override
	protected void onPostExecute(Object object) {
		if (isCancelled()) return;
		if (mId != null) AsyncTaskManager.notifyFinish(mId);
	}

	@Override
	protected void onCancelled(Object result) {
		if (mId != null) AsyncTaskManager.notifyFinish(mId);
	}
}
