/*
 * Describes one attached resource and converts it to the tweet Attachment entity. It holds the
 * resource's name, type, suffix, size, click and like counts, and location. The file kind is
 * judged from the suffix, which is taken from resSuffix or, when that is empty, from type, with
 * dots removed. The image, audio, video, office and link checks compare type alone. getText builds
 * and caches a display name from name plus that suffix, and toAttachment copies the fields and
 * picks an Attachment type from the suffix checks.
 */
package cn.com.belterix.clover.manager.dto;

import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.weike.bean.WeiKeDTO;

import java.io.Serializable;

public class AttachmentDTO implements Serializable{
	private String resModuleId;
	private String id;
	private String name;
	private String type;
	private float size;
	private long duration;
	private int clicks;
	private String text;
	private String url;
	private String uid;
	private long lovedCount;
	private int loved;
	private WeiKeDTO micro;
	private String authorName;
	private String resPath;
	private String resName;
	private String resSuffix;
	private String thumbSuffix;
	//类型
	public static final String IMAGE ="image";
	public static final String AUDIO ="audio";
	public static final String VIDEO ="video";
	public static final String DOC ="doc";
	public static final String DOCX ="docx";
	public static final String PPT ="ppt";
	public static final String PPTX ="pptx";
	public static final String XLS ="xls";
	public static final String XLSX ="xlsx";
	public static final String RAR ="rar";
	public static final String M_7Z ="7z";
	public static final String ZIP ="zip";
	public static final String TXT ="txt";
	public static final String LINK ="link";
	public static final String OFFICE ="office";
	
	public String getAuthorName() {
		return authorName;
	}
	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
	public String getResPath() {
		return resPath;
	}
	public void setResPath(String resPath) {
		this.resPath = resPath;
	}
	public String getResName() {
		return resName;
	}
	public void setResName(String resName) {
		this.resName = resName;
	}
	public String getResSuffix() {
		return resSuffix;
	}
	public void setResSuffix(String resSuffix) {
		this.resSuffix = resSuffix;
	}
	public String getThumbSuffix() {
		return thumbSuffix;
	}
	public void setThumbSuffix(String thumbSuffix) {
		this.thumbSuffix = thumbSuffix;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getResModuleId() {
		return resModuleId;
	}
	public void setResModuleId(String resModuleId) {
		this.resModuleId = resModuleId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public float getSize() {
		return size;
	}
	/**
	 * Unboxes the Float, so a null argument throws NullPointerException; setClicks with its
	 * Integer behaves the same way.
	 */
	public void setSize(Float size) {
		this.size = size.floatValue();
	}
	public long getDuration() {
		return duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public int getClicks() {
		return clicks;
	}
	public void setClicks(Integer clicks) {
		this.clicks = clicks;
	}
	/**
	 * When text is empty, builds name plus the suffix, adding a leading dot if the suffix has
	 * none, and stores the result in text, so later changes to name or suffix no longer affect it.
	 * Example: name "notes" with resSuffix "pdf" gives "notes.pdf", and resSuffix ".pdf" also
	 * gives "notes.pdf".
	 */
	public String getText() {
	    if(StringUtils.isEmpty(text)){
	        String suffix = StringUtils.isEmpty(resSuffix)? type : resSuffix;
	        if(!StringUtils.isEmpty(suffix)){
	            if(!suffix.contains("."))
	                suffix = "." + suffix;
	        }
	            
	        text = name + suffix;
	    }
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public boolean isImage(){
		return IMAGE.equalsIgnoreCase(type);
	}
	public boolean isAudio(){
		return AUDIO.equalsIgnoreCase(type);
	}
	public boolean isVideo(){
		return VIDEO.equalsIgnoreCase(type);
	}
	public boolean isOfficeFile(){
		return OFFICE.equalsIgnoreCase(type);
	}
	/**
	 * isDoc, isPPT, isXls, isTxt and isZip test getSuffix() case-insensitively, so "DOCX" in
	 * resSuffix counts as a doc whatever type says.
	 */
	public boolean isDoc(){
		return DOC.equalsIgnoreCase(getSuffix()) || DOCX.equalsIgnoreCase(getSuffix());
	}
	public boolean isPPT(){
		return PPT.equalsIgnoreCase(getSuffix()) || PPTX.equalsIgnoreCase(getSuffix());
	}
	public boolean isXls(){
		return XLS.equalsIgnoreCase(getSuffix()) || XLSX.equalsIgnoreCase(getSuffix());
	}
	public boolean isTxt(){
		return TXT.equalsIgnoreCase(getSuffix());
	}
	/**
	 * This compares type against LINK.
	 */
	public boolean isLink(){
		return LINK.equalsIgnoreCase(type);
	}
	
	/**
	 * Matches getSuffix() case-insensitively against eight extensions, independently of the type
	 * comparison in isVideo.
	 */
	public boolean isBelongVideo(){
		String suf = getSuffix();
		return "mp4".equalsIgnoreCase(suf) || "wav".equalsIgnoreCase(suf)
			|| "avi".equalsIgnoreCase(suf) || "mov".equalsIgnoreCase(suf)
			|| "wmv".equalsIgnoreCase(suf) || "rmvb".equalsIgnoreCase(suf)
			|| "rm".equalsIgnoreCase(suf) || "3gp".equalsIgnoreCase(suf);
	}
	public boolean isZip(){
		return ZIP.equalsIgnoreCase(getSuffix()) || RAR.equalsIgnoreCase(getSuffix()) || M_7Z.equalsIgnoreCase(getSuffix());
	}
	/**
	 * resSuffix takes priority and type is the fallback. Every dot is stripped, not just a leading
	 * one, so ".docx" gives "docx" and "a.b" gives "ab". An empty result is returned as is.
	 */
	public String getSuffix() {
        String suffix = StringUtils.isEmpty(getResSuffix())? getType() : getResSuffix();
		if(!StringUtils.isEmpty(suffix) && suffix.contains(".")){
			suffix = suffix.replaceAll("\\.", "");
		}
		return suffix;
	}
	
	/**
	 * Copies the plain fields and the derived text and suffix; calling getText here may cache text
	 * on this DTO. The type is set by the first matching check in the order doc, ppt, xls, txt,
	 * zip, and any other suffix leaves setType uncalled. Example: resSuffix "pptx" sets
	 * Attachment.Type.PPT.
	 */
	public Attachment toAttachment(){
		Attachment attacheMent = new Attachment();
		attacheMent.setClicks(getClicks());
		attacheMent.setDuration(getDuration());
		attacheMent.setId(getId());
		attacheMent.setName(getName());
		attacheMent.setResModuleId(getResModuleId());
		attacheMent.setSize(getSize());
		attacheMent.setText(getText());
		attacheMent.setSuffix(getSuffix());
		if(isDoc()){
			attacheMent.setType(Attachment.Type.DOC);
		}  else if(isPPT()){
			attacheMent.setType(Attachment.Type.PPT);
		} else if(isXls()){
			attacheMent.setType(Attachment.Type.XLS);
		} else if(isTxt()){
			attacheMent.setType(Attachment.Type.TXT);
		}else if(isZip()){
		    attacheMent.setType(Attachment.Type.ZIP);
		}
		attacheMent.setUrl(getUrl());
		return attacheMent;
	}
	/**
	 * Builds a minimal Attachment whose suffix is the raw type and whose URL is resPath and
	 * resName joined with no separator added, so "/res/" and "a.mp4" give "/res/a.mp4".
	 */
	public Attachment toWeikLink() {
		Attachment attachment = new Attachment();
		attachment.setSuffix(type);
		attachment.setUrl(resPath+resName);
		return attachment;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public WeiKeDTO getMicro() {
		return micro;
	}
	public void setMicro(WeiKeDTO micro) {
		this.micro = micro;
	}
	public int getLoved() {
		return loved;
	}
	public void setLoved(int loved) {
		this.loved = loved;
	}
	public long getLovedCount() {
		return lovedCount;
	}
	public void setLovedCount(long lovedCount) {
		this.lovedCount = lovedCount;
	}
	
	
}
