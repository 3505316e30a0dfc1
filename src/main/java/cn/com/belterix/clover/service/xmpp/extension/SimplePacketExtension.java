package cn.com.belterix.clover.service.xmpp.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * An empty packet extension whose value travels as its namespace: element "cb" with namespace
 * "<uuid>" is written as {@code <cb xmlns="<uuid>"/>}. The chat server stamps messages this way
 * ("cb" the message id, "st" the server time) and the receipts the app sends back carry "cb",
 * "ff" (c2c or c2g) and "to" (the receiver's id).
 */
public class SimplePacketExtension implements PacketExtension {

	private final String elementName;
	private String namespace;

	public SimplePacketExtension(String elementName) {
		this(elementName, "");
	}

	public SimplePacketExtension(String elementName, String namespace) {
		this.elementName = elementName;
		this.namespace = namespace;
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	@Override
	public String toXML() {
		return "<" + elementName + " xmlns=\""
				+ StringUtils.escapeForXML(namespace == null ? "" : namespace) + "\"/>";
	}
}
