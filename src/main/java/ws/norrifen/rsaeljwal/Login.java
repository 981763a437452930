/*
 * Runs the sign-in screen. It validates the mobile and password fields and sends them to the
 * server's checkUser endpoint, then acts on the single-digit reply: an error toast, an
 * activation-code prompt, or saving the credentials and moving on. A main-thread Handler polls the
 * SMS inbox and fills the activation-code field once a message from the service's sender arrives.
 * The progressDialog field is shared: each request shows it in onStart and dismisses it in
 * onFinish. The "userlogin" preferences link the screens: a stored rememberME of "1" skips this
 * screen on the next create or resume.
 */
package ws.norrifen.rsaeljwal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import java.io.File;
import java.util.ArrayList;

import ws.norrifen.rsaeljwal.util.DataBaseAdapter;
import ws.norrifen.rsaeljwal.util.NorrifenAPI;
import ws.norrifen.rsaeljwal.util.MyConnection;
import ws.norrifen.rsaeljwal.util.OnlineGroupBean;
import ws.norrifen.rsaeljwal.util.Utility;

public class Login extends ActionBarActivity implements View.OnClickListener {

	/** Database specification */
	private DataBaseAdapter mDataBaseAdapter;
	/** SharedPreferences to store the username,password for the user */
	private SharedPreferences mSharedPreferences;
	/**********************************/

	/** norrifen API */
	private NorrifenAPI mNorrifenAPI;
	/**************/

	/** Utility Class */
	private Utility mUtilityClass;

	/*****************/

	/** Layout */
	private Button mLoginBtn;
	private Button mForgotPasswordBtn;
	private EditText mUsername;
	private EditText mPassword;
	private CheckBox mRemeberMe;
	private LinearLayout mLoginForm;
	private TextView mHeader;
	/*********/

	private TextView support;

	/** Animation */
	private Animation mInUpAnimation;
	private Animation mInDownAnimation;
	private Animation mInLeftAnimation;
	private Animation shake;
	/*************/

	/** progressDialog For xml request */
	private ProgressDialog progressDialog;

	/************/

	private String[] senders = {};

	/**
	 * Created on the main thread, so the SMS poll runs on the UI thread and may touch activeCodeET
	 * directly; onStop cancels through the same handler.
	 */
	final Handler handler = new Handler();
	// Polls the SMS inbox until the activation code arrives
	Runnable runable = new Runnable() {
		// Each run reads the inbox once. An empty result reschedules it 3 seconds later, and any
		// non-empty code ends the polling. Because the dialog field may still be null, a code
		// found before the prompt opens is dropped and polling still stops.
		public void run() {
			try {
				String activationCode = getCodeFromCommingSMS();
				if (activationCode.trim().length() == 0) {
					handler.postDelayed(this, 3000);
				} else {
					if (activeCodeET != null)
						activeCodeET.setText(activationCode);
					handler.removeCallbacks(runable);
				}
			} catch (Exception e) {

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before setContentView.
		isArabic = Utility.loadUserLang(Login.this);
		setContentView(R.layout.login);
		// checkuser may start the main activity and call finish(), but finish() does not end
		// onCreate, so initialize and the rest below still run.
		checkuser();
		initialize();
		try {

			// A normal launch has no extras, so getExtras() returns null and the
			// NullPointerException is swallowed. Auto-login happens only when the sign-up screen
			// passes isSuccessFromSignUp=true.
			Bundle bundle = this.getIntent().getExtras();
			boolean isSuccessFromSignUp = bundle.getBoolean(
					"isSuccessFromSignUp", false);

			if (isSuccessFromSignUp) {
				String mobile = bundle.getString("mobile");
				String password = bundle.getString("password");
				mUsername.setText(mobile);
				mPassword.setText(password);
				// login reads the EditText views, not these arguments, so the two setText calls
				// above are what supply the credentials.
				doLogInDirectFromSignUp(mobile, password);
			}
		} catch (Exception e) {
		}

		// The first inbox check runs 2 seconds after creation. This is the only place polling
		// starts.
		handler.postDelayed(runable, 2000);

	}

	private void checkuser() {
		// Restore shared file
		String rememberME = null;
		mSharedPreferences = getSharedPreferences("userlogin", MODE_PRIVATE);
		rememberME = mSharedPreferences.getString("rememberME", null);
		// Only the exact string "1" counts as remembered; null (never logged in) and "0" keep the
		// user on this screen.
		boolean isRemember = TextUtils.equals(rememberME, "1");
		if (isRemember) {
			Intent intent = new Intent(Login.this, _NorrifenActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checking again on resume sends the user straight on if the remember-me flag was saved
		// while this activity was in the background.
		checkuser();
		Settings.publishInstallAsync(this, "YOUR_FACEBOOK_APP_ID");
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Polling stops when the screen is no longer visible, and onResume does not restart
			// it.
			if (handler != null)
				handler.removeCallbacks(runable);
		} catch (Exception e) {
		}
	}

	private void doLogInDirectFromSignUp(String mobile, String password) {
		// The new ProgressDialog is the one that login's onStart shows and onFinish dismisses.
		if (mUtilityClass.isOnline()) {
			progressDialog = new ProgressDialog(Login.this);
			login("");
		} else {
			Toast toast = Toast.makeText(Login.this,
					R.string.please_check_internet_connection,
					Toast.LENGTH_SHORT);
			toast.show();

		}
	}

	@SuppressWarnings("deprecation")
	private void initialize() {
		onlineGroup = new ArrayList<OnlineGroupBean>();
		progressDialog = new ProgressDialog(this);

		mHeader = (TextView) this.findViewById(R.id.loginHeader);
		mHeader.setVisibility(View.INVISIBLE);

		mLoginForm = (LinearLayout) this.findViewById(R.id.loginForm);
		mLoginForm.setVisibility(View.INVISIBLE);

		mUsername = (EditText) this.findViewById(R.id.etUsername);
		support = (TextView) this.findViewById(R.id.support);
		support.setOnClickListener(this);
		mPassword = (EditText) this.findViewById(R.id.etPassword);
		// Pressing Done on the keyboard runs the same checks as the login button: online first,
		// then a non-empty trimmed username, then a non-empty trimmed password.
		mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (mUtilityClass.isOnline()) {
						progressDialog = new ProgressDialog(Login.this);
						if (mUsername.getText().toString().trim().length() == 0) {
							mUsername.setError(getResources().getString(
									R.string.please_insert_username));
						} else if (mPassword.getText().toString().trim()
								.length() == 0) {
							mPassword.setError(getResources().getString(
									R.string.please_insert_password));
						} else {
							login("");
						}
					} else {
						Toast toast = Toast.makeText(Login.this,
								R.string.please_check_internet_connection,
								Toast.LENGTH_SHORT);
						toast.show();
					}
				}
				// Returning false leaves the editor's default Done handling in place after the
				// checks.
				return false;
			}
		});
		mRemeberMe = (CheckBox) this.findViewById(R.id.cbRememberME);

		/** Animation */
		mInUpAnimation = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_child_bottom);
		mInDownAnimation = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_child_bottom);
		mInLeftAnimation = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_left);

		// Created after the listeners are attached, but those listeners only fire on user input,
		// which comes after onCreate finishes.
		mUtilityClass = new Utility(this);
		mDataBaseAdapter = new DataBaseAdapter(this);

		shake = AnimationUtils.loadAnimation(this, R.anim.shake);

		// The btnSignup view acts as the forgot-password button; onClick's btnSignup case opens
		// the send-password dialog.
		mForgotPasswordBtn = (Button) this.findViewById(R.id.btnSignup);
		mForgotPasswordBtn.setOnClickListener(this);

		mNorrifenAPI = new NorrifenAPI();

		mLoginBtn = (Button) this.findViewById(R.id.btnLogin);
		mLoginBtn.setOnClickListener(this);

		// The header animates in after 1000 ms and the form after 1800 ms, so the header always
		// appears first.
		showHeader();
		showLoginForm();
	}

	private void showLoginForm() {
		Thread loadingForm = new Thread() {

			public void run() {
				try {
					// Sleeping on a worker thread keeps the UI thread free. Views are only changed
					// inside runOnUiThread.
					sleep(1800);
				} catch (InterruptedException e) {
					// do nothing
				}

				runOnUiThread(new Runnable() {

					public void run() {
						// This replaces the slide_in_left animation loaded in initialize with
						// slide_in_right before it is used.
						mInLeftAnimation = AnimationUtils.loadAnimation(
								Login.this, R.anim.slide_in_right);
						mLoginForm.startAnimation(mInLeftAnimation);
						mLoginForm.setVisibility(View.VISIBLE);
					}
				});
			}
		};
		loadingForm.start();
	}

	private void showHeader() {
		Thread loadingHeader = new Thread() {

			public void run() {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					// do nothing
				}

				runOnUiThread(new Runnable() {

					public void run() {
						mHeader.startAnimation(mInUpAnimation);
						mHeader.setVisibility(View.VISIBLE);
					}
				});
			}
		};
		loadingHeader.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Getting the support action bar
		ActionBar actionBar = getSupportActionBar();
		// The action bar is hidden when the options menu is created.
		actionBar.hide();
		return super.onCreateOptionsMenu(menu);
	}

	private void showFooter() {
		Thread loadingFooter = new Thread() {

			public void run() {
				try {
					sleep(500);
				} catch (InterruptedException e) {
					// do nothing
				}

				runOnUiThread(new Runnable() {

					@SuppressWarnings("deprecation")
					public void run() {

					}
				});
			}
		};
		loadingFooter.start();
	}

	/** Data base */
	private static String DB_PATH = "/data/data/ws.norrifen.rsaeljwal/databases/";

	private static String DB_NAME = "norrifenDB";

	public boolean isDatabaseExist() {
		// Checks for the database file at a fixed path under the app's data directory.
		File dbFile = new File(DB_PATH + DB_NAME);
		return dbFile.exists();
	}

	/***************/

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			// On the button path a fresh ProgressDialog is made for each attempt, because login's
			// callbacks show and dismiss whatever the field holds at that time.
			if (mUtilityClass.isOnline()) {
				progressDialog = new ProgressDialog(Login.this);
				if (mUsername.getText().toString().trim().length() == 0) {
					mUsername.setError(getResources().getString(
							R.string.please_insert_username));
				} else if (mPassword.getText().toString().trim().length() == 0) {
					mPassword.setError(getResources().getString(
							R.string.please_insert_password));
				} else {
					login("");
				}
			} else {
				Toast toast = Toast.makeText(Login.this,
						R.string.please_check_internet_connection,
						Toast.LENGTH_SHORT);
				toast.show();

			}

			break;
		case R.id.btnSignup:
			// Only the mobile number is required, since forgetPassword sends nothing else to
			// identify the account.
			if (mUtilityClass.isOnline()) {
				if (mUsername.getText().toString().trim().length() == 0) {
					mUsername.setError(getResources().getString(
							R.string.please_insert_username));
				} else {
					forgetPassworDialog();
				}
			} else {
				Toast toast = Toast.makeText(Login.this,
						R.string.please_check_internet_connection,
						Toast.LENGTH_SHORT);
				toast.show();

			}
			break;
		case R.id.support:
			// Opens a chooser of mail apps with a mailto address and an empty subject.
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
					Uri.fromParts("mailto", "support@sms-service.example", null));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");

			startActivity(Intent.createChooser(emailIntent,
					getString(R.string.contact_support)));
			break;

		default:
			break;
		}

	}

	private boolean isTablet() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);

		// The diagonal is computed from the width and height, each divided by densityDpi; 6 or
		// more counts as a tablet.
		float widthDpi = displayMetrics.widthPixels / displayMetrics.densityDpi;
		float heightDpi = displayMetrics.heightPixels
				/ displayMetrics.densityDpi;

		double screenInches = Math.sqrt(widthDpi * widthDpi + heightDpi
				* heightDpi);
		if (screenInches >= 6) {
			return true;
		} else
			return false;
	}

	// Sends the login request to the server
	private void login(String activationCode) {
		// The first attempt passes "" so no activeKey is sent. After reply "4" the activation
		// dialog calls this method again with the typed code.
		RequestParams params = new RequestParams();
		params.put("mobile", mUsername.getText().toString());
		params.put("password", mPassword.getText().toString());
		params.put("appReg", "1");
		if (!TextUtils.isEmpty(activationCode)) {
			params.put("activeKey", activationCode);
		}

		MyConnection.get("https://sms-service.example/api/checkUser.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFinish() {
						super.onFinish();
						try {

							// Dismissing can throw if the dialog or window is gone; the exception
							// is ignored so the reply still gets handled.
							progressDialog.dismiss();

						} catch (Exception e) {
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						progressDialog.setTitle(R.string.login);
						progressDialog.setMessage(getString(R.string.loading));

						progressDialog.show();
					}

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);

						// A null body is ignored without any message; every non-null reply goes to
						// loginProcess.
						if (!TextUtils.equals(result, null)) {
							loginProcess(result);
						}

					}

				});
	}

	/**
	 * Always returns null. The typed code reaches the server only through the positive button,
	 * which calls login(code) with a fresh ProgressDialog.
	 */
	private String requestActiviationCode() {
		String response = null;
		// get prompts.xml view
		layoutInflater = LayoutInflater.from(this);
		promptsView = layoutInflater.inflate(R.layout.popup_activiation_code,
				null, false);
		// This field is shared with the SMS poll, which writes a found code into it so the user
		// only has to press the button.
		activeCodeET = (EditText) promptsView
				.findViewById(R.id.editTextDialogUserInput);

		AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
		alertdialog.setView(promptsView);
		alertdialog
				.setCancelable(false)
				.setPositiveButton(R.string.add,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								String activationCode = activeCodeET.getText()
										.toString();
								if (mUtilityClass.isOnline()) {
									progressDialog = new ProgressDialog(
											Login.this);
									login(activationCode);
								} else {
									Toast toast = Toast
											.makeText(
													Login.this,
													R.string.please_check_internet_connection,
													Toast.LENGTH_SHORT);
									toast.show();

								}

							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		// The dialog is not cancelable by back or outside touch; only Cancel or the add button
		// closes it.
		AlertDialog dialog = alertdialog.create();
		dialog.show();
		return response;
	}

	private LayoutInflater layoutInflater;
	private View promptsView;
	private EditText activeCodeET;

	private String loginProcess(String result) {
		// Saved in a field so checkPass can later return it too.
		response = result;
		try {

			// The online and field checks run again here because the inputs may have changed
			// during the request; any failure shows a toast and skips the reply.
			if (!mUtilityClass.isOnline()) {
				Toast toast = Toast.makeText(
						Login.this,
						getResources().getString(
								R.string.please_check_internet_connection),
						Toast.LENGTH_SHORT);
				toast.show();
			} else if (TextUtils.isEmpty(mUsername.getText().toString())) {
				Toast toast = Toast.makeText(Login.this, getResources()
						.getString(R.string.please_insert_username),
						Toast.LENGTH_SHORT);
				toast.show();
			} else if (TextUtils.isEmpty(mPassword.getText().toString())) {
				Toast toast = Toast.makeText(Login.this, getResources()
						.getString(R.string.please_insert_password),
						Toast.LENGTH_SHORT);
				toast.show();

			}
			// login process
			/*
			 * Server codes "1" to "6": 1 No user in the system. 2 Wrong
			 * password. 3 Successful login. 4 Activation key required. 5
			 * Activation key not found. 6 New user created successfully.
			 */
			else {
				// The constants are the hashCode values of one-character strings, which equal the
				// character code. For example, reply "3" gives '3' = 51 = SUCESSFULL_LOGIN. Any
				// reply of two or more characters, including one with whitespace, hashes to
				// something else and lands in default.
				switch (response.hashCode()) {
				case ERROR_USER_NOT_REGISTERED:
					mLoginBtn.startAnimation(shake);
					Toast toast = Toast.makeText(Login.this,
							getResources().getString(R.string.mobile_not_found),
							Toast.LENGTH_SHORT);
					toast.show();
					break;
				case ERROR_WRONG_PASSWORD:
					mLoginBtn.startAnimation(shake);
					Toast toast1 = Toast.makeText(Login.this, getResources()
							.getString(R.string.password_not_correct),
							Toast.LENGTH_SHORT);
					toast1.show();
					break;
				case SUCESSFULL_LOGIN:
					login();
					break;
				case ERROR_ACTIVATION_KEY:
					requestActiviationCode();
					break;
				case ERROR_ACTIVATION_KEY_NOT_EXIST:
					Toast toast2 = Toast.makeText(Login.this, getResources()
							.getString(R.string.active_key_not_found),
							Toast.LENGTH_SHORT);
					toast2.show();
					break;
				// A new account gets a defaultSender value that only this branch writes, before
				// the usual credential save in login().
				case SUCESSFULL_SIGN_UP:
					mSharedPreferences = getSharedPreferences("userlogin",
							MODE_PRIVATE);
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putString("defaultSender", "New SMS");

					editor.putString("reciptData", "");

					editor.putBoolean("hasPurchase", false);
					editor.commit();
					login();
					break;

				default:
					Toast toast3 = Toast
							.makeText(
									Login.this,
									getResources().getString(
											R.string.unexpected_exception),
									Toast.LENGTH_SHORT);
					toast3.show();
					break;
				}

			}
		} catch (Exception e1) {
			Toast toast3 = Toast
					.makeText(Login.this, getResources().getString(
							R.string.unexpected_exception), Toast.LENGTH_SHORT);
			toast3.show();
			e1.printStackTrace();
		}
		return response;
	}

	/**
	 * Commits the typed credentials and sets reciptData to "" and hasPurchase to false. rememberME
	 * becomes "1" or "0" from the checkbox, and checkuser reads it later.
	 */
	private void login() {
		/** Put the data in shared preferance */

		mSharedPreferences = getSharedPreferences("userlogin", MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();

		editor.putString("username", mUsername.getText().toString());

		editor.putString("password", mPassword.getText().toString());

		String reciptData = "reciptData";
		editor.putString(reciptData, "");

		String hasPur = "hasPurchase";
		editor.putBoolean(hasPur, false);

		if (mRemeberMe.isChecked()) {
			editor.putString("rememberME", "1");
		} else {
			editor.putString("rememberME", "0");
		}
		// commit() writes synchronously, so the values are stored before this activity finishes.
		editor.commit();

		// An empty result, whether no row or a failed lookup, sends the user to the PhoneNumber
		// screen first.
		String phoneNumber = getUserphoneNumber();
		if (TextUtils.isEmpty(phoneNumber)) {

			Intent intent = new Intent(Login.this, PhoneNumber.class);
			startActivity(intent);
			Login.this.finish();
		} else {
			Intent intent = new Intent(Login.this, _NorrifenActivity.class);
			// With NO_HISTORY the main activity is not kept on the back stack once the user leaves
			// it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

			startActivity(intent);
			Login.this.finish();
		}
	}

	private boolean isOnline() {

		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		// Requires an active network that reports both connected and available; no active network
		// yields false.
		if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()
				&& netInfo.isAvailable()) {
			return true;
		}
		return false;
	}

	/** Reponse Code */
	private final static int ERROR_USER_NOT_REGISTERED = 49;
	/**
	 * Values 49 to 54 are the character codes of '1' to '6', matching the server codes described
	 * in loginProcess.
	 */
	private final static int ERROR_WRONG_PASSWORD = 50;
	private final static int SUCESSFULL_LOGIN = 51;
	private final static int ERROR_ACTIVATION_KEY = 52;
	private final static int ERROR_ACTIVATION_KEY_NOT_EXIST = 53;
	private final static int SUCESSFULL_SIGN_UP = 54;
	/*****************/

	/** Languages */
	boolean isArabic;

	/************/

	private String response;

	/** Direct BAckGround Login */
	public class SaveOnlineGroupsTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Runs on a worker thread because insertOnlineGroupToDataBase makes network calls through
		 * mNorrifenAPI and writes to the database.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			/** insert Online Group to the update mDataBase */
			insertOnlineGroupToDataBase();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after the insert, opening the main screen without keeping it
			// in history and closing this one.
			Intent intent = new Intent(Login.this, _NorrifenActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
			finish();
		}

	}

	/*********************/

	// Insert New Senders name to sqlite data base
	private void insertSendersNameToDataBase() {
		// Uses the stored credentials, not the text fields, so it depends on login() having
		// committed them first.
		mDataBaseAdapter.open();
		SharedPreferences mSharedpreferences = this.getSharedPreferences(
				"userlogin", MODE_PRIVATE);

		String userName = mSharedpreferences.getString("username", null);

		String pass = mSharedpreferences.getString("password", null);
		// When either stored value is empty, no request is made and senders keeps its earlier
		// value, which starts as an empty array, so nothing is inserted.
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pass)) {
			senders = mNorrifenAPI.getSendersName(userName, pass);
		}

		for (final String name : senders) {
			mDataBaseAdapter.insertSenders(name);
		}

		mDataBaseAdapter.close();
	}

	/** Online Group */
	private long insertOnlineGroupToDataBase() {
		// Returns the row id from the last insertOnlineGroup call, or 0 when the list is empty.
		long id = 0;
		mSharedPreferences = getSharedPreferences("userlogin", MODE_PRIVATE);
		String username = mUsername.getText().toString();

		SharedPreferences.Editor editor = mSharedPreferences.edit();
		mDataBaseAdapter = new DataBaseAdapter(Login.this);
		// Rebinds the field to a new adapter, so later callers of mDataBaseAdapter use this
		// instance.
		mDataBaseAdapter.open();
		/** Get md5 and Online Group */
		ArrayList<OnlineGroupBean> groupsBean = getOnlineGroup();
		/*********************/

		editor.putString("md5", mNorrifenAPI.getMd5().trim());
		// The md5 read before the fetch is sent with the request, and it is then replaced by the
		// value from mNorrifenAPI.getMd5().
		editor.commit();
		if (!groupsBean.isEmpty()) {
			// Insert the groups name to the Data base
			for (OnlineGroupBean onlineGroupBeanClass : groupsBean) {
				id = mDataBaseAdapter.insertOnlineGroup(username,
						onlineGroupBeanClass.getGroupName(),
						onlineGroupBeanClass.getGroupId(),
						onlineGroupBeanClass.getGroupCount());
			}
		}
		return id;
	}

	ArrayList<OnlineGroupBean> onlineGroup;

	// Performs Network Jobs
	public ArrayList<OnlineGroupBean> getOnlineGroup() {
		SharedPreferences mSharedPreferences = getSharedPreferences(
				"userlogin", MODE_PRIVATE);
		final String userName = mUsername.getText().toString();
		final String pass = mPassword.getText().toString();
		// "no" is sent when no md5 has been stored yet.
		String md5Change = mSharedPreferences.getString("md5", "no");

		onlineGroup = mNorrifenAPI.getOnlineGroup(userName, pass, md5Change);
		return onlineGroup;

	}

	public ArrayList<OnlineGroupBean> parseOnlineGroups(String responce) {
		// Each call starts a new list, so earlier parses are discarded.
		groupsBean = new ArrayList<OnlineGroupBean>();
		String srPattern = "<SR>";
		String sfPattern = "<SF>";
		// Records are split on "<SR>" and fields on "<SF>". For example,
		// "abc<SR>7<SF>Friends<SF>12" sets md5 to "abc" and adds one group with id "7", name
		// "Friends" and count 12.
		String[] records = splitForMe(srPattern, responce);
		for (String value : records) {
			addOnlineGroup(splitForMe(sfPattern, value));

		}

		return groupsBean;

	}

	private ArrayList<OnlineGroupBean> groupsBean;
	private String md5;

	private void addOnlineGroup(String[] txt) {
		// A single field is the md5, otherwise the fields describe a group
		if (txt.length == 1) {
			// A record with one field is the md5. An empty response splits into [""], so md5
			// becomes an empty string.
			md5 = txt[0];
		} else {
			// A record with two fields throws ArrayIndexOutOfBoundsException, and a non-numeric
			// third field throws NumberFormatException.
			OnlineGroupBean groupBean = new OnlineGroupBean();
			// The first group Id
			groupBean.setGroupId(txt[0]);
			// The second is groups Name
			groupBean.setGroupName(txt[1]);
			// The third is Size of each group
			groupBean.setGroupCount(Integer.parseInt(txt[2]));
			groupsBean.add(groupBean);
		}

	}

	// get phone Number of the user to check if its found or not
	private String getUserphoneNumber() {
		// The empty string is the "not found" value that login() tests with TextUtils.isEmpty.
		String phoneNumber = "";
		Cursor mCursor = null;
		try {
			mDataBaseAdapter.open();
			mCursor = mDataBaseAdapter.getUserPhoneNumber(mUsername.getText()
					.toString());
			// The loop keeps overwriting, so the first column of the last row read wins. Any
			// exception leaves the empty string.
			if (mCursor.getCount() > 0) {
				do {
					phoneNumber = mCursor.getString(0);
				} while (mCursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			// The database and cursor are closed whether or not the lookup succeeded.
			mDataBaseAdapter.close();
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}

		}
		return phoneNumber;

	}

	private String[] splitForMe(String pattern, String txtToSplit) {
		// String.split treats the pattern as a regex; "<SR>" and "<SF>" have no special
		// characters, so they match literally. Trailing empty fields are dropped.
		return txtToSplit.split(pattern);
	}

	@SuppressWarnings("deprecation")
	private void forgetPassworDialog() {
		// The list position maps to the type sent to the server: item 0 sends 1 and item 1 sends
		// 2. Other positions do nothing.
		final String[] way = getResources().getStringArray(R.array.sendBy);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getText(R.string.SendBy_passwor));
		builder.setItems(way, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0:
					forgetPassword(1);
					break;
				case 1:
					forgetPassword(2);
					break;

				default:
					break;
				}

			}
		});
		Dialog alert = builder.create();
		alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		alert.show();
	}

	private void forgetPassword(int type) {
		// No ProgressDialog is created on this path, so the callbacks reuse whatever dialog the
		// field already holds from initialize or a previous login.
		RequestParams params = new RequestParams();
		params.put("mobile", mUsername.getText().toString());
		params.put("type", String.valueOf(type));

		MyConnection.get("http://sms-service.example/api/forgetPassword.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFinish() {
						super.onFinish();
						try {
							// Errors from dismissing are ignored, as in login.
							progressDialog.dismiss();
						} catch (Exception e) {
						}
					}

					@Override
					public void onStart() {
						super.onStart();

						progressDialog
								.setMessage(getString(R.string.loading));

						progressDialog.show();
					}

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						if (!TextUtils.equals(result, null)) {
							checkPass(result);
						} else {
							Toast.makeText(Login.this,
									R.string.unexpected_exception,
									Toast.LENGTH_SHORT).show();
						}

					}

				});
	}

	private String checkPass(String result) {
		try {
			// Non-numeric replies throw NumberFormatException and show the generic error. Codes 1,
			// 2, 6 and 7 all show the same username message.
			switch (Integer.parseInt(result)) {
			case 1: // User name error
				Toast.makeText(Login.this, R.string.userNameErrorToSendMSG,
						Toast.LENGTH_SHORT).show();
				break;
			case 2: // User name error
				Toast.makeText(Login.this, R.string.userNameErrorToSendMSG,
						Toast.LENGTH_SHORT).show();
				break;
			case 3: // Password sent
				Toast.makeText(Login.this, R.string.pass_sent,
						Toast.LENGTH_SHORT).show();
				break;
			case 4: // Balance not enough
				Toast.makeText(Login.this, R.string.balanceToSendNotEnough,
						Toast.LENGTH_SHORT).show();
				break;
			case 5: // E-mail sent
				Toast.makeText(Login.this, R.string.email_sent,
						Toast.LENGTH_SHORT).show();
				break;
			case 6: // User name error
				Toast.makeText(Login.this, R.string.userNameErrorToSendMSG,
						Toast.LENGTH_SHORT).show();
				break;
			case 7: // User name error
				Toast.makeText(Login.this, R.string.userNameErrorToSendMSG,
						Toast.LENGTH_SHORT).show();
				break;

			default:
				Toast.makeText(Login.this,
						R.string.unexpected_exception, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		} catch (Exception e) {
			Toast.makeText(Login.this,
					R.string.unexpected_exception, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

		return response;

	}

	/** Get The Comming SMS code */

	private String getCodeFromCommingSMS() {

		// Reading the inbox needs SMS permission. A refusal, or a null cursor, raises an exception
		// that the catch turns into an empty string.
		Uri message = Uri.parse("content://sms/inbox");
		String message_body = "";

		try {

			ContentResolver cr = getContentResolver();
			Cursor c = cr.query(message, null, null, null, null);

			if (c.moveToFirst()) {
				for (int i = 0; i < c.getCount(); i++) {

					String address = c.getString(c
							.getColumnIndexOrThrow("address"));

					// Rows are scanned in the provider's order, and the first one whose address
					// matches the service name without regard to case is used.
					if (address.equalsIgnoreCase("Norrifen.ws")) {
						String body = c.getString(c.getColumnIndexOrThrow("body"));
						// Takes the fourth colon-separated piece, trimmed. For example, "a:b:c:
						// 4821" gives "4821". A body with fewer than three colons throws, and the
						// method returns "".
						message_body = body.split(":")[3].trim();
						c.close();
						return message_body;

					}

					c.moveToNext();
				}

			}
			c.close();

		} catch (Exception e) {
		}

		// Reached when there is no matching message or an error occurs; the poll treats "" as "try
		// again in 3 seconds".
		return "";

	}
}
