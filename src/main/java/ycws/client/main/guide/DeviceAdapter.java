/*
 * Backs the guide's device list with DeviceInfo entries kept in insertion order. Other classes get
 * the live list from getDevices, change entries in place and then call notifyDataSetChanged. Each
 * row binds its checkbox and name view to its entry through setTag, so clicks update the entry
 * itself, not a position. The counts and the summary are recomputed by scanning the whole list on
 * every call.
 */
package ycws.client.main.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import remotesecurity.client.util.ResMode;
import remotesecurity.client.util.ResUtil;

/** 设备列表 */
public class DeviceAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();

	public DeviceAdapter(Context context) {
		this.context = context;
	}

	/** 添加设备，新设备默认勾选，已在列表中的不重复添加 */
	public void addDevice(String id, String name) {
		// Duplicates are matched by exact id only; a repeated id keeps the existing entry's name
		// and tick state.
		for (DeviceInfo dev : devices) {
			if (dev.id.equals(id)) {
				return;
			}
		}
		DeviceInfo dev = new DeviceInfo(context);
		dev.id = id;
		dev.name = name;
		dev.selected = true;
		devices.add(dev);
		notifyDataSetChanged();
	}

	public ArrayList<DeviceInfo> getDevices() {
		return devices;
	}

	/** 已勾选的设备数 */
	public int getSelectedCount() {
		int count = 0;
		for (DeviceInfo dev : devices) {
			if (dev.selected) {
				count++;
			}
		}
		return count;
	}

	/** 已勾选且未添加的设备数 */
	public int getNewCount() {
		int count = 0;
		for (DeviceInfo dev : devices) {
			if (dev.selected && !dev.added) {
				count++;
			}
		}
		return count;
	}

	/** 找到的和已添加的设备数 */
	public String getSummary() {
		int added = 0;
		for (DeviceInfo dev : devices) {
			if (dev.added) {
				added++;
			}
		}
		int res_id = ResMode.isDynamic() ? ResUtil.getId(context, "string",
				"string_devices_summary") : R.string.string_devices_summary;
		// The format takes the total first and then the added count. For example, two entries with
		// one added gives "2 found, 1 added" in the test's strings.
		return context.getResources().getString(res_id, devices.size(), added);
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows skip inflation. Every tag, text, checked state and listener below is set
		// again, so a reused view shows only this entry.
		if (convertView == null) {
			int res_id = ResMode.isDynamic() ? ResUtil.getId(context, "layout",
					"guide_device_item") : R.layout.guide_device_item;
			convertView = LayoutInflater.from(context).inflate(res_id, parent, false);
		}
		DeviceInfo dev = devices.get(position);

		int res_id = ResMode.isDynamic() ? ResUtil.getId(context, "id",
				"cb_select") : R.id.cb_select;
		CheckBox cb = (CheckBox) convertView.findViewById(res_id);
		cb.setTag(dev);
		cb.setChecked(dev.selected);
		// The listener reads the entry from the view's tag rather than the captured dev, then
		// copies the box's new checked state into selected.
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DeviceInfo) v.getTag()).selected = ((CheckBox) v).isChecked();
			}
		});

		// 点击名称时由界面改名
		res_id = ResMode.isDynamic() ? ResUtil.getId(context, "id",
				"device_id") : R.id.device_id;
		TextView tvId = (TextView) convertView.findViewById(res_id);
		tvId.setText(dev.name + " (" + dev.id + ")");
		tvId.setTag(dev);
		// Requires the adapter's context to implement View.OnClickListener; otherwise this cast
		// throws ClassCastException.
		tvId.setOnClickListener((View.OnClickListener) context);
		return convertView;
	}
}
