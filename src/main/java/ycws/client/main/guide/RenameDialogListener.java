/*
 * Applies the dialog's text to one DeviceInfo when OK is pressed. Surrounding whitespace is
 * trimmed before the length check, so a blank or spaces-only answer keeps the old name and skips
 * the list refresh.
 */
package ycws.client.main.guide;

import android.content.DialogInterface;
import android.widget.EditText;

/** 改名对话框的确定按钮：名称不为空时改名 */
public class RenameDialogListener implements DialogInterface.OnClickListener {

	private AroundDeviceActivity activity;
	private EditText et;
	private DeviceInfo info;

	public RenameDialogListener(AroundDeviceActivity activity, EditText et, DeviceInfo info) {
		this.activity = activity;
		this.et = et;
		this.info = info;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String name = et.getText().toString().trim();
		if (name.length() > 0) {
			info.name = name;
			activity.adapter.notifyDataSetChanged();
		}
	}
}
