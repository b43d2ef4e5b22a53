package jp.selvedex.toyota.aamservice.app;

import android.app.Application;

/**
 * Customized application context of the UI.
 *
 * You can store the global variables.
 */
public class ExtScreenEventApp extends Application {

    // Preference storage file name
    public static final String SharedPreferenceName = "jp.appradio.extdevice.service";

    /**
     * Initialize the application, it will be called when application starts.
     */
    @Override
    public void onCreate() {
        // Only calls the framework. Any global setup added here runs before activities, services
        // and receivers are created.
        super.onCreate();
    }
}
