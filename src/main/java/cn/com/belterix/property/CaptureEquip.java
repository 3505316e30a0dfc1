/*
 * Holds one asset record as plain text fields, with a getter and setter per field and no logic of
 * its own. PropertyApiImpl fills it with Gson in one of three ways: directly from a reply that has
 * no name key, as the value inside CaptureResultZc, or within the list inside CaptureResultFj.
 * Being Serializable, it can also reach PropertyDetailActivity as the intent extra captureequip,
 * where fillData reads a subset of fields into labelled rows. Gson binds JSON keys to the field
 * names exactly as written, so renaming a field changes which key it reads.
 */
package cn.com.belterix.property;

import java.io.Serializable;

public class CaptureEquip implements Serializable {
	
    /**
     * Fixed so that an instance written into an intent extra still reads back as the same class
     * after fields are added or reordered.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Every value, including quantities, prices and dates, is kept as a String, so Gson stores
     * JSON numbers as their text and nothing here parses or computes with them; code that needs
     * numbers must convert them and handle bad text itself.
     */
    private String xh;
	private String sbmc;
	/**
	 * Both department here and departmentId further down are kept; the detail screen shows only
	 * departmentName.
	 */
	private String department; //部门
	private String departmentName;//部门名称
	private String roomName; //设备地点
	private String sfjrkdzc;
	private String  pp;//品牌
	private String yqdm;//仪器代码
	private String batchId;//物资批次
	private String cksl;//出库数量
	private String pcmc;//批次名称
	private String rksj;//入库时间
	/**
	 * The count fields sl, cksl, kcsl, bfsl, ybfsl and syzsl sit side by side, but nothing in this
	 * class keeps them consistent, so setting one never adjusts the others.
	 */
	private String sl;//数量
	private String bz;//备注
	private String xq;//校区
	private String xxdm;//学校代码
	private String teacher;
	private String ctsbkch;
	private String userId;
	private String sbbh;
	/**
	 * sbbhpre and lsh are separate fields; nothing here joins them into sbbh.
	 */
	private String sbbhpre;//设备编号前缀
	private String lsh;//流水号
	private String gzrq;
	/**
	 * teacherName is what the detail screen shows in its manager row; teacher and teacherId are
	 * not read there.
	 */
	private String teacherName;
	private String roomId;
	private String teacherId;
	private String dj;//单价
	private String status;
	/**
	 * Unlike the other fields this one starts with a capital letter, and Gson's default naming
	 * matches it only to a JSON key written CategoryName, not categoryName.
	 */
	private String CategoryName;
	private String kch;//资产卡号
	private String ybfsl;//已报废数量
	private String gznf;//购置年份
	private String ggxh;//规格型号
	private String jldw;//计量单位
	private String kcsl;//库存数量
	private String gdzcbh;//固定资产编号
	private String bfsl;//报废数量
	private String gcclf;
	private String syzsl;
	private String gys;//供应商
	/**
	 * The detail screen's discipline row prints xkjbmmc, the name, and not this code.
	 */
	private String xkjbm;//学科代码
	private String xkjbmmc;//学科名称
	private String jhczyf;
	private String zjfs;
	private String zjjbr;
	private String zjpdh;
	private String categoryId;//设备类别
	private String zj;//总价

	public String getTeacher() {
		return teacher;
	}
	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}
	public String getDepartment() {
		return department;
	}
	public void setDepartment(String department) {
		this.department = department;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * Declared between the accessors rather than with the other fields; its position does not
	 * matter to Gson or to serialization, which both work on the whole field set.
	 */
	private String id;
	public String getPcmc() {
		return pcmc;
	}
	public void setPcmc(String pcmc) {
		this.pcmc = pcmc;
	}
	public String getRksj() {
		return rksj;
	}
	public void setRksj(String rksj) {
		this.rksj = rksj;
	}
	public String getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	public String getPp() {
		return pp;
	}
	public void setPp(String pp) {
		this.pp = pp;
	}
	public String getSl() {
		return sl;
	}
	public void setSl(String sl) {
		this.sl = sl;
	}
	public String getZj() {
		return zj;
	}
	public void setZj(String zj) {
		this.zj = zj;
	}
	public String getBz() {
		return bz;
	}
	public void setBz(String bz) {
		this.bz = bz;
	}

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getSbbh() {
		return sbbh;
	}
	public void setSbbh(String sbbh) {
		this.sbbh = sbbh;
	}

	public String getLsh() {
		return lsh;
	}
	public void setLsh(String lsh) {
		this.lsh = lsh;
	}
	public String getBatchId() {
		return batchId;
	}
	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}
	public String getXxdm() {
		return xxdm;
	}
	public void setXxdm(String xxdm) {
		this.xxdm = xxdm;
	}
	public String getKch() {
		return kch;
	}
	public void setKch(String kch) {
		this.kch = kch;
	}
	public String getYqdm() {
		return yqdm;
	}
	public void setYqdm(String yqdm) {
		this.yqdm = yqdm;
	}
	public String getGdzcbh() {
		return gdzcbh;
	}
	public void setGdzcbh(String gdzcbh) {
		this.gdzcbh = gdzcbh;
	}
	public String getJldw() {
		return jldw;
	}
	public void setJldw(String jldw) {
		this.jldw = jldw;
	}
	public String getGgxh() {
		return ggxh;
	}
	public void setGgxh(String ggxh) {
		this.ggxh = ggxh;
	}
	public String getGcclf() {
		return gcclf;
	}
	public void setGcclf(String gcclf) {
		this.gcclf = gcclf;
	}
	public String getDepartmentId() {
		return departmentId;
	}
	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}
	public String getCtsbkch() {
		return ctsbkch;
	}
	public void setCtsbkch(String ctsbkch) {
		this.ctsbkch = ctsbkch;
	}
	public String getSfjrkdzc() {
		return sfjrkdzc;
	}
	public void setSfjrkdzc(String sfjrkdzc) {
		this.sfjrkdzc = sfjrkdzc;
	}
	public String getZjpdh() {
		return zjpdh;
	}
	public void setZjpdh(String zjpdh) {
		this.zjpdh = zjpdh;
	}
	public String getZjjbr() {
		return zjjbr;
	}
	public void setZjjbr(String zjjbr) {
		this.zjjbr = zjjbr;
	}
	public String getZjfs() {
		return zjfs;
	}
	public void setZjfs(String zjfs) {
		this.zjfs = zjfs;
	}
	public String getXkjbm() {
		return xkjbm;
	}
	public void setXkjbm(String xkjbm) {
		this.xkjbm = xkjbm;
	}
	public String getGys() {
		return gys;
	}
	public void setGys(String gys) {
		this.gys = gys;
	}
	public String getJhczyf() {
		return jhczyf;
	}
	public void setJhczyf(String jhczyf) {
		this.jhczyf = jhczyf;
	}
	
	    /**
	     * Another field declared among the accessors; getDepartmentId and setDepartmentId above
	     * use it.
	     */
	    private String departmentId;
	
	public String getXkjbmmc() {
		return xkjbmmc;
	}
	public void setXkjbmmc(String xkjbmmc) {
		this.xkjbmmc = xkjbmmc;
	}
	
	public String getCategoryName() {
		return CategoryName;
	}
	/**
	 * The parameter name differs in case from the field, so the plain CategoryName here already
	 * refers to the field and needs no this.
	 */
	public void setCategoryName(String categoryName) {
		CategoryName = categoryName;
	}
	public String getBfsl() {
		return bfsl;
	}

	public void setBfsl(String bfsl) {
		this.bfsl = bfsl;
	}

	public String getSyzsl() {
		return syzsl;
	}

	public void setSyzsl(String syzsl) {
		this.syzsl = syzsl;
	}

	public String getYbfsl() {
		return ybfsl;
	}

	public void setYbfsl(String ybfsl) {
		this.ybfsl = ybfsl;
	}
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getKcsl() {
		return kcsl;
	}

	public void setKcsl(String kcsl) {
		this.kcsl = kcsl;
	}

	public String getCksl() {
		return cksl;
	}

	public void setCksl(String cksl) {
		this.cksl = cksl;
	}

	public String getXh() {
		return xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getSbbhpre() {
		return sbbhpre;
	}

	public void setSbbhpre(String sbbhpre) {
		this.sbbhpre = sbbhpre;
	}

	public String getGznf() {
		return gznf;
	}

	public void setGznf(String gznf) {
		this.gznf = gznf;
	}

	public String getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getXq() {
		return xq;
	}

	public void setXq(String xq) {
		this.xq = xq;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}
	public String getGzrq() {
		return gzrq;
	}

	public void setGzrq(String gzrq) {
		this.gzrq = gzrq;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}
	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getSbmc() {
		return sbmc;
	}

	public void setSbmc(String sbmc) {
		this.sbmc = sbmc;
	}

	public String getDj() {
		return dj;
	}

	public void setDj(String dj) {
		this.dj = dj;
	}
}
