package com.nornevo.vle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.nornevo.vle.data.LMSPreferenceData;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app's screens in Robolectric as Android would, and reads what they show. */
final class AppTestSupport {
    private AppTestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The manifest's MAIN/LAUNCHER intent. */
    static Intent launcherIntent() {
        return context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
    }

    /** Creates, starts and resumes the activity that the explicit intent names. */
    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The intent of the next activity that this one started, or null. */
    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Types the text into the activity's field with that id. */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Idles the main looper until the condition holds, for background work (HTTP) to finish. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** The texts of the visible text views below the view, in layout order. */
    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Stores what LoginActivity stores after the seed's VLE 101 signs in; key, value pairs given
     * override it.
     */
    static void signIn(String... overrides) {
        String[] kv = {"ContactName", "Ramesh Kumar", "CustomerID", "1001", "ContactID", "101",
                "ContactPhoneNo", "0141-2501234", "ContactMobileNo", "9876543210",
                "ContactEmail", "ramesh.kumar@example.com", "ContactDistrictID", "1", "ContactCity", "Jaipur",
                "CompanyName", "Kumar e-Mitra Kendra", "Address", "12 Station Road", "PinCode", "302029",
                "VLEUserType", "VLE", "Address1", "12 Station Road", "Email", "kumar.emitra@example.com",
                "DistrictID", "1", "City", "Jaipur", "Address2", "Sanganer", "PhoneNo", "0141-2501234",
                "MobileNo", "9876543210", "Fax", "", "Designation", "Owner", "Language", "Hindi",
                "DepartmentID", "3", "FOPID", "1", "UserEmailId", "9876543210", "Password", "vle123"};
        LMSPreferenceData pref = new LMSPreferenceData(context());
        for (String[] pairs : new String[][]{kv, overrides}) {
            for (int i = 0; i + 1 < pairs.length; i += 2) pref.storeIt(pairs[i], pairs[i + 1]);
        }
        pref.storeIt("isLoggedIn", true);
    }
}
