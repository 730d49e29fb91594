/*
 * Guides the user through adding cameras in up to three steps, collecting device IDs from a camera
 * SDK search, a scanned QR code or an ID typed into a dialog, and listing them in a DeviceAdapter
 * for selection and submission. The current step is held in the step field, and each change to it
 * is drawn by posting any message to refreshHandler, which swaps the visible step layouts and
 * texts. SDK callbacks arrive through onCameraStatus and onCameraFound and are passed as messages
 * to Handlers. Before an ID from a scan, a typed entry or a parsed list is added, isDeviceAdded
 * checks it against both the adapter and the addedDevices list filled by loadAddedDevices.
 * Resource IDs are looked up by name through ResUtil when ResMode.isDynamic() is true, and taken
 * from the generated R class otherwise.
 */
package ycws.client.main.guide;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.wwl.sdk.CameraSdk;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import object.remotesecurity.client.AddCameraInterface;
import object.remotesecurity.client.BaseActivity;
import object.remotesecurity.client.BridgeService;
import object.remotesecurity.client.callback.CameraStatusCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import remotesecurity.client.util.ResMode;
import remotesecurity.client.util.ResUtil;

/**
 * 扫描周围设备
 *
 */
public class AroundDeviceActivity extends BaseActivity implements View.OnClickListener,
		CameraStatusCallback, AddCameraInterface {

	Context context;
	CameraSdk camSdk;

	/**
	 * Device ID from the DEV_ID extra; it is shown in tvDid and is the ID bound by connectDevice.
	 */
	String did = "";
	private String devName = "";
	/**
	 * Account credentials from the KEY_USER and KEY_PWD extras, passed to each SDK search and bind
	 * call in this class.
	 */
	String user = "";
	String pwd = "";
	String rst = "";
	/**
	 * Wizard step, 1 to 3; refreshHandler draws the matching screen, and goBack steps it down
	 * until 1, where the activity finishes.
	 */
	int step = 1;
	/**
	 * True while a scan runs: set by startScan and by handler message -10, and cleared by stopScan
	 * and onDestroy; the start button toggles on it.
	 */
	boolean scanning = false;
	int retryCount = 0;
	/**
	 * Progress dialog shown while devices are submitted; dismissProgress cancels it and resets it
	 * to null so a later submit starts a new one.
	 */
	private ProgressDialog pd = null;
	int tick = 0;
	int round = 0;
	int errorCount = 0;
	ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();
	/**
	 * Reset to 0 by refreshHandler each time step 1 is drawn.
	 */
	int showCount = 0;
	String deviceListData = "";
	/**
	 * Devices already added to the account, filled by loadAddedDevices; isDeviceAdded checks IDs
	 * against it so they are not offered again.
	 */
	private ArrayList<DeviceInfo> addedDevices = new ArrayList<DeviceInfo>();

	Button cancel;
	Button btnQrCode;
	private Button btnStart;
	private ImageView scanningImg;
	private TextView tvName, tvDid;

	/**
	 * layoutScanned is the banner holding tvScanned, which shows the adapter summary once at least
	 * one device is listed.
	 */
	RelativeLayout layout_1, layout_2, layoutScanned;
	ImageView iv_dot;
	TextView tvStep, tvStepLeft, tvStepRight, tvOperating;
	TextView tvScanned;

	private ListView listView;
	DeviceAdapter adapter;

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume so the analytics library can time each visit to this
		// screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		scanning = false;
	}

	/**
	 * Reads the account and target device from the intent, creates the SDK with this activity as
	 * its callback, binds views and click listeners, then starts a first search, draws step 1 and
	 * launches StartupTask on its own thread.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android throws once content has been added to
		// the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Each resource lookup uses this pattern: the name is resolved at run time in dynamic
		// mode, otherwise the compile-time R constant is used.
		int res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "layout",
				"fdws_guide_around") : R.layout.fdws_guide_around;
		setContentView(res_id);
		context = this;

		Intent intent = getIntent();
		user = intent.getStringExtra("KEY_USER");
		pwd = intent.getStringExtra("KEY_PWD");
		devName = intent.getStringExtra("NAME");
		did = intent.getStringExtra("DEV_ID");
		System.out.println("===strDID = " + did + " name=" + devName);

		// Created before searchDevices at the end of onCreate, which needs it; this activity
		// receives its status callbacks.
		camSdk = new CameraSdk(context, this);

		res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
				"cancel") : R.id.cancel;
		cancel = (Button) findViewById(res_id);
		res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
				"btn_ewm") : R.id.btn_ewm;
		btnQrCode = (Button) findViewById(res_id);
		res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
				"btn_start") : R.id.btn_start;
		btnStart = (Button) findViewById(res_id);
		res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
				"iv_scanning") : R.id.iv_scanning;
		scanningImg = (ImageView) findViewById(res_id);
		res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
				"tv_name") : R.id.tv_name;
		tvName = (TextView) findViewById(res_id);
		res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
				"tv_did") : R.id.tv_did;
		tvDid = (TextView) findViewById(res_id);

		res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
				"iv_dot") : R.id.iv_dot;
		iv_dot = (ImageView) findViewById(res_id);
		res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
				"tv_setp") : R.id.tv_setp;
		tvStep = (TextView) findViewById(res_id);
		res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
				"tv_step_left") : R.id.tv_step_left;
		tvStepLeft = (TextView) findViewById(res_id);
		res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
				"tv_step_right") : R.id.tv_step_right;
		tvStepRight = (TextView) findViewById(res_id);
		res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
				"tv_operating") : R.id.tv_operating;
		tvOperating = (TextView) findViewById(res_id);
		res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
				"tv_scanned_devices") : R.id.tv_scanned_devices;
		tvScanned = (TextView) findViewById(res_id);
		res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
				"layout_1") : R.id.layout_1;
		layout_1 = (RelativeLayout) findViewById(res_id);
		res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
				"layout_2") : R.id.layout_2;
		layout_2 = (RelativeLayout) findViewById(res_id);
		res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
				"layout_scanned") : R.id.layout_scanned;
		layoutScanned = (RelativeLayout) findViewById(res_id);

		res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
				"btn_ok") : R.id.btn_ok;
		// The confirm button has no field; its clicks reach onClick, which sends them to
		// submitDevices.
		findViewById(res_id).setOnClickListener(this);
		cancel.setOnClickListener(this);
		btnQrCode.setOnClickListener(this);
		res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
				"btn_input") : R.id.btn_input;
		findViewById(res_id).setOnClickListener(this);
		btnStart.setOnClickListener(this);
		tvName.setText(devName);
		tvDid.setText("(" + did + ")");

		res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
				"listview") : R.id.listview;
		listView = (ListView) findViewById(res_id);
		adapter = new DeviceAdapter(AroundDeviceActivity.this);
		listView.setAdapter(adapter);

		// A first SDK search runs as soon as the screen opens, before the user taps start.
		searchDevices();
		
		// The message content is ignored; step is still 1 here, so the step 1 screen is drawn.
		refreshHandler.sendEmptyMessage(0);

		// Registers this activity as the AddCameraInterface; its onCameraFound posts each found
		// camera to addCameraHandler.
		BridgeService.setAddCameraInterface(this);

		// StartupTask gets a reference to this activity and runs off the UI thread.
		new Thread(new StartupTask(this)).start();

	}

	@Override
	public void onClick(View v) {
		// IDs are resolved again on each click in the same way as when the listeners were set, so
		// the comparisons match whichever resource source is active.
		int res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
				"cancel") : R.id.cancel;
		if (v.getId() == res_id) {// 返回
			goBack();
		} else if (v.getId() == (ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
				"btn_ewm") : R.id.btn_ewm)) {// 二维码扫描
			scanQrCode();
		} else if (v.getId() == (ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
				"btn_input") : R.id.btn_input)) {// 手动输入设备ID
			showInputDialog();
		} else if (v.getId() == (ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
				"btn_start") : R.id.btn_start)) {// 扫描周围设备
			// The start button toggles: stopping a running scan also moves the wizard to step 2
			// and redraws it.
			if (scanning) {
				stopScan();
				step = 2;
				refreshHandler.sendEmptyMessage(0);
			} else {
				startScan();
			}
		} else if (v.getId() == (ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
				"btn_ok") : R.id.btn_ok)) {
			submitDevices();
		} else if (v.getId() == (ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
				"device_id") : R.id.device_id)) {// 更改名称
			// A device_id view carries its DeviceInfo in its tag, and that object is what the
			// rename dialog edits.
			renameDevice((DeviceInfo) v.getTag());
		}
	}

	/** 开始扫描 */
	private void startScan() {
		// Marks the scan as running, gives the button its stop look and text, and shows the
		// spinning image.
		scanning = true;
		int res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "drawable",
				"guide_around_stop") : R.drawable.guide_around_stop;
		btnStart.setBackgroundResource(res_id);
		res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "string",
				"string_scan_stop") : R.string.string_scan_stop;
		btnStart.setText(getResources().getString(res_id));
		scanningImg.setVisibility(View.VISIBLE);
		int anim_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "anim",
				"scan_around") : R.anim.scan_around;
		Animation animation = AnimationUtils.loadAnimation(AroundDeviceActivity.this, anim_id);
		// Searches are driven by the animation: each repeat of the scan_around animation fires one
		// more SDK search, so the search rate follows the animation's repeat period.
		animation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				camSdk.searchDevices(user, pwd, "");
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
		scanningImg.startAnimation(animation);

		// ScanTask gets a reference to this activity and runs on its own thread alongside the
		// animation-driven searches.
		new Thread(new ScanTask(this)).start();
	}

	final void connectDevice() {
		// Asks the SDK to bind the device from DEV_ID using the credentials in user and pwd.
		camSdk.bindDevice(user, pwd, did);
	}

	/** 停止扫描 */
	private void stopScan() {
		// Reverses startScan; clearing the animation also ends the repeat-driven searches, since
		// they only fire on animation repeats.
		scanning = false;
		scanningImg.clearAnimation();
		scanningImg.setVisibility(View.GONE);
		int res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "string",
				"string_start") : R.string.string_start;
		btnStart.setText(getResources().getString(res_id));
		res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "drawable",
				"guide_around_start") : R.drawable.guide_around_start;
		btnStart.setBackgroundResource(res_id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the one scanQrCode uses for the external scanner.
		if (requestCode == 0) {
			// Cleared for any result so that goBack and scanQrCode work again.
			scanPending = false;
			if (resultCode == RESULT_OK) {
				String s;
				try {
					s = new String(data.getStringExtra("SCAN_RESULT")
							.getBytes(), "UTF-8");
					// Line breaks are removed so that a code spread over several lines parses as
					// one.
					s = s.trim().replaceAll("(\r\n|\r|\n|\n\r)", ""); // 去除字符串中的回车换行符号
					// Text after the first "ID:" is used, otherwise the whole text; for example
					// "ID:ABC123,Cam,AP02" gives the fields ABC123, Cam and AP02.
					String sub_s = s.contains("ID:") ? s.substring(s
							.indexOf("ID:") + 3) : s;

					String[] strs = sub_s.split(",");
					// Fewer than three comma fields is rejected; String.split drops trailing empty
					// fields, so "ABC123,Cam," yields only two and is rejected.
					if (strs.length < 3) {
						Toast.makeText(
								this,
								getResources()
										.getString(
												ResMode.isDynamic() ? ResUtil.getId(getApplication(), "string",
														"string_tips_id_format_err")
														: R.string.string_tips_id_format_err),
								Toast.LENGTH_SHORT).show();
						return;
					}

					// The first field is the device ID and the second its name; the third is only
					// counted.
					if (!isDeviceAdded(strs[0])) {
						adapter.addDevice(strs[0], strs[1]);
						if (adapter.getCount() > 0) {
							layoutScanned.setVisibility(View.VISIBLE);
							tvScanned.setText(adapter.getSummary());
							adapter.notifyDataSetChanged();
						}
						// Only a newly added device advances the wizard to step 2.
						step = 2;
						refreshHandler.sendEmptyMessage(0);
					} else {
						Toast.makeText(
								this,
								getResources()
										.getString(
												ResMode.isDynamic() ? ResUtil.getId(getApplication(), "string",
														"string_device_added")
														: R.string.string_device_added),
								Toast.LENGTH_SHORT).show();
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(
						this,
						getResources()
								.getString(
										ResMode.isDynamic() ? ResUtil.getId(getApplication(), "string",
												"string_input_id")
												: R.string.string_input_id),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 是否正在等待扫码结果 */
	private boolean scanPending = false;

	private void scanQrCode() {
		// The flag stops a second tap from launching another scanner while one is pending.
		if (!scanPending) {
			scanPending = true;

			int res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "string",
					"string_hqh_scan_qrcode")
					: R.string.string_hqh_scan_qrcode;
			String tips = getResources().getString(res_id);
			Toast.makeText(this, tips + "...", Toast.LENGTH_SHORT).show();
			// The cancel button is hidden for 2000 ms, blocking that way back while the scanner
			// opens.
			cancel.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					cancel.setVisibility(View.VISIBLE);
				}
			}, 2000);
			// The scanner is started through the ZXing SCAN intent action; if no installed app
			// handles it, the flag is reset so a later tap can try again.
			new Thread(new Runnable() {
				public void run() {
					String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
					Intent intent = new Intent(ACTION_SCAN);
					try {
						startActivityForResult(intent, 0);
					} catch (ActivityNotFoundException e) {
						// 未安装扫码程序
						scanPending = false;
					}
				}
			}).start();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press of a key hold is acted on; the method returns false for every
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
		}
		return false;
	}

	/** 返回操作 */
	private void goBack() {
		// Ignored while a QR scan result is pending. Otherwise a running scan is stopped and the
		// wizard steps back, for example 3 to 2 to 1, with one more press from step 1 closing the
		// activity.
		if (!scanPending) {
			if (scanning) {
				stopScan();
			}

			if (step == 1) {
				finish();
			} else {
				step--;
				refreshHandler.sendEmptyMessage(0);
			}
		}
	}

	/** 设备是否已添加过 */
	final boolean isDeviceAdded(String id) {
		// Returns true on the first match of the ID, checking the adapter's devices first and then
		// the already-added list.
		boolean isAdded = false;
		// 查找在列表中是否已存在
		for (DeviceInfo dev : adapter.getDevices()) {
			if (dev != null && dev.id.equals(id)) {
				isAdded = true;
				break;
			}
		}
		// 查找添加过的设备中是否已存在
		if (addedDevices != null && addedDevices.size() > 0) {
			for (DeviceInfo info : addedDevices) {
				if (info != null && info.id.equals(id)) {
					isAdded = true;
					System.out.println("===已添加 name=" + info.name + " id="
							+ info.id);
					break;
				}
			}
		}
		return isAdded;
	}

	protected void loadAddedDevices(String data) {
		// The list is replaced on each call; null data leaves it empty, and on a JSONException the
		// entries parsed before the failure are kept.
		addedDevices.clear();
		if (data != null) {
			try {
				// Expected shape is {"device_list":[{"name":..,"id":..,"type":..}]}; each entry is
				// marked as added.
				JSONObject jdata = new JSONObject(data);
				JSONArray jarr = jdata.getJSONArray("device_list");
				for (int i = 0; i < jarr.length(); i++) {
					JSONObject jobj = (JSONObject) jarr.opt(i);
					DeviceInfo dev = new DeviceInfo(this);
					dev.name = jobj.getString("name");
					dev.id = jobj.getString("id");
					dev.type = jobj.getString("type");
					dev.added = true;
					System.out.println("===get added device name=" + dev.name
							+ " id=" + dev.id);
					addedDevices.add(dev);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	final void parseDevices(String data) {
		try {
			// The "device" value holds '&'-separated IDs; for example "A1&B2" adds A1 and B2 with
			// empty names, unless either is already known.
			JSONObject jobj = new JSONObject(data);
			String devices = jobj.getString("device");
			if (devices != null && devices.length() != 0) {
				String[] strs = devices.split("&");
				for (int i = 0; i < strs.length; i++) {
					if (!isDeviceAdded(strs[i])) {
						adapter.addDevice(strs[i], "");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			System.out.println("===err=" + e.toString());
		}
	}

	/** 搜索设备 */
	private void searchDevices() {
		// The third argument is always passed empty here, as in the animation-driven searches.
		camSdk.searchDevices(user, pwd, "");
	}

	/** 提交设备 */
	private void submitDevices() {
		// Submission starts only when at least one device is selected and at least one listed
		// device is new.
		if (adapter.getSelectedCount() > 0) {
			if (adapter.getNewCount() > 0) {
				// Any earlier dialog is dismissed first, so pd refers to exactly one showing
				// dialog while SubmitDevicesTask runs.
				dismissProgress();
				pd = new ProgressDialog(this);
				pd.show();
				new Thread(new SubmitDevicesTask(
						this)).start();
			}
		}
	}

	private void showInputDialog() {
		final EditText et = new EditText(this);
		et.setSelection(et.length());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		int res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "string",
				"input_camera_id") : R.string.input_camera_id;
		builder.setTitle(getResources().getString(res_id));
		builder.setView(et)
				.setPositiveButton(
						getResources().getString(
								ResMode.isDynamic() ? ResUtil.getId(getApplication(), "string",
										"str_ok") : R.string.str_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// A blank or whitespace-only entry does nothing and leaves the
								// dialog closed.
								if (!et.getText().toString().trim().equals("")) {
									// 只填ID时名称为空
									String s = et.getText().toString().trim() + ",," + "AP02";
									String[] strs = s.split(",");
									if (strs.length < 3) {
										Toast.makeText(
												context,
												getResources()
														.getString(
																ResMode.isDynamic() ? ResUtil.getId(getApplication(), "string",
																		"string_tips_id_format_err")
																		: R.string.string_tips_id_format_err),
												Toast.LENGTH_SHORT).show();
										return;
									}

									if (!isDeviceAdded(strs[0])) {
										adapter.addDevice(strs[0], strs[1]);
										if (adapter.getCount() > 0) {
											layoutScanned
													.setVisibility(View.VISIBLE);
											tvScanned.setText(adapter.getSummary());
											adapter.notifyDataSetChanged();
										}

										// As with a QR code, only a newly added device advances
										// the wizard to step 2.
										step = 2;
										refreshHandler.sendEmptyMessage(0);
									} else {
										Toast.makeText(
												context,
												getResources()
														.getString(
																ResMode.isDynamic() ? ResUtil.getId(getApplication(), "string",
																		"string_device_added")
																		: R.string.string_device_added),
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						})
				.setNegativeButton(
						getResources().getString(
								ResMode.isDynamic() ? ResUtil.getId(getApplication(), "string",
										"str_cancel") : R.string.str_cancel),
						null);
		builder.create().show();
	}

	/**
	 * Handles status codes by msg.what: -10 locks the screen into scanning, -11 clears tvStep, -13
	 * does nothing and -14 shows msg.obj in tvStepRight, so a -14 message needs a non-null obj.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == -10) {
				int res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "string",
						"string_scanning")
						: R.string.string_scanning;
				tvStepRight.setText(getResources().getString(res_id));
				res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "string",
						"string_step_left_2")
						: R.string.string_step_left_2;
				tvStepLeft.setText(getResources().getString(res_id));
				// 设置按钮为不可用
				btnStart.setBackgroundResource(0);
				btnStart.setEnabled(false);
				cancel.setVisibility(View.GONE);
				scanning = true;
			} else if (msg.what == -11) {
				tvStep.setText("");
			} else if (msg.what == -13) {

			} else if (msg.what == -14) {
				tvStepRight.setText(msg.obj.toString());
			}
			// Returning true marks every message as handled, including unknown codes.
			return true;
		}
	});

	/**
	 * Redraws the screen for the current step; any message triggers it and its content is ignored.
	 * A step value outside 1 to 3 leaves the views unchanged apart from the step 1 checks below.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (step) {
			case 1:
				int res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
						"step_1") : R.id.step_1;
				findViewById(res_id).setVisibility(View.VISIBLE);
				res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
						"step_2") : R.id.step_2;
				findViewById(res_id).setVisibility(View.GONE);
				res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
						"step_3") : R.id.step_3;
				findViewById(res_id).setVisibility(View.GONE);

				res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "drawable",
						"wifi_red_1") : R.drawable.wifi_red_1;
				tvStep.setBackgroundResource(res_id);

				// 步骤一
				res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "string",
						"string_step_1_1") : R.string.string_step_1_1;
				tvStepLeft.setText(getResources().getString(res_id));
				res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "string",
						"string_step_1_2") : R.string.string_step_1_2;
				tvStepRight.setText(getResources().getString(res_id));
				res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "string",
						"string_step_1_3") : R.string.string_step_1_3;
				tvOperating.setText(getResources().getString(res_id));

				layoutScanned.setVisibility(View.GONE);

				res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "string",
						"string_start") : R.string.string_start;
				btnStart.setText(getResources().getString(res_id));
				res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "drawable",
						"guide_around_start") : R.drawable.guide_around_start;
				btnStart.setBackgroundResource(res_id);

				cancel.setVisibility(View.VISIBLE);
				break;
			case 2:
				res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
						"step_1") : R.id.step_1;
				findViewById(res_id).setVisibility(View.GONE);
				res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
						"step_2") : R.id.step_2;
				findViewById(res_id).setVisibility(View.VISIBLE);
				res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
						"step_3") : R.id.step_3;
				findViewById(res_id).setVisibility(View.GONE);

				res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "drawable",
						"wifi_red_2") : R.drawable.wifi_red_2;
				tvStep.setBackgroundResource(res_id);

				// 步骤二
				res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "string",
						"string_step_2_1") : R.string.string_step_2_1;
				tvStepLeft.setText(getResources().getString(res_id));
				res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "string",
						"string_step_2_2") : R.string.string_step_2_2;
				tvStepRight.setText(getResources().getString(res_id));
				res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "string",
						"string_step_2_3") : R.string.string_step_2_3;
				tvOperating.setText(getResources().getString(res_id));

				res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "drawable",
						"device_thumb") : R.drawable.device_thumb;
				iv_dot.setImageResource(res_id);

				// In step 2 the start button loses its image.
				btnStart.setBackgroundResource(0);
				break;
			case 3:
				res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
						"step_1") : R.id.step_1;
				findViewById(res_id).setVisibility(View.GONE);
				findViewById(ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
						"step_2") : R.id.step_2)
						.setVisibility(View.GONE);
				findViewById(ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
						"step_3") : R.id.step_3)
						.setVisibility(View.VISIBLE);

				res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "drawable",
						"wifi_red_3") : R.drawable.wifi_red_3;
				tvStep.setBackgroundResource(res_id);
				res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "id",
						"btn_start") : R.id.btn_start;
				findViewById(res_id).setBackgroundResource(0);

				// 步骤三
				res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "string",
						"string_step_3_1") : R.string.string_step_3_1;
				tvStepLeft.setText(getResources().getString(res_id));
				res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "string",
						"string_step_3_2") : R.string.string_step_3_2;
				tvStepRight.setText(getResources().getString(res_id));
				res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "string",
						"string_step_3_3") : R.string.string_step_3_3;
				tvOperating.setText(getResources().getString(res_id));

				res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "drawable",
						"device_thumb") : R.drawable.device_thumb;
				iv_dot.setImageResource(res_id);
				break;
			}

			// Back on step 1, the scanned banner stays only if the adapter still lists devices.
			if (step == 1) {
				if (adapter.getCount() == 0) {
					layoutScanned.setVisibility(View.GONE);
				}
				showCount = 0;
			}
		}
	};

	@Override
	public void onCameraStatus(int msgType, String strDid, int param) {
		// The SDK status type becomes msg.what and the device ID msg.obj; param is dropped.
		// CameraStatusHandler receives this activity.
		Message msg = cameraHandler.obtainMessage(msgType, 0, 0, strDid);
		cameraHandler.sendMessage(msg);
	}

	private Handler cameraHandler = new CameraStatusHandler(this);

	@Override
	public void onCameraFound(int type, String cameraMac, String cameraName,
			String cameraId, String cameraAddr, int param) {
		// The four camera strings travel in one map as msg.obj with what 2, the only code
		// addCameraHandler handles.
		final Map<String, String> map = new HashMap<String, String>();
		map.put("camera_mac", cameraMac);
		map.put("camera_name", cameraName);
		map.put("cameraid", cameraId);
		map.put("camera_addr", cameraAddr);
		Message msg = addCameraHandler.obtainMessage();
		msg.what = 2;
		msg.obj = map;
		addCameraHandler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	Handler addCameraHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				// In dynamic resource mode found cameras are ignored.
				if (ResMode.isDynamic()) {
					return;
				}
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>) msg.obj;
				String camera_mac = map.get("camera_mac");
				String camera_name = map.get("camera_name");
				String camera_id = map.get("cameraid");
				// Concatenating with "" turns a null MAC into the text "null" instead of passing
				// null.
				String camera_info = "" + camera_mac;

				// A camera is skipped when its name or ID is null, the text "null" or empty.
				if (camera_name == null || camera_id == null) {
					return;
				}
				if (camera_name.equals("null") || camera_id.equals("null")) {
					return;
				}
				if (camera_name.equals("") || camera_id.equals("")) {
					return;
				}

				adapter.addDevice(camera_info, camera_id);
			}
		}
	};

	final void parseChildDevices(String data) {
		try {
			// 缺少 mcu_id 时抛出异常，不再解析
			new JSONObject(data).getString("mcu_id");
			// For example {"mcu_id":"M","child_dev":"C1&C2"} adds C1 and C2 with empty names,
			// unless either is already known.
			String childDevices = new JSONObject(data).getString("child_dev");
			System.out.println("===device=" + childDevices);
			if (childDevices.length() > 0) {
				String[] strs = childDevices.split("&");
				for (int i = 0; i < strs.length; i++) {
					if (!isDeviceAdded(strs[i])) {
						adapter.addDevice(strs[i], "");
					}
				}
				// The banner is updated only while on step 1; the list is refreshed in any step.
				if (step == 1 && adapter.getCount() > 0) {
					layoutScanned.setVisibility(View.VISIBLE);
					tvScanned.setText(adapter.getSummary());
				}
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更改名称操作
	 * 
	 * @param info 设备信息
	 */
	private void renameDevice(final DeviceInfo info) {
		// The field starts with the current name and the cursor at its end, so info.name must be
		// non-null.
		final EditText et = new EditText(this);
		et.setText(info.name);
		et.setSelection(info.name.length());
		// Input beyond 16 characters is cut off by the filter.
		InputFilter[] filters = { new InputFilter.LengthFilter(16) }; // 限制字符个数不得超过16
		et.setFilters(filters);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		int res_id = ResMode.isDynamic() ? ResUtil.getId(getApplication(), "string",
				"string_hqh_input_camera_name")
				: R.string.string_hqh_input_camera_name;
		builder.setMessage(getResources().getString(res_id))
				.setView(et)
				.setPositiveButton(
						getResources().getString(
								ResMode.isDynamic() ? ResUtil.getId(getApplication(), "string",
										"str_ok") : R.string.str_ok),
						new RenameDialogListener(this, et, info))
				.setNegativeButton(
						getResources().getString(
								ResMode.isDynamic() ? ResUtil.getId(getApplication(), "string",
										"str_cancel") : R.string.str_cancel),
						null);
		builder.create().show();
	}

	/** 消除进度条 */
	final void dismissProgress() {
		// Safe to call when no dialog exists; resetting pd to null makes repeated calls do
		// nothing.
		if (pd != null) {
			pd.cancel();
			pd = null;
		}
	}
}
