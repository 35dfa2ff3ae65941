// Stand-in for the Kika/Xinmei ad SDK: builds request settings.
package com.xinmei.adsdk.nativeads;

public class ADFactory {
	public static ADRequestSetting getADRequestSetting(String oid) {
		return new ADRequestSetting(oid);
	}

	public static class ADRequestSetting {
		public final String oid;
		public String iconSize, imageSize, category;
		public int length = 1;

		ADRequestSetting(String oid) {
			this.oid = oid;
		}

		public ADRequestSetting setIconSize(String s) {
			iconSize = s;
			return this;
		}

		public ADRequestSetting setImageSize(String s) {
			imageSize = s;
			return this;
		}

		public ADRequestSetting setCategory(String s) {
			category = s;
			return this;
		}

		public ADRequestSetting setLength(int n) {
			length = n;
			return this;
		}
	}
}
