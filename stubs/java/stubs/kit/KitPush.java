/*
 * Stand-in for the kit's push server: a Moquette MQTT broker on 127.0.0.1 that speaks only TLS,
 * with the server key and certificate from resource /kit/push-broker.p12 (issued by the CA that
 * the app ships as res/raw/client_2016). Clients log in as user "root" with the kit's push
 * password, and a client (its id is a user's push_client_id) may subscribe only to that user's
 * push_channel_id. The kit server publishes JSON events to a channel with QoS 1, so a client that
 * connected once without a clean session gets them later too.
 */
package stubs.kit;

import io.moquette.broker.ISslContextCreator;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.broker.security.IAuthorizatorPolicy;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.moquette.broker.subscriptions.Topic;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;
import io.netty.handler.ssl.SslContextBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;

final class KitPush {

    static final String USER = "root";
    static final String PASSWORD = "PUSH_PASSWORD_PLACEHOLDER";
    private static final char[] STORE_PASS = "changeit".toCharArray();

    private final KitStore store;
    private Server broker;
    private int port;
    /** Client ids connected now and subscribed to their user's channel. */
    private final Set<String> listening = ConcurrentHashMap.newKeySet();
    /** How many times each client id subscribed to its user's channel. */
    private final Map<String, Integer> subscriptions = new ConcurrentHashMap<String, Integer>();

    KitPush(KitStore store) {
        this.store = store;
    }

    /** Starts on the given port, or on a free one for 0. */
    void start(int wanted) throws IOException {
        port = wanted != 0 ? wanted : KitServer.freePort();
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", "disabled");
        p.setProperty("websocket_port", "disabled");
        p.setProperty("ssl_port", String.valueOf(port));
        p.setProperty("allow_anonymous", "false");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        IAuthenticator auth = new IAuthenticator() {
            @Override
            public boolean checkValid(String clientId, String username, byte[] password) {
                return USER.equals(username) && password != null
                        && PASSWORD.equals(new String(password, StandardCharsets.UTF_8));
            }
        };
        IAuthorizatorPolicy policy = new IAuthorizatorPolicy() {
            @Override
            public boolean canWrite(Topic topic, String user, String client) {
                return true;
            }

            @Override
            public boolean canRead(Topic topic, String user, String client) {
                KitStore.User u = store.userByPushClient(client);
                return u != null && new Topic(u.channel).equals(topic);
            }
        };
        ISslContextCreator tls = new ISslContextCreator() {
            @Override
            public io.netty.handler.ssl.SslContext initSSLContext() {
                try (InputStream in = KitPush.class.getResourceAsStream("/kit/push-broker.p12")) {
                    KeyStore ks = KeyStore.getInstance("PKCS12");
                    ks.load(in, STORE_PASS);
                    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                    kmf.init(ks, STORE_PASS);
                    return SslContextBuilder.forServer(kmf).build();
                } catch (Exception e) {
                    throw new IllegalStateException("push broker TLS", e);
                }
            }
        };
        AbstractInterceptHandler presence = new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "presence";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                KitStore.User u = store.userByPushClient(msg.getClientID());
                if (u != null && u.channel.equals(msg.getTopicFilter())) {
                    listening.add(msg.getClientID());
                    subscriptions.merge(msg.getClientID(), 1, Integer::sum);
                }
            }

            @Override
            public void onDisconnect(InterceptDisconnectMessage msg) {
                listening.remove(msg.getClientID());
            }

            @Override
            public void onConnectionLost(InterceptConnectionLostMessage msg) {
                listening.remove(msg.getClientID());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }
        };
        broker = new Server();
        broker.startServer(new MemoryConfig(p), Collections.singletonList(presence), tls, auth, policy);
    }

    void stop() {
        if (broker != null) {
            broker.stopServer();
            broker = null;
        }
    }

    int port() {
        return port;
    }

    /** Whether the user's push client is connected and subscribed to the user's channel. */
    boolean listening(KitStore.User u) {
        return listening.contains(String.valueOf(u.pushClientId));
    }

    /** How many times the user's push client subscribed to the user's channel so far. */
    int subscriptions(KitStore.User u) {
        Integer n = subscriptions.get(String.valueOf(u.pushClientId));
        return n == null ? 0 : n;
    }

    /** Sends a JSON event to one user's push channel. */
    void publish(KitStore.User to, String json) {
        if (broker == null) {
            return;
        }
        broker.internalPublish(MqttMessageBuilders.publish().topicName(to.channel).qos(MqttQoS.AT_LEAST_ONCE)
                .retained(false).payload(Unpooled.copiedBuffer(json.getBytes(StandardCharsets.UTF_8))).build(),
                "kit-server");
    }
}
