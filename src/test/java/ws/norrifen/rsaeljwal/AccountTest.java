/*
 * Drives the account screens under Robolectric against the stub API server. It covers the intro
 * pager, sign-up with country choice and activation, login with a wrong and a right password, and
 * reading an activation key from an incoming SMS. It also covers password recovery, the support
 * mail, saving a phone number and changing the password. The helpers type into fields, click, and
 * then wait for the next started activity, a toast or a non-progress dialog, because the server's
 * replies arrive later.
 */
package ws.norrifen.rsaeljwal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubs.ApiServer;
import ws.norrifen.rsaeljwal.util.DataBaseAdapter;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    // Accounts of stubs/data.txt: 01 activated, 02 waiting for activation
    private static final String USER = "966500000001", NEW_USER = "966500000002";

    @Before
    public void setUp() {
        TestEnv.setUp();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * With a null mobile the screen is only built. Tests use this when they type themselves, or
     * for an intent from sign-up, which makes Login ask for the activation key on its own.
     */
    private static Login login(Intent intent, String mobile, String password) {
        Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
        if (mobile != null) {
            type(login, R.id.etUsername, mobile);
            type(login, R.id.etPassword, password);
            login.findViewById(R.id.btnLogin).performClick();
        }
        return login;
    }

    private static Intent next(Activity activity) {
        // Peeking waits without taking the intent; getNextStartedActivity then takes it, so a
        // later call sees the one after.
        assertTrue(TestEnv.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void waitForToast(int text) {
        String expected = RuntimeEnvironment.getApplication().getString(text);
        assertTrue(TestEnv.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast())));
    }

    private static AlertDialog waitForDialog() {
        // Past the progress dialog, which shows until the reply arrives
        assertTrue(TestEnv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void assertStarts(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void introShowsPagesAndOpensLoginAndSignUp() {
        DescriptionImagesIndicator intro = Robolectric.setupActivity(DescriptionImagesIndicator.class);
        ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        // On the middle of three pages the indicator fills only the second circle.
        assertEquals("\u25CB \u25CF \u25CB", ((TextView) intro.findViewById(R.id.tvPageIndicator)).getText().toString());
        intro.findViewById(R.id.btnLogin).performClick();
        assertStarts(Login.class, shadowOf(intro).getNextStartedActivity());
        intro.findViewById(R.id.btnSignup).performClick();
        assertStarts(SignUpActivity.class, shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void signUpThenActivateWithTheServersKey() {
        Context app = RuntimeEnvironment.getApplication();
        // The network country "eg" makes sign-up preselect Egypt's dialling code, checked as "+20"
        // next.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("eg");
        SignUpActivity signUp = Robolectric.setupActivity(SignUpActivity.class);
        assertEquals("+20", ((TextView) signUp.findViewById(R.id.code)).getText().toString());
        signUp.findViewById(R.id.code).performClick();
        Intent country = shadowOf(signUp).getNextStartedActivity();
        assertStarts(Country.class, country);
        // The Country screen's reply is faked here: its "country" extra switches the code to
        // "+966".
        shadowOf(signUp).receiveResult(country, Activity.RESULT_OK, new Intent().putExtra("country", "Saudi Arabia"));
        assertEquals("+966", ((TextView) signUp.findViewById(R.id.code)).getText().toString());
        type(signUp, R.id.etUsername, "51234");
        ((CheckBox) signUp.findViewById(R.id.agreementBox)).setChecked(true);
        signUp.findViewById(R.id.btnSignup).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // too short a number
        // With the +966 code this number forms the account "966512345678" that the stub is asked
        // about below.
        type(signUp, R.id.etUsername, "512345678");
        signUp.findViewById(R.id.btnSignup).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent toLogin = next(signUp);
        assertStarts(Login.class, toLogin);

        // Clears the sign-up dialog so waitForDialog can only find the activation dialog that
        // Login opens.
        ShadowAlertDialog.reset();
        Login login = login(toLogin, null, null);
        AlertDialog activation = waitForDialog();
        ((EditText) activation.findViewById(R.id.editTextDialogUserInput))
                .setText(ApiServer.account("966512345678").activationKey());
        activation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertStarts(PhoneNumber.class, next(login));
        assertTrue(ApiServer.account("966512345678").activated());
    }

    @Test
    public void loginRefusesAWrongPasswordThenLogsIn() {
        Login login = login(null, USER, "wrong");
        waitForToast(R.string.password_not_correct);
        assertNull(shadowOf(login).getNextStartedActivity());
        type(login, R.id.etPassword, "123456");
        login.findViewById(R.id.btnLogin).performClick();
        assertStarts(PhoneNumber.class, next(login));
        // The successful login stored the mobile under "username" in the "userlogin" preferences.
        assertEquals(USER, login.getSharedPreferences("userlogin", Context.MODE_PRIVATE).getString("username", null));
    }

    @Test
    public void activationKeyIsReadFromTheInboxSms() {
        Login login = login(null, NEW_USER, "654321");
        AlertDialog activation = waitForDialog();
        // The expected key, 7391, is the part of this SMS body after its last colon.
        TestEnv.addInboxSms("Norrifen.ws", "Norrifen:Welcome:Your activation key:7391");
        // Advances the main looper three seconds so the inbox poll posted on it runs and fills the
        // dialog's field.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the inbox poll
        EditText key = (EditText) activation.findViewById(R.id.editTextDialogUserInput);
        assertEquals("7391", key.getText().toString());
        activation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertStarts(PhoneNumber.class, next(login));
    }

    @Test
    public void forgotPasswordBySmsCostsAPointAndSupportOpensAMailChooser() {
        Login login = login(null, null, null);
        type(login, R.id.etUsername, USER);
        // On Login this button opens the password recovery choices; item 0 sends the password by
        // SMS.
        login.findViewById(R.id.btnSignup).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitForToast(R.string.pass_sent);
        // The stub charged one point for the SMS, leaving the balance at 99.
        assertEquals(99, ApiServer.account(USER).balance());

        login.findViewById(R.id.support).performClick();
        Intent chooser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps a mailto intent whose address part is NorrifenAPI's support address.
        assertEquals("support@sms-service.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void phoneNumberIsSavedAndTheNextLoginOpensTheMainScreen() {
        Login login = login(null, USER, "123456");
        PhoneNumber phone = Robolectric.buildActivity(PhoneNumber.class, next(login)).setup().get();
        phone.findViewById(R.id.tvCountryConfig).performClick();
        Intent country = shadowOf(phone).getNextStartedActivity();
        // PhoneNumber tags its Country request with key "1".
        assertEquals("1", country.getStringExtra("key"));
        shadowOf(phone).receiveResult(country, Activity.RESULT_OK, new Intent().putExtra("country", "Saudi Arabia"));
        phone.findViewById(R.id.btnSavePhoneNumber).performClick();
        // Saving with the field empty puts this error on the field.
        assertEquals("Please enter a phone number", String.valueOf(((EditText) phone.findViewById(R.id.etPhoneNumber)).getError()));
        type(phone, R.id.etPhoneNumber, "0501234567");
        phone.findViewById(R.id.btnSavePhoneNumber).performClick();
        assertStarts(_NorrifenActivity.class, shadowOf(phone).getNextStartedActivity());
        DataBaseAdapter db = new DataBaseAdapter(phone);
        db.open();
        Cursor code = db.getUserCountryCode(USER);
        // The country code is stored without the plus sign: "966", not "+966".
        assertEquals("966", code.getString(0));
        code.close();
        db.close();

        // With a phone number saved, the same login now leads to the main screen rather than
        // PhoneNumber.
        assertStarts(_NorrifenActivity.class, next(login(null, USER, "123456")));
    }

    @Test
    public void changePasswordChecksTheCurrentOneThenTheServerTakesOnlyTheNewOne() {
        // Seeds the stored credentials that ChangePassword compares the current password against,
        // since no login ran in this test.
        RuntimeEnvironment.getApplication().getSharedPreferences("userlogin", Context.MODE_PRIVATE).edit()
                .putString("username", USER).putString("password", "123456").commit();
        ChangePassword change = Robolectric.setupActivity(ChangePassword.class);
        type(change, R.id.etCurrentPassword, "999999");
        type(change, R.id.etNewPassword, "abcdef");
        type(change, R.id.etConfirmPassword, "abcdef");
        change.findViewById(R.id.btnChangePassword).performClick();
        // A current password that does not match the stored one is refused with this toast.
        waitForToast(R.string.please_check_your_current_password);
        type(change, R.id.etCurrentPassword, "123456");
        change.findViewById(R.id.btnChangePassword).performClick();
        assertStarts(_NorrifenActivity.class, next(change));
        assertEquals("abcdef", change.getSharedPreferences("userlogin", Context.MODE_PRIVATE).getString("password", null));

        // The server no longer takes the old password. The new one logs in, and with no phone
        // number saved in this test it leads to PhoneNumber.
        login(null, USER, "123456");
        waitForToast(R.string.password_not_correct);
        assertStarts(PhoneNumber.class, next(login(null, USER, "abcdef")));
    }
}
