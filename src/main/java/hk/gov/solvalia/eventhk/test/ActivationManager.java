/*
 * Gates the app behind an activation code tied to the device serial. getRequestCode turns the
 * serial into an 8-digit code, and the seed for the 6-digit HMAC-SHA256 activation code is that
 * request code plus a fixed suffix, with a yyyyMMdd day number as the counter. activate, validate
 * and isActivated share the stored code and its matched day through AppDataManager, and
 * isActivated rechecks the stored pair on each call.
 */
package hk.gov.solvalia.eventhk.test;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import hk.gov.solvalia.eventhk.util.AppDataManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivationManager {
    private final static String TAG = "ActivationManager";

    // length of the code showing on the screen
    private final static int REQ_CODE_LEN = 8;
    // length of TOTP code
    private final static int OTP_LEN = 6;

    @SuppressLint("SimpleDateFormat")
    private final static SimpleDateFormat otpSdf = new SimpleDateFormat("yyyyMMdd");

    public static boolean isSupported(Context context) {
        String phoneId = getPhoneId(context);
        return phoneId != null && !"".equals(phoneId);
    }

    public static boolean activate(Context context, String otp) {
        // Clearing the stored day forces validate into its search branch, which then records the
        // day the new code matches.
        AppDataManager.setOTPTime(null);
        if (validate(context, otp)) {
            AppDataManager.setOTP(otp);
            return true;
        }
        return false;
    }

    public static boolean isActivated(Context context) {
        String otp = AppDataManager.getOTP();
        if (otp != null && !"".equals(otp)) {
            // Returns false once the stored day has passed, so activation lapses without any
            // explicit reset.
            return validate(context, otp);
        }
        return false;
    }

    public static String getRequestCode(Context context) {
        String deviceId = getPhoneId(context);
        // Counter 0 becomes hex "0", so the request code depends only on the serial.
        return generate(deviceId, 0L, REQ_CODE_LEN);
    }

    private static boolean validate(Context context, String otp) {
        String otpSeed = getOtpSeed(context);
        String otpTime = AppDataManager.getOTPTime();
        if (otpTime != null) {
            Date vailidityDate = null;
            try {
                vailidityDate = otpSdf.parse(otpTime);
            } catch (Exception e) {
                AppDataManager.setOTPTime(null);
            }
            // The parsed day is midnight at its start in the default time zone, so a code stays
            // valid until that moment. A parse failure clears the stored day and falls through to
            // false.
            if (vailidityDate != null && !vailidityDate.before(new Date())) { //OTP is still valid
                String code = generate(otpSeed, Long.parseLong(otpTime), OTP_LEN);
                return code.equals(otp);
            }
        } else {
            //Try super OTP
            String code = generate(otpSeed, 99999999, OTP_LEN);
            // Counter 99999999 (hex 5F5E0FF) is tried first. Storing it as the day works because
            // lenient SimpleDateFormat parsing rolls it into a far-future date that never passes.
            if (code.equals(otp)) {
                AppDataManager.setOTPTime("99999999");
                return true;
            }
            else {
                //Try all valid OTP
                Calendar cal = Calendar.getInstance();
                // Tries the day numbers for today and the next 89 days in order, and stores the
                // first whose code matches.
                for (int i = 0; i < 90; i++) {
                    long ot = Long.valueOf(otpSdf.format(cal.getTime()));
                    code = generate(otpSeed, ot, OTP_LEN);
                    if (code.equals(otp)) {
                        AppDataManager.setOTPTime(String.valueOf(ot));
                        return true;
                    }
                    cal.add(Calendar.DATE, 1);
                }
            }
        }
        return false;
    }

    @SuppressLint("DefaultLocale")
    private static String generate(String key, long time, int len) {
        String code = TOTPProvider.generateTOTP256(
                key,
                Long.toHexString(time).toUpperCase(),
                String.valueOf(len));
        return code;
    }

    private static String getOtpSeed(Context context) {
        String otpSeed = getRequestCode(context) + "324938208433432";
        if (otpSeed.length() > 32) {
            otpSeed = otpSeed.substring(0, 32);
        }
        return otpSeed;
    }

    private static String getPhoneId(Context context) {
        String phoneId = Build.SERIAL;
        return phoneId;
    }


}
