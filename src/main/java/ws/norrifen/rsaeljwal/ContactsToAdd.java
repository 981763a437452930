/*
 * Lets the user pick several phone contacts to add to a group and returns their contact ids to the
 * caller. initialize builds a name list from the contacts provider, leaving out contacts without a
 * phone number and repeated names. It then removes the names the caller says are already in the
 * group and shows the rest in a multi-choice list that also backs the search field. On save,
 * getSelectedItems maps checked positions, and checked names the search hides, back to ids
 * through contactsAndId, and selectContact returns them as a RESULT_OK extra and finishes.
 */
package ws.norrifen.rsaeljwal;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ContactsToAdd extends ActionBarActivity implements View.OnClickListener{

	private ArrayList<String> contacts;
	private ArrayAdapter<String> adapter;
	private AutoCompleteTextView mSearchContactToAddAutoComplete;
	private ListView selectContactListView;
	private Button mAddContactButton;
	private Button mCancelButton;
    /**
     * Maps each display name to one contact id; names are the keys, so among contacts sharing a
     * name only the first one met in name order is kept.
     */
    private HashMap<String, String> contactsAndId;
	/**
	 * Ids collected from the checked rows and returned under "selectedContact".
	 */
	private ArrayList<String> selectedContactIds ;
	/**
	 * Names of the checked contacts, kept by name because the search filter shifts the rows;
	 * shownContacts are the rows the list showed when its checks were last read.
	 */
	private HashSet<String> checkedContacts = new HashSet<String>();
	private ArrayList<String> shownContacts;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_contact_to_group);		
		// Keeps the soft keyboard hidden on entry even though the screen has a search field.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// defined variable values
		initialize();
		
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		//set the back buttom on action bar
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.recharge_setting);
		actionbar.setIcon(R.drawable.up);
		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;

		}
		return true;
	}
	private void initialize() {
		mSearchContactToAddAutoComplete = (AutoCompleteTextView) findViewById(R.id.addToContactAutoComplete);
		mAddContactButton = (Button) findViewById(R.id.addToContactSaveButton);
		mAddContactButton.setOnClickListener(this);
		mCancelButton = (Button) findViewById(R.id.addToContactCancelButton);
		mCancelButton.setOnClickListener(this);
		selectedContactIds = new ArrayList<String>();
		contactsAndId = new HashMap<String, String>();
		selectContactListView = (ListView) findViewById(R.id.lv_add_contact_to_group);	
		
		// get contact name
		ArrayList<String> groupAlreadyAdded = getIntent().getStringArrayListExtra("groupAlreadyAdded");
		contacts = getcontact();
		// Removal is by string equality on names; for example, names [A, B, C] with an extra of
		// [B] leave [A, C].
		contacts.removeAll(groupAlreadyAdded);
		// When every contact is already in the group, the user is told so and the screen closes.
		if ( contacts.isEmpty() ) {
			Toast.makeText(this, getResources()
					.getString(R.string.all_contact_added_to_this_group_), 
					Toast.LENGTH_SHORT).show();
			this.finish();
		}
		adapter = new ArrayAdapter<String>(this, R.layout.add , contacts);
		// Multiple choice tracks checked state by position, which getSelectedItems reads back
		// later.
		selectContactListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);       
		selectContactListView.setAdapter(adapter);
		mSearchContactToAddAutoComplete.setAdapter(adapter);
		shownContacts = new ArrayList<String>(contacts);
		// After each filter the checks of the rows shown before are kept by name and put back on
		// the rows that show those names now.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				SparseBooleanArray sp = selectContactListView.getCheckedItemPositions();
				for (int i = 0; i < shownContacts.size(); i++) {
					if (sp.get(i)) {
						checkedContacts.add(shownContacts.get(i));
					} else {
						checkedContacts.remove(shownContacts.get(i));
					}
				}
				shownContacts.clear();
				selectContactListView.clearChoices();
				for (int i = 0; i < adapter.getCount(); i++) {
					shownContacts.add(adapter.getItem(i));
					selectContactListView.setItemChecked(i, checkedContacts.contains(adapter.getItem(i)));
				}
			}
		});
		// The field shares the list's adapter, so typing filters the rows the ListView shows, and
		// a drop-down height of 0 keeps a separate suggestion pop-up from appearing.
		mSearchContactToAddAutoComplete.setDropDownHeight(0);
		//--------------------------------------------------------------------------------------------
	}

	
	public ArrayList<String> getcontact() {

		ArrayList<String> contacts = new  ArrayList<String>();
		ContentResolver cr = getContentResolver();
		Cursor cur = cr
				.query(ContactsContract.Contacts.CONTENT_URI,
						null,
						null,
						null,
						ContactsContract.Contacts.DISPLAY_NAME+ " ASC");
		if (cur.getCount() > 0) {
			while (cur.moveToNext()) {
				String id = cur.getString(cur
						.getColumnIndex(ContactsContract.Contacts._ID));
				String name = cur
						.getString(cur
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				// HAS_PHONE_NUMBER is read as text and parsed, so "1" passes and "0" is skipped; a
				// name already in contactsAndId is skipped as well.
				if (Integer
						.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0  && 
						!contactsAndId.containsKey(name)) {
					
						contactsAndId.put(name, id);	
						contacts.add(name);
				}
			}

		}
         cur.close();
		 return contacts;

	}
	
	
	   private void selectContact(){ 
	    	
		     Intent resultIntent = new Intent(this, PhoneContacts.class);

		     // setResult returns this intent to whichever activity started this one for a result,
		     // whatever class the intent names.
		     resultIntent.putStringArrayListExtra("selectedContact", this.selectedContactIds);
		     
		     
		     // Set The Result in Intent
		     setResult(RESULT_OK,resultIntent);
		     // Finish The Activity
		     finish();  
	    }   
	
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		
		case R.id.addToContactCancelButton:
			this.finish();
			break;
			
		case R.id.addToContactSaveButton:
			// Must run before selectContact, which only sends on whatever ids have been collected
			// by then.
			getSelectedItems();
			selectContact();
			break;
			
		default:
			break;

		}		

	}
	
	private StringBuilder getSelectedItems() {

		// Walks every adapter position; positions missing from the SparseBooleanArray read as
		// false and are skipped.
		int listCount = selectContactListView
				.getAdapter().getCount();
		// Selected items from listView
		SparseBooleanArray sp = selectContactListView
				.getCheckedItemPositions();
		for (int i = 0; i < listCount; i++) {
			if (sp.get(i)) {
				String contact = selectContactListView
						.getItemAtPosition(i).toString();
				String id = contactsAndId.get(contact);
				this.selectedContactIds.add(id);
			}
		}
		// Checked names that the search hides now
		for (String contact : checkedContacts) {
			if (!shownContacts.contains(contact)) {
				this.selectedContactIds.add(contactsAndId.get(contact));
			}
		}
		return getTextFromArrayList(this.selectedContactIds);

	}  
	/**
	 * Joins the entries with a trailing comma; for example, ["12", "40"] gives "12,40,".
	 */
	private StringBuilder getTextFromArrayList(ArrayList<String> myArrayList) {

		StringBuilder stringBuilder = new StringBuilder();

		for (String string : myArrayList) {

			stringBuilder.append(string);
			stringBuilder.append(",");

		}

		return stringBuilder;
	}   

}
