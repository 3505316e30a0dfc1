/*
 * Static list of FoxMedia items. remove moves an item into a separate cache of removed entries,
 * which getRemoveListCache returns directly, and clear empties both. get and remove ignore indexes
 * at or past the size, and get returns null for them.
 */
package com.elrazo.multiselectalbum;

import com.media.FoxMedia;

import java.util.ArrayList;
import java.util.List;

public class OnlineFile {

	private static List<FoxMedia> list = new ArrayList<FoxMedia>();
	private static List<FoxMedia> removeListCache = new ArrayList<FoxMedia>();

	public static void clear() {
		list.clear();
		removeListCache.clear();
	}
	
	public static int getSize() {
		return list.size();
	}
	
	public static FoxMedia get(int index) {
		return index < list.size() ? list.get(index) : null;
	}
	
	public static void add(FoxMedia media) {
		list.add(media);
	}
	
	public static void remove(int index) {
		if (index < list.size()) {
			FoxMedia item = list.remove(index);
			removeListCache.add(item);
		}
	}
	
	public static List<FoxMedia> getRemoveListCache() {
		return removeListCache;
	}
}
