/*
 * Static helpers shared by the app's activities: opening URIs with an error-dialog fallback,
 * pushing a locale or font scale into every reachable Resources configuration, converting dp and
 * sp to pixels, and up navigation that can synthesize a back stack. They also cover screen size
 * and orientation rules, tearing down view trees, and building a user-agent string.
 * prepareLauncherIntent and isFromLauncher work as a pair through the launchWithinApp extra:
 * intents the app builds for itself carry it as true, so they are not mistaken for real launcher
 * starts. Most helpers read Build, the system Resources or App's application context rather than
 * any instance state.
 */
package hk.gov.solvalia.eventhk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.context.App;
import hk.gov.solvalia.eventhk.dialog.HoloAlertDialogFragment;

import java.lang.reflect.Field;
import java.util.Locale;

public class AndroidUtils {

    private static final String TAG = "AndroidUtils";

    /**
     * Boolean extra set by prepareLauncherIntent and read by isFromLauncher to tell app-built
     * launcher intents from real ones.
     */
    public static final String INTENT_EXTRA_LAUNCH_WITHIN_APP = "launchWithinApp";

    /**
     * Tries the named activity first. If either name is null, nothing is launched.
     */
    public static void viewUri(FragmentActivity activity, String uri, String packageName, String className) {
        if (packageName != null && className != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                intent.setClassName(packageName, className);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // Retries without the explicit class; that overload shows the error dialog if
                // nothing handles the URI either.
                viewUri(activity, uri);
            }
        }
    }


    public static void viewUri(FragmentActivity activity, String uri) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "Unable to launch activity matching intent: " + uri);
            FragmentManager fm = activity.getSupportFragmentManager();
            // The tag lookup keeps repeated failures from stacking several copies of the dialog.
            if (fm.findFragmentByTag("viewUriErrDialog") == null) {
                HoloAlertDialogFragment.newInstance(R.string.missing_required_app).show(fm, "viewUriErrDialog");
            }
        }
    }

    /**
     * Updates the application context, then the activity's base context when given an activity,
     * then the passed context, and finally the system Resources, so text loaded through any of
     * them uses the new locale. Locale.setDefault also changes JVM formatting that relies on the
     * default.
     */
    public static void changeLocale(Context context, Locale locale) {
        Locale.setDefault(locale);
        updateConfigurationLang(context.getApplicationContext(), locale);
        if (context instanceof Activity) {
            updateConfigurationLang(((Activity) context).getBaseContext(), locale);
        }
        updateConfigurationLang(context, locale);
        Configuration config = Resources.getSystem().getConfiguration();
        config.locale = locale;
        Resources.getSystem().updateConfiguration(
                config, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Same order of updates as changeLocale, applied to fontScale instead.
     */
    public static void changeFontScale(Context context, float fontScale) {
        updateConfigurationFontScale(context.getApplicationContext(), fontScale);
        if (context instanceof Activity) {
            updateConfigurationFontScale(((Activity) context).getBaseContext(), fontScale);
        }
        updateConfigurationFontScale(context, fontScale);
        Configuration config = Resources.getSystem().getConfiguration();
        config.fontScale = fontScale;
        Resources.getSystem().updateConfiguration(
                config, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Truncates rather than rounds: at density 1.5, 15dp gives 22.5 and returns 22 pixels.
     */
    public static int getPixelsFromDp(int dp) {
        return (int) (dp * App.getAppContext().getResources().getDisplayMetrics().density);
    }

    public static int getPixelsFromSp(int sp) {
        // Scales the truncated dp result by the system font scale, not the app's: at density 2 and
        // font scale 1.5, 10sp gives 20 then 30 pixels.
        return (int) (getPixelsFromDp(sp) * Resources.getSystem().getConfiguration().fontScale);
    }

    /**
     * Navigate up to the parent activity.
     *
     * @param activity
     * @param parent
     */
    public static void navigateUp(Activity activity, Class<?> parent) {
        navigateUp(activity, parent, false);
    }

    /**
     *
     * @param activity
     * @param parent
     * @param backToCaller whether return back to caller
     */
    public static void navigateUp(Activity activity, Class<?> parent, boolean backToCaller) {
        Intent upIntent = new Intent(activity, parent);
        // True when the parent is not reachable in the current task, so going up needs a freshly
        // built task.
        if (NavUtils.shouldUpRecreateTask(activity, upIntent)) {
            // This activity is NOT part of this app's task, so create a
            // new task
            // when navigating up, with a synthesized back stack.
            Debug.log(TAG, "TaskStackBuilder");
            TaskStackBuilder builder = TaskStackBuilder.create(activity);
            // Add all of this activity's parents to the back stack
            builder.addParentStack(activity.getClass());
            // Root of the synthesized stack is marked as a launch from within the app
            prepareLauncherIntent(builder.editIntentAt(0));
            builder.startActivities();

            // The rebuilt stack replaces this screen, so this instance is closed rather than left
            // behind.
            activity.finish();
        } else {
            // This activity is part of this app's task, so simply
            // navigate up to the logical parent activity.
            if (!backToCaller) {
                Debug.log(TAG, "navigateUpTo");
                // SINGLE_TOP lets an existing parent instance receive the intent instead of being
                // recreated.
                upIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(activity, upIntent);
            } else {
                Debug.log(TAG, "back");
                // A plain finish returns to whatever activity started this one, which need not be
                // the declared parent.
                activity.finish();
            }
        }
    }

    /**
     * The overflow button will always be displayed if this method is called.
     *
     * @param context
     */
    public static void forceActionBarOverflowButton(Context context) {
        try {
            ViewConfiguration config = ViewConfiguration.get(context);
            // Clearing this private framework flag makes the device look as if it has no hardware
            // menu key, so the action bar shows its overflow button. If the field is absent, the
            // exception is swallowed and nothing changes.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }
    }

    /**
     * Turns an intent into MAIN/LAUNCHER form and marks it with launchWithinApp, so isFromLauncher
     * reports false for it.
     */
    public static void prepareLauncherIntent(Intent in) {
        in.setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER);
        in.putExtras(new Bundle());
        in.putExtra(INTENT_EXTRA_LAUNCH_WITHIN_APP, true);
    }

    /**
     * Whether the intent comes from the App launcher rather than from within the App itself.
     *
     * @param in
     */
    public static boolean isFromLauncher(Intent in) {
        // A null intent gives false. A MAIN intent with the LAUNCHER category gives true when
        // extras are missing, the key is missing, or the key is false. It gives false only when
        // launchWithinApp is true.
        return (in != null
                && in.hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(in.getAction())
                && (in.getExtras() == null || !in.getExtras().getBoolean(INTENT_EXTRA_LAUNCH_WITHIN_APP)));
    }

    @SuppressLint("NewApi")
    public static Point getScreenDimension(Context context) {
        Point size = new Point();
        // getSize reports the usable display area in pixels, which can leave out system
        // decorations such as the navigation bar.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(size);
        return size;
    }

    public static boolean isPhoneSize(Context context) {
        // Depends on the tablet_layout boolean resource, which resource qualifiers can switch per
        // screen size.
        return !context.getResources().getBoolean(R.bool.tablet_layout);
    }

    /**
     * Apply screen rotation change limitation:<br/>
     * Disallow rotation for phones (allow for tablets)<br/>
     *
     * @param activity
     */
    public static void applyRotationChangeLimit(Activity activity) {
        // Phones are locked to portrait; tablets rotate with the device sensor.
        if (isPhoneSize(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * Recursively strips drawables, child views and click listeners from a view tree so its views
     * and bitmaps can be collected; a null view is ignored. A WebView is stopped, cleared and
     * destroyed before its children are visited.
     */
    public static void unbindDrawables(View view) {
        Debug.log(TAG, "unbindDrawables: " + view);
        if (view != null) {

            Debug.log(TAG, "unbindDrawables: " + view.getId() + "|" + view.getClass().getName());
            if (view.getBackground() != null) {
                // Detaching the callback breaks the drawable's reference back to this view.
                view.getBackground().setCallback(null);
            }
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(null);
            }
            if (view instanceof ViewGroup) {
                if (view instanceof WebView) {
                    view.setVisibility(View.GONE);
                    ((WebView) view).stopLoading();
                    ((WebView) view).getSettings().setBuiltInZoomControls(false);
                    ((WebView) view).getSettings().setSupportZoom(false);
                    ((WebView) view).clearCache(true);
                    ((WebView) view).clearFormData();
                    ((WebView) view).clearHistory();
                    ((WebView) view).freeMemory();
                    ((WebView) view).destroy();
                    Debug.log(TAG, "unbindDrawables: webview:" + view);
                }
                // Children are cleared depth first, before this group drops them.
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                // View must be destroyed before remove view
                if (!(view instanceof AdapterView<?>)) {
                    //Some view like ListView still want to access child
                    ((ViewGroup) view).removeAllViews();
                }
            }
            // AdapterView throws on setOnClickListener, so only its item click listener is
            // cleared.
            if (view instanceof AdapterView<?>) {
                ((AdapterView) view).setOnItemClickListener(null);
            } else {
                view.setOnClickListener(null);
            }

        }
    }

    /**
     * Mutates the Configuration returned by getResources in place, then pushes it back with the
     * current display metrics so resources reload for the new locale.
     */
    private static void updateConfigurationLang(Context context, Locale locale) {
        Configuration config = context.getResources().getConfiguration();
        config.locale = locale;
        context.getResources().updateConfiguration(
                config, context.getResources().getDisplayMetrics());
    }

    private static void updateConfigurationFontScale(Context context, float fontScale) {
        Configuration config = context.getResources().getConfiguration();
        config.fontScale = fontScale;
        context.getResources().updateConfiguration(
                config, context.getResources().getDisplayMetrics());
    }

    /**
     * Builds the fixed app prefix and version, then "(MODEL[MANUFACTURER]; Android;
     * RELEASE[DISPLAY]; TYPE[SUBTYPE]; extra info)". Any exception while reading device or network
     * details is swallowed; the text appended so far is kept and the parenthesis is still closed.
     */
    @SuppressLint("DefaultLocale")
    public static String getUserAgentString() {
        final Context context = App.getAppContext();
        StringBuilder sb = new StringBuilder();
        sb.append("EventHK");
        sb.append("/");
        sb.append(context.getString(R.string.version_num));
        sb.append(" (");
        try {
            sb.append(android.os.Build.MODEL + "[" + Build.MANUFACTURER + "]; Android; " + Build.VERSION.RELEASE);
            if (Build.DISPLAY != null && Build.DISPLAY.length() > 0) {
                sb.append("[" + Build.DISPLAY + "]");
            }
            sb.append("; ");
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no connectivity service or no active network, the network part is an empty
            // segment, so the string ends in "; ; )".
            if (connectivityManager != null) {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    sb.append(activeNetwork.getTypeName().toUpperCase());
                    if (activeNetwork.getSubtypeName() != null && activeNetwork.getSubtypeName().length() > 0) {
                        sb.append("[" + activeNetwork.getSubtypeName().toUpperCase() + "]");
                    }
                    sb.append("; ");
                    // Extra info such as a network name can be null, and then nothing is added
                    // before the closing parenthesis.
                    if (activeNetwork.getExtraInfo() != null) {
                        sb.append(activeNetwork.getExtraInfo());
                    }
                } else {
                    sb.append("; ");
                }
            } else {
                sb.append("; ");
            }
        } catch (Exception ex) {
        }
        sb.append(")");
        String rst = sb.toString();
        Debug.log(TAG, "getUserAgentString: " + rst);
        return rst;
    }

    public static Bundle restoreExtraInstanceState(Activity act, Bundle savedInstanceState) {
        return savedInstanceState;
    }

}
