/*
 * Collects a support request from an on-screen form, saves it as an XML file, and posts it as
 * multipart form data to a support endpoint, optionally with a zip of logcat output, a copied
 * event log and a readme. onCreate sets up the views and spinners, preselects the country, fills
 * the case-code table and shows an info dialog. controlInputs reads and checks the form, picks
 * file paths under a per-request token and calls sendRequest, which writes the files and starts
 * FeedbackSendTask. sendFile performs the upload and returns one of three status constants. The
 * form strings and file-path fields are shared between these steps, so the paths must be set
 * before the XML is written or sent. sendPasswordRequest takes a separate route with no form: it
 * builds a fixed password-reset request and uploads it on a helper thread.
 */
package com.quanorix.ems.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.LogFile;
import com.quanorix.ems.R;
import com.quanorix.ems.activation.core.ActivationRequestFactory;
import com.quanorix.ems.activation.core.ActivationState;
import com.quanorix.ems.antitheft.core.ImsiCountryResolver;
import com.quanorix.ems.library.AppUtils;
import com.quanorix.ems.library.AppSettings;
import com.quanorix.ems.library.BuildFlags;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;
import com.quanorix.ems.library.Native;
import com.quanorix.ems.library.gui.RightSpinner;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The fields act as shared state: getData and controlInputs fill them, and createXml, sendRequest
 * and sendFile read them later.
 */
public class FeedbackActivity extends Activity {
	/**
	 * Maps case-type positions 1 to 10 to the resource id of each type's issue array; init fills
	 * it.
	 */
	HashMap values;
	/**
	 * Status codes from sendFile: OK only for an HTTP 200 reply, failed for any other reply code,
	 * and crashed when an exception was caught.
	 */
	public static final int sendRequestOK = 0;
	public static final int sendRequestFailed = 1;
	public static final int sendRequestCrashed = 2;
	private Button submitButton;
	private Context context;
	private AppSettings mySettings;
	private TextView userNameT;
	/**
	 * Filled from the activation state when it has a user name, otherwise from the user-name field
	 * in controlInputs.
	 */
	private String userName = "";
	private EditText firstNameE;
	private String firstName;
	private EditText lastNameE;
	private String lastName;
	private EditText userNameE;
	private EditText emailE;
	private EditText emailConfirmE;
	private String email;
	private String emailConfirm;
	private EditText subjectE;
	private String subject;
	private EditText descriptionE;
	private String description;
	RightSpinner caseIssue;
	/**
	 * The five temporary file paths stay empty until controlInputs or sendPasswordRequest sets
	 * them; clearForm deletes whichever of them exist.
	 */
	private String FileXML = "";
	private String FileZip = "";
	private String FileLogcat = "";
	private String FileAppLog = "";
	private String FileReadme = "";
	/**
	 * Hex MD5 from createMd5Name, placed in the XML and zip file names so each request gets its
	 * own names.
	 */
	private String token = "";
	private CheckBox attachFileCh;
	CheckBox attachFileLogging;
	/**
	 * True when the activation state already holds a user name; the user-name field is then hidden
	 * and not checked.
	 */
	private boolean existUserName = false;
	/**
	 * Set to true by sendRequest only after a zip of logs has been built.
	 */
	boolean isSendAttach = false;
	private RightSpinner countries;
	RightSpinner caseTypes;
	/**
	 * Keys join the case-type position and the issue position as decimal text, for example "4" and
	 * "2" give "42"; values are the issue codes written to the XML.
	 */
	private final HashMap convertMap = new HashMap();
	/**
	 * Dismissed in onStop when it is non-null.
	 */
	ProgressDialog m_progressDialog = null;

	/**
	 * Each path is checked with exists() before delete(), so files that a request never produced,
	 * such as the zip when no log box was ticked, are simply skipped.
	 */
	final void clearForm() {
		File tempFileXML;
		tempFileXML = new File(FileReadme);
		if (tempFileXML.exists())
			tempFileXML.delete();
		tempFileXML = new File(FileXML);
		if (tempFileXML.exists())
			tempFileXML.delete();
		tempFileXML = new File(FileLogcat);
		if (tempFileXML.exists())
			tempFileXML.delete();
		tempFileXML = new File(FileZip);
		if (tempFileXML.exists())
			tempFileXML.delete();
		tempFileXML = new File(FileAppLog);
		if (tempFileXML.exists())
			tempFileXML.delete();
	}

	/**
	 * Runs the checks in a fixed order and stops at the first failure by throwing an Exception
	 * whose message is a localized error string; the catch logs it and shows that message, so the
	 * user sees only the first problem. Nothing is written or sent unless every check passes.
	 */
	final void controlInputs() {
		getData();

		try {
			// When the activation state supplied the name, this field is hidden and its content is
			// ignored.
			if (!this.existUserName) {
				this.userName = escapeHTML(this.userNameE.getText().toString())
						.trim();
				if (this.userName.length() < 1) {
					throw new Exception(getResources().getString(
							R.string.FeedBack_UserName_Error));
				}
			}

			// The values come from getData, already escaped and trimmed, so a field holding only
			// spaces counts as empty.
			if (firstName.length() < 1) {
				throw new Exception(getResources().getString(
						R.string.FeedBack_FirstName_Error));
			}

			if (lastName.length() < 1) {
				throw new Exception(getResources().getString(
						R.string.FeedBack_LastName_Error));
			}

			if (!AppUtils.isValidEmail(email)) {
				throw new Exception(getResources().getString(
						R.string.FeedBack_Email_Error));
			}

			if (!AppUtils.isValidEmail(emailConfirm)) {
				throw new Exception(getResources().getString(
						R.string.FeedBack_EmailConfirm_Error));
			}

			// Both entries must be valid and also identical after escaping and trimming; differing
			// letter case fails here.
			if (!email.equals(emailConfirm)) {
				throw new Exception(getResources().getString(
						R.string.FeedBack_Valid_Email_Error));
			}

			// Position 0 of each spinner counts as "nothing chosen", so a placeholder entry must
			// stay first in every list.
			if (countries.getSelectedItemPosition() == 0) {
				throw new Exception(getResources().getString(
						R.string.FeedBack_Country_Error));
			}

			if (caseTypes.getSelectedItemPosition() == 0) {
				throw new Exception(getResources().getString(
						R.string.FeedBack_CaseType_Error));
			}

			if (caseIssue.getSelectedItemPosition() == 0) {
				throw new Exception(getResources().getString(
						R.string.FeedBack_IssueType_Error));
			}

			if (description.length() < 1) {
				throw new Exception(getResources().getString(
						R.string.FeedBack_Description_Error));
			}

			// The token has to exist before the paths below, because the XML and zip names embed
			// it.
			this.token = createMd5Name();

			// External storage is used only when it is mounted and has more than 6 MB free; with,
			// say, 5 MB free, every file goes to the app's private files directory instead.
			if (Environment.getExternalStorageState().equals("mounted")
					&& AppUtils.getFreeExternalSpaceMb() > 6) {
				this.FileXML = Environment.getExternalStorageDirectory()
						+ "/vendor.example.supreg" + this.token
						+ "_webxml";
				this.FileZip = Environment.getExternalStorageDirectory()
						+ "/attachment_" + this.token
						+ ".zip";
				// Unlike the XML and zip, the logcat, event-log and readme names carry no token,
				// so each submission overwrites the previous copies.
				this.FileLogcat = Environment.getExternalStorageDirectory()
						+ "/logcat.upl";
				this.FileAppLog = Environment.getExternalStorageDirectory()
						+ "/event.log";
				this.FileReadme = Environment.getExternalStorageDirectory()
						+ "/readme.txt";
			} else {
				this.FileXML = getApplicationContext().getFilesDir()
						+ "/vendor.example.supreg" + this.token
						+ "_webxml";
				this.FileZip = getApplicationContext().getFilesDir()
						+ "/attachment_" + this.token
						+ ".zip";
				this.FileLogcat = getApplicationContext().getFilesDir()
						+ "/logcat.upl";
				this.FileAppLog = getApplicationContext().getFilesDir()
						+ "/event.log";
				this.FileReadme = getApplicationContext().getFilesDir()
						+ "/readme.txt";
			}

			// Reached only after every check has passed; exceptions from building or writing the
			// request also land in the catch below.
			sendRequest();
		} catch (Exception localException) {

			// The message and the stack trace are logged as two separate events before the dialog
			// is shown.
			LogController.getInstance().logEvent(
						256,
						LogConstants.LEVEL_ERROR,
						LogConstants.CATEGORY_SUPPORT,
						"FeedbackActivity.controlInput().catch+=" + localException.getMessage());
			LogController.getInstance().logEvent(
					256,
					LogConstants.LEVEL_ERROR,
					LogConstants.CATEGORY_SUPPORT,
					"FeedbackActivity.controlInput().printStackTrace+="
							+ LogController.stackTraceToString(localException.getStackTrace()));
			AppUtils.showMessageDialog(
					this,
					this.getApplicationContext().getResources()
							.getString(R.string.Activation_Dialog_MissingData_Title),
					localException.getMessage());
		}
	}

	/**
	 * Returns true only when an activation state loads and holds a non-empty user name, and in
	 * that case copies the name into userName. With isInitForm set it also hides the user-name
	 * field and its label. A missing state, an empty name or any exception gives false and leaves
	 * userName untouched.
	 */
	private boolean controlUserAndPass(Context context, boolean isInitForm) {
		try {
			ActivationState activationState = ActivationState
					.loadFromFile(context);
			if (activationState != null) {

				String username = activationState.getUserName();
				// Null and empty names both count as absent.
				if (username == null || username.length() < 1)
					return false;
				else if (isInitForm) {
					userNameE.setVisibility(View.GONE);
					userNameT.setVisibility(View.GONE);
					userName = activationState.getUserName();

				} else
					userName = username;
			} else
				return false;
		} catch (Exception e) {
			LogController.getInstance().logEvent(
			256,
			LogConstants.LEVEL_ERROR,
			LogConstants.CATEGORY_SUPPORT,
			"FeedbackActivity.controlUserAndPass().catch+="
					+ e.getMessage());

			LogController.getInstance().logEvent(
					256,
					LogConstants.LEVEL_ERROR,
					LogConstants.CATEGORY_SUPPORT,
					"FeedbackActivity()controlUserAndPass().printStackTrace+="
							+ LogController.stackTraceToString(e.getStackTrace()));
			// A failure while loading is logged and treated the same as having no stored user
			// name.
			return false;
		}
		return true;

	}

	/**
	 * Hashes a seed made of the current time text and a random number from 0 to 9998 with MD5 and
	 * returns the 16 digest bytes as 32 lowercase hex digits. If MD5 is unavailable, the stack
	 * trace is printed and the empty result is returned.
	 */
	private String createMd5Name() {
		String seed = new SimpleDateFormat("MM dd, yyyy HH:mm:ss a")
				.format(new Date())
				+ "." + new Random().nextInt(9999);
		String result = "";
		try {

			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(seed.getBytes());
			byte[] hash = digest.digest();
			StringBuffer hexBuilder = new StringBuffer();
			for (int n = 0; n < hash.length; n++) {
				// Masking with 0xFF turns a negative byte into 0 to 255; for example -1 becomes
				// 255 and then "ff".
				StringBuffer hexByte = new StringBuffer(Integer.toHexString(0xFF
						& hash[n]));

				// pad to two hex digits
				while (hexByte.length() < 2) {

					// Integer.toHexString gives a single digit for values below 16, so 10 becomes
					// "a" and is padded here to "0a", keeping every byte two characters wide.
					hexByte.insert(0, "0");
				}
				hexBuilder.append(hexByte);
			}
			return hexBuilder.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds the form request XML from the fields that getData and controlInputs filled, plus
	 * device and product data. Missing spinners and some empty values are written as the literal
	 * text "null", with an info event logged. Country and case type are written as the spinner's
	 * displayed text, while the issue is written as a short code from convertMap.
	 */
	private String createXml() {

		// Kraina
		String caseCountry = "";
		// A null spinner gives the text "null" instead of a crash.
		if (countries == null) {
			// Failed Creating XML
			caseCountry = "null";
			LogController.getInstance().logEvent(
					256,
					LogConstants.LEVEL_INFO,
					LogConstants.CATEGORY_SUPPORT,
					"Problem with countries.getSelectedItem().toString()");
		} else {
			// The displayed item text is written as the country, not a code.
			caseCountry = countries.getSelectedItem().toString();
		}

		// Case Type
		String caseType = "";
		if (caseTypes == null) {
			// Failed Creating XML
			caseType = "null";
			LogController.getInstance().logEvent(
					256,
					LogConstants.LEVEL_INFO,
					LogConstants.CATEGORY_SUPPORT,
					"Problem with countries.getSelectedItem().toString()");
		} else {
			caseType = caseTypes.getSelectedItem().toString();
		}

		// Case Issue
		String caseTypeCode = "";
		if (caseIssue == null) {
			caseTypeCode = "null";

			LogController.getInstance().logEvent(
					256,
					LogConstants.LEVEL_INFO,
					LogConstants.CATEGORY_SUPPORT,
					"Problem with countries.getSelectedItem().toString()");
		} else if (caseTypes != null && caseIssue != null) {
			// Example: case-type position 2 with issue position 1 gives key "21", which is written
			// as "SPforgotten".
			caseTypeCode = translateCaseTypes(
					caseTypes.getSelectedItemPosition(),
					caseIssue.getSelectedItemPosition());
		}

		// Subject
		if (subject == null) {
				subject = "";

		}

		// Timestamp
		String seconds = Long.toHexString(new Date().getTime() / 1000);
		// The timestamp is seconds since the epoch in hex; for example 1000000000 seconds is
		// written as "3b9aca00".
		if( AppUtils.isEmpty(seconds)){
			seconds = "null";

			LogController.getInstance().logEvent(
					256,
					LogConstants.LEVEL_INFO,
					LogConstants.CATEGORY_SUPPORT,
					"Problem with countries.getSelectedItem().toString()");

		}

		// Username
		if (userName == null) {
			userName = "";

		}

		// IMEI HASH
		String imeiHash;

		// Any exception while reading the identifier is logged, and "null" is written in its
		// place.
		try {
			imeiHash = AppUtils.getImei(context,
					true);

		} catch (Exception e) {
			imeiHash = "null";
			if (LogFile.logEnabled) Log.i("Ems", "Problem with Tools.getHash(ActivationDataCollector.getDeviceImei(context))");


			LogController.getInstance().logEvent(
					256,
					LogConstants.LEVEL_INFO,
					LogConstants.CATEGORY_SUPPORT,
					"Problem with Tools.getHash(ActivationDataCollector.getDeviceImei(context))");

		}
		// Version Android

		String versionAndroid = ActivationRequestFactory.getAndroidVersion();
		// Device NAme
		String deviceName = ActivationRequestFactory.getDeviceModel();

		// IMSICountry
		String imsiCountry = "";
		// This lookup has no try block, so an exception here travels up through sendRequest into
		// the catch of controlInputs, and the submission stops with an error dialog.
		imsiCountry = ImsiCountryResolver.resolveCountryCode(context, ImsiCountryResolver.getImsi(context, false),1,0);

		// Firmware version

		String firmwareVersion = ActivationRequestFactory.getOsVersion();

		// Product version
		String productVersion = AppUtils.getVersionName(context);

		// Product code
		String productCode = String.valueOf(AppUtils.getProductId());
		// The product id is turned into text with String.valueOf; an empty result is replaced by
		// "null".
		if( AppUtils.isEmpty(productCode)){
			productCode = "null";

			LogController.getInstance().logEvent(
					256,
					LogConstants.LEVEL_INFO,
					LogConstants.CATEGORY_SUPPORT,
					"FeedbackActivity.createXmlPassword(Context).Problem with String.valueOf(GlobalConstants.PRODUCT_CODE);");

		}
		// Custom Product code
		String customProductCode = String.valueOf(AppUtils.getCustomCode());
		if( AppUtils.isEmpty(customProductCode)){
			customProductCode = "null";

			LogController.getInstance().logEvent(
					256,
					LogConstants.LEVEL_INFO,
					LogConstants.CATEGORY_SUPPORT,
					"FeedbackActivity.createXmlPassword(Context).Problem with String.valueOf(GlobalConstants.PRODUCT_CODE)");

		}
		// Jazyk programu
		String productLanguage = ActivationRequestFactory
				.getLanguageCode(this.getApplicationContext());
		// db verzia
		String dbVersion = ActivationRequestFactory.getDbVersion();

		// Beo
		int beo = 0;
		// If the call throws, the value written is 0.
		try {

			beo = AppUtils.getCrackResult(context);

		} catch (Exception e) {
			LogController.getInstance().logEvent(
					256,
					LogConstants.LEVEL_INFO,
					LogConstants.CATEGORY_SUPPORT,
					"FeedbackActivity.createXmlPassword(Context).Problem with crackResult.");

			beo = 0;
		}

		// The XML is built by plain string concatenation. The form values were escaped in getData,
		// so quotes typed by the user appear as &quot; and cannot end an attribute early.
		StringBuffer localStringBuffer = new StringBuffer();

		localStringBuffer
				.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		localStringBuffer.append("<ESET>\n");
		localStringBuffer.append("<SUPPORT>\n");
		localStringBuffer.append("<NODE NAME=\"FIRSTNAME\" VALUE=\""
				+ firstName + "\" TYPE=\"STRING\"/>\n");
		localStringBuffer.append("<NODE NAME=\"LASTNAME\" VALUE=\"" + lastName
				+ "\" TYPE=\"STRING\"/>\n");
		localStringBuffer.append("<NODE NAME=\"MAIL\" VALUE=\"" + email
				+ "\" TYPE=\"STRING\"/>\n");

		localStringBuffer.append("<NODE NAME=\"COUNTRY\" VALUE=\"" + caseCountry
				+ "\" TYPE=\"STRING\"/>\n");
		localStringBuffer.append("<NODE NAME=\"CASETYPE\" VALUE=\""
				+ caseType + "\" TYPE=\"STRING\"/>\n");
		localStringBuffer.append("<NODE NAME=\"CASEISSUE\" VALUE=\""
				+ caseTypeCode + "\" TYPE=\"STRING\"/>\n");
		localStringBuffer.append("<NODE NAME=\"SUBJECT\" VALUE=\"" + subject
				+ "\" TYPE=\"STRING\"/>\n");
		localStringBuffer.append("<NODE NAME=\"DESCRIPTION\" VALUE=\""
				+ description + "\" TYPE=\"STRING\"/>\n");
		// These four flags are fixed and do not depend on the form; only SYSTEM_INFO is set to 1.
		localStringBuffer
				.append("<NODE NAME=\"CONFIG_INFO\" VALUE=\"0\" TYPE=\"DWORD\"/>\n");
		localStringBuffer
				.append("<NODE NAME=\"PROCESS_INFO\" VALUE=\"0\" TYPE=\"DWORD\"/>\n");
		localStringBuffer
				.append("<NODE NAME=\"REGISTRY_INFO\" VALUE=\"0\" TYPE=\"DWORD\"/>\n");
		localStringBuffer
				.append("<NODE NAME=\"SYSTEM_INFO\" VALUE=\"1\" TYPE=\"DWORD\"/>\n");
		localStringBuffer.append("<NODE NAME=\"TIME_VALUE\" VALUE=\""
				+ seconds + "\" TYPE=\"DWORD\"/>\n");
		localStringBuffer.append("<NODE NAME=\"USERNAME\" VALUE=\"" + userName
				+ "\" TYPE=\"STRING\"/>\n");
		// The password node is always written with an empty value.
		localStringBuffer.append("<NODE NAME=\"PASSWORD\" VALUE=\""
				+ "" + "\" TYPE=\"PASS\"/>\n");
		localStringBuffer.append("<NODE NAME=\"EVCODE\" VALUE=\""
				+ imeiHash + "\" TYPE=\"STRING\"/>\n");
		localStringBuffer.append("</SUPPORT>\n");

		// The section id is a fixed value and is the same in both request builders.
		localStringBuffer.append("<SECTION ID=\"33000101\">\n");
		localStringBuffer.append("<INFORMATION>\n");

		localStringBuffer
				.append("<GROUP NAME=\"SYSTEMINFO\" TEXT=\"Information on operating system\">\n");
		localStringBuffer
				.append("<LINE NAME=\"OSNAME\" VALUE=\"Android\" TEXT=\"Operating system: Android\"/>\n");
		localStringBuffer
				.append("<LINE NAME=\"OSVERSION\" VALUE=\""
						+ versionAndroid
						+ "\" TEXT=\"Operating system version: "
						+ versionAndroid + "\"/>\n");
		localStringBuffer
				.append("<LINE NAME=\"DEVICENAME\" VALUE=\""
						+ deviceName + "\" TEXT=\"Device name: " + deviceName
						+ "\"/>\n");
		localStringBuffer
				.append("<LINE NAME=\"IMSICOUNTRY\" VALUE=\""
						+ imsiCountry + "\" TEXT=\"Operator country: "
						+ imsiCountry + "\"/>\n");
		localStringBuffer
				.append("<LINE NAME=\"FWVERSION\" VALUE=\""
						+ firmwareVersion
						+ "\" TEXT=\"Firmware version: " + firmwareVersion
						+ "\" />\n");
		localStringBuffer.append("</GROUP>\n");

		localStringBuffer
				.append("<GROUP NAME=\"APP\" TEXT=\"Information about installed product\">\n");

		localStringBuffer
				.append("<LINE NAME=\"PRODUCTVERSION\" VALUE=\""
						+ productVersion
						+ "\" TEXT=\"Product version: " + productVersion
						+ "\"/>\n");
		localStringBuffer
				.append("<LINE NAME=\"PRODUCTCODE\" VALUE=\""
						+ productCode + "\" TEXT=\"Product code: "
						+ productCode + "\"/>\n");
		localStringBuffer
				.append("<LINE NAME=\"PRODUCTCUSTOMCODE\" VALUE=\""
						+ customProductCode + "\" TEXT=\"Product custom code: "
						+ customProductCode + "\"/>\n");
		localStringBuffer
				.append("<LINE NAME=\"PRODUCTNAME\" VALUE=\"Example Mobile Security Home for Android\" TEXT=\"Product name: Example Mobile Security Home for Android\"/>\n");

		localStringBuffer
				.append("<LINE NAME=\"PRODUCTLANGUAGE\" VALUE=\""
						+ productLanguage + "\" TEXT=\"Product language: "
						+ productLanguage + "\"/>\n");

		localStringBuffer
				.append("<LINE NAME=\"DBVERSION\" VALUE=\""
						+ dbVersion + "\" TEXT=\"Virus base version: "
						+ dbVersion + "\"/>\n");
		localStringBuffer.append("<LINE NAME=\"BEO\" VALUE=\"" + beo
				+ "\" TEXT=\"BEO: " + beo + "\"/>\n");

		localStringBuffer.append("</GROUP>\n");

		localStringBuffer.append("</INFORMATION>\n");
		localStringBuffer.append("</SECTION>\n");
		localStringBuffer.append("</ESET>");

		return localStringBuffer.toString();
	}

	/**
	 * Builds a password-reset request with the same layout as createXml but without any form
	 * input. The country comes from the locale, the case type from a string resource, the issue is
	 * fixed to "SPforgotten" and the subject carries the unlock code. It also overwrites the
	 * subject, userName, firstName, lastName, email and description fields with fixed or derived
	 * values, so it should not be called while the form is being filled.
	 */
	private String createXmlPassword( Context context) {

		String caseCountryP = "";
		// This uses the locale's display name, not a spinner; a locale without a country gives an
		// empty name, which is then replaced by "null".
		caseCountryP = context.getResources().getConfiguration().locale
				.getDisplayCountry();
		if( AppUtils.isEmpty(caseCountryP)){
			caseCountryP = "null";

			LogController.getInstance().logEvent(
					256,
					LogConstants.LEVEL_INFO,
					LogConstants.CATEGORY_SUPPORT,
					"FeedbackActivity.createXmlPassword(Context).Problem with countries.getSelectedItem().toString()");

		}

		String caseTypeCodeP = "";

		caseTypeCodeP = context.getResources().getString(
				R.string.FeedBack_Case_Username);


		if( AppUtils.isEmpty(caseTypeCodeP)){
			caseTypeCodeP = "null";

			LogController.getInstance().logEvent(
					256,
					LogConstants.LEVEL_INFO,
					LogConstants.CATEGORY_SUPPORT,
					"FeedbackActivity.createXmlPassword(Context).Problem with myContext.getResources().getString(R.string.FeedBack_Case_Username)");

		}


		String unlockCodeP = "";
		// The subject is set in both branches: with the unlock code on success, or with a fixed
		// note when the code cannot be read.
		try {
			unlockCodeP = "Security password reset request, code:"
					+ AppUtils.getUnlockCode(context);

			this.subject = unlockCodeP;
		} catch (Exception e) {
			unlockCodeP = "Problem with unlock code";
			this.subject = unlockCodeP;

			LogController
					.getInstance()
					.logEvent(
							256,
							LogConstants.LEVEL_INFO,
							LogConstants.CATEGORY_SUPPORT,
							"FeedbackActivity.createXmlPassword(Context).Problem with Security password reset request, code: + Tools.getUnlockCode(myContext)");
			LogController.getInstance().logEvent(
					256,
					LogConstants.LEVEL_INFO,
					LogConstants.CATEGORY_SUPPORT,
					"FeedbackActivity.createXmlPassword(Context).Stack: "
							+ LogController.stackTraceToString(e
									.getStackTrace()));
		}

		String secondsP = Long.toHexString(new Date().getTime() / 1000);
		if( AppUtils.isEmpty(secondsP)){
			secondsP = "null";

			LogController.getInstance().logEvent(
					256,
					LogConstants.LEVEL_INFO,
					LogConstants.CATEGORY_SUPPORT,
					"FeedbackActivity.createXmlPassword(Context).Problem with Long.toHexString(new Date().getTime()/1000)");

		}

		// Here a null name becomes "null", while createXml uses an empty string;
		// controlUserAndPass below may replace it again.
		if (userName == null){
			userName = "null";

			LogController.getInstance().logEvent(
					256,
					LogConstants.LEVEL_INFO,
					LogConstants.CATEGORY_SUPPORT,
					"FeedbackActivity.createXmlPassword(Context).Problem with username");

		}
		String hashImeiP = "";

		try {

			hashImeiP = AppUtils.getImei(context, true);
			// Unlike createXml, a null return is also caught here and turned into "null".
			if( hashImeiP == null ){
				hashImeiP = "null";

				LogController.getInstance().logEvent(
						256,
						LogConstants.LEVEL_INFO,
						LogConstants.CATEGORY_SUPPORT,
						"FeedbackActivity.createXmlPassword(Context).Problem with ActivationDataCollector.getIMEI(myContext)");

			}


		} catch (Exception e) {
			hashImeiP = "null";

			LogController.getInstance().logEvent(
					256,
					LogConstants.LEVEL_INFO,
					LogConstants.CATEGORY_SUPPORT,
					"FeedbackActivity.createXmlPassword(Context).Problem with Tools.getHash(hashImei)");
			LogController.getInstance().logEvent(
					256,
					LogConstants.LEVEL_INFO,
					LogConstants.CATEGORY_SUPPORT,
					"FeedbackActivity.createXmlPassword(Context).Stack: "
							+ LogController.stackTraceToString(e
									.getStackTrace()));

		}

		String versionAndroidP = ActivationRequestFactory.getAndroidVersion();

		String deviceNameP = ActivationRequestFactory.getDeviceModel();

		String imsiCountryP = "";

		// This lookup is guarded here, so on failure imsiCountryP simply stays empty.
		try {

			imsiCountryP = ImsiCountryResolver.resolveCountryCode(context, ImsiCountryResolver.getImsi(context, false),1,0);

		} catch (Exception e) {

			LogController
					.getInstance()
					.logEvent(
							256,
							LogConstants.LEVEL_INFO,
							LogConstants.CATEGORY_SUPPORT,
							"FeedbackActivity.createXmlPassword(Context).Problem with ActivationDataCollector.getIMSI(myContext)");

			LogController.getInstance().logEvent(
					256,
					LogConstants.LEVEL_INFO,
					LogConstants.CATEGORY_SUPPORT,
					"FeedbackActivity.createXmlPassword(Context).Stack: "
							+ LogController.stackTraceToString(e
									.getStackTrace()));

		}

		String firmwareVersionP = ActivationRequestFactory.getOsVersion();

		String productVersionP = AppUtils.getVersionName(context);

		String productCodeP = String.valueOf(AppUtils.getProductId());
		if( AppUtils.isEmpty(productCodeP)){
			productCodeP = "null";

			LogController.getInstance().logEvent(
					256,
					LogConstants.LEVEL_INFO,
					LogConstants.CATEGORY_SUPPORT,
					"FeedbackActivity.createXmlPassword(Context).Problem with String.valueOf(GlobalConstants.PRODUCT_CODE);");

		}

		String customProductCodeP = String.valueOf(AppUtils.getCustomCode());
		if( AppUtils.isEmpty(customProductCodeP)){
			customProductCodeP = "null";

			LogController.getInstance().logEvent(
					256,
					LogConstants.LEVEL_INFO,
					LogConstants.CATEGORY_SUPPORT,
					"FeedbackActivity.createXmlPassword(Context).Problem with String.valueOf(GlobalConstants.PRODUCT_CODE)");

		}

		String productLanguageP = ActivationRequestFactory
				.getLanguageCode(context);

		String dbVersionP = ActivationRequestFactory.getDbVersion();

		int beoP = 0;
		try {
			beoP = AppUtils.getCrackResult(context);

		} catch (Exception e) {
			LogController.getInstance().logEvent(
					256,
					LogConstants.LEVEL_INFO,
					LogConstants.CATEGORY_SUPPORT,
					"FeedbackActivity.createXmlPassword(Context).Problem with crackResult.");


			beoP = 0;
		}

		// With isInitForm false this only copies the stored name into userName; when there is
		// none, the request says "not allowed" instead.
		if( !controlUserAndPass(context, false)) {
			this.userName = "not allowed";
		}

		// These fixed values stand in for the personal fields that only the form version collects.
		this.lastName = "not allowed";
		this.firstName = "not allowed";
		this.email = "not@allowed.sk";
		// Escaping and trimming leave this fixed address unchanged, because it contains no listed
		// characters and no outer spaces.
		this.email = escapeHTML(this.email).trim();
		this.description = "EMS Android";
		StringBuffer localStringBuffer = new StringBuffer();

		localStringBuffer
		.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		localStringBuffer.append("<ESET>\n");
		localStringBuffer.append("<SUPPORT>\n");
		localStringBuffer.append("<NODE NAME=\"FIRSTNAME\" VALUE=\""
				+ firstName + "\" TYPE=\"STRING\"/>\n");
		localStringBuffer.append("<NODE NAME=\"LASTNAME\" VALUE=\"" + lastName
				+ "\" TYPE=\"STRING\"/>\n");
		localStringBuffer.append("<NODE NAME=\"MAIL\" VALUE=\"" + email
		                + "\" TYPE=\"STRING\"/>\n");

		localStringBuffer.append("<NODE NAME=\"COUNTRY\" VALUE=\""
				+ caseCountryP + "\" TYPE=\"STRING\"/>\n");
		localStringBuffer.append("<NODE NAME=\"CASETYPE\" VALUE=\""
				+ caseTypeCodeP + "\" TYPE=\"STRING\"/>\n");
		localStringBuffer.append("<NODE NAME=\"CASEISSUE\" VALUE=\""
				+ "SPforgotten" + "\" TYPE=\"STRING\"/>\n");
		localStringBuffer.append("<NODE NAME=\"SUBJECT\" VALUE=\"" + subject
				+ "\" TYPE=\"STRING\"/>\n");
		localStringBuffer.append("<NODE NAME=\"DESCRIPTION\" VALUE=\""
				+ description + "\" TYPE=\"STRING\"/>\n");
		localStringBuffer
				.append("<NODE NAME=\"CONFIG_INFO\" VALUE=\"0\" TYPE=\"DWORD\"/>\n");
		localStringBuffer
				.append("<NODE NAME=\"PROCESS_INFO\" VALUE=\"0\" TYPE=\"DWORD\"/>\n");
		localStringBuffer
				.append("<NODE NAME=\"REGISTRY_INFO\" VALUE=\"0\" TYPE=\"DWORD\"/>\n");
		localStringBuffer
				.append("<NODE NAME=\"SYSTEM_INFO\" VALUE=\"1\" TYPE=\"DWORD\"/>\n");
		localStringBuffer.append("<NODE NAME=\"TIME_VALUE\" VALUE=\""
				+ secondsP + "\" TYPE=\"DWORD\"/>\n");
		// This extra node appears only in the password request, not in the form request.
		localStringBuffer
				.append("<NODE NAME=\"forceSLA\" VALUE=\"5\" TYPE=\"STRING\"/>\n");
		localStringBuffer.append("<NODE NAME=\"USERNAME\" VALUE=\"" + userName
				+ "\" TYPE=\"STRING\"/>\n");
		localStringBuffer.append("<NODE NAME=\"PASSWORD\" VALUE=\""
				+ "" + "\" TYPE=\"PASS\"/>\n");
		localStringBuffer.append("<NODE NAME=\"EVCODE\" VALUE=\""
				+ hashImeiP + "\" TYPE=\"STRING\"/>\n");
		localStringBuffer.append("</SUPPORT>\n");

		localStringBuffer.append("<SECTION ID=\"33000101\">\n");
		localStringBuffer.append("<INFORMATION>\n");

		localStringBuffer
				.append("<GROUP NAME=\"SYSTEMINFO\" TEXT=\"Information on operating system\">\n");
		localStringBuffer
				.append("<LINE NAME=\"OSNAME\" VALUE=\"Android\" TEXT=\"Operating system: Android\"/>\n");
		localStringBuffer.append("<LINE NAME=\"OSVERSION\" VALUE=\""
				+ versionAndroidP + "\" TEXT=\"Operating system version: "
				+ versionAndroidP + "\"/>\n");
		localStringBuffer.append("<LINE NAME=\"DEVICENAME\" VALUE=\""
				+ deviceNameP + "\" TEXT=\"Device name: " + deviceNameP
				+ "\"/>\n");
		localStringBuffer.append("<LINE NAME=\"IMSICOUNTRY\" VALUE=\""
				+ imsiCountryP + "\" TEXT=\"Operator country: " + imsiCountryP
				+ "\"/>\n");
		localStringBuffer.append("<LINE NAME=\"FWVERSION\" VALUE=\""
				+ firmwareVersionP + "\" TEXT=\"Firmware version: "
				+ firmwareVersionP + "\" />\n");
		localStringBuffer.append("</GROUP>\n");

		localStringBuffer
				.append("<GROUP NAME=\"APP\" TEXT=\"Information about installed product\">\n");

		localStringBuffer.append("<LINE NAME=\"PRODUCTVERSION\" VALUE=\""
				+ productVersionP + "\" TEXT=\"Product version: "
				+ productVersionP + "\"/>\n");
		localStringBuffer.append("<LINE NAME=\"PRODUCTCODE\" VALUE=\""
				+ productCodeP + "\" TEXT=\"Product code: " + productCodeP
				+ "\"/>\n");
		localStringBuffer.append("<LINE NAME=\"PRODUCTCUSTOMCODE\" VALUE=\""
				+ customProductCodeP + "\" TEXT=\"Product custom code: "
				+ customProductCodeP + "\"/>\n");
		localStringBuffer
				.append("<LINE NAME=\"PRODUCTNAME\" VALUE=\"Example Mobile Security Home for Android\" TEXT=\"Product name: Example Mobile Security Home for Android\"/>\n");

		localStringBuffer.append("<LINE NAME=\"PRODUCTLANGUAGE\" VALUE=\""
				+ productLanguageP + "\" TEXT=\"Product language: "
				+ productLanguageP + "\"/>\n");

		localStringBuffer.append("<LINE NAME=\"DBVERSION\" VALUE=\""
				+ dbVersionP + "\" TEXT=\"Virus base version: " + dbVersionP
				+ "\"/>\n");
		localStringBuffer.append("<LINE NAME=\"BEO\" VALUE=\"" + beoP
				+ "\" TEXT=\"BEO: " + beoP + "\"/>\n");

		localStringBuffer.append("</GROUP>\n");

		localStringBuffer.append("</INFORMATION>\n");
		localStringBuffer.append("</SECTION>\n");
		localStringBuffer.append("</ESET>");

		return localStringBuffer.toString();
	}

	/**
	 * Zips each path in files into a new archive at zipPath, replacing any existing file because
	 * append is false. Each entry is named after the text following the last '/', so
	 * "/sdcard/logcat.upl" is stored as "logcat.upl". An exception on any file stops the loop and
	 * is logged; the finally block still closes both streams, leaving an archive that holds only
	 * the entries written up to that point.
	 */
	private void createZipFile( ArrayList files,
			String zipPath) {
		ZipOutputStream localZipOutputStream = null;
		FileInputStream localFileInputStream = null;
		try {
			// Data is copied in blocks of up to 1024 bytes.
			byte[] buffer = new byte[1024];
			localZipOutputStream = new ZipOutputStream(new FileOutputStream(
					zipPath, false));

			for (int i = 0; i < files.size(); i++) {
				localFileInputStream = new FileInputStream(
						(String) files.get(i));
				String entryName = ((String) files.get(i))
						.substring(((String) files.get(i))
								.lastIndexOf("/") + 1);

				// Two paths that end in the same name would give two entries with the same name;
				// the three paths used here all have different names.
				localZipOutputStream.putNextEntry(new ZipEntry(entryName));

				int count;
				while ((count = localFileInputStream.read(buffer)) > 0) {
					localZipOutputStream.write(buffer, 0, count);
				}
				localZipOutputStream.closeEntry();
				// Each input is closed before the next file is opened; the finally block covers
				// the one left open if an exception occurs.
				localFileInputStream.close();
			}

		} catch (Exception localException) {
			LogController.getInstance().logEvent(
					256,
					LogConstants.LEVEL_ERROR,
					LogConstants.CATEGORY_SUPPORT,
					"FeedBackActivity.doZip().catch+="
							+ localException.getMessage());
			LogController
					.getInstance()
					.logEvent(
							256,
							LogConstants.LEVEL_ERROR,
							LogConstants.CATEGORY_SUPPORT,
							"FeedbackActivity.doZip().printStackTrace+="
									+ LogController
											.stackTraceToString(localException
													.getStackTrace()));
			localException.printStackTrace();

		} finally {
			if (localFileInputStream != null)
				try {
					localFileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (localZipOutputStream != null)
				try {
					localZipOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Copies text one UTF-16 char at a time and replaces each char whose code appears in the
	 * switch with the named entity beside it; every other char is copied unchanged. For example,
	 * Tom & "Jerry" becomes Tom &amp; &quot;Jerry&quot;. A null text throws a NullPointerException
	 * at text.length().
	 */
	private String escapeHTML( String text) {
		StringBuffer localStringBuffer = new StringBuffer();
		for (int i = 0, j = text.length(); i < j; i++) {
			int ch = text.charAt(i);
			switch (ch) {
			case 60:
				localStringBuffer.append("&lt;");
				break;
			case 62:
				localStringBuffer.append("&gt;");
				break;
			case 38:
				localStringBuffer.append("&amp;");
				break;
			case 34:
				localStringBuffer.append("&quot;");
				break;
			case 169:
				localStringBuffer.append("&copy;");
				break;
			case 174:
				localStringBuffer.append("&reg;");
				break;
			case 192:
				localStringBuffer.append("&Agrave;");
				break;
			case 194:
				localStringBuffer.append("&Acirc;");
				break;
			case 196:
				localStringBuffer.append("&Auml;");
				break;
			case 197:
				localStringBuffer.append("&Aring;");
				break;
			case 198:
				localStringBuffer.append("&AElig;");
				break;
			case 199:
				localStringBuffer.append("&Ccedil;");
				break;
			case 200:
				localStringBuffer.append("&Egrave;");
				break;
			case 202:
				localStringBuffer.append("&Ecirc;");
				break;
			case 203:
				localStringBuffer.append("&Euml;");
				break;
			case 207:
				localStringBuffer.append("&Iuml;");
				break;
			case 212:
				localStringBuffer.append("&Ocirc;");
				break;
			case 214:
				localStringBuffer.append("&Ouml;");
				break;
			case 216:
				localStringBuffer.append("&Oslash;");
				break;
			case 217:
				localStringBuffer.append("&Ugrave;");
				break;
			case 219:
				localStringBuffer.append("&Ucirc;");
				break;
			case 220:
				localStringBuffer.append("&Uuml;");
				break;
			case 223:
				localStringBuffer.append("&szlig;");
				break;
			case 224:
				localStringBuffer.append("&agrave;");
				break;
			case 226:
				localStringBuffer.append("&acirc;");
				break;
			case 228:
				localStringBuffer.append("&auml;");
				break;
			case 229:
				localStringBuffer.append("&aring;");
				break;
			case 230:
				localStringBuffer.append("&aelig;");
				break;
			case 231:
				localStringBuffer.append("&ccedil;");
				break;
			case 232:
				localStringBuffer.append("&egrave;");
				break;
			case 234:
				localStringBuffer.append("&ecirc;");
				break;
			case 235:
				localStringBuffer.append("&euml;");
				break;
			case 239:
				localStringBuffer.append("&iuml;");
				break;
			case 244:
				localStringBuffer.append("&ocirc;");
				break;
			case 246:
				localStringBuffer.append("&ouml;");
				break;
			case 248:
				localStringBuffer.append("&oslash;");
				break;
			case 249:
				localStringBuffer.append("&ugrave;");
				break;
			case 251:
				localStringBuffer.append("&ucirc;");
				break;
			case 252:
				localStringBuffer.append("&uuml;");
				break;

			// Chars outside the Latin-1 range are copied unchanged, except for this single case.
			case 8364:
				localStringBuffer.append("&euro;");
				break;
			// Any code without a case, including unlisted accented letters, is written back as the
			// original char.
			default:
				localStringBuffer.append((char) ch);
			}
		}
		return localStringBuffer.toString();
	}

	/**
	 * Reads six of the edit fields, escaping each one before trimming it; trim only strips
	 * whitespace and control chars at the ends, so the entities it added are kept. The user-name
	 * field is not read here but in controlInputs, and subject is the only one of these six values
	 * that controlInputs does not check.
	 */
	private void getData() {
		this.firstName = escapeHTML(this.firstNameE.getText().toString())
				.trim();
		this.lastName = escapeHTML(this.lastNameE.getText().toString()).trim();
		this.email = escapeHTML(this.emailE.getText().toString()).trim();
		this.emailConfirm = escapeHTML(this.emailConfirmE.getText().toString())
				.trim();
		this.subject = escapeHTML(this.subjectE.getText().toString()).trim();
		this.description = escapeHTML(this.descriptionE.getText().toString())
				.trim();

	}

	/**
	 * Must run after onCreate has assigned countries, caseTypes, caseIssue and userNameT, because
	 * it uses all of them right away. It marks the labels of the required fields with a red
	 * asterisk, fills both email fields with the same address, and starts the issue spinner
	 * disabled and grey.
	 */
	private void init() {
		TextView firstNameT = (TextView) findViewById(R.id.textViewFirstName);
		TextView lastNameT = (TextView) findViewById(R.id.textViewLastName);
		TextView emailT = (TextView) findViewById(R.id.textViewEmail);
		TextView emailConfirmT = (TextView) findViewById(R.id.textViewEmailConfirm);
		TextView countryT = this.countries.getMyDescription();
		TextView caseTypeT = this.caseTypes.getMyDescription();
		TextView caseIssueT = this.caseIssue.getMyDescription();
		TextView descriptionT = (TextView) findViewById(R.id.textViewDescription);
		// Html.fromHtml renders the font tag, so the asterisk appears in red after the label text.
		this.userNameT.setText(Html.fromHtml(getResources().getString(
				R.string.FeedBack_UserName)
				+ "<font color=#ff0000>*</font>"));
		firstNameT.setText(Html.fromHtml(getResources().getString(
				R.string.FeedBack_FirstName)
				+ "<font color=#ff0000>*</font>"));
		lastNameT.setText(Html.fromHtml(getResources().getString(
				R.string.FeedBack_LastName)
				+ "<font color=#ff0000>*</font>"));
		emailT.setText(Html.fromHtml(getResources().getString(
				R.string.FeedBack_Email)
				+ "<font color=#ff0000>*</font>"));
		emailConfirmT.setText(Html.fromHtml(getResources().getString(
				R.string.FeedBack_EmailConfirm)
				+ "<font color=#ff0000>*</font>"));
		countryT.setText(Html.fromHtml(getResources().getString(
				R.string.FeedBack_Country)
				+ "<font color=#ff0000>*</font>"));
		caseTypeT.setText(Html.fromHtml(getResources().getString(
				R.string.FeedBack_CaseType)
				+ "<font color=#ff0000>*</font>"));
		caseIssueT
				.setText(Html.fromHtml(getResources().getString(R.string.FeedBack_IssueType)
						+ "<font color=#ff0000>*</font>"));
		descriptionT.setText(Html.fromHtml(getResources().getString(
				R.string.FeedBack_Description)
				+ "<font color=#ff0000>*</font>"));

		this.emailE.setText(AppUtils.getEmailAddress(this));
		this.emailConfirmE.setText(AppUtils.getEmailAddress(this));
		this.caseIssue.setEnabled(false);
		this.caseIssue.setTextColor(Color.GRAY);
		// This decides whether controlInputs will ask for a user name; when the activation state
		// has one, the field and its label are hidden here.
		this.existUserName = controlUserAndPass(getApplicationContext(), true);

		// Keys 1 to 10 line up with the case-type positions after the placeholder at position 0.
		this.values = new HashMap();

		this.values.put(Integer.valueOf(1),
				Integer.valueOf(R.array.case_issue_activation));
		this.values.put(Integer.valueOf(2),
				Integer.valueOf(R.array.case_issue_username));
		this.values.put(Integer.valueOf(3),
				Integer.valueOf(R.array.case_issue_antispam));
		this.values.put(Integer.valueOf(4),
				Integer.valueOf(R.array.case_issue_antitheft));
		this.values.put(Integer.valueOf(5),
				Integer.valueOf(R.array.case_issue_security));
		this.values.put(Integer.valueOf(6),
				Integer.valueOf(R.array.case_issue_uninnstall));
		this.values.put(Integer.valueOf(7),
				Integer.valueOf(R.array.case_issue_thread));
		this.values.put(Integer.valueOf(8),
				Integer.valueOf(R.array.case_issue_other));
		this.values.put(Integer.valueOf(9),
				Integer.valueOf(R.array.case_issue_update));
		this.values.put(Integer.valueOf(10),
				Integer.valueOf(R.array.case_issue_market));

		ArrayAdapter localArrayAdapter = null;
		ArrayList localArrayList = new ArrayList();
		// Only when this flag is set is the case-type list rebuilt from the resource array with
		// the market entry added at the end; otherwise the spinner keeps the adapter it already
		// has.
		if (BuildFlags.isEnabled(1)) {
			localArrayAdapter = ArrayAdapter.createFromResource(
					this.context, R.array.case_types,
					R.layout.simple_one_item_layout);
			for (int i = 0; i < localArrayAdapter.getCount(); i++)
				localArrayList.add(localArrayAdapter.getItem(i));
			localArrayList.add(this.context.getResources().getString(
					R.string.FeedBack_Case_Market));
			this.caseTypes.setAdapter(localArrayList);
		}

		// The listener gets this activity, so it can reach the case-type and issue spinners.
		this.caseTypes.setListener(new CaseTypeListener(this));
	}


	/**
	 * Fills the lookup used by translateCaseTypes. Type 10 gives keys with three digits, so type
	 * 10 with issue 3 gives "103", which maps to "OtherMarket". Any pair not listed here is
	 * written as "null".
	 */
	private void initShorcuts() {

		this.convertMap.put("11", "Actpcmail");
		this.convertMap.put("12", "SNnotvalid");
		this.convertMap.put("13", "BadUP");
		this.convertMap.put("14", "UnknownUP");
		this.convertMap.put("15", "UPexpired");
		this.convertMap.put("16", "Actnotres");
		this.convertMap.put("17", "Otheractivate");

		this.convertMap.put("21", "SPforgotten");
		this.convertMap.put("22", "SPnotunlock");
		this.convertMap.put("23", "Othersecpassword");

		this.convertMap.put("31", "Ascalls");
		this.convertMap.put("32", "AsSMS");
		this.convertMap.put("33", "AsMMS");
		this.convertMap.put("34", "Otherantispam");

		this.convertMap.put("41", "ATSIM");
		this.convertMap.put("42", "ATSMS");
		this.convertMap.put("43", "ATSPrst");
		this.convertMap.put("44", "Otherantitheft");

		this.convertMap.put("51", "SAdata");
		this.convertMap.put("52", "SAtaskmgr");
		this.convertMap.put("53", "Othersecaudit");

		this.convertMap.put("61", "Installfails");
		this.convertMap.put("62", "Otherdownload");

		this.convertMap.put("71", "Undetected");
		this.convertMap.put("72", "Uncleanable");
		this.convertMap.put("73", "Falsepositive");
		this.convertMap.put("74", "OtherThreat");

		this.convertMap.put("81", "GUI");
		this.convertMap.put("82", "Otherprog");

		this.convertMap.put("91", "UPDerror");
		this.convertMap.put("92", "UPDfails");
		this.convertMap.put("93", "Otherupdate");

		this.convertMap.put("101", "Marketactfail");
		this.convertMap.put("102", "Marketbuyfail");
		this.convertMap.put("103", "OtherMarket");
	}

	/**
	 * Runs logcat with -d, which dumps the current buffer and exits, and with the long output
	 * format. Every line is collected with a newline added. An IOException is logged and gives an
	 * empty string, which sendRequest reports in the readme.
	 */
	private String logDataFromLogcat() {
		String lines = "";
		BufferedReader reader = null;

		try {
			Process localProcess = Runtime.getRuntime().exec(
					"logcat -d -v long");
			reader = new BufferedReader(new InputStreamReader(
					localProcess.getInputStream()));
			StringBuilder localStringBuilder = new StringBuilder();
			String line;
			// readLine returns null once the process closes its output, which ends the loop.
			while ((line = reader.readLine()) != null) {
				localStringBuilder.append(line + "\n");
			}

			if (localStringBuilder != null) {

				lines = localStringBuilder.toString();
			}

		} catch (IOException e) {

			LogController.getInstance().logEvent(
					256,
					LogConstants.LEVEL_ERROR,
					LogConstants.CATEGORY_SUPPORT,
					"FeedBackActivity.logData().catch+=" + e.getMessage());
			LogController
					.getInstance()
					.logEvent(
							256,
							LogConstants.LEVEL_ERROR,
							LogConstants.CATEGORY_SUPPORT,
							"FeedbackActivity.logData().printStackTrace+="
									+ LogController.stackTraceToString(e
											.getStackTrace()));

		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}

		return lines;

	}

	/**
	 * Posts FileXML, and when withAttachment is true also FileZip, to the support endpoint as
	 * multipart form data; both paths must be set beforehand. The method does network and file I/O
	 * on the calling thread, which sendPasswordRequest moves off the main thread. The HTTP reply
	 * code decides between OK and failed, and any exception returns crashed.
	 */
	final int sendFile( boolean withAttachment) {

		FileInputStream xmlStream = null;
		DataOutputStream outputStream = null;

		try {

			URL url = new URL("http://suppreq.vendor.example/supportrequest/");

			String lineEnd = "\r\n";
			String twoHyphens = "--";
			// The boundary has to match the one declared in the Content-Type header below, because
			// every part delimiter is built from it.
			String boundary = "*****";

			File supportRequestXML = new File(this.FileXML);

			xmlStream = new FileInputStream(supportRequestXML);

			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoOutput(true);

			connection.setRequestMethod("POST");

			connection.setRequestProperty("Connection", "Keep-Alive");
			connection
					.setRequestProperty("Content-Type",
							"multipart/form-data;boundary=" + boundary);

			outputStream = new DataOutputStream(connection.getOutputStream());

			// The opening delimiter is "--" plus the boundary, followed by the part headers, a
			// blank line and then the file bytes.
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream
					.writeBytes("Content-Disposition: post-data; name=\"SupportRequestXML\"; filename=\""
							+ this.FileXML.substring(this.FileXML
									.lastIndexOf("/") + 1)
							+ "\"" + lineEnd);
			outputStream.writeBytes("Content-Type: application/octet-stream"
					+ lineEnd);
			outputStream.writeBytes(lineEnd);

			// Chunks are sized by available() and capped at 51200 bytes. For a 70000-byte file the
			// chunks are 51200 and 18800; the next size is 0, read returns 0 and the loop ends.
			int bytesAvailable_1 = xmlStream.available();
			if (bytesAvailable_1 < 0)
				bytesAvailable_1 = 0;
			int bufferSize_1 = Math.min(bytesAvailable_1,
					51200);

			byte[] buffer_1 = new byte[bufferSize_1];

			int bytesRead_1 = xmlStream.read(buffer_1, 0, bufferSize_1);

			while (bytesRead_1 > 0) {

				outputStream.write(buffer_1, 0, bufferSize_1);
				bufferSize_1 = Math.min(xmlStream.available(),
						51200);
				bytesRead_1 = xmlStream.read(buffer_1, 0, bufferSize_1);
			}

			// The XML stream is closed before the same variable is reused for the zip, so the
			// finally block only ever has one stream left to close.
			if (withAttachment) {

				xmlStream.close();
				xmlStream = null;
				File zipFile = new File(this.FileZip);

				xmlStream = new FileInputStream(zipFile);

				// The CRLF before the delimiter ends the body of the previous part.
				outputStream.writeBytes(lineEnd + twoHyphens + boundary + lineEnd);
				outputStream
						.writeBytes("Content-Disposition: post-data; name=\"SupportRequestAttachment\"; filename=\""
								+ this.FileZip.substring(this.FileZip
										.lastIndexOf("/") + 1)
								+ "\"" + lineEnd);
				outputStream
						.writeBytes("Content-Type: application/octet-stream"
								+ lineEnd);
				outputStream.writeBytes(lineEnd);

				// The zip is read with the same chunking rules as the XML above.
				int bytesAvailable_2 = xmlStream.available();
				if (bytesAvailable_2 < 0)
					bytesAvailable_2 = 0;
				int bufferSize_2 = Math.min(bytesAvailable_2,
						51200);

				byte[] buffer_2 = new byte[bufferSize_2];

				int bytesRead_2 = xmlStream.read(buffer_2, 0, bufferSize_2);

				while (bytesRead_2 > 0) {

					outputStream.write(buffer_2, 0, bufferSize_2);
					bufferSize_2 = Math.min(xmlStream.available(),
							51200);
					bytesRead_2 = xmlStream.read(buffer_2, 0, bufferSize_2);
				}
			}

			// The closing delimiter ends with a second "--", which tells the server there are no
			// more parts.
			outputStream.writeBytes(lineEnd);
			outputStream.writeBytes(twoHyphens + boundary + twoHyphens
					+ lineEnd);

			// The body is flushed and closed before getResponseCode is called, so the request is
			// complete when the reply is read.
			outputStream.flush();
			outputStream.close();
			// Setting it to null stops the finally block from closing it a second time.
			outputStream = null;

			return connection.getResponseCode() != HttpURLConnection.HTTP_OK ? sendRequestFailed : sendRequestOK;
		} catch (Exception localException) {
			LogController.getInstance().logEvent(
					256,
					LogConstants.LEVEL_ERROR,
					LogConstants.CATEGORY_SUPPORT,
					"FeedBackActivity.sendFile().catch+="
							+ localException.getMessage());
			LogController
					.getInstance()
					.logEvent(
							256,
							LogConstants.LEVEL_ERROR,
							LogConstants.CATEGORY_SUPPORT,
							"FeedbackActivity.sendFile().printStackTrace+="
									+ LogController
											.stackTraceToString(localException
													.getStackTrace()));

		} finally {
			if (outputStream != null)
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (xmlStream != null) {
				try {
					xmlStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// This line is reached only after the catch has run, because every successful path returns
		// above.
		return sendRequestCrashed;
	}

	/**
	 * Writes the XML first. For each ticked log box it then writes that log and adds its path to a
	 * list. When the list is not empty, it adds a readme describing the results and zips
	 * everything into FileZip. Finally it starts FeedbackSendTask with this activity. It relies on
	 * controlInputs having set all the paths.
	 */
	private void sendRequest() {

		String xml = createXml();

		AppUtils.writeToFile(xml, this.FileXML);

		ArrayList listOfLogs = new ArrayList();
		String succesAllert = "";

		if (this.attachFileCh.isChecked()) {

			String logData = logDataFromLogcat();

			// An empty logcat is still written and attached; the readme then shows the free space
			// on the SD card and in internal memory, to help explain the failure.
			if ( AppUtils.isEmpty(logData)) {
				succesAllert = "!!!Logcat is empty.!!!\n"
						+ " Free space: " + "\n"
						+ "SD card: " + AppUtils
								.getFreeExternalSpaceMb() + " MB. "
						+ " \n"
						+ "Internal Memory: " + AppUtils.getFreeInternalSpaceMb() + "MB.\n";

			} else {
				succesAllert += "Logcat file is successfully created.\n";
			}
			AppUtils.writeToFile(logData,
					this.FileLogcat);

			listOfLogs.add(this.FileLogcat);
		}

		if (this.attachFileLogging.isChecked()) {
			int result = -1;
			// A result of 0 counts as success; the path is added to the zip list either way, so a
			// failed copy is still listed in the archive.
			result = Native.LogCopyLogFile(LogConstants.EVENT_LOG,
					0, this.FileAppLog);

			if (result == 0) {
				succesAllert += "Aplication Log file is successfully created.\n";
			} else {
				succesAllert += "Aplication Log file is failed.\n";
			}

			listOfLogs.add(this.FileAppLog);

		}

		// The readme and the zip are made only when at least one log was chosen, and only in that
		// case is isSendAttach set.
		if (listOfLogs != null && listOfLogs.size() > 0) {
			AppUtils.writeToFile(succesAllert
					+ "This file was uploaded via service www.support.example.\r\n"
					+ "If the name of file in archive is \"incorrect_name\" the original name was:"
					+ this.FileXML, this.FileReadme);
			// The readme is added last, so it becomes the final entry in the archive.
			listOfLogs.add(this.FileReadme);

			createZipFile( listOfLogs, this.FileZip);

			this.isSendAttach = true;

		}

		FeedbackSendTask feedbackTask = new FeedbackSendTask(
				this);
		feedbackTask.execute(new String[0]);
	}

	/**
	 * Resolves the SIM country code and selects the first country item whose text contains it;
	 * when the result is "unknow" or nothing matches, it falls back to position 0. Because the
	 * match is by substring, the first hit in list order wins, which is why onCreate sorts the
	 * list before calling this.
	 */
	private void setCaseCountry() {

		ArrayAdapter countryAdapter = this.countries.getAdapter();

		// The last two arguments differ from the 1,0 used when building the XML, and the result is
		// compared with the list item text.
		String imsiCountry = ImsiCountryResolver.resolveCountryCode(context, ImsiCountryResolver.getImsi(context, false),2,0);

		boolean isExist = false;
		if (this.countries != null) {

			if (imsiCountry.compareTo("unknow") != 0) {

				int countP = 0;
				while (countP < countryAdapter.getCount()) {

					String countryCode = countryAdapter.getItem(countP)
							.toString();

					if (countryCode.contains(imsiCountry)) {
						isExist = true;
						this.countries.setSelection(countP);
						break;
					}
					countP++;
				}
			}
			if (!isExist) {
				this.countries.setSelection(0);

			}
		}
	}

	/**
	 * Shows a dialog built from a custom layout, with go and continue buttons whose listeners also
	 * receive the dialog. A BadTokenException, which the platform throws when the activity window
	 * cannot host a dialog, is logged and then ignored.
	 */
	private void showKBDialog() {

		LayoutInflater mainLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = mainLayoutInflater.inflate(
				R.layout.defaul_dialog2_layout,
				(ViewGroup) findViewById(R.id.layoutDefaultDialog2));

		Button buttonPositive = (Button) dialogView
				.findViewById(R.id.buttonPositive);
		buttonPositive.setText(R.string.Button_Go);

		Button buttonNegative = (Button) dialogView
				.findViewById(R.id.buttonNegative);
		buttonNegative.setText(R.string.Button_Continue);

		TextView titleS = (TextView) dialogView
				.findViewById(R.id.textViewDialogTitle);
		titleS.setText(getResources().getString(R.string.FeedBack_KB_header));

		TextView messageS = (TextView) dialogView
				.findViewById(R.id.textViewMessage);
		messageS.setText(getResources().getString(R.string.FeedBack_KB_message));
		try {
			// The dialog is shown first so that its window exists; setContentView then replaces
			// the default alert content with the inflated view.
			AlertDialog alertDialog = new AlertDialog.Builder(this).show();
			alertDialog.setContentView(dialogView);

			Window localWindow = FeedbackActivity.this.getWindow();
			// The width and both button listeners are applied only when the activity has a window;
			// otherwise the dialog stays with no button actions.
			if (localWindow != null) {
				Display localDisplay = localWindow.getWindowManager()
						.getDefaultDisplay();
				// The width is the display width minus 40 pixels, so a 480-pixel display gives
				// 440; the height wraps the content.
				alertDialog.getWindow().setLayout(localDisplay.getWidth() - 40,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				buttonPositive.setOnClickListener(new KbGoListener(this, alertDialog));
				buttonNegative.setOnClickListener(new KbCancelListener(this, alertDialog));
			}

		} catch (WindowManager.BadTokenException e) {
			if (LogFile.logEnabled) Log.d("Ems", e.getMessage());
		}

	}

	/**
	 * Joins the two spinner positions as decimal text and looks up the code; for example positions
	 * 4 and 2 give "42", which becomes "ATSMS". Any pair missing from convertMap, including one
	 * with a position of 0, gives the text "null".
	 */
	private String translateCaseTypes(int typePosition, int issuePosition) {
		String key = String.valueOf(typePosition) + String.valueOf(issuePosition);
		String code = (String) this.convertMap.get(key);
		if (code == null) {
			code = "null";
		}
		return code;
	}

	/**
	 * The order of steps matters here. The window feature is requested before setContentView, the
	 * country list is sorted before setCaseCountry selects by index, the spinners and userNameT
	 * are assigned before init uses them, and the submit listener is attached last, once
	 * everything it relies on is in place.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The platform only accepts window features before content is set, so this call must stay
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.feedback_layout);

		// The application context stored here is what setCaseCountry and createXml later pass to
		// the resolver and AppUtils calls.
		this.context = this.getApplicationContext();
		this.mySettings = ((EmsApplication) getApplicationContext())
				.getSettings();

		this.firstNameE = (EditText) findViewById(R.id.editTextFirstName);
		this.lastNameE = (EditText) findViewById(R.id.editTextLastName);
		this.userNameE = (EditText) findViewById(R.id.editTextUserName);
		this.emailE = (EditText) findViewById(R.id.editTextEmail);
		this.emailConfirmE = (EditText) findViewById(R.id.editTextEmailConfirm);
		this.attachFileCh = (CheckBox) findViewById(R.id.checkBoxLogcatFile);

		this.attachFileLogging = (CheckBox) findViewById(R.id.checkBoxLoggingFile);

		this.subjectE = (EditText) findViewById(R.id.editTextSubject);
		this.descriptionE = (EditText) findViewById(R.id.editTextDescription);
		this.countries = (RightSpinner) findViewById(R.id.spinnerCountry);
		if (countries != null) {

			ArrayAdapter adapter = this.countries.getAdapter();
			if (adapter != null) {
				// The collator sorts by the rules of the default locale, so the order, and with it
				// each country's position, changes with the device language.
				adapter.sort(Collator.getInstance(Locale.getDefault()));
				this.countries.setAdapter(adapter);

			}

		}
		// Nastavenie spravnej krajiny
		setCaseCountry();

		this.caseTypes = (RightSpinner) findViewById(R.id.spinnerCaseType);
		this.caseIssue = (RightSpinner) findViewById(R.id.spinnerIssueType);
		this.userNameT = (TextView) findViewById(R.id.textViewUserName);

		init();

		this.initShorcuts();
		this.showKBDialog();

		this.submitButton = (Button) findViewById(R.id.buttonSubmit);
		this.submitButton.setOnClickListener(new SubmitClickListener(
				this));

	}


	/**
	 * Dismissing the progress dialog when the activity stops keeps it from outliving its window.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (m_progressDialog != null)
			m_progressDialog.dismiss();
	}

	/**
	 * Sends a password-reset request without the form and returns true only when the server
	 * replied with HTTP 200. A null context, the SEND_SUPPORT_REQUEST setting being false, or any
	 * exception all give false without sending. The caller is blocked until the upload thread
	 * finishes. On success the XML file is deleted; on failure it is kept.
	 */
	public boolean sendPasswordRequest( Context context) {

		boolean isSendResult = false;
		if (context != null) {
			this.mySettings = ((EmsApplication) context
					.getApplicationContext()).getSettings();
			// The setting defaults to true, so requests are sent unless it has been turned off.
			boolean isSendPasswdReq = this.mySettings.getBoolean(
					"SEND_SUPPORT_REQUEST", true);

			try {

				if (isSendPasswdReq) {

					// A new token is made on every call, so the XML files from different requests
					// do not overwrite each other.
					this.token = createMd5Name();

					// The request holds the unlock code and the device hash: it stays in the app's private folder.
					this.FileXML = context.getFilesDir()
							+ "/vendor.example.supreg" + this.token
							+ "_webxml";

					// This call also overwrites the subject, userName and the personal-data fields
					// of this activity.
					String resultPasswdReq = createXmlPassword(context);

					AppUtils.writeToFile(resultPasswdReq,
							this.FileXML);

					// The post runs on its own thread: on the main thread the platform refuses network access.
					final int[] result = { sendRequestCrashed };
					// join makes the caller wait for the thread, so result[0] holds the value from
					// sendFile when it is read below; an interrupt while waiting goes to the
					// catch, and the method returns false.
					Thread sender = new Thread() { public void run() { result[0] = sendFile(false); } };
					sender.start();
					sender.join();

					// Any result other than OK, including crashed, counts as a failure and leaves
					// the XML file in place.
					if (result[0] == sendRequestOK) {
						File xmlFile = new File(this.FileXML);
						if (xmlFile.exists()) {
							xmlFile.delete();

						}
						isSendResult = true;

						LogController.getInstance().logEvent(
								256,
								LogConstants.LEVEL_INFO,
								LogConstants.CATEGORY_SUPPORT,
								"FeedBackActivity.sendPasswordRequest().result+=true");
					} else {
						isSendResult = false;

						LogController.getInstance().logEvent(
								256,
								LogConstants.LEVEL_INFO,
								LogConstants.CATEGORY_SUPPORT,
								"FeedBackActivity.sendPasswordRequest().result+=false");

					}

				}

			} catch (Exception e) {

				LogController.getInstance().logEvent(
						256,
						LogConstants.LEVEL_ERROR,
						LogConstants.CATEGORY_SUPPORT,
						"FeedBackActivity.sendPasswordRequest().catch+="
								+ e.getMessage());
				LogController
						.getInstance()
						.logEvent(
								256,
								LogConstants.LEVEL_ERROR,
								LogConstants.CATEGORY_SUPPORT,
								"FeedbackActivity.sendPasswordRequest().printStackTrace+="
										+ LogController
												.stackTraceToString(e
														.getStackTrace()));

			}

		}

		return isSendResult;

	}

}
