package com.velrodex.plugin.notify;

class ImageInfo {
	public final String imageName;
	public final int width;
	public final int height;

	public ImageInfo(String imageName, int width, int height) {
		this.imageName = imageName;
		this.width = width;
		this.height = height;
	}
}
