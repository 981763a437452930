/*
 * Stands in for Android's contacts provider (authority com.android.contacts) and SMS provider
 * (authority sms), which the host parts of Robolectric lack. Registered in a test with
 * Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts;sms").
 *
 * A small SQLite database with the real column names, so that the app's selections, projections
 * and sort orders work as written:
 * - contacts/ (query: _id, display_name, has_phone_number) over table contacts;
 * - raw_contacts/ (query, insert: contact_id, account_name, account_type, deleted); an insert
 *   without contact_id makes its contact;
 * - data/ (query, insert, delete: _id, raw_contact_id, contact_id, mimetype, data1..data3,
 *   display_name, account_name, account_type); inserting a StructuredName row (data1 the name)
 *   names the contact; group-membership rows hold the group id in data1;
 * - data/phones/ (CommonDataKinds.Phone.CONTENT_URI): the data rows of phone numbers;
 * - groups/ (query, insert, delete: _id, title, account_name, account_type, deleted); deleting a
 *   group drops its membership rows;
 * - sms/inbox (query, insert: _id, address, body, date, type, read); inbox rows have type 1 and
 *   come newest first when the caller gives no order.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1, RAW_CONTACTS = 2, DATA = 3, PHONES = 4, GROUPS = 5, INBOX = 6;
    private static final String[] TABLES = { null, "contacts", "raw_contacts", "data", "data", "groups", "sms" };
    private static final String[] VIEWS = { null, "view_contacts", "raw_contacts", "view_data", "view_data", "groups", "sms" };
    private static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    private static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
    private static final String MEMBERSHIP = ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        matcher.addURI("com.android.contacts", "contacts", CONTACTS);
        matcher.addURI("com.android.contacts", "raw_contacts", RAW_CONTACTS);
        matcher.addURI("com.android.contacts", "data", DATA);
        matcher.addURI("com.android.contacts", "data/phones", PHONES);
        matcher.addURI("com.android.contacts", "groups", GROUPS);
        matcher.addURI("sms", "inbox", INBOX);
        helper = new SQLiteOpenHelper(getContext(), "stub_contacts.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                        + " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
                db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                        + " account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT,"
                        + " date INTEGER, type INTEGER DEFAULT 1, read INTEGER DEFAULT 0)");
                db.execSQL("CREATE VIEW view_contacts AS SELECT c._id AS _id, c.display_name AS display_name,"
                        + " EXISTS (SELECT 1 FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
                        + " WHERE r.contact_id = c._id AND d.mimetype = '" + PHONE + "') AS has_phone_number"
                        + " FROM contacts c");
                db.execSQL("CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
                        + " r.contact_id AS contact_id, d.mimetype AS mimetype, d.data1 AS data1, d.data2 AS data2,"
                        + " d.data3 AS data3, c.display_name AS display_name, r.account_name AS account_name,"
                        + " r.account_type AS account_type"
                        + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id JOIN contacts c ON r.contact_id = c._id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = matcher.match(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(VIEWS[match]);
        if (match == PHONES) {
            builder.appendWhere("mimetype = ");
            builder.appendWhereEscapeString(PHONE);
        } else if (match == INBOX) {
            builder.appendWhere("type = 1");
            sortOrder = sortOrder == null ? "date DESC" : sortOrder;
        }
        return builder.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = matcher.match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        values = new ContentValues(values);
        if (match == RAW_CONTACTS && !values.containsKey("contact_id")) {
            values.put("contact_id", db.insert("contacts", "display_name", new ContentValues()));
        } else if (match == INBOX) {
            values.put("type", 1);
        }
        long id = db.insert(TABLES[match], null, values);
        if (match == DATA && NAME.equals(values.getAsString("mimetype"))) {
            db.execSQL("UPDATE contacts SET display_name = ? WHERE _id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)",
                    new Object[] { values.getAsString("data1"), values.getAsLong("raw_contact_id") });
        }
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = matcher.match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (match == GROUPS) {
            String where = selection == null ? "" : " WHERE " + selection;
            db.execSQL("DELETE FROM data WHERE mimetype = ? AND data1 IN (SELECT CAST(_id AS TEXT) FROM groups" + where + ")",
                    concat(MEMBERSHIP, selectionArgs));
        }
        return db.delete(TABLES[match], selection, selectionArgs);
    }

    private static Object[] concat(String first, String[] rest) {
        Object[] all = new Object[1 + (rest == null ? 0 : rest.length)];
        all[0] = first;
        for (int i = 1; i < all.length; i++) {
            all[i] = rest[i - 1];
        }
        return all;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
