package ws.norrifen.rsaeljwal.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

import ws.norrifen.rsaeljwal.R;

/**
 * The message text checks and encoding the send API needs, and the synchronous account calls
 * (sender names, online groups) for background threads.
 */
public class NorrifenAPI {

	/** The support address of Login's contact link; sendMailUtils reports to it. */
	private static final String SUPPORT_MAIL = "support@sms-service.example";

	/** The first character checkAllChar refused, or "" when it accepted the whole text. */
	public static String WRONG_CHAR = "";

	/** The md5 of the online group list that getOnlineGroup last received. */
	private String md5 = "";

	/**
	 * Writes each UTF-16 unit of the text as four upper-case hex digits, the form msgLength.php
	 * and msgSend.php take: "a" gives "0061", "ب" gives "0628".
	 */
	public static String convertUnicode(String text) {
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			String unit = Integer.toHexString(text.charAt(i));
			for (int pad = unit.length(); pad < 4; pad++) {
				hex.append('0');
			}
			hex.append(unit.toUpperCase());
		}
		return hex.toString();
	}

	/**
	 * True when every character of the text can go in an SMS: printable ASCII, white space or a
	 * letter of R.string.arabicLetters. Otherwise WRONG_CHAR holds the first refused character
	 * and false is returned.
	 */
	public static boolean checkAllChar(String text, Context context) {
		String arabicLetters = context.getString(R.string.arabicLetters);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 0x20 && c <= 0x7E) || Character.isWhitespace(c)
					|| arabicLetters.indexOf(c) != -1) {
				continue;
			}
			WRONG_CHAR = new String(Character.toChars(text.codePointAt(i)));
			return false;
		}
		WRONG_CHAR = "";
		return true;
	}

	/**
	 * The account's sender names from senderAvailability.php; empty when there are none, the
	 * credentials are wrong or the server cannot be reached.
	 */
	public String[] getSendersName(String mobile, String password) {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("mobile", mobile));
		pairs.add(new BasicNameValuePair("password", password));
		try {
			String response = CustomHttpClient.executeHttpPost(
					Config.getSendersName, pairs).trim();
			if (response.length() == 0) {
				return new String[0];
			}
			return response.split(",");
		} catch (Exception e) {
			e.printStackTrace();
			return new String[0];
		}
	}

	/**
	 * The account's online groups from getUserGroupsIphone.php ("id<SF>name<SF>count<SR>" for
	 * each group, then the md5 of the list, which getMd5 gives afterwards). Empty when the server
	 * cannot be reached.
	 */
	public ArrayList<OnlineGroupBean> getOnlineGroup(String mobile, String password,
			String previousMd5) {
		ArrayList<OnlineGroupBean> groups = new ArrayList<OnlineGroupBean>();
		String response = updateOnlineGroup(mobile, password, previousMd5);
		for (String record : response.split("<SR>")) {
			String[] fields = record.split("<SF>");
			if (fields.length == 1) {
				// The single field after the last group is the md5 of the list.
				md5 = fields[0];
			} else {
				OnlineGroupBean groupBean = new OnlineGroupBean();
				groupBean.setGroupId(fields[0]);
				groupBean.setGroupName(fields[1]);
				groupBean.setGroupCount(Integer.parseInt(fields[2].trim()));
				groups.add(groupBean);
			}
		}
		return groups;
	}

	/** The md5 that came with the last getOnlineGroup reply; "" before one. */
	public String getMd5() {
		return md5;
	}

	/**
	 * The raw reply of getUserGroupsIphone.php for the account; callers split it on "<SR>" and
	 * "<SF>" and store the groups. "" when the server cannot be reached.
	 */
	public String updateOnlineGroup(String mobile, String password, String previousMd5) {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("mobile", mobile));
		pairs.add(new BasicNameValuePair("password", password));
		pairs.add(new BasicNameValuePair("md5", previousMd5));
		try {
			return CustomHttpClient.executeHttpPost(Config.getUserGroups, pairs).trim();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Opens a mail chooser, from the context Utility keeps, with a problem report to support: the
	 * subject, the account's mobile and the text. The password is not put in the mail.
	 */
	public static void sendMailUtils(String mobile, String password, String text,
			String subject) {
		Context context = Utility.mContext;
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto", SUPPORT_MAIL, null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, "mobile: " + mobile + "\n" + text);
		Intent chooser = Intent.createChooser(emailIntent,
				context.getString(R.string.contact_support));
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
