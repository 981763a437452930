/*
 * Lists the contact groups of one account from the Android contacts provider and lets the user
 * switch accounts, add or delete a group, open a group, or message its members. onCreateView reads
 * the saved account from the default shared preferences and builds the account choices. It then
 * starts GetAllGroups, which loads group titles off the main thread through getLocalGroup and
 * hands them to showGroups. getLocalGroup also fills groupsAndId, a title-to-id map that item
 * taps, deletion and messaging all read. After an add or delete, refreshLocalGroup queries again
 * on the calling thread and rebuilds the adapter.
 */
package ws.norrifen.rsaeljwal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class _Group extends Fragment implements View.OnClickListener {

    private ListView list;
    /**
     * Group titles backing the list; getLocalGroup replaces this list with a new one on each call,
     * and showGroups adapts whatever list is current.
     */
    private ArrayList<String> groups;
    /**
     * Parallel to arrayListAccountType: the same index in both lists describes one account.
     */
    ArrayList<String> arrayListAccountName;
    ArrayList<String> arrayListAccountType;
    private ArrayAdapter<String> adapter;
    private ProgressBar progressBar;
    private ProgressDialog mProgressDialog;
    /**
     * Maps group title to the provider _ID. Entries are only added or overwritten, never removed;
     * if two groups share a title, the id read last wins.
     */
    private HashMap<String, String> groupsAndId;
    private GetAllGroups getAllGroups;
    private RelativeLayout layout;
    /**
     * Used as the ACCOUNT_NAME filter in getLocalGroup and written, with SelectedAccountType, onto
     * groups created by addGroup.
     */
    private String SelectedAccountName = "";
    private String SelectedAccountType = "";
    /**
     * Serves as both account name and account type for the phone book choice.
     */
    private final String phoneContactPackage ="vnd.sec.contact.phone";
    /**
     * Array copies of the account lists, filled by availableAccounts and indexed by the checked
     * row of showAccountListDialog.
     */
    private String[] itemsAccountName;
    private String[] itemsAccountType;
    @Override
    public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // With no saved choice, the account name and type fall back to phoneContactPackage. Groups
        // are then queried under that name.
        SelectedAccountName = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("SelectedAccountName", phoneContactPackage);
        SelectedAccountType = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("SelectedAccountType", phoneContactPackage);
        // Inflated without a parent, so the returned view is attached by the fragment machinery.
        layout = (RelativeLayout) inflater.inflate(R.layout.groups, null);
        layout.findViewById(R.id.header).setOnClickListener(this);
        progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
        groupsAndId = new HashMap<>();
        mProgressDialog = new ProgressDialog(getActivity());
        itemsAccountName = null;
        itemsAccountType = null;
        // Must run before showAccountListDialog, which indexes the arrays this fills.
        availableAccounts();
        getAllGroups = new GetAllGroups();
        // Loads groups off the main thread; the list and progress bar are updated in
        // onPostExecute.
        getAllGroups.execute();
        return layout;
    }
    /**
     * Index 0 of the names and types is always the phone book entry. The following entries are
     * Google accounts whose name matches the email pattern; other Google accounts are skipped.
     */
    public void availableAccounts(){
        arrayListAccountName = new ArrayList<>();
        arrayListAccountType = new ArrayList<>();
        arrayListAccountName.add(getResources().getString(R.string.phone_book));
        arrayListAccountType.add(phoneContactPackage);
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(getActivity()).getAccountsByType("com.google");
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                arrayListAccountName.add(account.name);
                arrayListAccountType.add(account.type);
            }
        }
        // Both lists always grow together, so either size gives the array length.
        itemsAccountName = arrayListAccountName.toArray(new String[arrayListAccountType.size()]);
        itemsAccountType = arrayListAccountType.toArray(new String[arrayListAccountType.size()]);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for the fragment.
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Item ids 0 and 1 are the values onOptionsItemSelected switches on; other ids go to the
        // superclass.
        menu.add(0, 0, 0, R.string.add_group);
        menu.add(1, 1, 1, R.string.AccountType);
        super.onCreateOptionsMenu(menu, menuInflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case 0:
                addGroupDialog();
                break;
            case 1:
                showAccountListDialog();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Runs the provider query on the calling thread, which is the main thread for all callers
     * here, then rebinds adapter, click listener and context menu.
     */
    public void refreshLocalGroup(){
        adapter = new ArrayAdapter<>(getActivity(), R.layout.items, R.id.list_item_title, getLocalGroup());
        list = (ListView) layout.findViewById(R.id.listGroup);
        setClickOption();
        list.setAdapter(adapter);
        registerForContextMenu(list);
    }

    /**
     * Members are found by group id, then each member name is resolved to a single number by
     * getContactNumbers. NewMessage receives the number list, the group name, and a map whose key
     * is the id prefixed with "l"; for id 5 and name "Family" that map is {"l5": "Family"}.
     */
    private void sendSmsToGroup(String groupID ,String groupName) {
        ArrayList<String> numbers = new ArrayList<>();
        String number;
        ArrayList<String> contactInGroup = getContactByGroupID(groupID);
        // With no members, only a toast is shown and no activity starts.
        if (contactInGroup.isEmpty()){
            Toast.makeText(getActivity(),R.string.groups_is_empty,Toast.LENGTH_SHORT).show();
        }else {
            for (String contactName : contactInGroup) {
                // A contact with no phone number yields null here and is left out, as NewMessage
                // cannot send to a null number.
                number = getContactNumbers(contactName);
                if (number != null) {
                    numbers.add(number);
                }
            }
            HashMap<String, String> groupIdMap = new HashMap<>();
            groupIdMap.put("l" + groupID, groupName);
            Intent intent = new Intent(getActivity(), NewMessage.class);
            intent.putStringArrayListExtra("number", numbers);
            intent.putExtra("groupPhones", groupName);
            intent.putExtra("_idsForAllKinds_LOC", groupIdMap);
            startActivity(intent);
        }
    }
    /**
     * A tap looks up the tapped title in groupsAndId; when no id is found or it is empty, the tap
     * does nothing. Otherwise PhoneContacts opens with the group's name and id.
     */
    private void setClickOption() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String groupName;
                String groupID;
                groupName = list.getItemAtPosition(position).toString();
                groupID = groupsAndId.get(groupName);
                if (!TextUtils.isEmpty(groupID)) {
                    Intent intent = new Intent(getActivity(), PhoneContacts.class);
                    intent.putExtra("groupName", groupName);
                    intent.putExtra("groupID", groupID);
                    startActivity(intent);
                }
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only the task held in getAllGroups, which is the latest one started; a cancelled
        // AsyncTask skips onPostExecute, so showGroups does not run after destruction.
        getAllGroups.cancel(true);
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Both entries share group 1, which onContextItemSelected checks before switching on the
        // item id.
        menu.add(1, 1, 1, R.string.delete_group);
        menu.add(1, 2, 1, R.string.send_message);
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        // The menu info's position indexes the list's adapter to recover the long-pressed title.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        String selectedItem;
        if (item.getGroupId() == 1){
            selectedItem = (String) list.getItemAtPosition(info.position);
            switch(item.getItemId()){
                case 1:
                    deleteGroup(selectedItem);
                    refreshLocalGroup();
                    handled = true;
                    break;
                case 2:
                    sendSmsToGroup(groupsAndId.get(selectedItem),selectedItem);
                    handled = true;
                    break;
                default:
                    break;
            }
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        // The header acts like the "add group" menu entry.
        addGroupDialog();
    }

    public void showAccountListDialog()
    {
        // No row is checked at first (-1) and no item listener is set; the choice is read from the
        // list view when Done is pressed.
        AlertDialog.Builder builder =new AlertDialog.Builder(getActivity())  .setSingleChoiceItems(itemsAccountName, -1, null)
                .setTitle(R.string.AccountTypeTitle)
                .setPositiveButton(R.string.done, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        try
                        {
                            // If nothing is checked the position is -1; indexing the arrays then
                            // throws, the empty catch swallows it, and no account is saved or
                            // reloaded.
                            int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            // Row 0 is the phone book; its shown label is a string resource, so
                            // the stored name and type are set to phoneContactPackage instead.
                            if (selectedPosition==0)
                            {
                                SelectedAccountName = phoneContactPackage;
                                SelectedAccountType = phoneContactPackage;
                                // commit writes synchronously, so onCreateView sees the choice the
                                // next time it reads the preferences.
                                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("SelectedAccountName", SelectedAccountName).commit();
                                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("SelectedAccountType", SelectedAccountName).commit();
                            }
                            else
                            {
                                SelectedAccountName = itemsAccountName[selectedPosition];
                                SelectedAccountType = itemsAccountType[selectedPosition];
                                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("SelectedAccountName", SelectedAccountName).commit();
                                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("SelectedAccountType", SelectedAccountType).commit();
                            }
                            dialog.dismiss();
                            // An AsyncTask instance runs only once, so a fresh task is made for
                            // each reload.
                            getAllGroups = new GetAllGroups();
                            getAllGroups.execute();
                        }
                        catch (Exception e){}
                    }
                });
        builder.show();
    }
    public ArrayList<String> getLocalGroup() {
        final String[] GROUP_PROJECTION = new String[] {
                ContactsContract.Groups._ID,
                ContactsContract.Groups.TITLE,
                ContactsContract.Groups.ACCOUNT_NAME,
                ContactsContract.Groups.ACCOUNT_TYPE
        };
        // Retrieve all non-deleted groups of the selected account
        ContentResolver contentResolver = getActivity().getContentResolver();
        // Only ACCOUNT_NAME is filtered, not ACCOUNT_TYPE, and titles come back in ascending
        // order.
        Cursor cursor = contentResolver.query(
                ContactsContract.Groups.CONTENT_URI,
                GROUP_PROJECTION,
                ContactsContract.Groups.DELETED + "=0 AND " + ContactsContract.Groups.ACCOUNT_NAME+"=?",
                new String[]{SelectedAccountName},
                ContactsContract.Groups.TITLE + " ASC");

        groups = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String group = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.TITLE));
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups._ID));
                // Filling groupsAndId here is what lets taps, deletion and messaging turn a title
                // into an id.
                groupsAndId.put(group, id);
                groups.add(group);
            }
            cursor.close();
        }
        // The returned list is the same object now held in the groups field.
        return groups;
    }
    /**
     * Finds contacts whose display name equals name exactly and uses only the first row. Its phone
     * rows are read by CONTACT_ID. Returns null when no contact matches or it has no phone number.
     */
    public String getContactNumbers(String name) {
        String ret = null;
        ContentResolver cr = getActivity().getContentResolver();
        Cursor c =  cr.query(
                ContactsContract.Contacts.CONTENT_URI, null,
                ContactsContract.Contacts.DISPLAY_NAME + " = ?",
                new String[]{name}, null);
        if (c.moveToFirst()) {
            String contactId =
                    c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
            // contactId comes from the provider's _ID column and is concatenated straight into the
            // selection.
            Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                    null, null);
            // The last number of the contact wins
            while (phones.moveToNext()) {
                ret =
                        phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                int phoneType      =
                        phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                switch(phoneType) {
                    case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                        break;
                }
            }
            phones.close();
        }
        c.close();
        return ret;
    }
    /**
     * Returns the display names of group-membership data rows whose DATA1 equals the group id,
     * sorted by name. The id is concatenated into the selection, so it must be numeric.
     */
    public ArrayList<String> getContactByGroupID(String groupID) {

        ArrayList<String> contacts = new ArrayList<>();
        String contactName;

        // Membership rows carry the group id in DATA1 and the member's display name, so one query
        // yields the names.
        Cursor mCursor = getActivity().getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.Data.DATA1+"="+groupID,
                new String[]{ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE},
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

        while (mCursor.moveToNext()) {
            contactName = mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            contacts.add(contactName);
        }
        mCursor.close();
        return contacts;
    }

    /**
     * Binds the groups field as the background task left it; a null field would leave the adapter
     * with no items.
     */
    public void showGroups(){
        adapter = new ArrayAdapter<>(getActivity(), R.layout.items,R.id.list_item_title,groups);
        list = (ListView) layout.findViewById(R.id.listGroup);
        setClickOption();
        list.setAdapter(adapter);
        registerForContextMenu(list);
        list.setOnCreateContextMenuListener(this);
    }
    /**
     * Resolves the title through groupsAndId, deletes by that id, and reports through a toast. Any
     * exception is logged and reported as a failed delete. The list is refreshed on every path.
     */
    public void deleteGroup(String groupName){
        try {
            final String[] selectionArgs = new String[]{groupsAndId.get(groupName)};
            int deletedRows;
            Context ctx = getActivity().getApplicationContext();
            // The delete matches the listed group's id, so same-titled groups of other accounts
            // stay. Success is reported only when exactly one row was deleted.
            deletedRows = ctx.getContentResolver().delete(ContactsContract.Groups.CONTENT_URI, ContactsContract.Groups._ID + "=?", selectionArgs);
            if (deletedRows == 1) {
                Toast.makeText(ctx, getResources().getText(R.string.deleted), Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(ctx, getResources().getText(R.string.exception_delete_failed),Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            Log.v("Exception", e.getMessage(), e);
            Toast.makeText(getActivity().getApplicationContext(), getResources().getText(R.string.exception_delete_failed),Toast.LENGTH_LONG).show();
        }
        // Runs after success and failure alike, so the list always shows the provider's current
        // state.
        refreshLocalGroup();
    }
    /**
     * The dialog cannot be dismissed by back or outside taps; only Add or Cancel closes it.
     */
    private void addGroupDialog(){
        final EditText userInput;
        Context context = getActivity();
        View promptsView = LayoutInflater.from(context).inflate(R.layout.pop_add_group, null);
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(context);
        alertdialog.setView(promptsView);
        userInput = (EditText) promptsView.findViewById(R.id.editTextGroupName);
        alertdialog.setCancelable(false).setPositiveButton(getString(R.string.add),new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Trimming means input of only spaces counts as empty and triggers the
                        // toast instead of an insert.
                        String groupName = userInput.getText().toString().trim();
                        if (!TextUtils.isEmpty(groupName)) {
                            addGroup(groupName);
                            refreshLocalGroup();
                        }else{
                            Toast.makeText(getActivity(),getResources().getString(R.string.please_insert_group_name),Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
        alertdialog.create().show();
    }
    /**
     * Builds a one-operation batch inserting the title with the selected account's name and type;
     * for the phone book both come from phoneContactPackage. Failures are only logged, and the
     * caller refreshes the list either way.
     */
    private void addGroup(String newGroupName) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // Insert the new group under the selected account
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Groups.CONTENT_URI)
                .withValue(ContactsContract.Groups.TITLE, newGroupName)
                .withValue(ContactsContract.Groups.ACCOUNT_NAME,SelectedAccountName)
                .withValue(ContactsContract.Groups.ACCOUNT_TYPE, SelectedAccountType)
                .build());
        try {
            getActivity().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        }
        catch(Exception e) {
            Log.e("Error", e.toString());
        }
    }
    /**
     * Inner class, so it reads and writes the fragment's fields: doInBackground runs on a worker
     * thread and onPostExecute on the main thread.
     */
    class GetAllGroups extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        /** Load the groups of the selected account from the contacts provider **/
        @Override
        protected Void doInBackground(Void... args) {
            // getLocalGroup has already stored its list in groups; this assignment sets the same
            // list again.
            groups = getLocalGroup();
            return null;
        }
        /** Fill the list with the loaded groups and hide the progress bar **/
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            showGroups();
            // Hidden once the first load finishes; nothing shown here makes it visible again.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
