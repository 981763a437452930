package ws.norrifen.rsaeljwal.intiti;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The reply of setting.php: "ResponseStatus" is "Success" with "Data", or "Fail" with "Error".
 */
public class Setting {

    @SerializedName("ResponseStatus")
    @Expose
    private String responseStatus;
    @SerializedName("Data")
    @Expose
    private SettingData data;
    @SerializedName("Error")
    @Expose
    private Error error;

    public String getResponseStatus() {
        return responseStatus;
    }

    public SettingData getData() {
        return data;
    }

    public Error getError() {
        return error;
    }
}
