package jp.selvedex.toyota.recommend;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import host.FileServer;
import host.Start;
import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.SettingsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With the server out of reach, the first run keeps the shipped list. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueOfflineTest {

	@Test
	public void shippedListWhenTheServerIsOutOfReach() throws Exception {
		FileServer.unreachable();
		Application app = RuntimeEnvironment.getApplication();
		Start.bindService();
		SettingsTest.firstRunDone(app);
		Activity gate = Start.launch();
		Start.frames(gate, 2000);
		Start.away(gate);
		assertEquals("6", ((TextView) gate.findViewById(R.id.RecommendCountS_Setting)).getText().toString());
		assertEquals("2024-05-01", Recommend.getKeyValue(app, "commitdate").substring(0, 10));
	}
}
