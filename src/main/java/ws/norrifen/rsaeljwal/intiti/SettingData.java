/*
 * Gson-mapped settings response holding two strings, two balances and a nested Sender object
 * decoded by that class's own key mappings.
 */
package ws.norrifen.rsaeljwal.intiti;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SettingData{

@SerializedName("sendMsg")
@Expose
private String sendMsg;
@SerializedName("sendVoice")
@Expose
private String sendVoice;
/**
 * Boxed Double, so a missing key yields null and unboxing it into a double throws
 * NullPointerException.
 */
@SerializedName("smsBalance")
@Expose
private Double smsBalance;
@SerializedName("voiceBalance")
@Expose
private Double voiceBalance;
/**
 * Null when the response has no sender object; callers must check before reading its values.
 */
@SerializedName("sender")
@Expose
private Sender sender;

public String getSendMsg() {
return sendMsg;
}

public void setSendMsg(String sendMsg) {
this.sendMsg = sendMsg;
}

public String getSendVoice() {
return sendVoice;
}

public void setSendVoice(String sendVoice) {
this.sendVoice = sendVoice;
}

public Double getSmsBalance() {
return smsBalance;
}

public void setSmsBalance(Double smsBalance) {
this.smsBalance = smsBalance;
}

public Double getVoiceBalance() {
return voiceBalance;
}

public void setVoiceBalance(Double voiceBalance) {
this.voiceBalance = voiceBalance;
}

public Sender getSender() {
return sender;
}

public void setSender(Sender sender) {
this.sender = sender;
}

}
