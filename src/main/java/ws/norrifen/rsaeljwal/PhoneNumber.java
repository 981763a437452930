/*
 * Edits the user's phone number and country, stored per user name from the "userlogin" preferences
 * through DataBaseAdapter. The country is picked in the Country screen, and its dialing code is
 * looked up in the DataBaseInit database at save time. Key "2" hides the number field, starts from
 * the country passed in, saves only the country and code, and returns the country. Any other key
 * loads and saves both values, then opens the main screen. Each use of the adapter is opened and
 * closed around it.
 */
package ws.norrifen.rsaeljwal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ws.norrifen.rsaeljwal.util.DataBaseAdapter;
import ws.norrifen.rsaeljwal.util.DataBaseInit;
import ws.norrifen.rsaeljwal.util.Utility;

/**
 * The user's own phone number and country. Key "2" (from settings) changes only the country and
 * returns it as "country".
 */
public class PhoneNumber extends ActionBarActivity implements View.OnClickListener {

    private EditText mPhoneNumberEditText;
    private TextView mCountryTextView;
    private String key, username;
    private DataBaseAdapter mDataBaseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utility.loadUserLang(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_number);
        mPhoneNumberEditText = (EditText) findViewById(R.id.etPhoneNumber);
        mCountryTextView = (TextView) findViewById(R.id.tvCountryConfig);
        mCountryTextView.setOnClickListener(this);
        findViewById(R.id.btnSavePhoneNumber).setOnClickListener(this);

        SharedPreferences mSharedPreferences = getSharedPreferences("userlogin", MODE_PRIVATE);
        username = mSharedPreferences.getString("username", "");
        key = getIntent().getStringExtra("key");
        mDataBaseAdapter = new DataBaseAdapter(this);
        // TextUtils.equals accepts a null key, which takes the full number-and-country path.
        if (TextUtils.equals(key, "2")) {
            mPhoneNumberEditText.setVisibility(View.GONE);
            mCountryTextView.setText(getIntent().getStringExtra("selectedCountry"));
        } else {
            mDataBaseAdapter.open();
            Cursor number = mDataBaseAdapter.getUserPhoneNumber(username);
            // A count above zero means a stored value; with none the fields stay blank.
            if (number.getCount() > 0) {
                mPhoneNumberEditText.setText(number.getString(0));
            }
            number.close();
            Cursor country = mDataBaseAdapter.getUserCountry(username);
            if (country.getCount() > 0) {
                mCountryTextView.setText(country.getString(0));
            }
            country.close();
            mDataBaseAdapter.close();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvCountryConfig) {
            Intent intent = new Intent(this, Country.class);
            // Key "1" asks Country for a result; onActivityResult shows the chosen name.
            intent.putExtra("key", "1");
            startActivityForResult(intent, 1);
            return;
        }
        String country = mCountryTextView.getText().toString();
        String number = mPhoneNumberEditText.getText().toString().trim();
        if (TextUtils.isEmpty(country)) {
            mCountryTextView.setError(getString(R.string.please_select_country));
            return;
        }
        // The number is required only when it is being saved; under key "2" the field is hidden.
        if (!TextUtils.equals(key, "2") && TextUtils.isEmpty(number)) {
            mPhoneNumberEditText.setError(getString(R.string.please_insert_phone_number));
            return;
        }
        String countryCode = getCountryCodeByCountry(country);
        mDataBaseAdapter.open();
        if (TextUtils.equals(key, "2")) {
            // updateUserCountry returns the number of rows changed. 0 means this user has no row
            // yet, so one is created with an empty number.
            if (mDataBaseAdapter.updateUserCountry(username, country, countryCode) == 0) {
                mDataBaseAdapter.insertPhoneNumber(username, country, countryCode, "");
            }
            mDataBaseAdapter.close();
            Intent result = new Intent();
            result.putExtra("country", country);
            setResult(RESULT_OK, result);
        } else {
            Cursor mCursor = mDataBaseAdapter.getUserPhoneNumber(username);
            // Updates or inserts depending on whether the user already has a row.
            if (mCursor.getCount() > 0) {
                mDataBaseAdapter.updateUserNumber(username, country, countryCode, number);
            } else {
                mDataBaseAdapter.insertPhoneNumber(username, country, countryCode, number);
            }
            mCursor.close();
            mDataBaseAdapter.close();
            startActivity(new Intent(this, _NorrifenActivity.class));
        }
        // Both paths close this screen; under key "2" the result set above goes back to the
        // caller.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            mCountryTextView.setText(data.getStringExtra("country"));
            // Clears the error shown when saving was tried without a country.
            mCountryTextView.setError(null);
        }
    }

    /**
     * Returns the first column of the first matching country row, or null when no row matches. The
     * finally block closes the cursor and the database even if opening or the query throws.
     */
    private String getCountryCodeByCountry(String country) {
        DataBaseInit dataBaseInit = new DataBaseInit(this);
        String countryCode = null;
        Cursor mCursor = null;
        try {
            dataBaseInit.openDataBase();
            mCursor = dataBaseInit.getCountryCodeByCountry(country);
            if (mCursor.moveToFirst())
                countryCode = mCursor.getString(0);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            dataBaseInit.close();
        }
        return countryCode;
    }
}
