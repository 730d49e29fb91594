/*
 * These are the status codes passed to onCameraStatus. CameraStatusHandler treats any code other
 * than STATUS_ONLINE as offline.
 */
package object.remotesecurity.client.callback;

/** 摄像头状态回调 */
public interface CameraStatusCallback {

	/** 在线 */
	int STATUS_ONLINE = 1;
	/** 无法连接 */
	int STATUS_NOT_REACHABLE = 2;

	void onCameraStatus(int msgType, String strDid, int param);
}
