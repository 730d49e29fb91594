/*
 * Keeps one static listener and forwards every search result to it. A later setAddCameraInterface
 * call replaces the earlier listener. Results that arrive while no listener is set, or after it is
 * set to null, are dropped.
 */
package object.remotesecurity.client;

/** 把摄像头 SDK 的搜索结果转交给登记的界面 */
public class BridgeService {

	private static AddCameraInterface addCameraInterface;

	public static void setAddCameraInterface(AddCameraInterface addCameraInterface) {
		BridgeService.addCameraInterface = addCameraInterface;
	}

	/** SDK 每搜索到一个摄像头调用一次 */
	public static void onSearchResult(int type, String cameraMac, String cameraName,
			String cameraId, String cameraAddr, int param) {
		if (addCameraInterface != null) {
			addCameraInterface.onCameraFound(type, cameraMac, cameraName, cameraId,
					cameraAddr, param);
		}
	}
}
