/*
 * Shows the logged-in user's locally stored message threads as a list, opens a thread's summary on
 * tap, and deletes a whole thread through a long-press action mode or a context menu. Loading
 * always goes through getSMS, which reads rows from the local database, shortens the text for
 * display, attaches sent and later counts, and marks scheduled rows whose time has passed.
 * Deleting walks every row of the chosen thread. Rows already due or never scheduled are removed
 * locally, while rows still scheduled are cancelled on the server first. Every outcome ends in the
 * shared handler, which reloads mBeans and rebuilds the adapter. Positions in mBeans must match
 * adapter positions, and longPressedPosition and isAllMessagesDeleted carry state between the
 * callbacks.
 */
package ws.norrifen.rsaeljwal;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import ws.norrifen.rsaeljwal.adapters.MessagesViewAdapter;
import ws.norrifen.rsaeljwal.util.DataBaseAdapter;
import ws.norrifen.rsaeljwal.util.MessageBean;
import ws.norrifen.rsaeljwal.util.NorrifenAPI;
import ws.norrifen.rsaeljwal.util.MyConnection;
import ws.norrifen.rsaeljwal.util.OnlineGroupBean;
import ws.norrifen.rsaeljwal.util.Utility;

public class _MessageManagment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {
	private Animation mMenuAnimation;

	Context ctx;
	private MessagesViewAdapter mAdapter;
	private ListView mMessagesListView;
	/**
	 * Backing list for the adapter; list positions from click and menu callbacks index straight
	 * into it, so it is always replaced together with mAdapter.
	 */
	private ArrayList<MessageBean> mBeans;

	private NorrifenAPI mNorrifenAPI;

	/**
	 * Thread key of the last tapped row, passed as the "md5" extra when opening the summary
	 * screen.
	 */
	private String mMessagesMd5;

	private DataBaseAdapter mDataBaseAdapter;

	private Utility mUtilityClass;
	private ProgressDialog progressDialog;

	/**
	 * Filled by parseOnlineGroups and never cleared here, so repeated calls keep appending to the same
	 * list.
	 */
	private ArrayList<OnlineGroupBean> groupsBean;
	private SharedPreferences mSharedPreferences;
	/**
	 * Read from the "userlogin" preferences with "no" as the fallback when no value is stored.
	 */
	private String groupMd5;
	private String password;
	private String mobile;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container there is nothing to attach to, so no view is built and none of
		// the fields below get set.
		if (container == null) {
			return null;
		}

		RelativeLayout mRelativeLayout = (RelativeLayout) inflater.inflate(
				R.layout.all_messages, null);
		progressDialog = new ProgressDialog(getActivity());
		mBeans = new ArrayList<MessageBean>();
		mNorrifenAPI = new NorrifenAPI();

		ctx = getActivity().getApplicationContext();
		groupsBean = new ArrayList<OnlineGroupBean>();

		mMessagesListView = (ListView) mRelativeLayout
				.findViewById(R.id.listviewMessageDetail);
		mMessagesListView.setEmptyView(mRelativeLayout
				.findViewById(R.id.emptyView));
		mMessagesListView.setOnItemClickListener(this);
		mMessagesListView.setOnItemLongClickListener(this);
		mMessagesListView.setOnScrollListener(this);
		mMessagesListView.setDivider(null);

		// Must be created before getSMS runs further down, because getSMS and getMessageCount open
		// this adapter.
		mDataBaseAdapter = new DataBaseAdapter(getActivity());

		// The same "userlogin" preferences provide the mobile and password that
		// deleteMSGFromServer sends with each cancel request.
		mSharedPreferences = getActivity().getSharedPreferences("userlogin",
				Context.MODE_PRIVATE);
		groupMd5 = mSharedPreferences.getString("md5", "no");
		mobile = mSharedPreferences.getString("username", "");
		password = mSharedPreferences.getString("password", "");
		mUtilityClass = new Utility(getActivity());

		mMenuAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_in_up);

		// Replaces the empty list created above with the rows loaded from the database.
		mBeans = getSMS();

		mAdapter = new MessagesViewAdapter(getActivity(), mBeans);
		mMessagesListView.setAdapter(mAdapter);
		return mRelativeLayout;
	}

	/**
	 * Reloads from the database and swaps in a new adapter, so the list shows whatever was written
	 * since it was last built.
	 */
	public void refreshList() {
		mBeans = getSMS();
		mAdapter = new MessagesViewAdapter(getActivity(), mBeans);
		mMessagesListView.setAdapter(mAdapter);
	}

	/**
	 * Compares the submitted time with the current time and clears the stored send date of a
	 * message whose scheduled time has already passed. Rows whose send date is already "0" or that
	 * have no submitted time are skipped, and any parse or database error is only printed.
	 */
	private void isLaterMSGSentToUpdateTime(MessageBean messageBean) {
		try {
			if (messageBean.getSubmitedTime() != null
					&& !"0".equals(messageBean.getSendDate())) {
				Calendar now = Calendar
						.getInstance(TimeZone.getDefault());
				TimeZone tz = TimeZone.getTimeZone("Asia/Riyadh");
				SimpleDateFormat destFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				destFormat.setTimeZone(tz);
				// Formats the current instant as wall-clock time in Asia/Riyadh, then parses it
				// back with a formatter in the default zone. Both dates are therefore read the
				// same way and compare as plain wall-clock strings.
				String currentTimeRiyadhTimezone = destFormat.format(now
						.getTime());

				SimpleDateFormat destFormat2 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date currentDate = destFormat2
						.parse(currentTimeRiyadhTimezone);
				Date submitedDate = destFormat2
						.parse(messageBean.getSubmitedTime());

				int compareResult = submitedDate.compareTo(currentDate);

				// A negative result means the submitted time is earlier than now. For example,
				// "2020-01-01 10:00:00" against a current "2020-01-01 11:00:00" takes this branch.
				if (compareResult < 0) {
					try {
						mDataBaseAdapter.open();
						mDataBaseAdapter
								.updateMessageDateToZerro(messageBean.getId());
					} catch (Exception e) {
					} finally {
						mDataBaseAdapter.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one display bean per thread row for the stored username. With no username it shows a
	 * toast and returns an empty list. A failure partway through is swallowed, leaving the rows
	 * read so far.
	 */
	private ArrayList<MessageBean> getSMS() {
		ArrayList<MessageBean> mArrayList = new ArrayList<MessageBean>();
		String username = ctx.getSharedPreferences("userlogin",
				Context.MODE_PRIVATE).getString("username", "");
		Cursor mCursor = null;
		if (!TextUtils.isEmpty(username)) {
			try {
				mDataBaseAdapter.open();
				mCursor = mDataBaseAdapter.getMessages(username);
				if (mCursor.moveToFirst()) {
					do {
						String messageReceiver = "";
						String messageDetail = "";
						MessageBean mMessageBean = new MessageBean();
						// Column indexes are fixed by the getMessages query: 0 detail, 1 receiver,
						// 2 date, 3 time, 4 thread key, 5 display name, 6 send date, 7 id, 8
						// submitted time, 9 delete key, 10 type.
						messageReceiver = (mCursor.getString(1));

						// A 30-character receiver becomes its first 25 characters plus "...", 28
						// in all. Shorter values are kept unchanged.
						if (messageReceiver.length() > 25) {
							messageReceiver = messageReceiver
									.substring(0, 25);
							messageReceiver += "...";
						}

						messageDetail = mCursor.getString(0);

						// The text preview works the same way with a limit of 50. A 60-character
						// message shows as 50 characters followed by "...".
						if (messageDetail.length() > 50) {
							messageDetail = messageDetail.substring(0, 50);
							messageDetail += "...";
						}

						mMessageBean.setMessageDetail(messageDetail);
						mMessageBean.setMessageReceiver(messageReceiver);
						mMessageBean.setMessageTime(mCursor.getString(3));
						mMessageBean.setMessageDate(mCursor.getString(2));
						mMessageBean.setMd5(mCursor.getString(4));
						mMessageBean.setNameAppear(mCursor.getString(5));

						// Produces a label such as "3 sent,1 later", using two count queries on
						// the thread key with the words taken from string resources.
						mMessageBean.setMessageCount(getMessageCount(
								mCursor.getString(4), false)
								+ " "
								+ getResources().getString(R.string.sent)
								+ ","
								+ getMessageCount(mCursor.getString(4), true)
								+ " "
								+ getResources().getString(R.string.later));

						mMessageBean.setSendDate(mCursor.getString(6));
						mMessageBean.setId(mCursor.getInt(7));
						mMessageBean.setSubmitedTime(mCursor.getString(8));
						mMessageBean.setDeleteKey(mCursor.getString(9));
						mMessageBean.setMessageType(mCursor.getInt(10));
						// Runs after the bean is filled, so a past-due scheduled message has its
						// stored send date reset during this load. The bean itself still holds the
						// value read above.
						isLaterMSGSentToUpdateTime(mMessageBean);

						mArrayList.add(mMessageBean);
					} while (mCursor.moveToNext());
				}

			} catch (Exception e) {
			} finally {
				if (mCursor != null) {
					mCursor.close();
				}
				mDataBaseAdapter.close();
			}
		} else {
			Toast.makeText(getActivity().getApplicationContext(),
					R.string.please_logout_and_login_again, Toast.LENGTH_SHORT)
					.show();
		}
		return mArrayList;
	}

	/**
	 * Splits a response into records on "<SR>" and each record into fields on "<SF>". For example,
	 * "1<SF>Friends<SF>12<SR>2<SF>Work<SF>5" adds two groups. The results are appended to
	 * groupsBean, which is also returned.
	 */
	public ArrayList<OnlineGroupBean> parseOnlineGroups(String responce) {
		String[] records = splitForMe("<SR>", responce);
		for (String string : records) {
			addOnlineGroup(splitForMe("<SF>", string));
		}
		return groupsBean;
	}

	private void addOnlineGroup(String[] txt) {
		// A record with a single field, such as an empty trailing piece, is skipped. Any other
		// record needs at least three fields, and the third must parse as an integer or parseInt
		// throws.
		if (txt.length != 1) {
			OnlineGroupBean groupBean = new OnlineGroupBean();
			groupBean.setGroupId(txt[0]);
			groupBean.setGroupName(txt[1]);
			groupBean.setGroupCount(Integer.parseInt(txt[2]));
			groupsBean.add(groupBean);
		}
	}

	private String[] splitForMe(String split, String txtToSplit) {
		// String.split treats the separator as a regular expression. The tags used here contain no
		// special characters, so they match literally.
		return txtToSplit.split(split);
	}

	private void exitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.exit);

		builder.setMessage(getString(R.string.are_you_sure_you_want_to_exit_setting));
		builder.setPositiveButton(getString(R.string.exit),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Finishes the host activity and then ends the whole process, not just
						// this screen.
						getActivity().finish();
						System.exit(0);
					}
				});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.show();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Ignores positions beyond the loaded beans, so only real thread rows open a summary.
		if (position < mBeans.size()) {
			MessageBean mMessageBean = mBeans.get(position);
			mMessagesMd5 = mMessageBean.getMd5();
			String appearName = mMessageBean.getNameAppear();
			Intent intent = new Intent(getActivity().getApplicationContext(),
					MessageSummary.class);
			intent.putExtra("md5", mMessagesMd5);
			intent.putExtra("_idMSG", mMessageBean.getId());
			intent.putExtra("appearName", appearName);
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> arg0, View arg1,
			final int position, long arg3) {

		if (position < mBeans.size()) {
			final MessageBean mMessageBean = mBeans.get(position);
			// The action mode callback has no position of its own, so the pressed row is stored
			// here for its delete action to read later.
			longPressedPosition = position;
			((_NorrifenActivity) getActivity())
					.startSupportActionMode(mActionModeCallback);
		}

		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	/**
	 * Asks for confirmation before deleting the thread at position. When online it always deletes.
	 * When offline it deletes only if no row in the thread is still scheduled, because those rows
	 * need a server cancel.
	 */
	private void showDeleteMSGDualog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getText(R.string.delete));
		builder.setMessage(R.string.are_you_sure_to_delete)
				.setCancelable(false)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								if (Utility.isOnline()) {
									deleteGroupMessage(position);
								} else if (!isHaveSendLaterMessages(position)) {
									deleteGroupMessage(position);
								} else {
									Toast.makeText(getActivity(),
											R.string.please_check_internet_connection,
											Toast.LENGTH_SHORT).show();
								}
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Returns column 0 of the last row the count query returns, as a string. Any failure returns
	 * an empty string, which then appears in the count label.
	 */
	public String getMessageCount(String md5, boolean isLater) {
		Cursor mCursor = null;
		String total = "";
		try {
			mDataBaseAdapter.open();
			mCursor = mDataBaseAdapter.getMessageCount(md5, isLater);

			do {
				total = mCursor.getString(0);
			} while (mCursor.moveToNext());
			mDataBaseAdapter.close();
			mCursor.close();
		} catch (Exception e) {
		} finally {
			if (mCursor != null) {
				mDataBaseAdapter.close();
				mCursor.close();
			}
		}
		return total;
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Group 2, item 1 is the pair onContextItemSelected checks for.
		menu.add(2, 1, 1, R.string.delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// The menu info position is the list row that opened the context menu, and it indexes
		// mBeans directly.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		boolean handled = false;
		if (item.getGroupId() == 2) {
			final MessageBean mMessageBean = mBeans.get(info.position);
			switch (item.getItemId()) {
			case 1:
				handled = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle(getResources().getText(R.string.delete));
				// Same confirmation and online or offline rule as showDeleteMSGDualog, applied to
				// the context-menu row.
				builder.setMessage(R.string.are_you_sure_to_delete)
						.setCancelable(false)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										if (Utility.isOnline()) {
											deleteGroupMessage(info.position);
										} else if (!isHaveSendLaterMessages(info.position)) {
											deleteGroupMessage(info.position);
										} else {
											Toast.makeText(
													getActivity(),
													R.string.please_check_internet_connection,
													Toast.LENGTH_SHORT).show();
										}
									}
								})
						.setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
				break;
			default:
				break;
			}
		}
		// True only when the delete item was handled, so other menu items fall through to other
		// handlers.
		return handled;
	}

	/**
	 * Returns true as soon as any row in the thread has a submitted time at or after the current
	 * Riyadh wall-clock time. Rows with no submitted time, or with one that fails to parse, do not
	 * count.
	 */
	private boolean isHaveSendLaterMessages(int position) {
		mDataBaseAdapter.open();
		MessageBean mMessageBean = mBeans.get(position);
		Cursor cursor = mDataBaseAdapter.getAllThreadMSG(mMessageBean.getMd5());
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String sumbitedTime = cursor.getString(cursor
						.getColumnIndex("submitedTime"));

				if (sumbitedTime != null) {
					try {
						Calendar now = Calendar.getInstance(TimeZone
								.getDefault());
						TimeZone tz = TimeZone.getTimeZone("Asia/Riyadh");
						SimpleDateFormat destFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						destFormat.setTimeZone(tz);
						String currentTimeRiyadhTimezone = destFormat
								.format(now.getTime());

						SimpleDateFormat destFormat2 = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date currentDate = destFormat2
								.parse(currentTimeRiyadhTimezone);
						Date submitedDate = destFormat2
								.parse(sumbitedTime);

						int compareResult = submitedDate.compareTo(currentDate);

						// Zero or positive means the scheduled time is now or later, so the
						// message has not gone out yet.
						if (compareResult >= 0) {
							cursor.close();
							mDataBaseAdapter.close();
							return true;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		}
		cursor.close();
		mDataBaseAdapter.close();
		return false;
	}

	/**
	 * Deletes every row in the thread one at a time, choosing local or server deletion per row.
	 * Server deletions finish asynchronously, and each outcome refreshes the list through the
	 * handler.
	 */
	private void deleteGroupMessage(int position) {
		mDataBaseAdapter.open();
		MessageBean mMessageBean = mBeans.get(position);
		Cursor cursor = mDataBaseAdapter.getAllThreadMSG(mMessageBean.getMd5());
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String sumbitedTime = cursor.getString(cursor
						.getColumnIndex("submitedTime"));
				String delelteKey = cursor.getString(cursor
						.getColumnIndex("deleteKey"));
				// The row id is read as text and converted to an integer by deleteMessage.
				String _id = cursor.getString(cursor.getColumnIndex("_id"));
				try {

					if (sumbitedTime != null) {
						Calendar now = Calendar.getInstance(TimeZone
								.getDefault());
						TimeZone tz = TimeZone.getTimeZone("Asia/Riyadh");
						SimpleDateFormat destFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						destFormat.setTimeZone(tz);
						String currentTimeRiyadhTimezone = destFormat
								.format(now.getTime());

						SimpleDateFormat destFormat2 = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date currentDate = destFormat2
								.parse(currentTimeRiyadhTimezone);
						Date submitedDate = destFormat2
								.parse(sumbitedTime);

						int compareResult = submitedDate.compareTo(currentDate);

						// Already sent: delete locally only; still pending: cancel on the server
						if (compareResult < 0) {
							deleteMessage(_id);
							handler.sendEmptyMessage(0);
						} else {
							deleteMSGFromServer(delelteKey, _id);
						}
					} else {
						// A row with no submitted time was never scheduled, so it is removed
						// locally only.
						deleteMessage(_id);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		cursor.close();
		mDataBaseAdapter.close();
	}

	/**
	 * Written by onItemLongClick and read by the action mode's delete item.
	 */
	int longPressedPosition = 0;
	/**
	 * Created with the looper of the thread that constructs the fragment. Every delete outcome
	 * posts message 0 here to rebuild the list on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A failed cancel has set the flag to false: an error toast is shown before the
			// reload, and the flag is set back for the next outcome.
			if (!isAllMessagesDeleted) {
				Toast.makeText(ctx, R.string.unexpected_exception,
						Toast.LENGTH_SHORT).show();
				isAllMessagesDeleted = true;
			}
			mBeans = getSMS();
			mAdapter = new MessagesViewAdapter(ctx, mBeans);
			mMessagesListView.setAdapter(mAdapter);

		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The new message item opens the compose screen. All other items go to the default
		// handling.
		case R.id.new_message:
			Intent intent = new Intent(ctx, NewMessage.class);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Adds this fragment's items, including new_message, to the host's options menu.
		inflater.inflate(R.menu.message_managment_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Asks the server to cancel one scheduled message, identified by its delete key and the stored
	 * login. A progress dialog stays up from start to finish. The local row is removed only after
	 * the server reports success.
	 */
	private void deleteMSGFromServer(final String deleteKey, final String _id) {
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.put("mobile", mobile);
		mRequestParams.put("password", password);
		mRequestParams.put("deleteKey", deleteKey);

		MyConnection.get("https://sms-gateway.example/api/deleteMsg.php", mRequestParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFinish() {
						super.onFinish();
						progressDialog.dismiss();
					}

					@Override
					public void onStart() {
						progressDialog.show();
						progressDialog.setMessage(getString(R.string.loading));
						super.onStart();
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						isAllMessagesDeleted = false;
						handler.sendEmptyMessage(0);
						super.onFailure(arg0, arg1);
					}

					@Override
					public void onSuccess(String response) {
						// A reply that is not an integer after trimming stays at -1 and is treated
						// as a failure.
						int status = -1;
						try {
							status = Integer.parseInt(response.trim());
						} catch (Exception e) {
						}
						switch (status) {
						case -1:
							isAllMessagesDeleted = false;
							handler.sendEmptyMessage(0);
							break;
						// Replies 1 and 4 are the only ones that delete the local row. Every other
						// value sets the failure flag, and every path refreshes through the
						// handler.
						case 1:
							deleteMessage(_id);
							handler.sendEmptyMessage(0);
							break;
						case 2:
							isAllMessagesDeleted = false;
							handler.sendEmptyMessage(0);
							break;
						case 3:
							isAllMessagesDeleted = false;
							handler.sendEmptyMessage(0);
							break;
						case 4:
							deleteMessage(_id);
							handler.sendEmptyMessage(0);
							break;
						default:
							isAllMessagesDeleted = false;
							handler.sendEmptyMessage(0);
						}
						super.onSuccess(response);
					}
				});

	}

	/**
	 * Starts true and is set to false by any failed server cancel. The handler reads it to decide
	 * whether to show the error toast, and sets it back to true after showing it.
	 */
	boolean isAllMessagesDeleted = true;

	/**
	 * Removes one row by integer id, so a non-numeric id throws NumberFormatException. It then
	 * reloads the beans and rebuilds the adapter, keeping positions in line with the database.
	 */
	private void deleteMessage(String _id) {
		mDataBaseAdapter.open();
		mDataBaseAdapter.deleteMessage(Integer.parseInt(_id));
		mBeans = getSMS();
		mAdapter = new MessagesViewAdapter(ctx, mBeans);
		mMessagesListView.setAdapter(mAdapter);
		mDataBaseAdapter.close();
	}

	interface mCallback {
		public void onRefreshMode();
	}

	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		// Called when the action mode is created; startSupportActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.contextual_actionbare, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// False tells the action mode that the menu was not changed here.
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {

		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean handled = false;
			switch (item.getItemId()) {
			case R.id.delete:
				handled = true;
				try {
					// Uses the position saved by the last long press. Any exception from building
					// the dialog is printed rather than rethrown.
					showDeleteMSGDualog(longPressedPosition);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mode.finish(); // Action picked, so close the CAB
				break;
			default:
				mode.finish();
			}
			// True only for the delete item. Any other item closes the mode and reports that it
			// was not handled.
			return handled;
		}
	};
}
