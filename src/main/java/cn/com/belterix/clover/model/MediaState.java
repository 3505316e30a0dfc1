/*
 * Four playback states: ready, preparing, playing and paused.
 */
package cn.com.belterix.clover.model;

public enum MediaState {
	READY, PREPARING, PLAYING, PAUSED
}
