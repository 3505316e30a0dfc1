/*
 * Four fixed constants, Unit1 to Unit4, declared in that order, so ordinal() gives 0 to 3.
 */
package cn.com.belterix.clover.bean;

public enum UnitDirectory {

	Unit1,
	Unit2,
	Unit3,
	Unit4;
}
