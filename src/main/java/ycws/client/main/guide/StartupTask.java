/*
 * Only delegates to activity.connectDevice; that call runs on whichever thread runs this task.
 */
package ycws.client.main.guide;

/** 打开界面时在后台连接设备 */
public class StartupTask implements Runnable {

	private AroundDeviceActivity activity;

	public StartupTask(AroundDeviceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.connectDevice();
	}
}
