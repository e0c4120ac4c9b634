// Stand-in for the Facebook SDK 3 class com.facebook.RequestBatch: runs its requests in order on the main looper, then its callbacks.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class RequestBatch {

	public interface Callback {
		void onBatchCompleted(RequestBatch batch);
	}

	private final List<Request> requests = new ArrayList<Request>();
	private final List<Callback> callbacks = new ArrayList<Callback>();

	public void add(Request request) {
		requests.add(request);
	}

	public void addCallback(Callback callback) {
		callbacks.add(callback);
	}

	/**
	 * This posts to the main looper, where the SDK runs the batch as a background task.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (Request request : requests) {
					request.complete();
				}
				for (Callback callback : callbacks) {
					callback.onBatchCompleted(RequestBatch.this);
				}
			}
		});
	}
}
