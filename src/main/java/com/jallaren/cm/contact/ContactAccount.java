package com.jallaren.cm.contact;

import java.io.File;
import java.io.IOException;

import android.content.Context;

/** The backup account logged in during this run, and the contacts backup file. */
public class ContactAccount {
	public static String username;

	/** The vCard file of the backup, created when missing; "" when it cannot be created. */
	public static String getBackupFilePath(Context context) {
		File f = context.getFileStreamPath("jallaren_network.vcf");
		try {
			if (!f.exists() && !f.createNewFile()) {
				return "";
			}
			return f.getCanonicalPath();
		} catch (IOException e) {
			return "";
		}
	}

	public static String createBackupFilePath(Context context) {
		return getBackupFilePath(context);
	}
}
