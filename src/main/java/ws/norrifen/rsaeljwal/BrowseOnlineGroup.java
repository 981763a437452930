/*
 * Lets the user pick contacts from one online group and hands the choice back to the calling
 * screen. The group's contacts arrive as one delimited string in the launching intent. A
 * background task parses that string into a list, which a checkable, searchable list view shows.
 * Checked contacts are kept in the shared lists Config.browsableCheckedItems and
 * Config.browsableCheckedItemsMaster, which onCreate prepares before anything is shown. Each
 * checkbox click changes those lists. The save button reads them back into
 * Config.groupAndItsSelected and the activity result.
 */
package ws.norrifen.rsaeljwal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import ws.norrifen.rsaeljwal.adapters.GroupAdapterOfBrowser;
import ws.norrifen.rsaeljwal.adapters.ProfileHeaderList;
import ws.norrifen.rsaeljwal.util.Config;
import ws.norrifen.rsaeljwal.util.MyConnection;
import ws.norrifen.rsaeljwal.util.allSectionObject;

/**
 * Registered as the click listener for both buttons, and as the list's item listener once loading
 * finishes. Item clicks and checked-change events are accepted but do nothing; checkbox clicks are
 * handled inside the row adapter.
 */
public class BrowseOnlineGroup extends ActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener{

    /**
     * Full list that doSearch filters. After loading it is the same list object as contact, not a
     * copy.
     */
    private ArrayList<allSectionObject> arrayContact;
    private Button mAddContactToSendMessage;
    private Button mCancelAddContactToSendMessage;
    // For search
    private int mTextSearchLenght = 0;
    /**
     * Reused for every search: cleared and refilled on each query, then wrapped by the new row
     * adapter.
     */
    private ArrayList<allSectionObject> sortedContact = new ArrayList<allSectionObject>();
    // For Http
    private SharedPreferences mSharedPreferences;// To connect to server I need
                                                 // to send mobile and password
    private String mobile;
    private String password;
    ProgressDialog progressDialog;
    // Response Section
    private String onlineGroupContacts = ""; // this holds the responce
    /**
     * Group whose contacts are shown. Every parsed contact is tagged with it, and it selects which
     * checked items belong to this screen.
     */
    private String groupId = "";
    private GroupAdapterOfBrowser adapter;
    private ListView groupsList;
    // Number of checked contacts
    private int checkedNumber = 0;
    // adapter stuff
    ArrayList<allSectionObject> contact;
    /**
     * Keyed by "name-number" from the two parsed fields. The value is "c" plus the record's
     * counter, e.g. "Ann-555" maps to "c-1000".
     */
    private HashMap<String, String> contactId;
    ArrayList<allSectionObject> parsedContacts;
    
    
    /**
     * Decides in onCreate whether this group's master items move into the checked list or the
     * whole master list is copied.
     */
    boolean isSellectAll = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_contact_to_send_message);
        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Any exception while reading the extras, such as a missing extras bundle, resets all
        // three values to their empty defaults.
        try {
            onlineGroupContacts = getIntent().getExtras().getString("OnlineContactsData");
            groupId = getIntent().getExtras().getString("groupId");
            isSellectAll = getIntent().getExtras().getBoolean("isSellectAll");
        } catch (Exception e) {
            onlineGroupContacts = "";
            groupId = "";
            isSellectAll = false;
        }
        
        // we need this here to check the mSellectAllCheckBox
        if(isSellectAll == false){
            // The checked list is rebuilt from the master list on every launch, so rows reflect
            // only what the master list holds now.
            Config.browsableCheckedItems.clear();
            for(allSectionObject item: Config.browsableCheckedItemsMaster){
                Config.browsableCheckedItems.add(item);
            }
        }
        else { // isSellectAll == true
         // move every master item of this group into the checked list
            Config.browsableCheckedItems.clear();
            // An explicit iterator is used so that matching items can be removed from the master
            // list during the loop without a ConcurrentModificationException. Items of other
            // groups stay in the master list.
            for(Iterator<allSectionObject> iterator = Config.browsableCheckedItemsMaster.iterator();iterator.hasNext();) {
                allSectionObject item = iterator.next();
                if(!item.getGroupID().equals(groupId)) continue;
                Config.browsableCheckedItems.add(item);
                iterator.remove();
            }
        }
        // Must run after the extras are read, because the load task started there parses
        // onlineGroupContacts and tags contacts with groupId.
        initialize();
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

    private void initialize() {
        // The stored login is read here, but in this class it is only passed to checkGroupStatus.
        mSharedPreferences = getSharedPreferences("userlogin", MODE_PRIVATE);
        mobile = mSharedPreferences.getString("username", null);
        password = mSharedPreferences.getString("password", null);
        mAddContactToSendMessage = (Button) findViewById(R.id.btnaddToContactToSendMessageSaveButton);
        mAddContactToSendMessage.setOnClickListener(this);
        mCancelAddContactToSendMessage = (Button) findViewById(R.id.btnCanceladdToContactToSendMessage);
        mCancelAddContactToSendMessage.setOnClickListener(this);

        groupsList = (ListView) findViewById(R.id.add_contact_to_send_messageListView);
        // Init array
        contactId = new HashMap<String, String>();
        contact = new ArrayList<allSectionObject>();
        // Starts empty so a search before loading finishes matches nothing; the load task then
        // replaces both lists.
        arrayContact = new ArrayList<allSectionObject>();
        // Dialog
        progressDialog = new ProgressDialog(BrowseOnlineGroup.this);
        // Show the groups
        new LoadAllElements().execute();
        
    }
    
    /**
     * Records are separated by "<SR>" and fields within a record by "<SF>". For example,
     * "Ann<SF>555<SR>Bob<SF>777" yields "Ann\n555" with id "-1000" and "Bob\n777" with id "-999".
     * Each call starts a fresh list and returns it.
     */
    public ArrayList<allSectionObject> parseContacts(String responce) {
        parsedContacts = new ArrayList<allSectionObject>();
        String records[] = splitForMe("<SR>", responce); // splite record
        // Advances once per record, including skipped ones, so an id reflects the record's
        // position starting from -1000.
        int counter = -1000;
        parsedContacts.clear();
        for (String string : records) {
            String feilds[] = splitForMe("<SF>", string);
            addContact(feilds, counter);
            counter++;
        }
        return parsedContacts;
    }


    /**
     * String.split takes a regular expression. The two markers hold no special regex characters,
     * so they match literally. Trailing empty pieces are dropped.
     */
    private String[] splitForMe(String pattern, String txtToSplit) {
        return txtToSplit.split(pattern);
    }

    private void addContact(String fields[], int id) {
        // A record without an "<SF>" splits into one field and is skipped, as is an empty input.
        // Only the first two fields are used; any further fields are ignored.
        if (fields.length != 1) {
            parsedContacts.add(new allSectionObject((fields[0] + "\n" + fields[1]), false, "c", String.valueOf(id), groupId, ""));
            contactId.put(fields[0] + "-" + fields[1], "c" + id);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
       }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_contact_page, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);

        // Both query callbacks run doSearch on every change or submit, and returning false leaves
        // SearchView's default handling in place.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setIconified(true);
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setTextColor(Color.WHITE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                try {
                    doSearch(query);
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
                // An exception from doSearch on submit is only printed, and the list keeps its
                // previous adapter.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    doSearch(newText);
                } catch (Exception e) {
                }
                return false;
            }
        });
        // ActionBar customize
        ActionBar actionBar = getSupportActionBar();
        // The home button shown here is handled by onOptionsItemSelected, which finishes the
        // activity.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.phone_book);
        actionBar.setIcon(R.drawable.up);
        return super.onCreateOptionsMenu(menu);
    }

    public void doSearch(String txt) {
        // Case-insensitive prefix match on the name. For example, "an" matches "Ann\n555" but not
        // "Dan\n1". An empty query matches every contact.
        mTextSearchLenght = txt.length();
        sortedContact.clear();

        for (int i = 0; i < arrayContact.size(); i++) {
            // Names shorter than the query are skipped so subSequence cannot run past the end of
            // the name.
            if (mTextSearchLenght <= arrayContact.get(i).getName().length()) {
                if (txt.equalsIgnoreCase((String) arrayContact.get(i).getName().subSequence(0, mTextSearchLenght))) {
                    sortedContact.add(arrayContact.get(i));
                }
            }
        }
        // adapter stuff
        ArrayList<ProfileHeaderList> profileHeaderLists = new ArrayList<ProfileHeaderList>();

        // A new adapter is built on each query. Unlike the load task, it always adds the header,
        // even when nothing matches.
        adapter = new GroupAdapterOfBrowser(this, new ProfileHeaderListAdapter(this, profileHeaderLists)) {

        };

        profileHeaderLists.add(new ProfileHeaderList(getResources().getString(R.string.contact), "3", 1));

        adapter.addGroup(new ProfileHeaderList(getResources().getString(R.string.contact), "3", 1),
                new FreindsGroupProfileListAdapter(this, sortedContact));

        groupsList.setAdapter(adapter);
        groupsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnaddToContactToSendMessageSaveButton:
        	//is it all are selected?
        	checkedNumber = 0;
        	// Only checked items tagged with this screen's group are counted.
        	int checkedInGroup = 0;
        	for(allSectionObject user: Config.browsableCheckedItems){
        		if(user.getGroupID().equals(groupId)) checkedInGroup++;
        	}
        	// Equal counts mean every contact is checked. The result then carries -100 instead of
        	// a count, and the group's entry is removed from groupAndItsSelected. An empty group
        	// with nothing checked also takes this path, because 0 equals 0.
        	if(contact.size() == checkedInGroup)
        	{
        		Intent data = new Intent(this, AddContactToSendMessageFragment.class);
        		data.putExtra("checkedNumber", -100);
        		setResult(RESULT_OK, data);
        		finish();
        		Config.groupAndItsSelected.remove(groupId);
        	}else{
        		// Pairs contacts with checked items by exact name and group count, copies each
        		// matched checked item into the master list once, and counts every match.
        		for(allSectionObject user1: contact){
		        	for(allSectionObject user2: Config.browsableCheckedItems){
		        	   if(user1.getName().equals(user2.getName()) && user1.getGroupCount().equals(user2.getGroupCount())){//what if two has the same name
		        	    
		        	    if(Config.browsableCheckedItemsMaster.contains(user2) == false){
		        	    	Config.browsableCheckedItemsMaster.add(user2);
		        	    }
		        	    
		        	    checkedNumber++;
		        	   }
		        	} 
        		}
        		// The count is stored per group as a string. For example, two of five contacts
        		// checked stores "2" and returns checkedNumber 2.
        		Config.groupAndItsSelected.put(groupId, String.valueOf(checkedNumber));
        		Intent data = new Intent(this, NewMessage.class);
        		data.putExtra("checkedNumber", checkedNumber);
        		setResult(RESULT_OK, data);
        		finish();
    		}
            break;
        case R.id.btnCanceladdToContactToSendMessage:
            finish();
            break;
        }
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }
    
 // For http..
 	public void checkGroupStatus(String mobile, String password, String groupId) {
 		RequestParams params = new RequestParams();
 		params.put("mobile", mobile);
 		params.put("password", password);
 		params.put("groupId", groupId);

 		MyConnection.post("https://smsgateway.example/api/getUserNumbers.php", params, new AsyncHttpResponseHandler() {
 			@Override
 			public void onStart() {
 				super.onStart();
 				progressDialog.setMessage(getString(R.string.loading));
 				progressDialog.show();
 			}

 			@Override
 			public void onFinish() {
 				super.onFinish();
 				progressDialog.dismiss();
 			}

 			@Override
 			public void onSuccess(String response) {
 				super.onSuccess(response);
 			}
 		});

 	}
    
    /**
     * Header row adapter. It reuses the select-all layout but hides its checkbox, showing only the
     * group name.
     */
    public class ProfileHeaderListAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<ProfileHeaderList> groupsHeaderName;
        boolean isFromHomePageFragment;

        // constructor
        public ProfileHeaderListAdapter(Context context, ArrayList<ProfileHeaderList> profileHeaderList) {
            this.context = context;
            groupsHeaderName = profileHeaderList;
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
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.custom_header_selectall_check_box, null);
            }
            ProfileHeaderList profileHeaderList = groupsHeaderName.get(position);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            TextView groupName = (TextView) convertView.findViewById(R.id.OnlineGroupName);
            ImageView groupChecked = (ImageView) convertView.findViewById(R.id.detailsButton);
            
            checkBox.setVisibility(View.GONE);
            groupName.setText(profileHeaderList.getGroupName());

            return convertView;
        }
    }


    /**
     * Row adapter that draws each contact with a check mark taken from
     * Config.browsableCheckedItems, and toggles that shared list when a row's check is clicked.
     */
    public class FreindsGroupProfileListAdapter extends BaseAdapter {

        private ArrayList<allSectionObject> contacts;
        allSectionObject sectionObject;
        private Context context;

        public FreindsGroupProfileListAdapter(Activity context, ArrayList<allSectionObject> contacts) {
            this.context = context;
            this.contacts = contacts;
        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.custom_check_box, null);
            }
            // Field reused across getView calls. The click handler reads contacts.get(position)
            // instead, so a later getView call cannot change which contact a click refers to.
            sectionObject = contacts.get(position);
            final CheckedTextView checkBox = (CheckedTextView) convertView.findViewById(R.id.checkBox);
            TextView onlineGroupName = (TextView) convertView.findViewById(R.id.OnlineGroupName);
            
            // check if it needs to be selected or not
            boolean isSelected = false;
            // A row shows as checked when any checked item has the same name and group count,
            // compared case-insensitively.
            for(int i  =0; i < Config.browsableCheckedItems.size(); i++){
                String mainName = Config.browsableCheckedItems.get(i).getName();
                String mainCount = Config.browsableCheckedItems.get(i).getGroupCount();
                if(mainName.equalsIgnoreCase(sectionObject.getName()) && mainCount.equalsIgnoreCase(sectionObject.getGroupCount())){
                    isSelected = true;
                    // Setting the index to the size ends the loop after the first match.
                    i = Config.browsableCheckedItems.size();
                }
            }//for
            
            // set
            if (isSelected == true){
            checkBox.setChecked(true);
            }
            else {
               checkBox.setChecked(false);
            }
            // toggle the contact between checked and unchecked
            checkBox.setOnClickListener(new View.OnClickListener(){

            	@Override
				public void onClick(View v) {
					// A recycled view gets a new listener on each getView, so the click always
					// uses the position this row was last bound to.
					allSectionObject clicked = contacts.get(position);
					
					 // remove it from the checked list if it is there
		            boolean wasChecked = false;
		            int index;
		            for(index  =0; index < Config.browsableCheckedItems.size(); index++){
		                String mainName = Config.browsableCheckedItems.get(index).getName();
		                String mainId = Config.browsableCheckedItems.get(index).getGroupID();
		                // Removal matches on name and group ID, not on the group count used to
		                // draw the check mark.
		                if(mainName.equalsIgnoreCase(clicked.getName()) && mainId.equalsIgnoreCase(clicked.getGroupID())){
		                	wasChecked = true;
		                	checkBox.setChecked(false);
		                	Config.browsableCheckedItems.remove(index);
		                    index = Config.browsableCheckedItems.size();
		                }
		            }//for
		            
		            // always remove it from the master list
			        for(index  =0; index < Config.browsableCheckedItemsMaster.size(); index++){
			            String mainName = Config.browsableCheckedItemsMaster.get(index).getName();
			            String mainId = Config.browsableCheckedItemsMaster.get(index).getGroupID();
			            if(mainName.equalsIgnoreCase(clicked.getName()) && mainId.equalsIgnoreCase(clicked.getGroupID())){
			            	// The contact leaves the master list on every click, checked or
			            	// unchecked. The save button adds it back only if it is still in the
			            	// checked list then.
			            	Config.browsableCheckedItemsMaster.remove(index);
			            	index = Config.browsableCheckedItemsMaster.size();
			            }
			        }//for
			        
		            // checkedNumber changes here are temporary: the save button resets it to zero
		            // and recounts from the checked list.
		            if (wasChecked == true){
				        checkBox.setChecked(false);
				        checkedNumber--;
		            }
		            else {
		            	checkedNumber++;
		            	checkBox.setChecked(true);
		            	Config.browsableCheckedItems.add(clicked);
		            }
				}
            	
            });
            onlineGroupName.setText(sectionObject.getName());
            return convertView;
        }
    }
    
	// For Onlind Groips
	@SuppressWarnings("deprecation")
	class LoadAllElements extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setTitle(getString(R.string.loading));
			// The dialog cannot be cancelled, so the list cannot be touched until onPostExecute
			// dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.loading_please_wait_));
			progressDialog.show();

		}

		@Override
		protected Void doInBackground(Void... args) {
				// Parsing runs off the main thread. AsyncTask makes these field writes visible to
				// onPostExecute and to later main-thread code.
				contact = parseContacts(onlineGroupContacts);
				// Both fields now refer to the same list, so searches scan exactly the loaded
				// contacts.
				arrayContact = contact;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			ArrayList<ProfileHeaderList> profileHeaderLists = new ArrayList<ProfileHeaderList>();
			adapter = new GroupAdapterOfBrowser(BrowseOnlineGroup.this, new ProfileHeaderListAdapter(BrowseOnlineGroup.this, profileHeaderLists)) {

			};
			// With no contacts, the adapter gets no group, and the list shows only what an empty
			// GroupAdapterOfBrowser draws.
			if (!contact.isEmpty()) {
				profileHeaderLists.add(new ProfileHeaderList(getResources().getString(R.string.contact), "3", 0));

				adapter.addGroup(new ProfileHeaderList(getResources().getString(R.string.contact), "3", 0),
						new FreindsGroupProfileListAdapter(BrowseOnlineGroup.this, contact));

			}

			// Multiple choice mode and the item listener are set only here. Adapters swapped in by
			// doSearch keep these list settings.
			groupsList.setAdapter(adapter);
			groupsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			groupsList.setOnItemClickListener(BrowseOnlineGroup.this);
			progressDialog.dismiss();
		}
	}


}
