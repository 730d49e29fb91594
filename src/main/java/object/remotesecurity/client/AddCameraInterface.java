/*
 * Receives each camera that BridgeService.onSearchResult reports, with the SDK's search fields
 * passed on unchanged.
 */
package object.remotesecurity.client;

/** 搜索到摄像头时的回调 */
public interface AddCameraInterface {

	void onCameraFound(int type, String cameraMac, String cameraName,
			String cameraId, String cameraAddr, int param);
}
