/*
 * Part of the campus server stand-in (see CampusServer): the push server, which can't be had (the
 * app's xmpp_server_ip and xmpp_server_port, 127.0.0.1:5222, service name "loocha"). A small XMPP
 * endpoint on plain sockets for what the app's push connection (net.impl.PushConnection, on Smack)
 * does: the stream opened without TLS, SASL PLAIN checked against the stand-in's users (the user
 * id and password; a device's visitor: its id and the device id), the resource bound, the
 * session, pings answered from the domain (other requests: service-unavailable), a presence or chat message to
 * another user handed to that user's connections. A packet pushed to a user goes to each of the
 * user's connections as <message type='headline'> whose subject is the packet's category and
 * whose body is its JSON (the app's AsmackPacketProcessFactory.dispatch(category, json)): here a
 * chat-room message ("crm", model.server.campus.ChatRoomMessage, Groups) to the room's other
 * members. Own code: the embeddable XMPP server on Maven Central (Apache Vysper 0.7) offers SASL
 * only after STARTTLS, and the app's push connection signs in without TLS.
 */
package campusserver;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

class Push {

    static final int PORT = 5222;
    static final String DOMAIN = "loocha";
    private final CampusServer server;
    private final ServerSocket socket;
    private Thread accept;
    private final List<Session> sessions = new CopyOnWriteArrayList<Session>();

    Push(CampusServer server, int port) throws IOException {
        this.server = server;
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    void start() {
        accept = new Thread(this::accept, "push stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    void stop() {
        try {
            socket.close();
            // The port is free only once the thread blocked in accept has left it; a stand-in
            // started next binds it at once.
            accept.join(5000);
        } catch (IOException | InterruptedException ignored) {
        }
        for (Session session : sessions) {
            session.close();
        }
    }

    /** Pushes a packet (its category and JSON) to each connection of the user. */
    void push(String userId, String category, String json) {
        for (Session session : sessions) {
            if (userId.equals(session.userId) && session.jid != null) {
                session.send("<message from='" + DOMAIN + "' to='" + escape(session.jid) + "' type='headline'><subject>"
                        + escape(category) + "</subject><body>" + escape(json) + "</body></message>");
            }
        }
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Session session = new Session(socket.accept());
                sessions.add(session);
                Thread thread = new Thread(session, "push session");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** An element of the stream, read whole. */
    private static class Element {
        final String name;
        final Map<String, String> attributes = new LinkedHashMap<String, String>();
        final List<Element> children = new ArrayList<Element>();
        final StringBuilder text = new StringBuilder();

        Element(String name) {
            this.name = name;
        }

        Element child(String name) {
            for (Element child : children) {
                if (child.name.equals(name)) {
                    return child;
                }
            }
            return null;
        }
    }

    private class Session implements Runnable {
        final Socket client;
        final Writer out;
        String userId;
        String jid;

        Session(Socket client) throws IOException {
            this.client = client;
            out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8);
        }

        @Override
        public void run() {
            try {
                // The first stream, then the one that the client opens again after signing in.
                boolean open = true;
                while (open) {
                    XMLStreamReader in = XMLInputFactory.newInstance().createXMLStreamReader(client.getInputStream(), "UTF-8");
                    while (in.next() != XMLStreamConstants.START_ELEMENT) {
                    }
                    send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' from='"
                            + DOMAIN + "' id='" + CampusServer.nextId() + "' version='1.0'><stream:features>"
                            + (userId == null ? "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>"
                            : "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>")
                            + "</stream:features>");
                    open = false;
                    for (Element e; !open && (e = read(in)) != null; ) {
                        open = handle(e);
                    }
                }
                send("</stream:stream>");
            } catch (Exception e) {
                // the connection was dropped
            } finally {
                close();
            }
        }

        /** Handles a stanza; true when the client signed in and opens its stream again. */
        private boolean handle(Element e) {
            if (e.name.equals("auth")) {
                String[] plain = new String(Base64.getDecoder().decode(e.text.toString().trim()), StandardCharsets.UTF_8).split("\0", -1);
                boolean known;
                synchronized (server) {
                    known = plain.length == 3 && server.accounts.signsIn(plain[1], plain[2]);
                }
                send(known ? "<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>"
                        : "<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
                userId = known ? plain[1] : null;
                return known;
            }
            if (userId == null) {
                return false;
            }
            String to = e.attributes.get("to");
            if (e.name.equals("iq")) {
                // An iq is handled by this server whatever its to address, while a standard XMPP
                // server (RFC 6120) routes an iq addressed to another user's full address on to
                // that user.
                iq(e);
            } else if (e.name.equals("message") && to != null) {
                Element body = e.child("body");
                // A message to another user goes on rebuilt with only its type and its body text,
                // with the sender's bound address as from, while a standard XMPP server routes the
                // stanza with its other attributes and child elements, such as id, subject and
                // thread, kept.
                hand(to, "<message from='" + escape(jid) + "' to='" + escape(to) + "' type='" + escape(e.attributes.getOrDefault("type", "normal"))
                        + "'><body>" + escape(body == null ? "" : body.text.toString()) + "</body></message>");
            } else if (e.name.equals("presence") && to != null) {
                Element show = e.child("show");
                // Only a presence with a to address is handed on, and it carries just its show,
                // while a standard XMPP server also sends a presence without one to the sender's
                // roster subscribers and keeps its type, status and priority.
                hand(to, "<presence from='" + escape(jid) + "' to='" + escape(to) + "'>"
                        + (show == null ? "" : "<show>" + escape(show.text.toString()) + "</show>") + "</presence>");
            }
            return false;
        }

        private void iq(Element e) {
            String type = e.attributes.get("type");
            String reply = "<iq type='result' id='" + escape(e.attributes.getOrDefault("id", "")) + "'";
            Element bind = e.child("bind");
            if (bind != null && "set".equals(type)) {
                Element resource = bind.child("resource");
                jid = userId + "@" + DOMAIN + "/" + (resource == null ? CampusServer.nextId() : resource.text.toString());
                send(reply + "><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + escape(jid) + "</jid></bind></iq>");
            } else if (e.child("ping") != null) {
                // A ping to the server is answered from the server's domain, the only sender that the client takes it from.
                send(reply + " from='" + DOMAIN + "'/>");
            } else if (e.child("session") != null) {
                send(reply + "/>");
            } else if ("get".equals(type) || "set".equals(type)) {
                send(reply.replace("'result'", "'error'") + "><error type='cancel'><service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
            }
        }

        /** Hands a stanza to the connections of the user whom the address names. */
        private void hand(String to, String stanza) {
            String user = to.split("[@/]")[0];
            for (Session session : sessions) {
                if (user.equals(session.userId) && session.jid != null && (to.indexOf('/') < 0 || to.equals(session.jid))) {
                    session.send(stanza);
                }
            }
        }

        synchronized void send(String xml) {
            try {
                out.write(xml);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            sessions.remove(this);
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The next element of the stream, read whole; null at the stream's end. */
    private static Element read(XMLStreamReader in) throws XMLStreamException {
        while (in.hasNext()) {
            int event = in.next();
            if (event == XMLStreamConstants.START_ELEMENT) {
                return element(in);
            } else if (event == XMLStreamConstants.END_ELEMENT) {
                return null;
            }
        }
        return null;
    }

    private static Element element(XMLStreamReader in) throws XMLStreamException {
        Element e = new Element(in.getLocalName());
        for (int i = 0; i < in.getAttributeCount(); i++) {
            e.attributes.put(in.getAttributeLocalName(i), in.getAttributeValue(i));
        }
        for (int event = in.next(); event != XMLStreamConstants.END_ELEMENT; event = in.next()) {
            if (event == XMLStreamConstants.START_ELEMENT) {
                e.children.add(element(in));
            } else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) {
                e.text.append(in.getText());
            }
        }
        return e;
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }
}
