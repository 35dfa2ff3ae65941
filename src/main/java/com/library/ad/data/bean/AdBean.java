package com.library.ad.data.bean;

/**
 * One configured ad unit of a place: network tag, ad type, unit id and priority (lower first).
 */
public class AdBean {
	public static final int TYPE_NATIVE = 1;
	public static final int TYPE_BANNER = 2;
	public static final int TYPE_INTERSTITIAL = 3;
	public static final int TYPE_SPLASH = 4;

	private final String source;
	private final int adType;
	private final String unitId;
	private final int priority;

	public AdBean(String source, int adType, String unitId, int priority) {
		this.source = source;
		this.adType = adType;
		this.unitId = unitId;
		this.priority = priority;
	}

	public String getSource() {
		return source;
	}

	public int getAdType() {
		return adType;
	}

	public String getUnitId() {
		return unitId;
	}

	public int getPriority() {
		return priority;
	}

	@Override
	public String toString() {
		return source + "/" + AdTypeNames.typeName(adType) + "/" + unitId + "/" + priority;
	}

	public static final class AdTypeNames {
		private AdTypeNames() {
		}

		public static String typeName(int adType) {
			switch (adType) {
				case TYPE_NATIVE:
					return "Native";
				case TYPE_BANNER:
					return "Banner";
				case TYPE_INTERSTITIAL:
					return "Interstitial";
				case TYPE_SPLASH:
					return "Splash";
				default:
					return "Unknown";
			}
		}
	}
}
