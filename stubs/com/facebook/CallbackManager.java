/*
 * Stand-in for the Facebook SDK's CallbackManager: an activity forwards its results here, and
 * each is handed to what registered for its request code (log-in, share dialog).
 */
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new Registry();
		}
	}

	interface ResultCallback {
		void onActivityResult(int resultCode, Intent data);
	}

	final class Registry implements CallbackManager {
		private final SparseArray<ResultCallback> callbacks = new SparseArray<ResultCallback>();

		public void registerCallback(int requestCode, ResultCallback callback) {
			callbacks.put(requestCode, callback);
		}

		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			ResultCallback callback = callbacks.get(requestCode);
			if (callback == null) {
				return false;
			}
			callback.onActivityResult(resultCode, data);
			return true;
		}
	}
}
