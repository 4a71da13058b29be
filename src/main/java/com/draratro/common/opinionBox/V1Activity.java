/*
 * Concrete opinion box that exchanges JSON with one server endpoint, identifying the app, device
 * and user in each request. initRequestInfo collects the app version, OS release, device model, a
 * user id and the UI language; the question reply then supplies an id and branch that key both the
 * draft in preferences and the comment post. Failures while gathering data or parsing replies set
 * status, which setActivityResult and getResultMessageId map to the caller's result and the toast
 * text. Both restoreDraft and updateSendButton enable the post button exactly when the answer has
 * text.
 */
package com.draratro.common.opinionBox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings.Secure;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.widget.EditText;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class V1Activity extends OpinionBoxActivity {
	private String	appVersion	= "";
	private String	osVersion	= "";
	private String	model			= "";
	private String	appName		= "";
	/**
	 * Null until initRequestInfo finds a usable id: the Wi-Fi hardware address with its colons
	 * removed or, when that is empty, the platform ANDROID_ID.
	 */
	private String	userId;
	/**
	 * With questionBranch, null until a question reply with non-null id and branch is parsed; the
	 * pair forms the draft key suffix and the comment's question fields.
	 */
	private String	questionId;
	private String	questionBranch;
	private String	language	= "";
	/**
	 * Result number from the last comment reply; 0 means the server accepted the comment.
	 */
	private int			resultCode;

	@Override
	protected final void bindListeners() {
		super.bindListeners();
		final EditText answerBody = (EditText) this.findViewById(R.id.obEditTextAnswerBody);
		answerBody.addTextChangedListener(new PostButtonWatcher(this));
	}

	@Override
	protected final void initRequestInfo(final Context context) {
		this.postUrl = AppUtils.serverUrl(context, "http://opinionbox.example/api/opinionbox/mobile_api.php");

		final PackageManager pm = context.getPackageManager();
		final String packageName = context.getPackageName();
		try {
			final PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			// Integer division by 100 drops the last two digits, e.g. versionCode 20305 becomes
			// "203".
			this.appVersion = Integer.toString((null == pi ? 10100 : pi.versionCode) / 100);
		} catch (final NameNotFoundException e) {
			this.status = SendStatus.INTERNAL_ERROR;
			return;
		}

		this.appName = "Motion Shot";
		this.osVersion = Build.VERSION.RELEASE;
		if ((null == this.osVersion) || this.osVersion.isEmpty()) {
			this.status = SendStatus.INTERNAL_ERROR;
			return;
		}
		this.model = Build.MODEL;
		if ((null == this.model) || this.model.isEmpty()) {
			this.status = SendStatus.INTERNAL_ERROR;
			return;
		}
		WifiManager wman;
		wman = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		final WifiInfo winfo = wman.getConnectionInfo();
		String mac = winfo.getMacAddress();
		// An empty Wi-Fi address falls back to ANDROID_ID; a colon-separated address keeps only
		// its hex digits, e.g. 17 characters become 12.
		if ((null == mac) || mac.isEmpty()) {
			this.userId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
		} else {
			this.userId = mac.replace(":", "");
		}
		if ((null == this.userId) || this.userId.isEmpty()) {
			this.status = SendStatus.INTERNAL_ERROR;
			return;
		}

		// Two-letter style language code of the current locale, such as "en", sent with both
		// requests.
		this.language = this.getResources().getConfiguration().locale.getLanguage();
		if ((null == this.language) || this.language.isEmpty()) {
			this.status = SendStatus.INTERNAL_ERROR;
		}
	}

	@Override
	protected final void saveDraft(final Editor editor) {
		try {
			final EditText answerBody = (EditText) this.findViewById(R.id.obEditTextAnswerBody);
			final SpannableStringBuilder answerBodyBuilder = (SpannableStringBuilder) answerBody.getText();
			editor.putString("OPB_LAST_INPUT_" + this.questionId + this.questionBranch, answerBodyBuilder.toString());
		} catch (NullPointerException | ClassCastException e) {
			this.status = SendStatus.INTERNAL_ERROR;
		}
	}

	@Override
	protected final void restoreDraft(final SharedPreferences pref) {
		try {
			final String lastInput = pref.getString("OPB_LAST_INPUT_" + this.questionId + this.questionBranch, "");
			final EditText answerBody = (EditText) this.findViewById(R.id.obEditTextAnswerBody);
			answerBody.setText(lastInput);
			this.findViewById(R.id.obButtonPost).setEnabled(0 != lastInput.length());
		} catch (final ClassCastException e) {
		}
	}

	/**
	 * Same enable rule as restoreDraft, applied to the text currently in the field.
	 */
	final void updateSendButton() {
		final EditText answerBody = (EditText) this.findViewById(R.id.obEditTextAnswerBody);
		this.findViewById(R.id.obButtonPost).setEnabled(0 != answerBody.getText().length());
	}

	@Override
	protected final void parseQuestion(final String result) {
		try {
			final JSONObject jsonResponse = new JSONObject(result);
			final JSONObject responseData = jsonResponse.getJSONObject("response_data");
			final JSONObject value = responseData.getJSONObject("value");
			if (value.isNull("question") || value.isNull("id") || value.isNull("branch")) {
				this.status = SendStatus.RESPONSE_FORMAT_ERROR;
			} else {
				this.questionId = value.getString("id");
				this.questionBranch = value.getString("branch");
			}
		} catch (final JSONException e) {
			this.status = SendStatus.RESPONSE_FORMAT_ERROR;
		}
	}

	@Override
	protected final void removeDraft(final Editor editor) {
		editor.remove("OPB_LAST_INPUT_" + this.questionId + this.questionBranch);
	}

	@Override
	protected final void parseResult(final String result) {
		try {
			final JSONObject jResult = new JSONObject(result);
			final JSONObject response = jResult.getJSONObject("response_data");
			this.resultCode = response.getInt("result");
			final JSONObject value = response.getJSONObject("value");
			if (0 == this.resultCode) {
				final String commentId = value.getString("id");
				this.status = SendStatus.SEND;
			} else {
				final String errMsg = value.getString("err_msg");
				this.status = SendStatus.SERVER_INTERNAL_ERROR;
			}
		} catch (final JSONException e) {
			this.status = SendStatus.RESPONSE_FORMAT_ERROR;
		}
	}

	@Override
	protected final List buildQuestionParams() {
		final List nameValuePairs = new ArrayList(4);
		nameValuePairs.add(new BasicNameValuePair("cmd", "get_question"));
		nameValuePairs.add(new BasicNameValuePair("appli_name", this.appName));
		nameValuePairs.add(new BasicNameValuePair("appli_ver", this.appVersion));
		nameValuePairs.add(new BasicNameValuePair("language", this.language));
		return nameValuePairs;
	}

	@Override
	protected final List buildCommentParams() {
		final List nameValuePairs = new ArrayList(10);
		nameValuePairs.add(new BasicNameValuePair("cmd", "reg_comment"));
		nameValuePairs.add(new BasicNameValuePair("question_id", this.questionId));
		nameValuePairs.add(new BasicNameValuePair("question_branch", this.questionBranch));
		nameValuePairs.add(new BasicNameValuePair("user_id", this.userId));
		nameValuePairs.add(new BasicNameValuePair("platform", "1"));
		nameValuePairs.add(new BasicNameValuePair("terminal", this.model));
		nameValuePairs.add(new BasicNameValuePair("os_ver", this.osVersion));
		nameValuePairs.add(new BasicNameValuePair("language", this.language));
		final String subject = this.appName + "_" + this.questionId;
		nameValuePairs.add(new BasicNameValuePair("subject", subject));
		final EditText answerBody = (EditText) this.findViewById(R.id.obEditTextAnswerBody);
		final String answerBodyText = answerBody.getText().toString();
		nameValuePairs.add(new BasicNameValuePair("comment", answerBodyText));
		return nameValuePairs;
	}

	@Override
	protected final void setActivityResult() {
		String statusMessage = "Internal error was occurred.";
		int resultCode = 0;
		switch (this.status) {
			case SEND:
				statusMessage = "Post completed.";
				resultCode = Activity.RESULT_OK;
				break;
			case NOT_SEND:
				statusMessage = "User canceled.";
				resultCode = Activity.RESULT_OK;
				break;
			case RESPONSE_FORMAT_ERROR:
				statusMessage = "Response can't be parsed.";
				break;
			case CONNECTION_ERROR:
				statusMessage = "Network error was occurred.";
				break;
			case SERVER_INTERNAL_ERROR:
				statusMessage = "Error occurred in the server.";
				resultCode = Activity.RESULT_OK;
				break;
			case INTERNAL_ERROR:
			default:
				statusMessage = "Internal error was occurred.";
				break;
		}
		final Intent result = new Intent();
		result.putExtra("activity result status", statusMessage);
		this.setResult(resultCode, result);
	}

	@Override
	protected final int getResultMessageId() {
		int statusMstId = R.string.obMsgInternalError;
		switch (this.status) {
			case SEND:
				statusMstId = R.string.obMsgSucceeded;
				break;
			case NOT_SEND:
				statusMstId = R.string.obMsgUserCanceled;
				break;
			case RESPONSE_FORMAT_ERROR:
				statusMstId = R.string.obMsgParseResponseFailed;
				break;
			case CONNECTION_ERROR:
				statusMstId = R.string.obMsgConnectionFailed;
				break;
			case INTERNAL_ERROR:
				break;
			default:
				break;
		}
		return statusMstId;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return true;
	}
}
