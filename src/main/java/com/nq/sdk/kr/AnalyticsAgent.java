package com.nq.sdk.kr;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixtetec.common.http.HttpHandlerNew;
import com.ixtetec.common.http.IHttpRequester;
import com.ixtetec.common.protocol.Protocol;
import com.ixtetec.common.protocol.ProtocolObservable;
import com.ixtetec.common.protocol.ProtocolObserver;
import com.ixtetec.common.util.PackageUtils;
import com.ixtetec.kr.common.KrConstant;
import com.ixtetec.kr.common.SdkPreferences;
import com.ixtetec.kr.common.db.SessionDBAdapter;
import com.ixtetec.kr.common.util.LogUtil;
import com.ixtetec.kr.common.util.SdkContext;
import com.ixtetec.kr.common.util.Utils;
import com.ixtetec.kr.common.util.XmlUtil;
import com.ixtetec.kr.model.Session;
import com.ixtetec.kr.protocol.KrProtocol;
import com.ixtetec.xp.common.SdkExecutorService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * KR analytics: records usage sessions, the new-user and the subscribe-user mark in session_table
 * and sends them to the KR server (zlib XML) with command 1 (new user), 2 (sessions) or 3
 * (subscribed user). Sent records are removed; the others are sent with the next call.
 */
public class AnalyticsAgent {

	public static final String CMD_NEW_USER = "1";
	public static final String CMD_SESSION = "2";
	public static final String CMD_SUBSCRIBE_USER = "3";

	public static void setPartner(Context context, String partner) {
		SdkPreferences.getInstance(context).setString(SdkPreferences.PARTNER_KEY, partner);
	}

	public static void onStartSession(Context context) {
		final Context appContext = context.getApplicationContext();
		SdkContext.setContext(appContext);
		SdkPreferences prefs = SdkPreferences.getInstance(appContext);
		if (prefs.getLong(SdkPreferences.FIRST_USE_TIME, 0L) == 0L) {
			prefs.setLong(SdkPreferences.FIRST_USE_TIME, System.currentTimeMillis());
		}
		prefs.setLong(SdkPreferences.SESSION_KEY, System.currentTimeMillis());
		LogUtil.i("session start");
		SdkExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				sendPending(appContext);
			}
		});
	}

	public static void onEndSession(Context context) {
		final Context appContext = context.getApplicationContext();
		SdkPreferences prefs = SdkPreferences.getInstance(appContext);
		long begin = prefs.getLong(SdkPreferences.SESSION_KEY, 0L);
		if (begin == 0L) {
			LogUtil.i("no session started");
			return;
		}
		final Session session = new Session(CMD_SESSION);
		session.begin = begin;
		session.end = System.currentTimeMillis();
		prefs.setLong(SdkPreferences.SESSION_KEY, 0L);
		prefs.setLong(SdkPreferences.LAST_SESSION_END_TIME, session.end);
		LogUtil.i("session end: " + session.toPrettyString());
		SdkExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				new SessionDBAdapter(appContext).insert(session);
				sendPending(appContext);
			}
		});
	}

	public static void onNewUser(Context context) {
		SdkPreferences prefs = SdkPreferences.getInstance(context);
		if (prefs.getBoolean(SdkPreferences.NEW_USER_SAVED_KEY, false)) {
			return;
		}
		prefs.setBoolean(SdkPreferences.NEW_USER_SAVED_KEY, true);
		record(context.getApplicationContext(), CMD_NEW_USER);
	}

	public static void onSubscribeUser(Context context) {
		record(context.getApplicationContext(), CMD_SUBSCRIBE_USER);
	}

	private static void record(final Context context, String command) {
		final Session mark = new Session(command);
		mark.end = mark.begin;
		SdkExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				new SessionDBAdapter(context).insert(mark);
				sendPending(context);
			}
		});
	}

	private static String getUid(Context context) {
		SdkPreferences prefs = SdkPreferences.getInstance(context);
		String uid = prefs.getString(SdkPreferences.UID_KEY, "");
		if (TextUtils.isEmpty(uid)) {
			uid = UUID.randomUUID().toString();
			prefs.setString(SdkPreferences.UID_KEY, uid);
		}
		return uid;
	}

	/**
	 * Sends the stored records, one request per command, once the interval the server asked for
	 * has passed since the last successful send.
	 */
	static void sendPending(Context context) {
		SdkPreferences prefs = SdkPreferences.getInstance(context);
		long interval = prefs.getLong(KrProtocol.NEEDDATA_NEXT_SESSION_POST_INTERVAL_KEY, 0L);
		if (System.currentTimeMillis() - prefs.getLong(SdkPreferences.LAST_SESSION_POST_TIME_KEY, 0L) < interval) {
			LogUtil.d("session post interval not passed");
			return;
		}
		List<Session> sessions = new SessionDBAdapter(context).queryAll();
		for (String command : new String[] { CMD_NEW_USER, CMD_SESSION, CMD_SUBSCRIBE_USER }) {
			List<Session> group = new ArrayList<Session>();
			for (Session session : sessions) {
				if (command.equals(session.cmd)) {
					group.add(session);
				}
			}
			if (group.size() > 0) {
				send(context, command, group);
			}
		}
	}

	private static void send(final Context context, String command, final List<Session> sessions) {
		SdkPreferences prefs = SdkPreferences.getInstance(context);
		XmlUtil xml = new XmlUtil();
		xml.startTag("Request");
		xml.writeTag("Command", command);
		xml.writeCDATATag("AppId", Utils.getAppId(context));
		xml.writeCDATATag("Uid", getUid(context));
		xml.writeCDATATag("Partner", prefs.getString(SdkPreferences.PARTNER_KEY, ""));
		xml.writeCDATATag("Referrer", prefs.getString(SdkPreferences.REFERRER_KEY, ""));
		xml.writeCDATATag("VersionName", PackageUtils.getVersionName(context));
		xml.startTag("Sessions");
		for (Session session : sessions) {
			session.writeContentTag(xml);
		}
		xml.endTag("Sessions");
		xml.endTag("Request");

		Bundle needData = new Bundle();
		needData.putString(KrConstant.XML_CONTENT, xml.getXML());
		needData.putString(KrConstant.COMMAND, command);
		new HttpHandlerNew(new KrProtocol(new ProtocolObserver() {
			@Override
			public void onCompleted(ProtocolObservable sender, Bundle responseData, IHttpRequester.ResultCode resultCode) {
				if (resultCode != IHttpRequester.ResultCode.SUCCESS) {
					LogUtil.i("send sessions failed: " + resultCode);
					return;
				}
				List<Integer> ids = new ArrayList<Integer>();
				for (Session session : sessions) {
					ids.add(session.id);
				}
				new SessionDBAdapter(context).remove(ids);
				SdkPreferences prefs = SdkPreferences.getInstance(context);
				prefs.setLong(SdkPreferences.LAST_SESSION_POST_TIME_KEY, System.currentTimeMillis());
				Bundle sent = responseData.getBundle(Protocol.StatusKey.kNeedData);
				if (sent != null && sent.containsKey(KrProtocol.NEEDDATA_NEXT_SESSION_POST_INTERVAL_KEY)) {
					prefs.setLong(KrProtocol.NEEDDATA_NEXT_SESSION_POST_INTERVAL_KEY,
							sent.getLong(KrProtocol.NEEDDATA_NEXT_SESSION_POST_INTERVAL_KEY));
				}
				LogUtil.i("sent " + ids.size() + " records");
			}
		}, needData, command)).process();
	}
}
