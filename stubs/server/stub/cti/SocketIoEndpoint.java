/*
 * Part of the CTI server stand-in: its socket.io side on 14812 (netty-socketio does the protocol).
 * ACP XML text travels as "acp" events both ways and goes through the same handlers as TCP.
 */
package stub.cti;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DataListener;
import com.corundumstudio.socketio.listener.DisconnectListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each socket.io client gets a CtiServer.Client on its first acp event and keeps it until it
 * disconnects, which is then reported to the CTI server. Event text is cut to start at
 * <acpMessage, and text that does not parse is dropped.
 */
class SocketIoEndpoint {
    private final SocketIOServer server;
    private final Map<SocketIOClient, CtiServer.Client> clients = new ConcurrentHashMap<SocketIOClient, CtiServer.Client>();

    SocketIoEndpoint(final CtiServer cti, int port) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        server.addEventListener("acp", String.class, new DataListener<String>() {
            public void onData(final SocketIOClient socket, String text, AckRequest ack) {
                CtiServer.Client client = clients.get(socket);
                if (client == null) {
                    client = new CtiServer.Client() {
                        void send(AcpMessage message) {
                            socket.sendEvent("acp", message.toXml());
                        }

                        void close() {
                            socket.disconnect();
                        }
                    };
                    clients.put(socket, client);
                }
                CtiServer.Request r = CtiServer.parseXml(text.substring(Math.max(0, text.indexOf("<acpMessage"))));
                if (r != null) {
                    cti.handle(client, r);
                }
            }
        });
        server.addDisconnectListener(new DisconnectListener() {
            public void onDisconnect(SocketIOClient socket) {
                CtiServer.Client client = clients.remove(socket);
                if (client != null) {
                    cti.disconnected(client);
                }
            }
        });
        try {
            server.start();
        } catch (Throwable e) {
            server.stop();
            throw e;
        }
    }

    void stop() {
        server.stop();
    }
}
