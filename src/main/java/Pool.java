/*
 * Caches loaded images and resource bytes in two tables keyed by path, and records each cached
 * object's group in a third table keyed by the object itself. A later request with any group
 * returns the cached object unchanged. clear(group) walks both tables and drops the matching
 * entries together with their group records.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A cache of images and file bytes by path. Each entry belongs to the group it was first asked
 * for in, so that clear(group) drops it; the one-argument form uses group 0.
 */
public class Pool {

	private static Hashtable images = new Hashtable();

	private static Hashtable files = new Hashtable();

	// The cached object (Image or byte[]) to its group.
	private static Hashtable groups = new Hashtable();

	public static Image getImageFromPool(String path) {
		return getImageFromPool(path, 0);
	}

	/**
	 * The image, loaded once; null when the resource is absent.
	 */
	public static Image getImageFromPool(String path, int group) {
		Image img = (Image) images.get(path);
		// A failed load is not cached, so every later call tries to read the resource again.
		if (img == null) {
			img = MyTools.getImageByBytes(Tools.getBytesFromFileEx(path), path);
			if (img != null) {
				images.put(path, img);
				groups.put(img, new Integer(group));
			}
		}
		return img;
	}

	/**
	 * The resource's bytes, read once and shared by every caller; null when it is absent.
	 */
	public static byte[] getFileBytesFromPool(String path, int group) {
		byte[] b = (byte[]) files.get(path);
		if (b == null) {
			b = Tools.getBytesFromFileEx(path);
			if (b != null) {
				files.put(path, b);
				groups.put(b, new Integer(group));
			}
		}
		return b;
	}

	public static void clear(int group) {
		clear(images, group);
		clear(files, group);
	}

	private static void clear(Hashtable table, int group) {
		// Keys are collected first and removed afterwards, so the table is not changed while its
		// keys are being enumerated.
		Vector drop = new Vector();
		Enumeration e = table.keys();
		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			if (((Integer) groups.get(table.get(key))).intValue() == group) {
				drop.addElement(key);
			}
		}
		for (int i = 0; i < drop.size(); i++) {
			groups.remove(table.remove(drop.elementAt(i)));
		}
	}

	public static void clearAll() {
		images.clear();
		files.clear();
		groups.clear();
	}
}
