/*
 * CTI server stand-in (the real CTI server cannot be had), started in-process on loopback by the
 * tests and the example. It keeps sessions, signed-in agents, their states, CTI parameters and a
 * small call model computed from the agents' requests, answers every request the agent bar sends
 * and emits the events the agent bar handles. The outside world is part of it: an external number
 * it is asked to call answers at once; callAgent, pickUp, hangUp, forceOut, forceRelease,
 * systemMessage, queueReport, signInElsewhere and drop stand in for customers, phones and
 * supervisors.
 * Transports: TCP on the caller's port, HTTP JSON on 15100 (also the log-upload endpoints),
 * socket.io on 14812, and the SIP registrar on UDP 5066.
 */
package stub.cti;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.bravezo.cinvccbar.acp.AcpPublic;
import com.bravezo.cinvccbar.acp.AcpXml;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Each transport wraps its connection in a Client and turns its messages into a Request, and all
 * of them meet in the synchronized handle. handle answers heartBeat, Initial and SignIn itself,
 * refuses every other request with 10001 until the session has an agent, and passes call requests
 * on to callRequest. A Call keeps each device's state code in insertion order. event numbers the
 * legs by that order and leaves out the receiving agent's own device. HTTP clients only queue JSON
 * messages, which the next /acp request drains, so an HTTP session is found by the sessionID that
 * Initial handed out.
 */
public class CtiServer {
    public static final int HTTP_PORT = 15100;
    public static final int SOCKET_IO_PORT = 14812;
    public static final int SIP_PORT = 5066;
    public static final String DEFAULT_PASSWORD = "111111";

    /** what arrived: request names, DTMF keys, bridges, GetLog results, uploaded files by name */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> dtmf = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> bridges = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> logResults = Collections.synchronizedList(new ArrayList<String>());
    public final Map<String, String> uploads = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    public volatile int heartBeats;

    final Map<String, String> passwords = new HashMap<String, String>();
    final Map<String, Agent> agents = new LinkedHashMap<String, Agent>();
    final Map<String, Client> sessions = new HashMap<String, Client>();
    private int nextSession = 0;
    private int nextCall = 0;

    private ServerSocket tcp;
    private HttpServer http;
    private SocketIoEndpoint socketIo;
    public SipRegistrar sip;

    public static class Agent {
        public String agentID, vccID, dn;
        public int phoneType, autoAnswer, status, subStatus;
        public final Map<String, String> ctiParams = new HashMap<String, String>();
        Client client;
        Call call;
    }

    static class Call {
        String id, calling, called, taskID = "", transParam = "", recordFile = "";
        int serviceID, direction;
        final LinkedHashMap<String, Integer> states = new LinkedHashMap<String, Integer>();
    }

    static class Request {
        String name, sessionID = "", serialID = "", agentID = "", vccID = "", dn = "";
        final Map<String, String> param = new HashMap<String, String>();

        String p(String key) {
            String value = param.get(key);
            return value == null ? "" : value;
        }
    }

    abstract static class Client {
        String sessionID = "";
        Agent agent;

        abstract void send(AcpMessage message);

        abstract void close();
    }

    /**
     * Starts TCP on tcpPort, HTTP, socket.io and the SIP registrar, all on loopback. A port that the
     * last run still holds (a closing connection) is tried again for up to ten seconds.
     */
    public CtiServer start(int tcpPort) throws IOException {
        for (int attempt = 1;; attempt++) {
            try {
                return bind(tcpPort);
            } catch (java.net.BindException e) {
                stop();
                if (attempt == 20) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
    }

    private CtiServer bind(int tcpPort) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(loopback, tcpPort));
        daemon(new Runnable() {
            public void run() {
                acceptTcp();
            }
        });

        http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serveHttp(exchange);
            }
        });
        http.start();

        socketIo = new SocketIoEndpoint(this, SOCKET_IO_PORT);
        sip = new SipRegistrar(this, SIP_PORT);
        return this;
    }

    public void stop() {
        try {
            if (tcp != null) {
                tcp.close();
            }
        } catch (IOException e) {
        }
        if (http != null) {
            http.stop(0);
        }
        if (socketIo != null) {
            socketIo.stop();
        }
        if (sip != null) {
            sip.stop();
        }
        tcp = null;
        http = null;
        socketIo = null;
        sip = null;
        synchronized (this) {
            for (Client client : new ArrayList<Client>(sessions.values())) {
                client.close();
            }
            sessions.clear();
            agents.clear();
        }
    }

    public synchronized void setPassword(String agentID, String password) {
        passwords.put(agentID, password);
    }

    String passwordOf(String agentID) {
        return passwords.containsKey(agentID) ? passwords.get(agentID) : DEFAULT_PASSWORD;
    }

    public synchronized Agent agent(String agentID) {
        return agents.get(agentID);
    }

    static void daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---------------------------------------------------------------- requests

    synchronized void handle(Client client, Request r) {
        requests.add(r.name);
        if (r.name.equals("heartBeat")) {
            heartBeats++;
            return;
        }
        if (r.name.equals("Initial")) {
            client.sessionID = "S" + (++nextSession);
            sessions.put(client.sessionID, client);
            AcpMessage reply = reply(client, r, null);
            reply.parameter = map("ip", "127.0.0.1", "port", "", "code", "0", "desc", "");
            client.send(reply);
            return;
        }
        if (r.name.equals("SignIn")) {
            signIn(client, r);
            return;
        }

        Agent a = client.agent;
        if (a == null) {
            client.send(reply(client, r, "10001"));
            return;
        }

        if (r.name.equals("SignOut")) {
            a.status = 0;
            client.send(reply(client, r, "0"));
            signedOut(a);
        } else if (r.name.equals("SetBusy")) {
            a.status = 1;
            a.subStatus = Integer.parseInt(r.p("subStatus"));
            client.send(reply(client, r, "0"));
        } else if (r.name.equals("SetIdle")) {
            a.status = 2;
            client.send(reply(client, r, "0"));
        } else if (r.name.equals("SetWrapUp")) {
            boolean ok = a.status == 1 || a.status == 2;
            if (ok) {
                a.status = 4;
            }
            client.send(reply(client, r, ok ? "0" : "10001"));
        } else if (r.name.equals("SetCTIParam") || r.name.equals("GetCTIParam")) {
            Agent target = r.p("destAgentID").equals("") ? a : agents.get(r.p("destAgentID"));
            String value = r.p("param");
            if (target != null && r.name.equals("SetCTIParam")) {
                target.ctiParams.put(r.p("type"), value);
            } else if (target != null) {
                // the display number is set as type 8 and read as type 21
                String type = r.p("type").equals("21") ? "8" : r.p("type");
                value = target.ctiParams.containsKey(type) ? target.ctiParams.get(type) : "";
            }
            AcpMessage reply = reply(client, r, target == null ? "10005" : "0");
            reply.parameter = map("destAgentID", r.p("destAgentID"), "type", r.p("type"), "param", value);
            client.send(reply);
        } else if (r.name.equals("GetLog")) {
            logResults.add(r.p("result"));
            client.send(reply(client, r, "0"));
        } else {
            callRequest(client, a, r);
        }
    }

    private void signIn(Client client, Request r) {
        if (!passwordOf(r.agentID).equals(r.p("password"))) {
            client.send(reply(client, r, "10002"));
            return;
        }
        Agent old = agents.get(r.agentID);
        if (old != null && old.client != client) {
            // Signed in elsewhere: the first session is told before the new one takes the agent.
            old.status = 0;
            old.client.send(event(old, "OnSignOuted", null));
            signedOut(old);
        }
        Agent a = new Agent();
        a.agentID = r.agentID;
        a.vccID = r.vccID;
        a.dn = r.dn;
        a.phoneType = Integer.parseInt(r.p("phoneType"));
        a.autoAnswer = Integer.parseInt(r.p("autoAnswer"));
        a.status = 1;
        a.client = client;
        client.agent = a;
        agents.put(a.agentID, a);

        AcpMessage reply = reply(client, r, "0");
        reply.agentParam = map("idleStatus", "2", "idleSubStatus", "0", "groupID", "1", "agentType", "0", "locked", "0",
                "allTimeRecord", "1", "deviceType", String.valueOf(a.phoneType), "forwardID", "", "forwardState", "0",
                "answerType", "0", "ctiEvent", "", "av", "0", "substatus", "\\u4f11\\u606f|\\u5f00\\u4f1a", "loginmode", "0",
                "autoStatusInteval", "0", "autoAnswer", String.valueOf(a.autoAnswer), "ctiVersion", "stub-1.0", "exitCause", "");
        client.send(reply);
    }

    /** The agent's connection is gone or it signed out: it leaves its call and the agent list. */
    synchronized void signedOut(Agent a) {
        if (a.call != null) {
            hangUp(a.dn);
        }
        agents.remove(a.agentID);
    }

    synchronized void disconnected(Client client) {
        sessions.remove(client.sessionID);
        if (client.agent != null && agents.get(client.agent.agentID) == client.agent) {
            signedOut(client.agent);
        }
    }

    AcpMessage reply(Client client, Request r, String code) {
        AcpMessage m = new AcpMessage("response", r.name);
        m.time = now();
        m.sessionID = client.sessionID;
        m.serialID = r.serialID;
        m.code = code;
        if (client.agent != null) {
            m.agent = agentAttrs(client.agent);
        }
        return m;
    }

    Map<String, String> agentAttrs(Agent a) {
        Integer phone = a.call == null ? null : a.call.states.get(a.dn);
        return map("vccID", a.vccID, "agentID", a.agentID, "deviceID", a.dn, "agentStatus", String.valueOf(a.status),
                "phoneStatus", String.valueOf(phone == null ? 0 : phone),
                "master", a.call != null && a.dn.equals(a.call.calling) ? "1" : "0");
    }

    static Map<String, String> map(String... pairs) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            result.put(pairs[i], pairs[i + 1]);
        }
        return result;
    }

    // ---------------------------------------------------------------- server-side actions

    /** The server forces the agent out (event 145) and forgets it. */
    public synchronized void forceOut(String agentID) {
        Agent a = agents.get(agentID);
        if (a != null) {
            a.status = 0;
            a.client.send(event(a, "OnForceOut", null));
            signedOut(a);
        }
    }

    /** System message 168: msgType 1 changed call data, 2 a system message, 4 log-upload settings. */
    public synchronized void systemMessage(String agentID, int msgType, String text) {
        Agent a = agents.get(agentID);
        AcpMessage m = event(a, "OnSystemMessage", null);
        m.systemMessage = text;
        m.msgType = String.valueOf(msgType);
        a.client.send(m);
    }

    /** Queue report 167: the XML after the cause is the report. */
    public synchronized void queueReport(String agentID, String report) {
        Agent a = agents.get(agentID);
        AcpMessage m = event(a, "OnQueueReport", null);
        m.raw = report;
        a.client.send(m);
    }

    /** The heartbeat the TCP client answers. */
    public synchronized void heartBeat(String agentID) {
        Agent a = agents.get(agentID);
        a.client.send(new AcpMessage("event", "heartBeat"));
    }

    /** A second session (another device) signs the agent in. */
    public synchronized void signInElsewhere(String agentID) {
        Agent a = agents.get(agentID);
        Request r = new Request();
        r.name = "SignIn";
        r.agentID = agentID;
        r.vccID = a.vccID;
        r.dn = a.dn;
        r.param.put("password", passwordOf(agentID));
        r.param.put("phoneType", "0");
        r.param.put("autoAnswer", "0");
        handle(new HttpClient(), r);
    }

    /** Drops the agent's connection. */
    public synchronized void drop(String agentID) {
        Agent a = agents.get(agentID);
        if (a != null) {
            a.client.close();
            disconnected(a.client);
        }
    }

    /** An agent signed in on the server's side only, whose events are kept in the returned list. */
    public synchronized List<AcpMessage> signInVirtual(String agentID, String dn) {
        final List<AcpMessage> events = Collections.synchronizedList(new ArrayList<AcpMessage>());
        Client client = new Client() {
            void send(AcpMessage message) {
                events.add(message);
            }

            void close() {
            }
        };
        Agent a = new Agent();
        a.agentID = agentID;
        a.dn = dn;
        a.vccID = "";
        a.status = 2;
        a.client = client;
        client.agent = a;
        agents.put(agentID, a);
        return events;
    }

    // ---------------------------------------------------------------- calls

    AcpMessage event(Agent a, String name, Call call) {
        AcpMessage m = new AcpMessage("event", name);
        m.time = now();
        m.code = "0";
        if (a != null) {
            m.agent = agentAttrs(a);
        }
        if (call != null) {
            m.sessionID = call.id;
            m.serialID = call.id;
            m.serviceID = call.serviceID;
            m.direction = call.direction;
            m.callinfo = map("callingDevice", call.calling, "origCallingDevice", call.calling, "calledDevice", call.called,
                    "origCalledDevice", call.called, "callBackDevice", "", "callData", "", "opAgentID", "");
            int leg = 1;
            for (Map.Entry<String, Integer> device : call.states.entrySet()) {
                if (!device.getKey().equals(a.dn)) {
                    m.devices.add(new String[] { device.getKey(), String.valueOf(leg), String.valueOf(device.getValue()) });
                }
                leg++;
            }
        }
        return m;
    }

    Agent agentByDn(String dn) {
        for (Agent a : agents.values()) {
            if (a.dn.equals(dn)) {
                return a;
            }
        }
        return null;
    }

    List<Agent> agentsIn(Call call) {
        List<Agent> result = new ArrayList<Agent>();
        for (String device : call.states.keySet()) {
            Agent a = agentByDn(device);
            if (a != null && a.call == call) {
                result.add(a);
            }
        }
        return result;
    }

    private Call newCall(int serviceID, int direction, String calling, String called) {
        Call call = new Call();
        call.id = "C" + (++nextCall);
        call.serviceID = serviceID;
        call.direction = direction;
        call.calling = calling;
        call.called = called;
        return call;
    }

    private void sendAll(Call call, String name) {
        for (Agent a : agentsIn(call)) {
            a.client.send(event(a, name, call));
        }
    }

    private void setAll(Call call, int state) {
        for (Map.Entry<String, Integer> device : call.states.entrySet()) {
            device.setValue(state);
        }
    }

    private void record(Agent a, Call call) {
        call.recordFile = "rec/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + call.id + ".wav";
        AcpMessage m = event(a, "OnBeginRecordSuccess", call);
        m.fields.put("fileName", call.recordFile);
        m.fields.put("serverName", "127.0.0.1");
        m.fields.put("networkInfo", "loopback");
        a.client.send(m);
    }

    /** A customer number calls the agent: it rings (81), and its registered SIP phone too. */
    public synchronized void callAgent(String customer, String agentID) {
        Agent a = agents.get(agentID);
        Call call = newCall(0, 1, customer, a.dn);
        call.states.put(customer, 6);
        ring(a, call);
    }

    private void ring(Agent a, Call call) {
        call.states.put(a.dn, 5);
        a.call = call;
        a.status = 3;
        AcpMessage m = event(a, "OnAnswerRequest", call);
        m.fields.put("autoStatusInteval", "0");
        m.fields.put("idleStatus", "2");
        m.fields.put("idleSubStatus", "0");
        m.fields.put("alertingDevice", a.dn);
        m.fields.put("taskID", call.taskID);
        m.fields.put("transParentParamet", call.transParam);
        m.fields.put("authority", "1");
        m.fields.put("areaCode", "010");
        m.fields.put("fileName", "");
        m.fields.put("networkInfo", "loopback");
        m.fields.put("queueTime", "3");
        m.fields.put("autoAnswer", "0");
        // the agent's phone rings first, then the agent bar hears of the call
        if (sip != null && a.phoneType == 1) {
            sip.invite(a.dn, call.calling, call.id);
        }
        a.client.send(m);
    }

    /** The agent's phone picks up its ringing call. */
    public synchronized void pickUp(String agentID) {
        Agent a = agents.get(agentID);
        if (a == null || a.call == null || a.call.states.get(a.dn) != 5) {
            return;
        }
        Call call = a.call;
        setAll(call, 6);
        record(a, call);
        AcpMessage m = event(a, "OnAnswerSuccess", call);
        m.fields.put("taskID", call.taskID);
        m.fields.put("transParentParamet", call.transParam);
        m.fields.put("authority", "1");
        a.client.send(m);
        for (Agent other : agentsIn(call)) {
            if (other != a) {
                other.client.send(event(other, "OnCallInsideSuccTalk", call));
            }
        }
    }

    /** A number (customer, consulted party or agent phone) hangs up. */
    public synchronized void hangUp(String number) {
        for (Agent a : new ArrayList<Agent>(agents.values())) {
            Call call = a.call;
            if (call == null || !call.states.containsKey(number)) {
                continue;
            }
            boolean ringing = call.states.containsValue(5);
            boolean held = call.states.containsValue(8);
            int parties = call.states.size();
            Integer state = call.states.remove(number);
            if (ringing && parties <= 2) {
                endCall(call, "OnAnswerFailure");
            } else if (parties > 2 && agentByDn(number) == null) {
                if (held && state != 8) {
                    release(call, number, "OnConsultationBack");
                } else {
                    release(call, number, "OnReturnFromPhone");
                }
            } else {
                call.states.put(number, state);
                endCall(call, null);
            }
            return;
        }
    }

    /** A supervisor ends the agent's call (150). */
    public synchronized void forceRelease(String agentID) {
        Agent a = agents.get(agentID);
        if (a != null && a.call != null) {
            endCall(a.call, "OnForceRelease");
        }
    }

    private void release(Call call, String device, String name) {
        for (Agent a : agentsIn(call)) {
            AcpMessage m = event(a, name, call);
            m.releaseDevice = device;
            a.client.send(m);
        }
    }

    /** Ends the call for every agent in it: the named event, or 86 with the agent's own device. */
    private void endCall(Call call, String name) {
        for (Agent a : agentsIn(call)) {
            endFor(a, name);
        }
    }

    private void endFor(Agent a, String name) {
        Call call = a.call;
        a.status = 4;
        AcpMessage m = event(a, name == null ? "OnReleaseSuccess" : name, call);
        if (name == null) {
            m.releaseDevice = a.dn;
        }
        a.call = null;
        call.states.remove(a.dn);
        a.client.send(m);
        if (sip != null && a.phoneType == 1) {
            sip.bye(a.dn, call.id);
        }
    }

    private void callRequest(Client client, Agent a, Request r) {
        Call call = a.call;
        String name = r.name;
        if (name.equals("CallOutside")) {
            client.send(reply(client, r, a.call == null ? "0" : "10001"));
            if (a.call == null) {
                callOutside(a, r.p("destDevice"), Integer.parseInt(r.p("serviceDirect")), r.p("taskID"), r.p("transParentParam"));
            }
            return;
        }
        if (name.equals("CallInside")) {
            Agent b = agents.get(r.p("destAgentID"));
            boolean ok = a.call == null && b != null && b != a && b.call == null;
            client.send(reply(client, r, ok ? "0" : "10003"));
            if (ok) {
                call = newCall(5, 1, a.dn, b.dn);
                call.taskID = r.p("taskID");
                call.transParam = r.p("transParentParam");
                call.states.put(a.dn, 1);
                a.call = call;
                a.status = 3;
                a.client.send(event(a, "OnOrigated", call));
                ring(b, call);
                a.client.send(event(a, "OnCallInsideSuccess", call));
            }
            return;
        }

        client.send(reply(client, r, call == null ? "10001" : "0"));
        if (call == null) {
            return;
        }
        if (name.equals("ReleaseCall")) {
            endCall(call, null);
        } else if (name.equals("ReleaseCallByCallID")) {
            String device = r.p("deviceID");
            Agent other = agentByDn(device);
            if (other != null && other.call == call) {
                endFor(other, null);
            } else {
                Integer state = call.states.remove(device);
                release(call, device, call.states.containsValue(8) && state != 8 ? "OnConsultationBack" : "OnReturnFromPhone");
            }
        } else if (name.equals("Hold") || name.equals("RetrieveHold")) {
            call.states.put(r.p("deviceID"), name.equals("Hold") ? 8 : 6);
            a.client.send(event(a, name.equals("Hold") ? "OnHoldSuccess" : "OnRetrieveHoldSuccess", call));
        } else if (name.equals("Consultation")) {
            for (Map.Entry<String, Integer> device : call.states.entrySet()) {
                if (!device.getKey().equals(a.dn)) {
                    device.setValue(8);
                }
            }
            call.states.put(r.p("destDevice"), 6);
            a.client.send(event(a, "OnConsultationSuccess", call));
        } else if (name.equals("Conference")) {
            setAll(call, 7);
            sendAll(call, "OnConferenceSuccess");
        } else if (name.equals("Transfer")) {
            endFor(a, "OnTransSuccess");
        } else if (name.equals("SingleStepTransfer")) {
            endFor(a, "OnSingleTransferSuccess");
        } else if (name.equals("SendDTMF")) {
            dtmf.add(r.p("keys"));
        } else if (name.equals("Bridge")) {
            bridges.add(r.p("ivrNum"));
        }
    }

    private void callOutside(Agent a, String dest, int serviceDirect, String taskID, String transParam) {
        Call call = newCall(serviceDirect, 2, a.dn, dest);
        call.taskID = taskID;
        call.transParam = transParam;
        call.states.put(a.dn, 1);
        call.states.put(dest, 4);
        a.call = call;
        a.status = 3;
        a.client.send(event(a, "OnOrigated", call));
        call.states.put(dest, 5);
        a.client.send(event(a, "OnCallOutsideSuccess", call));
        setAll(call, 6);
        record(a, call);
        a.client.send(event(a, "OnCallOutsideSuccTalk", call));
    }

    // ---------------------------------------------------------------- TCP

    private void acceptTcp() {
        while (true) {
            final Socket socket;
            try {
                socket = tcp.accept();
            } catch (IOException e) {
                return;
            }
            daemon(new Runnable() {
                public void run() {
                    serveTcp(socket);
                }
            });
        }
    }

    private void serveTcp(final Socket socket) {
        Client client = new Client() {
            synchronized void send(AcpMessage message) {
                try {
                    OutputStream out = socket.getOutputStream();
                    // each message ends with a line break: the client keeps the text after the last
                    // closing tag as the start of the next message
                    out.write((message.toXml() + "\r\n").getBytes("ISO-8859-1"));
                    out.flush();
                } catch (IOException e) {
                }
            }

            void close() {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        };
        StringBuilder buffer = new StringBuilder();
        byte[] data = new byte[8192];
        try {
            InputStream in = socket.getInputStream();
            int len;
            while ((len = in.read(data)) > 0) {
                buffer.append(new String(data, 0, len, "ISO-8859-1"));
                int end;
                while ((end = buffer.indexOf("</acpMessage>")) >= 0) {
                    String text = buffer.substring(0, end + "</acpMessage>".length());
                    buffer.delete(0, end + "</acpMessage>".length());
                    Request r = parseXml(text.substring(Math.max(0, text.indexOf("<acpMessage"))));
                    if (r != null) {
                        handle(client, r);
                    }
                }
            }
        } catch (IOException e) {
        }
        client.close();
        disconnected(client);
    }

    static Request parseXml(String text) {
        AcpXml xml = new AcpXml();
        if (!xml.load(text) || xml.queryNode("body") == null) {
            return null;
        }
        Request r = new Request();
        r.sessionID = xml.queryNodeValue("header/sessionID");
        r.serialID = xml.queryNodeValue("header/serialID");
        r.name = xml.queryNode("body").GetAttributeValue("name");
        AcpXml.WSXmlNode agent = xml.queryNode("body/agent");
        if (agent != null) {
            r.agentID = agent.GetAttributeValue("agentID");
            r.vccID = agent.GetAttributeValue("vccID");
            r.dn = agent.GetAttributeValue("deviceID");
        }
        AcpXml.WSXmlNode parameter = xml.queryNode("body/parameter");
        if (parameter != null) {
            for (AcpXml.WSXmlPt attr : parameter._attributes) {
                r.param.put(attr._name, AcpPublic.UnicodeToGb2312(attr._value));
            }
        }
        return r;
    }

    // ---------------------------------------------------------------- HTTP

    static class HttpClient extends Client {
        final List<String> queue = new ArrayList<String>();
        boolean closed;

        synchronized void send(AcpMessage message) {
            queue.add(message.toJson());
        }

        synchronized void close() {
            closed = true;
        }

        synchronized String drain() {
            StringBuilder sb = new StringBuilder();
            for (String line : queue) {
                sb.append(line).append('\n');
            }
            queue.clear();
            return sb.toString();
        }
    }

    private void serveHttp(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = readAll(exchange.getRequestBody());
        int status = 200;
        String answer = "";

        if (path.equals("/acp")) {
            Client client;
            if (exchange.getRequestMethod().equals("GET")) {
                synchronized (this) {
                    client = sessions.get(param(query, "sessionID"));
                }
            } else {
                Request r = parseJson(new String(body, "UTF-8"));
                synchronized (this) {
                    client = r.name.equals("Initial") ? new HttpClient() : sessions.get(r.sessionID);
                    if (client instanceof HttpClient && !((HttpClient) client).closed) {
                        handle(client, r);
                    }
                }
            }
            if (client instanceof HttpClient && !((HttpClient) client).closed) {
                answer = ((HttpClient) client).drain();
            } else {
                status = 404;
            }
        } else if (path.endsWith("/uploadCtiLog.jsp")) {
            uploads.put(param(query, "fileName"), new String(body, "UTF-8"));
            answer = "0";
        } else if (path.endsWith("/receiveLogFileResult.shp")) {
            uploads.put(param(query, "fileName"), new String(body, "UTF-8"));
            answer = "<return>success</return>";
        } else {
            status = 404;
        }

        byte[] data = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            exchange.getResponseBody().write(data);
        }
        exchange.close();
    }

    static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return "";
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] data = new byte[8192];
        int len;
        while ((len = in.read(data)) > 0) {
            out.write(data, 0, len);
        }
        return out.toByteArray();
    }

    static Request parseJson(String text) {
        try {
            JSONObject root = new JSONObject(text).getJSONObject("acpMessage");
            Request r = new Request();
            r.name = root.has("request") ? root.getString("request") : root.optString("response");
            r.sessionID = root.optString("sessionID");
            r.serialID = root.optString("serialID");
            JSONObject agent = root.optJSONObject("agent");
            if (agent != null) {
                r.agentID = agent.optString("agentID");
                r.vccID = agent.optString("vccID");
                r.dn = agent.optString("deviceID");
            }
            JSONObject parameter = root.optJSONObject("parameter");
            if (parameter != null) {
                java.util.Iterator<String> keys = parameter.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    r.param.put(key, parameter.getString(key));
                }
            }
            return r;
        } catch (Exception e) {
            Request r = new Request();
            r.name = "";
            return r;
        }
    }
}
