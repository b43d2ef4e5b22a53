package jp.selvedex.toyota.aamservice.event.sdkspecial;

import jp.selvedex.toyota.aamservice.event.PPKeyEvent;

/**
 * The Gingerbread key event: its layout is the base PPKeyEvent's.
 */
public class PPKeyEvent_GINGERBREAD extends PPKeyEvent {
}
