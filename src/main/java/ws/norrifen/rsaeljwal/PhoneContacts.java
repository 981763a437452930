/*
 * Lists the display names of one device contact group, whose id arrives in the intent, and lets
 * the user add contacts to it. The add menu item opens ContactsToAdd with the names shown now.
 * Each contact id it returns gets a group membership row for every one of its raw contacts, and
 * then the list is read again from the contacts provider.
 */
package ws.norrifen.rsaeljwal;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import ws.norrifen.rsaeljwal.util.Utility;

/**
 * The members of one device contact group ("groupName", "groupID"); members are added through
 * ContactsToAdd.
 */
public class PhoneContacts extends ActionBarActivity {

    /**
     * Row id of the group in the contacts provider, used both to filter members and as the
     * membership value written for new ones.
     */
    private String groupID;
    private ArrayList<String> members;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utility.loadUserLang(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_contacts);
        groupID = getIntent().getStringExtra("groupID");
        showMembers();
    }

    /**
     * Builds a fresh list each time, so the names handed to ContactsToAdd match what is shown; a
     * null cursor leaves the list empty.
     */
    private void showMembers() {
        members = new ArrayList<String>();
        // Both conditions are needed: the group row id column is shared with other data kinds, so
        // the mime type limits matches to group memberships.
        Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.DISPLAY_NAME},
                GroupMembership.GROUP_ROW_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                new String[]{groupID, GroupMembership.CONTENT_ITEM_TYPE},
                ContactsContract.Data.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                members.add(cursor.getString(0));
            }
            cursor.close();
        }
        ((ListView) findViewById(R.id.listGroup)).setAdapter(new ArrayAdapter<String>(this,
                R.layout.items, R.id.list_item_title, members));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle(getIntent().getStringExtra("groupName"));
        // Item id 0 is the one onOptionsItemSelected answers by opening the picker.
        menu.add(0, 0, 0, R.string.add);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            Intent intent = new Intent(this, ContactsToAdd.class);
            // Current member names, not ids, are passed as the already-added list.
            intent.putStringArrayListExtra("groupAlreadyAdded", members);
            startActivityForResult(intent, 1);
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Each entry is a contact id; addToGroup expands it to that contact's raw contacts.
            for (String contactId : data.getStringArrayListExtra("selectedContact")) {
                addToGroup(contactId);
            }
            // Reads the members again so the new ones appear.
            showMembers();
        }
    }

    /**
     * Makes every raw contact of the contact a member of this group.
     */
    private void addToGroup(String contactId) {
        // Memberships belong to raw contacts, and one contact can join several, so one row is
        // inserted for each. A contact combined from two raw contacts gets two rows.
        Cursor rawContacts = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts._ID},
                ContactsContract.RawContacts.CONTACT_ID + "=?", new String[]{contactId}, null);
        if (rawContacts == null) {
            return;
        }
        while (rawContacts.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContacts.getLong(0));
            values.put(ContactsContract.Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
            values.put(GroupMembership.GROUP_ROW_ID, groupID);
            getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }
        rawContacts.close();
    }
}
