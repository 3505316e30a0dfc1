/*
 * Fixed set of four gallery kinds. Each pairs a helper class's public no-argument constructor with
 * a string key and a show-original flag that only the tweet kind sets. fromRaw maps a key to its
 * kind, and create() builds a new helper by reflection on every call.
 */
package cn.com.belterix.clover.common.gallery;

import cn.com.belterix.util.LogUtils;

import java.lang.reflect.Constructor;

public class GalleryType {
	public static final GalleryType fileType = new GalleryType(FilesGalleryHelper.class, "file");
	public static final GalleryType chatImages = new GalleryType(ChatGalleryHelp.class, "chat");
	public static final GalleryType testImages = new GalleryType(TestGalleryHelper.class, "test");
	public static final GalleryType tweetImages = new GalleryType(CommenGalleryHelper.class, "tweet", true);
	private Constructor<? extends GalleryHelper> c;
	private String type;
	private boolean showOrgin;

	public boolean isShowOrgin() {
		return showOrgin;
	}

	public String getType() {
		return type;
	}

	/**
	 * Exact, case-sensitive match against "chat", "tweet", "test" and "file"; any other string,
	 * including null, gives null.
	 */
	public static GalleryType fromRaw(String type) {
		return chatImages.getType().equals(type) ? chatImages : 
			tweetImages.getType().equals(type) ? tweetImages : 
				testImages.getType().equals(type) ? testImages :
					fileType.getType().equals(type) ? fileType : null;
	}

	private GalleryType(final Class<? extends GalleryHelper> clazz, final String type) {
		this(clazz, type, false);
	}

	/**
	 * A failed constructor lookup is logged and leaves c null, so create() then returns null
	 * instead of throwing.
	 */
	private GalleryType(final Class<? extends GalleryHelper> clazz, final String type, boolean showOrgin) {
		try {
			this.c = clazz.getConstructor();
			this.type = type;
			this.showOrgin = showOrgin;
		} catch (Exception e) {
			LogUtils.e("Cannot find GalleryHelp constructor: ", e);
			this.c = null;
		}
	}

	public GalleryHelper create() {
		if (c != null)
			try {
				return c.newInstance();
			} catch (Exception e) {
				LogUtils.e("Cannot find instanciate GalleryHelp: ", e);
			}
		return null;
	}
}
