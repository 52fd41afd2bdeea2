/*
 * Provides one process-wide LiveData<String>, created lazily under a class lock, that any thread
 * can feed through postString; getLiveData returns that same instance typed as LiveData.
 */
package com.tortetec.update.livedata;

import androidx.lifecycle.LiveData;

public class MyLiveData extends LiveData<String> {
	private static final String TAG = MyLiveData.class.getSimpleName();

	private static volatile MyLiveData mInstance = null;

	public static MyLiveData getInstance() {
		if (mInstance == null) {
			synchronized (MyLiveData.class) {
				if (mInstance == null) {
					mInstance = new MyLiveData();
				}
			}
		}
		return mInstance;
	}

	private MyLiveData() {}

	public LiveData<String> getLiveData() {
		return mInstance;
	}

	public void postString(String str) {
		mInstance.postValue(str);
	}

	@Override
	protected void onActive() {
		super.onActive();
	}

	@Override
	protected void onInactive() {
		super.onInactive();
	}
}
