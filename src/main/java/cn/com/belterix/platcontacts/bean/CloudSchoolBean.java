/*
 * Holds one root tree node in the public rootNode field.
 */
package cn.com.belterix.platcontacts.bean;

public class CloudSchoolBean {

	public TreeNodeDTO rootNode;
}
