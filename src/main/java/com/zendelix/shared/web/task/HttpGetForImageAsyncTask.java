/*
 * Fetches a Bitmap through HttpClientManager on a background thread and places it in an ImageView
 * held through a WeakReference, so the task does not keep a discarded view alive. executeByManager
 * registers the task with AsyncTaskManager before starting it, and the finish or cancel handler
 * reports that id with notifyFinish.
 */
package com.zendelix.shared.web.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.zendelix.shared.web.AsyncTaskManager;
import com.zendelix.shared.web.HttpClientManager;

import java.lang.ref.WeakReference;
import java.util.UUID;

import org.apache.http.client.methods.HttpGet;

public class HttpGetForImageAsyncTask extends AsyncTask<String, Void, Bitmap>{
	private HttpClientManager mMgr;
	private HttpGet mHttpGet;
	private UUID mId;
	private int mPosition;
	private final WeakReference<ImageView> imageViewReference;
	
	public HttpGetForImageAsyncTask(HttpGet httpGet, ImageView imageView) {
		mHttpGet = httpGet;
		mMgr = HttpClientManager.getInstance();
		imageViewReference = new WeakReference<ImageView>(imageView);
	}
	
	public HttpGetForImageAsyncTask(String spec,  ImageView imageView) {
		mHttpGet = new HttpGet(spec);
		mMgr = HttpClientManager.getInstance();
		imageViewReference = new WeakReference<ImageView>(imageView);
	}

	public void executeByManager() {
		mId = AsyncTaskManager.execute(this);
		execute();
	}
	
	@Override
	protected Bitmap doInBackground(String... params) {
		return mMgr.sendHttpGetForImage(mHttpGet);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A cancelled task returns here; onCancelled does the notifyFinish instead.
		if (isCancelled()) return;
		if (mId != null) AsyncTaskManager.notifyFinish(mId);
		
		if (imageViewReference != null) {
			ImageView imageView = imageViewReference.get();
			// If the view has been collected nothing is set; a null bitmap is passed through and
			// clears the image.
			if(imageView != null) {
				imageView.setImageBitmap(bitmap);
	        }
		}
       
	}

	@Override
	protected void onCancelled() {
		if (mId != null) AsyncTaskManager.notifyFinish(mId);
	}
}
