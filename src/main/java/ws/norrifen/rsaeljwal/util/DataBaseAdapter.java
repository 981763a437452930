/*
 * Keeps the app's local data in an SQLite database through SQLiteOpenHelper: phone numbers per
 * username, online groups, messages, and receiver groups with their child entries. The constructor
 * only builds the helper. open() must run before any query, insert, update or delete, because
 * every such method uses the db field that open() sets; close() releases it. Messages that share
 * an md5 value form one thread: getMessages lists one row per md5, while the count, detail,
 * receiver and delete methods select by it. Receiver groups point at a message row and child rows
 * point at a receiver group, and their deletes cascade once foreign keys are switched on at open.
 */
package ws.norrifen.rsaeljwal.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

public class DataBaseAdapter {
	
	/* Database Fields */
	private static final int DATABASE_VERSION = 15;
	private static final String DATABASE_NAME = "norrifenDB";
	private final Context context;
	/**
	 * Built once in the constructor and used by open and close; it owns the SQLiteDatabase that db
	 * refers to.
	 */
	DatabaseHelper DBHelper;
	/**
	 * Null until open() runs; every data method below dereferences it, so calling one first throws
	 * NullPointerException.
	 */
	private SQLiteDatabase db;
	/**
	 * Used only as the log tag in onUpgrade.
	 */
	private static final String TAG = "tag";
	/**
	 * Name of a free text column in the receiver group table, written by insertReciversGroups and
	 * read back by getAllReciversGroups.
	 */
	private static final String KEY = "key";

	/* Tables Fields */

	/* Phone Number Table Fields */
	private static final String PHONE_NUMBER_TABLE = "phoneNumber";
	private static final String PHONE_NUMBER_ID = "_id";
	private static final String PHONE_NUMBER_COUNTRY = "country";
	private static final String PHONE_NUMBER_COUNTRY_CODE = "countryCode";
	private static final String PHONE_NUMBER_PHONE_NUMBER = "phoneNumber";
	private static final String PHONE_NUMBER_USERNAME = "username";

	/* Online Group Table Fields */
	private static final String GROUP_TABLE = "groups";
	/**
	 * _id is the row key; groupId below holds the group's own identifier as text, and getGroupName
	 * matches on that column instead.
	 */
	private static final String KEY_GROUPID = "_id";
	private static final String KEY_GROUP_USERNAME = "username";
	private static final String KEY_GROUP_NAME = "name";
	private static final String KEY_GROUP_GROUPID = "groupId";
	private static final String KEY_GROUP_COUNT = "groupCount";

	/* Message Table Fields */
	private static final String MESSAGE_TABLE = "messages";
	private static final String KEY_MESSAGE_ID = "_id";
	private static final String KEY_MESSAGE_USERNAME = "username";
	private static final String KEY_MESSAGE_MESSAGE_CONTENT = "message";
	private static final String KEY_MESSAGE_WRITE_DATE = "writeDate";
	private static final String KEY_MESSAGE_WRITE_TIME = "writeTime";
	private static final String KEY_MESSAGE_SEND_DATE = "sendDate";
	private static final String KEY_MESSAGE_GROUP_ID = "groupId";
	private static final String KEY_MESSAGE_SENDER = "sender";
	private static final String KEY_MESSAGE_NUMBERS = "numbers";
	private static final String KEY_MESSAGE_DELETE_KEY = "deleteKey";
	private static final String KEY_MESSAGE_MSG_ID = "msgId";
	private static final String KEY_MESSAGE_RECEIVER = "receiver";
	private static final String KEY_MESSAGE_SENDER_ID = "senderId";
	private static final String KEY_MESSAGE_NAME_APPEAR = "nameAppear";
	/**
	 * The create statement spells this column MD5; SQLite column names ignore case, so both refer
	 * to the same column.
	 */
	private static final String KEY_MESSAGE_MD5 = "md5";
	private static final String KEY_MESSAGE_MSG_NUMBERS = "msg_numbers";
	private static final String KEY_MESSAGEMSG_IDS = "msg_ids";
	private static final String KEY_MESSAGE_SEND_TIME = "sendTime";
	/**
	 * The column defaults to 1 when an insert leaves it out; insertMessage always sets it.
	 */
	private static final String MESSAGE_TYPE = "messageType";

	/* Sender Table Fields */
	private static final String SENDER_TABLE = "sendersName";
	private static final String KEY_SENDER_ID = "_id";
	private static final String KEY_SENDER_NAME = "name";

	private static final String RECIVERS_GROUP_TABLE = "reciversGroup";
	private static final String KEY_RECIVERSGROUP = "_id";
	private static final String RECIVERSGROUP_P_NAME = "parentName";
	private static final String RECIVERSGROUP_STATUS = "status";
	/**
	 * Column in the child table that holds the parent receiver group's _id.
	 */
	private static final String RECIVERSGROUP_FK = "reciversGroupFK";
	/**
	 * Column in the receiver group table that holds the owning message's _id; NOT NULL, so every
	 * receiver group belongs to a message.
	 */
	private static final String MESSAGE_FK = "messageFK";
	
	private static final String RECIVERS_GROUP_CHILD_TABLE = "reciversGroupChild";
	private static final String KEY_RECIVERSGROUPCHILD = "_id";
	private static final String RECIVERSGROUPCHILD_CHILD_NAME = "childName";
	private static final String RECIVERSGROUPCHILD_CHILD_NUMBERS = "childNumber";
	
	private static final String SUBMITED_TIME = "submitedTime";

	/*
	 * Database Creation SQL statement Phone number table
	 */
	private static final String phoneNumber = "CREATE TABLE IF NOT EXISTS "
			+ PHONE_NUMBER_TABLE + " (" + "  " + PHONE_NUMBER_PHONE_NUMBER
			+ "  text," + "			  " + PHONE_NUMBER_COUNTRY + "      text,"
			+ "			  " + PHONE_NUMBER_COUNTRY_CODE + "  text,"
			+ "			  " + PHONE_NUMBER_ID + "          integer PRIMARY KEY,"
			+ "			  " + PHONE_NUMBER_USERNAME + "     text);";

	// online Group Table
	private static final String groups = "CREATE TABLE IF NOT EXISTS "
			+ GROUP_TABLE + " (" + "  " + KEY_GROUPID + "         integer PRIMARY KEY,"
			+ "		  " + KEY_GROUP_USERNAME + "    varchar," + "			  "
			+ KEY_GROUP_NAME + "        varchar," + "			  "
			+ KEY_GROUP_GROUPID + "     varchar," + "		  "
			+ KEY_GROUP_COUNT + "  varchar);";

	// messages Table
	private static final String messages = "CREATE TABLE IF NOT EXISTS "
			+ MESSAGE_TABLE + "  (" + "	  " + KEY_MESSAGEMSG_IDS + "      ,"
			+ "	  " + KEY_MESSAGE_MSG_NUMBERS + "  ," + "	  "
			+ KEY_MESSAGE_SEND_TIME + "     text," + "	  "
			+ KEY_MESSAGE_WRITE_TIME + "    text," + "	  "
			+ KEY_MESSAGE_RECEIVER + "     text," + "	  " + "MD5"
			+ "          numeric," + "	  " + KEY_MESSAGE_SENDER_ID
			+ "     numeric," + "	  " + KEY_MESSAGE_NAME_APPEAR + "   text,"
			+ "	  " + KEY_MESSAGE_ID + "          integer PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "	  " + KEY_MESSAGE_USERNAME + "     varchar,"
			+ "	  " + KEY_MESSAGE_MESSAGE_CONTENT + "      text,"
			+ "	  " + KEY_MESSAGE_WRITE_DATE + "    varchar," + "	  "
			+ "writeNumber" + "  varchar," + "	  "
			+ KEY_MESSAGE_SEND_DATE + "     varchar," + "	  "
			+ "sendNumber" + "   varchar," + "	  "
			+ KEY_MESSAGE_DELETE_KEY + "    varchar," + "	  "
			+ KEY_MESSAGE_NUMBERS + "      text," + "	  " + KEY_MESSAGE_SENDER
			+ "       varchar," + "	  " + KEY_MESSAGE_GROUP_ID + "      varchar,"
			+ "	  " + KEY_MESSAGE_MSG_ID + "        varchar," + "	  "
			+ "numberCount" + "  text," + "" + SUBMITED_TIME
			+ "    text," + MESSAGE_TYPE + "    integer DEFAULT 1);";
	
	//  table send to reciversGroup
	private static final String reciversGroup = "CREATE TABLE IF NOT EXISTS "
			+ RECIVERS_GROUP_TABLE + " ("+ KEY_RECIVERSGROUP + "   integer PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ RECIVERSGROUP_P_NAME + "  nvarchar(100),"
			+ "			  " + RECIVERSGROUP_STATUS + "      integer,"
			+ "			  " +  MESSAGE_FK + "   integer NOT NULL," + KEY+"	nvarchar(100)," + "		  /* Foreign keys */"
			+ "			  FOREIGN KEY (" + MESSAGE_FK + ")"
			+ "			    REFERENCES " + MESSAGE_TABLE + "(" + KEY_MESSAGE_ID
			+ ")" +

			"			    ON DELETE CASCADE" + "			    ON UPDATE NO ACTION"
			+ "			);";
	
	//  table send to reciversGroupChild
	private static final String reciversGroupChild = "CREATE TABLE IF NOT EXISTS "
			+ RECIVERS_GROUP_CHILD_TABLE + " ( "+ KEY_RECIVERSGROUPCHILD + " integer PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+" "+ RECIVERSGROUP_FK + " " +" integer NOT NULL,"
			+ " "+ RECIVERSGROUPCHILD_CHILD_NAME + " " +"       nvarchar(100) NOT NULL,"
			+ "			  " + RECIVERSGROUPCHILD_CHILD_NUMBERS + "      nvarchar(50) NOT NULL,"
			+ "			  " + "/* Foreign keys */"
			+ "			  FOREIGN KEY (" + RECIVERSGROUP_FK + ")"
			+ "			    REFERENCES " + RECIVERS_GROUP_TABLE + "(" + KEY_RECIVERSGROUP
			+ ")" +

			"			    ON DELETE CASCADE" + "			    ON UPDATE NO ACTION"
			+ "			);";
	
	
	
	/* App Constructor */
	public DataBaseAdapter(Context ctx)
	{
		this.context = ctx;
		// Constructing the helper does not open or create the database file; that happens on the
		// first open().
		DBHelper = new DatabaseHelper(context);
	}

	/* Database Helper */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs only when the database file does not exist yet, and creates all five tables from
		 * the statements above.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(phoneNumber);
			db.execSQL(groups);
			db.execSQL(messages);
			db.execSQL(reciversGroup);
			db.execSQL(reciversGroupChild);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
			// The receiver tables' ON DELETE CASCADE runs only with foreign keys on.
			db.execSQL("PRAGMA foreign_keys=ON;");
		}

		/**
		 * Runs when the stored version is below DATABASE_VERSION. It calls onCreate again, whose
		 * statements all use IF NOT EXISTS, so tables already present keep their columns and rows,
		 * and only absent tables are added.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			onCreate(db);
		}
	}

	/* Open Database */
	public DataBaseAdapter open() throws SQLException {
		// getWritableDatabase creates or upgrades the file on first use and then calls onOpen,
		// which turns foreign keys on. Returning this lets a caller write new
		// DataBaseAdapter(ctx).open().
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Closes the helper's database; db still points at it, so open() has to run again before
		// any further call.
		DBHelper.close();
	}
	
	/*Insert methods*/
	public long insertOnlineGroup(String username, String groupname,
			String groupId, int groupCount) 
	{
		// groupCount goes into a varchar column, whose text affinity stores 12 as '12'. Returns
		// the new row id, or -1 when the insert fails.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_GROUP_USERNAME, username);
		initialValues.put(KEY_GROUP_NAME, groupname);
		initialValues.put(KEY_GROUP_GROUPID, groupId);
		initialValues.put(KEY_GROUP_COUNT, groupCount);

		return db.insert(GROUP_TABLE, null, initialValues);
	}

	// insertRecivers_Groups
	public long insertReciversGroups(String key,String parentName, int status,
			long messageFK) {
		// messageFK must be the _id of an existing messages row; with foreign keys on, any other
		// value makes the insert fail and return -1. Deleting that message later removes this row
		// and its children.
		ContentValues initialValues = new ContentValues();
		initialValues.put(RECIVERSGROUP_P_NAME, parentName);
		initialValues.put(RECIVERSGROUP_STATUS, status);
		initialValues.put(MESSAGE_FK, messageFK);
		initialValues.put(KEY, key);

		return db.insert(RECIVERS_GROUP_TABLE, null, initialValues);
	}

	// getAllReciversGroups
	public Cursor getAllReciversGroups(int messageFK) {
		// messageFK is an int joined straight into the SQL. Rows come back ordered by status
		// ascending, with columns parentName, status, _id, messageFK and key. The cursor is not
		// moved, so it starts before the first row.
		String query;

		query = "select " + RECIVERSGROUP_P_NAME + "," + RECIVERSGROUP_STATUS
				+ "," + KEY_RECIVERSGROUP + "," + MESSAGE_FK + "," + KEY
				+ " from " + RECIVERS_GROUP_TABLE + " where "
				+ MESSAGE_FK + "=" + messageFK + " ORDER BY "
				+ RECIVERSGROUP_STATUS + " ASC";
		return db.rawQuery(query, null);
	}

	// getAllReciversGroupsChild
	public Cursor getAllReciversGroupsChild(int reciverGroupID) {
		// Columns are childName, childNumber, reciversGroupFK and _id for the children of one
		// receiver group; the cursor starts before the first row.
		String query;

		query = "select " + RECIVERSGROUPCHILD_CHILD_NAME + ","
				+ RECIVERSGROUPCHILD_CHILD_NUMBERS + "," + RECIVERSGROUP_FK + "," + KEY_RECIVERSGROUPCHILD
				+ " from " + RECIVERS_GROUP_CHILD_TABLE + " where "
				+ RECIVERSGROUP_FK + "=" + reciverGroupID;
		return db.rawQuery(query, null);
	}
	
	// insertReciversGroupsChild
	public long insertReciversGroupsChild(String childName,
			long messageReciversFK, String childNumber) {
		// childName and childNumber are NOT NULL, and messageReciversFK must name an existing
		// receiver group row; otherwise the insert returns -1.
		ContentValues initialValues = new ContentValues();
		initialValues.put(RECIVERSGROUPCHILD_CHILD_NAME, childName);
		initialValues.put(RECIVERSGROUPCHILD_CHILD_NUMBERS, childNumber);
		initialValues.put(RECIVERSGROUP_FK, messageReciversFK);

		return db.insert(RECIVERS_GROUP_CHILD_TABLE, null, initialValues);
	}

	public long insertMessage(String username, String messageContent,
			String writeDate, String writeTime, String sendDate,
			String sendTime, String deleteKey, String numbers, String sender,
			String groupId, String msgId, String receiver, String senderId,
			String nameAppear, String md5, String msg_number, String msg_ids,
			String submitedTimeRiyadhTimezone, int messageType) {
		// A null or empty numbers value is stored as "0", so this method never writes null or
		// empty text into that column.
		if (TextUtils.isEmpty(numbers)) {
			numbers = "0";
		}
		// _id is assigned by AUTOINCREMENT and returned, or -1 on failure; receiver groups take
		// that value as their messageFK.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_MESSAGE_USERNAME, username);
		initialValues.put(KEY_MESSAGE_MESSAGE_CONTENT, messageContent);
		initialValues.put(KEY_MESSAGE_WRITE_DATE, writeDate);
		initialValues.put(KEY_MESSAGE_SEND_DATE, sendDate);
		initialValues.put(KEY_MESSAGE_SEND_TIME, sendTime);
		initialValues.put(KEY_MESSAGE_WRITE_TIME, writeTime);
		initialValues.put(KEY_MESSAGE_DELETE_KEY, deleteKey);
		initialValues.put(KEY_MESSAGE_NUMBERS, numbers);
		initialValues.put(KEY_MESSAGE_SENDER, sender);
		initialValues.put(KEY_MESSAGE_GROUP_ID, groupId);
		initialValues.put(KEY_MESSAGE_MSG_ID, msgId);
		initialValues.put(KEY_MESSAGE_MD5, md5);
		initialValues.put(KEY_MESSAGE_RECEIVER, receiver);
		initialValues.put(KEY_MESSAGE_SENDER_ID, senderId);
		initialValues.put(KEY_MESSAGE_NAME_APPEAR, nameAppear);
		initialValues.put(KEY_MESSAGE_MSG_NUMBERS, msg_number);
		initialValues.put(KEY_MESSAGEMSG_IDS, msg_ids);
		initialValues.put(SUBMITED_TIME, submitedTimeRiyadhTimezone);
		initialValues.put(MESSAGE_TYPE, messageType);

		return db.insert(MESSAGE_TABLE, null, initialValues);
	}

	public long insertSenders(String senderName) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SENDER_NAME, senderName);

		return db.insert(SENDER_TABLE, null, initialValues);
	}

	public Cursor getAllSender() {
		Cursor mCursor;
		String query;

		query = "select " + KEY_SENDER_NAME + " from " + SENDER_TABLE;
		mCursor = db.rawQuery(query, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	
	/**
	 * Reads name, groupId and groupCount for every group, in that column order, and moves to the
	 * first row so column 0 can be read at once when the table has rows.
	 */
	public Cursor getOnlineGroup() {
		Cursor mCursor;
		String query = "select "+KEY_GROUP_NAME+", " + KEY_GROUP_GROUPID +
				", "+ KEY_GROUP_COUNT +" from " + GROUP_TABLE;
		mCursor = db.rawQuery(query, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public void deleteOnlineGroups() {
		
		// A null where clause removes every row of the groups table.
		db.delete(GROUP_TABLE, null, null);
	}

	public void deleteSenders() {
		db.delete(SENDER_TABLE, null, null);
	}

	
	public boolean updateGroupUsername(String username, String groupName)
	{
		ContentValues args = new ContentValues();
		args.put(KEY_GROUP_USERNAME, username);
		// Sets the username column of every group whose name equals groupName; returns true when at
		// least one row changed.
		return db.update(GROUP_TABLE, args, KEY_GROUP_NAME + "=?",
				new String[] { String.valueOf(groupName) }) > 0;
	}
	
	/**
	 * Returns one row per md5 thread of the user, newest _id first. With GROUP BY and no
	 * aggregates, SQLite takes the other columns from one row of each group. nameAppear is
	 * selected twice, so by index the columns run content, nameAppear, writeDate, writeTime, md5,
	 * nameAppear, sendDate, _id, submitedTime, deleteKey, messageType.
	 */
	public Cursor getMessages(String username) {
		Cursor mCursor;
		String query = "select " + KEY_MESSAGE_MESSAGE_CONTENT + ","
				+ KEY_MESSAGE_NAME_APPEAR + "," + KEY_MESSAGE_WRITE_DATE + ","
				+ KEY_MESSAGE_WRITE_TIME + "," + KEY_MESSAGE_MD5 + ","
				+ KEY_MESSAGE_NAME_APPEAR + "," + KEY_MESSAGE_SEND_DATE + ","
				+ KEY_MESSAGE_ID +","+SUBMITED_TIME + "," + KEY_MESSAGE_DELETE_KEY
				+ "," + MESSAGE_TYPE + " from "
				+ MESSAGE_TABLE + " where "
				+ KEY_MESSAGE_USERNAME + "=? group by " 
				+ KEY_MESSAGE_MD5 + " order by " + KEY_MESSAGE_ID + " DESC";
		mCursor = db.rawQuery(query, new String[] { String.valueOf(username) });

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}
	
	/**
	 * Writes the text "0" into sendDate, which moves the row from the isLater true results of
	 * getMessagesByMD5 to the false ones. The id is quoted, as in _id='7', and the integer key
	 * column converts '7' to 7, so row 7 matches. Returns the number of changed rows.
	 */
	public long updateMessageDateToZerro(int id)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_MESSAGE_SEND_DATE, "0");
		return db.update(MESSAGE_TABLE, contentValues, KEY_MESSAGE_ID + "='" + id + "'", null);
	}

	/**
	 * isLater true keeps the thread's rows whose sendDate is not 0, and false keeps those equal to
	 * 0. Because sendDate is a text column, the literal 0 is compared as the text "0". Rows run
	 * newest first.
	 */
	public Cursor getMessagesByMD5(String md5, boolean isLater) {
		Cursor mCursor;
		String isLaterQuery;
		if (isLater) 
		{
			isLaterQuery = " AND " + KEY_MESSAGE_SEND_DATE + " !=0 ";
		} else 
		{
			isLaterQuery = " AND " + KEY_MESSAGE_SEND_DATE + " =0 ";
		}
		String query = "select " + KEY_MESSAGE_ID + ", " + KEY_MESSAGE_MESSAGE_CONTENT
				+ "," + KEY_MESSAGE_WRITE_DATE + "," + KEY_MESSAGE_WRITE_TIME
				+ "," + KEY_MESSAGE_NAME_APPEAR + "," + KEY_MESSAGE_SEND_DATE
				+ "," + KEY_MESSAGE_SEND_TIME + "," + SUBMITED_TIME + "," + KEY_MESSAGE_DELETE_KEY + ","
				+ MESSAGE_TYPE +" from "+ MESSAGE_TABLE + " where "
				+ KEY_MESSAGE_MD5 + "=? " + isLaterQuery + " order by "
				+ KEY_MESSAGE_ID + " DESC";
		mCursor = db.rawQuery(query, new String[] { String.valueOf(md5) });
		
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		
		return mCursor;
	}
	
	public int deleteGroupMessages(String md5) {
		// Returns the number of rows removed; their receiver groups and their children cascade.
		return db.delete(MESSAGE_TABLE, KEY_MESSAGE_MD5
				+ "=?", new String[] { String.valueOf(md5) });
	}
	
	/**
	 * Returns every column of every message in the thread, unordered, and leaves the cursor before
	 * the first row.
	 */
	public Cursor getAllThreadMSG(String md5) {
		String query = "select * from "
				+ MESSAGE_TABLE + "  where " + KEY_MESSAGE_MD5 + "=?";
		return db.rawQuery(query, new String[] { String.valueOf(md5) });
	}
	
	/**
	 * Removes one message by _id; with foreign keys on, its receiver groups and their children go
	 * too. Returns the number of deleted rows, which is 0 when the id is absent.
	 */
	public int deleteMessage(int id) {
		return db.delete(MESSAGE_TABLE, KEY_MESSAGE_ID + "="
				+ id, null);
	}
	
	/**
	 * Returns a one-row, one-column cursor with the count of thread messages whose content is not
	 * null, split by the same sendDate test as getMessagesByMD5. md5 is quoted by sqlEscapeString
	 * instead of being bound: ab'c becomes 'ab''c'.
	 */
	public Cursor getMessageCount(String md5, boolean isLater) {
		Cursor mCursor;
		String isLaterQuery;
		if (isLater) 
		{
			isLaterQuery = " AND " + KEY_MESSAGE_SEND_DATE + " !=0 ";
		} else 
		{
			isLaterQuery = " AND " + KEY_MESSAGE_SEND_DATE + " =0 ";
		}
		String query;
		if (isLater)
		{
			query = "select count(" +
				KEY_MESSAGE_MESSAGE_CONTENT + ") from " + MESSAGE_TABLE + " where "
				+ "MD5" + " = " + DatabaseUtils.sqlEscapeString(md5)
				+ isLaterQuery;
		} else 
		{
			query = "select count(" +
					KEY_MESSAGE_MESSAGE_CONTENT + ") from " + MESSAGE_TABLE + " where "
					+ "MD5" + " = " + DatabaseUtils.sqlEscapeString(md5)
					+ isLaterQuery;
		}
		mCursor = db.rawQuery(query, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	public Cursor getOnlineGroupCount(String groupID) 
	{
		Cursor c;
		String query = "";
		c = db.rawQuery(query, null);
		
		if(c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	
	/**
	 * Returns the msg_numbers and nameAppear columns for each message in the thread, with the
	 * cursor on the first row.
	 */
	public Cursor getMessageSenders(String md5) {
		Cursor mCursor;
		String query;
		query = "select " + KEY_MESSAGE_MSG_NUMBERS + ","
				+ KEY_MESSAGE_NAME_APPEAR + " from " + MESSAGE_TABLE
				+ " where " + KEY_MESSAGE_MD5 + "=?";
		mCursor = db.rawQuery(query, new String[] { String.valueOf(md5) });
		
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Matches the text groupId column, not _id; the cursor sits on the first match when one
	 * exists.
	 */
	public Cursor getGroupName(String groupID) 
	{
		Cursor mCursor;
		String query = "select " + KEY_GROUP_NAME + " from"
						+ " " + GROUP_TABLE + " where "
						+ KEY_GROUP_GROUPID + " =?";
		mCursor = db.rawQuery(query, new String[] { String.valueOf(groupID) });

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Each call adds a new row, even for a username already stored. The getters below then return
	 * one row per match, and the updates change all of them.
	 */
	public long insertPhoneNumber(String username, String country, String countryCode, String phoneNumber) 
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put(PHONE_NUMBER_COUNTRY, country);
		contentValues.put(PHONE_NUMBER_COUNTRY_CODE, countryCode);
		contentValues.put(PHONE_NUMBER_USERNAME, username);
		contentValues.put(PHONE_NUMBER_PHONE_NUMBER, phoneNumber);
		
		return db.insert(PHONE_NUMBER_TABLE, null, contentValues);
	}
	
	/**
	 * This getter and the two after it each select one column for a username and move to the first
	 * match, so the value is read with getString(0).
	 */
	public Cursor getUserPhoneNumber(String username) 
	{
		Cursor mCursor;
		String query = "select " + PHONE_NUMBER_PHONE_NUMBER + " from " + PHONE_NUMBER_TABLE + 
				" where " + PHONE_NUMBER_USERNAME +"=?";
				mCursor = db.rawQuery(query, new String[] { String.valueOf(username) });
		
		if(mCursor != null)
		{
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	public Cursor getUserCountry(String username) 
	{
		Cursor mCursor;
		String query = "select " + PHONE_NUMBER_COUNTRY + " from " + PHONE_NUMBER_TABLE + 
					" where " + PHONE_NUMBER_USERNAME +"=?";
				mCursor = db.rawQuery(query, new String[] { String.valueOf(username) });
		
		if(mCursor != null)
		{
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	public Cursor getUserCountryCode(String username) 
	{
		Cursor mCursor;
		String query = "select " + PHONE_NUMBER_COUNTRY_CODE + " from " + PHONE_NUMBER_TABLE + 
				" where " + PHONE_NUMBER_USERNAME +"=?";
				mCursor = db.rawQuery(query, new String[] { String.valueOf(username) });
		
		if(mCursor != null)
		{
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Changes country and countryCode on every row with this username and returns how many
	 * changed; 0 means no row had that username.
	 */
	public long updateUserCountry(String username, String country, String countryCode)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put(PHONE_NUMBER_COUNTRY_CODE, countryCode);
		contentValues.put(PHONE_NUMBER_COUNTRY, country);
		return db.update(PHONE_NUMBER_TABLE, contentValues, PHONE_NUMBER_USERNAME + "=?",
				new String[] { String.valueOf(username) });
	}
	
	/**
	 * Like updateUserCountry, but also replaces the stored phone number.
	 */
	public long updateUserNumber(String username, String country, String countryCode, String phoneNumber)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put(PHONE_NUMBER_COUNTRY_CODE, countryCode);
		contentValues.put(PHONE_NUMBER_COUNTRY, country);
		contentValues.put(PHONE_NUMBER_PHONE_NUMBER, phoneNumber);
		return db.update(PHONE_NUMBER_TABLE, contentValues, 
				PHONE_NUMBER_USERNAME + "=?", new String[] { String.valueOf(username) });
	}
	
	/**
	 * Like getMessageSenders, but reads the numbers column, which insertMessage fills with "0"
	 * when it is empty.
	 */
	public Cursor getMsgReciverByMD5(String md5)
	{
		Cursor mCursor;
		String query;

		query = "select " + KEY_MESSAGE_NUMBERS + "," + KEY_MESSAGE_NAME_APPEAR
				+ " from " + MESSAGE_TABLE + " where " + KEY_MESSAGE_MD5
				+ "=?";
		mCursor = db.rawQuery(query, new String[] { String.valueOf(md5) });
		
		if(mCursor != null)
		{
			mCursor.moveToFirst();
		}
		
		return mCursor;
	}
}
