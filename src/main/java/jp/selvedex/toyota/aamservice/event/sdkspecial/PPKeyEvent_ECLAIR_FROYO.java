package jp.selvedex.toyota.aamservice.event.sdkspecial;

import jp.selvedex.toyota.aamservice.event.PPKeyEvent;

/**
 * The Eclair/Froyo key event: the base PPKeyEvent layout.
 */
public class PPKeyEvent_ECLAIR_FROYO extends PPKeyEvent {
}
