/*
 * Holds a package-private image URL with its width and height.
 */
package com.welbefen.kit;

class ImageRequest {
	int width;
	int height;
	String url;
}
