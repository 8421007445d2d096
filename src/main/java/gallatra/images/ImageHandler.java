/*
 * Looks up images as resources relative to this class's package and wraps them as icons.
 */
package gallatra.images;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * The images in gallatra/images.
 */
public class ImageHandler {
  public static URL getURL(String name) {
    return ImageHandler.class.getResource(name);
  }

  public static ImageIcon createImageIcon(String name) {
    URL url = getURL(name);
    // A missing image is reported on stderr and yields null.
    if (url == null) System.err.println("Image not found: " + name);
    return url == null ? null : new ImageIcon(url);
  }
}
