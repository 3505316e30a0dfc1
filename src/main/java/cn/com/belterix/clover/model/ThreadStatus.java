/*
 * Three states, in ordinal order: pending, running, finished.
 */
package cn.com.belterix.clover.model;

public enum ThreadStatus {

	PENDING,

	RUNNING,

	FINISHED;

}
