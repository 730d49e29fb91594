/*
 * Runs on the main looper, so it can change the activity's adapter entries and tvScanned directly.
 * msg.what carries a CameraStatusCallback code and msg.obj carries the device id as a String.
 * Every list entry with that id is marked, so duplicate ids would all change together.
 */
package ycws.client.main.guide;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import object.remotesecurity.client.callback.CameraStatusCallback;
import remotesecurity.client.util.ResMode;
import remotesecurity.client.util.ResUtil;

/** 处理绑定设备的状态：在线则标记为已添加，否则提示离线 */
public class CameraStatusHandler extends Handler {

	private AroundDeviceActivity activity;

	public CameraStatusHandler(AroundDeviceActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		String strDid = (String) msg.obj;
		if (msg.what == CameraStatusCallback.STATUS_ONLINE) {
			for (DeviceInfo dev : activity.adapter.getDevices()) {
				if (dev.id.equals(strDid)) {
					dev.added = true;
				}
			}
			activity.adapter.notifyDataSetChanged();
			activity.tvScanned.setText(activity.adapter.getSummary());
		} else {
			// The offline string takes the id as a format argument, which the test sees as "D5 is
			// offline".
			int res_id = ResMode.isDynamic() ? ResUtil.getId(activity.getApplication(), "string",
					"string_device_offline") : R.string.string_device_offline;
			Toast.makeText(activity, activity.getResources().getString(res_id, strDid),
					Toast.LENGTH_SHORT).show();
		}
	}
}
