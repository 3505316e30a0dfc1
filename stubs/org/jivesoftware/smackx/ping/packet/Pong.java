/*
 * Stand-in for asmack's XEP-0199 Pong (Smack 3.2.1 has none): the IQ result answering a Ping,
 * addressed back to its sender with the ping's id. As XEP-0199 has it, the result carries no
 * child element.
 */
package org.jivesoftware.smackx.ping.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class Pong extends IQ {

    /** The answer to that ping: its from and to swapped, its packet id kept. */
    public Pong(Packet ping) {
        setType(IQ.Type.RESULT);
        setFrom(ping.getTo());
        setTo(ping.getFrom());
        setPacketID(ping.getPacketID());
    }

    @Override
    public String getChildElementXML() {
        return null;
    }
}
