package ws.norrifen.rsaeljwal;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.ApiServer;
import stubs.ContactsProvider;
import ws.norrifen.rsaeljwal.util.Utility;

/**
 * Shared test set-up: the web API stand-in (started once per JVM, its state put back to
 * stubs/data.txt), the contacts/SMS provider stand-in, the app's permissions, a bounded wait on
 * the main looper, and seed helpers written through the provider.
 */
public class TestEnv {

    /** Call from @Before. */
    public static Application setUp() {
        ApiServer.start();
        ApiServer.reset();
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts;sms");
        Application app = RuntimeEnvironment.getApplication();
        // As a new start of the app: the language statics follow this test's (empty) preferences.
        Utility.loadUserLang(app);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_SMS, Manifest.permission.RECORD_AUDIO);
        return app;
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds; tells whether it held. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Taps the main screen's action bar tab at that position; returns the tab the pager then shows. */
    public static Fragment tapTab(_NorrifenActivity main, int position) {
        List<View> tabs = new ArrayList<View>();
        tabViews(main.getWindow().getDecorView(), tabs);
        tabs.get(position).performClick();
        ShadowLooper.idleMainLooper();
        int shown = ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem();
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + shown);
    }

    private static void tabViews(View view, List<View> tabs) {
        if (view.getClass().getName().endsWith("TabContainerView$TabView")) {
            tabs.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tabViews(((ViewGroup) view).getChildAt(i), tabs);
            }
        }
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** A device contact with these phone numbers (none: a contact without phone); returns its contact id. */
    public static long addContact(String name, String... numbers) {
        ContentValues raw = new ContentValues();
        raw.put(ContactsContract.RawContacts.ACCOUNT_NAME, "vnd.sec.contact.phone");
        raw.put(ContactsContract.RawContacts.ACCOUNT_TYPE, "vnd.sec.contact.phone");
        long rawId = Long.parseLong(resolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw).getLastPathSegment());
        addData(rawId, StructuredName.CONTENT_ITEM_TYPE, name);
        for (String number : numbers) {
            addData(rawId, Phone.CONTENT_ITEM_TYPE, number);
        }
        Cursor c = resolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[] { ContactsContract.RawContacts.CONTACT_ID }, ContactsContract.RawContacts._ID + "=?",
                new String[] { String.valueOf(rawId) }, null);
        c.moveToFirst();
        long contactId = c.getLong(0);
        c.close();
        return contactId;
    }

    /** A device group of that account holding these contacts; returns its id. */
    public static long addGroup(String title, String accountName, long... contactIds) {
        ContentValues group = new ContentValues();
        group.put(ContactsContract.Groups.TITLE, title);
        group.put(ContactsContract.Groups.ACCOUNT_NAME, accountName);
        group.put(ContactsContract.Groups.ACCOUNT_TYPE, "com.google");
        long groupId = Long.parseLong(resolver().insert(ContactsContract.Groups.CONTENT_URI, group).getLastPathSegment());
        for (long contactId : contactIds) {
            Cursor c = resolver().query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[] { ContactsContract.RawContacts._ID }, ContactsContract.RawContacts.CONTACT_ID + "=?",
                    new String[] { String.valueOf(contactId) }, null);
            c.moveToFirst();
            addData(c.getLong(0), GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(groupId));
            c.close();
        }
        return groupId;
    }

    /** An SMS in the device's inbox. */
    public static void addInboxSms(String address, String body) {
        ContentValues sms = new ContentValues();
        sms.put("address", address);
        sms.put("body", body);
        sms.put("date", System.currentTimeMillis());
        resolver().insert(Uri.parse("content://sms/inbox"), sms);
    }

    private static void addData(long rawId, String mimeType, String data1) {
        ContentValues data = new ContentValues();
        data.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        data.put(ContactsContract.Data.MIMETYPE, mimeType);
        data.put(ContactsContract.Data.DATA1, data1);
        if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
            data.put(Phone.TYPE, Phone.TYPE_MOBILE);
        }
        resolver().insert(ContactsContract.Data.CONTENT_URI, data);
    }
}
