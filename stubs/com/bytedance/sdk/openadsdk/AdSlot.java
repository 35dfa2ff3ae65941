// Stand-in for the Bytedance (Pangle) ad SDK: a request slot.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
	final String codeId;
	final int width, height;

	AdSlot(Builder b) {
		codeId = b.codeId;
		width = b.width;
		height = b.height;
	}

	public static class Builder {
		String codeId;
		int width, height;

		public Builder setCodeId(String codeId) {
			this.codeId = codeId;
			return this;
		}

		public Builder setImageAcceptedSize(int width, int height) {
			this.width = width;
			this.height = height;
			return this;
		}

		public AdSlot build() {
			return new AdSlot(this);
		}
	}
}
