/*
 * Base screen for writing an answer to a server-supplied question and posting it, with subclasses
 * supplying the request parameters, JSON parsing and draft storage. On resume, while nothing has
 * been sent, a QuestionLoader thread fetches the question and posts a LoadCompleteTask back
 * through the handler. Pressing post disables the button, shows a progress dialog and runs
 * sendComment on a CommentSender thread, which then posts a follow-up task for the outcome. The
 * shared status field carries that outcome between threads and decides the result handed to the
 * caller on finish. Closing with text present asks whether to save the draft, discard it or stay.
 */
package com.draratro.common.opinionBox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.FullscreenAlertBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

/**
 * Both the question load and the comment send post to the single postUrl; only the parameter lists
 * built by the subclass tell them apart.
 */
public abstract class OpinionBoxActivity extends Activity implements View.OnClickListener {
	/**
	 * Set each time post is pressed; this class never dismisses it, and package visibility lets
	 * other classes in the package reach it.
	 */
	ProgressDialog progressDialog;
	/**
	 * Written from worker threads and read on the UI thread; NOT_SEND means nothing has been sent
	 * and no error has been recorded, and it is the only value that lets onResume start a load.
	 */
	protected SendStatus	status			= SendStatus.NOT_SEND;
	/**
	 * Empty until a subclass sets it in initRequestInfo.
	 */
	protected String			postUrl			= "";
	/**
	 * Created in onCreate on the UI thread, so runnables that worker threads post here run on that
	 * thread.
	 */
	protected Handler			handler;

	/**
	 * Closes at once when the answer is empty; otherwise asks, with save storing the text as a
	 * draft before closing, no-save deleting the draft before closing, and cancel (or back, since
	 * the dialog is cancelable) leaving everything as it is.
	 */
	private void confirmClose() {
		final EditText answerBody = (EditText) this.findViewById(R.id.obEditTextAnswerBody);
		final int textLength = answerBody.getText().length();
		if (textLength > 0) {
			final AlertDialog.Builder builer = new FullscreenAlertBuilder(this);
			builer.setTitle(R.string.obConfirmCloseTitle);
			builer.setMessage(R.string.obConfirmCloseMessage);
			builer.setPositiveButton(R.string.obButtonSaveLabel, new FinishClickListener(this));
			builer.setNeutralButton(R.string.obButtonNoSaveLabel, new DiscardClickListener(this));
			builer.setNegativeButton(R.string.obButtonCancelLabel, new NoOpClickListener(this));
			builer.setCancelable(true);
			builer.create().show();
		} else {
			this.finish();
		}
	}

	/**
	 * An override that skips this call leaves the post button and title header without a click
	 * listener.
	 */
	protected void bindListeners() {
		final View postButton = this.findViewById(R.id.obButtonPost);
		postButton.setOnClickListener(this);
		final View titleHeader = this.findViewById(R.id.linearLayoutCommonMenuHeader);
		titleHeader.setOnClickListener(this);
	}

	/**
	 * Runs once from onCreate after the listeners are bound and before the first onResume, so what
	 * it sets is ready for the load thread; leaving status other than NOT_SEND keeps onResume from
	 * loading.
	 */
	protected abstract void initRequestInfo(Context context);

	protected abstract void saveDraft(Editor editor);

	protected abstract void restoreDraft(SharedPreferences pref);

	protected abstract void parseQuestion(String result);

	/**
	 * Runs on the loader thread: resets status to NOT_SEND, posts the question parameters and
	 * returns only the first line of the body; a protocol or I/O failure sets CONNECTION_ERROR and
	 * returns the empty string, which QuestionLoader then does not parse.
	 */
	protected final String postForResponse() {
		this.status = SendStatus.NOT_SEND;
		String responseText = "";

		final HttpClient httpclient;
		final HttpPost httppost;

		httpclient = new DefaultHttpClient();
		httppost = new HttpPost(this.postUrl);

		try {
			final List nameValuePairs = this.buildQuestionParams();
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			final HttpResponse response = httpclient.execute(httppost);
			final InputStream is = response.getEntity().getContent();
			BufferedReader rd;
			rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			// Anything after the first line break in the reply is dropped.
			responseText = rd.readLine();
		} catch (final ClientProtocolException e) {
			this.status = SendStatus.CONNECTION_ERROR;
		} catch (final IOException e) {
			this.status = SendStatus.CONNECTION_ERROR;
		}

		return responseText;
	}

	protected abstract void removeDraft(Editor editor);

	protected abstract void parseResult(String result);

	protected abstract List buildQuestionParams();

	/**
	 * Commits synchronously to this activity's private preferences; saveDraft decides the keys.
	 */
	protected final void persistDraft() {
		final SharedPreferences pref = this.getPreferences(MODE_PRIVATE);
		final Editor editor = pref.edit();
		this.saveDraft(editor);
		editor.commit();
	}

	protected final void restoreDraftFromPrefs() {
		final SharedPreferences pref = this.getPreferences(MODE_PRIVATE);
		this.restoreDraft(pref);
	}

	protected final void discardDraft() {
		final SharedPreferences pref = this.getPreferences(MODE_PRIVATE);
		final Editor editor = pref.edit();
		this.removeDraft(editor);
		editor.commit();
	}

	@Override
	public void finish() {
		this.setActivityResult();
		super.finish();
	}

	/**
	 * Runs on a CommentSender thread: posts the comment fields UTF-8 encoded, lets parseResult
	 * turn the first reply line into status, then posts PostSendTask to the UI thread when status
	 * became SEND and ReenablePostTask otherwise. Any exception in the request or parsing sets
	 * CONNECTION_ERROR and posts ReenablePostTask instead.
	 */
	protected final void sendComment() {
		final HttpClient httpclient;
		final HttpPost httppost;

		httpclient = new DefaultHttpClient();
		httppost = new HttpPost(this.postUrl);
		final List nameValuePairs = this.buildCommentParams();

		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			final HttpResponse response = httpclient.execute(httppost);
			final HttpEntity entity = response.getEntity();
			final BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), HTTP.UTF_8));
			final String jsonText = reader.readLine();
			this.parseResult(jsonText);
			this.handler.post(SendStatus.SEND == this.status ? new PostSendTask(this) : new ReenablePostTask(this));
		} catch (final Exception e) {
			this.status = SendStatus.CONNECTION_ERROR;
			this.handler.post(new ReenablePostTask(this));
		}
	}

	protected abstract List buildCommentParams();

	protected abstract void setActivityResult();

	/**
	 * A missing string resource is swallowed, so the caller's finish still runs after the toast
	 * attempt.
	 */
	protected final void showResultToast() {
		try {
			AppUtils.makeToast(this, this.getResultMessageId());
		} catch (final Resources.NotFoundException e) {
		}
	}

	protected abstract int getResultMessageId();

	@Override
	public void onClick(final View v) {
		// Post disables its own button, shows a progress dialog and hands the upload to a new
		// thread because the network call blocks; the header click takes the same path as the back
		// key.
		switch (v.getId()) {
			case R.id.obButtonPost:
				this.findViewById(R.id.obButtonPost).setEnabled(false);
				this.progressDialog = ProgressDialog.show(this, this.getResources().getText(R.string.obSendAnswerTitle), this
						.getResources().getText(R.string.obSendAnswerBody));
				final Thread sendThread = new Thread(new CommentSender(this));
				sendThread.start();
				break;
			case R.id.linearLayoutCommonMenuHeader:
				this.confirmClose();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.enableFullscreen(this);
		this.setContentView(R.layout.opb_activity_main);
		final TextView titleText = (TextView) this.findViewById(R.id.TextViewCommonTitle);
		titleText.setText(R.string.obDialogTitle);
		this.handler = new Handler();
		this.bindListeners();
		this.initRequestInfo(this);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				this.confirmClose();
				ret = false;
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (SendStatus.NOT_SEND == this.status) {
			final Thread loadThread = new Thread(new QuestionLoader(this));
			loadThread.start();
		}
	}
}
