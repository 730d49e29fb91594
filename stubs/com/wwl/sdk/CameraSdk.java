package com.wwl.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import object.remotesecurity.client.BridgeService;
import object.remotesecurity.client.callback.CameraStatusCallback;

/**
 * Stand-in for the camera vendor's SDK and the cameras it reaches. The cameras around are the
 * system property camerasdk.devices: entries mac,name,id,addr separated by ';'. Answers come
 * later on the main looper, as a network answer would.
 */
public class CameraSdk {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final CameraStatusCallback callback;

	public CameraSdk(Context context, CameraStatusCallback callback) {
		this.callback = callback;
	}

	/** Hands each camera around to BridgeService. */
	public void searchDevices(String user, String pwd, String filter) {
		for (final String[] camera : camerasAround()) {
			handler.post(new Runnable() {
				public void run() {
					BridgeService.onSearchResult(0, camera[0], camera[1], camera[2], camera[3], 0);
				}
			});
		}
	}

	/** Online when did is the id or the mac of a camera around, else not reachable. */
	public void bindDevice(String user, String pwd, final String did) {
		int status = CameraStatusCallback.STATUS_NOT_REACHABLE;
		for (String[] camera : camerasAround()) {
			if (camera[0].equals(did) || camera[2].equals(did)) {
				status = CameraStatusCallback.STATUS_ONLINE;
			}
		}
		final int answer = status;
		handler.post(new Runnable() {
			public void run() {
				callback.onCameraStatus(answer, did, 0);
			}
		});
	}

	private static String[][] camerasAround() {
		String setting = System.getProperty("camerasdk.devices", "").trim();
		if (setting.length() == 0) {
			return new String[0][];
		}
		String[] entries = setting.split(";");
		String[][] cameras = new String[entries.length][];
		for (int i = 0; i < entries.length; i++) {
			cameras[i] = entries[i].trim().split(",", 4);
		}
		return cameras;
	}
}
