/*
 * Answers each packet that reaches it, in practice pings selected by ListenerManager's filter,
 * with a pong sent back over the connection given at construction.
 */
package cn.com.belterix.clover.service.xmpp.listener;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jivesoftware.smackx.ping.packet.Pong;

public class PingPacketListener implements PacketListener{
    private XMPPConnection connection;
    
    public PingPacketListener(XMPPConnection conn){
        this.connection = conn;
    }
    @Override
    public void processPacket(Packet packet) {
        if(packet==null)
            return;
        Pong pong = new Pong(new Ping());
        // Reusing the request's packet ID lets the pinging side match this reply to its request.
        pong.setPacketID(packet.getPacketID());
        String from = packet.getFrom();
        String to = packet.getTo();
        // From and to are swapped from the incoming packet.
        pong.setFrom(to);
        pong.setTo(from);
        // While disconnected, the pong is dropped, not queued.
        if(connection.isConnected()){
            connection.sendPacket(pong);   
        }
    }
}
