/*
 * Runs the phone-number sign-up screen. On create and on every resume it sends users whose stored
 * "rememberME" value is "1" straight to _NorrifenActivity; otherwise it builds a form whose header
 * and body slide in from timed background threads. The dialling prefix comes from the network
 * country or a country picker, looked up in a local database through DataBaseInit. Pressing Done
 * or the sign-up button checks the number and the agreement box, asks the user to confirm the full
 * number, then sends it with a generated six-digit password to the registration service. The reply
 * code leads either to an error toast with a shaking button or to Login with the number and
 * password.
 */
package ws.norrifen.rsaeljwal;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Settings;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.regex.Pattern;

import ws.norrifen.rsaeljwal.util.DataBaseAdapter;
import ws.norrifen.rsaeljwal.util.DataBaseInit;
import ws.norrifen.rsaeljwal.util.NorrifenAPI;
import ws.norrifen.rsaeljwal.util.MyConnection;
import ws.norrifen.rsaeljwal.util.OnlineGroupBean;
import ws.norrifen.rsaeljwal.util.Utility;

public class SignUpActivity extends ActionBarActivity implements View.OnClickListener {
    /**
     * NorrifenAPI interface
     */
    private NorrifenAPI mNorrifenAPI;
    /**
     * Preferences file "userlogin". It is assigned inside checkuser rather than initialize because
     * checkuser runs first in onCreate.
     */
    private SharedPreferences mSharedPreferences;
    private Button mSignUpBtn;
    /**
     * mUsername holds the local phone number: its length is checked as 7 to 9 characters and it is
     * appended to the dialling code to form the mobile sent at sign-up.
     */
    private EditText mUsername, mPassword, etRetypePassword, etEmail;
    private Animation shake;
    /**
     * codeTXV shows the dialling prefix with a leading "+", which showCorrectNumberDialog strips
     * before building the number.
     */
    private TextView mHeader, codeTXV, agreementTXTV;
    private LinearLayout mSgnupForm;
    private Animation mInUpAnimation, mInDownAnimation, mInLeftAnimation;
    private Utility mUtilityClass;
    private DataBaseAdapter mDataBaseAdapter;
    /**
     * Each entry point creates a fresh dialog just before validation, because signUp's response
     * handler shows it in onStart and dismisses it in onFinish.
     */
    private ProgressDialog progressDialog;
    ArrayList<OnlineGroupBean> onlineGroup;
    boolean isArabic;
    private CheckBox agreementBox;
    /*
     * progress / response / error indicators
     */
    private String response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* load user language English or Arabic */
        isArabic = Utility.loadUserLang(SignUpActivity.this);
        setContentView(R.layout.sign_up);
        // finish() inside checkuser does not end onCreate, so initialize still runs even when the
        // user is forwarded.
        checkuser();
        initialize();
    }

    private void checkuser() {
        mSharedPreferences = getSharedPreferences("userlogin",
                MODE_PRIVATE);
        /* check if rememberME already true*/
        if (TextUtils.equals(
                mSharedPreferences.getString(
                        "rememberME", null), "1")) {
            // A remembered login skips sign-up entirely, and finish removes this screen so Back
            // does not return to it.
            Intent intent = new Intent(SignUpActivity.this,
                    _NorrifenActivity.class);
            startActivity(intent);
            finish();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on every resume, so a "rememberME" value set to "1" while this screen was in
        // the background forwards the user on return.
        checkuser();
        Settings.publishInstallAsync(this, "YOUR_FACEBOOK_APP_ID");
    }

    /**
     * init UI
     */
    private void initialize() {
        onlineGroup = new ArrayList<>();
        mHeader = (TextView) findViewById(R.id.loginHeader);
        mHeader.setVisibility(View.INVISIBLE);
        mSgnupForm = (LinearLayout) findViewById(R.id.SgnupForm);
        mSgnupForm.setVisibility(View.INVISIBLE);
        mUsername = (EditText) findViewById(R.id.etUsername);
        mPassword = (EditText) findViewById(R.id.etPassword);
        etRetypePassword = (EditText) findViewById(R.id.etRetypePassword);
        etEmail = (EditText) findViewById(R.id.etEmail);
        codeTXV = (TextView) findViewById(R.id.code);
        agreementTXTV = (TextView) findViewById(R.id.agreementTXTV);
        agreementBox = (CheckBox) findViewById(R.id.agreementBox);
        codeTXV.setOnClickListener(this);
        agreementTXTV.setOnClickListener(this);
/*
 * if has sim card set country code based on network country iso else set code +966
*/
        if (isSimCard())
            codeTXV.setText("+" + getCountryCodeByISO(getContryIso()));
        else
            codeTXV.setText("+966");

        // The Done key on the number field behaves like the sign-up button: the same online check,
        // a new progress dialog, then validation.
        mUsername.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (Utility.isOnline()) {
                        progressDialog = new ProgressDialog(SignUpActivity.this);
                        checkInsertedValues();
                    } else
                        Toast.makeText(SignUpActivity.this, R.string.please_check_internet_connection, Toast.LENGTH_SHORT).show();
                }
                // Returning false leaves the IME action unconsumed, so the system's default
                // handling for Done still runs.
                return false;
            }
        });

        /**
         * loading animations for header, Footer and sign up form*/
        mInUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_child_bottom);
        mInDownAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_child_bottom);
        mInLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);

        mUtilityClass = new Utility(this);
        mDataBaseAdapter = new DataBaseAdapter(this);

        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        mSignUpBtn = (Button) findViewById(R.id.btnSignup);

        mSignUpBtn.setOnClickListener(this);
        mNorrifenAPI = new NorrifenAPI();

        // The header appears after about 1000 ms and the form after about 1800 ms, so the form
        // always slides in after the header.
        showHeader();
        showSgnupForm();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the Country launch in onClick; the chosen name arrives in the
        // "country" extra and is mapped to its dialling code.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String selectedCuntry = data.getStringExtra("country");
                codeTXV.setText("+" + getCountryCodeByCountry(selectedCuntry));
            }
        }
    }

    /**
     * Both checks always run, so a bad number and an unticked agreement are reported together.
     * Emptiness is judged on trimmed text, but the length bounds count the raw text: "512345678"
     * (9 chars) passes, "51234567890" (11) fails.
     */
    private void checkInsertedValues() {
        boolean isValid = true;
        if (mUsername.getText().toString().trim().length() == 0) {
            mUsername.setError(getResources().getString(R.string.please_insert_username));
            isValid = false;
        } else if (mUsername.getText().toString().length() < 7 || mUsername.getText().toString().length() > 9) {
            mUsername.setError(getResources().getString(R.string.please_insert_valid_phone_number_));
            isValid = false;
        }
        if (!agreementBox.isChecked()) {
            Toast.makeText(SignUpActivity.this, getString(R.string.agreementMSG), Toast.LENGTH_LONG).show();
            isValid = false;
        }

        if (isValid)
            showCorrectNumberDialog();
    }

    private void showCorrectNumberDialog() {
        // Generated before the dialog opens, so the same value is sent to the server and later
        // handed to Login.
        final String randomPassword = getRandom();
        String countryCode = codeTXV.getText().toString();

        // replace removes every "+", so "+966" and "512345678" become "966512345678", which is
        // shown for confirmation and sent as the mobile.
        if (countryCode.contains("+"))
            countryCode = countryCode.replace("+", "");

        final String number = countryCode + mUsername.getText().toString();
        AlertDialog.Builder builder = new AlertDialog.Builder(SignUpActivity.this);
        builder.setMessage(getResources().getText(R.string.are_you_sure_phone_iscorrect) + "\n" + number)
                .setCancelable(false)
                .setPositiveButton(getResources().getText(R.string.contin), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        // Sign-up is sent only from this confirm button, with an empty email and a
                        // privacy flag of "1".
                        signUp(number, randomPassword, "", "1");
                    }
                }).setNegativeButton(getResources().getText(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        // The animation style is set on the dialog window before show so that the opening itself
        // is animated.
        alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alert.show();


    }

    /**
     * check email format
     */
    public boolean validateEmail(String email) {
        Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[^.][a-zA-Z0-9\\+\\.\\_\\-\\+]{1,256}"
                + "\\@"
                + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
                + "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{1,2}" + ")+");
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    private void showSgnupForm() {
        // Sleeps on a worker thread so the UI thread stays free, then posts the view changes back
        // with runOnUiThread, since views may only be touched there. An interrupted sleep is
        // ignored and the form is shown at once.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1800);
                } catch (InterruptedException e) {
                }

                SignUpActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // set animation
                        mInLeftAnimation = AnimationUtils.loadAnimation(SignUpActivity.this, R.anim.slide_in_right);
                        mSgnupForm.startAnimation(mInLeftAnimation);
                        // set visibility as visible
                        mSgnupForm.setVisibility(View.VISIBLE);
                    }
                });
            }
        };
        thread.start();
    }

    private void showHeader() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }

                SignUpActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        mHeader.startAnimation(mInUpAnimation);
                        mHeader.setVisibility(View.VISIBLE);
                    }
                });
            }
        };
        thread.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The action bar is hidden each time the options menu is built, so this screen shows
        // without it.
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        return super.onCreateOptionsMenu(menu);
    }

    private void showFooter() {
        // Waits 500 ms on a worker thread, then posts a runnable that does nothing on the UI
        // thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }

                SignUpActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }
        };
        thread.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case (R.id.btnSignup):
                // Connectivity is checked before validation, so an offline user gets only the
                // toast and no field errors.
                if (Utility.isOnline()) {
                    progressDialog = new ProgressDialog(SignUpActivity.this);
                    checkInsertedValues();
                } else
                    Toast.makeText(SignUpActivity.this, R.string.please_check_internet_connection, Toast.LENGTH_SHORT).show();
                break;

            case (R.id.code):
                // Opens the country picker with extra "key" = "1" and request code 1, which
                // onActivityResult matches to update the prefix.
                Intent intent = new Intent(SignUpActivity.this, Country.class);
                intent.putExtra("key", "1");
                startActivityForResult(intent, 1);
                break;

            case (R.id.agreementTXTV):
                String agreementLanguageURL = "";
                // Chooses the page language from the static Utility.IS_ARABIC, not from the
                // isArabic field loaded in onCreate.
                if (Utility.IS_ARABIC)
                    agreementLanguageURL = "http://sms-gateway.example/appAd/agreementAr.html?";
                else
                    agreementLanguageURL = "http://sms-gateway.example/appAd/agreementEn.html?";
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(agreementLanguageURL));
                startActivity(browserIntent);
                break;

        }
    }


    private String signUpProcess(String result, String mobile, String password) {
        try {
            // Java's String.hashCode of a one-character string is that character's code, so cases
            // 49 to 52 match the replies "1" to "4". Only "1" leads on to Login; every other reply
            // shows a toast.
            switch (result.hashCode()) {
                case 49:
                    sendToLogin(mobile, password);
                    break;
                case 50:
                    Toast.makeText(SignUpActivity.this,
                            R.string.mobile_is_incorrect_try_international,

                            Toast.LENGTH_SHORT).show();
                    /**set animation shake */
                    mSignUpBtn.startAnimation(shake);
                    break;
                case 51:
                    /**set animation shake */
                    mSignUpBtn.startAnimation(shake);
                    Toast.makeText(SignUpActivity.this,
                            R.string.mobile_used,
                            Toast.LENGTH_LONG).show();
                    break;
                case 52:
                    /**set animation shake */
                    mSignUpBtn.startAnimation(shake);
                    // unexpected exception
                    Toast.makeText(SignUpActivity.this, R.string.unexpected_exception, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    // unexpected exception
                    Toast.makeText(SignUpActivity.this, R.string.unexpected_exception, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // unexpected exception
            Toast.makeText(SignUpActivity.this, R.string.unexpected_exception, Toast.LENGTH_SHORT).show();
        }
        return response;
    }

    private void sendToLogin(String mobile, String password) {
        Toast.makeText(SignUpActivity.this, R.string.success_signup, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(SignUpActivity.this, Login.class);
        Bundle bundle = new Bundle();
        bundle.putString("mobile", mobile);
        bundle.putString("password", password);
        bundle.putBoolean("isSuccessFromSignUp", true);
        // NO_HISTORY keeps Login out of the back stack once the user leaves it, and finish closes
        // sign-up so Back cannot reach it either.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Builds the registration request and passes it to MyConnection.get. The handler's callbacks
     * drive the progress dialog and hand the reply text to signUpProcess.
     */
    private void signUp(final String mobile, final String password, String email, String privacyPolicy) {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("resellerId", "android");
        params.put("email", email);
        params.put("applicationType", "39");
        params.put("authenticationKey", "YOUR_AUTHENTICATION_KEY");
        params.put("privacyPolicy", "1");

        MyConnection.get("https://sms-gateway.example/api/registrationUser.php", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFinish() {
                super.onFinish();
                try {
                    // Any exception from dismissing the dialog is swallowed, so onFinish never
                    // throws.
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Relies on progressDialog having been created by the caller that triggered
                // validation. The dialog cannot be cancelled while the request runs.
                progressDialog.setTitle(R.string.login);
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // A null reply is skipped silently: no toast appears and the user stays on the
                // form.
                if (!TextUtils.equals(result, null)) {
                    signUpProcess(result, mobile, password);
                }

            }
        });
    }

    /**
     * get random numbers
     * @return random number
     */
    private String getRandom() {
        SecureRandom rand = new SecureRandom();
        // nextInt(100000) gives 0 to 99999, and adding 100000 shifts this to 100000 to 199999, so
        // the password is always six digits starting with 1; for example 42 becomes "100042".
        return String.valueOf(rand.nextInt(100000) + 100000);
    }

    /**
     * check if user has sim card or not
     * @return true if sim card is ready
     */
    private boolean isSimCard() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts. Absent, locked or unknown SIM states make initialize fall
        // back to "+966".
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY)
            return true;
        else
            return false;

    }

    /**
     * get country iso from network
     * @return country iso
     */
    private String getContryIso() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the ISO code of the network the device is registered on, which
        // getCountryCodeByISO maps to a dialling code.
        return tm.getNetworkCountryIso();

    }

    /**
     * get country code
     * code mapped from country iso
     */
    private String getCountryCodeByISO(String iso) {

        // Each lookup opens the database, reads column 0 of the first row, and closes both
        // database and cursor in finally. Any exception or empty result yields null.
        DataBaseInit dataBaseInit = new DataBaseInit(SignUpActivity.this);//create instance from data base class
        String countryCode = null;
        Cursor mCursor = null;
        try {
            dataBaseInit.openDataBase();//open database
            mCursor = dataBaseInit.getCountryCodeByISO(iso);
            if (mCursor.moveToFirst())
                countryCode = mCursor.getString(0);//set country code
        } catch (Exception e) {

        } finally {
            dataBaseInit.close(); //close database
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return countryCode;
    }

    /**
     * get country
     * country mapped from country iso
     */
    private String getCountryByISO(String iso) {

        // Same lookup pattern as getCountryCodeByISO, but it returns a country name for the ISO
        // code.
        DataBaseInit dataBaseInit = new DataBaseInit(SignUpActivity.this);//create instance from data base class
        String country = null;
        Cursor mCursor = null;
        try {
            dataBaseInit.openDataBase();//open database
            mCursor = dataBaseInit.getCountryByISO(iso);
            if (mCursor.moveToFirst())
                country = mCursor.getString(0);//get country
        } catch (Exception e) {

        } finally {
            dataBaseInit.close(); //close database
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return country;
    }

    /**
     * get country code
     * code mapped from country name
     */
    private String getCountryCodeByCountry(String country) {
        // Maps the country name returned by the picker to its dialling code, and returns null when
        // there is no match or an error.
        DataBaseInit dataBaseInit = new DataBaseInit(SignUpActivity.this);//create instance from data base class
        String countryCode = null;
        Cursor mCursor = null;
        try {
            dataBaseInit.openDataBase();//open database
            mCursor = dataBaseInit.getCountryCodeByCountry(country);
            if (mCursor.moveToFirst())
                countryCode = mCursor.getString(0);
        } catch (Exception e) {

        } finally {
            dataBaseInit.close(); //close database
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return countryCode;
    }

}
