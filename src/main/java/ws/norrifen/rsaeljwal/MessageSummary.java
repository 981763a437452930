/*
 * Shows the stored messages that share one md5 key as two swipeable lists, sent and later, both
 * loaded from DataBaseAdapter. A long press records which list was touched in lastCheckedAdapter,
 * and both context-menu callbacks use that flag to pick the item from sentMessages or
 * laterMessages. Delete either removes the row locally or, while its submitted time is not yet
 * past in Asia/Riyadh time, first asks the server and removes the row locally on status 1 or 4.
 * After any delete, both lists are reloaded and the screen closes once the sent list is empty. Two
 * header views open other screens, one of them with receiver numbers gathered from the database,
 * where groups are expanded into their members.
 */
package ws.norrifen.rsaeljwal;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Vector;

import ws.norrifen.rsaeljwal.adapters.MessageSummaryAdapter;
import ws.norrifen.rsaeljwal.util.DataBaseAdapter;
import ws.norrifen.rsaeljwal.util.MessageBean;
import ws.norrifen.rsaeljwal.util.MyConnection;
import ws.norrifen.rsaeljwal.util.ReceiversBean;
import ws.norrifen.rsaeljwal.util.Utility;

public class MessageSummary extends ActionBarActivity implements View.OnClickListener {
	private ListView	sentListView;
	/**
	 * Key from the "md5" intent extra; every load of message rows, receivers and senders in this
	 * class queries by it.
	 */
	String				md5						= "";
	/**
	 * After a delete, both list adapters are replaced with new instances built from the reloaded
	 * lists rather than updated in place.
	 */
	private MessageSummaryAdapter	adapter;
	/**
	 * 0 until the first long press, then 1 for the sent list or 2 for the later list; it decides
	 * which list a context-menu position indexes into.
	 */
	private int										lastCheckedAdapter	= 0;
	private ListView	laterListView;
	private ArrayList<MessageBean>	sentMessages;
	private ArrayList<MessageBean>	laterMessages;
	private MessageSummaryAdapter	adapterlaterMessages;
	/** The pager widget, which allows swiping between the sent and later message lists. */
	private ViewPager									pager;

	/**
	 * Message chosen in the last context menu, kept as a field so the delete dialog's listener,
	 * which runs later, acts on it.
	 */
	MessageBean																bean								= null;
	/** Button that opens the receivers of this message. */
	private Button														mAllReceiver;

	private TextView													mReceiverButton;
	private DataBaseAdapter										mDataBaseAdapter;
	/**
	 * First column of the first receiver row for md5; stays null if that row is not read.
	 */
	private String														receiverNumbers;
	/**
	 * Accumulator reset by getGroupsOfMessage and appended to by getChildsOfGroup; each number is
	 * followed by a comma until the caller trims the last one.
	 */
	String																allNumbers					= "";
	/** Name shown for the receivers of the message. */
	private String														nameAppear;

	private SharedPreferences									mSharedPreferences;
	/**
	 * Credentials from the "userlogin" preferences, sent as request parameters with a server
	 * delete; null when they were never stored.
	 */
	private String														mobile;
	private String														password;
	/**
	 * Message id from the intent, -1 when the extra is absent; used for the receivers-groups query
	 * and passed on to MessageContacts.
	 */
	int																_idMSG;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSharedPreferences = getSharedPreferences("userlogin", MODE_PRIVATE);
		mobile = mSharedPreferences.getString("username", null);
		password = mSharedPreferences.getString("password", null);
		setContentView(R.layout.message_summary);
		// Created before any click can reach getSendersID, which appends into these lists.
		receivers = new ArrayList<String>();
		receiversId = new ArrayList<String>();
		mAllReceiver = (Button) findViewById(R.id.btnReceiverForward);
		mAllReceiver.setOnClickListener(this);
		mReceiverButton = (TextView) findViewById(R.id.btnReceiverTitle);
		mReceiverButton.setOnClickListener(this);
		final String receiver = getIntent().getStringExtra("appearName");
		if (receiver.length() > 20) {
			final String shortName = receiver.substring(0, 20) + "..";
		}
		// The two lists are built in code, not inflated; they become pager pages 0 and 1.
		sentListView = new ListView(this);
		laterListView = new ListView(this);
		pager = (ViewPager) findViewById(R.id.pager);
		md5 = getIntent().getStringExtra("md5");
		_idMSG = getIntent().getIntExtra("_idMSG",-1);
	
		// Each loader below opens and closes the database adapter itself, so the calls run one
		// after another without sharing a connection.
		mDataBaseAdapter = new DataBaseAdapter(this);
		getReceviersNumber();
		sentMessages = getMessageDetail(md5, false);
		laterMessages = getMessageDetail(md5, true);
		adapterlaterMessages = new MessageSummaryAdapter(this, laterMessages);
		this.adapter = new MessageSummaryAdapter(this, sentMessages);
		sentListView.setAdapter(this.adapter);
		sentListView.setDividerHeight(0);
		sentListView.setDivider(null);
		// The flag is set before registering, so the onCreateContextMenu call that follows this
		// press reads the right list; returning false leaves the press unconsumed so the context
		// menu can open.
		sentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, final android.view.View view, final int position, final long id) {
				lastCheckedAdapter = 1;
				registerForContextMenu(sentListView);
				return false;
			}
		});
		laterListView.setAdapter(adapterlaterMessages);
		laterListView.setDividerHeight(0);
		laterListView.setDivider(null);
		laterListView.setBackgroundResource(R.color.gray_light_color);
		laterListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, final android.view.View view, final int position, final long id) {
				lastCheckedAdapter = 2;
				registerForContextMenu(laterListView);
				return false;
			}
		});
		
		// Page order must match getPageTitle: index 0 is sent and index 1 is later.
		final Vector<View> pages = new Vector<View>();
		pages.add(sentListView);
		pages.add(laterListView);
		pager.setAdapter(new CustomPagerAdapter(this, pages));
		// Shared by the server-delete callbacks, which show it on start and dismiss it on finish.
		progressDialog = new ProgressDialog(this);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.messageTab);
		actionBar.setIcon(R.drawable.up);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The up arrow closes the screen; every item reports as handled.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Reads column 0 as the numbers and column 1 as the display name, but only when the cursor is
	 * already on its first row; otherwise, or on any exception, both fields keep their previous
	 * values.
	 */
	private void getReceviersNumber() {
		Cursor mCursor = null;
		try {
			mDataBaseAdapter.open();
			mCursor = mDataBaseAdapter.getMsgReciverByMD5(md5);
			if (mCursor.isFirst()) {
				receiverNumbers = mCursor.getString(0);
				nameAppear = mCursor.getString(1);
			}
		} catch (final Exception e) {
		} finally {
			mDataBaseAdapter.close();
			if (mCursor != null) {
				mCursor.close();
			}
		}
	}

	/**
	 * isLater chooses which of the two lists is queried. The do-while reads the current row before
	 * moving, so the cursor must already be on its first row when the count is positive; three
	 * rows give three beans in cursor order. An exception ends the loop and returns whatever beans
	 * were already built.
	 */
	private ArrayList<MessageBean> getMessageDetail(final String md5, final boolean isLater) {
		final ArrayList<MessageBean> messages = new ArrayList<MessageBean>();
		Cursor c = null;
		try {
			mDataBaseAdapter.open();
			c = mDataBaseAdapter.getMessagesByMD5(md5, isLater);
			if (c.getCount() > 0) {
				do {
					final MessageBean messageBean = new MessageBean();
					final int _id = c.getInt(c.getColumnIndex("_id"));
					final String message = c.getString(c.getColumnIndex("message"));
					final String writeDate = c.getString(c.getColumnIndex("writeDate"));
					final String writeTime = c.getString(c.getColumnIndex("writeTime"));
					final String sendDate = c.getString(c.getColumnIndex("sendDate"));
					final String sendTime = c.getString(c.getColumnIndex("sendTime"));
					final String submitedTime = c.getString(c.getColumnIndex("submitedTime"));
					final String deleteKey = c.getString(c.getColumnIndex("deleteKey"));
					final int messageType = c.getInt(c.getColumnIndex("messageType"));
					messageBean.setMessageDate(writeDate);
					messageBean.setMessageDetail(message);
					messageBean.setMessageTime(writeTime);
					messageBean.setSendDate(sendDate);
					messageBean.setId(_id);
					messageBean.setSendTime(sendTime);
					messageBean.setSubmitedTime(submitedTime);
					messageBean.setDeleteKey(deleteKey);
					messageBean.setMessageType(messageType);
					messages.add(messageBean);
				} while (c.moveToNext());
			}
		} catch (final Exception e) {
		} finally {
			c.close();
			mDataBaseAdapter.close();
		}
		return messages;
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// info.position is the index within the list that was long-pressed, so the flag must match
		// that list; with flag 0, bean keeps its earlier value.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (lastCheckedAdapter == 1) {
			bean = sentMessages.get(info.position);
		} else if (lastCheckedAdapter == 2) {
			bean = laterMessages.get(info.position);
		}
		switch (item.getItemId()) {
		case R.id.delete_message:
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.delete);
			builder.setMessage(R.string.are_you_sure_to_delete).setCancelable(false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int id) {
					try {
						// A message with no submitted time is only deleted locally.
						if (bean.getSubmitedTime() != null) {
							// current time
							final Calendar now = Calendar.getInstance(TimeZone.getDefault());
							final TimeZone tz = TimeZone.getTimeZone("Asia/Riyadh");
							final SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							destFormat.setTimeZone(tz);
							final String currentTimeRiyadhTimezone = destFormat.format(now.getTime());
							final SimpleDateFormat destFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							final Date convertedCurrentDate = destFormat2.parse(currentTimeRiyadhTimezone);
							final Date convertedSubmitedDate = destFormat2.parse(bean.getSubmitedTime());
							final int compareResult = convertedSubmitedDate.compareTo(convertedCurrentDate);
							// Submitted time already past means a local delete only; equal or
							// later requires the server request, which runs only when online.
							if (compareResult < 0) {
								deleteMessage(bean);
							} else {
								if (Utility.isOnline()) {
									deleteMSGFromServer(bean);
								} else {
									Toast.makeText(MessageSummary.this, R.string.please_check_internet_connection, Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							deleteMessage(bean);
						}
					} catch (final ParseException e) {
						e.printStackTrace();
					}
				}
			}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
				}
			});
			final AlertDialog alert = builder.create();
			alert.show();
			break;
		case R.id.forward_message:
			// Forwarding opens NewMessage prefilled with the text and its type.
			final Intent forward_message = new Intent(this, NewMessage.class);
			forward_message.putExtra("message", bean.getMessageDetail());
			forward_message.putExtra("messageType", bean.getMessageType());
			startActivity(forward_message);
			break;
		case R.id.copy_message:
			final ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(bean.getMessageDetail());
			break;
		case R.id.play:
			// For the play action, the message detail holds a file path; playback starts only if
			// that file exists.
			final String path = bean.getMessageDetail();
			try {
				final File file = new File(path);
				if (file.exists()) {
					// The constructor starts playback immediately; the instance is not kept.
					new audioController(path, 0);
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	private void deleteMSGFromServer(final MessageBean bean) {
		// The server identifies the message by deleteKey and the account by mobile and password.
		final RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("password", password);
		params.put("deleteKey", bean.getDeleteKey());
		MyConnection.get("https://sms-api.example/api/deleteMsg.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				progressDialog.setMessage(getString(R.string.loading));
				progressDialog.show();
			}

			@Override
			public void onSuccess(final String response) {
				// A response that does not parse as an integer becomes -1 and shows the
				// unexpected-error toast.
				int status = -1;
				try {
					status = Integer.parseInt(response.trim());
				} catch (final Exception e) {
				}
				switch (status) {
				// Statuses 1 and 4 are handled the same way: delete the local row, reload both
				// lists, and close the screen if the sent list is empty. Status 2 means the mobile
				// was not found, 3 means a wrong password, and any other value shows nothing.
				case 1:
					mDataBaseAdapter.open();
					mDataBaseAdapter.deleteMessage(bean.getId());
					mDataBaseAdapter.close();
					sentMessages = getMessageDetail(md5, false);
					laterMessages = getMessageDetail(md5, true);
					if (sentMessages.size() == 0) {
						finish();
					} else {
						adapter = new MessageSummaryAdapter(MessageSummary.this, sentMessages);
						adapterlaterMessages = new MessageSummaryAdapter(MessageSummary.this, laterMessages);
						sentListView.setAdapter(adapter);
						laterListView.setAdapter(adapterlaterMessages);
					}
					Toast.makeText(MessageSummary.this, R.string.messages_deleted, Toast.LENGTH_SHORT).show();
					break;
				case -1:
					Toast.makeText(MessageSummary.this, R.string.unexpected_exception, Toast.LENGTH_SHORT).show();
					break;
				case 4:
					mDataBaseAdapter.open();
					mDataBaseAdapter.deleteMessage(bean.getId());
					mDataBaseAdapter.close();
					sentMessages = getMessageDetail(md5, false);
					laterMessages = getMessageDetail(md5, true);
					if (sentMessages.size() == 0) {
						finish();
					} else {
						adapter = new MessageSummaryAdapter(MessageSummary.this, sentMessages);
						sentListView.setAdapter(adapter);
						adapterlaterMessages = new MessageSummaryAdapter(MessageSummary.this, laterMessages);
						laterListView.setAdapter(adapterlaterMessages);
					}
					Toast.makeText(MessageSummary.this, R.string.messages_deleted, Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(MessageSummary.this, R.string.mobile_not_found, Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(MessageSummary.this, R.string.password_not_correct, Toast.LENGTH_SHORT).show();
					break;
				}
				super.onSuccess(response);
			}
		});
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		// Assumes the play action is the fourth item of the inflated menu.
		getMenuInflater().inflate(R.menu.message_summary_option, menu);
		final MenuItem play = menu.getItem(3);
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		MessageBean selected = null;
		if (lastCheckedAdapter == 1) {
			selected = sentMessages.get(info.position);
		} else if (lastCheckedAdapter == 2) {
			selected = laterMessages.get(info.position);
		}
		// Play is shown only for messageType 2, the type whose detail the play action treats as a
		// file path.
		if (selected.getMessageType() == 2) {
			play.setVisible(true);
		} else {
			play.setVisible(false);
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * A local delete whose toast appears only when exactly one row was removed. Both lists are
	 * reloaded either way, and the screen closes when no sent messages remain, even if later ones
	 * do.
	 */
	private void deleteMessage(final MessageBean bean) {
		mDataBaseAdapter.open();
		if (mDataBaseAdapter.deleteMessage(bean.getId()) == 1) {
			Toast.makeText(this, R.string.messages_deleted, Toast.LENGTH_SHORT).show();
		}
		mDataBaseAdapter.close();
		sentMessages = getMessageDetail(md5, false);
		laterMessages = getMessageDetail(md5, true);
		if (sentMessages.size() == 0) {
			finish();
		} else {
			this.adapter = new MessageSummaryAdapter(this, sentMessages);
			sentListView.setAdapter(this.adapter);
			adapterlaterMessages = new MessageSummaryAdapter(this, laterMessages);
			laterListView.setAdapter(adapterlaterMessages);
		}
	}

	/**
	 * Static, so it is shared by every controller; each new controller releases the previous
	 * player, so only one is alive at a time.
	 */
	private static MediaPlayer	mediaPlayer;

	class audioController {
		String filePath = "";
		long fileSize = 0;
		/**
		 * Starts false on each new instance, so the constructor's check always takes the play
		 * branch.
		 */
		boolean	isPlay	= false;

		public audioController(final String filePath, final long fileSize) {
			this.filePath = filePath;
			this.fileSize = fileSize;
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			// Both listeners have empty bodies.
			mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(final MediaPlayer mp) {
				}
			});
			if (isPlay) {
				stopAudio();
				isPlay = false;
			} else {
				playAudio();
				isPlay = true;
			}
		}

		private void stopAudio() {
			mediaPlayer.stop();
		}

		@SuppressWarnings("unused")
		private void pauseAudio() {
			mediaPlayer.pause();
		}

		private void playAudio() {
			try {
				// reset returns the player to the idle state, the only state setDataSource
				// accepts; prepare then runs synchronously on the calling thread.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(filePath);
				mediaPlayer.prepare();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			} catch (final IllegalStateException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			}
			mediaPlayer.start();
		}
	}

	/**
	 * Serves views built up front. instantiateItem adds the stored view to the container and
	 * returns that same view as the page key, which is why isViewFromObject compares for equality.
	 * destroyItem only detaches the view, and the vector keeps it for reuse.
	 */
	public class CustomPagerAdapter extends PagerAdapter {
		private Context				mContext;
		private Vector<View>	pages;

		public CustomPagerAdapter(final Context context, final Vector<View> pages) {
			mContext = context;
			this.pages = pages;
		}

		@Override
		public CharSequence getPageTitle(final int position) {
			return position == 0 ? getString(R.string.sent) : getString(R.string.later);
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			final View page = pages.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public float getPageWidth(final int position) {
			// Pages 0 and 1 take 90% of the width, so the neighbouring page shows at the edge; any
			// other position would take full width.
			return position == 0 || position == 1 ? 0.9f : 1;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(final View view, final Object object) {
			return view.equals(object);
		}

		@Override
		public void destroyItem(final ViewGroup container, final int position, final Object object) {
			container.removeView((View) object);
		}
	}

	@Override
	public void onClick(final View view) {
		// The forward button fills the receiver lists before opening MessageContacts. The title
		// opens NewMessage with the receivers. getGroupsOfMessage runs inside the first putExtra
		// and rebuilds _idsForAllKinds_LOC, so the map added afterwards is the fresh one.
		switch (view.getId()) {
		case R.id.btnReceiverForward:
			getSendersID();
			final Intent intent = new Intent(this, MessageContacts.class);
			intent.putExtra("_idMSG", _idMSG);
			startActivity(intent);
			break;
		case R.id.btnReceiverTitle:
			final Intent intentReceivers = new Intent(this, NewMessage.class);
			intentReceivers.putExtra("receiversNumbers", getGroupsOfMessage());
			intentReceivers.putExtra("nameAppear", nameAppear);
			intentReceivers.putExtra("isFromReciversPagesChildOrGroup", true);
			intentReceivers.putExtra("_idsForAllKinds_LOC",_idsForAllKinds_LOC);
			startActivity(intentReceivers);
			break;
		}
	}

	/** HashMap hold the ID for all kinds. */
	HashMap	_idsForAllKinds_LOC;

	/**
	 * Comma-joined display names built by getGroupsOfMessage, with the trailing comma removed.
	 */
	String grpupCompinationForAppearsName = "";
	/**
	 * Collects the numbers of all receivers of the message, expanding groups into their members.
	 * 
	 * @return comma separated receiver numbers
	 */
	private String getGroupsOfMessage() {
		// Column 1 gives the kind: 1 is a group, expanded into its members' numbers and keyed "l"
		// plus column 2; 2 adds "o" plus column 4 and is keyed the same way; any other value is a
		// contact whose column 0 holds two lines, the second being its number, keyed "c" plus
		// column 2. Example: group 5 with children 111 and 222, a kind-2 row with column 4 equal
		// to 9, and a contact "name\n333" return "111,222,o9,333".
		_idsForAllKinds_LOC = new HashMap();
		allNumbers = "";
		grpupCompinationForAppearsName = "";
		DataBaseAdapter dataBaseAdapter = new DataBaseAdapter(this);
		dataBaseAdapter.open();
		Cursor c = dataBaseAdapter.getAllReciversGroups(_idMSG);
		if (c != null) {
			while (c.moveToNext()) {
				if (c.getInt(1) == 1) {
					_idsForAllKinds_LOC.put("l"+c.getInt(2), c.getString(0));
					getChildsOfGroup(c.getInt(2));
					grpupCompinationForAppearsName += c.getString(0) + ",";
				} else if (c.getInt(1) == 2) {
					_idsForAllKinds_LOC.put("o"+c.getInt(4), c.getString(0));
					allNumbers += "o" + c.getString(4) + ",";
					grpupCompinationForAppearsName += c.getString(0) + ",";
				} else {
					allNumbers += c.getString(0).split("\n")[1] + ",";
					grpupCompinationForAppearsName += c.getString(0).split("\n")[1] + ",";
					_idsForAllKinds_LOC.put("c"+c.getInt(2), c.getString(0));
				}
			}
			c.close();
		}
		dataBaseAdapter.close();
		// Drops the trailing comma; both strings stay empty when no rows matched.
		if (grpupCompinationForAppearsName.length() > 0) {
			grpupCompinationForAppearsName = grpupCompinationForAppearsName.substring(0, grpupCompinationForAppearsName.length() - 1);
		}
		return allNumbers.length() > 0 ? allNumbers.substring(0, allNumbers.length() - 1) : allNumbers;
	}
	
	
	/**
	 * Method used to add the numbers of all children of a group to allNumbers.
	 * 
	 * @param _idParentGroup
	 */
	private void getChildsOfGroup(final int _idParentGroup) {
		// Opens its own adapter while the caller's cursor is still open, and appends column 1 of
		// each child row followed by a comma.
		final DataBaseAdapter d = new DataBaseAdapter(this);
		d.open();
		final Cursor cursor = d.getAllReciversGroupsChild(_idParentGroup);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				allNumbers += cursor.getString(1) + ",";
			}
			cursor.close();
		}
		d.close();
	}
	/**
	 * Loads the senders of the message into receivers and receiversId.
	 */
	private void getSendersID() {
		// Appends column 1 as a name and column 0 as an id, starting from the cursor's current
		// row. The lists are not cleared, so each click adds the senders again. An exception stops
		// the loop with the rows already added kept.
		Cursor mCursor = null;
		try {
			mDataBaseAdapter.open();
			mCursor = mDataBaseAdapter.getMessageSenders(md5);
			do {
				final String id = mCursor.getString(0);
				final String name = mCursor.getString(1);
				receivers.add(name);
				receiversId.add(id);
			} while (mCursor.moveToNext());
		} catch (final Exception e) {
		} finally {
			mDataBaseAdapter.close();
			if (mCursor != null) {
				mCursor.close();
			}
		}
	}

	private void fillBeans(final String txt) {
		new ReceiversBean();
		final String strings[] = txt.split(",");
		for (final String s : strings) {}
	}
	/**
	 * Created in onCreate; the server-delete callbacks show and dismiss it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Index-aligned with receivers: entry i of each list comes from the same sender row.
	 */
	private ArrayList<String> receiversId;
	private ArrayList<String> receivers;
}
