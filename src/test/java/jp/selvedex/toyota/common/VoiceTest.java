/*
 * Tests the voice helper on the phone's own microphone and provides the helpers that
 * VoiceHeadUnitTest reuses. The test covers four cases in order: the unavailable dialog and its
 * retry, a single result handed to the listener, a chooser for several results, and the end of a
 * silent session. The helpers build recognizer result bundles, read the newest dialog's title and
 * which state views are visible, and collect the texts the helper hands on. The case order matters
 * because voice search is installed only after the unavailable case.
 */
package jp.selvedex.toyota.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Start;
import jp.selvedex.toyota.AppMenu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** The voice helper on the phone's microphone: no recognizer, one result, a choice of results, silence. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

	/**
	 * The texts go under RESULTS_RECOGNITION as a recognizer's onResults bundle carries them. For
	 * example, results("park", "bark") gives a two-entry list that leads to the chooser.
	 */
	static Bundle results(String... texts) {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(texts)));
		return bundle;
	}

	static String title(AlertDialog dialog) {
		return String.valueOf(Shadows.shadowOf(dialog).getTitle());
	}

	/** The state views that the dialog shows. */
	static List<Integer> shown(AlertDialog dialog) {
		// The ids are checked in this fixed order, so the list compares stably. Each id must exist
		// in the dialog's layout, or findViewById gives null and the call throws. isShown also
		// requires every ancestor to be visible.
		List<Integer> shown = new ArrayList<Integer>();
		for (int id : new int[] { R.id.contentmic, R.id.contentphone, R.id.contentcaution, R.id.content_progressBar, R.id.content_listview }) {
			if (dialog.findViewById(id).isShown()) {
				shown.add(id);
			}
		}
		return shown;
	}

	/** The helper set up for the caller, as the README shows; the texts that it hands on. */
	static List<String> heard(VoiceRecognitionTools tools, Activity caller) {
		tools.InitResource(caller);
		// Texts are added in arrival order across sessions, so callers compare the whole list, for
		// example ["coffee", "bark"] after two sessions.
		final List<String> heard = new ArrayList<String>();
		tools.RegisterTextListener(new VoiceRecognitionTools.TextListener() {
			@Override
			public void onTextChange(String text) {
				heard.add(text);
			}
		});
		return heard;
	}

	static AlertDialog latest() {
		// Idling the main looper first runs any dialog work the helper has posted, so the dialog
		// read next is the current one.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void phoneMicrophone() throws Exception {
		Start.bindService();
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		VoiceRecognitionTools tools = VoiceRecognitionTools.getInstance();
		List<String> heard = heard(tools, caller);

		// no recognition service or voice search on the phone: the code's "unavailable" dialog, with
		// its caution image and a button that tries again
		tools.StartVoiceRecognition();
		// Voice search is not installed yet, so starting a session gives the unavailable dialog.
		AlertDialog unavailable = latest();
		assertEquals(caller.getString(R.string.STR_01_08_01_ID_26), title(unavailable));
		assertEquals(Arrays.asList(R.id.contentcaution), shown(unavailable));
		Button retry = unavailable.getButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(caller.getString(R.string.STR_01_08_01_ID_21), retry.getText().toString());
		retry.performClick();
		// Retry builds a new dialog instead of re-showing the old one. The new dialog shows the
		// same unavailable title because voice search is still missing until it is installed
		// below.
		assertNotSame(unavailable, latest());
		assertEquals(caller.getString(R.string.STR_01_08_01_ID_26), title(latest()));
		latest().dismiss();
		Start.installVoiceSearch();

		// one result goes straight to the listener
		tools.StartVoiceRecognition();
		// The recognizer intent asks for up to five results.
		assertEquals(5, Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent()
				.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
		Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnEndOfSpeech();
		// After end of speech and before the results arrive, only the progress bar is shown.
		assertEquals(Arrays.asList(R.id.content_progressBar), shown(latest())); // recognizing
		Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results("coffee"));
		// Idling lets work posted to the main looper run before heard is checked.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("coffee"), heard);

		// two results: the chooser, and the one picked
		tools.StartVoiceRecognition();
		// With two results, the helper shows a chooser instead of handing a text straight on.
		Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results("park", "bark"));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(caller.getString(R.string.STR_01_08_01_ID_10), title(chooser));
		assertEquals(Arrays.asList(R.id.content_listview), shown(chooser));
		android.widget.ListView choices = chooser.findViewById(R.id.content_listview);
		// populateItems creates the row views, so getChildAt can return them. Position 1 is the
		// second entry, "bark", which is the one the listener receives.
		Shadows.shadowOf(choices).populateItems();
		choices.performItemClick(choices.getChildAt(1), 1, 1);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("coffee", "bark"), heard);

		// silence: the watchdog ends it with the code's message
		tools.StartVoiceRecognition();
		Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnReadyForSpeech(new Bundle());
		assertEquals(caller.getString(R.string.STR_01_08_01_ID_03), title(latest())); // speak into the phone
		assertEquals(Arrays.asList(R.id.contentphone), shown(latest()));
		// The frames step and a real 200 ms sleep let the silence watchdog fire, after which the
		// dialog shows the ID_07 title and the caution image.
		Start.frames(caller, 15500);
		Thread.sleep(200);
		assertEquals(caller.getString(R.string.STR_01_08_01_ID_07), title(latest()));
		assertEquals(Arrays.asList(R.id.contentcaution), shown(latest()));
	}
}
