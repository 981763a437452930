/*
 * Lists the receivers saved for one message, read from the local database through DataBaseAdapter.
 * Each row can be a local group (status 1), an online group (status 2) or a single person (any
 * other status). A tap on a local group opens its members. A long press asks for confirmation and
 * then starts NewMessage, with extras built differently for each status. loadReceivers must fill
 * reciverGroupsList before the adapter is built, because the adapter and both listeners index that
 * same list by position.
 */
package ws.norrifen.rsaeljwal;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import ws.norrifen.rsaeljwal.util.DataBaseAdapter;

public class MessageContacts extends ActionBarActivity {
	/**
	 * loadReceivers adds each bean it reads to one of these three lists, chosen by its status, as
	 * well as to reciverGroupsList.
	 */
	private ArrayList<ReciverGroups> localGroup, onlineGroup, contacts;
	private MessagesContactAdapter adapter;

	private ListView list;

	/**
	 * Taken from the "_idMSG" extra, or -1 when the extra is absent, and passed to
	 * getAllReciversGroups to select which receivers are listed.
	 */
	int _idMSG;
	private HashMap<String, String> localHashMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_contacts);

		localHashMap = new HashMap<String, String>();
		onlineGroup = new ArrayList<ReciverGroups>();
		contacts = new ArrayList<ReciverGroups>();
		localGroup = new ArrayList<MessageContacts.ReciverGroups>();

		_idMSG = getIntent().getIntExtra("_idMSG", -1);
		list = (ListView) findViewById(R.id.listGroup);
		list.setCacheColorHint(Color.TRANSPARENT);

		list.setBackgroundColor(Color.WHITE);
		// Must run before the adapter is created, since reciverGroupsList is only assigned inside
		// loadReceivers; a null list would make the adapter's getCount throw.
		loadReceivers();

		adapter = new MessagesContactAdapter(this, reciverGroupsList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final ReciverGroups bean = reciverGroupsList
						.get(position);
				
				// Only local groups open ContactsInGroup, keyed by the group's _id; taps on online
				// groups or persons do nothing.
				if (bean.getStatus()==1) {
					Intent intent = new Intent(MessageContacts.this,ContactsInGroup.class);
					intent.putExtra("_idParentGroup", bean.get_id());
					startActivity(intent);
				}
				
				
			}
		});

		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						final ReciverGroups bean = reciverGroupsList
								.get(position);

						AlertDialog.Builder builder = new AlertDialog.Builder(
								MessageContacts.this);

						builder.setTitle(bean.getParentName());
						builder.setIcon(android.R.drawable.ic_menu_send);
						String messageDetails;
						// The confirmation text depends on the status, using the same three cases
						// as the send branches below.
						if ((bean.getStatus() == 1)) {
							messageDetails = getResources().getString(
									R.string.are_you_sure_to_send_local);
						} else if ((bean.getStatus() == 2)) {
							messageDetails = getResources().getString(
									R.string.are_you_sure_to_send_online);
						} else {
							messageDetails = getResources().getString(
									R.string.are_you_sure_to_send_person);

						}
						builder.setMessage(messageDetails)
								.setCancelable(false)
								.setPositiveButton(
										R.string.yes,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// For a local group the member numbers are expanded
												// here, so receiversNumbers is a comma-joined list,
												// and the map key is "l" plus the row _id (for
												// example, _id 5 gives "l5").
												if ((bean.getStatus() == 1)) // local
																				// group
												{

													HashMap<String, String> _idsForAllKinds_LOC = new HashMap<String, String>();
													_idsForAllKinds_LOC.put("l"
															+ bean.get_id(),
															bean.getParentName());

													Intent intent = new Intent(
															MessageContacts.this,
															NewMessage.class);

													intent.putExtra(
															"receiversNumbers",
															getChildsDataForLocalGroup(bean
																	.get_id()));
													intent.putExtra(
															"nameAppear",
															bean.getParentName());
													intent.putExtra(
															"isFromReciversPagesChildOrGroup",
															true);
													intent.putExtra(
															"_idsForAllKinds_LOC",
															_idsForAllKinds_LOC);
													startActivity(intent);

												} else if ((bean.getStatus() == 2))// online
																					// group
												{

													// For an online group no numbers are expanded:
													// receiversNumbers is just "o" plus actualID (for
													// example, actualID "12" gives "o12"), the same
													// string used as the map key.
													HashMap<String, String> _idsForAllKinds_LOC = new HashMap<String, String>();
													_idsForAllKinds_LOC.put("o"
															+ bean.getActualID(),
															bean.getParentName());

													Intent intent = new Intent(
															MessageContacts.this,
															NewMessage.class);

													intent.putExtra(
															"receiversNumbers",
															"o"
																	+ bean.getActualID());
													intent.putExtra(
															"nameAppear",
															bean.getParentName());
													intent.putExtra(
															"isFromReciversPagesChildOrGroup",
															true);
													intent.putExtra(
															"_idsForAllKinds_LOC",
															_idsForAllKinds_LOC);
													startActivity(intent);
												} else { // single number
													// For a single person, parentName must hold
													// "name\nnumber". Index 1 of the split is sent as
													// the number and index 0 as the shown name, and
													// without a newline index 1 does not exist. This map
													// is keyed by the Integer _id rather than a prefixed
													// String.
													HashMap<Integer, String> _idsForAllKinds_LOC = new HashMap<Integer, String>();
													_idsForAllKinds_LOC.put(
															bean.get_id(),
															bean.getParentName());

													Intent intent = new Intent(
															MessageContacts.this,
															NewMessage.class);
													intent.putExtra(
															"receiversNumbers",
															bean.getParentName()
																	.split("\n")[1]);
													intent.putExtra(
															"nameAppear",
															bean.getParentName()
																	.split("\n")[0]);
													intent.putExtra(
															"isFromReciversPagesChildOrGroup",
															true);
													intent.putExtra(
															"_idsForAllKinds_LOC",
															_idsForAllKinds_LOC);
													startActivity(intent);
												}

											}
										})
								.setNegativeButton(
										R.string.no,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
						// Returning false leaves the long press unconsumed, so the list may
						// continue its default long-press handling for the context menu registered
						// below.
						return false;
					}
				});

		registerForContextMenu(list);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.receivers);
		actionBar.setIcon(R.drawable.up);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		}
		// Reports every menu selection as handled, not just the home button.
		return true;
	}

	/**
	 * Opens the database, reads column 1 of every child row of the given group, and joins the
	 * values with commas. For example, rows "111" and "222" give "111,222". A null cursor or no
	 * rows gives an empty string.
	 */
	public String getChildsDataForLocalGroup(int _idGroupParent) {

		StringBuilder returnedString = new StringBuilder();

		DataBaseAdapter dataBaseAdapter = new DataBaseAdapter(this);
		dataBaseAdapter.open();

		Cursor cursor = dataBaseAdapter
				.getAllReciversGroupsChild(_idGroupParent);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				String num = cursor.getString(1);
				returnedString.append(num + ",");

			}
			cursor.close();
		}

		dataBaseAdapter.close();

		// drop the trailing comma, if any number was appended
		if (returnedString.length() > 0)
			returnedString.deleteCharAt(returnedString.length() - 1);
		return returnedString.toString();
	}

	ArrayList<ReciverGroups> reciverGroupsList;

	private void loadReceivers() {
		DataBaseAdapter dataBaseAdapter = new DataBaseAdapter(this);
		dataBaseAdapter.open();

		// Columns are read by position: 0 name, 1 status, 2 _id, 3 message foreign key, 4 actual
		// id.
		Cursor cursor = dataBaseAdapter.getAllReciversGroups(_idMSG);

		// A fresh list replaces any earlier one on each call, while the three status lists are
		// only appended to.
		reciverGroupsList = new ArrayList<ReciverGroups>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ReciverGroups bean = new ReciverGroups();
				bean.set_id(cursor.getInt(2));
				bean.setMessageFK(cursor.getInt(3));
				bean.setParentName(cursor.getString(0));
				bean.setStatus(cursor.getInt(1));
				bean.setActualID(cursor.getString(4));
				reciverGroupsList.add(bean);
				if (cursor.getInt(1) == 1)
					localGroup.add(bean);
				else if (cursor.getInt(1) == 2)
					onlineGroup.add(bean);
				else
					contacts.add(bean);

			}
			cursor.close();
		}

		dataBaseAdapter.close();
	}

	/**
	 * Queries the contacts Data table for rows whose DATA1 equals Id and returns their display
	 * names in ascending order. The cursor is used without a null check.
	 */
	public ArrayList<String> getContactByGroupID(String Id) {
		ArrayList<String> listContacts = new ArrayList<String>();

		Cursor cursor = getContentResolver().query(Data.CONTENT_URI, null,
				Data.DATA1 + "=?", new String[] { Id }, ContactsContract.Data.DISPLAY_NAME
								+ " ASC");

		String contactName;
		while (cursor.moveToNext()) {
			contactName = cursor.getString(cursor
					.getColumnIndex(Data.DISPLAY_NAME));

			listContacts.add(contactName);

		}
		cursor.close();

		return listContacts;

	}

	/**
	 * The projection holds only the display name, which is why getContacts reads column 0.
	 */
	static final String[] CONTACT_PROJECTION = new String[] { ContactsContract.Contacts.DISPLAY_NAME };

	/**
	 * Looks up the contact whose _ID matches and returns its display names. Since _ID is the
	 * Contacts key, the list has at most one entry.
	 */
	private ArrayList<String> getContacts(String ID) {
		ArrayList<String> contactNames = new ArrayList<String>();
		ContentResolver cr = getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
				CONTACT_PROJECTION, ContactsContract.Contacts._ID + "=?",
				new String[] { ID }, ContactsContract.Contacts.DISPLAY_NAME);
		String contact;
		while (cur.moveToNext()) {
			contact = cur.getString(0);
			contactNames.add(contact);
		}
		cur.close();
		return contactNames;
	}

	/**
	 * Plain holder for one receiver row. parentName starts as an empty string, while actualID
	 * stays null until set; only online groups use actualID when sending.
	 */
	class ReciverGroups {
		private int _id, messageFK, status;
		private String parentName = "", actualID;

		public void setParentName(String parentName) {
			this.parentName = parentName;
		}

		public String getParentName() {
			return parentName;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getStatus() {
			return status;
		}

		public void setMessageFK(int messageFK) {
			this.messageFK = messageFK;
		}

		public int getMessageFK() {
			return messageFK;
		}

		public void set_id(int _id) {
			this._id = _id;
		}

		public int get_id() {
			return _id;
		}

		public void setActualID(String actualID) {
			this.actualID = actualID;
		}

		public String getActualID() {
			return actualID;
		}

	}

	/**
	 * Keeps the list reference it is given rather than a copy, so it shows whatever
	 * reciverGroupsList holds. The item id is simply the position.
	 */
	public class MessagesContactAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<ReciverGroups> contactGroupDetails;

		public MessagesContactAdapter(Context context,
				ArrayList<ReciverGroups> receiverGroups) {

			this.context = context;
			this.contactGroupDetails = receiverGroups;

		}

		@Override
		public int getCount() {
			return contactGroupDetails.size();

		}

		@Override
		public Object getItem(int pos) {
			return contactGroupDetails.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {

			ReciverGroups item = new ReciverGroups();

			// A recycled row view is reused as is; a new one is inflated only when none is passed
			// in.
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.items, null);
			}

			final ReciverGroups bean = contactGroupDetails.get(position);

			TextView parentNameTV = (TextView) v
					.findViewById(R.id.list_item_title);

			parentNameTV.setText(bean.getParentName());

			ImageView indicatorIMG = (ImageView) v.findViewById(R.id.nextImage);
			// Hides the arrow for online groups and persons, because a tap on those rows does not
			// open anything; a local group's row shows it again.
			if (bean.getStatus() != 1)
				indicatorIMG.setVisibility(View.GONE);
			else
				indicatorIMG.setVisibility(View.VISIBLE);
			
			return v;
		}
	}
}
