/*
 * A Serializable node for a book unit or course, holding download-status bit flags, progress, file
 * path and names, selection and playback flags, and a list of child courses of the same type.
 * Download paths for mp3 and txt are kept as separate string lists. Most accessors only read or
 * write a field. Lists are stored and returned by reference, not copied.
 */
package cn.com.belterix.homework.bean;

import cn.com.belterix.clover.bean.UnitDirectory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BookUnitBean implements Serializable {

    /**
     * An OR of the flag constants below, one distinct bit each (1, 2, 4, 8). For example, text
     * downloaded and voice failed gives 1 | 8 = 9, and a flag is tested with (downloadStatus &
     * FLAG) != 0.
     */
    public int downloadStatus;
    public static final int TXT_DOWNLOADED = 1;
    public static final int TXT_DOWNLOAD_FAILED = 1 << 1;
    public static final int VOICE_DOWNLOADED = 1 << 2;
    public static final int VOICE_DOWNLOAD_FAILED = 1 << 3;
    private int progress;
    private String code;
    private String name;
    private String id;
    private String filePath;
    private String fileMp3Name;
    private String fileTxtName;
    private boolean isSelected;
    private boolean isPlaying;
    /**
     * Reached through getUnitCode and setUnitCode; the setter keeps the caller's list itself, so
     * later changes to that list show up here.
     */
    private ArrayList<String> unitCodes;
    private String unit1Title;
    private String fullName;
    private boolean hasListened;
    /**
     * Child units of the same type, which makes a tree; the only assignments are here and in the
     * constructor, so getCourses always returns a non-null list.
     */
    private List<BookUnitBean> courses = new ArrayList<>();
    private UnitDirectory ud;

    /**
     * Both download path lists start empty, but their setters replace the reference and will store
     * null if given null.
     */
    private List<String> mp3DownPath = new ArrayList<>();

    private List<String> txtDownPath = new ArrayList<>();

    /**
     * Gives each instance its own empty course list.
     */
    public BookUnitBean() {
        courses = new ArrayList<>();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
    }

    public List<String> getMp3DownPath() {
        return mp3DownPath;
    }

    public void setMp3DownPath(List<String> mp3DownPath) {
        this.mp3DownPath = mp3DownPath;
    }

    public List<String> getTxtDownPath() {
        return txtDownPath;
    }

    public void setTxtDownPath(List<String> txtDownPath) {
        this.txtDownPath = txtDownPath;
    }

    /**
     * Returns the live list, so adding to it changes this bean's children directly.
     */
    public List<BookUnitBean> getCourses() {
        return courses;
    }

    public void setCourses(List<BookUnitBean> courses) {
    }

    public UnitDirectory getUd() {
        return ud;
    }

    public void setUd(UnitDirectory ud) {
        this.ud = ud;
    }


    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getFileMp3Name() {
        return fileMp3Name;
    }

    public void setFileMp3Name(String fileMp3Name) {
        this.fileMp3Name = fileMp3Name;
    }

    public String getFileTxtName() {
        return fileTxtName;
    }

    public void setFileTxtName(String fileTxtName) {
        this.fileTxtName = fileTxtName;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    /**
     * Returns the stored list itself, so a caller's edits change this bean's state.
     */
    public ArrayList<String> getUnitCode() {
        return unitCodes;
    }

    public void setUnitCode(ArrayList<String> unitCode) {
        this.unitCodes = unitCode;
    }

    public String getUnit1Title() {
        return unit1Title;
    }

    public void setUnit1Title(String unit1Title) {
        this.unit1Title = unit1Title;
    }

    public boolean isHasListened() {
        return hasListened;
    }

    public void setHasListened(boolean hasListened) {
        this.hasListened = hasListened;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
}
