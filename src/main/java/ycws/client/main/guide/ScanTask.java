/*
 * Sleeps one second per pass while activity.scanning stays true. It stops at the next check after
 * scanning clears, or at once on interrupt. Each pass posts a UI-thread update that applies only
 * on step 1 with a non-empty list.
 */
package ycws.client.main.guide;

import android.view.View;

/** 扫描期间每秒在步骤一显示找到的设备数 */
public class ScanTask implements Runnable {

	private AroundDeviceActivity activity;

	public ScanTask(AroundDeviceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		while (activity.scanning) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (activity.step == 1 && activity.adapter.getCount() > 0) {
						activity.layoutScanned.setVisibility(View.VISIBLE);
						activity.tvScanned.setText(activity.adapter.getSummary());
					}
				}
			});
		}
	}
}
