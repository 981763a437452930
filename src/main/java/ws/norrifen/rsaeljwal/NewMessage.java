/*
 * Screen for composing a text or voice message to picked contacts, groups and typed numbers, sent
 * now or at a chosen time. Typed text passes through the TextWatcher callbacks into
 * MSGTextMaintanance. The send button validates the input, and checkMessage asks the server to
 * confirm the encoded length. sendMessage then splits recipients into numbers and group ids, and
 * sendMsgToApiAndCheckReponce normalizes the numbers, works out the send time in the Asia/Riyadh
 * zone and calls send or sendVoiceMSG. checkResponse reads the returned status and, on success,
 * saves the message and its receivers locally before returning to the main screen; each step reads
 * fields set by the one before, so they must run in that order.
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
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ws.norrifen.rsaeljwal.intiti.MessageResponse;
import ws.norrifen.rsaeljwal.util.Config;
import ws.norrifen.rsaeljwal.util.DataBaseAdapter;
import ws.norrifen.rsaeljwal.util.JSONGenerator;
import ws.norrifen.rsaeljwal.util.NorrifenAPI;
import ws.norrifen.rsaeljwal.util.MyConnection;
import ws.norrifen.rsaeljwal.util.OnlineGroupBean;
import ws.norrifen.rsaeljwal.util.Utility;
import ws.norrifen.rsaeljwal.util.allSectionObject;

/**
 * The activity is the click listener for nearly every button and the message field's TextWatcher.
 * onClick therefore dispatches by view id, and the three watcher callbacks keep the counters and
 * MSGTextMaintanance in step with the text.
 */
public class NewMessage extends AppCompatActivity implements
        View.OnClickListener, TextWatcher {
    /** Variables */
    private Button mShowDatePicker;
    private Button mShowTimePicker;
    private Button mSet;
    private Button mReSet;
    private Button mCancel;
    private Dialog dialog;
    private ViewSwitcher switcher;
    private DatePicker mDPic;
    private TimePicker mTPic;
    /**
     * Calendar captured when the schedule toggle is tapped. The Set and Reset buttons of the
     * picker dialog read it, and they can only be reached after that tap has assigned it.
     */
    private Calendar toggleTime;
    /**
     * Indexed by the zero-based picker month to build dateSendDB. For example, month index 2 gives
     * selectedMonth 3, which reads the entry at position 2.
     */
    private static final String[] monthName = { "Jan", "Feb", "Mar", "April",
            "May", "June", "July", "Aug", "Sept", "Oct", "Nov", "Dec" };
    /**
     * Normalized copy of the typed message, kept current by onTextChanged through maintaneMSG.
     * Every validation, length check, request body and saved record uses this value rather than
     * the EditText, and it stays empty while the field holds only whitespace.
     */
    String MSGTextMaintanance = "";
    private String domainName;
    private String applicationType;
    /**
     * Random key from getRandom. It is sent as both deleteKey and msgId and stored with the local
     * message row.
     */
    private String deleteKey;
    private SimpleDateFormat dfDate;
    /**
     * Schedule values sent with the request, read from the Riyadh wall-clock time of the picked
     * moment. Both become "0" when the schedule toggle is off.
     */
    private String timeSend;
    private String dateSend;
    /**
     * Display forms of the picked time and date that are saved to the local database. For
     * immediate sends dateSendDB is reset to "0", while timeSendDB keeps the picker value.
     */
    private String timeSendDB;
    private String dateSendDB;
    /**
     * Picked moment formatted as yyyy-MM-dd HH:mm:ss in the Asia/Riyadh zone. It is stored with
     * the local row and is the source of timeSend and dateSend.
     */
    private String submitedTimeRiyadhTimezone;
    private TextView mCounterCharacterTextView;
    private TextView mCounterMessageTextView;
    private ImageView mAddRecieverAction;
    private ImageView mAddSenderAction;
    private TextView mPhoneNumberEditText;
    private TextView mSenderNameTextView;
    private TextView mMessageTimeTextView;
    private EditText mMessageEditText;
    private Button mSendMessageButton;
    private DataBaseAdapter mDataBaseAdapter;
    private NorrifenAPI mNorrifenAPI;
    /**
     * One progress dialog serves every request. It is shown in onStart of checkMessage, of the
     * sender lookup and of the voice send, and it is dismissed by whichever request callback or
     * validation step ends the flow.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Recipient entries from the contact picker; it is null when the launching intent had no
     * "number" extra. sendMessage treats entries that start with "o" as group ids and all others
     * as phone numbers.
     */
    private ArrayList<String> selectedNumbers;
    /**
     * The "userlogin" preferences supply the account mobile and password, the default text sender
     * and voice sender, and the voidRepeat value that becomes notRepeat.
     */
    private SharedPreferences mSharedPreferences;
    private String mobile;
    private String password;
    private String phoneNumber;
    private String countryCode;
    private Utility mUtilityClass;
    private EditText etExtraPhoneNumber;
    private LinearLayout mNew_message_from_layout,voiceMessasge;
    /***************************************
     * Variables To Sned SMS *
     ***************************************/
    private String receiversNumbers;
    /**
     * Label passed by the launching intent. When it is set, the label is shown in place of the
     * recipient list, the picker controls are hidden, and the label becomes the saved message
     * title.
     */
    private String nameAppear;
    /**
     * Sender name read from mSenderNameTextView just before the request is built; it is also
     * stored twice in the local message row.
     */
    private String sender;
    /**
     * Recipient numbers. sendMessage first fills it with the raw
     * comma list, and sendMsgToApiAndCheckReponce then replaces that with the normalized list sent
     * as "numbers".
     */
    private String numbersToSend;
    private String msg1;
    private String msg_numbers;
    private String md5;
    /**
     * Server reply to the length check; checkMessage compares it, trimmed, with the local
     * character count.
     */
    private String txtLenght = "";
    private String sendername;
    /**
     * Sender names offered in the selection dialog. The list starts empty and is replaced either
     * by the server reply or by the cached list in _Settings for the current mode.
     */
    private String[] sendersList = {};
    /**
     * Comma-separated group ids split out of the recipients by sendMessage. They are sent as
     * groupId only when the string is non-empty.
     */
    private String groupID;
    /**
     * Starts as "0" on every send attempt and takes the voidRepeat preference only once all field
     * checks in sendMsgToApiAndCheckReponce pass.
     */
    private String notRepeat = "";
    /**
     * Map from selected receiver keys to display values, filled by the contact picker and possibly
     * null. Key prefixes decide how checkedSelectedData stores each entry, and the sorted keys
     * feed the md5 built in checkResponse.
     */
    private HashMap<String, String> _idsForAllKinds_LOC = null;
    private ArrayList<String> receiversId;
    private String selectedItem;
    /**
     * Picker selection handed back to AddContactToSendMessage, so the earlier choice is restored
     * when the list is opened again.
     */
    int[] alreadySelectedItem;


    private ToggleButton mTimeToggleButton;
    private TextView mNumberOfRecieverTextView;
    private ArrayList<OnlineGroupBean> groups;
    private TextView voiceMessageName;
    String recordedOrSelectedPath = "";
    /**
     * Voice-mode flag, toggled by the voice row and reset when a voice pick is cancelled. send and
     * checkResponse read this field, not the sendMessage parameter that has the same name.
     */
    private boolean isVoiceMessage = false;

    /**
     * Voice options returned by VoiceActivity. A recorded or chosen file sets
     * recordedOrSelectedPath and resets these two fields. The text option clears the path and
     * fills genderType (default 1) and audioText.
     */
    int genderType = 1;
    String audioText = "";
    private String messageDate;
    /**
     * True when the voice content is an audio file. checkResponse uses it to choose whether the
     * path or audioText is saved as the message body.
     */
    boolean isRecordOrSelected = true;

    /**
     * Variables for Dialog to show senders
     */
    private AlertDialog alert;

    /**
     * Returns RESULT_OK with an empty intent, so the caller's onActivityResult runs, and then
     * finishes with a slide-out animation. finish and the transition come before super.
     */
    @Override
    public void onBackPressed() {

        Intent mIntent = new Intent(NewMessage.this,
                AddContactToSendMessageFragment.class);
        setResult(RESULT_OK, mIntent);


        this.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    /**
     * initialize must run first, because the intent handling below writes into views it looks up.
     * A shared text/plain intent prefills the message, and that fires the watcher, which sets
     * MSGTextMaintanance and the counters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.new_message);
        initialize();
        Intent intent = getIntent();

        String action = intent.getAction();
        String type = intent.getType();
        // When iFHasContacts is set, the picker's selection arrives in this intent with the same
        // extras that onActivityResult reads for request 1. Otherwise the shared selection
        // dictionaries in Config are cleared, so a fresh screen starts with nothing selected.
        isHasContacts = intent.getBooleanExtra("iFHasContacts", false);
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSendText(intent);
            }
        }

        if (isHasContacts) {
            mPhoneNumberEditText.setText("");

            String selectedItems = intent.getStringExtra("selectedItems");
            receiversId = intent.getStringArrayListExtra("receiversId");
            selectedNumbers = intent.getStringArrayListExtra("number");
            alreadySelectedItem = intent.getIntArrayExtra("alreadySelectedItem");
            // Unchecked cast: the extra must have been put as a HashMap of strings. A missing
            // extra leaves the field null.
            _idsForAllKinds_LOC = (HashMap<String, String>) intent.getSerializableExtra("_idsForAllKinds_LOC");
            mPhoneNumberEditText.setText(selectedItems);
            // If "number" is missing, the count shown by initialize is left unchanged.
            if (selectedNumbers != null) {
                mNumberOfRecieverTextView.setText("(" + selectedNumbers.size() + ")");
            }

        } else
            Config.clearAllDictionaryWichUsedForSelectingContact();
    }

    /**
     * Sets up the action bar with an up arrow, a title and an icon. No menu items are inflated, so
     * home is the only item onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.new_message);
        actionBar.setIcon(R.drawable.up);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, so ids other than home are also reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                // When using home as up, make sure to reverse any transitions
                // when navigating home
                Intent mIntent = new Intent(NewMessage.this,
                        AddContactToSendMessageFragment.class);
                setResult(RESULT_OK, mIntent);
                this.finish();
                overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_right);
                break;
        }
        return true;
    }

    /**
     * Setting the text fires the TextWatcher, which recomputes the counters and
     * MSGTextMaintanance. A missing EXTRA_TEXT leaves the field untouched.
     */
    private void handleSendText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            // Update UI to reflect text being shared
            mMessageEditText.setText(sharedText);
        }
    }

    /**
     * Method to find views By Id and create needed objects
     */
    private void initialize() {
        /**
         * Dialog for loading data...
         */
        progressDialog = new ProgressDialog(NewMessage.this);
        mNew_message_from_layout = (LinearLayout) findViewById(R.id.new_message_from_layout);
        mNew_message_from_layout.setOnClickListener(this);
        dfDate = new SimpleDateFormat("dd-MMM-yyyy hh:mm");
        mNorrifenAPI = new NorrifenAPI();
        selectedNumbers = new ArrayList<String>();
        receiversId = new ArrayList<String>();

        // Opened and closed around each use by the database helpers below and by checkResponse.
        mDataBaseAdapter = new DataBaseAdapter(this);
        groups = new ArrayList<OnlineGroupBean>();

        // Get object value for counters
        mCounterCharacterTextView = (TextView) findViewById(R.id.tvCounterCharacter);
        mCounterMessageTextView = (TextView) findViewById(R.id.tvCounterMessage);

        mMessageEditText = (EditText) findViewById(R.id.etMessage);
        etExtraPhoneNumber = (EditText) findViewById(R.id.etExtraPhoneNumber);

        // The watcher is attached before any setText below, so prefilled text still passes through
        // onTextChanged and fills MSGTextMaintanance.
        mMessageEditText.addTextChangedListener(this);

        mSendMessageButton = (Button) findViewById(R.id.btnSendMessage);
        mSendMessageButton.setOnClickListener(this);

        mMessageTimeTextView = (TextView) findViewById(R.id.textViewMessageTime);

        mSenderNameTextView = (TextView) findViewById(R.id.tvNewMessageSenderName);
        mSenderNameTextView.setOnClickListener(this);


        mAddSenderAction = (ImageView) findViewById(R.id.btnAddSender);
        mAddSenderAction.setOnClickListener(this);


        // Phone Number from Contact
        mPhoneNumberEditText = (TextView) findViewById(R.id.etPhoneNumber);

        mAddRecieverAction = (ImageView) findViewById(R.id.btnAddReciever);
        mAddRecieverAction.setOnClickListener(this);

        mNumberOfRecieverTextView = (TextView) findViewById(R.id.tvRecieveNumber);

        voiceMessasge = (LinearLayout) findViewById(R.id.voiceMessasge);
        voiceMessasge.setOnClickListener(this);

        // Sends the chosen voice message. It stays hidden until a voice pick or a messageType 2
        // intent makes it visible.
        Button sendVoiceButton = (Button) findViewById(R.id.btnSendViceMessage);
        sendVoiceButton.setOnClickListener(this);
        voiceMessageName = (TextView) findViewById(R.id.voiceMessageName);
        // Tapping the file name reopens VoiceActivity under request code 2, which is the code
        // onActivityResult handles for voice picks.
        voiceMessageName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult( new Intent(NewMessage.this,
                                VoiceActivity.class),
                        2);
            }
        });

// Replaces the empty list created above with the intent extra, which may be null; sendMessage
// recreates the list when it is null.
selectedNumbers=getIntent().getStringArrayListExtra("number");
        if (selectedNumbers != null) {
            mNumberOfRecieverTextView.setText("(" + selectedNumbers.size()
                    + ")");
        }
        // Get mobile name and password
        mSharedPreferences = getSharedPreferences("userlogin", MODE_PRIVATE);
        // Credentials are null when no login was saved. They go with every request and every
        // mailed report.
        mobile = mSharedPreferences.getString("username", null);
        password = mSharedPreferences.getString("password", null);
        //get messages may be voice message
        int messageType=getIntent().getIntExtra("messageType",0);

        // messageType 2 marks a resent voice message whose "message" extra is the audio path. Any
        // other value treats "message" as text.
        if(messageType==2){
            recordedOrSelectedPath=getIntent().getStringExtra("message");

            TextView voiceMessageName = (TextView) findViewById(R.id.voiceMessageName);
            voiceMessageName.setText(recordedOrSelectedPath);
            isVoiceMessage=true;
            // Always true at this point. It switches the layout to voice mode with the saved voice
            // sender, like the voice branch of onClick, but without opening VoiceActivity.
            if (isVoiceMessage) {

                (findViewById(R.id.rlMessageAndCounters)).setVisibility(View.GONE);
                findViewById(R.id.voiceMessageName).setVisibility(View.VISIBLE);
                findViewById(R.id.btnSendViceMessage).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.voiceMessageTxt)).setText(getString(R.string.return_to_textMSG));
                sendername = mSharedPreferences.getString(
                        "VoiceSender", "1234567");
                mSenderNameTextView.setText(sendername);
                // Enabled directly because the path already came from the intent, so no
                // VoiceActivity result is needed before sending.
                findViewById(R.id.btnSendViceMessage).setEnabled(true);



            }
        }else {
            String message = getIntent().getStringExtra("message");
            if (!TextUtils.isEmpty(message)) {
                mMessageEditText.setText(message);
                // Counters are set here, and they are set again by the onTextChanged call that the
                // setText above fires.
                mCounterMessageTextView.setText(getString(R.string.message) + (int) messageCount(message));
                mCounterCharacterTextView.setText(getString(R.string.character) + message.length());
            }
            // Default text sender from preferences, with a literal fallback when none was saved.
            sendername = mSharedPreferences
                    .getString("Sender",
                            "NEW SMS");
        // Sender Name Get from Default
        mSenderNameTextView
                .setText(sendername);}

        // Initialize Contenu for date time picker
        dateTimePicker();

        // group Phones
        String groupPhones = getIntent().getStringExtra("groupPhones");
        // Group phones from the intent replace the recipient text; a later nameAppear replaces it
        // again.
        if (!TextUtils.isEmpty(groupPhones)) {
            mPhoneNumberEditText.setText(groupPhones);
        }

        // Get phone number and country code from data base
        phoneNumber = getUserphoneNumber();
        // Both lookups filter on mobile, so they must run after the preferences read. The length
        // of phoneNumber and the value of countryCode drive the number normalization.
        countryCode = getUsercountryCode();

        // Utility class to sending email
        mUtilityClass = new Utility(this);
        /**
         * Receiver numbers / and it's name appear
         */
        receiversNumbers = getIntent().getStringExtra("receiversNumbers");
        nameAppear = getIntent().getStringExtra("nameAppear");


        // Hash map For keep all selected item
        _idsForAllKinds_LOC = (HashMap<String, String>) getIntent().getSerializableExtra("_idsForAllKinds_LOC");
        // A nameAppear label overrides any recipient text set earlier and hides the picker button
        // and the count, so these fixed recipients cannot be edited.
        if (!TextUtils.isEmpty(nameAppear)) {
            mPhoneNumberEditText.setText(nameAppear);
            mAddRecieverAction.setVisibility(View.GONE);
            mNumberOfRecieverTextView.setVisibility(View.GONE);
        }

    }// End of initialize()

    /**
     * Method to get user country code
     */
    private String getUsercountryCode() {
        // Create Object from Cursor
        Cursor mCursor = null;
        // Reads column 0 of the row the cursor already points at, then each following row, so the
        // last row's value wins. Any exception, such as one from an empty cursor, returns the
        // value reached so far, which starts empty. The finally block still closes the adapter and
        // the cursor.
        String countryCode = "";
        try {
            mDataBaseAdapter.open();
            mCursor = mDataBaseAdapter.getUserCountryCode(mobile);

            do {
                countryCode = mCursor.getString(0);
            } while (mCursor.moveToNext());

        } catch (Exception e) {
            return countryCode;
        } finally {
            mDataBaseAdapter.close();
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return countryCode;

    }

    /**
     * Method to get user phone number
     */
    private String getUserphoneNumber() {
        // Create Object from Cursor
        Cursor mCursor = null;
        // Same pattern as getUsercountryCode, but for the account's phone number; only its length
        // is used later, when deciding which recipient numbers receive the country code.
        String phoneNumber = "";
        try {
            mDataBaseAdapter.open();
            mCursor = mDataBaseAdapter.getUserPhoneNumber(mobile);

            do {
                phoneNumber = mCursor.getString(0);
            } while (mCursor.moveToNext());

        } catch (Exception e) {
            return phoneNumber;

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            mDataBaseAdapter.close();
        }

        return phoneNumber;

    }

    /**
     * Method that Initialize contenu for date time picker
     */
    private void dateTimePicker() {
        // dialog
        dialog = new Dialog(this);
        // Builds the date/time dialog once and registers the activity for its buttons. The same
        // instance is returned by onCreateDialog for the life of the activity.
        // sendMsgToApiAndCheckReponce later reads mDPic and mTPic even for immediate sends, so
        // this must run during initialize.
        dialog.setContentView(R.layout.datetimepicker);
        switcher = (ViewSwitcher) dialog.findViewById(R.id.DateTimePickerVS);

        // Get Date from dialog
        mDPic = (DatePicker) dialog.findViewById(R.id.DatePicker);

        // Get Time from dialog
        mTPic = (TimePicker) dialog.findViewById(R.id.TimePicker);

        // TimeToggleButton
        mTimeToggleButton = (ToggleButton) findViewById(R.id.timeToggleBtn);
        // The toggle lives in the activity layout, not in the dialog, so it is looked up on the
        // activity.
        mTimeToggleButton.setOnClickListener(this);

        // switch btn of date
        mShowDatePicker = (Button) dialog.findViewById(R.id.SwitchToDate);
        mShowDatePicker.setOnClickListener(this);

        // switch btn of time
        mShowTimePicker = (Button) dialog.findViewById(R.id.SwitchToTime);
        mShowTimePicker.setOnClickListener(this);

        // set btn
        mSet = (Button) dialog.findViewById(R.id.SetDateTime);
        mSet.setOnClickListener(this);

        // Reset btn
        mReSet = (Button) dialog.findViewById(R.id.ResetDateTime);
        mReSet.setOnClickListener(this);

        // Cancel btn
        mCancel = (Button) dialog.findViewById(R.id.CancelDialog);
        mCancel.setOnClickListener(this);

        // Dialog title
        dialog.setTitle(R.string.select_date_time);


    }

    // Create Dialog Show Date Time Picker
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {

        // showDialog(DATE_TIME_DIALOG_ID) arrives here. Returning the prebuilt dialog keeps the
        // picker state between shows, and any other id returns null.
        switch (id) {
            case DATE_TIME_DIALOG_ID:
                return dialog;
        }
        return null;
    }

    /**
     * Id of the managed date/time dialog, matched in onCreateDialog.
     */
    static final int DATE_TIME_DIALOG_ID = 999;

    /**
     * Clears error marks left by a rejected send once recipients are present, for example after
     * returning from the contact picker. Exceptions are swallowed, so resuming never fails at this
     * step.
     */
    @Override
    protected void onResume() {
        try {
            if (mPhoneNumberEditText.getText().toString().trim().length() != 0) {
                etExtraPhoneNumber.setError(null);
                mPhoneNumberEditText.setError(null);
            }

        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Both Dates are built with the same deprecated constructor from the same one-based
            // month values, so any offset it applies is shared and the comparison at minute
            // precision stays consistent. An equal result means the picked minute is now: it is
            // shown as immediate and the toggle is unchecked. An earlier time only shows a toast
            // and keeps the dialog open. A later time is displayed and the dialog closes.
            case R.id.SetDateTime:
                // get the current date form Date Picker
                int selectedDay = mDPic.getDayOfMonth();
                int selectedMonth = mDPic.getMonth() + 1;
                int selectedYear = mDPic.getYear();

                // Get the current time form Time Picker
                int selectedMin = mTPic.getCurrentMinute();
                int selectedHour = mTPic.getCurrentHour();

                // Get system current date and time
                int currentMonth = toggleTime.get(Calendar.MONTH) + 1;
                // toggleTime holds the moment the toggle was tapped, not the moment Set is pressed, so a
                // dialog left open for several minutes still compares against that earlier moment.
                int currentYear = toggleTime.get(Calendar.YEAR);
                int currentDay = toggleTime.get(Calendar.DAY_OF_MONTH);
                int currentMin = toggleTime.get(Calendar.MINUTE);
                int currentHour = toggleTime.get(Calendar.HOUR_OF_DAY);

                Date selectedDate = new Date(selectedYear, selectedMonth,
                        selectedDay, selectedHour, selectedMin);
                Date currentDate = new Date(currentYear, currentMonth,
                        currentDay, currentHour, currentMin);

                int mDateComparator = selectedDate.compareTo(currentDate);

                if (mDateComparator == 0) {
                    mMessageTimeTextView.setText(R.string.immediately);
                    dialog.cancel();
                    mTimeToggleButton.setChecked(false);
                } else if (mDateComparator < 0) {
                    Toast.makeText(NewMessage.this,
                            R.string.please_check_your_date, Toast.LENGTH_SHORT)
                            .show();

                } else {
                    // Hours and minutes are not zero-padded, so 9 hours 5 minutes is displayed as
                    // 9:5.
                    mMessageTimeTextView.setText(selectedYear + "/"
                            + selectedMonth + "/" + selectedDay + "   "
                            + selectedHour + ":" + selectedMin);
                    dialog.cancel();
                }

                break;

            // Moves both pickers back to toggleTime, the moment the toggle was tapped.
            case R.id.ResetDateTime:
                // Set current date to date picker
                mDPic.updateDate(toggleTime.get(Calendar.YEAR),
                        toggleTime.get(Calendar.MONTH), toggleTime.get(Calendar.DAY_OF_MONTH));

                // Set current time to time picker
                mTPic.setCurrentHour(toggleTime.get(Calendar.HOUR_OF_DAY));
                mTPic.setCurrentMinute(toggleTime.get(Calendar.MINUTE));

                break;

            // Unchecking the toggle means sendMsgToApiAndCheckReponce will treat the message as
            // immediate.
            case R.id.CancelDialog:
                dialog.cancel();
                mTimeToggleButton.setChecked(false);

                break;

            // The ViewSwitcher's two children are the date page and the time page. Disabling the
            // button for the page in view, and enabling the other, keeps each button leading only
            // to the page not shown.
            case R.id.SwitchToDate:
                switcher.showPrevious();
                // Disable this btn
                mShowDatePicker.setEnabled(false);
                // Enable switch to time
                mShowTimePicker.setEnabled(true);

                break;

            case R.id.SwitchToTime:
                switcher.showNext();
                // Enable switch to date
                mShowDatePicker.setEnabled(true);
                // disable this btn
                mShowTimePicker.setEnabled(false);

                break;

            // Tapping the sender row and tapping the add-sender icon both open the sender list.
            // send("senders") uses a cached list when one exists and fetches one otherwise.
            case R.id.new_message_from_layout:
                // Request the available senders
                if (Utility.isOnline()) {
                    send("senders");
                } else {
                    // Internet connection not available to request server
                    Toast.makeText(NewMessage.this,
                            R.string.please_check_internet_connection,
                            Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btnAddSender:

                // send request to get all senders for this application type.

                if (Utility.isOnline()) {
                    send("senders");

                } else {
                    // Internet connection not available to request server
                    Toast.makeText(NewMessage.this,
                            R.string.please_check_internet_connection,
                            Toast.LENGTH_SHORT).show();
                }
                break;

            // Request code 1 brings the selection back to onActivityResult. The earlier selection
            // is passed only while recipients are shown, so a cleared field starts the picker with
            // nothing selected.
            case R.id.btnAddReciever:

                Intent mIntent = new Intent(NewMessage.this,
                        AddContactToSendMessage.class);

                if (!TextUtils.isEmpty(mPhoneNumberEditText.getText()
                        .toString().trim())) {
                    // send already selected items to select them in next page
                    mIntent.putExtra("alreadySelectedItem", alreadySelectedItem);
                }

                startActivityForResult(mIntent, 1);

                break;
            /**
             * Try to make the image button as toggle button
             */
            case R.id.timeToggleBtn:
                // toggleTime is refreshed on every tap. Checking the toggle resets the pickers to now in
                // 24-hour view and opens the dialog; unchecking it reverts the label to immediate.
                // The checked state alone decides later whether a schedule is sent.
                toggleTime = Calendar.getInstance(TimeZone.getDefault());
                mTPic.setIs24HourView(true);
                if (mTimeToggleButton.isChecked()) {
                    // Set current date to date picker
                    mDPic.updateDate(toggleTime.get(Calendar.YEAR), toggleTime.get(Calendar.MONTH),
                            toggleTime.get(Calendar.DAY_OF_MONTH));

                    // Set current time to time picker
                    mTPic.setCurrentHour(toggleTime.get(Calendar.HOUR_OF_DAY));
                    mTPic.setCurrentMinute(toggleTime.get(Calendar.MINUTE));

                    showDialog(DATE_TIME_DIALOG_ID);
                } else {
                    mMessageTimeTextView.setText(R.string.immediately);
                }

                break;

            //Voice message selection
            case R.id.voiceMessasge:
                // Flips between voice and text mode. Voice mode hides the text area, switches to
                // the saved voice sender and opens VoiceActivity under request 2. Text mode clears
                // the voice name and restores the text sender.
                isVoiceMessage = !isVoiceMessage;
                if (isVoiceMessage) {
                    (findViewById(R.id.rlMessageAndCounters)).setVisibility(View.GONE);
                    findViewById(R.id.voiceMessageName).setVisibility(View.VISIBLE);
                    findViewById(R.id.btnSendViceMessage).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.voiceMessageTxt)).setText(getString(R.string.return_to_textMSG));
                    sendername = mSharedPreferences.getString(
                            "VoiceSender", "1234567");
                    mSenderNameTextView.setText(sendername);
                    startActivityForResult(new Intent(NewMessage.this, VoiceActivity.class), 2);
                } else {
                    ((TextView) findViewById(R.id.voiceMessageName)).setText("");
                    findViewById(R.id.voiceMessageName).setVisibility(View.GONE);
                    findViewById(R.id.btnSendViceMessage).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.voiceMessageTxt)).setText(getString(R.string.send_voice_msg));
                    (findViewById(R.id.rlMessageAndCounters)).setVisibility(View.VISIBLE);
                    sendername = mSharedPreferences
                            .getString("Sender",
                                    "NEW SMS");
                    mSenderNameTextView.setText(sendername);
                }
                break;

            // Send voice message
            case R.id.btnSendViceMessage:
                // Voice messages skip the empty-text check and the server length check and go
                // straight to sendMessage.
                sendMessage(true);
                break;

            // Checks run in this order: a text message must not be blank; then either the picked
            // recipients or the typed extra numbers must be present; then NorrifenAPI.checkAllChar
            // must accept MSGTextMaintanance. The first failure stops the send and marks the field
            // or shows a toast.
            case R.id.btnSendMessage:

                // Hide keyboard after typing
                InputMethodManager imm = (InputMethodManager) mPhoneNumberEditText
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                InputMethodManager imm1 = (InputMethodManager) etExtraPhoneNumber
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);

                InputMethodManager imm2 = (InputMethodManager) mMessageEditText
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);

                // Each field's own window token is passed, so the keyboard closes whichever of the
                // three inputs had focus.
                if (imm != null) {
                    imm.hideSoftInputFromWindow(
                            mPhoneNumberEditText.getWindowToken(), 0);
                }

                if (imm1 != null) {
                    imm1.hideSoftInputFromWindow(
                            etExtraPhoneNumber.getWindowToken(), 0);
                }

                if (imm2 != null) {
                    imm2.hideSoftInputFromWindow(
                            mMessageEditText.getWindowToken(), 0);
                }
                // Check if Message is empty
                if ((mMessageEditText.getText().toString().trim().length() == 0)
                        && (!isVoiceMessage)) {
                    mMessageEditText.setError(getResources().getString(
                            R.string.please_insert_message));
                } else if ((mPhoneNumberEditText.getText().toString().trim()
                        .length() == 0)
                        && (etExtraPhoneNumber.getText().toString().trim()
                        .length() == 0)) {
                    mPhoneNumberEditText.setError(getResources().getString(
                            R.string.please_insert_phone_number));
                    etExtraPhoneNumber.setError(getResources().getString(
                            R.string.please_insert_phone_number));
                } else if (!NorrifenAPI.checkAllChar(MSGTextMaintanance,
                        getApplicationContext())) {
                    NorrifenAPI.convertUnicode(MSGTextMaintanance);
                    Toast.makeText(
                            NewMessage.this,
                            getString(R.string.check_this_letter) + " ("
                                    + NorrifenAPI.WRONG_CHAR + ") ",
                            Toast.LENGTH_SHORT).show();

                }

                else {

                    etExtraPhoneNumber.setError(null);
                    mPhoneNumberEditText.setError(null);

                    boolean extraNumStatus = true;



                    // Check if length of receivers numbers is not in correct
                    // range
                    if (etExtraPhoneNumber.getText().toString().trim().length() != 0) {

                        // Extra numbers are comma separated, and each trimmed entry must be 9 to
                        // 14 characters long. The whole-field test also rejects text shorter than
                        // 9 characters, and text longer than 14 that has no comma. Example:
                        // "12345678" (8 characters) fails, while "123456789,1234567890" passes
                        // because both parts are in range.
                        String[] splits = etExtraPhoneNumber.getText()
                                .toString().split(",");
                        for (String s : splits) {
                            if ((s.trim().length() < 9)
                                    || (s.trim().length() > 14))

                                extraNumStatus = false;

                        }

                        if (((etExtraPhoneNumber.getText().toString()
                                .trim().length() > 14) && (etExtraPhoneNumber
                                .getText().toString().contains(",") == false))
                                || (etExtraPhoneNumber.getText().toString()
                                .trim().length() < 9)) {
                            extraNumStatus = false;
                        }

                    }

                    // Only input that passes the extra-number check reaches the server length
                    // check, and that check continues to sendMessage when it succeeds.
                    if (extraNumStatus) {
                        checkMessage();
                    } else {
                        etExtraPhoneNumber.setError(getResources().getString(
                                R.string.extra_num_wrong));
                    }
                }
                break;
        }
    }

    /**
     * Sends the converted message to the length endpoint and continues to sendMessage(false) only
     * if the server reports the same length as MSGTextMaintanance.length(). The comparison happens
     * in onFinish, which runs after onSuccess; a failed request leaves txtLenght as it was. On a
     * mismatch, the converted text and the credentials go to NorrifenAPI.sendMailUtils.
     */
    public void checkMessage() {
        String convertUnicode = NorrifenAPI.convertUnicode(MSGTextMaintanance);

        MyConnection.get("https://smsapi.example/api/msgLength.php?msg="
                + convertUnicode, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // The dialog shown here stays up through sendMessage and the send request, and it
                // is dismissed by whichever of those ends the flow.
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.setCancelable(false);
                progressDialog.show();
                super.onStart();
            }

            @Override
            public void onSuccess(String object) {
                super.onSuccess(object);

                txtLenght = object.trim();

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Example: a 12-character message continues only if the trimmed reply is exactly
                // "12".
                if (TextUtils.equals(txtLenght,
                        String.valueOf(MSGTextMaintanance.length()))) {
                    NewMessage.this.sendMessage(false);
                } else {

                    Toast.makeText(
                            NewMessage.this,
                            R.string.your_message_has_some_character_will_not_send_correctly_please_review_your_message_,
                            Toast.LENGTH_LONG).show();
                    // Dismissed here because sendMessage, which would otherwise dismiss it, is not
                    // reached on this branch.
                    progressDialog.dismiss();
                    // Send this message by maill

                    NorrifenAPI.sendMailUtils(mobile, password,
                            convertUnicode, "مشكله التشفير");

                }
            }
        });

    }

    /**
     * Method to add senders
     */
    private void addSenders() {

        // Shows sendersList as a single-choice list with nothing preselected. Picking an entry
        // writes it to mSenderNameTextView, which the send flow later reads as the sender, and
        // closes the dialog through the alert field.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_sender_name);
        builder.setSingleChoiceItems(sendersList, -1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        mSenderNameTextView
                                .setText(sendersList[item]);
                        alert.dismiss();
                    }
                });
        alert = builder.create();

        alert.show();

    }

    /**
     * Set once the multi-message warning has appeared, so onTextChanged shows it at most once per
     * screen.
     */
    boolean wasShow = false;

    /**
     * Method to show alert
     */
    private void showAlert() {
        // Warns that the text spans more than four messages. Both buttons only close the dialog,
        // so typing and sending are never blocked.
        wasShow = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getText(R.string.warning));
        builder.setMessage(getResources().getText(R.string.alert_more_4msgs))
                .setCancelable(false)
                .setPositiveButton(getResources().getText(R.string.done),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                .setNegativeButton(getResources().getText(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Re-checks the sender, the recipients and the text, then merges the typed extra numbers into
     * a copy of selectedNumbers made for this attempt, without duplicates. It then splits the
     * list: entries starting with "o" go into the comma-separated group string with every letter o
     * removed, and the rest go into the number string with a leading "+" dropped. Example:
     * ["o12", "+555 1234"] gives group "12" and numbers "5551234". The parameter decides whether
     * empty text is allowed.
     */
    protected void sendMessage(boolean isVoiceMessage) {
        String sendername = mSenderNameTextView.getText().toString();
        String phoneNumber = mPhoneNumberEditText.getText().toString();
        String extraPhoneNumber = this.etExtraPhoneNumber.getText().toString();
        // Numbers handed over by the launching intent replace whatever the picker supplied.
        if (!TextUtils.isEmpty(receiversNumbers)) {
            selectedNumbers = new ArrayList<String>();
            for (String splittedNumber : receiversNumbers.split(",")) {
                selectedNumbers.add(splittedNumber);
            }
        }

        // Each failure dismisses the progress dialog shown by checkMessage, because the request
        // that would otherwise dismiss it is never made.
        if (TextUtils.isEmpty(sendername)) {
            progressDialog.dismiss();
            Toast.makeText(this, R.string.please_insert_sender_name,
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phoneNumber.trim())
                && TextUtils.isEmpty(extraPhoneNumber.trim())) {
            progressDialog.dismiss();
            Toast.makeText(this, R.string.please_insert_phone_number,
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(MSGTextMaintanance) && (!isVoiceMessage)) {
            progressDialog.dismiss();
            Toast.makeText(this, R.string.please_insert_msg, Toast.LENGTH_SHORT)
                    .show();
        } else {

            StringBuilder group = new StringBuilder();
            StringBuilder numbers = new StringBuilder();
            // Splitting an empty field yields one empty entry. It becomes an empty item, which the
            // normalization in sendMsgToApiAndCheckReponce skips.
            String[] splitExtraNumbers = this.etExtraPhoneNumber.getText().toString().split(",");
            ArrayList<String> attemptNumbers = selectedNumbers == null ? null : new ArrayList<String>(selectedNumbers);
            for (String splittedNumber : splitExtraNumbers) {


                // A null list starts fresh. Otherwise duplicates are skipped by exact string
                // match, so "0555" and "555" both stay.
                if (attemptNumbers == null) {
                    attemptNumbers = new ArrayList<String>();
                    attemptNumbers.add(splittedNumber);
                } else {
                    if (!attemptNumbers.contains(splittedNumber)) {
                        attemptNumbers.add(splittedNumber);
                    }
                }
            }
            String tempNumber = "";
            for (String string : attemptNumbers) {

                tempNumber = string.replaceAll("\\ ", "");
                if (tempNumber.startsWith("o")) {
                    tempNumber = tempNumber.replace("o", "");
                    attemptNumbers.remove(tempNumber);
                    if (TextUtils.isEmpty(group.toString())) {
                        group.append(tempNumber);
                    } else {
                        group.append(",");
                        group.append(tempNumber);
                    }
                } else {
                    if (tempNumber.startsWith("+")) {
                        tempNumber = tempNumber.substring(1, tempNumber.length());
                    }
                    if (TextUtils.isEmpty(numbers.toString())) {
                        numbers.append(tempNumber);
                    } else {
                        numbers.append(",");
                        numbers.append(tempNumber);
                    }
                }
            }


            if (group.toString().endsWith(",")) {
                group.deleteCharAt(group.length() - 1);
            }

            // Any exception from splitting or preparing the request dismisses the dialog and shows
            // a fixed toast instead of ending the activity.
            try {
                sendMsgToApiAndCheckReponce(numbers.toString(), group.toString(), isVoiceMessage);
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(this, "2131165462(internal)",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Set in onCreate from the iFHasContacts extra; it decides whether the launching intent
     * carries a picker selection.
     */
    boolean isHasContacts = false;

    /**
     * Request 1 returns the contact picker selection and replaces the displayed recipients, the
     * ids, the numbers and the selection map. Request 2 returns the voice choice from
     * VoiceActivity. Any result other than RESULT_OK for request 2 puts the screen back into text
     * mode with the default text sender.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {

                mPhoneNumberEditText.setText("");

                String selectedItems = data.getStringExtra("selectedItems");

                receiversId = data.getStringArrayListExtra("receiversId");

                selectedNumbers = data.getStringArrayListExtra("number");

                alreadySelectedItem = data.getIntArrayExtra("alreadySelectedItem");


                _idsForAllKinds_LOC = (HashMap<String, String>) data.getSerializableExtra("_idsForAllKinds_LOC");

                mPhoneNumberEditText.setText(selectedItems);


                if (selectedNumbers != null) {
                    mNumberOfRecieverTextView.setText("(" + selectedNumbers.size() + ")");
                }
            }

        }

        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                findViewById(R.id.btnSendViceMessage).setEnabled(true);

                // true means "Path" holds an audio file; false means the voice content is text to
                // be voiced, with gender defaulting to 1.
                isRecordOrSelected = data.getBooleanExtra("isRecordOrSelected", false);

                if (isRecordOrSelected) {
                    recordedOrSelectedPath =
                            data.getStringExtra("Path");
                    TextView voiceMessageName = (TextView) findViewById(R.id.voiceMessageName);
                    voiceMessageName.setText(recordedOrSelectedPath);
                   findViewById(R.id.btnSendViceMessage).setVisibility(View.VISIBLE);
                    genderType=1;
                    audioText="";
                } else {
                    recordedOrSelectedPath = "";
                    genderType = data.getIntExtra("gender", 1);
                    audioText = data.getStringExtra("TextMessage");
                    TextView voiceMessageName = (TextView) findViewById(R.id.voiceMessageName);
                    voiceMessageName.setText(audioText);
                    findViewById(R.id.btnSendViceMessage).setVisibility(View.VISIBLE);

                }
            }
        } else if (requestCode == 2) {

            findViewById(R.id.rlMessageAndCounters).setVisibility(View.VISIBLE);
            findViewById(R.id.voiceMessageName).setVisibility(View.GONE);
            findViewById(R.id.btnSendViceMessage).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.voiceMessageTxt)).setText(getString(R.string.send_voice_msg));
            findViewById(R.id.btnSendViceMessage).setEnabled(false);
            isVoiceMessage = false;
            sendername = mSharedPreferences
                    .getString("Sender",
                            "NEW SMS");
            mSenderNameTextView.setText(sendername);

        }
    }

    /**
     * Stores each selected receiver under the saved message row _idFK and empties the map as it
     * goes. Keys starting with "l" become type 1 rows; keys starting with "o" become type 2 rows
     * with the letter removed; any other key, including the "c" keys added for typed numbers, is
     * stored unchanged as a type 3 row. Afterwards each group in Config.groupAndAllSelectedChild
     * is stored as a type 1 row, with its children under it.
     */
    private void checkedSelectedData(HashMap<String, String> _idsForAllKinds_LOC, long _idFK, boolean isFromReciversPagesChildOrGroup) {
        // getting an iterator to go over the elements
        Iterator it = _idsForAllKinds_LOC.entrySet().iterator();

        // the iterator's aim is to traverse over the HashMap
        while (it.hasNext()) {
            // retrieving the next entry from the iterator
            Map.Entry pairs = (Map.Entry) it.next();
            String key = pairs.getKey().toString();
            String value = pairs.getValue().toString();
            //here check first col if is l or o or none.
            if (key.startsWith("l")) {
                // Copies an existing receiver group: a new type 1 row holds the display value, and
                // each child of the group whose number is the key without its "l" is duplicated
                // under the new row id.
                if (isFromReciversPagesChildOrGroup) {
                    DataBaseAdapter adapter = new DataBaseAdapter(this);
                    adapter.open();
                    // A separate adapter is opened for this insert, while the children are read
                    // and written through mDataBaseAdapter, which checkResponse has already
                    // opened.
                    long _id = adapter.insertReciversGroups("", value, 1, _idFK);

                    String keyOfReciver = key.replace("l", "");
                    Cursor childsCursor = mDataBaseAdapter.getAllReciversGroupsChild(Integer.parseInt(keyOfReciver));
                    if (childsCursor != null)
                        while (childsCursor.moveToNext()) {
                            mDataBaseAdapter.insertReciversGroupsChild(childsCursor.getString(0), _id, childsCursor.getString(1));
                        }
                    childsCursor.close();
                    adapter.close();
                } else {
                    key = key.replace("l", "");

                    getGroupDataAndInsertIt(key, value, _idFK);
                }
            } else if (key.startsWith("o")) {
                key = key.replace("o", "");
                mDataBaseAdapter.insertReciversGroups(key, value, 2, _idFK);
            } else {
                mDataBaseAdapter.insertReciversGroups(key, value, 3, _idFK);
            }

            // avoids a ConcurrentModificationException

            it.remove();

        }


        // A local adapter shadows the field here. Group names are stored as name(counter), so a
        // group named Team with counter 3 becomes Team(3). Child names are split on a newline into
        // name and number, and entries without a newline are skipped.
        DataBaseAdapter mDataBaseAdapter = new DataBaseAdapter(this);
        mDataBaseAdapter.open();
        for (Map.Entry<String, ArrayList<allSectionObject>> entry : Config.groupAndAllSelectedChild.entrySet()) {
            String keyForGroup = entry.getKey();
            ArrayList<allSectionObject> childsSetInCurrentGroup = entry.getValue();
            allSectionObject onlineGroupDeatils = Config.groupCompinationObjectWichSelected.get(keyForGroup);
            String groupName = onlineGroupDeatils.getName() + "(" + Config.groupCompinationCounter.get(keyForGroup) + ")";
            long _idFKForGroupChild = mDataBaseAdapter.insertReciversGroups(onlineGroupDeatils.getGroupID(), groupName, 1, _idFK);
            for (allSectionObject OnlineContactName : childsSetInCurrentGroup) {
                String[] contacts = OnlineContactName.getName().split("\n");
                if (contacts.length > 1)
                    mDataBaseAdapter.insertReciversGroupsChild(contacts[0], _idFKForGroupChild, contacts[1]);
            }
        }
        mDataBaseAdapter.close();
    }

    /**
     * Looks up the display names of the group's members in the device contacts. If any exist, it
     * stores one type 1 row for the group and one child row per member, holding that member's last
     * phone number, which may be null. It always returns null.
     */
    private String getGroupDataAndInsertIt(String selectedGroup, String groupName, long _idFK) {
        ArrayList<String> contactInGroup = getContactByGroupID(selectedGroup);

        if (!contactInGroup.isEmpty()) {


            DataBaseAdapter mDataBaseAdapter = new DataBaseAdapter(this);
            mDataBaseAdapter.open();
            long _idFKForGroupChild = mDataBaseAdapter.insertReciversGroups(selectedGroup, groupName, 1, _idFK);
            for (String string : contactInGroup) {
                mDataBaseAdapter.insertReciversGroupsChild(string, _idFKForGroupChild, getContactNumbersForGroup(string));

            }
            mDataBaseAdapter.close();
        }

        return null;
    }

    /**
     * Takes the first contact whose display name matches exactly (escaped for SQL), then walks its
     * phone rows and keeps the last number. It returns null when no contact matches or the contact
     * has no phone.
     */
    private String getContactNumbersForGroup(String name) {
        String number = null;
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
                "DISPLAY_NAME = " + DatabaseUtils.sqlEscapeString(name), null, null);
        if (cursor.moveToFirst()) {
            String contactId = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts._ID));

            Cursor phones = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID
                    + " = " + contactId, null, null);
            // The last phone number of the contact is kept
            while (phones.moveToNext()) {
                number = phones.getString(phones
                        .getColumnIndex(Phone.NUMBER));
                int type = phones.getInt(phones
                        .getColumnIndex(Phone.TYPE));
            }
            phones.close();
        }
        cursor.close();
        return number;
    }

    /**
     * Normalizes the recipient numbers, derives the schedule strings and request keys, then hands
     * off to sendVoiceMSG or send. Its results are stored in fields (numbersToSend, groupID, timeSend,
     * dateSend, deleteKey, notRepeat and others) that the request builders and checkResponse read
     * later.
     */
    private void sendMsgToApiAndCheckReponce(String numbers, String groupID, boolean isVoiceMessage) {
        numbersToSend = numbers;
        this.groupID = groupID;
        if (Utility.isOnline()) {

            // Reset before validation; it keeps "0" unless every field check below passes.
            notRepeat = "0";
            // Modify numbers.

            String[] nums = numbersToSend.split(",");
            // Each number loses +, -, parentheses, # and spaces, then a leading 00 and then a
            // leading 0. A result as long as the account's phoneNumber, or of 9 digits or fewer,
            // gets countryCode in front. Example, with phoneNumber of another length: "00 (12)
            // 345-678" becomes "12345678", which has 8 digits, so it is prefixed. Empty entries
            // are dropped.
            String modifyedNumber = "";
            for (int i = 0; i < nums.length; i++) {
                nums[i] = nums[i].trim();
                if (nums[i].length() != 0) {
                    // Replace plus
                    nums[i] = nums[i].replace("+", "");
                    // Replace hyphens
                    nums[i] = nums[i].replace("-", "");

                    // Replace parenthesis
                    nums[i] = nums[i].replace("(", "");
                    nums[i] = nums[i].replace("#", "");
                    nums[i] = nums[i].replace(")", "");
                    // Replace space
                    nums[i] = nums[i].replace(" ", "");
                    nums[i] = nums[i].trim();

                    // Order matters: 00 is stripped before a single 0, so "0012" becomes "12"
                    // rather than "012".
                    if (nums[i].startsWith("00")) {
                        nums[i] = nums[i].substring(2, nums[i].length());
                    }
                    if (nums[i].startsWith("0")) {
                        nums[i] = nums[i].substring(1, nums[i].length());
                    }
                    // Number with the length of the login number gets the country code
                    if (nums[i].length() == phoneNumber.length()) {
                        nums[i] = countryCode + nums[i];
                    }

                    if (nums[i].length() <= 9) {
                        nums[i] = countryCode + nums[i];
                    }

                    // Each result is prepended, so the final list is in reverse input order and
                    // ends with a comma, which is cut below. Example: "a,b" becomes "b,a,", then
                    // "b,a".
                    modifyedNumber = nums[i] + "," + modifyedNumber;
                }
            }
            // When every entry was empty, numbersToSend keeps its earlier value.
            if ((modifyedNumber.trim().length() != 0)) {
                numbersToSend = modifyedNumber.substring(0,
                        modifyedNumber.length() - 1);
            }

            sender = mSenderNameTextView.getText().toString();


            // Schedule fields are computed from the pickers even for immediate sends, and they are
            // overwritten below when the toggle is off.
            int selectedMonth = (mDPic.getMonth() + 1);
            String selectedDay = String.valueOf(mDPic.getDayOfMonth());
            if (selectedDay.length() == 0) {
                selectedDay = "0" + selectedDay;
            }
            String selectedMin = mTPic.getCurrentMinute().toString();
            int hourDB = mTPic.getCurrentHour();

            // Example: day 7, month index 2, hour 9 and minute 5 give dateSendDB "7 Mar" followed
            // by the year, and timeSendDB "9:5," followed by that same date.
            dateSendDB = mDPic.getDayOfMonth() + " " + monthName[selectedMonth - 1] + " " + mDPic.getYear();
            timeSendDB = hourDB + ":" + selectedMin + "," + dateSendDB;

            //Push time to send in 24 hour format.
            Calendar pickedTime = Calendar.getInstance(TimeZone.getDefault());
            // The picked wall-clock time is read in the device zone, formatted in Asia/Riyadh and
            // parsed back in the device zone, so riyadhTime's fields show the Riyadh clock reading.
            // Example: with a device zone three hours behind Riyadh, a pick of 10:00 gives
            // timeSend "13:0:00". dateSend is month/day/year without padding, and a parse failure
            // keeps the earlier values.
            pickedTime.set(mDPic.getYear(), mDPic.getMonth(),
                    mDPic.getDayOfMonth(), mTPic.getCurrentHour().intValue(),
                    mTPic.getCurrentMinute().intValue());
            java.util.TimeZone tz = java.util.TimeZone
                    .getTimeZone("Asia/Riyadh");

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            df.setTimeZone(tz);
            submitedTimeRiyadhTimezone = df.format(pickedTime.getTime());
            SimpleDateFormat df2 = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");

            Date riyadhTime = null;
            try {
                riyadhTime = df2.parse(submitedTimeRiyadhTimezone);
                timeSend = riyadhTime.getHours() + ":" + riyadhTime.getMinutes() + ":00";
                dateSend = (riyadhTime.getMonth() + 1) + "/"
                        + riyadhTime.getDate() + "/" + (riyadhTime.getYear() + 1900);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // deleteKey is regenerated on every attempt, so a retry after a failed response goes
            // out with a new key.
            deleteKey = getRandom();

            applicationType = "49";

            domainName = "localhost";

            // With the toggle off, date and time are sent as "0", and dateSendDB "0" is saved
            // locally.
            if (!mTimeToggleButton.isChecked()) {
                dateSend = "0";
                timeSend = "0";
                dateSendDB = "0";
            }

            // A failed check shows a toast and stops here; otherwise notRepeat is chosen and the
            // hand-off below runs.
            if (TextUtils.isEmpty(sender)) {
                progressDialog.dismiss();
                Toast.makeText(this, R.string.please_insert_sender,
                        Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(numbersToSend) && TextUtils.isEmpty(groupID)) {
                progressDialog.dismiss();
                Toast.makeText(this, R.string.please_insert_phone_number,
                        Toast.LENGTH_SHORT).show();
                return;
            } else if ((TextUtils.isEmpty(MSGTextMaintanance)) && (!isVoiceMessage)) {
                progressDialog.dismiss();
                Toast.makeText(this, R.string.please_insert_message,
                        Toast.LENGTH_SHORT).show();
                return;
            } else {


                notRepeat = mSharedPreferences.getString(
                        "voidRepeat", "0");



            }

            // isVoiceMessage here is the parameter passed down from sendMessage.
            if (isVoiceMessage) {
                try {
                    sendVoiceMSG();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.unexpected_exception, Toast.LENGTH_SHORT).show();
                }
            } else {
                send("");
            }
        } else {
            // Internet connection not available to request server
            progressDialog.dismiss();
            Toast.makeText(this, R.string.please_check_internet_connection,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /*************************
     * Check the return Result
     *****************************/

    private void checkResponse(String responce) {
        // Maps the trimmed numeric reply to an outcome. Code 1 means sent: the message is saved
        // with its receivers and the screen returns to the main activity. Other known codes show a
        // toast, and -1, 0, -2, 6, 15 and 17 also pass details with the credentials to
        // NorrifenAPI.sendMailUtils. Unknown numbers do nothing, and an empty reply shows a fixed
        // toast and is reported as well.
        System.out.println(responce);
        if (!TextUtils.isEmpty(responce)) {
            try {
                // Surrounding whitespace, such as a trailing newline, is trimmed before parsing.
                int status = Integer.parseInt(responce.trim());
                switch (status) {
                    case -1:

                        Toast.makeText(this,
                                R.string.you_e_not_connect_to_the_database,
                                Toast.LENGTH_SHORT).show();
                        NorrifenAPI.sendMailUtils(mobile, password,
                                getString(R.string.you_e_not_connect_to_the_database), "مشكله الارسال");

                        break;
                    case 0:
                    case -2:
                        Toast.makeText(this,
                                R.string.you_e_not_connect_to_server,
                                Toast.LENGTH_SHORT).show();
                        NorrifenAPI.sendMailUtils(mobile, password,
                                getString(R.string.you_e_not_connect_to_server), "مشكله الارسال");

                        break;
                    case 1:
                        // The voice path also reaches this case, through checkResponse("1"). The
                        // saved body is then the audio path or the voiced text, and messageType 2
                        // marks the row as voice.
                        int messageType=1;
                        if (isVoiceMessage) {
                            if (isRecordOrSelected) {
                                MSGTextMaintanance = recordedOrSelectedPath;
                            } else {
                                MSGTextMaintanance = audioText;
                            }
                            messageType = 2;
                        }
                    // This extra decides whether "l" receivers are copied from a saved receiver
                    // group or expanded from device contacts in checkedSelectedData.
                    boolean isFromReciversPagesChildOrGroup=getIntent().getBooleanExtra("isFromReciversPagesChildOrGroup", false);
                    md5 = null;
                        String msgTitle = mPhoneNumberEditText.getText().toString();
                        // Opened here and closed only after checkedSelectedData, which writes
                        // through this same adapter.
                        mDataBaseAdapter.open();
                        // The saved receivers text is the joined receiversId when there are ids,
                        // otherwise the displayed recipient text, and intent receiversNumbers take
                        // precedence over both. The title is nameAppear if set, otherwise the
                        // displayed text; typed extra numbers are appended after a comma, or used
                        // alone when nothing else is shown.
                        if (receiversId.isEmpty()) {
                            msg_numbers = mPhoneNumberEditText.getText().toString();
                        } else {
                            msg_numbers = getTextFromArrayList(receiversId);
                        }

                        if (!TextUtils.isEmpty(nameAppear)) {
                            msgTitle = nameAppear;
                        }
                        if (!TextUtils.isEmpty(receiversNumbers)) {
                            msg_numbers = receiversNumbers;
                        }
                        if (msgTitle.trim().length() == 0) {
                            msgTitle = etExtraPhoneNumber.getText().toString();

                        } else {
                            String extraNumbers = etExtraPhoneNumber.getText().toString();
                            if (!(extraNumbers.trim().length() == 0)) {
                                msgTitle = msgTitle + "," + extraNumbers;
                            }
                        }


                        // The md5 source is the sorted selection keys concatenated, plus each
                        // normalized number when there are several, so the same picks hash alike
                        // whatever order they were made in. A null map throws into the catch,
                        // which falls back to the typed extra numbers. If hashing fails, the title
                        // is used instead.
                        String compinationToGetMD5 = "";
                        try {

                            Object[] keys = _idsForAllKinds_LOC.keySet().toArray();
                            Arrays.sort(keys);

                            for (Object key : keys) {
                                compinationToGetMD5 += key;
                            }
                        } catch (Exception e) {

                            if (!(etExtraPhoneNumber.getText().toString().trim().length() == 0)) {
                                compinationToGetMD5 = etExtraPhoneNumber.getText().toString();

                            }
                        }

                        if (numbersToSend != null) {
                            if (numbersToSend.contains(",")) {

                                for (String contactsNumber : numbersToSend.split(",")) {
                                    // add numbers to get unique msg
                                    compinationToGetMD5 += contactsNumber;
                                }
                            }
                        }
                        try {
                            md5 = Utility.MD5(compinationToGetMD5);
                        } catch (Exception e) {
                            md5 = msgTitle;
                            e.printStackTrace();
                        }
                        // Arguments must stay in the order of DataBaseAdapter.insertMessage;
                        // deleteKey, sender, numbersToSend and groupID each appear twice. The returned
                        // row id links the receiver rows written next.
                        long _idFK = mDataBaseAdapter.insertMessage(mobile,
                                MSGTextMaintanance, getCurrentDate(),
                                getCurrentTime(), dateSendDB, timeSendDB,
                                deleteKey, numbersToSend, sender, groupID, deleteKey,
                                sender, numbersToSend, msgTitle, md5, msg_numbers,
                                groupID, submitedTimeRiyadhTimezone,messageType);

                        //insert message data to receiver table.
                        if (_idsForAllKinds_LOC != null) {
                            // Typed extra numbers join the selection as c1, c2 and so on, with an
                            // unknown-name label and the number after a newline, so
                            // checkedSelectedData stores them as type 3 rows.
                            if (etExtraPhoneNumber.getText().toString().trim().length() != 0) {
                                int counter = 0;
                                String splitedString[] = etExtraPhoneNumber.getText().toString().split(",");

                                for (String splittedNumber : splitedString) {
                                    counter++;
                                    _idsForAllKinds_LOC.put("c" + counter,
                                            getResources().getString(R.string.unknown) + "\n" + splittedNumber);

                                }
                            }
                            checkedSelectedData(_idsForAllKinds_LOC, _idFK, isFromReciversPagesChildOrGroup);
                        } else {
                            // Same as the branch above, starting from a new empty map.
                            _idsForAllKinds_LOC = new HashMap<String, String>();
                            if (etExtraPhoneNumber.getText().toString().trim().length() != 0) {
                                int counter = 0;
                                String splitedString[] = etExtraPhoneNumber.getText().toString().split(",");

                                for (String splittedNumber : splitedString) {
                                    counter++;
                                    _idsForAllKinds_LOC.put("c" + counter,
                                            getResources().getString(R.string.unknown) + "\n" + splittedNumber);

                                }
                            }
                            checkedSelectedData(_idsForAllKinds_LOC, _idFK, isFromReciversPagesChildOrGroup);
                        }

                        mDataBaseAdapter.close();
                        Toast.makeText(this, R.string.message_sent_successfully,
                                Toast.LENGTH_SHORT).show();

                    /*
                     * Disable send button of SMS in New Message Page
					 */
                        mSendMessageButton.setEnabled(false);

                        // Clearing the selection dictionaries after saving keeps the next new
                        // message from inheriting this selection. CLEAR_TOP returns to an existing
                        // main activity, and finish removes this screen.
                        Config.clearAllDictionaryWichUsedForSelectingContact();
                        Intent intentMobly = new Intent(NewMessage.this,
                                _NorrifenActivity.class);
                        intentMobly
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intentMobly);
                        finish();
                        break;
                    // Codes 13, 14, 16, 2, 3, 4 and 5 report sender, balance or credential
                    // problems with a toast only.
                    case 13:
                        Toast.makeText(this, R.string.sender_name_is_not_acceptable,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 14:
                        Toast.makeText(this, R.string.sender_name_is_not_defined,
                                Toast.LENGTH_SHORT).show();
                        break;
                    // The mailed report includes the normalized numbers and the group ids that
                    // were sent.
                    case 15:
                        Toast.makeText(
                                this,
                                R.string.number_s_that_will_receive_the_message_is_incorrect_or_empty,
                                Toast.LENGTH_SHORT).show();
                        NorrifenAPI
                                .sendMailUtils(
                                        mobile,
                                        password,
                                        getString(R.string.number_s_that_will_receive_the_message_is_incorrect_or_empty)
                                                + " Sent numbers " + numbersToSend
                                                + " Sent groups " + groupID,
                                "مشكله الارسال");
                        break;
                    case 16:
                        Toast.makeText(this, R.string.sender_name_is_empty,
                                Toast.LENGTH_SHORT).show();
                        break;
                    // The report includes both the converted text and the original text.
                    case 17:
                        Toast.makeText(this,
                                R.string.message_text_is_not_encrypted_properly,
                                Toast.LENGTH_SHORT).show();
                        NorrifenAPI.sendMailUtils(mobile, password,
                                getString(R.string.message_text_is_not_encrypted_properly) + " "
                                        + NorrifenAPI.convertUnicode(MSGTextMaintanance) + "  "
                                        + MSGTextMaintanance, "مشكله الارسال");

                        break;
                    case 19:
                        Toast.makeText(this, "2131165462(19)",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(this, R.string.your_balance_is_0,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(this, R.string.your_balance_is_not_enough,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        Toast.makeText(this, R.string.mobile_is_incorrect,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 5:
                        Toast.makeText(this, R.string.password_is_incorrect,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 6:
                        Toast.makeText(this,
                                R.string.api_is_not_effective_not_active_try_sending_again_later,
                                Toast.LENGTH_SHORT).show();

                        NorrifenAPI
                                .sendMailUtils(
                                        mobile,
                                        password,
                                        getString(R.string.api_is_not_effective_not_active_try_sending_again_later),
                                "مشكله الارسال");
                        break;

                }

            } catch (Exception e) {
                // Reached by a non-numeric reply or by an exception inside a case body. Only these
                // exact strings produce a toast and a report; anything else is ignored.
                if (responce.equalsIgnoreCase("-1-")
                        || responce.equalsIgnoreCase("--1")
                        || responce.equalsIgnoreCase("-2")
                        || responce.equalsIgnoreCase("")
                        || responce.equalsIgnoreCase("0")) {
                    Toast.makeText(this, R.string.you_e_not_connect_to_server,
                            Toast.LENGTH_SHORT).show();
                    NorrifenAPI.sendMailUtils(mobile, password,
                            getString(R.string.unexpected_exception) + "  "
                                    + responce, "مشكله الارسال");
                }
            }

        } else {
            Toast.makeText(this, "2131165462(emp)",
                    Toast.LENGTH_SHORT).show();
            NorrifenAPI.sendMailUtils(mobile, password,
                    getString(R.string.unexpected_exception) + " (emp) ",
                    "مشكله الارسال");
        }

    }

    /**
     * Returns "ANDROID" followed by 0 to 99999 without padding, for example "ANDROID42"; values
     * can repeat across sends.
     */
    private String getRandom() {

        return "ANDROID" + String.valueOf(new Random().nextInt(100000));
    }

    /**
     * Clears the shared selection in Config, so a later screen starts empty even when this one
     * closed without sending.
     */
    @Override
    protected void onDestroy() {
        Config.clearAllDictionaryWichUsedForSelectingContact();
        super.onDestroy();
    }

    /**
     * Runs after the text changes. A blank field disables send and clears the counters and
     * MSGTextMaintanance. Otherwise MSGTextMaintanance is refreshed through maintaneMSG, and both
     * counters are computed from it rather than from the raw text.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (TextUtils.isEmpty(mMessageEditText.getText().toString().trim())) {

            mSendMessageButton.setEnabled(false);
            mCounterCharacterTextView.setText("");
            mCounterMessageTextView.setText("");
            MSGTextMaintanance = "";

        } else {

            mSendMessageButton.setEnabled(true);
            MSGTextMaintanance = maintaneMSG(s.toString());
            int messageCount = (int) (messageCount(MSGTextMaintanance));

            mCounterMessageTextView.setText(getString(R.string.message)
                    + String.valueOf((messageCount)));
            mCounterCharacterTextView.setText(getString(R.string.character)
                    + MSGTextMaintanance.length());
            // In case of has more than four messages show Alert
            if (messageCount > 4 && wasShow == false) {
                // Example: 341 Latin characters count as ceil(341/134) = 3 messages, while 700
                // Arabic characters count as ceil(700/67) = 11, which triggers the one-time
                // warning.
                showAlert();
            }
        }

    }

    /**
     * Nothing to do here; onTextChanged has already done the work.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

    /***
     * Maintain the Message to Arabic Letters
     *
     */
    private String maintaneMSG(String string) {
        // Replaces the lam-alef presentation-form ligatures U+FEF5, U+FEF7, U+FEF9 and U+FEFB with
        // two-letter sequences, the Arabic-Indic digits U+0660 to U+0669 with ASCII 0 to 9, and
        // U+066A with %. Blank input is returned unchanged. None of the replaced characters is a
        // regex metacharacter, so replaceAll acts as a plain replace.
        String MSGTextMaintanance = "";
        if (string.trim().length() != 0) {
            MSGTextMaintanance = string.replaceAll("\uFEF9", "لإ");
            MSGTextMaintanance = MSGTextMaintanance.replaceAll("\uFEF7", "لأ");
            MSGTextMaintanance = MSGTextMaintanance.replaceAll("\uFEF5", "لآ");
            MSGTextMaintanance = MSGTextMaintanance.replaceAll("\uFEFB", "لا");
            MSGTextMaintanance = MSGTextMaintanance.replaceAll("\u0660", "0");
            MSGTextMaintanance = MSGTextMaintanance.replaceAll("\u0661", "1");
            MSGTextMaintanance = MSGTextMaintanance.replaceAll("\u0662", "2");
            MSGTextMaintanance = MSGTextMaintanance.replaceAll("\u0663", "3");
            MSGTextMaintanance = MSGTextMaintanance.replaceAll("\u0664", "4");
            MSGTextMaintanance = MSGTextMaintanance.replaceAll("\u0665", "5");
            MSGTextMaintanance = MSGTextMaintanance.replaceAll("\u0666", "6");
            MSGTextMaintanance = MSGTextMaintanance.replaceAll("\u0667", "7");
            MSGTextMaintanance = MSGTextMaintanance.replaceAll("\u0668", "8");
            MSGTextMaintanance = MSGTextMaintanance.replaceAll("\u0669", "9");
            MSGTextMaintanance = MSGTextMaintanance.replaceAll("\u066A", "%");
        } else {
            MSGTextMaintanance = string;
        }
        return MSGTextMaintanance;
    }

    /**
     * Runs with the old text just before the change and sets provisional counters, estimating one
     * more message and start + 1 characters. onTextChanged overwrites these values straight after.
     */
    @Override
    public void beforeTextChanged(CharSequence string, int start, int count,
                                  int after) {

        if (TextUtils.isEmpty(mMessageEditText.getText().toString())) {

            mSendMessageButton.setEnabled(false);
            mCounterCharacterTextView.setText("");
            mCounterMessageTextView.setText("");

        } else {

            mSendMessageButton.setEnabled(true);

            int messageCount = (int) (messageCount(string.toString()));

            mCounterMessageTextView.setText(getString(R.string.message)
                    + String.valueOf((messageCount + 1)));
            mCounterCharacterTextView.setText(getString(R.string.character)
                    + String.valueOf((start + 1)));
        }

    }

    /***
     * Get how many meassage that sent
     *
     */
    private double messageCount(String string) {

        //check whether the text has arabic characters and calculate the message count accordingly.
        String arabicLetters = getResources().getString(R.string.arabicLetters);
        // status becomes 1 when any character of the text appears in the arabicLetters resource,
        // found by a nested scan over both strings. Arabic text allows 70 characters in one
        // message and 67 per part beyond that; other text allows 160 and 134. Example: 70 Arabic
        // characters make 1 message and 71 make ceil(71/67) = 2; 160 Latin characters make 1 and
        // 161 make 2. Empty text gives 0.
        int status = 0;
        int charMsgNum = 70;
        int charMsgsNum = 67;

        for (int i = 0; i < arabicLetters.length(); i++) {
            String stResult = arabicLetters.substring(i, i + 1);// get character
            // one by one
            if (!TextUtils.isEmpty(stResult)) {
                for (int r = 0; r < string.length(); r++) {
                    String msgResult = string.substring(r, r + 1);
                    if (TextUtils.equals(stResult, msgResult)) {
                        status = 1;
                    }
                }

            }

        }

        //To check status variable to know if it is ENG or ARABIC MSG
        if (status == 0) {
            // MSG is English
            charMsgNum = 160;
            charMsgsNum = 134;
        }

        double numLength = string.length();
        double dividLength = charMsgNum;
        // The smaller multipart size applies only once the text is longer than a single message.
        if (numLength > charMsgNum) {
            dividLength = charMsgsNum;
        }

        return Math.ceil(numLength / dividLength);
    }

    /***
     * Get current date and time
     *
     */
    private String getCurrentDate() {
        // Today's local date as dd/MM/yyyy with day and month zero-padded, so day 5 of month 3
        // gives "05/03/" followed by the year.
        Calendar cal = Calendar.getInstance();
        String yearNumber, monthNumber, dayNumber;

        // Get year number
        yearNumber = String.valueOf(cal.get(Calendar.YEAR));

        // Get month number
        monthNumber = String.valueOf((cal.get(Calendar.MONTH)) + 1);
        if (monthNumber.length() < 2) {
            monthNumber = "0" + monthNumber;
        }

        // Get day number
        dayNumber = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        if (dayNumber.length() < 2) {
            dayNumber = "0" + dayNumber;
        }

        return dayNumber + "/" + monthNumber + "/" + yearNumber;

    }

    /**
     * Current local time in 12-hour form with a marker, for example "09:05 PM"; the marker text
     * follows the default locale.
     */
    private String getCurrentTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        return dateFormat.format(new Date());
    }

    /**
     * Collects the last phone number of each member of the device contact group and joins them
     * with commas, deleting the final comma.
     */
    private String getGroupNumbers(String groupID) {
        ArrayList<String> numbers = new ArrayList<>();
        ArrayList<String> contactInGroup = getContactByGroupID(groupID);
        for (String string : contactInGroup) {
            numbers.add(getContactNumbers(string));
        }
        StringBuilder stringBuilder = new StringBuilder();

        for (String string : numbers) {
            stringBuilder.append(string + ",");
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);

        return stringBuilder.toString();

    }

    /**
     * Same lookup as getContactNumbersForGroup: an exact display-name match, the last phone row
     * wins, and null is returned when nothing matches. The phones cursor is closed before
     * returning.
     */
    private String getContactNumbers(String name) {
        String number = null;
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
                "DISPLAY_NAME = " + DatabaseUtils.sqlEscapeString(String.valueOf(name)), null, null);
        if (cursor.moveToFirst()) {
            String contactId = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts._ID));

            Cursor phones = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID
                    + " = " + contactId, null, null);
            // The last phone number of the contact is kept
            while (phones.moveToNext()) {
                number = phones.getString(phones
                        .getColumnIndex(Phone.NUMBER));
                int type = phones.getInt(phones
                        .getColumnIndex(Phone.TYPE));
            }
            phones.close();
        }
        cursor.close();
        return number;
    }

    // Get groups contact by id
    private ArrayList<String> getContactByGroupID(String groupID) {
        // Queries the contacts Data table for group-membership rows whose data1 equals groupID,
        // ordered by display name, and returns the display names in that order.
        ArrayList<String> contacts = new ArrayList<String>();

        Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                "data1=" + groupID + " AND " + ContactsContract.Data.MIMETYPE + "=?",
                new String[] { ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE },
                ContactsContract.Data.DISPLAY_NAME + " ASC");

        while (cursor.moveToNext()) {
            String contactName = cursor
                    .getString(cursor
                            .getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
            contacts.add(contactName);
        }
        cursor.close();

        return contacts;
    }

    /**
     * Comma-joins the list, and an empty list gives "". The separator test looks at the text built
     * so far, so an empty first item adds nothing and the next item is appended without a leading
     * comma.
     */
    private String getTextFromArrayList(ArrayList<String> array) {
        StringBuilder joined = new StringBuilder();
        for (String string : array) {
            if (TextUtils.isEmpty(joined.toString())) {
                joined.append(string);
            } else {
                joined.append(",");
                joined.append(string);
            }
        }
        return joined.toString();
    }

    /***
     * Request to the API
     *
     */
    private void send(String request) {
        // With "senders", this shows the sender picker; any other argument posts the prepared
        // message using the fields set by sendMsgToApiAndCheckReponce. The voice flag is added in
        // both cases, so the sender list follows the current mode.
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("password", password);
        if (isVoiceMessage) {
            params.put("voice", "1");
        }
        if (TextUtils.equals(request, "senders")) {

            // The request runs only when the cached list for the current mode is not set;
            // otherwise that cache is used directly.
            if ((isVoiceMessage ? _Settings.voiceMessageSenders : _Settings.senders) == null) {

                MyConnection.get("https://smsapi.example/api/senderAvailability.php", params,
                        new AsyncHttpResponseHandler() {

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                progressDialog.dismiss();
                                // onFinish runs after onSuccess, so sendersList already holds this
                                // reply. A failed request leaves the earlier list, which starts
                                // empty and leads to the no-senders toast.
                                if (sendersList == null
                                        || sendersList.length == 0) {
                                    Toast.makeText(NewMessage.this,
                                            R.string.no_senders_available,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    addSenders();
                                }
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                if (!progressDialog.isShowing()) {
                                    progressDialog.setMessage(getString(R.string.loading));
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();
                                }
                            }

                            @Override
                            public void onSuccess(String result) {
                                super.onSuccess(result);

                                if (!TextUtils.isEmpty(result)) {
                                    // The reply is a comma-separated list of names, cached per
                                    // mode in _Settings for later taps.
                                    sendersList = result.trim().split(",");
                                    if(isVoiceMessage) {
                                        _Settings.voiceMessageSenders = sendersList;
                                    }else
                                        _Settings.senders = sendersList;
                                } else {
                                    sendersList = null;
                                    if(isVoiceMessage) {
                                        _Settings.voiceMessageSenders = sendersList;
                                    }else
                                        _Settings.senders = sendersList;
                                }

                            }
                        });
            } else {
                if(isVoiceMessage) {
                    sendersList = _Settings.voiceMessageSenders;
                }else
                    sendersList = _Settings.senders;
                addSenders();
            }

        } else {
            // All values come from fields filled earlier in the same send flow. msg is the
            // converted form of MSGTextMaintanance, and msgId reuses deleteKey.
            params.put("numbers", numbersToSend);
            System.out.println("numbers : " + numbersToSend);
            params.put("sender", sender);
            System.out.println("sender" + sender);
            params.put("msg", NorrifenAPI.convertUnicode(MSGTextMaintanance));
            params.put("timeSend", timeSend);
            params.put("dateSend", dateSend);
            // groupId is left out when no groups were selected.
            if (!TextUtils.isEmpty(groupID)) {
                params.put("groupId", groupID);
            }
            params.put("domainName", domainName);
            params.put("applicationType", applicationType);
            params.put("deleteKey", deleteKey);
            params.put("msgId", deleteKey);
            // notRepeat is "0" unless the voidRepeat preference was read for this send.
            params.put("notRepeat", notRepeat);
            MyConnection.post("https://smsapi.example/api/msgSend.php", params,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Dismisses the dialog opened by checkMessage whether or not the post
                            // succeeded; only a successful reply reaches checkResponse.
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            System.out.println(result);
                            checkResponse(result);
                        }
                    });
        }
    }

    /**
     * Reads the audio file at the given absolute path into a byte[].
     *
     * @param VoiceMessagePath audio file absolute path
     * @return bytes of the audio file
     * @throws IOException
     */
    public byte[] convert(String VoiceMessagePath) throws IOException {
        // Reads the whole file into memory in 1 KB chunks, so memory use grows with the file size;
        // a path that cannot be opened throws IOException.
        FileInputStream fis = new FileInputStream(VoiceMessagePath);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int readNum;
        try {
            while ((readNum = fis.read(b)) != -1) {
                bos.write(b, 0, readNum);
            }
        } finally {
            fis.close();
        }
        return bos.toByteArray();
    }

    /**
     * This is to sent the voice message to the backend
     * @throws JSONException
     */
    private void sendVoiceMSG() throws JSONException {
        // An audio path is read and Base64-encoded with Base64.DEFAULT, which wraps lines.
        // For voiced text the path is empty, so audioBase64 stays "" and audioText carries the
        // content. A read failure is printed and shown, and no request goes out.
        String audioBase64 = "";
        if (!recordedOrSelectedPath.isEmpty()) {

            try {
                byte[] bytes = convert(recordedOrSelectedPath);
                audioBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);
            } catch (IOException e) {

                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(this, R.string.unexpected_exception, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // numbersToSend holds the normalized numbers; they are split into a JSON array for the request
        // body.
        JSONArray mJSONArray = new JSONArray(Arrays.asList(numbersToSend.split(",")));
        JSONObject jsonObject = JSONGenerator.sendVoiceMessageJSON(mobile, password, deleteKey,
                mJSONArray, sender, "", notRepeat, timeSend,
                dateSend, groupID, applicationType, genderType, 0, audioText, audioBase64);
        // Posted as a JSON body rather than form parameters, and the reply is parsed into
        // MessageResponse with Gson.
        MyConnection.postJSON(this, "https://smsapi.example/api/voiceSend.php",
                jsonObject, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        progressDialog.dismiss();


                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        progressDialog.setMessage(getString(R.string.loading));
                        progressDialog.setCancelable(false);
                        progressDialog.show();


                    }

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        System.out.println(result);

                        // A reply whose ResponseStatus is Success is treated as status 1, so
                        // checkResponse saves the message and leaves the screen; any other status
                        // shows the error message as a toast. A blank reply is passed to
                        // checkResponse unchanged.
                        if (result.trim().length() != 0) {
                            MessageResponse messageResponse = new Gson().fromJson(result, MessageResponse.class);
                            /**
                             * ResponseStatus
                             */
                            if (messageResponse.getResponseStatus().equalsIgnoreCase("Success")) {


                                checkResponse("1");
                                if (Utility.IS_ARABIC) {
                                    Toast.makeText(NewMessage.this, messageResponse.getData().getMessageAr(), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(NewMessage.this, messageResponse.getData().getMessageEn(), Toast.LENGTH_SHORT).show();

                                }

                            } else {
                                if (Utility.IS_ARABIC) {
                                    Toast.makeText(NewMessage.this, messageResponse.getError().getMessageAr(), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(NewMessage.this, messageResponse.getError().getMessageEn(), Toast.LENGTH_SHORT).show();

                                }

                            }

                        } else {
                            checkResponse(result);
                        }

                    }
                });

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

}
