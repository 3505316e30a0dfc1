/*
 * Stand-in for asmack's PingProvider: parses an incoming <ping xmlns='urn:xmpp:ping'/> IQ into
 * a Ping, so PingManager can answer it.
 */
package org.jivesoftware.smackx.ping.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.xmlpull.v1.XmlPullParser;

public class PingProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        // <ping/> is empty: move past its end tag
        int depth = parser.getDepth();
        while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            parser.next();
        }
        return new Ping();
    }
}
