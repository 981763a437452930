/*
 * Holds a set of string values read by Gson from a JSON object, one per annotated key, with
 * get/set pairs that neither validate nor transform them; it is the type of SettingData's sender
 * field, so it is filled from the nested sender object when a SettingData is parsed.
 */
package ws.norrifen.rsaeljwal.intiti;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Sender {

    /**
     * Every field is a String: Gson reads a JSON number under one of these keys as its text, but
     * an object or array there makes parsing fail.
     */
    @SerializedName("ksaNumbers")
    @Expose
    private String ksaNumbers;
    /**
     * A key absent from the response leaves its field null, so each getter here can return null.
     */
    @SerializedName("voice")
    @Expose
    private String voice;
    @SerializedName("almaghribNumbers")
    @Expose
    private String almaghribNumbers;
    @SerializedName("egyptNumbers")
    @Expose
    private String egyptNumbers;
    @SerializedName("egyptVodafoneNumbers")
    @Expose
    private String egyptVodafoneNumbers;
    @SerializedName("indonesiaNumbers")
    @Expose
    private String indonesiaNumbers;
    @SerializedName("indonesiaTelkomselNumbers")
    @Expose
    private String indonesiaTelkomselNumbers;
    @SerializedName("iraqZainNumbers")
    @Expose
    private String iraqZainNumbers;
    @SerializedName("kuwaitNumbers")
    @Expose
    private String kuwaitNumbers;
    @SerializedName("qatarNumbers")
    @Expose
    private String qatarNumbers;
    @SerializedName("qatarQTelNumbers")
    @Expose
    private String qatarQTelNumbers;
    /**
     * The key UAENumbers maps to a field spelled uAENumbers; the annotation, not the field name,
     * decides which key is read.
     */
    @SerializedName("UAENumbers")
    @Expose
    private String uAENumbers;
    /**
     * Keys are matched case-sensitively, so a server key sent in different case is ignored and its
     * field stays null.
     */
    @SerializedName("vivaKuwaitNumbers")
    @Expose
    private String vivaKuwaitNumbers;
    @SerializedName("wataniahKuwaitNumbers")
    @Expose
    private String wataniahKuwaitNumbers;

    public String getKsaNumbers() {
        return ksaNumbers;
    }

    public void setKsaNumbers(String ksaNumbers) {
        this.ksaNumbers = ksaNumbers;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getAlmaghribNumbers() {
        return almaghribNumbers;
    }

    public void setAlmaghribNumbers(String almaghribNumbers) {
        this.almaghribNumbers = almaghribNumbers;
    }

    public String getEgyptNumbers() {
        return egyptNumbers;
    }

    public void setEgyptNumbers(String egyptNumbers) {
        this.egyptNumbers = egyptNumbers;
    }

    public String getEgyptVodafoneNumbers() {
        return egyptVodafoneNumbers;
    }

    public void setEgyptVodafoneNumbers(String egyptVodafoneNumbers) {
        this.egyptVodafoneNumbers = egyptVodafoneNumbers;
    }

    public String getIndonesiaNumbers() {
        return indonesiaNumbers;
    }

    public void setIndonesiaNumbers(String indonesiaNumbers) {
        this.indonesiaNumbers = indonesiaNumbers;
    }

    public String getIndonesiaTelkomselNumbers() {
        return indonesiaTelkomselNumbers;
    }

    public void setIndonesiaTelkomselNumbers(String indonesiaTelkomselNumbers) {
        this.indonesiaTelkomselNumbers = indonesiaTelkomselNumbers;
    }

    public String getIraqZainNumbers() {
        return iraqZainNumbers;
    }

    public void setIraqZainNumbers(String iraqZainNumbers) {
        this.iraqZainNumbers = iraqZainNumbers;
    }

    public String getKuwaitNumbers() {
        return kuwaitNumbers;
    }

    public void setKuwaitNumbers(String kuwaitNumbers) {
        this.kuwaitNumbers = kuwaitNumbers;
    }

    public String getQatarNumbers() {
        return qatarNumbers;
    }

    public void setQatarNumbers(String qatarNumbers) {
        this.qatarNumbers = qatarNumbers;
    }

    public String getQatarQTelNumbers() {
        return qatarQTelNumbers;
    }


    public void setQatarQTelNumbers(String qatarQTelNumbers) {
        this.qatarQTelNumbers = qatarQTelNumbers;
    }


    /**
     * The accessor pair is named getUAENumbers/setUAENumbers, following the JSON key's capitals
     * rather than the field's lowercase start.
     */
    public String getUAENumbers() {
        return uAENumbers;
    }

    public void setUAENumbers(String uAENumbers) {
        this.uAENumbers = uAENumbers;
    }

    public String getVivaKuwaitNumbers() {
        return vivaKuwaitNumbers;
    }

    public void setVivaKuwaitNumbers(String vivaKuwaitNumbers) {
        this.vivaKuwaitNumbers = vivaKuwaitNumbers;
    }


    public String getWataniahKuwaitNumbers() {
        return wataniahKuwaitNumbers;
    }

    /**
     * Setting a field only changes this object; a fresh Gson serialization is needed to produce
     * JSON carrying the new value.
     */
    public void setWataniahKuwaitNumbers(String wataniahKuwaitNumbers) {
        this.wataniahKuwaitNumbers = wataniahKuwaitNumbers;
    }

}
