/*
 * Stand-in for asmack's ConfigureProviderManager: registers with Smack 3.2.1's ProviderManager the
 * smackx parsers the chat needs, by hand (on Android META-INF/smack.providers is not read):
 * delayed delivery (jabber:x:delay, read by the message listener, and urn:xmpp:delay), XEP-0199
 * ping, service discovery, data forms, chat states, XHTML, events, roster exchange, MUC,
 * vCard, version, time, last activity, offline messages, private data, privacy lists, search,
 * shared groups, addresses, stream initiation and bytestreams.
 */
package org.jivesoftware.smackx;

import org.jivesoftware.smack.provider.PrivacyProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.bytestreams.ibb.provider.CloseIQProvider;
import org.jivesoftware.smackx.bytestreams.ibb.provider.DataPacketProvider;
import org.jivesoftware.smackx.bytestreams.ibb.provider.OpenIQProvider;
import org.jivesoftware.smackx.bytestreams.socks5.provider.BytestreamsProvider;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.packet.LastActivity;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;
import org.jivesoftware.smackx.packet.SharedGroupsInfo;
import org.jivesoftware.smackx.packet.Time;
import org.jivesoftware.smackx.packet.Version;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.ping.provider.PingProvider;
import org.jivesoftware.smackx.provider.DataFormProvider;
import org.jivesoftware.smackx.provider.DelayInfoProvider;
import org.jivesoftware.smackx.provider.DelayInformationProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.MUCAdminProvider;
import org.jivesoftware.smackx.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;
import org.jivesoftware.smackx.provider.MessageEventProvider;
import org.jivesoftware.smackx.provider.MultipleAddressesProvider;
import org.jivesoftware.smackx.provider.RosterExchangeProvider;
import org.jivesoftware.smackx.provider.StreamInitiationProvider;
import org.jivesoftware.smackx.provider.VCardProvider;
import org.jivesoftware.smackx.provider.XHTMLExtensionProvider;
import org.jivesoftware.smackx.search.UserSearch;

public class ConfigureProviderManager {

    private static final String CHAT_STATES = "http://jabber.org/protocol/chatstates";
    private static final String IBB = "http://jabber.org/protocol/ibb";

    private ConfigureProviderManager() {
    }

    public static void configureProviderManager() {
        ProviderManager pm = ProviderManager.getInstance();

        // delayed delivery (offline messages)
        pm.addExtensionProvider("x", "jabber:x:delay", new DelayInformationProvider());
        pm.addExtensionProvider("delay", "urn:xmpp:delay", new DelayInfoProvider());

        // XEP-0199 ping
        pm.addIQProvider(PingManager.ELEMENT, PingManager.NAMESPACE, new PingProvider());

        // service discovery and data forms
        pm.addIQProvider("query", "http://jabber.org/protocol/disco#items",
                new DiscoverItemsProvider());
        pm.addIQProvider("query", "http://jabber.org/protocol/disco#info",
                new DiscoverInfoProvider());
        pm.addExtensionProvider("x", "jabber:x:data", new DataFormProvider());

        // message extensions
        ChatStateExtension.Provider chatState = new ChatStateExtension.Provider();
        for (String state : new String[]{"active", "composing", "paused", "inactive", "gone"}) {
            pm.addExtensionProvider(state, CHAT_STATES, chatState);
        }
        pm.addExtensionProvider("html", "http://jabber.org/protocol/xhtml-im",
                new XHTMLExtensionProvider());
        pm.addExtensionProvider("x", "jabber:x:event", new MessageEventProvider());
        pm.addExtensionProvider("x", "jabber:x:roster", new RosterExchangeProvider());
        pm.addExtensionProvider("x", "jabber:x:conference", new GroupChatInvitation.Provider());
        pm.addExtensionProvider("addresses", "http://jabber.org/protocol/address",
                new MultipleAddressesProvider());

        // multi-user chat
        pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user", new MUCUserProvider());
        pm.addIQProvider("query", "http://jabber.org/protocol/muc#admin", new MUCAdminProvider());
        pm.addIQProvider("query", "http://jabber.org/protocol/muc#owner", new MUCOwnerProvider());

        // account and server information
        pm.addIQProvider("vCard", "vcard-temp", new VCardProvider());
        pm.addIQProvider("query", "jabber:iq:version", Version.class);
        pm.addIQProvider("query", "jabber:iq:time", Time.class);
        pm.addIQProvider("query", "jabber:iq:last", new LastActivity.Provider());
        pm.addIQProvider("query", "jabber:iq:private",
                new PrivateDataManager.PrivateDataIQProvider());
        pm.addIQProvider("query", "jabber:iq:privacy", new PrivacyProvider());
        pm.addIQProvider("query", "jabber:iq:search", new UserSearch.Provider());
        pm.addIQProvider("sharedgroup", "http://www.jivesoftware.org/protocol/sharedgroup",
                new SharedGroupsInfo.Provider());

        // offline message retrieval
        pm.addIQProvider("offline", "http://jabber.org/protocol/offline",
                new OfflineMessageRequest.Provider());
        pm.addExtensionProvider("offline", "http://jabber.org/protocol/offline",
                new OfflineMessageInfo.Provider());

        // stream initiation and bytestreams (file transfer)
        pm.addIQProvider("si", "http://jabber.org/protocol/si", new StreamInitiationProvider());
        pm.addIQProvider("query", "http://jabber.org/protocol/bytestreams",
                new BytestreamsProvider());
        pm.addIQProvider("open", IBB, new OpenIQProvider());
        pm.addIQProvider("data", IBB, new DataPacketProvider());
        pm.addIQProvider("close", IBB, new CloseIQProvider());
        pm.addExtensionProvider("data", IBB, new DataPacketProvider());
    }
}
