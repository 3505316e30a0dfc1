/*
 * Picks the MiPush app id and key for the current build. It branches first on
 * Constants.SCHOOL_TYPE and then, for most versions, on Constants.DEVICE_APP_ROLE, where
 * AppType.NORM gets the teacher pair and any other role gets the parent pair. Four versions
 * (BJSYEX, BJZXX, HSZYD, FTEDU) use one pair whatever the role. A version that matches no branch
 * falls through to the NORMAL pairs, again chosen by role. Every call builds a new bean from the
 * current static settings, so the id and the key come from the same branch as long as those
 * settings don't change between calls.
 */
package cn.com.belterix.clover.pushnotification;

import cn.com.belterix.clover.enums.AppType;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;

public class PushConstants {

    /**
     * The versions are compared with ==, so each SCHOOL_TYPE value must be the very constant
     * object named in the branch for that branch to match.
     */
    public static MipushBean getMiBean(){
        MipushBean bean = new MipushBean();
        if (Constants.SCHOOL_TYPE == CustomVersion.NORMAL) {
            //普通(教师，家长)
            if (Constants.DEVICE_APP_ROLE == AppType.NORM) {
                bean.setMi_app_id("MI_APP_ID_NORMAL_TEACHER");
                bean.setMi_app_key("MI_APP_KEY_NORMAL_TEACHER");
            } else {
                bean.setMi_app_id("MI_APP_ID_NORMAL_PARENT");
                bean.setMi_app_key("MI_APP_KEY_NORMAL_PARENT");
            }
        } else if (Constants.SCHOOL_TYPE == CustomVersion.APPSTORE) {
            //AppStore（教师，家长）
            if (Constants.DEVICE_APP_ROLE == AppType.NORM) {
                bean.setMi_app_id("MI_APP_ID_APPSTORE_TEACHER");
                bean.setMi_app_key("MI_APP_KEY_APPSTORE_TEACHER");
            } else {
                bean.setMi_app_id("MI_APP_ID_APPSTORE_PARENT");
                bean.setMi_app_key("MI_APP_KEY_APPSTORE_PARENT");
            }
        }else if (Constants.SCHOOL_TYPE == CustomVersion.DAXING) {
            // 教师，家长
            if (Constants.DEVICE_APP_ROLE == AppType.NORM) {
                bean.setMi_app_id("MI_APP_ID_DAXING_TEACHER");
                bean.setMi_app_key("MI_APP_KEY_DAXING_TEACHER");
            } else {
                bean.setMi_app_id("MI_APP_ID_DAXING_PARENT");
                bean.setMi_app_key("MI_APP_KEY_DAXING_PARENT");
            }
        }else if (Constants.SCHOOL_TYPE == CustomVersion.BJ8Z) {
            // 教师，家长
            if (Constants.DEVICE_APP_ROLE == AppType.NORM) {
                bean.setMi_app_id("MI_APP_ID_BJ8Z_TEACHER");
                bean.setMi_app_key("MI_APP_KEY_BJ8Z_TEACHER");
            } else {
                bean.setMi_app_id("MI_APP_ID_BJ8Z_PARENT");
                bean.setMi_app_key("MI_APP_KEY_BJ8Z_PARENT");
            }
        }else if (Constants.SCHOOL_TYPE == CustomVersion.BJSYEX) {
            // This version has one pair shared by all roles, so DEVICE_APP_ROLE is not read.
            bean.setMi_app_id("MI_APP_ID_BJSYEX");
            bean.setMi_app_key("MI_APP_KEY_BJSYEX");
        }else if (Constants.SCHOOL_TYPE == CustomVersion.BJZXX) {
            bean.setMi_app_id("MI_APP_ID_BJZXX");
            bean.setMi_app_key("MI_APP_KEY_BJZXX");
        }else if (Constants.SCHOOL_TYPE == CustomVersion.HSZYD) {
            bean.setMi_app_id("MI_APP_ID_HSZYD");
            bean.setMi_app_key("MI_APP_KEY_HSZYD");
        }else if (Constants.SCHOOL_TYPE == CustomVersion.MMJY) {
            // 教师，家长
            if (Constants.DEVICE_APP_ROLE == AppType.NORM) {
                bean.setMi_app_id("MI_APP_ID_MMJY_TEACHER");
                bean.setMi_app_key("MI_APP_KEY_MMJY_TEACHER");
            } else {
                bean.setMi_app_id("MI_APP_ID_MMJY_PARENT");
                bean.setMi_app_key("MI_APP_KEY_MMJY_PARENT");
            }
        }else if (Constants.SCHOOL_TYPE == CustomVersion.FTEDU) {
            bean.setMi_app_id("MI_APP_ID_FTEDU");
            bean.setMi_app_key("MI_APP_KEY_FTEDU");
        } else if (Constants.SCHOOL_TYPE == CustomVersion.CDSSZX) {
            // 教师，家长
            if (Constants.DEVICE_APP_ROLE == AppType.NORM) {
                bean.setMi_app_id("MI_APP_ID_CDSSZX_TEACHER");
                bean.setMi_app_key("MI_APP_KEY_CDSSZX_TEACHER");
            } else {
                bean.setMi_app_id("MI_APP_ID_CDSSZX_PARENT");
                bean.setMi_app_key("MI_APP_KEY_CDSSZX_PARENT");
            }
        } else if (Constants.SCHOOL_TYPE == CustomVersion.WHSGGWX) {
            // 教师，家长
            if (Constants.DEVICE_APP_ROLE == AppType.NORM) {
                bean.setMi_app_id("MI_APP_ID_WHSGGWX_TEACHER");
                bean.setMi_app_key("MI_APP_KEY_WHSGGWX_TEACHER");
            } else {
                bean.setMi_app_id("MI_APP_ID_WHSGGWX_PARENT");
                bean.setMi_app_key("MI_APP_KEY_WHSGGWX_PARENT");
            }
        } else if (Constants.SCHOOL_TYPE == CustomVersion.BEIJINGZX) {
            // 教师，家长
            if (Constants.DEVICE_APP_ROLE == AppType.NORM) {
                bean.setMi_app_id("MI_APP_ID_BEIJINGZX_TEACHER");
                bean.setMi_app_key("MI_APP_KEY_BEIJINGZX_TEACHER");
            } else {
                bean.setMi_app_id("MI_APP_ID_BEIJINGZX_PARENT");
                bean.setMi_app_key("MI_APP_KEY_BEIJINGZX_PARENT");
            }
        } else if (Constants.SCHOOL_TYPE == CustomVersion.HDQJKYJY) {
            // 教师
            if (Constants.DEVICE_APP_ROLE == AppType.NORM) {
                bean.setMi_app_id("MI_APP_ID_HDQJKYJY_TEACHER");
                bean.setMi_app_key("MI_APP_KEY_HDQJKYJY_TEACHER");
            }
        }else if (Constants.DEVICE_APP_ROLE == AppType.NORM) {
            // 教师对应
            bean.setMi_app_id("MI_APP_ID_NORMAL_TEACHER");
            bean.setMi_app_key("MI_APP_KEY_NORMAL_TEACHER");
        }
        else {
            // 家长对应
            bean.setMi_app_id("MI_APP_ID_NORMAL_PARENT");
            bean.setMi_app_key("MI_APP_KEY_NORMAL_PARENT");
        }
        return bean;
    }
}
