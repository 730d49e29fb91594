/*
 * Callers use this flag to choose between ResUtil name lookup and compiled R ids; it starts false.
 */
package remotesecurity.client.util;

/** 资源模式：动态时按名称查找资源，否则用 R */
public class ResMode {

	private static boolean dynamic = false;

	public static boolean isDynamic() {
		return dynamic;
	}
}
