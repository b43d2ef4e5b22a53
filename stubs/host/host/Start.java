/*
 * The start of the app under Robolectric, which is its host (the phone) here. Robolectric creates
 * the manifest's Application; this class does the phone's part: it binds ExtScreenService's binder
 * for the service's bind intent, as the phone would, then launches the manifest's MAIN/LAUNCHER
 * activity through the launcher intent and writes what the screen shows to target/start/
 * (view-tree.txt and screen.png). It calls no project method itself.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class Start {
	public static final String SERVICE_ACTION = "toyota.aamservice.extscreen";

	/** The phone's part: the service bound for its bind intent. Returns the service's controller. */
	@SuppressWarnings("unchecked")
	public static ServiceController<?> bindService() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Intent bind = new Intent(SERVICE_ACTION).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveService(bind, 0);
		ComponentName component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
		bind.setPackage(null).setComponent(component);
		Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(component.getClassName());
		ServiceController<?> controller = Robolectric.buildService(type, bind).create();
		IBinder binder = controller.get().onBind(bind);
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, binder);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// Connections made before the service was there get it now, as the phone delivers them.
		for (ServiceConnection connection : Shadows.shadowOf(app).getBoundServiceConnections()) {
			connection.onServiceConnected(component, binder);
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Launches the launcher activity as the home screen would. */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void start() throws Exception {
		bindService();
		Activity activity = launch();
		File dir = new File("target/start");
		dir.mkdirs();
		View root = activity.getWindow().getDecorView();
		StringBuilder tree = new StringBuilder(activity.getClass().getName()).append('\n');
		dump(root, 0, tree);
		try (FileOutputStream out = new FileOutputStream(new File(dir, "view-tree.txt"))) {
			out.write(tree.toString().getBytes(StandardCharsets.UTF_8));
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("start: " + activity.getClass().getName() + " shown; wrote " + dir.getAbsolutePath() + "/view-tree.txt and screen.png");
	}

	private static void dump(View view, int depth, StringBuilder out) throws IOException {
		out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (RuntimeException e) {
				out.append(" #").append(view.getId());
			}
		}
		if (view instanceof android.widget.TextView) {
			out.append(" \"").append(((android.widget.TextView) view).getText()).append('"');
		}
		out.append(view.getVisibility() == View.VISIBLE ? "" : " (hidden)").append('\n');
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				dump(((ViewGroup) view).getChildAt(i), depth + 1, out);
			}
		}
	}
}
