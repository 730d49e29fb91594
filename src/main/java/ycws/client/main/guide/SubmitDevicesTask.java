/*
 * Loops over a copy of the list, so the live list is not iterated while the UI thread may add to
 * it. The step change, the refresh message and the progress dismissal are posted to the UI thread
 * only after every bind call has returned.
 */
package ycws.client.main.guide;

import java.util.ArrayList;

/** 绑定勾选且未添加的设备，然后显示步骤三 */
public class SubmitDevicesTask implements Runnable {

	private AroundDeviceActivity activity;

	public SubmitDevicesTask(AroundDeviceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		for (DeviceInfo dev : new ArrayList<DeviceInfo>(activity.adapter.getDevices())) {
			if (dev.selected && !dev.added) {
				activity.camSdk.bindDevice(activity.user, activity.pwd, dev.id);
			}
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.step = 3;
				activity.refreshHandler.sendEmptyMessage(0);
				activity.dismissProgress();
			}
		});
	}
}
