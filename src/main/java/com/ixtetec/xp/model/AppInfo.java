/*
 * Describes one installed package as a name, a version name and a version code, and turns it into
 * a JSON object with the keys pkgName, pkgVersion and versionCode. The static helper reads the
 * installed packages from PackageUtils, builds one instance per package and collects their JSON
 * objects into an array. The setters ignore null or empty input, so the defaults "1.0" and "0"
 * stay in place. equals and hashCode use only the package name.
 */
package com.ixtetec.xp.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.ixtetec.common.util.PackageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * App Information class.
 * 
 * 
 */
public class AppInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Kept when setVersion gets null or empty text; a package with no versionName serializes with
	 * pkgVersion "1.0".
	 */
	private static final String DEFAULT_VERSION = "1.0";

	private static final String DEFAULT_VERSION_CODE = "0";

	public String pkgName;

	private String version = DEFAULT_VERSION;

	private String versionCode = DEFAULT_VERSION_CODE;

	/**
	 * Any exception from put is printed, and the object built up to that point is returned instead
	 * of failing.
	 */
	public JSONObject getRequestJsonObject() {
		JSONObject o = new JSONObject();
		try {
			o.put("pkgName", pkgName);
			o.put("pkgVersion", version);
			o.put("versionCode", versionCode);
		} catch (Exception e) {
			// 不处理
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * Builds one JSON object per package from PackageUtils.getInstalledPackages(mContext, false). Null entries are skipped.
	 */
	public static JSONArray getRequestAppsJsonObject(Context mContext) {
		List<PackageInfo> packages = PackageUtils.getInstalledPackages(mContext, false);

		List<AppInfo> apps = new ArrayList<AppInfo>();

		for (PackageInfo pi : packages) {
			if (pi == null) {
				continue;
			}
			AppInfo app = new AppInfo();
			app.pkgName = pi.packageName;

			// The int code becomes a non-empty string, for example 42 becomes "42", so it always
			// replaces the default "0".
			app.setVersionCode(pi.versionCode + "");
			app.setVersion(pi.versionName);

			apps.add(app);
		}

		JSONArray ja = new JSONArray();

		try {
			for (AppInfo app : apps) {
				ja.put(app.getRequestJsonObject());
			}
		} catch (Exception e) {
			// 不处理
			e.printStackTrace();
		}

		return ja;
	}

	public String getVersion() {
		return version;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersion(String version) {
		if (!TextUtils.isEmpty(version)) {
			this.version = version;
		}
	}

	public void setVersionCode(String versionCode) {
		if (!TextUtils.isEmpty(versionCode)) {
			this.versionCode = versionCode;
		}
	}
	
	/**
	 * Compare apps with its package name, if they have the same name, it is considered equals.
	 */
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof AppInfo)) {
			return false;
		}
		AppInfo ai = (AppInfo)obj;
		// TextUtils.equals treats two null names as equal, and hashCode maps a null name to 0 to
		// stay consistent with that.
		return TextUtils.equals(pkgName, ai.pkgName);
	}

	@Override
	public int hashCode() {
		return pkgName == null ? 0 : pkgName.hashCode();
	}

}
