/*
 * Adapts Smack to the PushConnectionIf contract. startPushConnect reads host, port, serviceName
 * and keepAliveTimeout, so initPushConfiguration must run first. Start and stop share the object's
 * lock and replace or clear the single connection field; keep-alive and the send methods read that
 * field and do nothing once it is null. Observers added after a start miss whatever was published
 * before.
 */
package com.teltano.loochadroid.net.impl;

import com.teltano.loochadroid.net.PushConnectionIf;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.PresenceBuilder;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingManager;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Observable;
import java.util.Observer;

/**
 * The push (XMPP) connection that LoochaPushClient loads by name (loochaxmpp.jar's
 * PushConnection), on Smack: signs in as account@serviceName with the session id as its resource
 * and announces the given presence mode. What the server pushes comes as a message with a subject:
 * the subject is the packet's category ("crm", "pm", ...) and the body its JSON, handed to the pub
 * observers as String[]{category, json}; a chat message (no subject) from another user goes to the
 * chat observers as String[]{body, from}. Each stanza sent or received is counted for the stats
 * observers as Object[]{Boolean isSend, Integer bytes}; a connection lost on an error is told to
 * the disconnect observers (a stop is not).
 */
public class PushConnection implements PushConnectionIf {

	private final Topic pubTopic = new Topic();
	private final Topic statsTopic = new Topic();
	private final Topic disconnectTopic = new Topic();
	private final Topic chatTopic = new Topic();
	private String host;
	private int port;
	private String serviceName;
	private int keepAliveTimeout;
	private String mode;
	private XMPPTCPConnection connection;

	private static class Topic extends Observable {
		void publish(Object data) {
			// Observable.notifyObservers does nothing unless the changed flag is set, so every
			// publish sets it first.
			setChanged();
			notifyObservers(data);
		}
	}

	/**
	 * The roster setting is a static Smack default, so it applies to every connection created
	 * later in the process.
	 */
	public PushConnection() {
		// The app asks for no roster.
		Roster.setRosterLoadedAtLoginDefault(false);
	}

	@Override
	public void initPushConfiguration(String host, int port, String serviceName, int keepAliveTimeout) {
		this.host = host;
		this.port = port;
		this.serviceName = serviceName;
		this.keepAliveTimeout = keepAliveTimeout;
	}

	@Override
	public void addPubObserver(Observer observer) {
		pubTopic.addObserver(observer);
	}

	@Override
	public void addStatsObserver(Observer observer) {
		statsTopic.addObserver(observer);
	}

	@Override
	public void addDisconnectObserver(Observer observer) {
		disconnectTopic.addObserver(observer);
	}

	@Override
	public void addChatObserver(Observer observer) {
		chatTopic.addObserver(observer);
	}

	@Override
	public void deleteChatObserver(Observer observer) {
		chatTopic.deleteObserver(observer);
	}

	@Override
	public synchronized void startPushConnect(String account, String password, String sessionId, String mode) throws Exception {
		// Closes any earlier connection so two sessions never stay open; the lock is reentrant, so
		// this nested call does not block.
		stopPushConnect();
		this.mode = mode;
		// setSendPresence(false) stops Smack's default presence at login, leaving the chosen mode
		// to sendPresence below; the security mode disables TLS negotiation.
		XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setHostAddress(InetAddress.getByName(host))
				.setPort(port)
				.setXmppDomain(serviceName)
				.setUsernameAndPassword(account, password)
				.setResource(sessionId)
				.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
				.setSendPresence(false)
				.build());
		// Integer division: 60000 ms gives a 60 s interval, while anything below 1000 gives 0.
		PingManager.getInstanceFor(c).setPingInterval(keepAliveTimeout / 1000);
		c.addStanzaSendingListener(stanza -> count(true, stanza), stanza -> true);
		// Sync listeners are called in order on Smack's processing thread, so stats observers
		// should return quickly.
		c.addSyncStanzaListener(stanza -> count(false, stanza), stanza -> true);
		// The MESSAGE filter lets only Message stanzas through, which is what makes the cast in
		// received hold.
		c.addAsyncStanzaListener(stanza -> received((Message) stanza), StanzaTypeFilter.MESSAGE);
		c.addConnectionListener(new ConnectionListener() {
			@Override
			public void connectionClosedOnError(Exception e) {
				disconnectTopic.publish(e);
			}
		});
		// Stored before connecting, so if connect or login throws, doKeepAlive with forceConnect
		// can still retry on this connection.
		connection = c;
		c.connect().login();
		sendPresence(mode);
	}

	@Override
	public synchronized void stopPushConnect() throws Exception {
		// Stopping with nothing connected is a no-op; clearing the field makes later sends and
		// keep-alives no-ops until the next start.
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	/**
	 * Pings the server and waits up to timeout ms for its answer; forceConnect first signs a lost
	 * connection in again.
	 */
	@Override
	public boolean doKeepAlive(boolean forceConnect, int timeout) {
		XMPPTCPConnection c;
		// Snapshot taken under the lock, so the network calls below run without holding it.
		synchronized (this) {
			c = connection;
		}
		if (c == null) {
			return false;
		}
		try {
			if (!c.isAuthenticated()) {
				if (!forceConnect) {
					return false;
				}
				c.connect().login();
				sendPresence(mode);
			}
			// false keeps Smack's ping-failure listeners from being told; no reply within timeout
			// returns false.
			return PingManager.getInstanceFor(c).pingMyServer(false, timeout);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void sendChat(String to, String message) {
		// Read without the lock; with no connection the message is dropped, and send errors are
		// only printed, so callers never learn of a failure.
		XMPPTCPConnection c = connection;
		if (c != null) {
			try {
				c.sendStanza(c.getStanzaFactory().buildMessageStanza().to(to).ofType(Message.Type.chat).setBody(message).build());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void sendPresence(String mode) {
		send(null, mode);
	}

	@Override
	public void sendPresence(String to, String serviceName, String mode) {
		// Builds the full address: to "u1" and serviceName "svc" give "u1@svc".
		send(to + "@" + serviceName, mode);
	}

	private void send(String to, String mode) {
		XMPPTCPConnection c = connection;
		if (c != null) {
			try {
				// Presence.Mode.fromString throws on unknown text; the catch swallows it, so
				// nothing is sent for an unrecognised mode.
				PresenceBuilder presence = c.getStanzaFactory().buildPresenceStanza().ofType(Presence.Type.available)
						.setMode(Presence.Mode.fromString(mode));
				c.sendStanza((to == null ? presence : presence.to(to)).build());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void received(Message message) {
		if (message.getBody() == null) {
			return;
		}
		// A bodyless message is dropped even with a subject; a subject wins over the type, and
		// subjectless messages that are not chat, such as groupchat, are dropped.
		if (message.getSubject() != null) {
			pubTopic.publish(new String[]{message.getSubject(), message.getBody()});
		} else if (message.getType() == Message.Type.chat && message.getFrom() != null) {
			chatTopic.publish(new String[]{message.getBody(), message.getFrom().toString()});
		}
	}

	private void count(boolean isSend, Stanza stanza) {
		// Counts the UTF-8 length of the stanza's XML, which can differ from the bytes on the
		// wire; a single "é" counts as 2.
		statsTopic.publish(new Object[]{isSend, stanza.toXML().toString().getBytes(StandardCharsets.UTF_8).length});
	}
}
