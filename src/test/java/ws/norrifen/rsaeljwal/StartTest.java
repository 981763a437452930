/*
 * Covers the start-up path and two helpers used for sending. Splash is driven by advancing the
 * looper past its delay, and the started intent shows where it leads with and without a remembered
 * login. The Country picker is checked against its database-backed list and its returned result.
 * The message encoding and SMS character check of NorrifenAPI are checked on fixed strings.
 */
package ws.norrifen.rsaeljwal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import ws.norrifen.rsaeljwal.util.NorrifenAPI;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestEnv.setUp();
    }

    private String screenAfterSplash() {
        Activity splash = Robolectric.setupActivity(Splash.class);
        // Splash moves on only after a delay, so the looper is advanced by one second before
        // reading the started intent.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensTheIntroUnlessRememberedAndARememberedLoginOrSignUpHandsOverAndCloses() {
        assertEquals(DescriptionImagesIndicator.class.getName(), screenAfterSplash());
        RuntimeEnvironment.getApplication().getSharedPreferences("userlogin", Context.MODE_PRIVATE)
                .edit().putString("rememberME", "1").commit();
        // Once "rememberME" is "1", Splash skips the intro and opens the main screen.
        assertEquals(_NorrifenActivity.class.getName(), screenAfterSplash());
        for (Class<? extends Activity> screen : Arrays.asList(Login.class, SignUpActivity.class)) {
            // Only create() runs, which shows that Login and SignUp both hand over to the main
            // screen and finish during onCreate.
            Activity opened = Robolectric.buildActivity(screen).create().get();
            assertEquals(_NorrifenActivity.class.getName(), shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
            assertTrue(opened.isFinishing());
        }
    }

    @Test
    public void countryListsTheDatabaseAndReturnsTheTappedOne() {
        Country country = Robolectric.buildActivity(Country.class, new Intent().putExtra("key", "1")).setup().get();
        ListView list = (ListView) country.findViewById(R.id.listview);
        int saudi = -1;
        // The list is searched by its shown text; if several rows match, the last one is used.
        for (int i = 0; i < list.getCount(); i++) {
            if ("Saudi Arabia".equals(list.getItemAtPosition(i))) {
                saudi = i;
            }
        }
        assertTrue(list.getCount() > 10);
        shadowOf(list).performItemClick(saudi);
        assertEquals("Saudi Arabia", shadowOf(country).getResultIntent().getStringExtra("country"));
    }

    @Test
    public void messageTextIsHexEncodedAndCheckedForSmsCharacters() {
        Context context = RuntimeEnvironment.getApplication();
        // Each character becomes four hex digits of its UTF-16 code: A gives 0041, b gives 0062,
        // space gives 0020 and U+0628 gives 0628.
        assertEquals("0041006200200628", NorrifenAPI.convertUnicode("Ab \u0628"));
        assertTrue(NorrifenAPI.checkAllChar("Hello \u0645\u0631\u062d\u0628\u0627 123!", context));
        // Latin and Arabic letters, digits and punctuation pass, but the euro sign does not; after
        // the failing check, WRONG_CHAR holds that character.
        assertFalse(NorrifenAPI.checkAllChar("price 5\u20ac", context));
        assertEquals("\u20ac", NorrifenAPI.WRONG_CHAR);
    }
}
