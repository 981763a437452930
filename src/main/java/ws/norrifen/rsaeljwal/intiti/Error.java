package ws.norrifen.rsaeljwal.intiti;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "Error" object of a failed JSON reply (setting.php, voiceSend.php).
 */
public class Error {

    @SerializedName("MessageAr")
    @Expose
    private String messageAr;
    @SerializedName("MessageEn")
    @Expose
    private String messageEn;

    public String getMessageAr() {
        return messageAr;
    }

    public String getMessageEn() {
        return messageEn;
    }
}
