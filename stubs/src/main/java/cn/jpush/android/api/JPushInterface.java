// Stand-in for the JPush push-notification SDK: there is no push service here, so nothing registers.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static void init(Context context) {
	}

	public static void resumePush(Context context) {
	}
}
