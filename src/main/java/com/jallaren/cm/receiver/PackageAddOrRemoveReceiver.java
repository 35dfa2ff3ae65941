/*
 * Tracks whether companion packages are installed, where a companion's name contains com.jallaren
 * together with antivirus or guard. It writes flags to AppSettings and keeps each companion's uid
 * in a static field. On install, it finds the new package by comparing its uid with every
 * installed package. On removal, it matches either the kept uid or the removed package name.
 * Nothing is done while the app is disabled.
 */
package com.jallaren.cm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.jallaren.cm.settings.AppSettings;

import java.util.List;

public class PackageAddOrRemoveReceiver extends BroadcastReceiver {

	private AppSettings settings;
	public final String addedAction = "android.intent.action.PACKAGE_ADDED";
	public final String removedAction = "android.intent.action.PACKAGE_REMOVED";
	/**
	 * These fields are static, so the kept uids last only as long as the process. After a restart
	 * they are 0 until the next install broadcast.
	 */
	public static int antivirusUid;
	public static int guardUid;

	@Override
	public void onReceive(Context context, Intent intent) {
		settings = new AppSettings();
		if (settings.isDisabled()) {
			return;
		}
		String intentName = intent.getAction();


		if (intentName.equals(addedAction)) {
			int uid = intent.getIntExtra(Intent.EXTRA_UID, 0);
			List<PackageInfo> packages = context.getPackageManager()
					.getInstalledPackages(0);
			for (PackageInfo packageInfo : packages) {
				if (packageInfo.applicationInfo.uid == uid) {
					if(packageInfo.packageName.contains("com.jallaren") && packageInfo.packageName.contains("antivirus")){
						settings.setAntivirusInstalled(true);
						antivirusUid = uid;
					}

					if(packageInfo.packageName.contains("com.jallaren") && packageInfo.packageName.contains("guard")){
						settings.setGuardInstalled(true);
						guardUid = uid;
					}
					// Returns at the first installed package with this uid, so other packages
					// sharing that uid are not checked. One package whose name has both words sets
					// both flags.
					return;
				}
			}
		} else if (intentName.equals(removedAction)) {
			int uid = intent.getIntExtra(Intent.EXTRA_UID, 0);
			String removedPackage = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : "";

			// Antivirus is checked first, and the else lets at most one flag be cleared per
			// broadcast. A missing uid extra reads as 0, which equals a uid field that holds 0. So
			// with antivirusUid at 0, a removal that carries no uid clears the antivirus flag.
			if(uid==antivirusUid || (removedPackage.contains("com.jallaren") && removedPackage.contains("antivirus"))){
				settings.setAntivirusInstalled(false);
				antivirusUid = 0;
			}else if(uid == guardUid || (removedPackage.contains("com.jallaren") && removedPackage.contains("guard"))){
				settings.setGuardInstalled(false);
				guardUid = 0;
			}
		}
	}
}
