package com.quanorix.ems.activation.market.core;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Reads the purchases from Market's signed data. Only data whose signature verifies with the
 * publisher's Market key is read.
 */
public class SignedDataParser {
    /**
     * The publisher's Market licence key (Base64, X.509). It is not part of this source tree;
     * while it is empty no signature verifies and no purchase is accepted.
     */
    private static final String BASE64_PUBLIC_KEY = "";

    private SignedDataParser() {
    }

    /**
     * @return the purchases, or null when the data is unsigned, not verified or unreadable
     */
    public static ArrayList<Purchase> parsePurchases(String signedData, String signature) {
        if (signedData == null || TextUtils.isEmpty(signature) || !verify(signedData, signature)) {
            Log.w("Ems", "SignedDataParser purchase data not verified");
            return null;
        }
        ArrayList<Purchase> purchases = new ArrayList<Purchase>();
        try {
            JSONArray orders = new JSONObject(signedData).optJSONArray("orders");
            int count = (orders != null) ? orders.length() : 0;
            for (int i = 0; i < count; i++) {
                JSONObject order = orders.getJSONObject(i);
                purchases.add(new Purchase(MarketPurchaseState.values()[order.getInt("purchaseState")],
                        order.has("notificationId") ? order.getString("notificationId") : null,
                        order.getString("productId"), order.optString("orderId", ""),
                        order.getLong("purchaseTime"), order.optString("developerPayload", null)));
            }
        } catch (JSONException e) {
            return null;
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
        return purchases;
    }

    private static boolean verify(String signedData, String signature) {
        if (TextUtils.isEmpty(BASE64_PUBLIC_KEY)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(BASE64_PUBLIC_KEY, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException e) {
            return false;
        } catch (IllegalArgumentException e) {
            // signature not Base64
            return false;
        }
    }
}
