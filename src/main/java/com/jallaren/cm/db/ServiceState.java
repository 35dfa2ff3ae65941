package com.jallaren.cm.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The guard's classifier of incoming messages and calls, and the states the service hands to
 * SmsReceiver.
 *
 * SMS filter rule: 0 black list and spam words, 1 black list only, 2 off. Scene mode for calls:
 * 0 reject the black list, 1 accept the white list only, 2 accept contacts and the white list
 * only, 3 reject all, 4 accept all. A black entry's rule: 0 calls and SMS, 1 calls only, 2 SMS
 * only. The white list always passes; with privacy on, a private contact goes to the privacy
 * space.
 */
public class ServiceState {
	public static final int ACTION_PASS = 0;
	public static final int ACTION_SPAM = 1;
	public static final int ACTION_PRIVATE = 3;
	public static final int ACTION_CHEAT = 4;

	public static final int CALL_PASS = 0;
	public static final int CALL_REJECT = 1;
	public static final int CALL_PRIVATE = 3;

	public static final int STATE_PASS = 0;
	public static final int STATE_SAVE_SPAM = 1;
	public static final int STATE_SAVE_SMS = 2;
	public static final int STATE_PRIVATE_NOTIFY = 3;

	/** Why a message was found spam: its sender is black-listed, or its words. */
	static final int REASON_NONE = 0;
	static final int REASON_BLACK = 1;
	static final int REASON_WORDS = 2;

	final Context context;
	final AppSettings settings;
	final BlackWhiteDb lists;
	int reason;

	public ServiceState(Context context) {
		this.context = context;
		settings = new AppSettings();
		lists = BlackWhiteDb.getInstance();
	}

	/**
	 * scene bit 1: privacy on, bit 2: spam filter on. body is null for an outgoing message, which
	 * only the private check applies to. Fills info.name.
	 */
	public int classifySms(SmsInfo info, String body, int scene) {
		reason = REASON_NONE;
		String number = info.number;
		if ((scene & 1) != 0) {
			SmsInfo priv = lists.findPrivateContact(number);
			if (priv != null) {
				info.name = priv.name;
				return ACTION_PRIVATE;
			}
		}
		Object[] white = lists.findEntry(32, number);
		Object[] black = lists.findEntry(11, number);
		info.name = white != null ? (String) white[0] : black != null ? (String) black[0] : lookupContact(number);
		if (body == null || white != null) {
			return ACTION_PASS;
		}
		if ((scene & 2) != 0 && settings.getSmsFilterRule() != 2) {
			if (black != null && ((Integer) black[1]).intValue() != 1) {
				reason = REASON_BLACK;
				return ACTION_SPAM;
			}
			if (settings.getSmsFilterRule() == 0 && info.name == null && containsAny(body, R.raw.dirty)) {
				reason = REASON_WORDS;
				return ACTION_SPAM;
			}
		}
		if (info.name == null && containsAny(body, R.raw.special)) {
			return ACTION_CHEAT;
		}
		return ACTION_PASS;
	}

	/**
	 * privacy is 1 when the privacy space is on. Returns CALL_PASS, CALL_REJECT or CALL_PRIVATE
	 * and fills info.name, info.callHandle (1 mute, 2 hide to home, 3 reply by SMS) and
	 * info.replyText.
	 */
	public int classifyCall(SmsInfo info, int privacy) {
		String number = info.number;
		if (privacy == 1) {
			SmsInfo priv = lists.findPrivateContact(number);
			if (priv != null) {
				info.name = priv.name;
				info.callHandle = priv.callHandle;
				info.replyText = TextUtils.isEmpty(priv.replyText) ? replyTemplate() : priv.replyText;
				return CALL_PRIVATE;
			}
		}
		Object[] white = lists.findEntry(32, number);
		Object[] black = lists.findEntry(11, number);
		info.name = white != null ? (String) white[0] : black != null ? (String) black[0] : lookupContact(number);
		int scene = settings.getSceneMode();
		boolean reject;
		if (white != null || scene == 4) {
			reject = false;
		} else if (black != null && ((Integer) black[1]).intValue() != 2) {
			reject = true;
		} else if (scene == 1 || scene == 3) {
			reject = true;
		} else {
			reject = scene == 2 && (black != null ? lookupContact(number) : info.name) == null;
		}
		if (!reject) {
			return CALL_PASS;
		}
		if (settings.isAutoReplySmsOn()) {
			info.callHandle = 3;
			info.replyText = replyTemplate();
		}
		return CALL_REJECT;
	}

	private String replyTemplate() {
		String text = settings.getReplySmsTemplate();
		if (TextUtils.isEmpty(text)) {
			Cursor c = SmsDB.getInstance().getAllReplySms();
			if (c.moveToFirst()) {
				text = c.getString(c.getColumnIndex("body"));
			}
			c.close();
		}
		return text;
	}

	/**
	 * Whether the body holds one of the words of the rule file: one a line, "#" starts a comment.
	 */
	private boolean containsAny(String body, int rawId) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(rawId), "UTF-8"));
			try {
				for (String word = in.readLine(); word != null; word = in.readLine()) {
					word = word.trim();
					if (word.length() > 0 && !word.startsWith("#") && body.toLowerCase().contains(word.toLowerCase())) {
						return true;
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return false;
		}
		return false;
	}

	/**
	 * The contact name the platform's contacts hold for the number, or null.
	 */
	String lookupContact(String number) {
		if (TextUtils.isEmpty(number)) {
			return null;
		}
		Cursor c = null;
		try {
			c = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(number)), new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
			return c != null && c.moveToFirst() ? c.getString(0) : null;
		} catch (RuntimeException e) {
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
}
