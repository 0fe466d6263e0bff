/*
 * Runs through ThreadUtils: Task.run calls doInBackground on a pool thread and posts the value to
 * onSuccess on the main looper. ActivationCore.context must be assigned before the task executes.
 * If the read throws, SimpleTask.onFail only logs, so the callback is not called at all.
 */
package activationcore;

import app.stats.DeviceInfo;

import com.torvotia.general.utils.ThreadUtils;

/**
 * Reads the app's install time in the background and hands it to the callback on the main thread;
 * the time of this first start stands in when the package reports none.
 */
public final class SdkInitTask extends ThreadUtils.SimpleTask<Long> {
	public interface Callback {
		void onInstallTime(long installTime);
	}

	private final Callback callback;

	public SdkInitTask(Callback callback) {
		this.callback = callback;
	}

	@Override
	public Long doInBackground() {
		long installTime = DeviceInfo.getFirstInstallTime(ActivationCore.context);
		// Any value not above zero, including a negative one, is replaced by the current time.
		return installTime > 0L ? installTime : System.currentTimeMillis();
	}

	@Override
	public void onSuccess(Long installTime) {
		callback.onInstallTime(installTime);
	}
}
