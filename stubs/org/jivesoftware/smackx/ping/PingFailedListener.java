/*
 * Stand-in for asmack's PingFailedListener: told when the server no longer answers pings.
 */
package org.jivesoftware.smackx.ping;

public interface PingFailedListener {

    void pingFailed();
}
