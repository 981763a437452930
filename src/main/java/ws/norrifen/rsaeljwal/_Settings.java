/*
 * Settings screen fragment that fills its rows from the "userlogin" shared preferences and the
 * local database, then, when online, asks the server for balances, sender lists and sending status
 * and runs a background task that replaces the locally stored online groups. Taps open other
 * screens for recharge, password, country and about; pick a sender name or language in dialogs; or
 * sign out. Results come back through listener callbacks that write to the same preferences file
 * and to the static sender arrays shared by every instance. Signing out clears that shared state,
 * keeping only the chosen language.
 */
package ws.norrifen.rsaeljwal;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Locale;

import ws.norrifen.rsaeljwal.intiti.Setting;
import ws.norrifen.rsaeljwal.util.DataBaseAdapter;
import ws.norrifen.rsaeljwal.util.DataBaseInit;
import ws.norrifen.rsaeljwal.util.JSONGenerator;
import ws.norrifen.rsaeljwal.util.NorrifenAPI;
import ws.norrifen.rsaeljwal.util.MyConnection;
import ws.norrifen.rsaeljwal.util.OnlineGroupBean;
import ws.norrifen.rsaeljwal.util.Utility;

/**
 * Acts as the one click and checked-change listener for all its rows and toggles, so each handler
 * picks its action by view id.
 */
public class _Settings extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private TextView mNorrifenStatusAvailabilityTextView;
	private TextView mNorrifenAccountTextView;
	private TextView mNorrifenAccountPointsTextView;
	private TextView mNorrifenAccountVoicePointsTextView;
	private TextView mCountryConfigTextView;
	private TextView mChangeSenderTextView;
	private TextView mSignoutAction;
	private ToggleButton mAllowRepeatNumberToggleButton;
	private ToggleButton tbAllowSendInternationalSMS;

	private LinearLayout mChangeSenderLayout;
	private LinearLayout mRechargeLayout;
	private LinearLayout mRechargeVoiceLayout;
	private LinearLayout mChangeCountryLayout;
	private LinearLayout mChangePasswordLayout;
	private LinearLayout mChangeLanguageLayout;
	private LinearLayout mAboutUsLayout;
	private LinearLayout mInviteFriends;

	/**
	 * Both read from preferences in onCreateView and sent with every server request and the group
	 * sync; an absent key gives an empty string.
	 */
	private String mobile;
	private String password = "";
	/**
	 * Holds the latest single-choice dialog so its item handlers can dismiss it; showSendersDialog
	 * and changeLanguage each overwrite it.
	 */
	private AlertDialog alert;
	/**
	 * Shared by the getData and changeSender handlers: each request's onStart shows it and its
	 * onFinish dismisses it.
	 */
	private ProgressDialog progressDialog;
	private SharedPreferences mSharedPreferences;
	NorrifenAPI mNorrifenAPI;
	private NorrifenAPI mNorrifenApi;
	private DataBaseAdapter mDataBaseAdapter;
	private Utility mUtilityClass;
	/**
	 * Reused buffer that parseOnlineGroups clears and refills, so a returned list is overwritten
	 * by the next parse.
	 */
	private ArrayList<OnlineGroupBean> groupsBean;

	/**
	 * Static so fetched sender lists outlive this fragment; null means not loaded yet, which makes
	 * changeSender fetch, and signout resets both to null.
	 */
	static String[] senders, voiceMessageSenders;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.setHasOptionsMenu(true);
		RelativeLayout rootLayout = (RelativeLayout) inflater.inflate(
				R.layout.settings, null);
		mUtilityClass = new Utility(getActivity());
		mNorrifenApi = new NorrifenAPI();
		groupsBean = new ArrayList<OnlineGroupBean>();
		mDataBaseAdapter = new DataBaseAdapter(getActivity());
		mSharedPreferences = getActivity().getSharedPreferences("userlogin",
				Context.MODE_PRIVATE);
		mobile = mSharedPreferences.getString("username", "");
		password = mSharedPreferences.getString("password", "");
		mNorrifenStatusAvailabilityTextView = (TextView) rootLayout
				.findViewById(R.id.tvNorrifenStatus);
		mNorrifenAccountTextView = (TextView) rootLayout
				.findViewById(R.id.tvNorrifenAccount);
		mNorrifenAccountPointsTextView = (TextView) rootLayout
				.findViewById(R.id.tvPoint);
		mNorrifenAccountVoicePointsTextView = (TextView) rootLayout
				.findViewById(R.id.tvVoicePoint);
		mCountryConfigTextView = (TextView) rootLayout
				.findViewById(R.id.tvCountryConfig);
		mChangeSenderTextView = (TextView) rootLayout
				.findViewById(R.id.tvSenderName);
		mSignoutAction = (TextView) rootLayout.findViewById(R.id.btnSignout);
		mSignoutAction.setOnClickListener(this);

		mAllowRepeatNumberToggleButton = (ToggleButton) rootLayout
				.findViewById(R.id.tbAllowRepeat);
		tbAllowSendInternationalSMS = (ToggleButton) rootLayout
				.findViewById(R.id.tbAllowSendInternationalSMS);

		mAllowRepeatNumberToggleButton.setOnCheckedChangeListener(this);
		mAllowRepeatNumberToggleButton.setOnClickListener(this);

		tbAllowSendInternationalSMS.setOnCheckedChangeListener(this);
		tbAllowSendInternationalSMS.setOnClickListener(this);

		mNorrifenAPI = new NorrifenAPI();

		mChangeSenderLayout = (LinearLayout) rootLayout
				.findViewById(R.id.changeSenderLayout);
		mChangeSenderLayout.setOnClickListener(this);
		mRechargeLayout = (LinearLayout) rootLayout
				.findViewById(R.id.rechargeLayout);
		mRechargeVoiceLayout = (LinearLayout) rootLayout
				.findViewById(R.id.rechargeVoiceLayout);
		mRechargeLayout.setOnClickListener(this);
		mRechargeVoiceLayout.setOnClickListener(this);

		mChangeCountryLayout = (LinearLayout) rootLayout
				.findViewById(R.id.changeCountryLayout);
		mChangeCountryLayout.setOnClickListener(this);

		mChangePasswordLayout = (LinearLayout) rootLayout
				.findViewById(R.id.changePasswordLayout);
		mChangePasswordLayout.setOnClickListener(this);

		mChangeLanguageLayout = (LinearLayout) rootLayout
				.findViewById(R.id.changeLanguageLayout);
		mChangeLanguageLayout.setOnClickListener(this);

		mAboutUsLayout = (LinearLayout) rootLayout
				.findViewById(R.id.aboutUsLayout);
		mAboutUsLayout.setOnClickListener(this);

		mInviteFriends = (LinearLayout) rootLayout
				.findViewById(R.id.inviteFriendsLayout);
		mInviteFriends.setOnClickListener(this);
		progressDialog = new ProgressDialog(getActivity());
		// Local values are shown first from preferences and the database, so the screen has
		// content before or without any network reply.
		getRepeater();
		getNorrifenAccount();
		getCountryConfig();
		getSenderName();

		if (Utility.isOnline()) {
			try {
				getData();
				// The task reads the stored groupMd5 when constructed here on the main thread,
				// before the background call starts.
				new UpdateOnlineGroupsTask().execute("");
			} catch (Exception e) {
			}
		} else {

			Toast.makeText(getActivity(), R.string.please_check_internet_connection,
					Toast.LENGTH_SHORT).show();
			// Offline, the last cached "points" value is shown (empty when never stored) and the
			// status is forced to unavailable in red.
			String points = mSharedPreferences.getString("points", "");
			mNorrifenAccountPointsTextView
					.setText(points + " " +getResources().getText(R.string.points_setting));
			mNorrifenStatusAvailabilityTextView.setText(getResources().getText(
					R.string.unavailable_setting));
			mNorrifenStatusAvailabilityTextView.setTextColor(Color.RED);
		}

		return rootLayout;
	}

	/**
	 * Only the repeat toggle is persisted here. The listener is attached before getRepeater runs,
	 * so restoring the saved state also fires this and rewrites the same value.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {
		case R.id.tbAllowRepeat:
			setRepaeat(isChecked);
			break;

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 is the country picker started from the changeCountryLayout click.
		if (requestCode == 1) {

			if (resultCode == getActivity().RESULT_OK) {

				String country = data.getStringExtra("country");
				// The picked display name is turned into a code through the country table; no
				// matching row stores "", and a thrown lookup stores null.
				String countryCode = getCountryCodeByCountry(country);
				mSharedPreferences = getActivity().getSharedPreferences(
						"userlogin", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putString("countryCode", countryCode);
				editor.commit();
				mCountryConfigTextView.setText(country);
			}

		}

	}

	private void showHintForAllowInternationalSMSDialog(
			final boolean isChecked) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(android.R.drawable.ic_menu_info_details);

		String messageDetails;
		if (isChecked) {
			messageDetails = getResources().getString(R.string.allow_international_sms);
		} else {
			messageDetails = getResources().getString(R.string.disallow_international_sms);
		}
		builder.setMessage(messageDetails)
				.setCancelable(false)
				.setPositiveButton(R.string.contin,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (!Utility.isOnline()) {
									Toast.makeText(
											getActivity(),
											getString(
													R.string.sorry_internet_connection_problems),
											Toast.LENGTH_SHORT).show();
									tbAllowSendInternationalSMS
											.setChecked(!isChecked);
								}
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								tbAllowSendInternationalSMS.setChecked(!isChecked);
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Re-runs the two network loads of onCreateView's online branch: settings via getData and the
	 * group sync task.
	 */
	public void doRefresh() {
		getData();
		new UpdateOnlineGroupsTask().execute("");

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnChangePassword:
			changePassword();
			break;
		case R.id.changeSenderLayout:
			// Changing the sender may need a server fetch, so it is refused with a toast when
			// offline.
			if (Utility.isOnline())
				changeSender();
			else
				Toast.makeText(getActivity(),
						R.string.please_check_internet_connection,
						Toast.LENGTH_SHORT).show();
			break;
		case R.id.rechargeLayout:
			rechargeSMSAccount();
			break;
		case R.id.rechargeVoiceLayout:
			rechargeVoiceAccount();
			break;
		case R.id.changeCountryLayout:
			// The picker gets the currently shown country under "selectedCountry"; its answer
			// returns through onActivityResult with request code 1.
			Intent intent = new Intent(getActivity(), PhoneNumber.class);
			intent.putExtra("key", "2");
			intent.putExtra("selectedCountry", mCountryConfigTextView.getText()
					.toString());
			startActivityForResult(intent, 1);
			break;
		case R.id.changeLanguageLayout:
			changeLanguage();
			break;
		case R.id.changePasswordLayout:
			changePassword();
			break;
		case R.id.tbAllowRepeat:
			// A tap on the repeat toggle flips it (saved by onCheckedChanged) and also shows the
			// explanatory dialog.
			showDialog(true);
			break;
		case R.id.aboutUsLayout:
			aboutNorrifen();
			break;
		case R.id.inviteFriendsLayout:
			inviteFriends();
			break;
		case R.id.btnSignout:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getResources().getText(R.string.sign_out_setting));
			builder.setMessage(getResources().getText(R.string.are_you_sure_you_want_to_exit_setting))
					.setCancelable(false)
					.setPositiveButton(getResources().getText(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									signout();
								}
							})
					.setNegativeButton(getResources().getText(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			// The animation style is set on the window attributes before show so the dialog opens
			// with it.
			alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			alert.show();
			break;
		default:
			break;
		}
	}

	private void rechargeSMSAccount() {
		Intent intent = new Intent(getActivity(), RechargePointsByStore.class);
		intent.putExtra("isVoice", false);
		startActivity(intent);
	}

	private void rechargeVoiceAccount() {
		Intent intent = new Intent(getActivity(), RechargePointsByStore.class);
		intent.putExtra("isVoice", true);
		startActivity(intent);
	}

	/**
	 * Builds a fresh Configuration holding only the new locale and applies it to the activity's
	 * base resources, so later string lookups use that language; the code is also saved under
	 * "lang".
	 */
	private void setLocale(String languageToLoad) {
		Locale locale = new Locale(languageToLoad);
		Locale.setDefault(locale);
		final Configuration config = new Configuration();
		config.locale = locale;
		getActivity()
				.getBaseContext()
				.getResources()
				.updateConfiguration(
						config,
						getActivity().getBaseContext().getResources()
								.getDisplayMetrics());
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("lang", languageToLoad);
		editor.commit();
	}

	/**
	 * Stored as the strings "1" and "0"; getRepeater defaults to "1", so the toggle starts on for
	 * a user with no saved value.
	 */
	private void setRepaeat(boolean isChecked) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		if (isChecked) {
			editor.putString("voidRepeat", "1");
			editor.commit();
		} else {
			editor.putString("voidRepeat", "0");
			editor.commit();
		}
	}

	/**
	 * Purely informational: the single button only closes the dialog and nothing is saved.
	 */
	private void showDialog(final boolean isChecked) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(android.R.drawable.ic_menu_info_details);

		String messageDetails = getResources().getString(
				R.string.deleteRepeatedNumber);
		builder.setMessage(messageDetails)
				.setCancelable(false)
				.setPositiveButton(R.string.done,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog alert = builder.create();
		alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		alert.show();
	}

	public void onMyBackKeyPressed(int keyCode) {
	}

	/**
	 * The language is read before the whole "userlogin" file is cleared and written back
	 * afterwards. This works because preferences and mSharedPreferences name the same file, so the
	 * user keeps the chosen language. With no stored language the fallback written back is "United
	 * States".
	 */
	private void signout() {

		SharedPreferences preferences = getActivity().getSharedPreferences(
				"userlogin", Context.MODE_PRIVATE);

		// Store selected language for the user, If he/she signin with same
		// mobile.
		String languageToLoad = mSharedPreferences.getString("lang",
				"United States");

		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();

		// Store language to prevent change localization
		SharedPreferences.Editor languageToLoadEditor = mSharedPreferences
				.edit();
		languageToLoadEditor.putString("lang", languageToLoad);
		languageToLoadEditor.commit();

		// Removing stored groups and resetting the static sender lists keeps the next account from
		// seeing this account's data.
		mDataBaseAdapter.open();
		mDataBaseAdapter.deleteOnlineGroups();
		mDataBaseAdapter.close();
		senders = null;
		voiceMessageSenders = null;

		Intent intent = new Intent(getActivity(), Login.class);
		// NO_HISTORY keeps the login screen off the back stack once left, and finish closes the
		// settings host so back cannot return to it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);
		getActivity().finish();
	}

	private void inviteFriends() {
		// Sends plain text with an empty subject; the invite link follows the localized text on a
		// new line.
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
		sharingIntent
				.putExtra(android.content.Intent.EXTRA_TEXT,
						getString(R.string.invite_friends_text)
								+ "\nhttp://share.example/invite");
		startActivity(sharingIntent);
	}

	/**
	 * Queries the country stored for this mobile number and returns the first column's text; any
	 * exception yields "", which getCountryConfig treats as nothing to show.
	 */
	private String getUsercountry() {
		String country = "";
		Cursor mCursor = null;
		try {
			mDataBaseAdapter.open();
			mCursor = mDataBaseAdapter.getUserCountry(mobile);
			do {
				country = mCursor.getString(0);
			} while (mCursor.moveToNext());
		} catch (Exception e) {
		} finally {
			mDataBaseAdapter.close();
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return country;
	}

	private void getRepeater() {
		String repeater = mSharedPreferences.getString("voidRepeat", "1");
		if (TextUtils.equals(repeater, "1"))
			mAllowRepeatNumberToggleButton.setChecked(true);
		else
			mAllowRepeatNumberToggleButton.setChecked(false);
	}

	/**
	 * Shows the stored username.
	 */
	private void getNorrifenAccount() {
		// A null default means an absent username leaves the view's layout text in place.
		String username = mSharedPreferences.getString("username", null);
		if (!TextUtils.isEmpty(username))
			mNorrifenAccountTextView.setText(username);
	}

	private void getCountryConfig() {
		String countryConfig = getUsercountry();
		if (!TextUtils.isEmpty(countryConfig)) {
			mCountryConfigTextView.setText(countryConfig);
		}
	}

	/**
	 * Returns the first column of the first matching row from the bundled country table, "" when
	 * nothing matches and null if the lookup throws.
	 */
	private String getCountryCodeByCountry(String country) {
		DataBaseInit dataBaseInit = new DataBaseInit(getActivity());
		String countryCode = null;
		Cursor mCursor = null;
		try {
			dataBaseInit.openDataBase();
			mCursor = dataBaseInit.getCountryCodeByCountry(country);
			if (mCursor.moveToFirst()) {
				countryCode = mCursor.getString(0);
			} else {
				countryCode = "";
			}
		} catch (Exception e) {
		} finally {
			dataBaseInit.close();
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return countryCode;
	}

	private void getAccountPoints(String response) {
		try {
			if (TextUtils.equals(response, "2")) {
				Toast.makeText(getActivity(), R.string.password_not_correct,
						Toast.LENGTH_SHORT).show();
			} else {
				String[] returnVal = response.split("/");
				mNorrifenAccountPointsTextView
						.setText(returnVal[1] + " " + getResources().getText(R.string.points_setting));
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putString("points", returnVal[1]);
				editor.commit();
			}
		} catch (Exception ex) {

		}
	}

	private void exitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.exit));
		builder.setMessage(getString(R.string.are_you_sure_you_want_to_exit_setting));

		builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();

	}

	/**
	 * Only the exact text "enable" shows available in orange; anything else, null included, shows
	 * unavailable in red.
	 */
	private void checkAvailability(final String response) {
		try {
			if (TextUtils.equals(response, "enable")) {
				mNorrifenStatusAvailabilityTextView
						.setText(getResources().getText(R.string.available_setting));
				mNorrifenStatusAvailabilityTextView
						.setTextColor(Color
								.parseColor(getString(R.color.orange_light_color)));
			} else {
				mNorrifenStatusAvailabilityTextView
						.setText(getResources().getText(R.string.unavailable_setting));
				mNorrifenStatusAvailabilityTextView.setTextColor(Color.RED);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both branches display the stored "Sender". The defaults differ: "" when no defaultSender is
	 * saved and "NEW SMS" when one is, e.g. a saved defaultSender with no Sender shows "NEW SMS".
	 */
	private void getSenderName() {
		mSharedPreferences = getActivity().getSharedPreferences("userlogin",
				Context.MODE_PRIVATE);
		String sendername = mSharedPreferences.getString("defaultSender", "");
		if (TextUtils.isEmpty(sendername)) {
			String sender = mSharedPreferences.getString("Sender", "");
			mChangeSenderTextView.setText(sender);
		} else {
			String sender = mSharedPreferences.getString("Sender", "NEW SMS");
			mChangeSenderTextView.setText(sender);
		}
	}

	/**
	 * Cached senders are shown at once; otherwise they are fetched once and kept in the static
	 * field. The reply is a comma list: "A,B" becomes ["A","B"] (trim only strips the whole
	 * string's ends). An empty reply caches an empty array without opening the dialog, so the next
	 * tap shows an empty list without refetching. A null reply leaves senders null, so the next
	 * tap fetches again.
	 */
	private void changeSender() {
		if (senders == null) {
			RequestParams params = new RequestParams();
			params.put("mobile", mobile);
			params.put("password", password);

			MyConnection.get("https://sms-api.example/api/senderAvailability.php",
					params, new AsyncHttpResponseHandler() {
						public void onFinish() {
							super.onFinish();
							progressDialog.dismiss();
						}

						public void onStart() {
							super.onStart();
							progressDialog.setMessage(getString(R.string.loading));
							progressDialog.show();
						}

						public void onSuccess(String string) {
							super.onSuccess(string);
							if (string != null) {
								if (!TextUtils.isEmpty(string)) {
									senders = string.trim().split(",");
									showSendersDialog();
								} else {
									senders = new String[0];
								}
							}
						}
					});
		} else {
			showSendersDialog();
		}

	}

	public void showSendersDialog() {
		// Guards direct calls made before any fetch, so the dialog gets an empty list rather than
		// null.
		if (senders == null) {
			senders = new String[0];
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Select Sender Name");
		// -1 means no item starts selected; choosing one updates the text, saves it as "Sender"
		// and closes the dialog through the alert field.
		builder.setSingleChoiceItems(senders, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						mChangeSenderTextView.setText(senders[item]);
						mSharedPreferences = getActivity()
								.getSharedPreferences("userlogin",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = mSharedPreferences
								.edit();
						editor.putString("Sender", senders[item]);
						editor.commit();
						alert.dismiss();
					}
				});
		alert = builder.create();
		alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		alert.show();
	}

	private void changePassword() {
		Intent intent = new Intent(getActivity(), ChangePassword.class);
		startActivity(intent);

	}

	private void changeLanguage() {
		// Preselection compares the default locale's display country with "en"/"ar". After
		// setLocale("ar") the default Locale("ar") has no country, so the display country is ""
		// and the stored "lang" "ar" is used, checking item 0. A system locale such as en_US gives
		// "United States", so nothing is checked.
		String locale = Locale.getDefault().getDisplayCountry();
		if (TextUtils.isEmpty(locale)) {
			locale = mSharedPreferences.getString("lang", "");
		}

		String[] language = getResources().getStringArray(R.array.languages);
		int checkitem = -1;
		if (TextUtils.equals(locale, "en"))
			checkitem = 1;
		else if (TextUtils.equals(locale, "ar"))
			checkitem = 0;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getText(R.string.select_language_setting));
		builder.setSingleChoiceItems(language, checkitem,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 maps to "ar" and item 1 to "en", so the order of
						// R.array.languages must match. The host activity must be a
						// _NorrifenActivity for the refresh cast.
						switch (which) {
						case 0:
							setLocale("ar");
							SharedPreferences.Editor editor = mSharedPreferences
									.edit();
							editor.putString("lang", "ar");
							editor.commit();
							alert.dismiss();
							Utility.loadUserLang(getActivity());

							((_NorrifenActivity) getActivity())
									.refreshPageToGetNewlANGUAGE();
							break;
						case 1:
							setLocale("en");
							SharedPreferences.Editor editor2 = mSharedPreferences
									.edit();
							editor2.putString("lang", "en");
							editor2.commit();
							alert.dismiss();
							Utility.loadUserLang(getActivity());
							((_NorrifenActivity) getActivity())
									.refreshPageToGetNewlANGUAGE();
							break;
						}
					}
				});
		alert = builder.create();
		alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		alert.show();
	}

	private void aboutNorrifen() {
		Intent intent = new Intent(getActivity(), AboutUsActivity.class);

		startActivity(intent);

	}

	/**
	 * isAdded guards the getActivity calls, since the request needs an attached activity. The body
	 * sent is the JSON built from mobile and password.
	 */
	public void getData() {
		try {
			if (isAdded()) {
				RequestParams params = new RequestParams();
				params.put("mobile", mobile);
				params.put("password", password);
				MyConnection.postJSON(getActivity(),
						"https://sms-api.example/api/setting.php",
						JSONGenerator.generateSettingsJSON(mobile, password),
						new AsyncHttpResponseHandler() {

							public void onFinish() {
								super.onFinish();
								progressDialog.dismiss();
							}

							public void onStart() {
								super.onStart();
								progressDialog.setMessage(getString(R.string.loading));
								// Unlike the sender fetch, this dialog can be cancelled by the
								// user; onFinish still dismisses it.
								progressDialog.setCancelable(true);

								progressDialog.show();
							}

							public void onSuccess(String result) {
								super.onSuccess(result);
								System.out.println(result);
								// A blank body shows a generic error. Otherwise the JSON is mapped
								// to Setting and only a status equal to "Success", ignoring case,
								// updates the screen.
								if (result.trim().length() != 0) {
									Gson gson = new Gson();
									Setting setting = gson.fromJson(result,
											Setting.class);
									if (setting.getResponseStatus()
											.equalsIgnoreCase("Success")) {
										// Each sender list is replaced only when the server sends
										// a non-empty value, so a blank field keeps the earlier
										// cached array.
										if (!TextUtils.isEmpty(setting.getData()
												.getSender().getVoice())) {
											voiceMessageSenders = setting
													.getData().getSender()
													.getVoice().trim()
													.split(",");
										}
										if (!TextUtils
												.isEmpty(setting.getData()
														.getSender()
														.getKsaNumbers())) {
											senders = setting.getData()
													.getSender().getKsaNumbers()
													.trim().split(",");
										}
										mNorrifenAccountVoicePointsTextView
												.setText(setting.getData()
														.getVoiceBalance()
														+ " "
														+ getResources()
																.getText(
																		R.string.voice_balanc_currency));
										mNorrifenAccountPointsTextView
												.setText(setting.getData()
														.getSmsBalance()
														+ " "
														+ getResources()
																.getText(
																		R.string.points_setting));
										checkAvailability(setting.getData()
												.getSendMsg());
									} else {
										// The server supplies both Arabic and English error text;
										// Utility.IS_ARABIC picks which one is shown.
										if (Utility.IS_ARABIC)
											Toast.makeText(
													getActivity(),
													setting.getError()
															.getMessageAr(),
													Toast.LENGTH_SHORT).show();
										else
											Toast.makeText(
													getActivity(),
													setting.getError()
															.getMessageEn(),
													Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(getActivity(),
											R.string.unexpected_exception,
											Toast.LENGTH_SHORT).show();
								}

							}

						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the group download off the main thread and applies it on the main thread in
	 * onPostExecute; any exception there, including a null result, is swallowed.
	 */
	public class UpdateOnlineGroupsTask extends AsyncTask<String, Void, String> {

		/**
		 * Defaults to "no" when no list hash has been stored yet.
		 */
		String groupMd5 = mSharedPreferences.getString("groupMd5", "no");

		@Override
		protected String doInBackground(String... arg0) {

			return mNorrifenAPI.updateOnlineGroup(mobile, password, groupMd5
					+ "vxcvxc");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// The database is updated before the host activity is told the sync finished.
				updateOnlineGroup(result, groupMd5);
				((_NorrifenActivity) getActivity()).loadeMD5IsDone();
			} catch (Exception e) {

			}
		}
	}

	// Groups are separated by "<SR>" and their fields by "<SF>"; the text
	// after the last "<SR>" is the MD5 of the group list.
	private void updateOnlineGroup(String response, String previousMD5) {

		// Replies of two characters or fewer are ignored and the stored groups stay as they are.
		// For "1<SF>Work<SF>5<SR>2<SF>Home<SF>0<SR>ab12" the hash is "ab12", saved only if it
		// differs from the value the task read.
		if (response.length() > 2) {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			int index = response.lastIndexOf("<SR>");
			String currentMD5 = response.substring(index + 4, response.length());

			if (!previousMD5.equals(currentMD5)) {
				try {
					editor.putString("groupMd5", currentMD5);
				} catch (Exception e) {
					e.printStackTrace();
					editor.putString("groupMd5", "no");
				}
				editor.commit();
			}

			ArrayList<OnlineGroupBean> onlineGroup = parseOnlineGroups(response);
			mDataBaseAdapter.open();
			// All stored groups are deleted before inserting, so the table ends up holding exactly
			// this reply's groups with a nonzero count. In the example, Home, with count 0, is
			// left out.
			mDataBaseAdapter.deleteOnlineGroups();
			for (OnlineGroupBean group : onlineGroup) {
				if (group.getGroupCount() != 0) {
					mDataBaseAdapter.insertOnlineGroup(mobile,
							group.getGroupName(), group.getGroupId(),
							group.getGroupCount());
				}
			}
			mDataBaseAdapter.close();
		}
	}

	/**
	 * Returns the shared groupsBean list, not a fresh copy.
	 */
	public ArrayList<OnlineGroupBean> parseOnlineGroups(String responce) {

		String[] records = splitForMe("<SR>", responce);
		groupsBean.clear();
		for (String string : records) {
			addOnlineGroup(splitForMe("<SF>", string));
		}
		return groupsBean;
	}

	private String[] splitForMe(String pattern, String txtToSplit) {
		// String.split takes a regular expression; "<SR>" and "<SF>" have no special characters,
		// so they match literally.
		return txtToSplit.split(pattern);
	}

	private void addOnlineGroup(String[] txt) {
		// A record with one field, such as the trailing hash "ab12", is skipped. A non-numeric
		// count makes parseInt throw, which ends the whole parse.
		if (txt.length != 1) {
			OnlineGroupBean groupBean = new OnlineGroupBean();
			groupBean.setGroupId(txt[0]);
			groupBean.setGroupName(txt[1]);
			groupBean.setGroupCount(Integer.parseInt(txt[2]));
			groupsBean.add(groupBean);
		}
	}
}
