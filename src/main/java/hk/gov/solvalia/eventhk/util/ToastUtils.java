/*
 * Shows messages in a single reused Toast with a full-width custom TextView, so a new message
 * replaces the text on screen instead of queueing another toast. The toast is built lazily on
 * first use with that call's context. cancelToasts drops it, so the next call builds a fresh one.
 */
package hk.gov.solvalia.eventhk.util;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import hk.gov.solvalia.eventhk.R;

public class ToastUtils {

    private static final String TAG = "ToastUtils";

    /**
     * Holds the context of the call that built it until cancelToasts clears it.
     */
    private static Toast mCurrentToast;

    public static void showToast(Context context, int resId, int duration) {
        showToast(context, context.getString(resId), duration);
    }

    public static void showToast(final Context context, String msg, int duration) {
        if (mCurrentToast == null) {
            TextView tv = new TextView(context);
            //set width to screen width
            tv.setWidth(AndroidUtils.getScreenDimension(context).x);
            tv.setBackgroundColor(context.getResources().getColor(R.color.toast_bg));
            int p = AndroidUtils.getPixelsFromDp(15);
            tv.setPadding(p, p, p, p);
            tv.setTextColor(context.getResources().getColor(R.color.toast_text));
            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            //Generate toast
            mCurrentToast = new Toast(context);
            // Anchored bottom-right with zero offsets; the screen-width TextView makes it span the
            // display.
            mCurrentToast.setGravity(Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
            mCurrentToast.setDuration(duration);

            mCurrentToast.setView(tv);
        }
        ((TextView)mCurrentToast.getView()).setText(msg);
        mCurrentToast.setDuration(duration);
        mCurrentToast.show();
    }

    public static void cancelToasts() {
        if (mCurrentToast != null) {
            mCurrentToast.cancel();
            mCurrentToast = null;
        }
    }
}
