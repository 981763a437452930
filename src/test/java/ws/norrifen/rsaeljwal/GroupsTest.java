/*
 * Drives the main screen's groups tab under Robolectric for a user whose login is stored in shared
 * preferences. The tests cover adding a group through the header dialog, deleting and sending from
 * a row's context menu, and opening a group's members to add contacts from a picker. Each test
 * seeds contacts and groups through TestEnv before calling groupsTab, because the tab reads them
 * on its first load. groupsTab also sets the host and tab fields that the other helpers use, so it
 * must run first.
 */
package ws.norrifen.rsaeljwal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /**
     * Set by groupsTab and null until then. addThroughDialog reads tab, and the tests read host.
     */
    private _NorrifenActivity host;
    private Fragment tab;

    @Before
    public void setUp() {
        // commit writes the credentials synchronously, so they are in place before any activity
        // built later reads them.
        TestEnv.setUp().getSharedPreferences("userlogin", Context.MODE_PRIVATE).edit()
                .putString("username", "966500000001").putString("password", "123456").commit();
    }

    /** The main screen's groups tab, tapped on the action bar, its first load done. */
    private ListView groupsTab() {
        host = Robolectric.setupActivity(_NorrifenActivity.class);
        // Index 2 of the action bar tabs is the groups page, the _Group class in MainScreenTest's
        // table.
        tab = TestEnv.tapTab(host, 2);
        final ListView list = (ListView) tab.getView().findViewById(R.id.listGroup);
        // The adapter appears only once the first load is done, so the list is returned only after
        // the wait succeeds; otherwise the assertion fails the test.
        assertTrue(TestEnv.waitFor(() -> list.getAdapter() != null));
        return list;
    }

    private static List<Object> rows(ListView list) {
        List<Object> rows = new ArrayList<Object>();
        // Reads the adapter rather than the laid-out children, so rows outside the visible area
        // count too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i));
        }
        return rows;
    }

    /** Long press on a row, then the context menu's item at that index (0 delete, 1 send). */
    private static void contextMenu(ListView list, int row, int item) {
        // Gives the list a size so its child views exist; without a layout getChildAt has no row
        // view to press.
        list.layout(0, 0, 480, 800);
        list.showContextMenuForChild(list.getChildAt(row));
        // The context menu is shown as an alert dialog, so the latest alert is the menu just
        // opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private void addThroughDialog(String name) {
        tab.getView().findViewById(R.id.header).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextGroupName)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main thread, so the toast or the reloaded list is in place
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aGroupAddedThroughTheDialogAppearsAnEmptyNameIsRefusedAndDeletingRemovesOnlyIt() {
        // A same-titled group under another account, which the delete below must leave alone.
        TestEnv.addGroup("Family", "me@gmail.com");
        ListView list = groupsTab();
        // A name of spaces only is refused with a toast, and nothing is added.
        addThroughDialog("  ");
        assertEquals(host.getString(R.string.please_insert_group_name), ShadowToast.getTextOfLatestToast());
        addThroughDialog("Family");
        assertEquals(Arrays.asList("Family"), rows(list));
        // Added under the phone book account, of its type
        Cursor added = host.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
                new String[] { ContactsContract.Groups.ACCOUNT_TYPE }, ContactsContract.Groups.ACCOUNT_NAME + "=?",
                new String[] { "vnd.sec.contact.phone" }, null);
        assertTrue(added.moveToFirst() && "vnd.sec.contact.phone".equals(added.getString(0)));
        added.close();
        // Row 0, menu item 0: delete.
        contextMenu(list, 0, 0);
        assertEquals(Arrays.asList(), rows(list));
        assertEquals(host.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        // The same-titled group of another account stays.
        Cursor left = host.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
                new String[] { ContactsContract.Groups.ACCOUNT_NAME }, ContactsContract.Groups.TITLE + "=?",
                new String[] { "Family" }, null);
        // Exactly one row must remain; a false moveToNext shows that the phone book copy is gone
        // and the other account's copy is kept.
        assertTrue(left.moveToFirst() && "me@gmail.com".equals(left.getString(0)) && !left.moveToNext());
        left.close();
    }

    @Test
    public void phoneContactsAddsTwoContactsPickedInContactsToAddAcrossASearch() {
        // Only Sami goes into Work, so the picker should offer the other contacts that have
        // numbers.
        long sami = TestEnv.addContact("Sami", "0501111111");
        TestEnv.addContact("Mona", "0502222222");
        TestEnv.addContact("Ali", "0503333333");
        // This contact has no number and is expected in neither list.
        TestEnv.addContact("Nophone");
        TestEnv.addGroup("Work", "vnd.sec.contact.phone", sami);
        ListView groups = groupsTab();
        // Tapping the group starts PhoneContacts, whose intent is taken from the host's queue and
        // built here.
        shadowOf(groups).performItemClick(0);
        PhoneContacts members = Robolectric.buildActivity(PhoneContacts.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("Sami"), rows((ListView) members.findViewById(R.id.listGroup)));

        // Menu item 0 starts ContactsToAdd for a result, so its intent is read from the for-result
        // queue.
        shadowOf(members).clickMenuItem(0);
        Intent pick = shadowOf(members).getNextStartedActivityForResult().intent;
        ContactsToAdd picker = Robolectric.buildActivity(ContactsToAdd.class, pick).setup().get();
        final ListView choices = (ListView) picker.findViewById(R.id.lv_add_contact_to_group);
        // Sami is already a member and Nophone has no number, so neither is offered, and the rest
        // come in name order.
        assertEquals(Arrays.asList("Ali", "Mona"), rows(choices));
        // Ali checked, then a search that leaves Mona alone in the first row, and Mona checked
        choices.setItemChecked(0, true);
        ((EditText) picker.findViewById(R.id.addToContactAutoComplete)).setText("Mo");
        // The filtered rows may arrive later, so they are polled.
        assertTrue(TestEnv.waitFor(() -> rows(choices).equals(Arrays.asList("Mona"))));
        // Ticks are kept per row position and the search clears them, so Mona in row 0 starts
        // unticked; the Ali tick must survive elsewhere for the final list to include Ali.
        assertTrue(!choices.isItemChecked(0));
        choices.setItemChecked(0, true);
        picker.findViewById(R.id.addToContactSaveButton).performClick();
        // Hands the picker's result to PhoneContacts as the system would, after which its list
        // must show both additions.
        shadowOf(members).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(Arrays.asList("Ali", "Mona", "Sami"), rows((ListView) members.findViewById(R.id.listGroup)));
    }

    @Test
    public void sendingToAGroupOfTheChosenAccountOpensNewMessageWithItsMembersNumbers() {
        // Registers a Google account so that the account dialog can offer it.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("me@gmail.com", "com.google"));
        long ali = TestEnv.addContact("Ali", "0551112222");
        long mona = TestEnv.addContact("Mona", "0503334444");
        // A member without a phone number is left out of the numbers
        TestEnv.addGroup("Friends", "me@gmail.com", ali, mona, TestEnv.addContact("Nophone"));
        final ListView list = groupsTab();
        // Friends lives under the Google account, so the phone book view starts empty.
        assertEquals(Arrays.asList(), rows(list));

        // The account menu item, then the Google account in its dialog
        shadowOf(host).clickMenuItem(1);
        AlertDialog accounts = ShadowAlertDialog.getLatestAlertDialog();
        // Position 1 of the dialog's list is the Google account; ticking it and pressing OK
        // switches the tab to that account.
        accounts.getListView().setItemChecked(1, true);
        accounts.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestEnv.waitFor(() -> rows(list).equals(Arrays.asList("Friends"))));

        // Clears close-guard errors from earlier work, so the check below counts only the send's
        // lookups.
        ShadowCloseGuard.reset();
        // Row 0, menu item 1: send.
        contextMenu(list, 0, 1);
        // The members' lookups leave no cursor open
        assertEquals(0, ShadowCloseGuard.getErrors().size());
        Intent message = shadowOf(host).getNextStartedActivity();
        assertEquals(NewMessage.class.getName(), message.getComponent().getClassName());
        // The numbers follow member order, and Nophone contributes none.
        assertEquals(Arrays.asList("0551112222", "0503334444"), message.getStringArrayListExtra("number"));
    }
}
