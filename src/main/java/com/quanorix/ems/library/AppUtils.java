package com.quanorix.ems.library;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;
import com.quanorix.ems.main.StatusService;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Static helpers shared by all modules: text checks, device and product data, files, network,
 * dialogs and the status refresh.
 */
public class AppUtils {

	private static final int PRODUCT_ID = 1;
	private static final int CUSTOM_CODE = 0;

	// TEXT AND LISTS =============================================================================

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static boolean isValidEmail(String email) {
		return !isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Separators such as spaces and brackets are allowed; letters, which stripSeparators would drop
	 * too, are not.
	 */
	public static boolean isValidPhoneNumber(String number) {
		return !isEmpty(number) && !number.matches(".*\\p{L}.*") && PhoneNumberUtils.isGlobalPhoneNumber(PhoneNumberUtils.stripSeparators(number));
	}

	/**
	 * Same size and the same elements, in any order.
	 */
	public static boolean equalLists(List first, List second) {
		if (first == null || second == null) {
			return first == second;
		}
		return first.size() == second.size() && first.containsAll(second) && second.containsAll(first);
	}

	public static ArrayList copyList(List list) {
		return new ArrayList(list);
	}

	// DEVICE =====================================================================================

	/**
	 * The IMEI, or null when the device has none or the platform refuses it; as an MD5 hex string
	 * when hashed.
	 */
	public static String getImei(Context context, boolean hashed) {
		String imei = null;
		try {
			imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			// API 29+ gives the IMEI to privileged apps only
		}
		return (hashed && imei != null) ? md5(imei) : imei;
	}

	/**
	 * The device identity the licence is bound to: the IMEI, else the ANDROID_ID; as an MD5 hex
	 * string when hashed.
	 */
	public static String getDeviceCode(Context context, boolean hashed) {
		String code = getImei(context, false);
		if (isEmpty(code)) {
			code = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (code == null) {
			code = "";
		}
		return hashed ? md5(code) : code;
	}

	/**
	 * The first Google account's address, or "" when there is none.
	 */
	public static String getEmailAddress(Context context) {
		try {
			Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
			if (accounts.length > 0) {
				return accounts[0].name;
			}
		} catch (SecurityException e) {
		}
		return "";
	}

	/**
	 * The code a support request quotes so that support can find the device.
	 */
	public static String getUnlockCode(Context context) {
		return getDeviceCode(context, true);
	}

	public static String getContactInfo(Context context) {
		return context.getString(R.string.Support_Contact_Info);
	}

	/**
	 * Number of languages the user can choose besides the device language.
	 */
	public static int getInstalledLanguageCount(Context context) {
		int count = 0;
		for (String code : context.getResources().getStringArray(R.array.language_codes)) {
			if (code.length() > 0) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Position of the chosen app language in the language list; 0 is the device language.
	 */
	public static int getLanguageId(Context context) {
		String current = ((EmsApplication) context.getApplicationContext()).getSettings().getString("APP_LANGUAGE_SHORTCUT", "");
		String[] codes = context.getResources().getStringArray(R.array.language_codes);
		for (int i = 0; i < codes.length; i++) {
			if (codes[i].equals(current)) {
				return i;
			}
		}
		return 0;
	}

	// PRODUCT ====================================================================================

	public static int getProductId() {
		return PRODUCT_ID;
	}

	public static int getCustomCode() {
		return CUSTOM_CODE;
	}

	/**
	 * Product and custom code as sent with the update requests.
	 */
	public static String getBpc(Context context) {
		return getProductId() + "." + Integer.toHexString(getCustomCode());
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getAppInfo(Context context) {
		return context.getString(R.string.app_name) + " " + getVersionName(context);
	}

	// CRYPTO =====================================================================================

	public static SecretKey createKey(String imsi) throws GeneralSecurityException {
		return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec((imsi + "00000000").getBytes()));
	}

	public static byte[] encrypt(byte[] data, SecretKey key) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(data);
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return text;
		}
	}

	// SYSTEM =====================================================================================

	/**
	 * The command's standard output, or null when it cannot run.
	 */
	public static String runCommand(String command) {
		try {
			Process process = Runtime.getRuntime().exec(command);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			StringBuilder output = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				output.append(line).append('\n');
			}
			reader.close();
			return output.toString();
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean isFroyoOrGreater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	/**
	 * ActivityManager.killBackgroundProcesses came with Froyo.
	 */
	public static boolean canKillBackgroundProcesses() {
		return isFroyoOrGreater();
	}

	public static long getFreeExternalSpaceMb() {
		return Environment.getExternalStorageDirectory().getUsableSpace() / (1024 * 1024);
	}

	public static long getFreeInternalSpaceMb() {
		return Environment.getDataDirectory().getUsableSpace() / (1024 * 1024);
	}

	public static void writeToFile(String data, String path) {
		try {
			FileWriter writer = new FileWriter(path);
			writer.write(data);
			writer.close();
		} catch (IOException e) {
			LogController.getInstance().logEvent(256, LogConstants.LEVEL_ERROR, LogConstants.MODULE_MAIN,
					"AppUtils.writeToFile() " + path + ": " + e.getMessage());
		}
	}

	// NETWORK ====================================================================================

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when the URL answers HTTP 200.
	 */
	public static boolean isServerAccessible(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			int code = connection.getResponseCode();
			connection.disconnect();
			return code == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			return false;
		}
	}

	// DIALOGS ====================================================================================

	public static void showMessageDialog(Activity activity, String title, String message) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DismissClickListener(null)).show();
	}

	/**
	 * 0 on a normal install; 1 when the app sits on the memory card, where its receivers and
	 * device administration do not run.
	 */
	public static int checkInstallation(Activity activity) {
		return (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0 ? 1 : 0;
	}

	public static String getInstallationMessage(Context context, int code) {
		return context.getString(R.string.Installation_SdCard_Msg);
	}

	public static String getInstallationButtonText(Context context, int code) {
		return context.getString(R.string.Installation_SdCard_Button);
	}

	/**
	 * The app's details screen, where it can be moved to the phone memory.
	 */
	public static String getInstallationLink(Context context, int code) {
		return "package:" + context.getPackageName();
	}

	public static void showInstallationDialog(final Activity activity, String title, String message, String buttonText,
			int code, final String link) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(link)));
						dialog.dismiss();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DismissClickListener(null)).show();
	}

	/**
	 * 1 when the installed package is a debuggable build, else 0.
	 */
	public static int getCrackResult(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? 1 : 0;
	}

	// STATUS =====================================================================================

	/**
	 * Wakes the status service, which recomputes the security status through SecurityStatusManager and
	 * updates the status notification.
	 */
	public static void refreshState(EmsApplication application) {
		StatusService service = application.getStatusService();
		if (service != null) {
			synchronized (service) {
				service.notifyAll();
			}
		}
	}
}
