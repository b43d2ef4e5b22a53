package jp.selvedex.toyota.aamkit.replydata;

/**
 * One track item for the head unit: the text of a title, artist or album, or the elapsed time in
 * seconds for TYPE_TRACK_ELAPSED_TIME.
 */
public class TrackInfoReplyDataBase {
	public String text = null;
	public int elapsedTime = 0;
}
