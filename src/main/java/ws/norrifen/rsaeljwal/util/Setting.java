/*
 * Reads the saved user name from the app's private "userlogin" shared preferences.
 */
package ws.norrifen.rsaeljwal.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Setting {
	private Context mContext;
	private SharedPreferences mSharedPreferences;
	public Setting(Context mContext) {
		super();
		this.mContext = mContext;
		mSharedPreferences=mContext.getSharedPreferences("userlogin",Context.MODE_PRIVATE);
		
	}
	/**
	 * Returns an empty string when no "username" entry has been stored.
	 */
	public String getUsername(){
		return mSharedPreferences.getString("username", "");
		
	}

}
