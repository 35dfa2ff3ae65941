package com.jallaren.cm.contact;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.jallaren.Base64Helper;
import com.jallaren.cm.common.BrowserUtil;
import com.jallaren.cm.net.NetworkClient;
import com.jallaren.cm.net.NetworkManager;
import com.jallaren.cm.net.response.ContentHolder;
import com.jallaren.mm.R;

/**
 * Uploads the backup files (private data, then the contacts vCard) to the logged-in account.
 * upload() returns 10 when the server stored both, else 8. As a thread it reports to the handler
 * (what 12): arg1 3 when stored, 7 with the message in obj when not; the transfer's sizes come
 * as 1 and 9.
 */
public class ContactUploadTask extends Thread {
	private final Context context;
	private final Handler handler;
	private volatile boolean cancelled;

	public ContactUploadTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void cancel() {
		cancelled = true;
		NetworkManager.getInstance(context).cancel(-1);
	}

	static byte[] read(File f) throws IOException {
		byte[] b = new byte[(int) f.length()];
		InputStream in = new FileInputStream(f);
		try {
			for (int off = 0, n; off < b.length && (n = in.read(b, off, b.length - off)) > 0; off += n) {
			}
		} finally {
			in.close();
		}
		return b;
	}

	private boolean send(String contentType, File f) throws IOException {
		ContentHolder req = new ContentHolder(new ContentValues());
		req.values.put("Username", BrowserUtil.getPreference(context, "contact", "user"));
		req.values.put("Password", Base64Helper.encode(BrowserUtil.getPreference(context, "contact", "password")));
		req.values.put("ContentType", contentType);
		int r = NetworkManager.getInstance(context).upload(NetworkManager.BACKUP_UPLOAD, req, read(f));
		return r == NetworkManager.RESULT_OK && "0".equals(req.getString("Code"));
	}

	public int upload() {
		if (handler != null) {
			NetworkClient.handler = handler;
		}
		File data = context.getFileStreamPath("private_data");
		try {
			if (data.exists() && !send("CM_PRIVATE", data) || cancelled) {
				return NetworkManager.RESULT_NETWORK_ERROR;
			}
			return send("CM_VCARD", new File(ContactAccount.getBackupFilePath(context)))
					? NetworkManager.RESULT_OK : NetworkManager.RESULT_NETWORK_ERROR;
		} catch (IOException e) {
			return NetworkManager.RESULT_NETWORK_ERROR;
		}
	}

	@Override
	public void run() {
		int r = upload();
		if (!cancelled) {
			handler.sendMessage(r == NetworkManager.RESULT_OK ? handler.obtainMessage(12, 3, 0)
					: handler.obtainMessage(12, 7, 0, context.getString(R.string.SEND_RECEIVE_ERROR)));
		}
	}
}
