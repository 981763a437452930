/*
 * Offers point packages from a string array, labelled as SMS or voice according to the "isVoice"
 * extra. Tapping one starts a store purchase for a product id built from the type and the point
 * count. A completed purchase is first saved in preferences as a JSON receipt with a "hasPurchase"
 * flag, then sent with the user's credentials to the server. Only a server reply of "1" clears the
 * saved receipt and flag, so a purchase that was not credited stays stored.
 */
package ws.norrifen.rsaeljwal;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import store.StoreBilling;
import ws.norrifen.rsaeljwal.billibng.utils.Test;
import ws.norrifen.rsaeljwal.util.Config;
import ws.norrifen.rsaeljwal.util.MyConnection;
import ws.norrifen.rsaeljwal.util.Utility;

/**
 * Point packages bought through the store ("isVoice" for the voice balance); a paid purchase is
 * kept in "reciptData" until the server has credited it.
 */
public class RechargePointsByStore extends ActionBarActivity implements AdapterView.OnItemClickListener {

    private boolean isVoice;
    private String[] points;
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utility.loadUserLang(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_contacts);
        mSharedPreferences = getSharedPreferences("userlogin", MODE_PRIVATE);
        isVoice = getIntent().getBooleanExtra("isVoice", false);
        // Each entry serves both as the number in a label and as a product id suffix, so its text
        // decides what is bought.
        points = getResources().getStringArray(R.array.packages_points);
        String[] packages = new String[points.length];
        for (int i = 0; i < points.length; i++) {
            packages[i] = getString(isVoice ? R.string.voice_package : R.string.sms_package, points[i]);
        }
        ListView list = (ListView) findViewById(R.id.listGroup);
        list.setAdapter(new ArrayAdapter<String>(this, R.layout.items, R.id.list_item_title, packages));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Voice with points "100" gives "voice_100"; SMS gives "sms_100".
        String productId = (isVoice ? "voice_" : "sms_") + points[position];
        StoreBilling.purchase(this, productId, new StoreBilling.OnPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(String purchaseData) {
                // A null result is taken as a purchase that did not finish; nothing is stored or
                // sent.
                if (purchaseData == null) {
                    Toast.makeText(RechargePointsByStore.this, R.string.purchase_not_completed, Toast.LENGTH_LONG).show();
                } else {
                    // Stored before the network call, so the receipt is kept if the upload fails.
                    recordPurchase(purchaseData);
                    sendPurchase();
                }
            }
        });
    }

    private void recordPurchase(String purchaseData) {
        try {
            // Copies the store's purchase fields into the receipt and keeps the raw JSON too.
            // commit writes before returning, so sendPurchase, called next, reads this receipt.
            JSONObject purchase = new JSONObject(purchaseData);
            Test recipt = new Test();
            recipt.setMItemType("inapp");
            recipt.setMOrderId(purchase.getString("orderId"));
            recipt.setMPackageName(purchase.getString("packageName"));
            recipt.setMSku(purchase.getString("productId"));
            recipt.setMPurchaseTime(purchase.getLong("purchaseTime"));
            recipt.setMPurchaseState(purchase.getInt("purchaseState"));
            recipt.setMToken(purchase.getString("purchaseToken"));
            recipt.setMOriginalJson(purchaseData);
            mSharedPreferences.edit().putString("reciptData", new Gson().toJson(recipt))
                    .putBoolean("hasPurchase", true).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendPurchase() {
        RequestParams params = new RequestParams();
        params.put("mobile", mSharedPreferences.getString("username", ""));
        params.put("password", mSharedPreferences.getString("password", ""));
        // Sends the receipt JSON exactly as recordPurchase saved it.
        params.put("purchase", mSharedPreferences.getString("reciptData", ""));
        params.put("isVoice", isVoice ? "1" : "0");
        MyConnection.post(Config.rechargeByGoogle, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // Trimmed so a reply of "1" followed by a newline still counts as success.
                if ("1".equals(response.trim())) {
                    mSharedPreferences.edit().putString("reciptData", "").putBoolean("hasPurchase", false).commit();
                    Toast.makeText(RechargePointsByStore.this, R.string.recharge_done, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(RechargePointsByStore.this, R.string.unexpected_exception, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A network failure leaves the receipt and the flag in place.
                Toast.makeText(RechargePointsByStore.this, R.string.please_check_internet_connection, Toast.LENGTH_LONG).show();
            }
        });
    }
}
