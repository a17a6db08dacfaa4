/*
 * Posts the stored HttpPost on a background thread with getJsonFromHttpPost and drops the parsed
 * result; executeByManager registers the task with AsyncTaskManager so that completion or
 * cancellation can report the id through notifyFinish.
 */
package com.zendelix.shared.web.task;

import android.os.AsyncTask;

import com.zendelix.shared.web.AsyncTaskManager;
import com.zendelix.shared.web.HttpClientManager;

import java.util.UUID;

import org.apache.http.client.methods.HttpPost;

public class HttpPostAsyncTask extends AsyncTask<String, Void, Object>{
	private HttpClientManager mMgr;
	private HttpPost mHttpPost;
	private UUID mId;
	
	public HttpPostAsyncTask(HttpPost spec) {
		mHttpPost = spec;
		mMgr = HttpClientManager.getInstance();
	}
	
	public HttpPostAsyncTask(String spec) {
		mHttpPost = new HttpPost(spec);
		mMgr = HttpClientManager.getInstance();
	}

	
	public void executeByManager() {
		mId = AsyncTaskManager.execute(this);
		execute();
	}
	
	@Override
	protected Object doInBackground(String... params) {
		return mMgr.getJsonFromHttpPost(mHttpPost);
	}

	@Override
	protected void onPostExecute(Object object) {
		if (isCancelled()) return;
		if (mId != null) AsyncTaskManager.notifyFinish(mId);
	}

	@Override
	protected void onCancelled() {
		if (mId != null) AsyncTaskManager.notifyFinish(mId);
	}
}
