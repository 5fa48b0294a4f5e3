package de.dordedor.awt;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads images from the class path.
 */
public class ImageLoader {

	private ImageLoader() {
	}

	/**
	 * Loads an image from the class path and waits until it is completely
	 * loaded.
	 *
	 * @param path the resource path of the image, e.g.
	 *             "de/dordedor/inxmail/images/new16.gif"
	 * @return the image, or null if there is no such resource
	 */
	public static Image loadImage(String path) {
		if (path.startsWith("/"))
			path = path.substring(1);
		URL url = ImageLoader.class.getClassLoader().getResource(path);
		if (url == null) {
			System.err.println("Image not found: " + path);
			return null;
		}
		return new ImageIcon(url).getImage();
	}
}
