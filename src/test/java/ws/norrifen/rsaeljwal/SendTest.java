/*
 * Drives message sending end to end under Robolectric against the stubs.ApiServer server. Covered
 * are NewMessage with typed numbers, its refusals, sender choice, scheduling, voice messages, and
 * receivers chosen through AddContactToSendMessage, BrowseOnlineGroup or the main screen's
 * recipients tab. setUp stores the login, a default sender and the user's phone number row. Each
 * test builds activities by hand and passes started intents along with next() and receiveResult.
 * It then checks what the stub received through lastSent and what was stored through stored().
 * Each next() call takes one intent from the shadow's queue of started activities, so calls must
 * match the screens actually opened.
 */
package ws.norrifen.rsaeljwal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.ApiServer;
import ws.norrifen.rsaeljwal.util.DataBaseAdapter;
import ws.norrifen.rsaeljwal.util.allSectionObject;

@RunWith(RobolectricTestRunner.class)
public class SendTest {

    /**
     * The user whose balance, sent requests and stored messages every check reads.
     */
    private static final String MOBILE = "966500000001";
    private Context app;

    @Before
    public void setUp() {
        app = TestEnv.setUp();
        app.getSharedPreferences("userlogin", Context.MODE_PRIVATE).edit().putString("username", MOBILE)
                .putString("password", "123456").putString("Sender", "NORRIFEN").commit();
        // As PhoneNumber stores it: numbers of 9 digits get the country code.
        DataBaseAdapter db = new DataBaseAdapter(app).open();
        // Country code 966 and the nine-digit local part; a typed local number such as 0522222222
        // is expected to go out as 966522222222.
        db.insertPhoneNumber(MOBILE, "Saudi Arabia", "966", "500000001");
        db.close();
    }

    private NewMessage newMessage(String text, String extraNumbers) {
        NewMessage screen = Robolectric.buildActivity(NewMessage.class, new Intent()).setup().get();
        // null leaves the message field empty, for the refusal and voice tests.
        if (text != null) {
            ((EditText) screen.findViewById(R.id.etMessage)).setText(text);
        }
        ((EditText) screen.findViewById(R.id.etExtraPhoneNumber)).setText(extraNumbers);
        return screen;
    }

    private static Intent next(Activity activity) {
        // A one-element array lets the lambda hand the intent out; the wait's result is ignored,
        // so the return is null if nothing was started.
        Intent[] started = new Intent[1];
        TestEnv.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void sendAndReachMainScreen(NewMessage screen, int button) {
        screen.findViewById(button).performClick();
        // A successful send ends by starting the main screen, and this asserts that before any
        // server check.
        assertEquals(_NorrifenActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    /** The user's stored messages: text, send date, delete key, type, then each receiver as "key|name|kind". */
    private List<List<String>> stored() {
        DataBaseAdapter db = new DataBaseAdapter(app).open();
        List<List<String>> messages = new ArrayList<List<String>>();
        Cursor m = db.getMessages(MOBILE);
        // The first pass reads the cursor where getMessages leaves it, taken as its first row, and
        // each later pass advances with moveToNext.
        for (boolean row = m.getCount() > 0; row; row = m.moveToNext()) {
            List<String> message = new ArrayList<String>(Arrays.asList(m.getString(0), m.getString(6), m.getString(9), m.getString(10)));
            // Column 7 is the id that links the message to its receiver rows.
            Cursor r = db.getAllReciversGroups(m.getInt(7));
            while (r.moveToNext()) {
                // Column 4 is the key, 0 the name and 1 the kind, giving entries such as
                // c1|Unknown\n966511111111|3.
                message.add(r.getString(4) + "|" + r.getString(0) + "|" + r.getInt(1));
            }
            r.close();
            messages.add(message);
        }
        m.close();
        db.close();
        return messages;
    }

    /** Opens the sender list, fetched anew from the server for the current mode, and picks that entry. */
    private static void chooseSender(NewMessage screen, int position) {
        // Both static caches on _Settings are cleared, because a list left over from an earlier
        // test or mode would be shown without asking the server.
        _Settings.senders = null;
        _Settings.voiceMessageSenders = null;
        screen.findViewById(R.id.new_message_from_layout).performClick();
        // The latest alert is the sender list once the reply is in (the progress dialog has no list).
        assertTrue(TestEnv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null));
        ListView senders = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Clicks through the ListView with the row's own view, so the dialog's item listener
        // fires.
        senders.performItemClick(senders.getAdapter().getView(position, null, senders), position, position);
    }

    private static Map<String, Object> lastSent() {
        List<Map<String, Object>> sent = ApiServer.sent();
        // The most recent request the stub received; this throws if nothing was sent.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void aTextToTwoTypedNumbersIsSentChargedAndStored() {
        sendAndReachMainScreen(newMessage("Hello there", "966511111111,0522222222"), R.id.btnSendMessage);
        // 98 is the stub account's balance after this two-number text.
        assertEquals(98, ApiServer.account(MOBILE).balance());
        // The local 0522222222 goes out with 966 in place of its leading 0, and the stub lists it
        // first.
        assertEquals(Arrays.asList("966522222222", "966511111111"), lastSent().get("numbers"));
        List<String> thread = stored().get(0);
        // Send date "0" for an immediate message, the same delete key the server received, and
        // type "1" for text.
        assertEquals(Arrays.asList("Hello there", "0", lastSent().get("deleteKey"), "1"), thread.subList(0, 4));
        // Typed numbers are stored as kind 3 Unknown receivers with keys c1 and c2, keeping each
        // number as typed.
        assertTrue(thread.containsAll(Arrays.asList("c1|Unknown\n966511111111|3", "c2|Unknown\n0522222222|3")));
    }

    @Test
    public void anEmptyMessageATooShortExtraNumberAndAnUnsendableCharacterAreRefused() {
        NewMessage screen = newMessage(null, "966511111111");
        screen.findViewById(R.id.btnSendMessage).performClick();
        EditText message = (EditText) screen.findViewById(R.id.etMessage);
        // The empty message is refused on its own field, with no request made.
        assertEquals(app.getString(R.string.please_insert_message), String.valueOf(message.getError()));
        // Eight digits is too short for an extra number, so the field gets an error.
        screen = newMessage("Hi", "12345678");
        screen.findViewById(R.id.btnSendMessage).performClick();
        EditText extra = (EditText) screen.findViewById(R.id.etExtraPhoneNumber);
        assertEquals(app.getString(R.string.extra_num_wrong), String.valueOf(extra.getError()));
        newMessage("5\u20ac", "966511111111").findViewById(R.id.btnSendMessage).performClick();
        // The euro sign cannot be sent, and the toast names the offending character in
        // parentheses.
        assertEquals(app.getString(R.string.check_this_letter) + " (\u20ac) ", ShadowToast.getTextOfLatestToast());
        assertTrue(ApiServer.sent().isEmpty());
        // Refused for the balance; the number cut from the field is not sent on the next try.
        ApiServer.account(MOBILE).setBalance(1);
        // Two numbers against a balance of 1 are refused once the server replies.
        screen = newMessage("Hi", "966511111111,966522222222");
        screen.findViewById(R.id.btnSendMessage).performClick();
        String low = app.getString(R.string.your_balance_is_not_enough);
        assertTrue(TestEnv.waitFor(() -> low.equals(ShadowToast.getTextOfLatestToast())));
        extra = (EditText) screen.findViewById(R.id.etExtraPhoneNumber);
        // Only the second number is left; the retry must send what the field now holds, not the
        // earlier attempt.
        extra.setText("966522222222");
        sendAndReachMainScreen(screen, R.id.btnSendMessage);
        assertEquals(Arrays.asList("966522222222"), lastSent().get("numbers"));
    }

    @Test
    public void aSenderTheAccountLacksIsRefusedAndOneFromItsListIsAccepted() {
        // OTHER is not among the stub account's senders, so the first send is refused.
        app.getSharedPreferences("userlogin", Context.MODE_PRIVATE).edit().putString("Sender", "OTHER").commit();
        NewMessage screen = newMessage("Hi", "966511111111");
        screen.findViewById(R.id.btnSendMessage).performClick();
        String refused = app.getString(R.string.sender_name_is_not_defined);
        assertTrue(TestEnv.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast())));
        // Entry 1 of the fetched list is expected to be SHOP, as checked below.
        chooseSender(screen, 1);
        sendAndReachMainScreen(screen, R.id.btnSendMessage);
        assertEquals("SHOP", lastSent().get("sender"));
    }

    @Test
    public void aScheduledTextKeepsItsSendDateAndADeleteKeyTheServerHolds() {
        NewMessage screen = newMessage("Later", "966511111111");
        screen.findViewById(R.id.timeToggleBtn).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.DatePicker)).updateDate(2030, 2, 15);
        ((TimePicker) picker.findViewById(R.id.TimePicker)).setCurrentHour(10);
        picker.findViewById(R.id.SetDateTime).performClick();
        sendAndReachMainScreen(screen, R.id.btnSendMessage);
        // DatePicker months start at zero, so 2 is March: the server gets 3/15/2030 and the stored
        // row keeps 15 Mar 2030.
        assertEquals("3/15/2030", lastSent().get("dateSend"));
        List<String> thread = stored().get(0);
        assertEquals("15 Mar 2030", thread.get(1));
        // The stored delete key must be one the server holds as scheduled, so a later delete can
        // cancel it.
        assertTrue(ApiServer.scheduled().contains(thread.get(2)));
    }

    @Test
    public void aVoiceMessageFromTextAndGenderIsSentAndStoredAsType2() {
        NewMessage screen = newMessage(null, "966511111111");
        screen.findViewById(R.id.voiceMessasge).performClick();
        // The same VoiceActivity intent serves both builds below and receives the final result.
        Intent voice = next(screen);
        // Recording returns the file it wrote into.
        VoiceActivity recorder = Robolectric.buildActivity(VoiceActivity.class, voice).setup().get();
        // The first press starts recording and the second stops it, after which the result names
        // the written file.
        recorder.findViewById(R.id.btnRecord).performClick();
        recorder.findViewById(R.id.btnRecord).performClick();
        Intent recorded = shadowOf(recorder).getResultIntent();
        assertTrue(recorded.getBooleanExtra("isRecordOrSelected", false));
        assertTrue(recorded.getStringExtra("Path").startsWith(app.getFilesDir().getAbsolutePath()));
        // A second VoiceActivity takes text and a gender instead of a recording.
        VoiceActivity text = Robolectric.buildActivity(VoiceActivity.class, voice).setup().get();
        ((EditText) text.findViewById(R.id.etVoiceText)).setText("Hello voice");
        text.findViewById(R.id.rbFemale).performClick();
        text.findViewById(R.id.btnVoiceDone).performClick();
        shadowOf(screen).receiveResult(voice, Activity.RESULT_OK, shadowOf(text).getResultIntent());
        // With a voice message ready, the text send button is hidden and the voice one is used.
        assertFalse(screen.findViewById(R.id.btnSendMessage).isShown());
        // Back from the recipient picker keeps voice mode; a voice sender chosen from the list is sent.
        screen.findViewById(R.id.btnAddReciever).performClick();
        // A cancelled picker returns no data, and voice mode must stay.
        shadowOf(screen).receiveResult(next(screen), Activity.RESULT_CANCELED, null);
        assertTrue(screen.findViewById(R.id.btnSendViceMessage).isShown());
        chooseSender(screen, 0);
        sendAndReachMainScreen(screen, R.id.btnSendViceMessage);
        // Voice messages draw on the separate voice balance.
        assertEquals(19, ApiServer.account(MOBILE).voiceBalance());
        assertTrue(ShadowToast.showedToast("Sent"));
        // rbFemale gives voiceType "2", the typed text goes out as the message text, and the
        // chosen sender is NORRIFEN.
        assertEquals(Arrays.asList(true, "2", "Hello voice", "NORRIFEN"), Arrays.asList(lastSent().get("voice"),
                lastSent().get("voiceType"), lastSent().get("text"), lastSent().get("sender")));
        assertEquals(Arrays.asList("Hello voice", "2"), Arrays.asList(stored().get(0).get(0), stored().get(0).get(3)));
    }

    /**
     * Finds the first named row with that name, skipping headers; the test fails if there is none.
     */
    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof allSectionObject && ((allSectionObject) item).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void check(ListView list, String name) {
        int i = row(list, name);
        // Clicks the checkbox of a freshly built row view, so the tick must be recorded in the
        // adapter's data rather than only in that view.
        list.getAdapter().getView(i, null, list).findViewById(R.id.checkBox).performClick();
    }

    private static ListView loaded(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.add_contact_to_send_messageListView);
        // Loading can finish after setup, so the list is returned only once it has rows.
        assertTrue(TestEnv.waitFor(() -> list.getAdapter() != null && list.getCount() > 0));
        return list;
    }

    @Test
    public void thePickerReturnsAGroupAContactAndBrowsedOnlineMembersToNewMessage() {
        long ali = TestEnv.addContact("Ali", "966544444444");
        // Mona has two numbers, so ticking her opens a number-choice dialog.
        long mona = TestEnv.addContact("Mona", "966555555555", "966566666666");
        long friends = TestEnv.addGroup("Friends", "vnd.sec.contact.phone", ali);
        ApiServer.addMember("11", "Omar", "966577777777");
        DataBaseAdapter db = new DataBaseAdapter(app).open();
        // Online group 11 is stored locally, and the stub supplies its members when it is browsed.
        db.insertOnlineGroup(MOBILE, "Family", "11", 3);
        db.close();

        NewMessage screen = newMessage("To all", "");
        AddContactToSendMessage picker = openPicker(screen);
        ListView list = loaded(picker);
        // The action bar's search narrows the lists by name.
        EditText search = (EditText) picker.getWindow().getDecorView().findViewById(R.id.search_src_text);
        search.setText("mo");
        assertEquals(4, list.getCount()); // three headers and Mona
        search.setText("");
        check(list, "Friends (1)");
        // Mona has two numbers: the second is chosen in the dialog.
        check(list, "Mona\n966555555555");
        ListView numbers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        // Row 1 of the dialog is Mona's second number.
        numbers.performItemClick(numbers.getAdapter().getView(1, null, numbers), 1, 1);
        // The browsed group lists four members, and Ahmed and Omar are ticked.
        assertEquals(4, browse(picker, list, "Family", "Ahmed\n966511111111", "Omar\n966577777777").getCount());
        List<?> sent = saveAndSend(screen, picker);
        // One number per receiver: Ali from Friends, Mona's second number, and the two browsed
        // members.
        assertTrue(sent.size() == 4 && sent.containsAll(Arrays.asList("966544444444", "966566666666", "966511111111", "966577777777")));
        assertEquals(96, ApiServer.account(MOBILE).balance());
        // The browsed group is stored as a single receiver under its server id 11.
        assertTrue(stored().get(0).containsAll(Arrays.asList(friends + "|Friends (1)|1",
                mona + "|Mona\n966566666666|3", "11|Family(2)|1")));
    }

    /** Opens the picker from the message screen's add-receiver button, as its caller. */
    private AddContactToSendMessage openPicker(NewMessage screen) {
        screen.findViewById(R.id.btnAddReciever).performClick();
        AddContactToSendMessage picker = Robolectric.buildActivity(AddContactToSendMessage.class, next(screen)).setup().get();
        // Makes NewMessage the picker's caller, so the picker hands its choice back as a result.
        shadowOf(picker).setCallingActivity(new ComponentName(app, NewMessage.class));
        return picker;
    }

    /** Saves the picker's choice, hands it back to the message screen and sends; the numbers sent. */
    private List<?> saveAndSend(NewMessage screen, AddContactToSendMessage picker) {
        picker.findViewById(R.id.btnaddToContactToSendMessageSaveButton).performClick();
        // Saving finishes the picker, and its result is read only after that.
        assertTrue(TestEnv.waitFor(picker::isFinishing));
        // picker.getIntent() is the intent NewMessage started it with, so the result matches that
        // request.
        shadowOf(screen).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        sendAndReachMainScreen(screen, R.id.btnSendMessage);
        return (List<?>) lastSent().get("numbers");
    }

    /** Taps that online group in the picker, ticks these of its members and saves them; the member list. */
    private static ListView browse(AddContactToSendMessage picker, ListView list, String group, String... members) {
        int at = row(list, group);
        // Tapping an online group row starts BrowseOnlineGroup for that group's members.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        Intent browse = next(picker);
        BrowseOnlineGroup browser = Robolectric.buildActivity(BrowseOnlineGroup.class, browse).setup().get();
        ListView rows = loaded(browser);
        for (String member : members) {
            check(rows, member);
        }
        browser.findViewById(R.id.btnaddToContactToSendMessageSaveButton).performClick();
        // The browser's result goes back to the picker, which updates the group's row.
        shadowOf(picker).receiveResult(browse, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
        return rows;
    }

    @Test
    public void membersPickedInOneOnlineGroupNeitherCompleteAnotherNorGetLostThere() {
        ApiServer.addMember("12", "Hind", "966588888888");
        DataBaseAdapter db = new DataBaseAdapter(app).open();
        db.insertOnlineGroup(MOBILE, "Family", "11", 2);
        db.insertOnlineGroup(MOBILE, "Work", "12", 2);
        db.close();
        NewMessage screen = newMessage("Hi", "");
        AddContactToSendMessage picker = openPicker(screen);
        ListView list = loaded(picker);
        browse(picker, list, "Work", "Omar\n966533333333");
        // One of Family's two members, with one of Work's picked: Family stays partly selected.
        browse(picker, list, "Family", "Ahmed\n966511111111");
        View family = list.getAdapter().getView(row(list, "Family"), null, list);
        // The label holds a literal backslash between the group's total of 2 and the one member
        // picked.
        assertEquals("Family(2\\1)", ((TextView) family.findViewById(R.id.OnlineGroupName)).getText().toString());
        // Family ticked whole, opened and Sara dropped: Omar, picked in Work, is kept.
        check(list, "Family");
        browse(picker, list, "Family", "Sara\n966522222222");
        List<?> sent = saveAndSend(screen, picker);
        // Only Omar and Ahmed are sent: Sara, ticked with the whole group and then dropped, is
        // left out, and so is Hind, who was never picked.
        assertTrue(sent.size() == 2 && sent.containsAll(Arrays.asList("966533333333", "966511111111")));
    }

    @Test
    public void theRecipientsTabHandsOnOnlyTheCheckedContactsAfterSelectAllAndOnASecondSave() {
        TestEnv.addContact("Ali", "966544444444");
        TestEnv.addContact("Mona", "966555555555");
        _NorrifenActivity main = Robolectric.setupActivity(_NorrifenActivity.class);
        View tab = TestEnv.tapTab(main, 1).getView();
        ListView list = (ListView) tab.findViewById(R.id.add_contact_to_send_messageListView);
        // Reloaded once the settings tab has stored the online groups: two headers, two groups, two contacts.
        assertTrue(TestEnv.waitFor(() -> list.getAdapter() != null && list.getCount() == 6));
        // The row just above Ali is the contacts header, whose checkbox selects every contact.
        int head = row(list, "Ali\n966544444444") - 1;
        View header = list.getAdapter().getView(head, null, list);
        header.findViewById(R.id.checkBox).performClick();
        // check toggles, so after select all this removes Mona.
        check(list, "Mona\n966555555555");
        // The list binds the contacts header again to its recycled view.
        list.getAdapter().getView(head, header, list);
        // Only Ali is sent, so rebinding the header must not tick all contacts again.
        tab.findViewById(R.id.btnaddToContactToSendMessageSaveButton).performClick();
        assertEquals(Arrays.asList("966544444444"), next(main).getStringArrayListExtra("number"));
        // Back from NewMessage without sending, Mona instead of Ali, saved again.
        check(list, "Ali\n966544444444");
        check(list, "Mona\n966555555555");
        tab.findViewById(R.id.btnaddToContactToSendMessageSaveButton).performClick();
        assertEquals(Arrays.asList("966555555555"), next(main).getStringArrayListExtra("number"));
    }

    @Test
    public void inVoiceModeTheSenderListIsTheVoiceOneThoughTheTextOneIsKnown() {
        NewMessage screen = newMessage(null, "966511111111");
        // Fetches and picks a text sender first, so the text list is cached when voice mode opens
        // the dialog.
        chooseSender(screen, 1);
        screen.findViewById(R.id.voiceMessasge).performClick();
        Intent voice = next(screen);
        VoiceActivity text = Robolectric.buildActivity(VoiceActivity.class, voice).setup().get();
        ((EditText) text.findViewById(R.id.etVoiceText)).setText("Hello voice");
        text.findViewById(R.id.btnVoiceDone).performClick();
        shadowOf(screen).receiveResult(voice, Activity.RESULT_OK, shadowOf(text).getResultIntent());
        screen.findViewById(R.id.new_message_from_layout).performClick();
        assertTrue(TestEnv.waitFor(() -> {
            ListView senders = ShadowAlertDialog.getLatestAlertDialog().getListView();
            // The voice sender list holds only NORRIFEN, so the cached text list must not be the
            // one shown.
            return senders != null && senders.getCount() == 1 && "NORRIFEN".equals(senders.getItemAtPosition(0));
        }));
    }

    @Test
    public void fromTheRecipientsTabAWholeOnlineGroupOpensNewMessageWhichSendsToItsMembers() {
        _NorrifenActivity main = Robolectric.setupActivity(_NorrifenActivity.class);
        View tab = TestEnv.tapTab(main, 1).getView();
        ListView list = (ListView) tab.findViewById(R.id.add_contact_to_send_messageListView);
        // The settings tab stores the account's online groups from the server, and the tab reloads.
        assertTrue(TestEnv.waitFor(() -> list.getAdapter() != null && list.getCount() > 0));
        // Work is one of the online groups the settings tab stored from the server.
        check(list, "Work");
        tab.findViewById(R.id.btnaddToContactToSendMessageSaveButton).performClick();
        Intent opened = next(main);
        // The chosen group reaches NewMessage through this intent, as the group id sent below
        // shows.
        assertTrue(opened.getBooleanExtra("iFHasContacts", false));
        NewMessage screen = Robolectric.buildActivity(NewMessage.class, opened).setup().get();
        ((EditText) screen.findViewById(R.id.etMessage)).setText("Team");
        sendAndReachMainScreen(screen, R.id.btnSendMessage);
        // A whole online group is sent by its server id, not by member numbers.
        assertEquals("12", lastSent().get("groupId"));
        assertEquals(99, ApiServer.account(MOBILE).balance());
        // The whole group is stored as a receiver with kind 2.
        assertTrue(stored().get(0).contains("12|Work|2"));
    }
}
