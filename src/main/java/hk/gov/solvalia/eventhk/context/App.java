/*
 * Application subclass that installs MultiDex while the base context is attached. In onCreate it
 * logs whether two classes can be loaded, then saves the application context in a static field for
 * getAppContext. Load failures are only logged and never stop startup.
 */
package hk.gov.solvalia.eventhk.context;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

public class App extends Application {

    private static Context appContext;

    private static final String TAG = "App";

    @Override
    public void onCreate() {
        super.onCreate();

        ClassLoader cl = getClassLoader();

        try {
            // Class.forName resolves with this class's own loader, while the MainActivity check
            // below goes through getClassLoader().
            Class<?> clazz = Class.forName("com.slidingmenu.lib.app.SlidingFragmentActivity");
            Log.i("ClassCheck", "SlidingFragmentActivity FOUND");
        } catch (ClassNotFoundException e) {
            Log.e("ClassCheck", "SlidingFragmentActivity MISSING", e);
        }


        Log.d("CLASSLOADER", "Parent: " + cl.getParent());

        try {
            Class<?> mainActivityClass = cl.loadClass("hk.gov.solvalia.eventhk.activity.MainActivity");
            Log.d("CLASSLOADER", "MainActivity loaded: " + mainActivityClass);
        } catch (ClassNotFoundException e) {
            Log.e("CLASSLOADER", "Failed loading MainActivity", e);
        }


        // Set last, so getAppContext returns null until onCreate reaches this line.
        appContext = getApplicationContext();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext and before onCreate, so classes held in secondary dex
        // files can be loaded by the checks in onCreate.
        MultiDex.install(this);
    }

    public static App getInstance(Context context) {
        // Throws ClassCastException if the application context is not an App.
        return (App) context.getApplicationContext();
    }

    public static Context getAppContext() {
        return App.appContext;
    }
}
