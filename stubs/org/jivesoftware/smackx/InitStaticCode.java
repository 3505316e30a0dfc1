/*
 * Stand-in for asmack's InitStaticCode: loads, through the app's class loader, the Smack classes
 * whose static blocks hook themselves onto every new connection (service discovery, privacy
 * lists, XHTML, MUC, bytestreams, file transfer, last activity, reconnection, ad-hoc commands:
 * the startup classes of Smack 3.2.1's smack-config.xml), since on Android that file is not read.
 */
package org.jivesoftware.smackx;

import android.content.Context;

public class InitStaticCode {

    private static final String[] STARTUP_CLASSES = {
            "org.jivesoftware.smackx.ServiceDiscoveryManager",
            "org.jivesoftware.smack.PrivacyListManager",
            "org.jivesoftware.smackx.XHTMLManager",
            "org.jivesoftware.smackx.muc.MultiUserChat",
            "org.jivesoftware.smackx.bytestreams.ibb.InBandBytestreamManager",
            "org.jivesoftware.smackx.bytestreams.socks5.Socks5BytestreamManager",
            "org.jivesoftware.smackx.filetransfer.FileTransferManager",
            "org.jivesoftware.smackx.LastActivityManager",
            "org.jivesoftware.smack.ReconnectionManager",
            "org.jivesoftware.smackx.commands.AdHocCommandManager",
    };

    private InitStaticCode() {
    }

    public static void initStaticCode(Context ctx) {
        ClassLoader loader = ctx != null && ctx.getClassLoader() != null
                ? ctx.getClassLoader() : InitStaticCode.class.getClassLoader();
        for (String className : STARTUP_CLASSES) {
            try {
                Class.forName(className, true, loader);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Smack class missing: " + className, e);
            }
        }
    }
}
