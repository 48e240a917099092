// Replacement for the TakePhoto library (not served): the result of one pick or capture.
package com.jph.takephoto.model;

public class TResult {
	private final TImage image;

	public TResult(TImage image) {
		this.image = image;
	}

	public TImage getImage() {
		return image;
	}
}
