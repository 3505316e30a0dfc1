/*
 * Gives each build variant its own config value, invite link, homepage and APK download path, each
 * set by an override of one of four abstract methods. getAppUpdateUrl joins the variant's value
 * with the app role read from Constants.DEVICE_APP_ROLE to form a relative config path.
 * getUpdateAPKUrl appends a variant-specific relative path to a base URL the caller supplies.
 * getVersion maps a string back to a constant by its enum name. The constants hold no fields, so
 * the role from Constants is their only outside input.
 */
package cn.com.belterix.clover.enums;

import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.util.StringUtils;

/**
 * 定订制版本号
 * 
 */
public enum CustomVersion {

	/** 通用版 */
	NORMAL {
		// getAppUpdateUrl compares the value with == against the empty literal. Java interns
		// string literals, so this return matches there and adds no value suffix.
		@Override
		public String getValue() {
			return "";
		}

		@Override
		public String getFriendInviteUrl() {
			return "http://app.vendor.example";
		}

		@Override
		public String getUpdateAPKUrl(String baseUrl) {
			return baseUrl + "download/fleaf.apk";
		}

		@Override
		public String getHomepageUrl() {
			return "http://www.vendor.example";
		}
	},
	/** 应用宝 */
	APPSTORE {
		@Override
		public String getValue() {
			// This value is non-empty, so the config path gains a suffix: for the NORM role it
			// becomes services/lexin/config/android-appstore-version.
			return "appstore";
		}

		@Override
		public String getFriendInviteUrl() {
			// APPSTORE reuses NORMAL's invite and homepage links and differs only in its value and
			// APK folder.
			return "http://app.vendor.example";
		}

		@Override
		public String getUpdateAPKUrl(String baseUrl) {
			return baseUrl + "download/appstore/fleaf.apk";
		}

		@Override
		public String getHomepageUrl() {
			return "http://www.vendor.example";
		}
	},
	/* =========================== 以下为定制版 =============================== */
	HDERXIAO {
		@Override
		public String getValue() {
			return "erxiao";
		}

		@Override
		public String getFriendInviteUrl() {
			return "http://m.vendor.example";
		}

		@Override
		public String getUpdateAPKUrl(String baseUrl) {
			return baseUrl + "download/erxiao/fleaf.apk";
		}

		@Override
		public String getHomepageUrl() {
			return "http://www.vendor.example";
		}

	},
	/**
	 * From here on, most variants point invite and homepage at their own host, and the invite link
	 * is the homepage plus /m.
	 */
	DAXING {
		@Override
		public String getValue() {
			return "daxing";
		}

		@Override
		public String getFriendInviteUrl() {
			return "http://client01.vendor.example/m";
		}

		@Override
		public String getUpdateAPKUrl(String baseUrl) {
			return baseUrl + "download/daxing/fleaf.apk";
		}

		@Override
		public String getHomepageUrl() {
			return "http://client01.vendor.example";
		}
	},

	FCD {
		@Override
		public String getValue() {
			return "fcd";
		}

		@Override
		public String getFriendInviteUrl() {
			return "http://client02.vendor.example/m";
		}

		@Override
		public String getUpdateAPKUrl(String baseUrl) {
			return baseUrl + "download/fcd/fleaf.apk";
		}

		@Override
		public String getHomepageUrl() {
			return "http://client02.vendor.example";
		}
	},

	JXUT {
		@Override
		public String getValue() {
			return "jxut";
		}

		@Override
		public String getFriendInviteUrl() {
			return "http://portal.client03.example/m";
		}

		@Override
		public String getUpdateAPKUrl(String baseUrl) {
			return baseUrl + "download/jxut/fleaf.apk";
		}

		@Override
		public String getHomepageUrl() {
			return "http://portal.client03.example";
		}
	},

	/**
	 * Reuses NORMAL's invite and homepage links; only the value and the APK folder differ.
	 */
	LEZHIYUNYS {
		@Override
		public String getValue() {
			return "lezhiyunys";
		}

		@Override
		public String getFriendInviteUrl() {
			return "http://app.vendor.example";
		}

		@Override
		public String getUpdateAPKUrl(String baseUrl) {
			return baseUrl + "download/lezhiyunys/fleaf.apk";
		}

		@Override
		public String getHomepageUrl() {
			return "http://www.vendor.example";
		}
	},

	/** 开发版 */
	DEV {

		@Override
		public String getValue() {
			// DEV's APK sits directly under download/ as fleaf-dev.apk rather than in a
			// per-variant folder. getVersion resolves this constant from "dev" or "DEV".
			return "dev";
		}

		@Override
		public String getFriendInviteUrl() {
			return "http://app.vendor.example";
		}

		@Override
		public String getUpdateAPKUrl(String baseUrl) {
			return baseUrl + "download/fleaf-dev.apk";
		}

		@Override
		public String getHomepageUrl() {
			return "http://www.vendor.example";
		}
	},

	HUAYANGSHIYAN {
		@Override
		public String getValue() {
			// The value differs from the constant name, so getVersion needs HUAYANGSHIYAN, not
			// cdhysyxx. The value is used only by getAppUpdateUrl; the APK folder below is written
			// out separately.
			return "cdhysyxx";
		}

		@Override
		public String getFriendInviteUrl() {
			return "http://client04.vendor.example/m";
		}

		@Override
		public String getUpdateAPKUrl(String baseUrl) {
			return baseUrl + "download/cdhysyxx/fleaf.apk";
		}

		@Override
		public String getHomepageUrl() {
			return "http://client04.vendor.example";
		}
	},
	MMJY {
		@Override
		public String getValue() {
			// Returns the empty literal like NORMAL, so for the same role both give the same
			// getAppUpdateUrl path, even though their APK folders differ.
			return "";
		}

		@Override
		public String getFriendInviteUrl() {
			return "http://m.client05.example";
		}

		@Override
		public String getUpdateAPKUrl(String baseUrl) {
			return baseUrl + "download/mmjy/fleaf.apk";
		}

		@Override
		public String getHomepageUrl() {
			return "http://www.client05.example";
		}
	},
	WHGGWX {
		@Override
		public String getValue() {
			return "whggwx";
		}

		@Override
		public String getFriendInviteUrl() {
			return "http://client06.vendor.example/m";
		}

		@Override
		public String getUpdateAPKUrl(String baseUrl) {
			return baseUrl + "download/whggwx/fleaf.apk";
		}

		@Override
		public String getHomepageUrl() {
			return "http://client06.vendor.example";
		}
	},
	HSJJ {
		@Override
		public String getValue() {
			// The value cdhysyxxjj begins with HUAYANGSHIYAN's cdhysyxx, but each variant keeps
			// its own APK folder and host.
			return "cdhysyxxjj";
		}

		@Override
		public String getFriendInviteUrl() {
			return "http://client07.vendor.example/m";
		}

		@Override
		public String getUpdateAPKUrl(String baseUrl) {
			return baseUrl + "download/cdhysyxxjj/fleaf.apk";
		}

		@Override
		public String getHomepageUrl() {
			return "http://client07.vendor.example";
		}
	},
	CKJY {
		@Override
		public String getValue() {
			return "bjckjyxy";
		}

		@Override
		public String getFriendInviteUrl() {
			return "http://client08.vendor.example/m";
		}

		@Override
		public String getUpdateAPKUrl(String baseUrl) {
			return baseUrl + "download/bjckjyxy/fleaf.apk";
		}

		@Override
		public String getHomepageUrl() {
			return "http://client08.vendor.example";
		}
	},
	SXJYZY {
		@Override
		public String getValue() {
			return "sxjyzy";
		}

		@Override
		public String getFriendInviteUrl() {
			return "http://m.client09.example";
		}

		@Override
		public String getUpdateAPKUrl(String baseUrl) {
			// Downloads the same download/fleaf.apk as NORMAL, while its non-empty value still
			// gives it a separate config path.
			return baseUrl + "download/fleaf.apk";
		}

		@Override
		public String getHomepageUrl() {
			return "http://www.client09.example";
		}
	},

	CHANGYAN {

		@Override
		public String getValue() {
			return "changyan";
		}

		@Override
		public String getFriendInviteUrl() {
			return "http://client10.vendor.example/m";
		}

		@Override
		public String getUpdateAPKUrl(String baseUrl) {
			// The file here is changyanxiaoxin.apk rather than fleaf.apk. It sits in a changyan
			// folder that CHANGYANJXT and JXT also use, each with a different file.
			return baseUrl + "download/changyan/changyanxiaoxin.apk";
		}

		@Override
		public String getHomepageUrl() {
			return "http://client10.vendor.example";
		}
	},

	CHANGYANJXT {

		@Override
		public String getValue() {
			// CHANGYANJXT and JXT share this value, APK path and homepage, so they get the same
			// getAppUpdateUrl result for a given role. Only their invite links differ.
			return "changyanjxt";
		}

		@Override
		public String getFriendInviteUrl() {
			return "http://portal.client11.example/m";
		}

		@Override
		public String getUpdateAPKUrl(String baseUrl) {
			return baseUrl + "download/changyan/changyanjxt.apk";
		}

		@Override
		public String getHomepageUrl() {
			return "http://portal.client11.example";
		}
	},

	JXT {

		@Override
		public String getValue() {
			return "changyanjxt";
		}

		@Override
		public String getFriendInviteUrl() {
			// This is the only member that differs from CHANGYANJXT: the invite link points at a
			// download page rather than a /m path.
			return "http://dl.client11.example/download/index.html";
		}

		@Override
		public String getUpdateAPKUrl(String baseUrl) {
			return baseUrl + "download/changyan/changyanjxt.apk";
		}

		@Override
		public String getHomepageUrl() {
			return "http://portal.client11.example";
		}
	},

	QSX365 {
		@Override
		public String getValue() {
			return "qsx365";
		}

		@Override
		public String getFriendInviteUrl() {
			return "http://m.client12.example";
		}

		@Override
		public String getUpdateAPKUrl(String baseUrl) {
			return baseUrl + "download/qsx365/fleaf.apk";
		}

		@Override
		public String getHomepageUrl() {
			return "http://www.client12.example";
		}
	},
	BJ8Z {
		@Override
		public String getValue() {
			return "bj8z";
		}

		@Override
		public String getFriendInviteUrl() {
			return "http://client13.vendor.example/m";
		}

		@Override
		public String getUpdateAPKUrl(String baseUrl) {
			return baseUrl + "download/bj8z/fleaf.apk";
		}

		@Override
		public String getHomepageUrl() {
			return "http://client13.vendor.example";
		}
	},

	HSZYD {
		@Override
		public String getValue() {
			return "hszyd";
		}

		@Override
		public String getFriendInviteUrl() {
			return "http://client14.vendor.example/m";
		}

		@Override
		public String getUpdateAPKUrl(String baseUrl) {
			return baseUrl + "download/hszyd/fleaf.apk";
		}

		@Override
		public String getHomepageUrl() {
			return "http://client14.vendor.example";
		}
	},

	BJZXX {
		@Override
		public String getValue() {
			return "bjzxx";
		}

		@Override
		public String getFriendInviteUrl() {
			return "http://client15.vendor.example/m";
		}

		@Override
		public String getUpdateAPKUrl(String baseUrl) {
			return baseUrl + "download/bjzxx/fleaf.apk";
		}

		@Override
		public String getHomepageUrl() {
			return "http://client15.vendor.example";
		}
	},

	BJSYEX {
		@Override
		public String getValue() {
			return "bjsyex";
		}

		@Override
		public String getFriendInviteUrl() {
			return "http://client16.vendor.example/m";
		}

		@Override
		public String getUpdateAPKUrl(String baseUrl) {
			return baseUrl + "download/bjsyex/fleaf.apk";
		}

		@Override
		public String getHomepageUrl() {
			return "http://client16.vendor.example";
		}
	},

	FTEDU {
		@Override
		public String getValue() {
			return "ftedu";
		}

		@Override
		public String getFriendInviteUrl() {
			return "http://client17.vendor.example/m";
		}

		@Override
		public String getUpdateAPKUrl(String baseUrl) {
			return baseUrl + "download/ftedu/fleaf.apk";
		}

		@Override
		public String getHomepageUrl() {
			return "http://client17.vendor.example";
		}
	},

	CDSSZX {
		@Override
		public String getValue() {
			return "cdsszx";
		}

		@Override
		public String getFriendInviteUrl() {
			return "http://client18.vendor.example/m";
		}

		@Override
		public String getUpdateAPKUrl(String baseUrl) {
			return baseUrl + "download/cdsszx/fleaf.apk";
		}

		@Override
		public String getHomepageUrl() {
			return "http://client18.vendor.example";
		}
	},

	WHSGGWX {
		@Override
		public String getValue() {
			return "whsggwx";
		}

		@Override
		public String getFriendInviteUrl() {
			return "http://client19.vendor.example/m";
		}

		@Override
		public String getUpdateAPKUrl(String baseUrl) {
			// WHGGWX and WHSGGWX are separate variants, with distinct values, hosts and APK
			// folders.
			return baseUrl + "download/whsggwx/fleaf.apk";
		}

		@Override
		public String getHomepageUrl() {
			return "http://client19.vendor.example";
		}
	},

	BEIJINGZX {
		@Override
		public String getValue() {
			return "beijingzx";
		}

		@Override
		public String getFriendInviteUrl() {
			return "http://client20.vendor.example/m";
		}

		@Override
		public String getUpdateAPKUrl(String baseUrl) {
			return baseUrl + "download/beijingzx/fleaf.apk";
		}

		@Override
		public String getHomepageUrl() {
			return "http://client20.vendor.example";
		}
	},

	HDQJKYJY {
		@Override
		public String getValue() {
			return "hdqjkyjy";
		}

		@Override
		public String getFriendInviteUrl() {
			return "http://client21.vendor.example/m";
		}

		@Override
		public String getUpdateAPKUrl(String baseUrl) {
			return baseUrl + "download/hdqjkyjy/fleaf.apk";
		}

		@Override
		public String getHomepageUrl() {
			return "http://client21.vendor.example";
		}
	},

	JZXCHANGYAN {
		@Override
		public String getValue() {
			return "jzxchangyan";
		}

		@Override
		public String getFriendInviteUrl() {
			// The invite link is a page on the main vendor host, and the homepage below is the
			// same as CHANGYAN's.
			return "http://www.vendor.example/download/client22/android_xiaoxin.htm";
		}

		@Override
		public String getUpdateAPKUrl(String baseUrl) {
			// Same file name as CHANGYAN, but in its own jzxchangyan folder.
			return baseUrl + "download/jzxchangyan/changyanxiaoxin.apk";
		}

		@Override
		public String getHomepageUrl() {
			return "http://client10.vendor.example";
		}
	};

	/**
	 * 获取定制版值
	 * 
	 * @return 版本值
	 */
	public abstract String getValue();

	/**
	 * 获取定制版好友邀请链接
	 * 
	 * @return
	 */
	public abstract String getFriendInviteUrl();

	/**
	 * 获取定制版应用升级地址
	 * 
	 * @return
	 */
	public String getAppUpdateUrl() {
		// The result is only a relative path, with no scheme or host.
		StringBuilder updateUrlBuilder = new StringBuilder();
		// The role must be non-null, because any role other than NORM is dereferenced by toString
		// to build the suffix.
		AppType mRole = Constants.DEVICE_APP_ROLE;
		String mValue = getValue();
		// The suffix order is role, then value. With role PARENT on DEV this builds
		// services/lexin/config/android-parent-dev-version; with NORM on NORMAL it is just
		// services/lexin/config/android-version. The value test uses ==, so only the empty literal
		// returned by NORMAL or MMJY drops the value suffix.
		updateUrlBuilder.append("services/lexin/config/android")
				.append(mRole == AppType.NORM ? "" : ("-" + mRole.toString()))
				.append(mValue == "" ? "" : ("-" + mValue)).append("-version");
		return updateUrlBuilder.toString();
	}

	/**
	 * 获取APP升级地址
	 * 
	 * @return 升级地址
	 */
	public abstract String getUpdateAPKUrl(String baseUrl);

	/**
	 * 获取应用官网地址
	 * 
	 * @return
	 */
	public abstract String getHomepageUrl();

	/**
	 * 获取应用版本
	 * 
	 * @param mCustomVersion
	 * @return
	 */
	public static CustomVersion getVersion(String mCustomVersion) {
		CustomVersion retVersion = null;
		// Input judged blank by StringUtils.isBlank returns null without scanning.
		if (!StringUtils.isBlank(mCustomVersion)) {
			for (CustomVersion version : values()) {
				// Matches the constant name, not getValue, and ignores case. So hszyd gives HSZYD,
				// while cdhysyxx gives null because no constant has that name.
				if (version.name().equalsIgnoreCase(mCustomVersion)) {
					retVersion = version;
					break;
				}
			}
			// Null when no name matches, the same as for blank input.
			return retVersion;
		}
		return null;
	}
}
