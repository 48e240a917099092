// Replacement for the TakePhoto library (not served): crop options, accepted and ignored (no crop is done).
package com.jph.takephoto.model;

public class CropOptions {
	public static class Builder {
		public Builder setAspectX(int aspectX) {
			return this;
		}

		public Builder setAspectY(int aspectY) {
			return this;
		}

		public Builder setWithOwnCrop(boolean withOwnCrop) {
			return this;
		}

		public CropOptions create() {
			return new CropOptions();
		}
	}
}
