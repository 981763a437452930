package ws.norrifen.rsaeljwal.intiti;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The reply of voiceSend.php: "ResponseStatus" is "Success" with "Data", or "Fail" with "Error".
 */
public class MessageResponse {

    @SerializedName("ResponseStatus")
    @Expose
    private String responseStatus;
    @SerializedName("Data")
    @Expose
    private Data data;
    @SerializedName("Error")
    @Expose
    private Error error;

    public String getResponseStatus() {
        return responseStatus;
    }

    public Data getData() {
        return data;
    }

    public Error getError() {
        return error;
    }
}
