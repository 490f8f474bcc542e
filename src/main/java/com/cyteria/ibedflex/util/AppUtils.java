/*
 * Static helpers that keep no state of their own beyond two constant icon tables; the only stored
 * data is the private "ibedflex" preferences file. The dialog helpers end in showAlert or
 * showLocationSettingsDialog, and the preference helpers end in a few typed readers and writers
 * over one SharedPreferences. The profile helpers turn profile strings into 12 channel digits,
 * digits into cuff values, and measured pressures into level codes for the tube icons.
 * getIconCodes pads both pressure lists to 12 and feeds getHalfChannelIconCodes, which calls
 * iconCode once per channel.
 */
package com.cyteria.ibedflex.util;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.cyteria.ibedflex.entities.Imatt;
import com.derucci.ngmatt.derucci.R;

import app.device.protocol.PressureValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's static helpers: alert dialogs, checks of network, Bluetooth and location, the
 * "ibedflex" preferences file, and the conversions between profile digits, pressures and icons.
 * Callers use several names for one job; each such group has one method that does the work and
 * the other names hand on to it.
 */
public final class AppUtils {

    /** The one preferences file; logout, login and a first install clear it. */
    public static final String PREFS = "ibedflex";

    /** Request code of the Bluetooth-enable intent (cf. device/SleepSummaryFragment). */
    public static final int REQUEST_ENABLE_BT = 5555;

    private AppUtils() {
    }

    // ---- Dialogs -------------------------------------------------------------------------------

    /** An alert with a title, a message, the app icon and one "aceptar" button that dismisses. */
    public static void showAlert(int titleRes, CharSequence message, Context context) {
        // Returns without a dialog for a null context or a finishing activity, so callers may call
        // it from late callbacks; any other Context type is used as it is.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        new AlertDialog.Builder(context, R.style.DialogCustomTheme)
                .setTitle(titleRes)
                .setMessage(message)
                .setIcon(R.drawable.icono_120)
                .setPositiveButton(R.string.aceptar, null)
                .create()
                .show();
    }

    public static void showAlert(int titleRes, String message, Context context) {
        // The cast picks the CharSequence overload; without it the call would resolve to this same
        // method and recurse.
        showAlert(titleRes, (CharSequence) message, context);
    }

    public static void showAlert(int titleRes, int messageRes, Context context) {
        // getText runs before the delegated null check, so the context is checked here first, and
        // a null context shows nothing.
        if (context != null) {
            showAlert(titleRes, context.getText(messageRes), context);
        }
    }

    /**
     * showDialog, showMessage, showMessageDialog, showAlertDialog and showInfo are other names for
     * showAlert with the same arguments.
     */
    public static void showDialog(int titleRes, int messageRes, Context context) {
        showAlert(titleRes, messageRes, context);
    }

    public static void showMessage(int titleRes, int messageRes, Context context) {
        showAlert(titleRes, messageRes, context);
    }

    public static void showMessageDialog(int titleRes, int messageRes, Context context) {
        showAlert(titleRes, messageRes, context);
    }

    public static void showAlertDialog(int titleRes, int messageRes, Context context) {
        showAlert(titleRes, messageRes, context);
    }

    public static void showAlertDialog(int titleRes, String message, Context context) {
        showAlert(titleRes, message, context);
    }

    public static void showInfo(int titleRes, int messageRes, Context context) {
        showAlert(titleRes, messageRes, context);
    }

    /** Asks to turn location on; "aceptar" opens the system's location settings. */
    public static void showLocationSettingsDialog(final Fragment fragment) {
        // getActivity is null once the fragment is detached, and that ends the method without a
        // dialog.
        final Context context = fragment.getActivity();
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        // The dialog is not cancelable, so back or an outside touch leave it open; the user must
        // pick aceptar or cancelar, and cancelar only closes it.
        new AlertDialog.Builder(context, R.style.DialogCustomTheme)
                .setTitle(R.string.aviso)
                .setMessage(R.string.request_location_content)
                .setIcon(R.drawable.icono_120)
                .setCancelable(false)
                .setPositiveButton(R.string.aceptar, (DialogInterface dialog, int which) ->
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(R.string.cancelar, null)
                .create()
                .show();
    }

    /**
     * showGpsDialog, askToEnableLocation and requestLocationEnabled all show this same dialog.
     */
    public static void showGpsDialog(Fragment fragment) {
        showLocationSettingsDialog(fragment);
    }

    public static void askToEnableLocation(Fragment fragment) {
        showLocationSettingsDialog(fragment);
    }

    public static void requestLocationEnabled(Fragment fragment) {
        showLocationSettingsDialog(fragment);
    }

    /** Tells that the location permission, which the Bluetooth scan needs, is missing. */
    public static void showPermissionDenied(Fragment fragment) {
        // A detached fragment gives a null activity, which showAlert turns into no dialog.
        showAlert(R.string.atencion, R.string.sin_permisos, fragment.getActivity());
    }

    public static void showPermissionError(Fragment fragment) {
        showPermissionDenied(fragment);
    }

    /** Asks the system to turn Bluetooth on; the answer comes to the fragment's onActivityResult. */
    public static void requestBluetoothEnable(Fragment fragment) {
        fragment.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
    }

    // ---- Checks --------------------------------------------------------------------------------

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, and isConnected is true only for
        // a usable connection, not one still connecting.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isBluetoothEnabled(Context context) {
        // A device without Bluetooth has no default adapter, which reads as disabled.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** True when the GPS or the network location provider is on. */
    public static boolean isLocationEnabled(Context context) {
        if (context == null) {
            return false;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough; a null manager reads as off.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isGpsEnabled(Context context) {
        return isLocationEnabled(context);
    }

    /** The Bluetooth LE scan needs the fine location permission and nothing else at run time. */
    public static boolean isLocationGranted(Context context) {
        return context != null && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasRequiredPermissions(Context context) {
        return isLocationGranted(context);
    }

    // ---- Preferences ("ibedflex" file) -------------------------------------------------------

    private static SharedPreferences prefs(Context context) {
        // Every preference helper opens this same private file, so the keys from all callers share
        // one namespace.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getPreference(String key, String def, Context context) {
        // Each key must be read with the type it was written with; SharedPreferences throws
        // ClassCastException on a mismatch.
        return prefs(context).getString(key, def);
    }

    public static String getStringPref(String key, String def, Context context) {
        return getPreference(key, def, context);
    }

    /** Stores a string; null removes the key. */
    public static void setPreference(String key, String value, Context context) {
        if (value == null) {
            // Removing the key rather than storing null means a later getPreference returns the
            // caller's default. apply writes in the background, while reads see the change at
            // once.
            prefs(context).edit().remove(key).apply();
        } else {
            prefs(context).edit().putString(key, value).apply();
        }
    }

    public static void savePreference(String key, String value, Context context) {
        setPreference(key, value, context);
    }

    public static void saveStringPref(String key, String value, Context context) {
        setPreference(key, value, context);
    }

    /**
     * The argument type picks this overload; saveBoolean and saveValue(boolean) forward here.
     */
    public static void setPreference(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void saveBoolean(String key, boolean value, Context context) {
        setPreference(key, value, context);
    }

    public static void saveValue(String key, boolean value, Context context) {
        setPreference(key, value, context);
    }

    public static boolean readBoolean(String key, boolean def, Context context) {
        return prefs(context).getBoolean(key, def);
    }

    public static boolean getBooleanPref(String key, boolean def, Context context) {
        return readBoolean(key, def, context);
    }

    public static boolean getBooleanPreference(String key, boolean def, Context context) {
        return readBoolean(key, def, context);
    }

    public static int getIntPreference(String key, int def, Context context) {
        return prefs(context).getInt(key, def);
    }

    public static void saveIntPreference(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void saveInt(String key, int value, Context context) {
        saveIntPreference(key, value, context);
    }

    /**
     * This saveValue overload stores an int, while the boolean one stores a boolean, under the
     * same key rules.
     */
    public static void saveValue(String key, int value, Context context) {
        saveIntPreference(key, value, context);
    }

    public static long getLongPreference(String key, long def, Context context) {
        return prefs(context).getLong(key, def);
    }

    public static void putLongPreference(String key, long value, Context context) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /** Remembers the chosen bed: "activ_bed" holds its MAC, as SplashActivity reads it back. */
    public static void saveSelectedImatt(Imatt imatt, Context context) {
        // A null bed clears activ_bed instead of storing a value, because setPreference removes
        // the key on null.
        setPreference("activ_bed", imatt == null ? null : imatt.getMacAddress(), context);
    }

    // ---- Tubes, profiles and scores ------------------------------------------------------------

    private static final int[] TUBES = {R.drawable.tubo0, R.drawable.tubo1, R.drawable.tubo2,
            R.drawable.tubo3, R.drawable.tubo4, R.drawable.tubo5};
    /**
     * TUBES and TUBES_S are indexed by level 0..5, so both must keep six entries in level order;
     * level() never returns an index outside them.
     */
    private static final int[] TUBES_S = {R.drawable.tubo0s, R.drawable.tubo1s, R.drawable.tubo2s,
            R.drawable.tubo3s, R.drawable.tubo4s, R.drawable.tubo5s};

    private static int level(char digit) {
        // Maps only '0'..'5' to 0..5. Any other char, such as '7' or 'a', falls to 0, so callers
        // can index the six-entry tables without a bounds check.
        return digit >= '0' && digit <= '5' ? digit - '0' : 0;
    }

    /** Profile digit '0'..'5' → tube drawable tubo0..tubo5 (anything else → tubo0). */
    public static int getTubeResource(char digit) {
        return TUBES[level(digit)];
    }

    public static int getTubeDrawable(char digit) {
        return getTubeResource(digit);
    }

    public static int tubeResource(char digit) {
        return getTubeResource(digit);
    }

    /**
     * Status icon of one tube: an absent tube is drawn empty (tubo0); a tube with reclination
     * uses the "s" variant of its level.
     */
    public static int getTubeIconResource(String code, Boolean present, Boolean reclination) {
        // Only the first character of code counts: "4x" gives level 4, while "" or an absent tube
        // gives tubo0. A null reclination counts as false.
        if (present == null || !present || code == null || code.isEmpty()) {
            return TUBES[0];
        }
        int level = level(code.charAt(0));
        return reclination != null && reclination ? TUBES_S[level] : TUBES[level];
    }

    /**
     * Level code "0".."5" of a measured pressure against the reference: the reference is scaled by
     * the body-mass scale (22 is neutral); "3" means as expected, lower is softer, higher firmer,
     * "0" no pressure.
     */
    private static String iconCode(int measured, int reference, double scale) {
        // A zero or negative reading means no load and skips the ratio.
        if (measured <= 0) {
            return "0";
        }
        // A reference below 1 is raised to 1, so the ratio never divides by a zero reference.
        // Example: measured 30, reference 20 and scale 22 give expected 20 and ratio 1.5, so "5";
        // measured 20 gives ratio 1.0, so "3". A scale of 0 makes expected 0, so any positive
        // reading gives "5".
        double expected = Math.max(1d, reference) * scale / 22d;
        double ratio = measured / expected;
        return ratio < 0.6 ? "1" : ratio < 0.85 ? "2" : ratio <= 1.15 ? "3" : ratio <= 1.4 ? "4" : "5";
    }

    /** 12 icon codes: tubes 0-5 are the left side (scaleLeft), 6-11 the right side (scaleRight). */
    public static ArrayList<String> getIconCodes(List<PressureValue> measured, double scaleLeft,
                                                 double scaleRight, List<PressureValue> reference) {
        List<Integer> m = new ArrayList<>();
        List<Integer> r = new ArrayList<>();
        // Both lists are padded with 0 or cut to exactly 12, so the result always has 12 codes,
        // and a missing measured value becomes "0".
        for (int i = 0; i < 12; i++) {
            m.add(measured != null && i < measured.size() ? measured.get(i).getValue() : 0);
            r.add(reference != null && i < reference.size() ? reference.get(i).getValue() : 0);
        }
        return getHalfChannelIconCodes(m, scaleLeft, scaleRight, r);
    }

    /** Same as getIconCodes for plain values; at least 6 codes (one bed side when 6 are given). */
    public static ArrayList<String> getHalfChannelIconCodes(List<Integer> measured, double scaleLeft,
                                                            double scaleRight, List<Integer> reference) {
        // The length follows measured, never reference: 12 values give 12 codes and fewer than 6
        // are padded to 6. A short reference gives 0, which iconCode raises to 1.
        int size = Math.max(6, measured == null ? 0 : measured.size());
        ArrayList<String> codes = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            int value = measured != null && i < measured.size() && measured.get(i) != null ? measured.get(i) : 0;
            int ref = reference != null && i < reference.size() && reference.get(i) != null ? reference.get(i) : 0;
            codes.add(iconCode(value, ref, i < 6 ? scaleLeft : scaleRight));
        }
        return codes;
    }

    /**
     * Profile digit → value sent to the cuff: 0 for "0" (tube off), otherwise a pressure in mb that
     * grows with the digit and with the body-mass factor (22 is neutral). Tubes 0, 1, 6 and 7 (flag
     * false) take 80 %. The callers send "1", the softest level, as a fill time in seconds, which
     * the cuff takes up to 10 s: 6 s scaled the same way, 1 to 10 s.
     */
    public static int calculateLevel(String digit, double factor, boolean flag) {
        // Only the first character is read; null, empty or a digit outside 0..5 gives level 0 and
        // so returns 0.
        int level = digit == null || digit.isEmpty() ? 0 : level(digit.charAt(0));
        if (level == 0) {
            return 0;
        }
        // A factor of 0 or less falls back to 22, the neutral value. Example: digit "3", factor 22
        // and flag true give scale 1 and (10+18)*1 = 28; flag false gives 0.8 and round(22.4) =
        // 22; digit "5" at factor 22 gives 40.
        double scale = (factor > 0 ? factor : 22d) / 22d * (flag ? 1 : 0.8);
        if (level == 1) {
            // Level 1 is clamped to 1..10: factor 44 with flag true gives round(12) = 12, cut to
            // 10, and factor 2 gives round(0.55) = 1.
            return (int) Math.max(1, Math.min(10, Math.round(6 * scale)));
        }
        return (int) Math.round((10 + 6 * level) * scale);
    }

    /**
     * Another name for calculateLevel; the bmi argument is used as the factor.
     */
    public static int toSensorValue(String digit, double bmi, boolean flag) {
        return calculateLevel(digit, bmi, flag);
    }

    /**
     * A saved tube value below this threshold for a new reading counts as a change: 90 % of the new
     * pressure, or 85 % for tubes 0, 1, 6 and 7 (flag true).
     */
    public static int calibrationThreshold(int pressure, boolean flag) {
        // Example: pressure 100 gives 85 with flag true and 90 with flag false; the result is
        // rounded to a whole value.
        return (int) Math.round(pressure * (flag ? 0.85 : 0.90));
    }

    /** The 6 channel digits of one side: an 8-digit profile (tubes 1-2 and 3-4 paired) gives 1,3,4,5,6,7. */
    private static String channels(String profile) {
        String p = profile == null ? "" : profile;
        if (p.length() >= 8) {
            // The digits at indices 0 and 2 are dropped, and any digit past the eighth is ignored.
            // Example: "12345678" gives "245678", and the 12-digit "123456780000" gives the same.
            return "" + p.charAt(1) + p.charAt(3) + p.substring(4, 8);
        }
        // Shorter profiles are padded with '0' or cut to 6: null gives "000000", "123" gives
        // "123000" and "1234567" gives "123456".
        return (p + "000000").substring(0, 6);
    }

    // A profile is 8 tube digits (a recommended one) or 12 (a manual one: 8 tube digits, then 4
    // unused); both give their channels from the first 8 digits.

    /** Left side only: the profile's 6 channels, then 6 zeros. */
    public static String getLeftDigits(String profile) {
        // Example: "12345678" gives "245678000000".
        return channels(profile) + "000000";
    }

    /** Right side only: 6 zeros, then the profile's 6 channels. */
    public static String getRightDigits(String profile) {
        return "000000" + channels(profile);
    }

    /** Both sides with one profile: the 6 channels twice. */
    public static String getDigits(String profile) {
        String c = channels(profile);
        // Example: "12345678" gives "245678245678", the same channels on both sides.
        return c + c;
    }

    /**
     * encodeLeftSide, encodeRightSide and encodeBothSides are other names for getLeftDigits,
     * getRightDigits and getDigits.
     */
    public static String encodeLeftSide(String profile) {
        return getLeftDigits(profile);
    }

    public static String encodeRightSide(String profile) {
        return getRightDigits(profile);
    }

    public static String encodeBothSides(String profile) {
        return getDigits(profile);
    }

    /** Sleep score sqr (the server's 0..100) clamped into 0..100. */
    public static int normalizeScore(int sqr) {
        // Example: -5 gives 0, 130 gives 100, and 73 stays 73.
        return Math.max(0, Math.min(100, sqr));
    }

    public static int toQualityScore(int sqr) {
        return normalizeScore(sqr);
    }
}
