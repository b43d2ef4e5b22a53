/*
 * Focus start and stop callbacks, posted on the main thread.
 */
package jp.selvedex.toyota.aamkit;

public interface IExtAppFocusListener {
	void onStartFocus();
	void onStopFocus();
}
