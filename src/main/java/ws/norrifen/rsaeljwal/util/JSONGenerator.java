/*
 * Builds the JSON request bodies the app sends: one for a voice message and one that asks for
 * account settings. Both carry the mobile and password exactly as given, and callers serialize the
 * returned JSONObject themselves.
 */
package ws.norrifen.rsaeljwal.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONGenerator
{
	/**
	 * Each parameter is copied to the key of the same name. A null String or JSONArray argument
	 * leaves that key out, because JSONObject.put with null removes the mapping. JSONException is
	 * passed on to the caller.
	 */
	public static JSONObject sendVoiceMessageJSON(String mobile,String password,String msgId,JSONArray numbers,
			String sender,String audioUrl,String notRepeat,
			String timeSend,String dateSend,
			String groupId,String applicationType, int voiceType, 
			int dtmfTimeout, String audioText, String audioBinary) throws JSONException
		{
			JSONObject jsonObject = new JSONObject();
			
			jsonObject.put("mobile", mobile);
			jsonObject.put("password", password);
			jsonObject.put("msgId", msgId);
			jsonObject.put("numbers", numbers);
			jsonObject.put("sender", sender);
			jsonObject.put("audioUrl", audioUrl);
			jsonObject.put("notRepeat", notRepeat);
			jsonObject.put("timeSend", timeSend);
			jsonObject.put("dateSend", dateSend);
			jsonObject.put("groupId", groupId);
			jsonObject.put("applicationType",applicationType);
			jsonObject.put("voiceType", voiceType);
			jsonObject.put("dtmfTimeout", dtmfTimeout);
			jsonObject.put("audioText", audioText);
			jsonObject.put("audioBinary", audioBinary);
			
			return jsonObject;
		}
	
	/**
	 * Requests three services by name, in the order smsBalance, voiceBalance, sender. A
	 * JSONException is printed, and the partly filled object is still returned.
	 */
	public static JSONObject generateSettingsJSON(String mobile, String password)
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("mobile", mobile);
			jsonObject.put("password", password);
			
			JSONArray jsonArray = new JSONArray();
			jsonArray.put("smsBalance");
			jsonArray.put("voiceBalance");
			jsonArray.put("sender");
			
			jsonObject.put("services", jsonArray);
			
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return jsonObject;
	}
}
