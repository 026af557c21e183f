// Stand-in for JPush's JPushInterface (cn.jpush.android.api), written from this app's calls
// (MyReceiver, MessageListActivity). There is no push service: the action names match the
// <receiver> filter in AndroidManifest.xml, so a broadcast sent as the service would send it
// reaches MyReceiver.
package cn.jpush.android.api;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	/** The JSON extras of a push message. */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
}
