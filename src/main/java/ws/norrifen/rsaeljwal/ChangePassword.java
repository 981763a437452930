/*
 * Changes the account password on the server from a form of current, new and confirmed password. A
 * click first requires a connection. The typed current password is checked against the one saved
 * in the "userlogin" preferences, and the new entry must equal its confirmation. Only then is a
 * request sent with the stored mobile and password. A single-character reply picks a message, and
 * on success the new password replaces the stored one before the main screen is started.
 */
package ws.norrifen.rsaeljwal;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import ws.norrifen.rsaeljwal.util.MyConnection;
import ws.norrifen.rsaeljwal.util.Utility;

/**
 * Only the change button is given this class as its click listener, so every onClick is a password
 * change attempt.
 */
public class ChangePassword extends ActionBarActivity implements View.OnClickListener {
    private Intent intent;
    private Button mChangePasswordButton;
    private ProgressDialog mProgressDialog;

    /**
     * Written back in checkResponse, so later requests that read "password" from these preferences
     * send the new one.
     */
    private SharedPreferences mSharedPreferences;// To connect to server I need
                                                 // to send mobile and password
    private String mobile;
    private String password;
    // new and old password area
    private EditText mCurrentPasswordEditText;

    private EditText mNewPasswordEditText;
    private EditText mConfirmPasswordEditText;
    // For testing internet
    private Utility mUtilityClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Animation
        getWindow().setWindowAnimations(R.style.DialogAnimation);
        setContentView(R.layout.change_password);
        // Button
        mChangePasswordButton = (Button) findViewById(R.id.btnChangePassword);
        mChangePasswordButton.setOnClickListener(this);
        // EditTexts
        mCurrentPasswordEditText = (EditText) findViewById(R.id.etCurrentPassword);
        mNewPasswordEditText = (EditText) findViewById(R.id.etNewPassword);
        mConfirmPasswordEditText = (EditText) findViewById(R.id.etConfirmPassword);
        // Take mobile and password
        mSharedPreferences = getSharedPreferences("userlogin", MODE_PRIVATE);
        mobile = mSharedPreferences.getString("username", null);
        password = mSharedPreferences.getString("password", null);
        // Initialize Utility
        mUtilityClass = new Utility(this);
        // Initialize mProgressDialog
        mProgressDialog = new ProgressDialog(this);
        
        // Focus starts on the current password field.
        mCurrentPasswordEditText.requestFocus();
    }
    
    private void showKeyboard() {
    	((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // ActionBar customize
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.change_password_setting);
        actionBar.setIcon(R.drawable.up);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        }
        return true;
    }

    /**
     * When Utility.isOnline reports no connection, no checks run and only a toast is shown.
     */
    @Override
    public void onClick(View v) {
        // Check connection
        if (Utility.isOnline()) {
            changePassword();
        } else {
            Toast.makeText(this, getString(R.string.please_check_internet_connection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * If the stored mobile or password is empty, the method returns without sending anything or
     * showing a message.
     */
    private void changePassword() {
        // check if ok or not and then
        if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(password) && mobile != null && password != null) {
            // Compares the typed current password with the stored one before anything is sent to
            // the server.
            if (TextUtils.equals(password, mCurrentPasswordEditText.getText().toString())) {
                // Checks only that the two new entries are equal; both may be empty.
                if (TextUtils.equals(mNewPasswordEditText.getText().toString(), mConfirmPasswordEditText.getText()
                        .toString())) {
                    // change here
                    changeAccountPassword();
                } else {
                    Toast.makeText(this, this.getResources().getText(R.string.password_confirm_not_match),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, this.getResources().getText(R.string.please_check_your_current_password),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A one-character String's hashCode is its character code, so "1", "2" and "3" give 49, 50 and
     * 51. Any other reply matches no case and shows nothing.
     */
    private void checkResponse(String responce) {
        switch (responce.hashCode()) {
        case 49:// '1'
            Toast.makeText(this, this.getResources().getText(R.string.mobile_not_available), Toast.LENGTH_LONG).show();
            break;
        case 50:// '2'
            Toast.makeText(this, R.string.current_password_wrong, Toast.LENGTH_LONG).show();

            break;
        case 51:// '3'
            // On success the stored password is replaced with the new field's text, and commit
            // writes it synchronously before the next screen starts.
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("password", mNewPasswordEditText.getText().toString());
            editor.commit();
            Toast.makeText(this, this.getResources().getText(R.string.password_changed_successfully), Toast.LENGTH_LONG)
                    .show();
            // Opens the main screen and closes this one, so Back does not return to the form.
            intent = new Intent(this, _NorrifenActivity.class);
            startActivity(intent);
            finish();
            break;
        }
    }

    /**
     * The server checks the old credentials and receives the new password in the same request.
     */
    private void changeAccountPassword() {
        RequestParams params = new RequestParams();
        params.put("mobile", this.mobile);
        params.put("password", this.password);
        params.put("newPassword", mNewPasswordEditText.getText().toString());

        // The progress dialog is not cancellable while the request runs, and onFinish dismisses it
        // whatever the outcome.
        MyConnection.get("https://smsgateway.example/api/changePassword.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Start animation
                mProgressDialog.setMessage(getString(R.string.loading));
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();

            }

            @Override
            public void onFinish() {
                // Stop animation
                super.onFinish();
                mProgressDialog.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // An empty body shows a generic error toast instead of being passed to
                // checkResponse.
                if (!TextUtils.isEmpty(response)) {
                    checkResponse(response);
                } else {
                    Toast.makeText(ChangePassword.this, R.string.unexpected_exception, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
