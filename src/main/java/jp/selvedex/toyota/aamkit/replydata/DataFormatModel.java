/*
 * Turns the kit's reply objects into raw byte bodies. Setting info becomes one byte per supported
 * type, and track info becomes either a four-byte elapsed time or UTF-8 text. A null input gives
 * null.
 */
package jp.selvedex.toyota.aamkit.replydata;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import jp.selvedex.toyota.aamkit.ToyotaAdvancedAppModeKit;

/**
 * Formats the kit's track replies into the bodies that the service sends to the head unit.
 */
public class DataFormatModel {

	public static byte[] formatTrackSettingInfoReplyData(TrackSettingInfoReplyData data) {
		if (data == null || data.supportedTypes == null) {
			return null;
		}
		byte[] body = new byte[data.supportedTypes.length];
		for (int i = 0; i < body.length; i++) {
			// The cast keeps only the low byte of each type, so a type of 257 would be sent as 1.
			body[i] = (byte) data.supportedTypes[i];
		}
		return body;
	}

	public static byte[] formatTrackInfoReplyData(int trackType, TrackInfoReplyDataBase data) {
		if (data == null) {
			return null;
		}
		if (trackType == ToyotaAdvancedAppModeKit.TYPE_TRACK_ELAPSED_TIME) {
			// ByteBuffer is big-endian by default, so an elapsed time of 75 seconds becomes 00 00
			// 00 4B.
			return ByteBuffer.allocate(4).putInt(data.elapsedTime).array();
		}
		// Every other track type sends the text, and null text yields a null body.
		return data.text == null ? null : data.text.getBytes(StandardCharsets.UTF_8);
	}
}
