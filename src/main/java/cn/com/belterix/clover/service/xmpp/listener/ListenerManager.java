/*
 * Keeps one process-wide set of three Smack listeners, for message packets, ping packets and
 * connection events, and attaches them to the connection that XmppConnectTool currently holds.
 * Each add step reuses an existing listener object, first removing it from the connection so it is
 * not registered twice. Removal detaches all three and nulls the fields, so the next add builds
 * fresh ones. The connection is looked up again on every call, and any lookup failure yields a new
 * XMPPConnection named "empty", so listeners can end up on an object other than the live
 * connection.
 */
package cn.com.belterix.clover.service.xmpp.listener;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.service.xmpp.filter.PingPacketFilter;
import cn.com.belterix.clover.utils.Singleton;
import cn.com.belterix.util.LogUtils;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;

public class ListenerManager {
	private XmppConnectionListener connectListener;
	private MessageListener messageChatListener;
	private PingPacketListener pingPacketListener;
	/**
	 * Built lazily on the first getInstance call through the Singleton helper; the private
	 * constructor makes this the only instance.
	 */
	private static Singleton<ListenerManager> INSTANCE = new Singleton<ListenerManager>() {
        @Override
        protected ListenerManager create() {
            return new ListenerManager();
        }
    };
    public static ListenerManager getInstance() {
        return INSTANCE.get();
    }
    private ListenerManager(){}
	public void addAllListener(){
		// The steps run in the order message, ping, connection; an exception in one step skips the
		// steps after it and is only logged.
		try {
			addMessageListener();
			addPingPacketListener();
			addConnectionListener();
		} catch (Exception e) {
			LogUtils.e("xmpp regist listener "+e.getMessage());
		}
	}
	public void removeAllListenner(XMPPConnection conn){
		try {
			// A null connection leaves the fields set, so a later add re-registers the same
			// objects.
			if(conn!=null){
				if(messageChatListener!=null){
					conn.removePacketListener(messageChatListener);
					messageChatListener = null;
				}
				if(connectListener!=null){
					conn.removeConnectionListener(connectListener);
					connectListener = null;
				}
				if(pingPacketListener!=null){
					conn.removePacketListener(pingPacketListener);
					pingPacketListener = null;
				}
			}
		} catch (Exception e) {
			LogUtils.e("xmpp unregist listener "+e.getMessage());
		}
	}
	/**
	 * 说明：ping包处理
	 */
	private void addPingPacketListener(){
	    // An existing listener is registered again unchanged and keeps the connection it was built
	    // with.
	    if(pingPacketListener == null){
	        pingPacketListener = new PingPacketListener(getConnection());
	    }else{
	    	getConnection().removePacketListener(pingPacketListener);
	    }
		getConnection().addPacketListener(pingPacketListener, new PingPacketFilter());
	}
	private void addConnectionListener(){
	    if(connectListener == null){
	        connectListener = new XmppConnectionListener();
	    }else{
	    	getConnection().removeConnectionListener(connectListener);
	    }
		getConnection().addConnectionListener(connectListener);
	}
	/**
	 * 说明：消息处理
	 */
	private void addMessageListener(){
		XMPPConnection conn = getConnection();
		if(messageChatListener == null){
			messageChatListener = new MessageListener();
		}else{
			if(conn != null){
				conn.removePacketListener(messageChatListener);
			}
		}
		if(conn != null){
			conn.addPacketListener(messageChatListener, new PacketTypeFilter(Message.class));
		}
	}
	
	private XMPPConnection getConnection(){
	    try {
            return XmppConnectTool.getInstance(AppContext.getInstance()).getConnection();
        } catch (XMPPException | IllegalStateException e) {
            return new XMPPConnection("empty");
        }catch (Exception e) {
            return new XMPPConnection("empty");
        }
	}
	public XmppConnectionListener getConnectionListener(){
	    return this.connectListener;
	}
}
