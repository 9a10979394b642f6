package com.quarorex;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * Holds the one Otto bus of the app. The bus only accepts calls on the main thread, so post hands
 * events sent from other threads (e.g. MyIntentService's worker) over to the main looper.
 */
public class MyApplication extends Application {

	private final Bus bus = new Bus();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void register(Object object) {
		bus.register(object);
	}

	public void unregister(Object object) {
		bus.unregister(object);
	}

	public void post(final Object event) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			bus.post(event);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					bus.post(event);
				}
			});
		}
	}
}
