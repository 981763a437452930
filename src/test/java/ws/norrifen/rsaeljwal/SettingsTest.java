/*
 * Exercises the settings tab of the main screen against the local API server and the app's own
 * preferences and database. The @Before method seeds the "userlogin" preferences with a logged-in
 * account, clears the cached sender lists and resets the store's paid flag. Each test then builds
 * the main activity, reaches the settings fragment by tapping the fourth action-bar tab, and
 * drives it through view clicks and dialog choices. Results are checked in the preferences, in the
 * server's account balances, in the local online-group table and in whichever screen is started
 * next. Asynchronous loads are awaited with TestEnv.waitFor rather than by a single looper idle.
 */
package ws.norrifen.rsaeljwal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubs.ApiServer;
import store.StoreBilling;
import ws.norrifen.rsaeljwal.util.DataBaseAdapter;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static final String MOBILE = "966500000001";
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestEnv.setUp();
        // Both sender caches are static, so they are nulled here; the sender test waits for
        // senders to become non-null, and that wait only shows a fresh load if it starts from
        // null.
        _Settings.senders = null;
        _Settings.voiceMessageSenders = null;
        // The recharge test sets the flag to true, so every other test starts with unpaid
        // purchases.
        setPaid(false);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userlogin", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the activity built next already sees this account as
        // logged in with English chosen.
        prefs.edit().putString("username", MOBILE).putString("password", "123456").putString("lang", "en").commit();
    }

    private static void setPaid(boolean paid) throws Exception {
        // The field is private and static, so it is reached by reflection and set with a null
        // instance.
        Field field = StoreBilling.class.getDeclaredField("paid");
        field.setAccessible(true);
        field.setBoolean(null, paid);
    }

    private static _NorrifenActivity main(Intent intent) {
        return Robolectric.buildActivity(_NorrifenActivity.class, intent).setup().get();
    }

    /** The settings tab, tapped on the main screen's action bar. */
    private static _Settings tab(_NorrifenActivity activity) {
        // Position 3 is the settings tab; tapTab finds the fragment by the pager's
        // "android:switcher" tag, so the cast fails if another tab sits there.
        return (_Settings) TestEnv.tapTab(activity, 3);
    }

    private static String text(_Settings tab, int id) {
        return ((TextView) tab.getView().findViewById(id)).getText().toString();
    }

    /**
     * A new adapter is opened and closed on each call, so the count can be polled repeatedly
     * inside waitFor while the app writes from its own connection.
     */
    private static int onlineGroups() {
        DataBaseAdapter db = new DataBaseAdapter(RuntimeEnvironment.getApplication());
        db.open();
        Cursor c = db.getOnlineGroup();
        int count = c.getCount();
        c.close();
        db.close();
        return count;
    }

    private static void chooseItem(int position) {
        // Only the most recently shown dialog is used, so the click that opens the chooser must
        // come directly before this call.
        ListView list = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
        shadowOf(list).performItemClick(position);
    }

    @Test
    public void tabShowsServerBalancesAndStoresOnlineGroups() {
        // The balance is set on the server before the activity starts, so the first fetch returns
        // 37; the tab shows it as a float, for example "37.0 ", followed by a suffix.
        ApiServer.account(MOBILE).setBalance(37);
        _Settings tab = tab(main(new Intent()));
        assertTrue(TestEnv.waitFor(() -> text(tab, R.id.tvPoint).startsWith("37.0 ")));
        // 20 is not set in this test and comes from the seeded account data restored by
        // ApiServer.reset.
        assertTrue(text(tab, R.id.tvVoicePoint).startsWith("20.0 "));
        assertEquals(tab.getString(R.string.available_setting), text(tab, R.id.tvNorrifenStatus));
        assertEquals(MOBILE, text(tab, R.id.tvNorrifenAccount));
        // Two online groups are expected once the server's groups have been stored locally.
        assertTrue(TestEnv.waitFor(() -> onlineGroups() == 2));
    }

    @Test
    public void chosenSenderIsStoredAndShownByNewMessage() {
        _Settings tab = tab(main(new Intent()));
        assertTrue(TestEnv.waitFor(() -> _Settings.senders != null));
        tab.getView().findViewById(R.id.changeSenderLayout).performClick();
        // Index 1 in the sender dialog is the one expected to be "SHOP"; the choice is saved under
        // "Sender" and shown at once on the tab.
        chooseItem(1);
        assertEquals("SHOP", prefs.getString("Sender", ""));
        assertEquals("SHOP", text(tab, R.id.tvSenderName));
        // A fresh NewMessage screen reads the stored sender, which shows that the choice persists
        // beyond the settings tab.
        NewMessage newMessage = Robolectric.buildActivity(NewMessage.class).setup().get();
        assertEquals("SHOP", ((TextView) newMessage.findViewById(R.id.tvNewMessageSenderName)).getText().toString());
    }

    @Test
    public void arabicRedrawsTheTabAndSurvivesARestart() {
        _NorrifenActivity activity = main(new Intent());
        assertEquals("Sign out", text(tab(activity), R.id.btnSignout));
        tab(activity).getView().findViewById(R.id.changeLanguageLayout).performClick();
        // Index 0 of the language dialog sets "lang" to "ar".
        chooseItem(0);
        assertEquals("ar", prefs.getString("lang", ""));
        // Choosing a language finishes the main screen and starts it again, so the new strings
        // apply after a restart and not by redrawing in place.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(_NorrifenActivity.class.getName(), restart.getComponent().getClassName());
        // The expected sign-out label once Arabic is chosen, written as Unicode escapes.
        String signOutAr = "\u062a\u0633\u062c\u064a\u0644 \u0627\u0644\u062e\u0631\u0648\u062c";
        assertEquals(signOutAr, text(tab(main(restart)), R.id.btnSignout));

        // The device locale is switched to English, yet the stored "lang" still decides the label,
        // as the next assertion shows.
        RuntimeEnvironment.setQualifiers("en");
        assertEquals(signOutAr, text(tab(main(new Intent())), R.id.btnSignout));
    }

    @Test
    public void signOutWithNoLanguageChosenClearsTheLoginAndAnotherAccountLogsInWithItsOwnSenders() {
        // Covers sign-out when no language was ever stored.
        prefs.edit().remove("lang").commit();
        _NorrifenActivity activity = main(new Intent());
        _Settings tab = tab(activity);
        // Waiting until both loads have finished means a load still in flight cannot refill the
        // group table after sign-out and spoil the check for zero groups.
        assertTrue(TestEnv.waitFor(() -> onlineGroups() == 2 && text(tab, R.id.tvPoint).length() > 0));
        tab.getView().findViewById(R.id.btnSignout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The preferences are cleared asynchronously, so the removal is polled before the other
        // keys are checked.
        assertTrue(TestEnv.waitFor(() -> !prefs.contains("username")));
        assertFalse(prefs.contains("password"));
        assertEquals(0, onlineGroups());
        // After sign-out the password, the stored online groups and the login are all gone, and
        // the next screen is Login.
        assertEquals(Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Robolectric.setupActivity(Splash.class);
        // The second account is logged in through the form; a successful login moves on to
        // PhoneNumber.
        Login login = Robolectric.setupActivity(Login.class);
        ((EditText) login.findViewById(R.id.etUsername)).setText("966500000003");
        ((EditText) login.findViewById(R.id.etPassword)).setText("111111");
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(TestEnv.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        assertEquals(PhoneNumber.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        Robolectric.buildActivity(NewMessage.class).setup().get().findViewById(R.id.new_message_from_layout).performClick();
        assertTrue(TestEnv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null));
        ListView senders = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Exactly one sender, "ZERO", belongs to the second account, so no sender cached for the
        // first account is shown.
        assertEquals(1, senders.getCount());
        assertEquals("ZERO", senders.getItemAtPosition(0));
    }

    @Test
    public void aCountryChosenWithNoPhoneNumberStoredIsKeptForTheNextStart() {
        _NorrifenActivity activity = main(new Intent());
        tab(activity).getView().findViewById(R.id.changeCountryLayout).performClick();
        // The country row starts PhoneNumber for a result; that intent is kept so the result can
        // be delivered back to the main screen.
        Intent change = shadowOf(activity).getNextStartedActivity();
        PhoneNumber phone = Robolectric.buildActivity(PhoneNumber.class, change).setup().get();
        phone.findViewById(R.id.tvCountryConfig).performClick();
        // The Country picker is not run; its result is fed to PhoneNumber with "country" set to
        // "Egypt".
        shadowOf(phone).receiveResult(shadowOf(phone).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("country", "Egypt"));
        phone.findViewById(R.id.btnSavePhoneNumber).performClick();
        // Delivering PhoneNumber's result to the main screen makes it store the country even
        // though no phone number was entered.
        shadowOf(activity).receiveResult(change, Activity.RESULT_OK, shadowOf(phone).getResultIntent());
        // A newly built main screen shows "Egypt", which shows the country was persisted.
        assertEquals("Egypt", text(tab(main(new Intent())), R.id.tvCountryConfig));
    }

    @Test
    public void aRefusedPasswordShowsTheServersEnglishMessage() {
        // The stored password no longer matches the server's, so the automatic login on start is
        // refused and the server's message is shown as a toast.
        prefs.edit().putString("password", "changed elsewhere").commit();
        main(new Intent());
        assertTrue(TestEnv.waitFor(() -> ShadowToast.showedToast("Wrong mobile or password")));
    }

    @Test
    public void rechargeIsUnpaidThroughTheStoreAndCreditsWhenPaid() throws Exception {
        _NorrifenActivity activity = main(new Intent());
        tab(activity).getView().findViewById(R.id.rechargeVoiceLayout).performClick();
        Activity recharge = Robolectric.buildActivity(RechargePointsByStore.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView list = (ListView) recharge.findViewById(R.id.listGroup);
        // Uses the points of the first package from the resources, so the expected credit follows
        // any change to that array.
        int points = Integer.parseInt(recharge.getResources().getStringArray(R.array.packages_points)[0]);

        shadowOf(list).performItemClick(0);
        // While paid is false, the purchase fails before any server call and the voice balance
        // stays at 20.
        assertEquals(recharge.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertEquals(20, ApiServer.account(MOBILE).voiceBalance());

        setPaid(true);
        shadowOf(list).performItemClick(0);
        assertTrue(TestEnv.waitFor(() -> recharge.getString(R.string.recharge_done).equals(ShadowToast.getTextOfLatestToast())));
        // With the first package of P points the voice balance becomes 20 + P, while the other
        // balance stays at its seeded 100.
        assertEquals(20 + points, ApiServer.account(MOBILE).voiceBalance());
        assertEquals(100, ApiServer.account(MOBILE).balance());
        // The default is true, so this passes only if "hasPurchase" exists and was set back to
        // false.
        assertFalse(prefs.getBoolean("hasPurchase", true));
    }

    @Test
    public void aboutOpens() {
        _NorrifenActivity activity = main(new Intent());
        tab(activity).getView().findViewById(R.id.aboutUsLayout).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        // The first child of the content frame is expected to be a TextView that holds the whole
        // about text.
        String text = ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        assertTrue(text.startsWith(screen.getString(R.string.app_name)));
        assertTrue(text.contains("support@sms-service.example"));
    }
}
