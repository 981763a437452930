/*
 * Gathers constant endpoint addresses for the remote service together with process-wide mutable
 * collections that record contact-selection state; the collections are static, so every part of
 * the app reads and writes the same instances, and one method empties all of them together.
 */
package ws.norrifen.rsaeljwal.util;

import java.util.ArrayList;
import java.util.HashMap;

public class Config {

    public static final String offers = "http://mm.sms-provider.example/#page9";

    /**
     * These two addresses, like insertNewDeviceId, end with a question mark, so callers append
     * query parameters directly without adding their own separator.
     */
    public static final String AGGREMENT_EN = "http://sms-provider.example/appAd/agreementEn.html?";
    public static final String AGGREMENT_AR = "http://sms-provider.example/appAd/agreementAr.html?";

    /**
     * The remaining addresses carry no trailing question mark, so text appended to them would join
     * the path rather than start a query.
     */
    public static final String getUserGroups = "https://www.sms-provider.example/api/getUserGroupsIphone.php";
    public static final String login = "https://sms-provider.example/api/checkUser.php";
    public static final String insertNewDeviceId = "http://notify-provider.example/notification/insertRigId.php?";

    public static final String SIGNUP = "https://sms-provider.example/api/registrationUser.php";

    public static final String forgetPassword = "https://sms-provider.example/api/forgetPassword.php";
    public static final String changePassword = "https://sms-provider.example/api/changePassword.php";
    public static final String rechargeByGoogle = "https://sms-provider.example/api/recharge.php";
    public static final String getAccountPoints = "https://sms-provider.example/api/balance.php";
    public static final String getVoiceAccountPoints = "https://sms-provider.example/api/voiceBalance.php";
    public static final String getUserNumbers = "https://sms-provider.example/api/getUserNumbers.php";
    public static final String OFFERS_IMAGES = "https://sms-provider.example/appAd/androidAds.txt";
    public static final String sendMessage = "https://sms-provider.example/api/msgSend.php";
    public static final String voiceSend = "https://sms-provider.example/api/voiceSend.php";
    public static final String getSendersName = "https://sms-provider.example/api/senderAvailability.php";
    public static final String checkAvailability = "https://sms-provider.example/api/sendStatus.php";
    public static final String setting = "https://sms-provider.example/api/setting.php";
    public static final String deleteMsg = "https://sms-provider.example/api/deleteMsg.php";


    /**
     * These static collections are shared by reference across the app and carry no locking of
     * their own.
     */
    public static ArrayList<allSectionObject> allCheckedItems = new ArrayList<>();
    public static ArrayList<allSectionObject> browsableCheckedItems = new ArrayList<>();
    public static ArrayList<allSectionObject> browsableCheckedItemsMaster = new ArrayList<>();

    public static HashMap<String, String> groupAndItsSelected = new HashMap<>();
    public static HashMap<String, ArrayList<allSectionObject>> groupAndAllSelectedChild = new HashMap<>();
    public static HashMap<String, allSectionObject> groupCompinationObjectWichSelected = new HashMap<>();
    /**
     * Values are kept as strings, so any numeric value needs converting on each read and write.
     */
    public static HashMap<String, String> groupCompinationCounter = new HashMap<>();
    public static HashMap<String, String> groupAndItsSelectedContacts = new HashMap<>();

    /**
     * Calls clear() on each of the eight collections instead of replacing them, so references
     * already held elsewhere see the emptied contents; any new static collection added above must
     * also be cleared here to be reset.
     */
    public static void clearAllDictionaryWichUsedForSelectingContact() {
        allCheckedItems.clear();
        browsableCheckedItems.clear();
        browsableCheckedItemsMaster.clear();
        groupAndItsSelected.clear();
        groupAndAllSelectedChild.clear();
        groupCompinationObjectWichSelected.clear();
        groupCompinationCounter.clear();
        groupAndItsSelectedContacts.clear();
    }
}
