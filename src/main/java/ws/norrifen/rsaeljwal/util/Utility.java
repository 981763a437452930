package ws.norrifen.rsaeljwal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Keeps the context it was last built with, for the connectivity check and for NorrifenAPI's mail
 * report, and applies the user's stored language.
 */
public class Utility {

	/** The context of the last Utility built; isOnline and NorrifenAPI.sendMailUtils use it. */
	static Context mContext;

	/** Set by loadUserLang: true when the stored language is Arabic. */
	public static boolean IS_ARABIC = false;

	public Utility(Context context) {
		mContext = context;
	}

	/** True when the kept context's ConnectivityManager reports a connected network. */
	public static boolean isOnline() {
		ConnectivityManager conMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected() && netInfo.isAvailable();
	}

	/**
	 * Applies the "lang" value of the "userlogin" preferences (for example "ar" or "en") to the
	 * context's resources; with no such code stored the current locale stays. Returns IS_ARABIC.
	 */
	public static boolean loadUserLang(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"userlogin", Context.MODE_PRIVATE);
		String lang = preferences.getString("lang", "");
		Resources resources = context.getResources();
		if (lang.equals("ar") || lang.equals("en")) {
			Locale locale = new Locale(lang);
			Locale.setDefault(locale);
			Configuration config = new Configuration(resources.getConfiguration());
			config.locale = locale;
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		}
		IS_ARABIC = TextUtils.equals(
				resources.getConfiguration().locale.getLanguage(), "ar");
		return IS_ARABIC;
	}

	/** The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits. */
	public static String MD5(String text) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : hash) {
			hex.append(Character.forDigit((b >> 4) & 0xF, 16));
			hex.append(Character.forDigit(b & 0xF, 16));
		}
		return hex.toString();
	}
}
