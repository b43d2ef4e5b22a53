package jp.selvedex.toyota.aamkit.replydata;

/**
 * The reply to the head unit's track setting request: which TYPE_TRACK_* items the player sends.
 */
public class TrackSettingInfoReplyData {
	public int[] supportedTypes = new int[0];
}
