/*
 * The fields are package-private, so the adapter, the handler and the tasks in this package read
 * and change them directly.
 */
package ycws.client.main.guide;

import android.content.Context;

/** 设备信息 */
public class DeviceInfo {

	String name = "";
	String id = "";
	String type = "";
	/** 已添加 */
	boolean added = false;
	/** 已勾选 */
	boolean selected = false;

	public DeviceInfo(Context context) {
	}
}
