/*
 * Shows the members of one stored receiver group in a list and lets the user start a message to a
 * single member. onCreate reads the parent group id from the launching intent, and
 * getChildsOfGroup loads that group's rows from the local database into reciverGroupsChildList.
 * ChildOfGroupAdapter renders that same list object, so the list must be filled before the adapter
 * is built. A long press looks up the row by position in the shared list, asks for confirmation,
 * and passes the member's number, name and an id-to-label map to NewMessage. getContactByGroupID
 * works apart from this flow and returns display names from the platform contacts provider for one
 * contacts group.
 */
package ws.norrifen.rsaeljwal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import ws.norrifen.rsaeljwal.util.DataBaseAdapter;

public class ContactsInGroup extends ActionBarActivity{
	private ListView list;
	private ChildOfGroupAdapter adapter;
	/**
	 * Filled by getChildsOfGroup and shared by reference with the adapter and the long-click
	 * handler, so a ListView position is also an index into this list.
	 */
	ArrayList<ReciverGroupChild> reciverGroupsChildList;
	/**
	 * Taken from the "_idParentGroup" extra; it is -1 when the extra is absent, and that value
	 * goes to the database query unchanged.
	 */
	int _idParentGroup;
	

		protected void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			setContentView(R.layout.message_contacts);// load xml layout
			_idParentGroup = getIntent().getIntExtra("_idParentGroup", -1);
			//get list
			list = (ListView) findViewById(R.id.listGroup);
			// A transparent cache colour hint stops the list from drawing its default cache
			// colour over the white background while scrolling.
			list.setCacheColorHint(Color.TRANSPARENT);
	        list.setBackgroundColor(Color.WHITE);
	       
	      //get all data to fill the listView.
			getChildsOfGroup();
			// adapter that is going to put on ListView
	        adapter = new ChildOfGroupAdapter (this, reciverGroupsChildList);
	            // The adapter was built from reciverGroupsChildList right after getChildsOfGroup
	            // filled it; in the other order the list would still be null and getCount would
	            // throw.
	            list.setAdapter(adapter);
	        // Short taps do nothing; sending is reached only through a long press.
	        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {


	            @Override
	            public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
	              
	            }
	         });
	        
	        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

	        	
		        @Override
		        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
		        	// The position indexes the same list the adapter displays, so this is the row
		        	// that was pressed.
		        	final ReciverGroupChild bean = reciverGroupsChildList.get(position);
		 
					AlertDialog.Builder builder = new AlertDialog.Builder(ContactsInGroup.this);
					builder.setTitle(bean. getChildName());
					builder.setIcon(android.R.drawable.ic_menu_send);
					builder.setMessage(getResources().getString(R.string.are_you_sure_to_send_person)).setCancelable(false)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// One entry keyed by the member's database row id, with a label of the
							// name, a newline, then the number.
							HashMap<Integer, String> _idsForAllKinds_LOC = new HashMap<Integer, String>();
							_idsForAllKinds_LOC.put(bean.get_id(), bean.getChildName() + "\n" + bean.getChildNumber());
							Intent newMessage = new Intent(ContactsInGroup.this, NewMessage.class);
						    newMessage.putExtra("receiversNumbers", bean.getChildNumber());
							newMessage.putExtra("nameAppear", bean.getChildName());
							newMessage.putExtra("isFromReciversPagesChildOrGroup", true);
							newMessage.putExtra("_idsForAllKinds_LOC",_idsForAllKinds_LOC);
							startActivity(newMessage); 
			                 }
					}
					  ).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
			                }
					});
					
					builder.create().show();
					// Returning false leaves the long press unconsumed, so the list may still go
					// on to its context-menu handling for the same press.
					return false;
		        }
		 });

				registerForContextMenu(list);
		  
	} 
	public boolean onCreateOptionsMenu(Menu menu) {
		//set the back buttom on action bar
		ActionBar actionbar = getSupportActionBar();
		// The up button's press arrives as android.R.id.home in onOptionsItemSelected, which
		// finishes the activity.
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.contact);
		actionbar.setIcon(R.drawable.up);
		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;

		}
		// Returns true for every item, matched or not, so any selection is reported as handled.
		return true;
	}
	
	// get the data from data base and put it in list
		private void getChildsOfGroup(){
			// The database is opened before the query and closed after the loop has read every
			// row.
			DataBaseAdapter dataBaseAdapter  = new DataBaseAdapter(this);
			dataBaseAdapter.open();
			Cursor cursor = dataBaseAdapter.getAllReciversGroupsChild(_idParentGroup);
		
			//define array list
			reciverGroupsChildList = new ArrayList<ReciverGroupChild>();
			// A null cursor leaves the list empty, and the adapter then shows no rows.
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ReciverGroupChild reciverGroupChild = new ReciverGroupChild();
					// Columns are read by position (0 name, 1 number, 2 parent group key, 3 row
					// id), so the query's column order must match this.
					reciverGroupChild.setChildName(cursor.getString(0));
					reciverGroupChild.setChildNumber(cursor.getString(1));
					reciverGroupChild.setParentGroupFK(cursor.getInt(2));
					reciverGroupChild.set_id(cursor.getInt(3));
					reciverGroupsChildList.add(reciverGroupChild);
				}
				cursor.close();
			}
			dataBaseAdapter.close();
		}
	//--------------------------------------------------------------------------------------------
	public ArrayList<String> getContactByGroupID(String groupID)
	 {
	  ArrayList<String> contacts = new ArrayList<String>();
	 
	  // A null projection returns all columns; rows are filtered by group row id and sorted by
	  // display name ascending.
	  Cursor cursor = getContentResolver().query(
	          ContactsContract.Data.CONTENT_URI,
	          null,    
	          ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=?",
	          new String[] { groupID },
	          ContactsContract.Contacts.DISPLAY_NAME + " ASC");
	 
	  while (cursor.moveToNext()) {
	 
	   String contactName = cursor.getString(
	             cursor.getColumnIndex(
	            		 ContactsContract.Contacts.DISPLAY_NAME));
	    
	    contacts.add(contactName);
	  }
	  cursor.close();
	  return contacts;
	 }
	
	//-----------------------------------------------------------------------------------------------	
    class ReciverGroupChild {
    	
    	/**
    	 * Starts as an empty string, unlike the other fields, so a bean whose name was never set
    	 * still gives a non-null title.
    	 */
    	private String childName ="";
    	private String childNumber;
    	/**
    	 * The key of the receiver group this member belongs to.
    	 */
    	private int parentGroupFK;
    	private int _id;
    	
    	
    	public void setChildName(String name) {
    		childName = name;
    	}
    	
    	public String getChildName() {
    		return childName;
    	}
    	
    	public void setChildNumber(String number) {
    		childNumber = number;
    	}
    	
    	public String getChildNumber() {
    		return childNumber;
    	}
    	
    	public void setParentGroupFK(int parentGroupFK) {
    		this.parentGroupFK = parentGroupFK;
    	}
    	
    	public int getParentGroupFK() {
    		return parentGroupFK;
    	}
    	
    	public void set_id(int _id){
    		this._id = _id;
    	}
    	
    	public int get_id(){
    		return _id;
    	}
    }
    
	//------------------------------------------------------------------------------------------------
public class ChildOfGroupAdapter extends BaseAdapter {
		
		private ArrayList<ReciverGroupChild> contactChildsGroup;
		private Context context;
        /**
         * Keeps the caller's list object itself, not a copy, so rows added to
         * reciverGroupsChildList show up here after a data-set change.
         */
        public ChildOfGroupAdapter(Context context, ArrayList<ReciverGroupChild> contactChildsGroup) {
        	this.context = context;
        	this.contactChildsGroup = contactChildsGroup;
        }
        @Override
        public int getCount() {
            return contactChildsGroup.size();
        }

        @Override
        public Object getItem(int position) {
            return contactChildsGroup.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, since the beans are kept in list order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ReciverGroupChild bean = new ReciverGroupChild();
        // A recycled row is reused as it is; R.layout.items is inflated only when no view is
        // passed in.
        if (convertView == null) {
            	LayoutInflater mInflater = (LayoutInflater) context.getSystemService(
    			        Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.items, null);
            }
        bean = contactChildsGroup.get(position);
       TextView childNameTV = (TextView) convertView.findViewById(R.id.list_item_title);
      // One TextView shows both values on two lines: the name first, then the number.
      childNameTV.setText(bean.getChildName() + "\n" + bean.childNumber);
		   // Hidden on every call, so recycled rows also keep the arrow image hidden.
		   convertView.findViewById(R.id.nextImage).setVisibility(View.GONE);

        return convertView;
        }
        
        
	

	}
}
