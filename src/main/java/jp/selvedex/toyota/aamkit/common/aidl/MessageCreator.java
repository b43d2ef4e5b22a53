package jp.selvedex.toyota.aamkit.common.aidl;

import android.os.Message;
import android.view.InputEvent;

/**
 * Wraps the input events that ride the Messenger channel from the service to a kit client.
 */
public class MessageCreator {

	public static Message obtainMessage(int what, InputEvent event) {
		return Message.obtain(null, what, event);
	}

	public static InputEvent getObjectFromMessage(Message msg) {
		return (InputEvent) msg.obj;
	}
}
