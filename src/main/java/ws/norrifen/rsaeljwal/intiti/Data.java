/*
 * Maps one JSON response object onto Java fields through Gson, with each @SerializedName fixing
 * the exact, case-sensitive key read for its field, and plain getters and setters exposing the
 * result.
 */
package ws.norrifen.rsaeljwal.intiti;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    /**
     * Kept as a string, like price and duration, so callers must parse it before any arithmetic.
     */
    @SerializedName("money")
    @Expose
    private String money;
    @SerializedName("msgId")
    @Expose
    private String msgId;
    /**
     * A missing result key leaves the int at 0, while missing string keys leave null.
     */
    @SerializedName("result")
    @Expose
    private int result;
    /**
     * The JSON key starts with a capital M while the Java field does not; renaming the field is
     * harmless, but changing the annotation value changes which key is read.
     */
    @SerializedName("MessageAr")
    @Expose
    private String messageAr;
    @SerializedName("MessageEn")
    @Expose
    private String messageEn;
    @SerializedName("duration")
    @Expose
    private String duration;
    @SerializedName("dtmfTimeout")
    @Expose
    private int dtmfTimeout;
    @SerializedName("connectionFee")
    @Expose
    private int connectionFee;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("rejectedNumber")
    @Expose
    private String rejectedNumber;


    public String getMoney() {
        return money;
    }


    public void setMoney(String money) {
        this.money = money;
    }

    public String getMsgId() {
        return msgId;
    }


    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }


    public int getResult() {
        return result;
    }


    public void setResult(int result) {
        this.result = result;
    }


    public String getMessageAr() {
        return messageAr;
    }


    public void setMessageAr(String messageAr) {
        this.messageAr = messageAr;
    }


    public String getMessageEn() {
        return messageEn;
    }


    public void setMessageEn(String messageEn) {
        this.messageEn = messageEn;
    }


    public String getDuration() {
        return duration;
    }


    public void setDuration(String duration) {
        this.duration = duration;
    }


    public int getDtmfTimeout() {
        return dtmfTimeout;
    }


    public void setDtmfTimeout(int dtmfTimeout) {
        this.dtmfTimeout = dtmfTimeout;
    }


    public int getConnectionFee() {
        return connectionFee;
    }


    public void setConnectionFee(int connectionFee) {
        this.connectionFee = connectionFee;
    }


    public String getPrice() {
        return price;
    }


    public void setPrice(String price) {
        this.price = price;
    }


    public String getRejectedNumber() {
        return rejectedNumber;
    }


    public void setRejectedNumber(String rejectedNumber) {
        this.rejectedNumber = rejectedNumber;
    }

}
