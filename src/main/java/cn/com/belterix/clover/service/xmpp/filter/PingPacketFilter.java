/*
 * Accepts only packets that are Pong instances, so a listener or collector using it sees only ping
 * replies.
 */
package cn.com.belterix.clover.service.xmpp.filter;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.ping.packet.Pong;

public class PingPacketFilter implements PacketFilter{

	@Override
	public boolean accept(Packet packet) {
		if (packet instanceof Pong) {
			return true;
		} 
		return false;
	}

}
