package ws.norrifen.rsaeljwal.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Opens norrifenDB, the database file DataBaseAdapter also uses, and fills it once from the
 * asset norrifen.sql: the country table (name, ISO code, dialling code) and the sendersName table.
 * The database version is left alone, so DataBaseAdapter's helper still creates its own tables on
 * its first open.
 */
public class DataBaseInit {

	private static final String DATABASE_NAME = "norrifenDB";
	private static final String DATABASE_SQL = "norrifen.sql";
	private static final String COUNTRY_TABLE = "country";

	private final Context mContext;
	private SQLiteDatabase mDataBase;

	public DataBaseInit(Context context) {
		mContext = context;
	}

	/**
	 * Creates the database and fills it if it has not been filled yet; closes it again when
	 * closeAfter is true, otherwise it stays open for the queries below.
	 */
	public void initDatabase(boolean closeAfter) {
		openDataBase();
		if (closeAfter) {
			close();
		}
	}

	/** Opens (creating and filling it first when needed) the database for the queries below. */
	public void openDataBase() {
		mDataBase = mContext.openOrCreateDatabase(DATABASE_NAME,
				Context.MODE_PRIVATE, null);
		if (!isFilled()) {
			fill();
		}
	}

	public void close() {
		if (mDataBase != null) {
			mDataBase.close();
			mDataBase = null;
		}
	}

	/** All country names, by name; column 0 is the name. The cursor starts before the first row. */
	public Cursor getAllCountry() {
		return mDataBase.rawQuery("select name from " + COUNTRY_TABLE
				+ " order by name", null);
	}

	/** Column 0: the dialling code of the country with this ISO code (lower case, e.g. "sa"). */
	public Cursor getCountryCodeByISO(String iso) {
		return mDataBase.rawQuery("select code from " + COUNTRY_TABLE
				+ " where iso=?", new String[] { iso });
	}

	/** Column 0: the name of the country with this ISO code. */
	public Cursor getCountryByISO(String iso) {
		return mDataBase.rawQuery("select name from " + COUNTRY_TABLE
				+ " where iso=?", new String[] { iso });
	}

	/** Column 0: the dialling code of the country with this name. */
	public Cursor getCountryCodeByCountry(String country) {
		return mDataBase.rawQuery("select code from " + COUNTRY_TABLE
				+ " where name=?", new String[] { country });
	}

	private boolean isFilled() {
		Cursor cursor = mDataBase.rawQuery(
				"select count(*) from sqlite_master where type='table' and name=?",
				new String[] { COUNTRY_TABLE });
		try {
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Runs the statements of the asset in one transaction. A statement may span lines and ends
	 * with ";" at the end of a line; lines starting with "--" are comments.
	 */
	private void fill() {
		mDataBase.beginTransaction();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					mContext.getAssets().open(DATABASE_SQL), "UTF-8"));
			try {
				StringBuilder statement = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					String trimmed = line.trim();
					if (trimmed.length() == 0 || trimmed.startsWith("--")) {
						continue;
					}
					statement.append(line).append('\n');
					if (trimmed.endsWith(";")) {
						mDataBase.execSQL(statement.toString());
						statement.setLength(0);
					}
				}
			} finally {
				reader.close();
			}
			mDataBase.setTransactionSuccessful();
		} catch (IOException e) {
			throw new RuntimeException("cannot read asset " + DATABASE_SQL, e);
		} finally {
			mDataBase.endTransaction();
		}
	}
}
