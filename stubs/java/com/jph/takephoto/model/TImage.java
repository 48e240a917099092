// Replacement for the TakePhoto library (not served): one picked image, as a local file (compressed when
// compression is on; the library's separate compressPath is not called by the app).
package com.jph.takephoto.model;

public class TImage {
	private final String originalPath;

	public TImage(String originalPath) {
		this.originalPath = originalPath;
	}

	public String getOriginalPath() {
		return originalPath;
	}
}
