/*
 * Lets the user pick message recipients from three list sections: contact groups from the phone,
 * online groups stored in the app database, and single phone contacts. LoadAllElements loads the
 * three sections off the UI thread and builds one sectioned GroupAdapterOfGroup. The row and
 * header adapters record ticks in the shared static Config.allCheckedItems, and members picked
 * inside an online group are kept in Config.browsableCheckedItemsMaster. Tapping an online group
 * fetches its members through LoadGroupMembersTask and opens BrowseOnlineGroup, whose result
 * arrives with request code 5. The save button runs AddAllElements, which turns the selection into
 * a display string, receiver ids and numbers for NewMessage; request code 1 then clears the
 * selection and reloads.
 */
package ws.norrifen.rsaeljwal;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import ws.norrifen.rsaeljwal.adapters.GroupAdapterOfGroup;
import ws.norrifen.rsaeljwal.adapters.ProfileHeaderList;
import ws.norrifen.rsaeljwal.adapters.SelectContactAdapter;
import ws.norrifen.rsaeljwal.util.Config;
import ws.norrifen.rsaeljwal.util.CustomHttpClient;
import ws.norrifen.rsaeljwal.util.DataBaseAdapter;
import ws.norrifen.rsaeljwal.util.OnlineGroupBean;
import ws.norrifen.rsaeljwal.util.PermissionHelper;
import ws.norrifen.rsaeljwal.util.SelectContactBean;
import ws.norrifen.rsaeljwal.util.Utility;
import ws.norrifen.rsaeljwal.util.allSectionObject;

/**
 * Item clicks open groups and the button click saves; the CheckBox listener method stays empty
 * because each row and header sets its own listener.
 */
public class AddContactToSendMessageFragment extends Fragment implements
		OnClickListener, OnItemClickListener, CheckBox.OnCheckedChangeListener {

	private Button mAddContactToSendMessage;
	private Button mCancelAddContactToSendMessage;
	private ListView groupsList;
	private GroupAdapterOfGroup adapter;
	/**
	 * Header rows of the sections, built anew each time the list adapter is rebuilt after a load
	 * or a search.
	 */
	ArrayList<ProfileHeaderList> profileHeaderLists;
	private DataBaseAdapter mDataBaseAdapter;
	private ArrayList<allSectionObject> groups;
	/**
	 * Read only by getCheckedItem, which looks up each list item's text here to restore its
	 * checked state.
	 */
	private HashMap<String, Boolean> checkedItems;
	private SharedPreferences mSharedPreferences;
	/**
	 * Rebuilt on each save: phone numbers of local group members and picked contacts, plus
	 * "o"-prefixed online group ids, sent to NewMessage as "number".
	 */
	private ArrayList<String> numbers;
	/**
	 * Length of the current search text, used as the prefix length that each name is cut to before
	 * comparing.
	 */
	private int mTextSearchLenght = 0;
	ProgressDialog progressDialog;
	/**
	 * The array* lists keep full copies of the three sections, filled in
	 * LoadAllElements.onPostExecute; the sorted* lists keep the prefix matches of the last search
	 * and are cleared at the start of each one.
	 */
	private ArrayList<allSectionObject> arrayLocalGroup = new ArrayList<allSectionObject>();
	private ArrayList<allSectionObject> sortedLocalGroup = new ArrayList<allSectionObject>();
	private ArrayList<allSectionObject> arrayOnlineGroup = new ArrayList<allSectionObject>();
	private ArrayList<allSectionObject> sortedOnlineGroup = new ArrayList<allSectionObject>();
	private ArrayList<allSectionObject> arrayContact = new ArrayList<allSectionObject>();
	private ArrayList<allSectionObject> sortedContact = new ArrayList<allSectionObject>();
	/**
	 * Read from the default preferences in getLocalGroup, falling back to "vnd.sec.contact.phone".
	 */
	private String SelectedAccountName = "";

	private String mobile, password;
	/**
	 * Maps a contact display name to "c" plus the contact id; getContacts keeps only the first
	 * phone row seen for each name.
	 */
	private HashMap<String, String> contactId;
	/**
	 * Reset to 0 on every initialize.
	 */
	private static int countOfContacts;

	/***
	 * maps an online group name to its id (prefixed with "o"), used when
	 * building the selected receivers
	 ****/
	private HashMap<String, String> groupAndIdOnlineGroup;
	/**
	 * Rebuilt by _getSelectedItems: maps each receiver id to the name it was shown under, and
	 * travels to NewMessage as a serializable extra.
	 */
	private HashMap<String, String> _idsForAllKinds_LOC = null;

	/***
	 * the three sections displayed in the list (local group, online group,
	 * contact); the search operates on copies of them
	 ****/

	ArrayList<allSectionObject> local = new ArrayList<allSectionObject>();
	ArrayList<allSectionObject> online = new ArrayList<allSectionObject>();
	ArrayList<allSectionObject> contact = new ArrayList<allSectionObject>();

	/**
	 * Numbers chosen for sending, from browsed online members and from checked contacts;
	 * _getSelectedItems keeps each contact number only once.
	 */
	private ArrayList<String> selectedContact;
	/**
	 * Section rows built by getOnlineGroup; created anew on each call.
	 */
	private ArrayList<allSectionObject> onlineGroupFromDB;
	/**
	 * Position of the last tapped online group in the whole list, used by onActivityResult to find
	 * that row again once browsing returns.
	 */
	private int lastCheckedOnlineItems = -1;
	/**
	 * One bean per online group row, added in getOnlineGroup.
	 */
	private ArrayList<OnlineGroupBean> onlineGroups;
	/**
	 * Rebuilt on each save: the "o" and "l" prefixed ids of checked groups, filled by addReceiver.
	 */
	private ArrayList<String> receiversId;
	/**
	 * Set once any browsed online member with a number is collected during a save.
	 */
	boolean hasContactFromOnline = false;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// With no container the method returns null; the framework calls onViewCreated only for a
		// non-null view, so initialize then never runs.
		RelativeLayout view = null;
		if (container != null) {
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			view = (RelativeLayout) inflater.inflate(
					R.layout.add_contact_to_send_message, null);
			mAddContactToSendMessage = (Button) view
					.findViewById(R.id.btnaddToContactToSendMessageSaveButton);
			mCancelAddContactToSendMessage = (Button) view
					.findViewById(R.id.btnCanceladdToContactToSendMessage);
			// Only the save button is shown, and onClick acts only on its id.
			mCancelAddContactToSendMessage.setVisibility(View.GONE);
			mAddContactToSendMessage.setText(R.string.addTosendMSG);
			groupsList = (ListView) view
					.findViewById(R.id.add_contact_to_send_messageListView);
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// initialize needs the views found in onCreateView, which is why it runs here rather than
		// in onCreate.
		initialize();
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * this method used to initial all needed object
	 */
	private void initialize() {
		// Also called by refreshData and after NewMessage returns. It re-creates every per-screen
		// list so a reload never adds rows on top of the previous ones.
		groupsList.setOnItemClickListener(this);
		mSharedPreferences = getActivity().getSharedPreferences(
				"userlogin", Context.MODE_PRIVATE);
		// Either value is null when nothing is stored under that key; it is passed on to the
		// server request unchanged.
		mobile = mSharedPreferences.getString("username", null);
		password = mSharedPreferences.getString("password", null);
		checkedItems = new HashMap<String, Boolean>();
		numbers = new ArrayList<String>();
		receiversId = new ArrayList<String>();
		selectedContact = new ArrayList<String>();
		countOfContacts = 0;
		mAddContactToSendMessage.setOnClickListener(this);
		mCancelAddContactToSendMessage.setOnClickListener(this);
		mDataBaseAdapter = new DataBaseAdapter(getActivity());
		onlineGroups = new ArrayList<OnlineGroupBean>();
		groups = new ArrayList<allSectionObject>();
		groupAndIdOnlineGroup = new HashMap<String, String>();
		contactId = new HashMap<String, String>();
		local = new ArrayList<allSectionObject>();
		online = new ArrayList<allSectionObject>();
		contact = new ArrayList<allSectionObject>();
		arrayLocalGroup = new ArrayList<allSectionObject>();
		arrayOnlineGroup = new ArrayList<allSectionObject>();
		arrayContact = new ArrayList<allSectionObject>();
		progressDialog = new ProgressDialog(getActivity());

		// Request code 1 matches the case handled in onRequestPermissionsResult.
		PermissionHelper permissionHelper = new PermissionHelper(getActivity(),
				new String[] { Manifest.permission.READ_CONTACTS},
				1);
		
		// With the permission already held the load starts at once; otherwise it waits for the
		// permission result.
		if (permissionHelper.checkPermission()) {
			new LoadAllElements().execute();
		} else {
			permissionHelper.requestPermission();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 1: {
			// Only one permission is requested, so only the first result is checked; an empty
			// result array counts as denied.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(
						getActivity(),
						getString(R.string.permmision_granted),
						Toast.LENGTH_LONG).show();
				new LoadAllElements().execute();
			} else {
				Toast.makeText(
						getActivity(),
						getString(R.string.permmision_denied),
						Toast.LENGTH_LONG).show();
			}

			break;
		}
		}
	}
	
	public void refreshData() {
		// Clears the shared Config selection state first, so the reloaded rows are drawn without
		// earlier ticks.
		Config.clearAllDictionaryWichUsedForSelectingContact();
		initialize();
	}

	/**
	 * this method used to receive with all local grouop details
	 * 
	 * @return arrayList of AllSection objects that hold the locale group names
	 */
	public ArrayList<allSectionObject> getLocalGroup() {
		// Lists non-deleted phone groups sorted by title, skipping groups without members and
		// adding the member count to the name. For example, a group "Family" with three members
		// becomes "Family (3)" of kind "l" with its group id. The members are queried twice per
		// listed group, once to test for emptiness and once for the count. Any exception returns
		// an empty list.
		try {
			SelectedAccountName = PreferenceManager.getDefaultSharedPreferences(
					getActivity()).getString("SelectedAccountName",
					"vnd.sec.contact.phone");
			final String[] GROUP_PROJECTION = new String[] {
					ContactsContract.Groups._ID, ContactsContract.Groups.TITLE,
					ContactsContract.Groups.ACCOUNT_NAME,
					ContactsContract.Groups.ACCOUNT_TYPE };
			ContentResolver contentResolver = getActivity()
					.getContentResolver();
			Cursor cursor = contentResolver.query(
					ContactsContract.Groups.CONTENT_URI, GROUP_PROJECTION,
					ContactsContract.Groups.DELETED + "=0 ", null,
					ContactsContract.Groups.TITLE + " ASC");
			groups = new ArrayList<allSectionObject>();
			// A null cursor leaves the list empty.
			if (cursor != null) {
				while (cursor.moveToNext()) {
					final String groupName = cursor.getString(cursor
							.getColumnIndex(ContactsContract.Groups.TITLE));
					final String groupId = cursor.getString(cursor
							.getColumnIndex(ContactsContract.Groups._ID));
					ArrayList<String> contactName = getContactByGroupID(groupId);
					if (!contactName.isEmpty())
						groups.add(new allSectionObject(groupName + " ("
								+ getContactByGroupID(groupId).size() + ")",
								false, "l", "",
								groupId, ""));
				}
				cursor.close();
			}
		} catch (Exception x) {
			return new ArrayList<allSectionObject>();
		}

		return groups;
	}

	/**
	 * return all online group saved locaaly in mssal DB (the groups only not
	 * the contacts in it
	 * 
	 * @return all online group saved locaaly in mssal DB
	 */
	private ArrayList<allSectionObject> getOnlineGroup() {
		// Reads the online groups with column 0 as name, 1 as id and 2 as member count. The
		// do-while reads a row before moving on, so it relies on the cursor from getOnlineGroup
		// already standing on its first row. Exceptions are swallowed and whatever was collected
		// is returned. If the database fails before the list is created, the result can be null,
		// which LoadAllElements replaces with an empty list.
		Cursor mCursor = null;
		try {

			mDataBaseAdapter.open();
			onlineGroupFromDB = new ArrayList<allSectionObject>();
			mCursor = mDataBaseAdapter.getOnlineGroup();

			if (mCursor.getCount() > 0) {
				do {
					// Runs of whitespace collapse to one space; _getSelectedItems normalises
					// checked names the same way, so its lookup in groupAndIdOnlineGroup finds
					// this key.
					String groupName = mCursor.getString(0).trim()
							.replaceAll("\\s+", " ")
							.trim();
					// The "o"-prefixed id is the receiver id later used for the group in numbers
					// and receiversId.
					String prefixedGroupId = "o"
							+ mCursor.getString(1);
					int groupCount = mCursor.getInt(2);
					String groupID = mCursor.getString(1);
					OnlineGroupBean groupBean = new OnlineGroupBean();
					groupBean.setGroupName(groupName);
					groupBean.setGroupCount(groupCount);
					groupBean.setGroupId(groupID);
					String selectedChildsCounter = "";
					try {
						if (Config.groupAndItsSelected.get(groupID) != null) {
							selectedChildsCounter = Config.groupAndItsSelected
									.get(groupID);
						}
					} catch (Exception e) {
						selectedChildsCounter = "";
					}
					// A stored count of selected members gets a backslash prefix so the row reads
					// like "Team(50\7)" for 50 members with 7 picked.
					if (selectedChildsCounter.trim().length() > 0)
						selectedChildsCounter = "\\" + selectedChildsCounter;
					onlineGroupFromDB.add(new allSectionObject(groupName, false,
							"o", String.valueOf(groupCount),
							groupID, selectedChildsCounter));
					onlineGroups.add(groupBean);
					groupAndIdOnlineGroup.put(groupName, prefixedGroupId);
				} while (mCursor.moveToNext());
			}
		} catch (Exception ex) {
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			mDataBaseAdapter.close();
		}
		return onlineGroupFromDB;
	}

	/**
	 * return all phone contacts that have a number of at least 7 characters,
	 * one entry per contact name
	 * 
	 * @return return all phone contacts
	 */
	private ArrayList<allSectionObject> getContacts() {
		// Reads every phone row sorted by display name and keeps rows whose trimmed number has at
		// least 7 characters, once per display name. For example, "Ann" with "12345" is skipped
		// and a later "Ann" row with "5551234567" becomes "Ann\n5551234567" of kind "c". The group
		// id slot holds the contact id. Errors are printed and the rows read so far are returned.
		ArrayList<allSectionObject> contacts = new ArrayList<allSectionObject>();
		Cursor phones = null;
		try {
			phones = getActivity().getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					null, null,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			if (phones != null) {
				while (phones.moveToNext()) {
					String name = phones
							.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					String phoneNumber = phones.getString(phones
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					String _id = phones.getString(phones
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

					if (!TextUtils.isEmpty(phoneNumber)
							&& !(phoneNumber.trim().length() < 7))
						if (!contactId.containsKey(name)) {
							contacts.add(new allSectionObject(name + "\n"
									+ phoneNumber, false, "c",
									"", _id,
									""));
							contactId.put(name, "c" + _id);
						}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (phones != null) {
				phones.close();
			}
		}

		return contacts;
	}

	/**
	 * this method take a group id and get all contact in this group
	 * 
	 * @param groupID
	 *            the group id
	 * @return arrayList that hold all contact name
	 */
	private ArrayList<String> getContactByGroupID(String groupID) {

		ArrayList<String> contactName;
		try {
			final Cursor cur;
			contactName = new ArrayList<String>();
			// Phone.NUMBER and the group-membership row id are both the shared data1 column of
			// ContactsContract.Data. Matching it against the group id on rows of the membership
			// type therefore selects the membership rows of that group. Any failure yields an
			// empty list rather than an exception.
			cur = getActivity().getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					null,
					Phone.NUMBER + "=" + groupID + " AND " + ContactsContract.Data.MIMETYPE + "=?",
					new String[] { ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE },
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
							+ " ASC");

			if (cur != null) {
				while (cur.moveToNext()) {
					final String name = cur
							.getString(cur
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					contactName.add(name);
				}
				cur.close();
			}
		} catch (Exception ax) {
			contactName = new ArrayList<String>();
		}
		return contactName;
	}

	/**
	 * this method take contact id fro phone directory and return all contact
	 * numbers, if the contact had more than one number a dialog displays to
	 * ask user to choose one.
	 * 
	 * @param id
	 *            -contact id in phone book
	 * @param sectionObject
	 *            -allSectionObject objects that hold contact name and contact
	 *            id
	 * @param checkBox
	 *            - checkBox view object
	 * @return String-contact number
	 */
	public String getContactNumbers(String id, allSectionObject sectionObject,
			CheckedTextView checkBox) {
		// With more than one phone row, collects the home, mobile, work, other and main numbers
		// and opens a chooser; the selection then ends in the dialog, so "" is returned. With
		// exactly one row, it ticks the box, adds the contact to Config.allCheckedItems and
		// returns that number. With no rows it returns null and leaves the box unchanged.
		final Cursor phones;
		String _mobileNumber = null;
		final ArrayList<SelectContactBean> _lastContacts = new ArrayList<SelectContactBean>();
		final ContentResolver cr = getActivity().getContentResolver();
		// The contact id comes from getContacts and is placed straight into the selection.
		phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
						+ id, null, null);
		if (phones.getCount() > 1) {
			while (phones.moveToNext()) {

				final String _phoneNumber = phones
						.getString(phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				final SelectContactBean _lastContactBean;
				final int _type = phones
						.getInt(phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
				// Numbers of any other phone type are left out of the chooser.
				switch (_type) {
				case Phone.TYPE_HOME:
					_mobileNumber = phones
							.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					_lastContactBean = new SelectContactBean();
					_lastContactBean.setMobile_number(_mobileNumber);
					_lastContactBean.setMobile_type("Home");
					_lastContacts.add(_lastContactBean);
					break;
				case Phone.TYPE_MOBILE:
					_mobileNumber = phones
							.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					_lastContactBean = new SelectContactBean();
					_lastContactBean.setMobile_number(_mobileNumber);
					_lastContactBean.setMobile_type("Mobile");
					_lastContacts.add(_lastContactBean);
					break;
				case Phone.TYPE_WORK:
					_mobileNumber = phones
							.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					_lastContactBean = new SelectContactBean();
					_lastContactBean.setMobile_number(_mobileNumber);
					_lastContactBean.setMobile_type("Work");
					_lastContacts.add(_lastContactBean);
					break;
				case Phone.TYPE_OTHER:
					_mobileNumber = phones
							.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					_lastContactBean = new SelectContactBean();
					_lastContactBean.setMobile_number(_mobileNumber);
					_lastContactBean.setMobile_type("Other");
					_lastContacts.add(_lastContactBean);
					break;
				case Phone.TYPE_MAIN:
					_mobileNumber = phones
							.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					_lastContactBean = new SelectContactBean();
					_lastContactBean.setMobile_number(_mobileNumber);
					_lastContactBean.setMobile_type("Main");
					_lastContacts.add(_lastContactBean);
					break;
				default:
					break;
				}
			}
			// The dialog opens even when every number had a type left out, and it then shows an
			// empty list.
			showDialogForSelectContact(_lastContacts, sectionObject,
					checkBox);
			_mobileNumber = "";

		} else {
			// Each row read here adds the contact once more to the checked list; with the
			// single-row case that happens once.
			while (phones.moveToNext()) {
				_mobileNumber = phones
						.getString(phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				checkBox.setChecked(true);
				Config.allCheckedItems.add(sectionObject);
			}
		}
		phones.close();
		return _mobileNumber;
	}

	/**
	 * this method used to display the dialog with all contact number and their
	 * type (home, mobile, etc)
	 * 
	 * @param contactNumbers
	 *            arrayList of SelectContactBean that hold contact number and
	 *            type
	 * @param sectionObject
	 *            allSectionObject that hold contact name and contact id
	 * @param checkBox
	 *            checkBox view object
	 */
	private void showDialogForSelectContact(ArrayList<SelectContactBean> contactNumbers,
			final allSectionObject sectionObject,
			final CheckedTextView checkBox) {
		// Shows the contact's numbers with their type labels; picking one finishes the selection
		// that getContactNumbers started.
		final Dialog dialog = new Dialog(getActivity(),
				android.R.style.Theme_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setTitle(R.string.contact);
		dialog.setContentView(R.layout.show_contact_dialog);
		dialog.setCancelable(true);
		final ListView listview = (ListView) dialog
				.findViewById(R.id.listView1);

		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The contact's name is rewritten to "name\nchosen number", so the save later
					// takes the chosen number from the second line. A name with no line break
					// makes the index 1 access throw, which ends in the toast.
					final TextView textview = (TextView) view
							.findViewById(R.id.select_contact_norrifen_number);
					textview.setId(view.getId());
					final String chosenNumber = textview.getText().toString();
					final String preName = sectionObject.getName().split(
							"\n")[0];
					final String nu = sectionObject.getName().split(
							"\n")[1];
					sectionObject.setName(preName + "\n"
							+ chosenNumber);
					Config.allCheckedItems.add(sectionObject);
					checkBox.setChecked(true);
					new FreindsGroupProfileListAdapter(
							getActivity(), contact, 3).notifyDataSetChanged();
					// Redraws the sectioned list so the rewritten name and the tick show.
					adapter.notifyDataSetChanged();
				} catch (Exception ax) {
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.unexpected_exception),
							Toast.LENGTH_SHORT).show();

				} finally {
					// The dialog closes whether the pick worked or not.
					dialog.dismiss();
				}
			}
		});

		// This local variable is declared after the listener above, so inside that listener
		// adapter still refers to the fragment's list adapter.
		final SelectContactAdapter adapter = new SelectContactAdapter(
				getActivity(), contactNumbers);
		listview.setAdapter(adapter);
		dialog.show();
	}

	/**
	 * when the user click in any group name:
	 * local group => opens the contacts of the group
	 * online group => loads the group members from the server to browse them
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Items are dispatched by their kind letter; a contact ("c") item does nothing on a row
		// click, because ticking happens through its own checkbox.
		allSectionObject sectionObject = (allSectionObject) parent.getAdapter()
				.getItem(position);

		if (sectionObject.getObjectKindsOLC().equalsIgnoreCase("l")) {
			final String groupName = sectionObject.getName();
			String groupID = sectionObject.getGroupID();
			// A local group without an id is ignored.
			if (!TextUtils.isEmpty(groupID)) {
				Intent intent = new Intent(getActivity(),PhoneContacts.class);
				intent.putExtra("groupName", groupName);
				intent.putExtra("groupID", groupID);
				startActivity(intent);
			}
		} else if (sectionObject.getObjectKindsOLC()
				.equalsIgnoreCase("o")) {
			lastCheckedOnlineItems = position;
			// The count is the String form of an int stored by getOnlineGroup. For example, "1200"
			// shows the maximum-size toast, "0" shows the empty-group toast, and "50" loads the
			// members when online.
			if (Integer.parseInt(sectionObject.getGroupCount()) <= 1000) {
				if (Integer.parseInt(sectionObject.getGroupCount()) > 0) {
					if (Utility.isOnline()) {
						// The task's constructor shows the progress dialog before the request
						// starts.
						new LoadGroupMembersTask(mobile, password, sectionObject
								.getGroupID(), position, sectionObject.getName())
								.execute();
					} else {
						Toast.makeText(
								getActivity(),
								getResources().getString(
										R.string.please_check_internet_connection),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.groups_is_empty),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(
						getActivity(),
						getResources().getString(
								R.string.online_max_phone_number),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * this method used to do seach operation on all data and display the result
	 * 
	 * @param txt
	 *            - txt that user enter it
	 */
	public void doSearchContact(String txt) {
		// Filters each section by a case-insensitive prefix match on the full row name. For
		// example, "jo" matches "John\n555..." and "Joan" but not "Ajo". Local group names include
		// their " (n)" count suffix.
		mTextSearchLenght = txt.length();
		sortedLocalGroup.clear();
		sortedOnlineGroup.clear();
		sortedContact.clear();
		/**
		 * here the logic saesrch check the length of search txt with label in
		 * the right path and then compare them
		 */
		for (int i = 0; i < arrayLocalGroup.size(); i++) {

			// Names shorter than the search text are skipped, so subSequence never reads past
			// their end.
			if (mTextSearchLenght <= arrayLocalGroup.get(i).getName().length()) {
				if (txt.equalsIgnoreCase((String) arrayLocalGroup.get(i)
						.getName().subSequence(0, mTextSearchLenght))) {
					sortedLocalGroup.add(arrayLocalGroup.get(i));
				}
			}

		}
		for (int i = 0; i < arrayOnlineGroup.size(); i++) {

			if (mTextSearchLenght <= arrayOnlineGroup.get(i).getName().length()) {
				if (txt.equalsIgnoreCase((String) arrayOnlineGroup.get(i)
						.getName().subSequence(0, mTextSearchLenght)))

					sortedOnlineGroup.add(arrayOnlineGroup.get(i));
			}

		}
		for (int i = 0; i < arrayContact.size(); i++) {

			if (mTextSearchLenght <= arrayContact.get(i).getName().length()) {
				if (txt.equalsIgnoreCase((String) arrayContact.get(i).getName()
						.subSequence(0, mTextSearchLenght)))

					sortedContact.add(arrayContact.get(i));
			}

		}
		/***
		 * while searching the sorted lists are displayed, otherwise the full
		 * lists
		 ****/
		if (txt.length() > 0) {
			profileHeaderLists = new ArrayList<ProfileHeaderList>();
			adapter = new GroupAdapterOfGroup(getActivity(),
					new ProfileHeaderListAdapter(getActivity(),
							profileHeaderLists)) {};
			if (arrayLocalGroup.size() > 0) {
				profileHeaderLists
						.add(new ProfileHeaderList(getResources().getString(
								R.string.local_group), "1",
								0));
				adapter.addGroup(new ProfileHeaderList(getResources()
						.getString(R.string.local_group), "1",
						0),
						new FreindsGroupProfileListAdapter(getActivity(),
								sortedLocalGroup, 1));
			}
			if (!online.isEmpty()) {
				profileHeaderLists.add(new ProfileHeaderList(getResources()
						.getString(R.string.online_group),
						"2", 0));
				adapter.addGroup(new ProfileHeaderList(getResources()
						.getString(R.string.online_group),
						"2", 0),
						new FreindsGroupProfileListAdapter(getActivity(),
								sortedOnlineGroup, 2));
			}
			if (!contact.isEmpty()) {
				profileHeaderLists.add(new ProfileHeaderList(getResources()
						.getString(R.string.contact),
						"3", 1));
				adapter.addGroup(new ProfileHeaderList(getResources()
						.getString(R.string.contact),
						"3", 1),
						new FreindsGroupProfileListAdapter(getActivity(),
								sortedContact, 3));
			}
		} else {
			// Empty search text rebuilds the list from the full sections, with the contact
			// header's select-all box visible again.
			profileHeaderLists = new ArrayList<ProfileHeaderList>();
			adapter = new GroupAdapterOfGroup(getActivity(),
					new ProfileHeaderListAdapter(getActivity(),
							profileHeaderLists)) {};
			if (arrayLocalGroup.size() > 0) {
				profileHeaderLists
						.add(new ProfileHeaderList(getResources().getString(
								R.string.local_group), "1",
								0));
				adapter.addGroup(new ProfileHeaderList(getResources()
						.getString(R.string.local_group), "1",
						0),
						new FreindsGroupProfileListAdapter(getActivity(),
								local, 1));
			}
			if (!online.isEmpty()) {
				profileHeaderLists.add(new ProfileHeaderList(getResources()
						.getString(R.string.online_group),
						"2", 0));
				adapter.addGroup(new ProfileHeaderList(getResources()
						.getString(R.string.online_group),
						"2", 0),
						new FreindsGroupProfileListAdapter(getActivity(),
								online, 2));
			}
			if (!contact.isEmpty()) {
				profileHeaderLists.add(new ProfileHeaderList(getResources()
						.getString(R.string.contact),
						"3", 0));
				adapter.addGroup(new ProfileHeaderList(getResources()
						.getString(R.string.contact),
						"3", 0),
						new FreindsGroupProfileListAdapter(getActivity(),
								contact, 3));
			}
		}
		// A new adapter is set after every search, so scroll position and row views start fresh.
		groupsList.setAdapter(adapter);
		groupsList
				.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
	}

	@SuppressWarnings("unused")
	private void getCheckedItem() {
		// Matches list items by their text against checkedItems and sets each found row's checked
		// state to the stored value.
		for (int i = 0; i < groupsList.getAdapter().getCount(); i++) {
			String item = groupsList.getItemAtPosition(i).toString();
			if (checkedItems.containsKey(item)) {
				if (checkedItems.get(item)) {
					groupsList.setItemChecked(i, true);
				} else {
					groupsList.setItemChecked(i, false);
				}
			}
		}
	}

	/**
	 * when the user clicks the save button all selected items are collected
	 * and passed to the new message activity
	 */
	@Override
	public void onClick(View v) {
		// Only the save button's id is acted on.
		switch (v.getId()) {
		case R.id.btnaddToContactToSendMessageSaveButton:
			// The work runs in AddAllElements so the progress dialog can show while selections are
			// gathered.
			new AddAllElements().execute();

		default:
			break;
		}
	}

	
	/**
	 * Collects everything selected and starts NewMessage. Online groups with browsed members
	 * become "Name(k)" entries. Browsed members' numbers go to selectedContact, and the checked
	 * items string comes from _getSelectedItems. Both are joined with commas. Numbers gathered by
	 * addReceiver and selectedContact are combined, with empty entries dropped.
	 */
	public void addAllElementMethod() throws Exception {
		String partialGroups = "";

		// These Config maps and the lists handed to NewMessage are rebuilt on every save, so
		// selections from an earlier save do not carry over.
		Config.groupCompinationObjectWichSelected.clear();
		Config.groupCompinationCounter.clear();
		Config.groupAndAllSelectedChild.clear();
		numbers = new ArrayList<String>();
		receiversId = new ArrayList<String>();
		selectedContact = new ArrayList<String>();
		ArrayList<allSectionObject> childsForEachGroup = new ArrayList<allSectionObject>();
		for (int ii = 0; ii < online.size(); ii++) {
			allSectionObject _onlineOBJ = online.get(ii);
			// The working list is reused for every group, so a fresh copy is stored in Config;
			// clearing for the next group then leaves the stored list intact.
			childsForEachGroup.clear();
			for (int i = 0; i < Config.browsableCheckedItemsMaster.size(); i++) {
				final allSectionObject browsedMember = Config.browsableCheckedItemsMaster
						.get(i);
				if (_onlineOBJ.getGroupID().equalsIgnoreCase(
						browsedMember.getGroupID())) {
					// The count starts at 1 for a group's first browsed member and goes up by one
					// for each further member, giving for example "3" after three members of group
					// 12.
					int tempCounter = 1;
					if (Config.groupCompinationCounter.containsKey(_onlineOBJ
							.getGroupID())) {
						tempCounter = Integer
								.parseInt(Config.groupCompinationCounter
										.get(_onlineOBJ.getGroupID()));
						tempCounter++;
					}
					Config.groupCompinationCounter.put(
							_onlineOBJ.getGroupID(),
							String.valueOf(tempCounter));
					Config.groupCompinationObjectWichSelected.put(
							_onlineOBJ.getGroupID(), _onlineOBJ);
					childsForEachGroup.add(browsedMember);
					ArrayList<allSectionObject> temp = new ArrayList<allSectionObject>();
					for (allSectionObject mm : childsForEachGroup) {
						temp.add(mm);
					}
					Config.groupAndAllSelectedChild.put(
							_onlineOBJ.getGroupID(), temp);
				}
			}
		}

		for (int ii = 0; ii < online.size(); ii++) {
			allSectionObject _onlineOBJ = online.get(ii);
			if (Config.groupCompinationObjectWichSelected
					.containsKey(_onlineOBJ.getGroupID())
					&& Config.groupCompinationCounter.containsKey(_onlineOBJ
							.getGroupID())) {

				String name = Config.groupCompinationObjectWichSelected.get(
						_onlineOBJ.getGroupID()).getName();
				String counter = "("
						+ Config.groupCompinationCounter.get(
								_onlineOBJ.getGroupID()).toString() + ")";
				// For example, group "Team" with three browsed members adds "Team(3),"; the last
				// comma is removed below.
				partialGroups += name + counter + ",";
			}
		}

		for (int i = 0; i < Config.browsableCheckedItemsMaster.size(); i++) {
			final allSectionObject browsableContact = Config.browsableCheckedItemsMaster
					.get(i);
			final String nameAndNumber[] = browsableContact.getName().split(
					"\n");
			// Browsed members are stored as "name\nnumber" by addBrowsableMember; a name without a
			// second line adds no number.
			if (nameAndNumber.length > 1) {
				selectedContact.add(nameAndNumber[1]);
				hasContactFromOnline = true;
			}
		}
		if (partialGroups.endsWith(",")) {
			partialGroups = partialGroups.substring(0, partialGroups.length() - 1);
		}
		// This must come before the numbers are merged below, because it fills numbers and
		// receiversId and adds checked contacts' numbers to selectedContact.
		StringBuilder selectedItem = _getSelectedItems();
		if (selectedItem.toString().endsWith(",")) {
			selectedItem.deleteCharAt(selectedItem.length() - 1);
		}
		// A comma goes between the two parts only when both are non-empty. For example, "Family
		// (3),Ann\n555" and "Team(3)" give "Family (3),Ann\n555,Team(3)".
		if (partialGroups.trim().length() > 0 && selectedItem.toString().trim().length() > 0) {
			selectedItem.append(",");
			selectedItem.append(partialGroups);
		} else {
			selectedItem.append(partialGroups);
		}

		// numbers therefore lists group numbers and online ids first, then individual contact
		// numbers.
		numbers.addAll(selectedContact);
		Iterator<String> iter = numbers.iterator();
		while (iter.hasNext()) {
			String st = iter.next();

			if (TextUtils.isEmpty(st)) {
				iter.remove();
			}
		}

		Intent intent = new Intent(getActivity(), NewMessage.class);

		intent.putExtra("selectedItems", selectedItem.toString());
		intent.putStringArrayListExtra("number", numbers);
		intent.putStringArrayListExtra("receiversId", receiversId);
		intent.putExtra("_idsForAllKinds_LOC", _idsForAllKinds_LOC);

		intent.putExtra("iFHasContacts", true);
		intent.putExtra("alreadySelectedItem", new int[] {});

		// Request code 1 makes onActivityResult clear the selection and reload when NewMessage
		// returns RESULT_OK.
		startActivityForResult(intent, 1);
		getActivity().overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	/*******************************************************************************************************************************
	 * Collects all checked objects (online groups, local groups, contacts)
	 * into one comma separated string of their display names, fills the id
	 * map and the numbers and receivers lists.
	 * 
	 * @return StringBuilder of all selected items in one string
	 */
	private StringBuilder _getSelectedItems() {
		// Finds each checked item's receiver id by kind. An online group ("o") is looked up by its
		// whitespace-normalised name in groupAndIdOnlineGroup. A local group ("l") gets "l" plus
		// its group id. A contact ("c") uses the contact id kept in its group id slot.
		StringBuilder selectedNames = new StringBuilder();
		_idsForAllKinds_LOC = new HashMap<String, String>();
		for (int i = 0; i < Config.allCheckedItems.size(); i++) {
			String id = null;
			String appearsName = "";
			final allSectionObject checkedItem = Config.allCheckedItems.get(i);
			final String item = checkedItem.getName();
			final String normalisedName = item
					.replaceAll("\\s+", " ").trim();
			System.out.println(normalisedName);
			if (checkedItem.getObjectKindsOLC().equalsIgnoreCase(
					"o")) {
				id = groupAndIdOnlineGroup.get(normalisedName);
			}
			if (checkedItem.getObjectKindsOLC().equalsIgnoreCase("l")) {
				final String splitChar[] = item.split("\\(");
				// Only names longer than one character after normalising get an "l" id; otherwise
				// id stays null.
				if (normalisedName.length() > 1) {

					id = "l" + checkedItem.getGroupID();
				}
			}
			if (checkedItem.getObjectKindsOLC().equalsIgnoreCase("c")) {
				final String nameAndNumber[] = item.split("\n");
				id = checkedItem.getGroupID();
				// A contact whose name holds a number moves it to the end of selectedContact after
				// removing any equal entry, so each number appears once.
				if (nameAndNumber.length > 1) {
					id = id.replace("c", "");
					final String value = nameAndNumber[1];

					Iterator<String> iter = selectedContact.iterator();
					while (iter.hasNext()) {
						String st = iter.next();
						if (TextUtils.equals(st, value)) {
							iter.remove();
						}
					}
					selectedContact.add(value);
				}
			}

			if (selectedNames.length() == 0) {
				selectedNames.append(item.trim());
				appearsName = item.trim();
			} else {
				// An item whose text already occurs anywhere in the string is not appended and
				// keeps an empty display name. For example, after "Team" is added, a later "Tea"
				// counts as present.
				if (!selectedNames.toString().contains(item)) {
					selectedNames.append(",");
					selectedNames.append(item.trim());
					appearsName = item.trim();
				}
			}

			_idsForAllKinds_LOC.put(id, appearsName);
			// Online and local group ids add receivers here; contact ids reach the receivers only
			// through their numbers in selectedContact.
			addReceiver(id);
		}
		return selectedNames;
	}

	/***********************************************************************************************************************
	 * adds the receiver id and, for local groups, the numbers of the group's
	 * contacts
	 * 
	 * @param id
	 *            contact id
	 */

	private void addReceiver(String id) {
		// "o" ids go unchanged into both numbers and receiversId. "l" ids go into receiversId, and
		// the group's phone numbers, split on commas, go into numbers. For example, "l7" whose
		// members have "555" and "666" adds both numbers. Other ids add nothing.
		String item = id;
		if (item.startsWith("o")) {
			item = item.replace("o", "");
			numbers.add(id);
			receiversId.add(id);
		} else if (item.startsWith("l")) {
			receiversId.add(id);
			item = id.replace("l", "");
			String groupNumbers = getGroupNumbers(item);
			if (!TextUtils.isEmpty(groupNumbers)) {
				for (String number : groupNumbers.split(",")) {
					numbers.add(number);
				}
			}
		}
	}

	/**
	 * this method return all contact number in this group as as one string
	 * separated by
	 * ',' sign not like mrsaal string that contain all contact fetures
	 * (number,email,..)
	 * 
	 * @param groupID
	 *            :- contact id
	 * @return string contain all contact phone numbers separated by ','
	 */
	public String getSampleContactList(String groupID) {
		// Finds the group's membership rows through the same data1 match used in
		// getContactByGroupID. For each member contact it takes the number of that contact's first
		// phone row. For example, members with "111" and "222" give "111,222". A member with no
		// phone row adds nothing.
		StringBuilder joinedNumbers = new StringBuilder();
		String projection[] = { ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.RawContacts.ACCOUNT_TYPE };

		Cursor c = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				projection, Phone.NUMBER + "=" + groupID + " AND " + ContactsContract.Data.MIMETYPE + "=?",
				new String[] { ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE }, null);

		// The membership cursor is used without a null check.
		while (c.moveToNext()) {
			String id = c
					.getString(c
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
			Cursor pCur = getActivity()
					.getContentResolver()
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ " = ?", new String[] { id }, null);
			if (pCur.moveToFirst()) {
				String name = pCur
						.getString(pCur
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				String phone = pCur
						.getString(pCur
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

				if (phone != null) {
					joinedNumbers.append(phone + ",");
				}
			}
			pCur.close();
		}
		c.close();
		// Drops the comma that follows the last number.
		if (joinedNumbers.length() > 0) {
			joinedNumbers.deleteCharAt(joinedNumbers.length() - 1);
		}

		return joinedNumbers.toString();
	}

	/**
	 * this method used to get the numbers as one string separated by ','
	 * from group using the group id
	 * 
	 * @param groupID
	 */
	private String getGroupNumbers(String groupID) {
		// Returns "" when the group has no member with a number, and addReceiver then adds
		// nothing.
		return getSampleContactList(groupID);
	}

	/**
	 * this method return the first phone number of the contact with the
	 * given display name
	 */

	private String getContactNumbersForGroup(String name) {
		// Looks up the first contact whose display name equals the given name, escaped as an SQL
		// literal, and returns its first phone number. It returns null when no contact or phone
		// row exists, and "" when reading the number fails. Exceptions are swallowed, and both
		// cursors are closed.
		Cursor phones = null;
		String _mobileNumber = null;

		ContentResolver cr = getActivity().getContentResolver();
		Cursor cursor = cr
				.query(ContactsContract.Contacts.CONTENT_URI,
						null,
						ContactsContract.Contacts.DISPLAY_NAME + " = "
								+ DatabaseUtils.sqlEscapeString(name), null,
						null);
		try {
			if (cursor != null && cursor.moveToFirst()) {

				String contactId = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));

				phones = cr
						.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = " + contactId, null, null);

				if (phones != null && phones.moveToNext()) {
					try {
						_mobileNumber = phones
								.getString(phones
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					} catch (Exception ex) {
						_mobileNumber = "";
					}

				}

			}
		} catch (Exception s) {
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (phones != null && !phones.isClosed()) {
				phones.close();
			}
		}
		return _mobileNumber;
	}

	/**
	 * Shows the rows of one section: 1 for local groups, 2 for online groups, 3 for contacts. A
	 * row's tick is not stored in the adapter; each getView derives it from
	 * Config.allCheckedItems.
	 */
	public class FreindsGroupProfileListAdapter extends BaseAdapter {

		private Context context;
		/**
		 * Reassigned on every getView, so the click listener reads items.get(position) instead; by
		 * click time this field can hold another row.
		 */
		private allSectionObject sectionObject;
		private ArrayList<allSectionObject> items;
		private int section = 0;

		public FreindsGroupProfileListAdapter(Activity context,
				ArrayList<allSectionObject> items, int section) {

			this.context = context;
			// The list is kept by reference, so later changes to it show after
			// notifyDataSetChanged.
			this.items = items;
			this.section = section;
		}

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.custom_check_box, null);
			}
			sectionObject = items.get(position);
			final CheckedTextView checkBox = (CheckedTextView) convertView
					.findViewById(R.id.checkBox);

			final ImageView detailsButton = (ImageView) convertView
					.findViewById(R.id.detailsButton);

			// The details icon is shown only for local and online groups.
			if (section == 2
					|| section == 1)
				detailsButton.setVisibility(View.VISIBLE);
			else
				detailsButton.setVisibility(View.GONE);
			TextView name = (TextView) convertView
					.findViewById(R.id.OnlineGroupName);

			boolean isChecked = false;
			// A row counts as checked when any checked item has the same name, ignoring case;
			// setting i to the size ends the loop at the first match.
			for (int i = 0; i < Config.allCheckedItems.size(); i++) {
				String checkedString = Config.allCheckedItems.get(i).getName();
				if (checkedString.equalsIgnoreCase(sectionObject.getName())) {
					isChecked = true;
					i = Config.allCheckedItems.size();
				}
			}
			if (isChecked) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
			// A tap removes an item already checked with the same name and group id. Otherwise it
			// checks the item in the way its section needs.
			checkBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					allSectionObject checkedItem = items
							.get(position);
					boolean isChecked = false;
					int i = 0;
					for (i = 0; i < Config.allCheckedItems.size(); i++) {
						String checkedString = Config.allCheckedItems.get(i)
								.getName();

						String groupID = Config.allCheckedItems.get(i)
								.getGroupID();
						if (checkedString.equalsIgnoreCase(checkedItem
								.getName())
								&& groupID.equalsIgnoreCase(checkedItem
										.getGroupID())) {
							isChecked = true;
							if (isChecked) {
								checkBox.setChecked(false);
								// After removing, i is set to the size to stop the loop, since the
								// later indices have shifted.
								Config.allCheckedItems.remove(i);
							}
							i = Config.allCheckedItems.size();
						}
					}
					if (isChecked) {
						checkBox.setChecked(false);
					}
					if (!isChecked) {
						if (section == 2) {

							// Checking a whole online group drops its browsed members and its
							// stored selection count, so the whole group replaces a partial pick.
							// The index advances only when nothing is removed.
							i = 0;
							while (i < Config.browsableCheckedItemsMaster
									.size()) {
								final allSectionObject user = Config.browsableCheckedItemsMaster
										.get(i);
								final String userGroupID = user.getGroupID();
								if (userGroupID.equalsIgnoreCase(checkedItem
										.getGroupID())) {
									Config.browsableCheckedItemsMaster
											.remove(i);
								} else
									i++;
							}
							if (Config.groupAndItsSelected
									.containsKey(checkedItem.getGroupID())) {
								Config.groupAndItsSelected.remove(checkedItem
										.getGroupID());
							}
							checkedItem.setSelectionOnlineNo("");
							checkBox.setChecked(true);
							Config.allCheckedItems.add(checkedItem);
							new FreindsGroupProfileListAdapter(
									getActivity(), online,
									2).notifyDataSetChanged();

							adapter.notifyDataSetChanged();
						} else if (section == 3) {
							// Contacts go through getContactNumbers, which may open the number
							// chooser instead of checking at once.
							getContactNumbers(checkedItem.getGroupID(),
									checkedItem, checkBox);
						} else /* local group */{

							checkBox.setChecked(true);
							Config.allCheckedItems.add(checkedItem);
						}
					}
				}
			});

			// Online rows show "Name(count)", or with picked members "Name(count\k)"; "\\0" counts
			// as no pick. For example, "Team" with 50 members and "\\7" shows "Team(50\7)".
			if (section == 2) {
				if (sectionObject.getSelectionOnlineNo().trim().length() == 0
						|| sectionObject.getSelectionOnlineNo().equalsIgnoreCase(
								"\\0")) {
					name.setText(sectionObject.getName() + "("
							+ sectionObject.getGroupCount() + ")");
				} else {
					name.setText(sectionObject.getName() + "("
							+ sectionObject.getGroupCount()
							+ sectionObject.getSelectionOnlineNo() + ")");
				}
			} else {
				name.setText(sectionObject.getName());
			}

			return convertView;

		}
	}

	/**
	 * Draws the section headers; only the contact header with guide count 0 gets the select-all
	 * box, which is wired to doCheck and doUnCheck.
	 */
	public class ProfileHeaderListAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<ProfileHeaderList> groupsHeaderName;
		boolean isFromHomePageFragment = false;

		public ProfileHeaderListAdapter(Context context,
				ArrayList<ProfileHeaderList> groupsHeaderName) {

			this.context = context;
			this.groupsHeaderName = groupsHeaderName;
		}

		@Override
		public int getCount() {

			return groupsHeaderName.size();
		}

		@Override
		public Object getItem(int position) {
			return groupsHeaderName.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.custom_header_selectall_check_box, null);
			}
			ProfileHeaderList profileHeaderList = groupsHeaderName
					.get(position);
			CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox);

			TextView name = (TextView) convertView
					.findViewById(R.id.OnlineGroupName);
			ImageView detailsButton = (ImageView) convertView
					.findViewById(R.id.detailsButton);
			if (profileHeaderList.getGroupType().equalsIgnoreCase(
					"3")
					&& profileHeaderList.getGuidesCount() == 0) {

				checkBox.setVisibility(View.VISIBLE);
				checkBox.setOnCheckedChangeListener(null);
				// The box shows ticked only when isAllContactSelected finds every contact name
				// among the checked items.
				if (isAllContactSelected()) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}

				// The listener of an earlier binding is removed and the new one is set after
				// setChecked, so rebinding a view does not trigger doCheck or doUnCheck.
				checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						try {
							if (isChecked) {
								doCheck();
							} else {
								doUnCheck();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			} else {
				checkBox.setVisibility(View.GONE);
			}

			name.setText(profileHeaderList.getGroupName());
			return convertView;
		}

	}

	/**
	 * Left empty; rows and headers use their own listeners.
	 */
	@Override
	public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {

	}

	/**
	 * Posts a member request for one online group. It treats an empty reply, "1" or "2" as
	 * failure. On success it opens BrowseOnlineGroup with request code 5. If the whole group is
	 * already checked, all members are first added as browsed picks and isSellectAll is passed as
	 * true.
	 */
	public class LoadGroupMembersTask extends AsyncTask<String, Void, String> {
		int position;
		String mobile = "", password = "", groupId = "";
		String groupMd5 = mSharedPreferences.getString("groupMd5",
				"no");
		String groupName = "";

		public LoadGroupMembersTask(String mobile, String password, String groupId,
				int position, String groupName) {
			this.position = position;
			this.mobile = mobile;
			this.groupId = groupId;
			this.password = password;
			this.groupName = groupName;
			progressDialog.setMessage(getString(R.string.loading));
			// The constructor runs on the thread that creates the task, the UI thread in
			// onItemClick, so the dialog shows before the request.
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return checkGroupStatus(mobile, password, groupId,
					position);
		}

		@Override
		protected void onPostExecute(String response) {
			// checkGroupStatus returns "" when the request throws, which lands in the failure
			// toast.
			if (response.trim().length() != 0
					&& !response.equalsIgnoreCase("2")
					&& !response.equalsIgnoreCase("1")) {
				boolean isChecked = false;
				for (int i = 0; i < Config.allCheckedItems.size(); i++) {
					String checkedString = Config.allCheckedItems.get(i)
							.getName();

					String id = Config.allCheckedItems.get(i).getGroupID();
					if (checkedString.equalsIgnoreCase(groupName)
							&& id.equalsIgnoreCase(groupId)) {
						isChecked = true;
						i = Config.allCheckedItems.size();
					}
				}
				if (isChecked) {
					parseBrowsableMembers(response, groupId);
				}

				startActivityForResult((new Intent(getActivity(),
						BrowseOnlineGroup.class))
						.putExtra("OnlineContactsData", response).putExtra(
								"groupId", groupId).putExtra("isSellectAll",
								isChecked), 5);
			} else {
				Toast.makeText(
						getActivity(),
						(getResources().getString(R.string.unexpected_exception)),
						Toast.LENGTH_SHORT).show();
			}
			progressDialog.dismiss();
			super.onPostExecute(response);
		}
	}

	public String checkGroupStatus(String mobile, String password,
			String groupId, int position) {
		// Sends mobile, password and groupId as form fields. Any exception is printed and leaves
		// the result as "".
		String result = "";
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				3);
		nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("groupId", groupId));

		try {
			result = CustomHttpClient.executeHttpPost(
					"https://sms-gateway.example/api/getUserNumbers.php", nameValuePairs);
		} catch (ConnectException e) {
			e.printStackTrace();
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public void parseBrowsableMembers(String sbResultString, String groupID) {
		// Records are separated by "<SR>" and fields by "<SF>". The counter starts at -1000 and
		// rises by one per record, skipped records included. For example, "A<SF>111<SR>B<SF>222"
		// yields "A\n111" with -1000 and "B\n222" with -999.
		String[] split_response = split("<SR>", sbResultString);
		int counter = -1000;
		for (String snippet : split_response) {
			String[] allSplitedString = split("<SF>", snippet);
			addBrowsableMember(allSplitedString, counter, groupID);
			counter++;
		}
	}

	private String[] split(String splitSign, String text) {
		// String.split takes a regular expression; the markers used here contain no regex special
		// characters.
		return text.split(splitSign);
	}

	private void addBrowsableMember(String[] fields, int counter, String groupID) {
		// A record with a single field, such as an empty reply, is skipped; fields after the
		// second are ignored.
		if (fields.length != 1) {
			Config.browsableCheckedItemsMaster.add(new allSectionObject(
					fields[0] + "\n" + fields[1],
					false, "c", String.valueOf(counter), groupID,
					""));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		Activity context = getActivity();
		if (resultCode == Activity.RESULT_OK) {

			// From BrowseOnlineGroup. -100 means the whole group was chosen: the group is checked
			// and its browsed members are removed. 0 clears the pick suffix. A positive count sets
			// the "\k" suffix and unchecks the group as a whole, because the picked members stand
			// in for it.
			if (requestCode == 5) {
				int checkedNumber = data.getIntExtra(
						"checkedNumber", 0);
				// Reads the row at the position recorded in onItemClick.
				allSectionObject sectionObject = (allSectionObject) adapter
						.getItem(lastCheckedOnlineItems);

				if (checkedNumber == -100) {
					for (int i = 0; i < online.size(); i++) {
						final String groupNameAdapter = online.get(i).getName();
						final String groupIdAdapter = online.get(i)
								.getGroupID();
						if (groupNameAdapter.equalsIgnoreCase(sectionObject
								.getName())
								&& groupIdAdapter
										.equalsIgnoreCase(sectionObject
												.getGroupID())) {
							sectionObject.setSelectionOnlineNo("");
							// The group is added only if not already in the checked list, so
							// repeated whole-group picks do not duplicate it.
							if (!Config.allCheckedItems.contains(sectionObject))
								Config.allCheckedItems.add(sectionObject);

							int x = 0;
							while (x < Config.browsableCheckedItemsMaster
									.size()) {
								allSectionObject user = Config.browsableCheckedItemsMaster
										.get(x);
								String userGroupID = user.getGroupID();
								if (userGroupID.equalsIgnoreCase(sectionObject
										.getGroupID())) {
									Config.browsableCheckedItemsMaster
											.remove(x);
								} else
									x++;
							}

							i = online.size();
						}
					}
				} else if (checkedNumber == 0) {
					sectionObject.setSelectionOnlineNo("");
				} else {
					sectionObject
							.setSelectionOnlineNo("\\"
									+ checkedNumber);
					final String dd = sectionObject.getName()
							+ "("
							+ sectionObject.getGroupCount()
							+ "\\" + checkedNumber
							+ ")";
				}
				if (checkedNumber > 0) {
					for (int i = 0; i < Config.allCheckedItems.size(); i++) {
						final String groupNameCheckedItems = Config.allCheckedItems
								.get(i).getName();
						final String groupIdCheckedItems = Config.allCheckedItems
								.get(i).getGroupID();
						if (groupNameCheckedItems.equalsIgnoreCase(sectionObject
								.getName())
								&& groupIdCheckedItems
										.equalsIgnoreCase(sectionObject
												.getGroupID())) {
							// Setting i to the size stops the loop after the first matching entry
							// is removed.
							Config.allCheckedItems.remove(i);
							i = Config.allCheckedItems.size();
						}
					}
				}
				new FreindsGroupProfileListAdapter(
						getActivity(), online, 2).notifyDataSetChanged();
				adapter.notifyDataSetChanged();
			} else if (requestCode == 1) {
				// NewMessage returned OK, so the selection is cleared and the list reloaded as on
				// first open.
				Config.clearAllDictionaryWichUsedForSelectingContact();
				initialize();
			}
		}
	}

	/**
	 * Loads the three sections in the background and builds the sectioned list on the UI thread.
	 */
	class LoadAllElements extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isAdded()) {
				progressDialog.setTitle(getString(R.string.loading));
				progressDialog.setCancelable(true);
				progressDialog.setMessage(getString(R.string.loading_please_wait_));

			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			local = getLocalGroup();
			online = getOnlineGroup();
			contact = getContacts();

			// Only getOnlineGroup can return null; the other two loaders return an empty list on
			// failure.
			if (online == null)
				online = new ArrayList<allSectionObject>();

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Skips the UI work if the fragment was detached during loading, since getResources
			// and getActivity need an attached fragment.
			if (isAdded()) {

				if (!local.isEmpty() || !online.isEmpty()|| !contact.isEmpty())
					progressDialog.dismiss();
				
				// Full copies are kept for doSearchContact to filter.
				if (local != null)
					arrayLocalGroup.addAll(local);

				if (online != null)
					arrayOnlineGroup.addAll(online);
				if (contact != null)
					arrayContact.addAll(contact);

				profileHeaderLists = new ArrayList<ProfileHeaderList>();
				adapter = new GroupAdapterOfGroup(getActivity(),
						new ProfileHeaderListAdapter(getActivity(),
								profileHeaderLists)) {};
				// Each non-empty section adds its header both to the header list and, paired with
				// its row adapter, to the sectioned adapter.
				if (arrayLocalGroup.size() > 0) {
					profileHeaderLists.add(new ProfileHeaderList(
							getResources().getString(R.string.local_group),
							"1", 0));
					adapter.addGroup(new ProfileHeaderList(getResources()
							.getString(R.string.local_group),
							"1", 0),
							new FreindsGroupProfileListAdapter(getActivity(),
									local, 1));
				}
				if (!online.isEmpty()) {
					profileHeaderLists.add(new ProfileHeaderList(getResources()
							.getString(R.string.online_group),
							"2", 0));
					adapter.addGroup(
							new ProfileHeaderList(getResources().getString(
									R.string.online_group),
									"2",
									0),
							new FreindsGroupProfileListAdapter(getActivity(),
									online, 2));
				}
				if (!contact.isEmpty()) {
					profileHeaderLists
							.add(new ProfileHeaderList(getResources().getString(
									R.string.contact),
									"3",
									0));
					adapter.addGroup(
							new ProfileHeaderList(getResources()
									.getString(R.string.contact),
									"3",
									0),
							new FreindsGroupProfileListAdapter(getActivity(),
									contact, 3));
				}
				groupsList.setAdapter(adapter);
				groupsList.setChoiceMode(
						AbsListView.CHOICE_MODE_MULTIPLE);

				// Sets the item listener again on the list that now holds the new adapter.
				groupsList.setOnItemClickListener(AddContactToSendMessageFragment.this);
			}

		}

	
	}

	/**
	 * Adds every contact not already in the checked list, checked with contains. The number shown
	 * in each name is used, with no chooser opened.
	 */
	public void doCheck() {
		for (allSectionObject obj : this.contact) {
			if (!Config.allCheckedItems.contains(obj))
				Config.allCheckedItems.add(obj);
		}

		new FreindsGroupProfileListAdapter(
				getActivity(), contact, 3).notifyDataSetChanged();

		adapter.notifyDataSetChanged();

	}

	/**
	 * Counts matching name pairs between the checked items and the contacts. It reports all
	 * selected when the count equals the number of contacts. For example, three contacts with
	 * three checked items of the same names give true. An empty contact list gives true, and a
	 * name checked twice counts twice.
	 */
	public boolean isAllContactSelected() {
		int counter = 0;
		@SuppressWarnings("unchecked")
		ArrayList<allSectionObject> checkItemscopy = new ArrayList<allSectionObject>(
				Config.allCheckedItems);
		@SuppressWarnings("unchecked")
		ArrayList<allSectionObject> copy = new ArrayList<allSectionObject>(
				this.contact);
		for (allSectionObject objsec1 : checkItemscopy) {
			for (allSectionObject objsec2 : copy) {
				if (objsec1.getName().equals(objsec2.getName()))
					counter++;
			}
		}
		if (this.contact.size() == counter) {// معناة ان كل العناصر المحدده تم
												// الحصول عليها من القائمة لذلك
												// فانها محدده بالكامل
			return true;
		}
		return false;
	}

	/**
	 * Removes every checked item whose name equals a contact's name, including any non-contact
	 * item with that name. Looping over copies lets it remove from Config.allCheckedItems during
	 * the loop.
	 */
	public void doUnCheck() {
		@SuppressWarnings("unchecked")
		ArrayList<allSectionObject> checkItemscopy = new ArrayList<allSectionObject>(
				Config.allCheckedItems);
		@SuppressWarnings("unchecked")
		ArrayList<allSectionObject> copy = new ArrayList<allSectionObject>(
				this.contact);
		for (allSectionObject objsec1 : checkItemscopy) {
			for (allSectionObject objsec2 : copy) {
				if (objsec1.getName().equals(objsec2.getName()))
					Config.allCheckedItems.remove(objsec1);
			}
		}
		new FreindsGroupProfileListAdapter(
				getActivity(), contact, 3).notifyDataSetChanged();

		adapter.notifyDataSetChanged();

	}

	/**
	 * Shows a non-cancelable progress dialog while addAllElementMethod runs in the background, and
	 * dismisses it on failure and again in onPostExecute.
	 */
	class AddAllElements extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setTitle(getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.loading_please_wait_));
			progressDialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {

				addAllElementMethod();

			} catch (Exception e) {
				progressDialog.dismiss();
				e.printStackTrace();

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

		}
	}

}
