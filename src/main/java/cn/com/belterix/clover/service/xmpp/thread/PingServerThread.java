/*
 * Pings the server through a PingManager every 30 seconds while the thread runs, provided a host
 * with a non-empty id is set when it starts. Any exception, including an interrupt during sleep,
 * ends the loop after its trace is printed.
 */
package cn.com.belterix.clover.service.xmpp.thread;

import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.contact.bean.ContactItem;

import org.jivesoftware.smackx.ping.PingManager;

public class PingServerThread extends Thread{
    private static PingServerThread pingServerThread;
    private int timeInterval = 30*1000;
    private PingManager pm;
    private PingServerThread(PingManager pm){
        this.pm = pm;
    }
    public static PingServerThread getInstance(PingManager pm){
        // Only the first call's PingManager is kept and later arguments are ignored; a thread that
        // has already been started cannot be started again.
        if(pingServerThread == null){
            pingServerThread = new PingServerThread(pm);
        }
        return pingServerThread;
    }
    @Override
    public void run() {
        try {
            ContactItem host = AppContext.getInstance().getHost();
            if(host == null || TextUtils.isEmpty(host.getId())){
                return;
            }
            while(true){
                pm.pingMyServer();
                Thread.sleep(timeInterval);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
