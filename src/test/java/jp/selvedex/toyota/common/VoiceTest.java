package jp.selvedex.toyota.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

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

	static Bundle results(String... texts) {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(texts)));
		return bundle;
	}

	static String title(AlertDialog dialog) {
		return String.valueOf(Shadows.shadowOf(dialog).getTitle());
	}

	@Test
	public void phoneMicrophone() throws Exception {
		Start.bindService();
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		VoiceRecognitionTools tools = VoiceRecognitionTools.getInstance();
		tools.InitResource(caller);
		List<String> heard = new ArrayList<String>();
		tools.RegisterTextListener(heard::add);

		// no recognition service or voice search on the phone: the code's "unavailable" dialog
		tools.StartVoiceRecognition();
		assertEquals(caller.getString(R.string.STR_01_08_01_ID_26), title((AlertDialog) ShadowDialog.getLatestDialog()));
		ShadowDialog.getLatestDialog().dismiss();
		Start.installVoiceSearch();

		// one result goes straight to the listener
		tools.StartVoiceRecognition();
		assertEquals(5, Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent()
				.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
		Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results("coffee"));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("coffee"), heard);

		// two results: the chooser, and the one picked
		tools.StartVoiceRecognition();
		Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results("park", "bark"));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(caller.getString(R.string.STR_01_08_01_ID_10), title(chooser));
		android.widget.ListView choices = chooser.findViewById(R.id.content_listview);
		Shadows.shadowOf(choices).populateItems();
		choices.performItemClick(choices.getChildAt(1), 1, 1);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("coffee", "bark"), heard);

		// silence: the watchdog ends it with the code's message
		tools.StartVoiceRecognition();
		Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnReadyForSpeech(new Bundle());
		Start.frames(caller, 15500);
		Thread.sleep(200);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(caller.getString(R.string.STR_01_08_01_ID_07), title((AlertDialog) ShadowDialog.getLatestDialog()));
	}
}
