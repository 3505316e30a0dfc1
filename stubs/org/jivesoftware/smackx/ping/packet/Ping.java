/*
 * Stand-in for asmack's XEP-0199 Ping (Smack 3.2.1 has none): an IQ get carrying
 * <ping xmlns='urn:xmpp:ping'/>.
 */
package org.jivesoftware.smackx.ping.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.ping.PingManager;

public class Ping extends IQ {

    public Ping() {
        setType(IQ.Type.GET);
    }

    public Ping(String to) {
        this();
        setTo(to);
    }

    public Ping(String from, String to) {
        this(to);
        setFrom(from);
    }

    @Override
    public String getChildElementXML() {
        return "<" + PingManager.ELEMENT + " xmlns='" + PingManager.NAMESPACE + "' />";
    }
}
