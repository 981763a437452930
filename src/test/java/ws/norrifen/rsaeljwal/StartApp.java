/*
 * Walks through a first start of the app the way a user would, printing the visible texts of each
 * screen instead of asserting anything. Splash leads to the intro screen, then to login with the
 * seeded account, then to the phone-number screen, and finally to the main screen once its points
 * have loaded. Each next screen is built by open() from the intent the previous activity started,
 * and show() prints it by walking its view tree through collect(). The waits are needed because
 * the login and the points arrive asynchronously; their results are ignored, so a failed wait only
 * shows up in the printout.
 */
package ws.norrifen.rsaeljwal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The README's start (not part of the test run): Splash as Android launches it, with the
 * stand-ins of stubs/, then a log-in of the seeded account; prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        TestEnv.setUp();
        Activity splash = show(Robolectric.setupActivity(Splash.class));
        // Splash starts the next screen after a delay, so the main looper is advanced by one
        // second to let that happen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Activity intro = show(open(splash));
        intro.findViewById(R.id.btnLogin).performClick();
        Activity login = open(intro);
        // The login form is revealed asynchronously and is printed only once it is shown.
        TestEnv.waitFor(() -> login.findViewById(R.id.loginForm).isShown());
        show(login);
        ((EditText) login.findViewById(R.id.etUsername)).setText("966500000001");
        ((EditText) login.findViewById(R.id.etPassword)).setText("123456");
        login.findViewById(R.id.btnLogin).performClick();
        TestEnv.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity phoneNumber = show(open(login));
        ((EditText) phoneNumber.findViewById(R.id.etPhoneNumber)).setText("500000001");
        ((TextView) phoneNumber.findViewById(R.id.tvCountryConfig)).setText("Saudi Arabia");
        phoneNumber.findViewById(R.id.btnSavePhoneNumber).performClick();
        Activity main = open(phoneNumber);
        // A non-empty points text marks the end of the main screen's first server fetch.
        TestEnv.waitFor(() -> ((TextView) main.findViewById(R.id.tvPoint)).getText().length() > 0);
        show(main);
    }

    /**
     * Builds whichever activity `from` last started, using that same intent; it throws if `from`
     * started nothing.
     */
    private static Activity open(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Activity show(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("== " + screen.getClass().getSimpleName() + ":" + texts);
        return screen;
    }

    private static void collect(View view, StringBuilder texts) {
        // Only texts that are shown and non-empty are printed; a hidden group's children are still
        // visited, but their isShown() returns false.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
