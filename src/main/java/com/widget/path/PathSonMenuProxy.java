/*
 * Chooses the label and icon for a menu item from its slot around the home menu and from whether
 * the current host is a teacher. The host is fetched from the application context once, when the
 * proxy is created, and its name is logged. setDefaultImage then routes the slot number to one of
 * four setters, which write through the wrapped PathSonMenu.
 */
package com.widget.path;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.util.LogUtils;

@Deprecated
public class PathSonMenuProxy {
    /**
     * These are the slot numbers that setDefaultImage accepts.
     */
    private static final int LEFT = 1;
    private static final int LEFT_ABOVE = 2;
    private static final int RIGHT_ABOVE = 3;

    private static final int RIGHT = 4;

    private PathSonMenu pathSonMenu;

    /**
     * The host is read in a field initializer, so it is set before the constructor body runs and
     * is not refreshed if the host changes later.
     */
    private ContactItem host = AppContext.getInstance().getHost();

    public PathSonMenuProxy(PathSonMenu pathSonMenu) {
        this.pathSonMenu = pathSonMenu;
        LogUtils.d(host.getName());
    }

    private void setLeftMenuImag() {

    }

    private void setLeftAboveMenuImag() {
        // The teacher and non-teacher branches use different labels and icons. The text and image
        // calls are independent of each other, so their order does not matter.
        if (host.isTeacher()) {
            pathSonMenu.SetText(R.string.view_tweet_type_eassy);
            pathSonMenu.setImageResource(R.drawable.icon_menu_note_album);
        } else {
            pathSonMenu.setImageResource(R.drawable.icon_menu_note_camera);
            pathSonMenu.SetText(R.string.from_camara);
        }

    }

    private void setRightAboveHomeMenuImag() {
        if (host.isTeacher()) {
            pathSonMenu.SetText(R.string.from_emotion);
            pathSonMenu.setImageResource(R.drawable.icon_menu_note_emotion);
        } else {
            pathSonMenu.setImageResource(R.drawable.icon_menu_note_album);
            pathSonMenu.SetText(R.string.from_album);
        }
    }

    private void setRightHomeMenuImag() {
        if (host.isTeacher()) {
            pathSonMenu.SetText(R.string.appliction_homework);
            pathSonMenu.setImageResource(R.drawable.icon_menu_note_words);
        } else {
            pathSonMenu.setImageResource(R.drawable.icon_menu_note_emotion);
            pathSonMenu.SetText(R.string.from_emotion);
        }
    }

    /**
     * Values other than 1 to 4 match no case and leave the item unchanged.
     */
    public void setDefaultImage(int position) {
        switch (position) {
        case LEFT:
            setLeftMenuImag();
            break;
        case LEFT_ABOVE:
            setLeftAboveMenuImag();
            break;
        case RIGHT_ABOVE:
            setRightAboveHomeMenuImag();
            break;
        case RIGHT:
            setRightHomeMenuImag();
            break;
        }
    }

}
