/*
 * Looks up the id in the app's own package; getIdentifier returns 0 when no resource of that name
 * and type exists.
 */
package remotesecurity.client.util;

import android.content.Context;

/** 按名称查找资源 id */
public class ResUtil {

	public static int getId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
