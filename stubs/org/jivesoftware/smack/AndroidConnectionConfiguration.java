/*
 * Stand-in for asmack's AndroidConnectionConfiguration, over Smack 3.2.1's ConnectionConfiguration:
 * the same settings, with the trust store for TLS taken from where the platform keeps it. On a
 * JVM (java.home/lib/security/cacerts exists) Smack's defaults stand; on Android 4+ the system
 * store "AndroidCAStore" is used; on older Android the BKS file javax.net.ssl.trustStore names
 * (or java.home/etc/security/cacerts.bks).
 */
package org.jivesoftware.smack;

import java.io.File;
import java.security.KeyStore;

public class AndroidConnectionConfiguration extends ConnectionConfiguration {

    public AndroidConnectionConfiguration(String host, int port, String serviceName) {
        super(host, port, serviceName);
        androidInit();
    }

    private void androidInit() {
        String javaHome = System.getProperty("java.home");
        File jvmStore = new File(javaHome + File.separator + "lib" + File.separator + "security"
                + File.separator + "cacerts");
        if (javaHome != null && jvmStore.isFile()) {
            return;
        }
        if (hasKeyStoreType("AndroidCAStore")) {
            setTruststoreType("AndroidCAStore");
            setTruststorePassword(null);
            setTruststorePath(null);
        } else {
            setTruststoreType("BKS");
            String path = System.getProperty("javax.net.ssl.trustStore");
            if (path == null) {
                path = javaHome + File.separator + "etc" + File.separator + "security"
                        + File.separator + "cacerts.bks";
            }
            setTruststorePath(path);
        }
    }

    private static boolean hasKeyStoreType(String type) {
        try {
            KeyStore.getInstance(type);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
