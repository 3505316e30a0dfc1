/*
 * Describes one homework attachment by id, resource name and id, suffix and module type. It sorts
 * the suffix into file kinds and builds an Attachment from itself. The name getter may add the
 * suffix to the stored name as a side effect.
 */
package cn.com.belterix.homework.bean;

import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.util.StringUtils;

import com.tools.FileUtils;

public class HomeworkAttachmentDTO {
	
	private String id;
	private String resourceName;
	private String resourceId;
	private String suffix;
	private String moduleType;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * Appends "." plus the suffix when the name doesn't already contain it, and writes the result
	 * back to the field. For example, "notes" with "pdf" becomes "notes.pdf", and later calls
	 * leave it as is. The check is a case-sensitive substring match, so "pdfguide" with "pdf" gets
	 * nothing appended.
	 */
	public String getResourceName() {
		if(!StringUtils.isEmpty(suffix)
				&&!StringUtils.isEmpty(resourceName)){
			if(!resourceName.contains(suffix)){
				resourceName += "." + suffix;
			}
		}
		return resourceName;
	}
	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}
	public String getResourceId() {
		return resourceId;
	}
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}
	public String getModuleType() {
		return moduleType;
	}
	public void setModuleType(String moduleType) {
		this.moduleType = moduleType;
	}
	public String getSuffix() {
		return suffix;
	}
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
	/**
	 * Image and audio checks go to FileUtils; the checks below compare the suffix
	 * case-insensitively.
	 */
	public boolean isImage(){
		return FileUtils.isImage(suffix);
	}
	public boolean isAudio(){
		return FileUtils.isAudio(suffix);
	}
	
	/**
	 * Returns false for a null suffix, since equalsIgnoreCase(null) returns false.
	 */
	public boolean isDoc(){
		return "doc".equalsIgnoreCase(suffix)||"docx".equalsIgnoreCase(suffix);
	
	}
	public boolean isPPT(){
		return "ppt".equalsIgnoreCase(suffix)||"pptx".equalsIgnoreCase(suffix);
		
	}
	public boolean isXls(){
		return "xls".equalsIgnoreCase(suffix)||"xlsx".equalsIgnoreCase(suffix);
		
	}
	public boolean isTxt(){
		return "txt".equalsIgnoreCase(suffix);
	}
	
	public boolean isZip(){
		return "zip".equalsIgnoreCase(suffix) || "rar".equalsIgnoreCase(suffix) ||"7z".equalsIgnoreCase(suffix);
	}
	
	/**
	 * Builds an Attachment with size 0, a null URL, and text equal to the name. The name comes
	 * from getResourceName, so the suffix may be appended to this object's name too.
	 */
	public Attachment toAttachment(){
		Attachment attachment = new Attachment();
		attachment.setId(getId());
		attachment.setName(getResourceName());
		attachment.setResModuleId(getResourceId());
		attachment.setSize(0);
		attachment.setSuffix(getSuffix());
		attachment.setText(attachment.getName());
		// The type is the first match among doc, ppt, xls, txt and zip; images, audio and other
		// suffixes leave the Attachment's type untouched.
		if(isDoc()) {
			attachment.setType(Attachment.Type.DOC);
		}else if (isPPT()) {
			attachment.setType(Attachment.Type.PPT);
		}else if (isXls()) {
			attachment.setType(Attachment.Type.XLS);
		}else if (isTxt()) {
			attachment.setType(Attachment.Type.TXT);
		}else if(isZip()) {
			attachment.setType(Attachment.Type.ZIP);
		}
		attachment.setUrl(null);
		return attachment;
	}
}
