/*
 * Part of the CTI server stand-in: the SIP registrar and proxy on UDP (SipServerPort, default 5066).
 * REGISTER binds a number to the address it came from (a refused number gets 403); an INVITE to a
 * registered number is relayed to it, with the answers, ACK, BYE and INFO that follow in the same
 * dialog; an INVITE to any other number is answered by the stand-in's far end (audio, and video when
 * offered). The CTI side rings an agent's registered phone with invite, and the phone's 200 and BYE
 * reach the call model. reInvite and pictureUpdate stand in for the far end of a phone's call to it.
 */
package stub.cti;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One daemon thread reads each UDP datagram and passes it to handle, which parses it with Message
 * and decides under the registrar's lock whether to answer, relay or record it. Only after leaving
 * that lock does it count down a waiting invite or call pickUp and hangUp on the CTI server. The
 * public methods take the same lock and share the bindings, dialogs, ctiCalls, farCalls and
 * ringing maps with handle. invite blocks for up to two seconds until the phone's 180 arrives.
 */
public class SipRegistrar {
    private final CtiServer cti;
    private final DatagramSocket socket;
    private final Map<String, SocketAddress> bindings = new HashMap<String, SocketAddress>();
    /** relayed dialogs: Call-ID to caller and callee addresses */
    private final Map<String, SocketAddress[]> dialogs = new HashMap<String, SocketAddress[]>();
    /** calls the CTI side placed to agent phones: Call-ID to number */
    private final Map<String, String> ctiCalls = new HashMap<String, String>();
    /** calls the far end answered: Call-ID to the calling phone's number */
    private final Map<String, String> farCalls = new HashMap<String, String>();
    private final Map<String, CountDownLatch> ringing = new HashMap<String, CountDownLatch>();
    public final Set<String> refused = Collections.synchronizedSet(new HashSet<String>());
    public final java.util.List<String> infos = Collections.synchronizedList(new java.util.ArrayList<String>());

    SipRegistrar(CtiServer cti, int port) throws IOException {
        this.cti = cti;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        CtiServer.daemon(new Runnable() {
            public void run() {
                receive();
            }
        });
    }

    void stop() {
        socket.close();
    }

    public synchronized boolean isRegistered(String number) {
        return bindings.containsKey(number);
    }

    private void receive() {
        byte[] data = new byte[65536];
        while (true) {
            DatagramPacket packet = new DatagramPacket(data, data.length);
            try {
                socket.receive(packet);
                handle(new String(packet.getData(), 0, packet.getLength(), "UTF-8"), packet.getSocketAddress());
            } catch (IOException e) {
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    static class Message {
        String first;
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        String body = "";

        static Message parse(String text) {
            Message m = new Message();
            int split = text.indexOf("\r\n\r\n");
            String head = split < 0 ? text : text.substring(0, split);
            m.body = split < 0 ? "" : text.substring(split + 4);
            String[] lines = head.split("\r\n");
            m.first = lines[0];
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) {
                    m.headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
                }
            }
            return m;
        }

        String h(String name) {
            String value = headers.get(name.toLowerCase());
            return value == null ? "" : value;
        }

        boolean isResponse() {
            return first.startsWith("SIP/2.0");
        }

        String method() {
            return isResponse() ? h("CSeq").replaceAll("^\\d+\\s*", "") : first.substring(0, first.indexOf(' '));
        }

        int status() {
            return Integer.parseInt(first.split(" ")[1]);
        }
    }

    /** The user part of a SIP address: "<sip:8001@127.0.0.1>;tag=1" gives "8001". */
    static String user(String address) {
        int begin = address.indexOf("sip:");
        int end = address.indexOf('@', begin);
        return begin < 0 || end < 0 ? "" : address.substring(begin + 4, end);
    }

    private void handle(String text, SocketAddress from) throws IOException {
        Message m = Message.parse(text);
        String callId = m.h("Call-ID");
        String method = m.method();
        SocketAddress relay = null;
        String answered = null, hungUp = null;
        CountDownLatch rung = null;

        synchronized (this) {
            SocketAddress[] dialog = dialogs.get(callId);
            if (m.isResponse()) {
                if (dialog != null) {
                    relay = from.equals(dialog[0]) ? dialog[1] : dialog[0];
                } else if (ctiCalls.containsKey(callId) && method.equals("INVITE")) {
                    if (m.status() == 180) {
                        rung = ringing.get(callId);
                    } else if (m.status() == 200) {
                        send(request("ACK", ctiCalls.get(callId), callId, "CTI", ""), from);
                        answered = ctiCalls.get(callId);
                    } else if (m.status() >= 300) {
                        hungUp = ctiCalls.remove(callId);
                    }
                } else if (farCalls.containsKey(callId) && method.equals("INVITE") && m.status() == 200) {
                    send(request("ACK", farCalls.get(callId), callId, "farend", ""), from);
                }
            } else if (method.equals("REGISTER")) {
                String number = user(m.h("To"));
                if (refused.contains(number)) {
                    send(response(m, "403 Forbidden", ""), from);
                    return;
                }
                if (m.h("Expires").equals("0")) {
                    bindings.remove(number);
                } else {
                    // The number is bound to the packet's source address, and the Contact header
                    // is never read. Only a literal "Expires: 0" header unregisters. A standard
                    // SIP registrar instead stores the Contact URI with its expiry.
                    bindings.put(number, from);
                }
                send(response(m, "200 OK", ""), from);
            } else if (dialog != null) {
                relay = from.equals(dialog[0]) ? dialog[1] : dialog[0];
                if (method.equals("BYE")) {
                    dialogs.remove(callId);
                }
                if (method.equals("INFO")) {
                    infos.add(m.body.trim());
                }
            } else if (ctiCalls.containsKey(callId)) {
                send(response(m, "200 OK", ""), from);
                if (method.equals("BYE")) {
                    hungUp = ctiCalls.remove(callId);
                }
            } else if (method.equals("INVITE")) {
                SocketAddress callee = bindings.get(user(m.h("To")));
                if (callee != null) {
                    dialogs.put(callId, new SocketAddress[] { from, callee });
                    relay = callee;
                } else {
                    // the far end: rings, then answers a moment later with the first codecs offered
                    send(response(m, "180 Ringing", ""), from);
                    farCalls.put(callId, user(m.h("From")));
                    String audio = firstCodec(m.body, "m=audio");
                    final String answer = response(m, "200 OK",
                            sdp(40000, audio == null ? "0" : audio, 40010, firstCodec(m.body, "m=video")));
                    final SocketAddress caller = from;
                    CtiServer.daemon(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                            }
                            send(answer, caller);
                        }
                    });
                }
            } else if (!method.equals("ACK")) {
                if (method.equals("BYE") || method.equals("CANCEL")) {
                    farCalls.remove(callId);
                }
                if (method.equals("INFO")) {
                    infos.add(m.body.trim());
                }
                send(response(m, "200 OK", ""), from);
            }
            if (relay != null) {
                send(text, relay);
            }
        }

        if (rung != null) {
            rung.countDown();
        }
        if (answered != null) {
            CtiServer.Agent a = agentOf(answered);
            if (a != null) {
                cti.pickUp(a.agentID);
            }
        }
        if (hungUp != null) {
            cti.hangUp(hungUp);
        }
    }

    private CtiServer.Agent agentOf(String number) {
        synchronized (cti) {
            return cti.agentByDn(number);
        }
    }

    /** Rings the number's phone (the CTI side, or a caller); waits until it rings, at most two seconds. */
    public boolean invite(String number, String caller, String callId) {
        CountDownLatch latch = new CountDownLatch(1);
        synchronized (this) {
            SocketAddress phone = bindings.get(number);
            if (phone == null) {
                return false;
            }
            ctiCalls.put(callId, number);
            ringing.put(callId, latch);
            send(request("INVITE", number, callId, caller, sdp(40002, "0", 0, null)), phone);
        }
        try {
            return latch.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return false;
        }
    }

    /** The call ended on the far side: hang up the phone. */
    public synchronized void bye(String number, String callId) {
        SocketAddress phone = bindings.get(number);
        if (ctiCalls.remove(callId) != null && phone != null) {
            send(request("BYE", number, callId, "CTI", ""), phone);
        }
    }

    /** The far end of the number's connected call changes its media: audio on audioPort, and video when videoCodec is set. */
    public synchronized void reInvite(String number, int audioPort, int videoPort, String videoCodec) {
        send(request("INVITE", number, callOf(number), "farend", sdp(audioPort, "0", videoPort, videoCodec)), bindings.get(number));
    }

    /** The far end of the number's connected call asks for a key frame. */
    public synchronized void pictureUpdate(String number) {
        send(request("INFO", number, callOf(number), "farend", "<?xml version=\"1.0\" encoding=\"utf-8\"?><media_control>"
                + "<vc_primitive><to_encoder><picture_fast_update/></to_encoder></vc_primitive></media_control>"), bindings.get(number));
    }

    private String callOf(String number) {
        for (Map.Entry<String, String> call : farCalls.entrySet()) {
            if (call.getValue().equals(number)) {
                return call.getKey();
            }
        }
        return "";
    }

    /** The first payload of an SDP media line ("m=audio", "m=video") with a port; null when there is none. */
    static String firstCodec(String sdp, String media) {
        for (String line : sdp.split("\r\n")) {
            String[] parts = line.split(" ");
            if (parts[0].equals(media) && parts.length > 3 && !parts[1].equals("0")) {
                return parts[3];
            }
        }
        return null;
    }

    static String sdp(int port, String codec, int videoPort, String videoCodec) {
        return "v=0\r\no=stub 1 1 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=audio " + port + " RTP/AVP " + codec
                + "\r\n" + (videoCodec == null ? "" : "m=video " + videoPort + " RTP/AVP " + videoCodec + "\r\n");
    }

    private String request(String method, String number, String callId, String caller, String body) {
        return method + " sip:" + number + "@127.0.0.1 SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + socket.getLocalPort()
                + "\r\nFrom: <sip:" + caller + "@127.0.0.1>;tag=cti\r\nTo: <sip:" + number + "@127.0.0.1>\r\nCall-ID: " + callId
                + "\r\nCSeq: 1 " + method + "\r\n" + (body.isEmpty() ? "" : "Content-Type: application/"
                + (body.startsWith("v=0") ? "sdp" : "media_control+xml") + "\r\n") + "Content-Length: " + body.length() + "\r\n\r\n" + body;
    }

    private static String response(Message m, String status, String body) {
        return "SIP/2.0 " + status + "\r\nVia: " + m.h("Via") + "\r\nFrom: " + m.h("From") + "\r\nTo: " + m.h("To")
                + "\r\nCall-ID: " + m.h("Call-ID") + "\r\nCSeq: " + m.h("CSeq") + "\r\nContent-Length: " + body.length()
                + "\r\n\r\n" + body;
    }

    private void send(String text, SocketAddress to) {
        try {
            byte[] data = text.getBytes("UTF-8");
            socket.send(new DatagramPacket(data, data.length, to));
        } catch (IOException e) {
        }
    }
}
