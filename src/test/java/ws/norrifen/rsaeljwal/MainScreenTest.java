/*
 * Exercises the main activity's four tabs and the screens it opens. Covered are the thread list
 * built from rows stored through DataBaseAdapter, the recipients tab and its action bar search,
 * the contacts permission request, deleting threads and scheduled messages against the
 * stubs.ApiServer server, and MessageSummary with its pages, voice playback and receivers. setUp
 * stores the login and creates the adapter, and message() writes rows straight into it, so each
 * test seeds data before starting the activity that reads it. The helpers threads, row, names and
 * page only read views; search also types into the SearchView and runs the main looper.
 */
package ws.norrifen.rsaeljwal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.ApiServer;
import ws.norrifen.rsaeljwal.util.DataBaseAdapter;
import ws.norrifen.rsaeljwal.util.allSectionObject;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Login user; every seeded message is stored under this number.
     */
    private static final String USER = "966500000001";
    private DataBaseAdapter db;

    @Before
    public void setUp() {
        Context app = TestEnv.setUp();
        app.getSharedPreferences("userlogin", Context.MODE_PRIVATE).edit()
                .putString("username", USER).putString("password", "123456").commit();
        // Opened and closed around each use in the tests.
        db = new DataBaseAdapter(app);
    }

    /** One message row as NewMessage.checkResponse stores it: a send date "0" (now) or a day; the Riyadh submit time. */
    private long message(String md5, String title, String text, String sendDate, String submitted, String deleteKey) {
        db.open();
        // The send-date field is the part that changes between calls, the delete key is passed
        // twice, and the title is the thread's shown name. md5 groups rows into threads, and the
        // final 1 is the text type, against 2 for the voice row further down.
        long id = db.insertMessage(USER, text, "01/01/2026", "10:00 AM", sendDate, "10:0," + sendDate, deleteKey,
                "966544444444", "NORRIFEN", "", deleteKey, "NORRIFEN", "966544444444", title, md5, "966544444444", "",
                submitted, 1);
        db.close();
        return id;
    }

    /**
     * A submit time on each side of the present: PAST goes with send date "0" and FUTURE with a
     * 2099 date, so one of each gives one sent and one later row.
     */
    private static final String PAST = "2020-01-01 10:00:00", FUTURE = "2099-01-01 10:00:00";

    private ListView threads(_NorrifenActivity main) {
        return (ListView) main.findViewById(R.id.listviewMessageDetail);
    }

    private String row(ListView list, int position, int id) {
        // Builds the row view directly from the adapter, so it works for rows that are not laid
        // out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Header rows are other types and are skipped, so only named entries are listed.
            if (list.getItemAtPosition(i) instanceof allSectionObject) {
                names.add(((allSectionObject) list.getItemAtPosition(i)).getName());
            }
        }
        return names;
    }

    @Test
    public void mainScreenShowsFourTabsAndTheThreadsWithTheirCounts() {
        // Two rows of thread a and one of thread b make two threads.
        message("a", "Ali", "hello", "0", PAST, "k1");
        message("a", "Ali", "later one", "1 Jan 2099", FUTURE, "k2");
        message("b", "Family", "hi all", "0", PAST, "k3");
        TestEnv.addContact("Ahmed", "0501111111");
        TestEnv.addContact("Sara", "0502222222");
        _NorrifenActivity main = Robolectric.setupActivity(_NorrifenActivity.class);
        assertEquals(4, main.getSupportActionBar().getTabCount());
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            assertNotNull(tab.getView());
        }
        ListView list = threads(main);
        assertEquals(2, list.getCount());
        // Family is first; row 1 is Ali, whose count line joins "1 sent" and "1 later" from the
        // string resources with a comma.
        assertEquals("Family", row(list, 0, R.id.row_thread_receiver));
        assertEquals("1 " + main.getString(R.string.sent) + ",1 " + main.getString(R.string.later),
                row(list, 1, R.id.row_thread_count));
        // clickMenuItem must report the item as handled, and the item must start NewMessage.
        assertTrue(shadowOf(main).clickMenuItem(R.id.new_message));
        assertEquals(NewMessage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The recipients tab, reloaded once the settings tab stored the online groups, searched from the action bar
        ListView recipients = (ListView) main.findViewById(R.id.add_contact_to_send_messageListView);
        // Contact entries join the name and number with a newline, while groups appear by title
        // alone.
        assertTrue(TestEnv.waitFor(() -> names(recipients).containsAll(Arrays.asList("Family", "Sara\n0502222222"))));
        // Typing without submitting already filters the recipients.
        search(main, "Ahm", false);
        assertEquals(Arrays.asList("Ahmed\n0501111111"), names(recipients));
    }

    /** Types the text into the action bar's search field, with the search key when submit; returns the page then shown. */
    private static int search(_NorrifenActivity main, String text, boolean submit) {
        ((SearchView) MenuItemCompat.getActionView(shadowOf(main).getOptionsMenu().findItem(R.id.action_search)))
                .setQuery(text, submit);
        // Runs the filter and any page change posted to the main thread before the pager is read.
        ShadowLooper.idleMainLooper();
        return ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem();
    }

    @Test
    public void eachTabTappedOnTheActionBarStaysShown() {
        TestEnv.addContact("Ahmed", "0501111111");
        TestEnv.addContact("Sara", "0502222222");
        _NorrifenActivity main = Robolectric.setupActivity(_NorrifenActivity.class);
        Class<?>[] pages = { _MessageManagment.class, AddContactToSendMessageFragment.class, _Group.class, _Settings.class };
        // Taps the tabs out of order; pages[position] is the fragment class expected at each
        // index.
        for (int position : new int[] { 2, 3, 0, 1 }) {
            assertEquals(pages[position], TestEnv.tapTab(main, position).getClass());
        }
        // A text typed on the groups tab moves to the recipients and filters; with it left in the field, tabs stay
        ListView recipients = (ListView) main.findViewById(R.id.add_contact_to_send_messageListView);
        assertTrue(TestEnv.waitFor(() -> names(recipients).contains("Sara\n0502222222")));
        TestEnv.tapTab(main, 2);
        // Returns 1: typing on the groups tab, index 2, switches the pager to the recipients page.
        assertEquals(1, search(main, "Ahm", false));
        assertEquals(Arrays.asList("Ahmed\n0501111111"), names(recipients));
        // The text stays in the search field, and tapping tabs must still land on each page
        // instead of snapping back to the recipients.
        for (int position : new int[] { 3, 0, 2 }) {
            assertEquals(pages[position], TestEnv.tapTab(main, position).getClass());
        }
        // The groups tab's own Add group item opens its dialog.
        assertTrue(shadowOf(main).clickMenuItem(0));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editTextGroupName));
        // The search key on the same text, from another tab, shows the results again.
        TestEnv.tapTab(main, 3);
        // Submitting the unchanged text from the settings tab, index 3, moves to the recipients
        // page again.
        assertEquals(1, search(main, "Ahm", true));
        assertEquals(Arrays.asList("Ahmed\n0501111111"), names(recipients));
    }

    @Test
    public void contactsLoadOnceTheUserGrantsTheRecipientsTabItsPermission() {
        TestEnv.addContact("Sara", "0502222222");
        // READ_CONTACTS is denied at start, so the activity asks for it and the recipients list
        // stays empty.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        _NorrifenActivity main = Robolectric.setupActivity(_NorrifenActivity.class);
        ListView recipients = (ListView) main.findViewById(R.id.add_contact_to_send_messageListView);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertTrue(names(recipients).isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The permission is granted in the shadow app first, so the reload that follows the
        // callback can read contacts; the callback is then called directly, as the system would
        // call it.
        main.onRequestPermissionsResult(1, asked, new int[] { PackageManager.PERMISSION_GRANTED });
        assertTrue(TestEnv.waitFor(() -> names(recipients).contains("Sara\n0502222222")));
    }

    @Test
    public void deletingAThreadCancelsItsScheduledMessageOnTheServer() {
        message("a", "Ali", "hello", "0", PAST, "k1");
        message("a", "Ali", "later one", "1 Jan 2099", FUTURE, "k2");
        // Only the later message's delete key is registered as scheduled on the server, so
        // deleting the thread must cancel it there.
        ApiServer.schedule("k2", USER, 3, false);
        _NorrifenActivity main = Robolectric.setupActivity(_NorrifenActivity.class);
        ListView list = threads(main);
        // A long press selects the thread, the delete view acts on the selection, and the alert
        // confirms.
        list.getChildAt(0).performLongClick();
        main.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestEnv.waitFor(() -> list.getCount() == 0));
        // Both the balance and the empty schedule show that the stub handled the cancel for k2.
        assertEquals(103, ApiServer.account(USER).balance());
        assertTrue(ApiServer.scheduled().isEmpty());
    }

    @Test
    public void aCancelReplyThatArrivesAfterTheMainScreenIsLeftStillDeletesTheRow() {
        message("a", "Ali", "later one", "1 Jan 2099", FUTURE, "k2");
        ApiServer.schedule("k2", USER, 1, false);
        ActivityController<_NorrifenActivity> screen = Robolectric.buildActivity(_NorrifenActivity.class).setup();
        threads(screen.get()).getChildAt(0).performLongClick();
        screen.get().findViewById(R.id.delete).performClick();
        // The activity is destroyed while the lock is held, so the cancel reply can only arrive
        // after the screen is gone.
        synchronized (System.getProperties().get("stubs.ApiServer")) { // holds the reply back
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The progress dialog shows that the request is under way before the screen is left.
            assertTrue(TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog));
            screen.pause().stop().destroy();
        }
        // Once the lock is released, the late reply must still remove thread a's row from the
        // database, with no screen left to show it.
        assertTrue(TestEnv.waitFor(() -> {
            db.open();
            Cursor rows = db.getAllThreadMSG("a");
            int count = rows.getCount();
            rows.close();
            db.close();
            return count == 0;
        }));
        // Runs the callbacks the late reply posted, so they execute within this test against the
        // destroyed activity.
        ShadowLooper.idleMainLooper();
    }

    /** A page of the summary's pager (child 0 is the tab strip). */
    private static ListView page(MessageSummary summary, int index) {
        // Pages follow the strip in order, so index 0 is the sent page and index 1 the later page.
        return (ListView) ((ViewGroup) summary.findViewById(R.id.pager)).getChildAt(index + 1);
    }

    @Test
    public void summarySplitsSentAndLaterAndDeletesAScheduledMessage() {
        message("a", "Ali", "hello", "0", PAST, "k1");
        message("a", "Ali", "later one", "1 Jan 2099", FUTURE, "k2");
        ApiServer.schedule("k2", USER, 1, false);
        _NorrifenActivity main = Robolectric.setupActivity(_NorrifenActivity.class);
        // Tapping the thread queues MessageSummary, which is then built from that intent.
        shadowOf(threads(main)).performItemClick(0);
        MessageSummary summary = Robolectric.buildActivity(MessageSummary.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView sent = page(summary, 0), later = page(summary, 1);
        assertEquals(1, sent.getCount());
        assertEquals(1, later.getCount());
        later.getChildAt(0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // the context menu's delete
        // Confirms the delete; the later page must empty, while the sent page keeps its row and
        // the server schedule clears.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestEnv.waitFor(() -> later.getAdapter().getCount() == 0));
        assertEquals(1, sent.getAdapter().getCount());
        assertTrue(ApiServer.scheduled().isEmpty());
    }

    @Test
    public void playingAVoiceMessageAgainReleasesTheFirstPlayer() throws Exception {
        File voice = File.createTempFile("voice", ".3gp");
        // Gives the temporary file a media entry with a 1000 ms duration, so the shadow player can
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Keeps each MediaPlayer in creation order, so the two plays can be told apart.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        db.open();
        // Type 2 with the file path as the text makes this row a voice message.
        long id = db.insertMessage(USER, voice.getPath(), "01/01/2026", "10:00 AM", "0", "10:0,0", "k1",
                "966544444444", "NORRIFEN", "", "k1", "NORRIFEN", "966544444444", "Ali", "a", "966544444444", "",
                PAST, 2);
        db.close();
        MessageSummary summary = Robolectric.buildActivity(MessageSummary.class, new Intent()
                .putExtra("md5", "a").putExtra("_idMSG", (int) id).putExtra("appearName", "Ali")).setup().get();
        // Plays twice through the long-press menu, whose item 3 plays.
        for (int i = 0; i < 2; i++) {
            page(summary, 0).getChildAt(0).performLongClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // play
        }
        assertEquals(2, players.size());
        // The first player is released (END) by the time the second is started.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
    }

    @Test
    public void receiversOfAMessageByKindAndALongPressOnTheNumberOpensNewMessage() {
        // The title lists the receivers, and the rows inserted below describe each of them.
        long id = message("a", "Friends,Family,966544444444", "hello", "0", PAST, "k1");
        db.open();
        // insertReciversGroups returns the row id that links Omar as a stored child of Friends.
        long local = db.insertReciversGroups("5", "Friends", 1, id);
        db.insertReciversGroupsChild("Omar", local, "966533333333");
        db.insertReciversGroups("11", "Family", 2, id);
        db.insertReciversGroups("c1", "Unknown\n966544444444", 3, id);
        db.close();
        MessageSummary summary = Robolectric.buildActivity(MessageSummary.class, new Intent()
                .putExtra("md5", "a").putExtra("_idMSG", (int) id).putExtra("appearName", "Friends")).setup().get();
        summary.findViewById(R.id.btnReceiverForward).performClick();
        MessageContacts contacts = Robolectric.buildActivity(MessageContacts.class,
                shadowOf(summary).getNextStartedActivity()).setup().get();
        ListView list = (ListView) contacts.findViewById(R.id.listGroup);
        // One row per receiver in insert order, with Family second.
        assertEquals(3, list.getCount());
        assertEquals("Family", row(list, 1, R.id.list_item_title));
        // Friends opens ContactsInGroup, which shows its stored child with name and number.
        shadowOf(list).performItemClick(0);
        ContactsInGroup members = Robolectric.buildActivity(ContactsInGroup.class,
                shadowOf(contacts).getNextStartedActivity()).setup().get();
        ListView memberList = (ListView) members.findViewById(R.id.listGroup);
        assertEquals("Omar\n966533333333", row(memberList, 0, R.id.list_item_title));
        // A long press on the number row, then OK, starts NewMessage addressed to that number.
        list.getChildAt(2).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent newMessage = shadowOf(contacts).getNextStartedActivity();
        assertEquals(NewMessage.class.getName(), newMessage.getComponent().getClassName());
        assertEquals("966544444444", newMessage.getStringExtra("receiversNumbers"));
    }
}
