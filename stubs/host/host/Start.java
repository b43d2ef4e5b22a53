/*
 * The start of the app under Robolectric, which is its host (the phone) here. Robolectric creates
 * the manifest's Application; this class does the phone's part: Bluetooth on, its media store
 * (MediaStoreStandIn) and calendar (CalendarStandIn), the running task and
 * usage events that follow the resumed activity, activities that the app starts launched, and
 * ExtScreenService's binder bound for the service's bind intent, as the phone would; then it launches the manifest's MAIN/LAUNCHER
 * activity through the launcher intent, connects the head unit's stand-in, and writes what the screen
 * then shows to target/start/
 * (screen.txt and screen.png). It calls no project method itself.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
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
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class Start {
	public static final String SERVICE_ACTION = "toyota.aamservice.extscreen";
	/** The phone's own keyboard. */
	static final String PHONE_KEYBOARD = "com.android.inputmethod.latin/.LatinIME";
	/** The colour of the icons of the apps that installApp installs. */
	public static final int APP_ICON_COLOR = 0xFF43A047;

	/** The phone's part: Bluetooth on, tasks followed, the service bound. Returns the service's controller. */
	@SuppressWarnings("unchecked")
	public static ServiceController<?> bindService() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		app.registerActivityLifecycleCallbacks(new Foreground());
		Robolectric.setupContentProvider(MediaStoreStandIn.class, android.provider.MediaStore.AUTHORITY);
		Robolectric.setupContentProvider(CalendarStandIn.class, android.provider.CalendarContract.AUTHORITY);
		Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("jp");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, PHONE_KEYBOARD);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, PHONE_KEYBOARD);
		Shadows.shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
				app.getResources().getDrawable(app.getApplicationInfo().icon, null));
		Intent bind = new Intent(SERVICE_ACTION).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveService(bind, 0);
		ComponentName component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
		bind.setPackage(null).setComponent(component);
		Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(component.getClassName());
		ServiceController<?> controller = Robolectric.buildService(type, bind).create();
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = component;
		running.process = app.getPackageName();
		running.started = true;
		running.activeSince = android.os.SystemClock.elapsedRealtime();
		running.clientCount = 1;
		Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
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
		return show(launcher);
	}

	/** Launches an activity that the app asked for, as the phone would. */
	public static Activity launch(Intent intent) {
		return show(intent);
	}

	private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> SHOWN =
			new java.util.HashMap<Activity, org.robolectric.android.controller.ActivityController<?>>();

	private static Activity show(Intent intent) {
		org.robolectric.android.controller.ActivityController<?> controller = Robolectric.buildActivity(activityClass(intent), intent).setup();
		SHOWN.put(controller.get(), controller);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** The user leaves the activity for another app and comes back to it. */
	public static void away(Activity activity) {
		SHOWN.get(activity).pause().stop().restart().start().resume();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Installs another app on the phone: its label, an advanced-mode meta-data flag, and a launcher
	 * activity when launchable.
	 */
	public static void installApp(String packageName, String label, boolean advancedMode, boolean launchable) {
		Application app = RuntimeEnvironment.getApplication();
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.uid = 10000 + Math.abs(packageName.hashCode() % 10000);
		info.applicationInfo.metaData = new android.os.Bundle();
		info.applicationInfo.metaData.putBoolean("pioneer_supported_aam_T", advancedMode);
		org.robolectric.shadows.ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
		pm.installPackage(info);
		Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		icon.eraseColor(APP_ICON_COLOR);
		pm.setApplicationIcon(packageName, new android.graphics.drawable.BitmapDrawable(app.getResources(), icon));
		if (launchable) {
			ComponentName main = new ComponentName(packageName, packageName + ".Main");
			pm.addActivityIfNotPresent(main);
			android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			pm.addIntentFilterForActivity(main, filter);
		}
	}

	/** Launches the activity that the app started last, as the phone's activity manager would. */
	public static Activity launchStarted() {
		Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		return show(intent);
	}

	/** The phone's speech recognition: a recognition service and a web search with its voice details. */
	public static void installVoiceSearch() {
		Application app = RuntimeEnvironment.getApplication();
		org.robolectric.shadows.ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
		ComponentName service = new ComponentName("com.example.voicesearch", "com.example.voicesearch.Recognizer");
		pm.addServiceIfNotPresent(service);
		pm.addIntentFilterForService(service, new android.content.IntentFilter(android.speech.RecognitionService.SERVICE_INTERFACE));
		ComponentName search = new ComponentName("com.example.voicesearch", "com.example.voicesearch.Search");
		android.content.pm.ActivityInfo info = pm.addActivityIfNotPresent(search);
		info.metaData = new android.os.Bundle();
		info.metaData.putString(android.speech.RecognizerIntent.DETAILS_META_DATA, "com.example.voicesearch.Details");
		android.content.IntentFilter filter = new android.content.IntentFilter(android.speech.RecognizerIntent.ACTION_WEB_SEARCH);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(search, filter);
	}

	/** The running task and the usage events follow the resumed activity. */
	static class Foreground extends ActivityLifecycleAdapter {
		@Override
		public void onActivityResumed(Activity activity) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = task.baseActivity = activity.getComponentName();
			Shadows.shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
			Shadows.shadowOf((UsageStatsManager) activity.getSystemService(Context.USAGE_STATS_SERVICE))
					.addEvent(activity.getPackageName(), System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
		}
	}

	static class ActivityLifecycleAdapter implements Application.ActivityLifecycleCallbacks {
		public void onActivityCreated(Activity activity, android.os.Bundle state) { }
		public void onActivityStarted(Activity activity) { }
		public void onActivityResumed(Activity activity) { }
		public void onActivityPaused(Activity activity) { }
		public void onActivityStopped(Activity activity) { }
		public void onActivitySaveInstanceState(Activity activity, android.os.Bundle state) { }
		public void onActivityDestroyed(Activity activity) { }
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
		FileServer.start();
		bindService();
		Activity activity = launch();
		HeadUnit headUnit = new HeadUnit();
		headUnit.connect();
		for (int i = 0; i < 100 && headUnit.last(jp.selvedex.toyota.aamservice.protocol.SmartPhoneProtocolMachine.SEND_INIT_END_ACCESSORY) == null; i++) {
			frames(activity, 100);
		}
		System.out.println("start: " + activity.getClass().getName() + " shown; wrote " + write(activity, "screen"));
	}

	/** Lets time pass on the phone for millis, drawing the activity's window a frame each 50 ms, as its screen would. */
	public static void frames(Activity activity, long millis) {
		View root = activity.getWindow().getDecorView();
		Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		for (long t = 0; t < millis; t += 50) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			root.draw(new Canvas(frame));
		}
	}

	/** Writes what the activity's window shows to target/start/NAME.txt (view tree) and NAME.png. */
	public static String write(Activity activity, String name) throws IOException {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		File dir = new File("target/start");
		dir.mkdirs();
		View root = activity.getWindow().getDecorView();
		StringBuilder tree = new StringBuilder(activity.getClass().getName()).append('\n');
		dump(root, 0, tree);
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".txt"))) {
			out.write(tree.toString().getBytes(StandardCharsets.UTF_8));
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return dir.getAbsolutePath() + "/" + name + ".txt and " + name + ".png";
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
