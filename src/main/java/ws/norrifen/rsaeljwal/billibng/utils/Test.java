/*
 * Plain mutable holder for ten values, each read and written through its own get/set pair with no
 * validation, conversion or link between fields, so an instance is only as complete as the setters
 * already called on it.
 */
package ws.norrifen.rsaeljwal.billibng.utils;

public class Test {
    private String mDeveloperPayload;
    private String mItemType;
    private String mOrderId;
    private String mOriginalJson;
    private String mPackageName;
    /**
     * Left at 0 until set, so an unset state cannot be told apart from a stored 0.
     */
    private int mPurchaseState;
    /**
     * Kept as a double, so whole numbers above 2^53 are rounded when stored here.
     */
    private double mPurchaseTime;
    private String mSignature;
    private String mSku;
    private String mToken;


    /**
     * Accessor names keep the field's m prefix, so tools that derive property names from getters
     * see MDeveloperPayload rather than developerPayload.
     */
    public String getMDeveloperPayload() {
        return mDeveloperPayload;
    }


    public void setMDeveloperPayload(String mDeveloperPayload) {
        this.mDeveloperPayload = mDeveloperPayload;
    }


    public String getMItemType() {
        return mItemType;
    }


    public void setMItemType(String mItemType) {
        this.mItemType = mItemType;
    }


    public String getMOrderId() {
        return mOrderId;
    }


    public void setMOrderId(String mOrderId) {
        this.mOrderId = mOrderId;
    }


    public String getMOriginalJson() {
        return mOriginalJson;
    }


    public void setMOriginalJson(String mOriginalJson) {
        this.mOriginalJson = mOriginalJson;
    }


    public String getMPackageName() {
        return mPackageName;
    }


    public void setMPackageName(String mPackageName) {
        this.mPackageName = mPackageName;
    }


    public int getMPurchaseState() {
        return mPurchaseState;
    }


    public void setMPurchaseState(int mPurchaseState) {
        this.mPurchaseState = mPurchaseState;
    }


    public double getMPurchaseTime() {
        return mPurchaseTime;
    }


    public void setMPurchaseTime(double mPurchaseTime) {
        this.mPurchaseTime = mPurchaseTime;
    }


    public String getMSignature() {
        return mSignature;
    }


    public void setMSignature(String mSignature) {
        this.mSignature = mSignature;
    }


    public String getMSku() {
        return mSku;
    }


    public void setMSku(String mSku) {
        this.mSku = mSku;
    }


    public String getMToken() {
        return mToken;
    }


    public void setMToken(String mToken) {
        this.mToken = mToken;
    }

}
