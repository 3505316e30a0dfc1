/*
 * Plain package-private holder of a url string with start and end int positions, with no behaviour
 * of its own.
 */
package cn.com.belterix.clover.common;

class LinkSpec {
	String url;
	int start;
	int end;
}
