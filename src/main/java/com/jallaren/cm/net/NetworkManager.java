package com.jallaren.cm.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.jallaren.AppConfig;
import com.jallaren.DeviceInfo;
import com.jallaren.Logger;
import com.jallaren.ServerConfig;
import com.jallaren.cm.net.response.ContentHolder;
import com.jallaren.cm.settings.AppSettings;

/**
 * Requests to the app server. A request posts the holder's values and the common parameters to
 * ServerConfig.getServerUrl(command) and reads the XML answer into the same holder. The result is
 * RESULT_OK (10), RESULT_NETWORK_ERROR (8: no connection, cancelled) or RESULT_SERVER_ERROR (16:
 * a bad answer). startRequest runs on a thread and sends the reply handler
 * obtainMessage(command, result, 0, holder); the other asynchronous calls repeat the last started
 * request's holder and handler. Answers to update, member and payment commands are also saved to
 * files/pendingTransfer.xml.
 */
public class NetworkManager {
	public static final int RESULT_OK = 10;
	public static final int RESULT_NETWORK_ERROR = 8;
	public static final int RESULT_SERVER_ERROR = 16;

	public static final int POLICY_UPDATE = 4099;
	public static final int APP_UPDATE = 4100;
	public static final int MEMBER_STATUS = 4103;
	public static final int MESSAGE_CODE = 4107;
	public static final int SUBSCRIBE = 4108;
	public static final int MEMBER_PAGE = 4111;
	public static final int YELLOW_PAGE_UPDATE = 4114;
	public static final int CHECK_USERNAME = 4120;
	public static final int CREATE_ACCOUNT = 4121;
	public static final int LOGIN = 4122;
	public static final int CHANGE_PASSWORD = 4123;
	public static final int BACKUP_UPLOAD = 4124;
	public static final int BACKUP_DOWNLOAD = 4125;
	public static final int PAYMENT = 4126;

	private static NetworkManager instance;
	private final Context context;
	private final NetworkClient client = new NetworkClient();
	private volatile long currentId = 0;
	private int lastCommand;
	private Handler lastHandler;
	private ContentHolder lastHolder;
	private boolean lastBackground;

	private NetworkManager(Context context) {
		this.context = context;
	}

	public static synchronized NetworkManager getInstance(Context context) {
		Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new NetworkManager(app);
		}
		return instance;
	}

	/** Sends holder's values as the given command and waits for the answer. */
	public int execute(int command, ContentHolder holder) {
		return send(command, holder, query(command, holder.values), null, null);
	}

	/** Sends the file's bytes as the body; the answer is read into holder. */
	public int upload(int command, ContentHolder holder, byte[] body) {
		return send(command, holder, query(command, holder.values), body, null);
	}

	/** Downloads into target; an XML answer (an error) is read into holder instead. */
	public int download(int command, ContentHolder holder, File target) {
		return send(command, holder, query(command, holder.values), new byte[0], target);
	}

	private synchronized long nextId() {
		return ++currentId;
	}

	public long startRequest(int command, Handler handler, ContentHolder holder, boolean background) {
		lastCommand = command;
		lastHandler = handler;
		lastHolder = holder;
		lastBackground = background;
		final long id = nextId();
		final int cmd = command;
		final Handler h = handler;
		final ContentHolder ch = holder;
		new Thread() {
			public void run() {
				int result = execute(cmd, ch);
				if (h != null && id == currentId) {
					h.sendMessage(h.obtainMessage(cmd, result, 0, ch));
				}
			}
		}.start();
		return id;
	}

	private long repeat(int command) {
		ContentHolder holder = lastHolder == null ? new ContentHolder(new ContentValues()) : lastHolder;
		if (AppConfig.paymentResult != 0 && !holder.values.containsKey("PaymentResult")) {
			holder.values.put("PaymentResult", Integer.valueOf(AppConfig.paymentResult));
			holder.values.put("SeqId", AppConfig.seqId);
		}
		return startRequest(command, lastHandler, holder, lastBackground);
	}

	public long request() {
		return repeat(lastCommand == 0 ? SUBSCRIBE : lastCommand);
	}

	public long register() {
		return repeat(APP_UPDATE);
	}

	public long requestUpdate() {
		return repeat(APP_UPDATE);
	}

	public long startUpdate(long id) {
		return repeat(POLICY_UPDATE);
	}

	public long requestUserInfo(long id) {
		return repeat(MEMBER_STATUS);
	}

	/** Cancels the request with this id; -1 is the current one. */
	public void cancel(long id) {
		if (id == -1 || id == currentId) {
			nextId();
			client.cancel();
		}
	}

	public void cancelRequest(long id) {
		cancel(id);
	}

	private String query(int command, ContentValues values) {
		AppSettings settings = new AppSettings();
		String uid = settings.getUid();
		Locale loc = Locale.getDefault();
		String lang = "zh".equals(loc.getLanguage()) ? "zh_cn" : "en_us";
		StringBuilder sb = new StringBuilder(ServerConfig.getServerUrl(command, context));
		sb.append("?l=").append(lang).append("&sid=4&osid=351");
		sb.append("&verid=").append(enc(DeviceInfo.getVersionId()));
		sb.append("&pid=").append(enc(TextUtils.isEmpty(AppConfig.pid) ? AppConfig.productId : AppConfig.pid));
		sb.append("&osname=").append(enc(AppConfig.osName));
		sb.append("&osver=").append(Build.VERSION.SDK_INT);
		sb.append("&uid=").append(enc(TextUtils.isEmpty(uid) ? "0" : uid));
		sb.append("&m=").append(enc(Build.MODEL));
		for (Map.Entry<String, Object> e : values.valueSet()) {
			sb.append('&').append(enc(e.getKey())).append('=').append(enc(String.valueOf(e.getValue())));
		}
		return sb.toString();
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	private int send(int command, ContentHolder holder, String url, byte[] body, File target) {
		if (TextUtils.isEmpty(ServerConfig.getBaseUrl(context))) {
			return RESULT_NETWORK_ERROR;
		}
		String[] type = new String[1];
		byte[] answer;
		try {
			answer = client.post(url, "application/octet-stream", body == null ? new byte[0] : body,
					body != null, type);
		} catch (NetworkClient.ServerException e) {
			Logger.error(e, "server: " + e.getMessage());
			return RESULT_SERVER_ERROR;
		} catch (IOException e) {
			Logger.error(e, "network: " + e.getMessage());
			return RESULT_NETWORK_ERROR;
		}
		try {
			if (target != null && (type[0] == null || !type[0].contains("xml"))) {
				FileOutputStream out = new FileOutputStream(target);
				try {
					out.write(answer);
				} finally {
					out.close();
				}
				return RESULT_OK;
			}
		} catch (IOException e) {
			return RESULT_NETWORK_ERROR;
		}
		if (!holder.parse(new ByteArrayInputStream(answer))) {
			return RESULT_SERVER_ERROR;
		}
		if (command >= POLICY_UPDATE && command <= MEMBER_PAGE) {
			holder.saveFile(context.getFileStreamPath("pendingTransfer.xml").getPath());
		}
		return RESULT_OK;
	}
}
