// Stand-in for the cloud (HTTP, HTTPS and the UDP device server), which cannot be had here; not the real service.
package standin;

import com.evrara.smarthome.android.photo.cloud.MessageCoder;
import com.evrara.smarthome.android.photo.cloud.encoder.asn1.BER;
import com.evrara.smarthome.android.photo.cloud.encoder.smi.Integer32;
import com.evrara.smarthome.android.photo.cloud.encoder.smi.OctetString;
import com.evrara.smarthome.android.photo.cloud.entity.sdmp.PDU;
import com.evrara.smarthome.android.photo.cloud.entity.sdmp.SDMPv1;
import com.evrara.smarthome.android.photo.cloud.entity.sdmp.VarBind;
import com.evrara.smarthome.android.photo.util.codeengine.AESUtil;
import com.evrara.smarthome.android.photo.util.codeengine.HMACUtil;
import com.evrara.smarthome.android.photo.util.constant.ConstantVar;
import com.evrara.smarthome.android.photo.util.constant.SdmpConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.json.JSONObject;

/**
 * Stand-in for the cloud, which can't be had here; it is not the real service. One process holds
 * both sides, so the UDP side knows the deviceIds and keys that the HTTP side issued:
 * <ul>
 * <li>HTTP (BASE_URL) and HTTPS (HTTPS_BASE_URL, a self-signed localhost certificate made with
 * keytool in cloud.tls.dir when none is there) answer hemsPaiCertificate, hemsPaiVerifyCodeFlash,
 * hemsPaiGetDisclaimer and appLatestversion from the request and its own state;</li>
 * <li>UDP (the device server) decodes with the app's own codec, answers activation, heartbeats,
 * reports and photo uploads, puts photos back together into cloud.photo.dir, and sends commands
 * when its operator types "photo", "flash 1|0" or "size KB" on standard input.</li>
 * </ul>
 * start() binds on localhost (ports cloud.http.port, cloud.https.port, sdmp.port; 0 takes free
 * ones) and points the app's settings (cloud.base.url, cloud.https.base.url, sdmp.host, sdmp.port)
 * at itself.
 */
public class CloudStandIn {

    public static final String DISCLAIMER = "The camera takes photos only on your command and sends them to "
            + "your own account. Keep the phone plugged in and in a safe place.";

    private static CloudStandIn instance;

    /** appLatestversion's answer. */
    public volatile String version = "1.0", updateInfo = "Faster uploads.", isMustUpdate = "0", downloadUrl;
    /** Each HTTP reply waits this long first. */
    public volatile long replyDelayMillis;
    /** When not 0, each HTTP reply fails with this status, as a failing server would. */
    public volatile int replyStatus;
    /** A device (imei) here gets a body with "result". */
    public final Set<String> blockedImeis = ConcurrentHashMap.newKeySet();
    /** methodName to number of requests. */
    public final Map<String, AtomicInteger> calls = new ConcurrentHashMap<String, AtomicInteger>();
    /** verifyCodeUuid to its code. */
    public final Map<String, String> challenges = new ConcurrentHashMap<String, String>();
    public final Map<String, Device> devicesByImei = new ConcurrentHashMap<String, Device>();
    public final Map<String, Device> devicesById = new ConcurrentHashMap<String, Device>();
    /** Trap action type to the number of such traps still to be lost. */
    public final Map<Integer, Integer> lostTraps = new ConcurrentHashMap<Integer, Integer>();
    /** Sends every UDP answer twice. */
    public volatile boolean repeatAnswers;

    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger msgIds = new AtomicInteger();
    private final File photoDir = new File(System.getProperty("cloud.photo.dir", "target/photos"));
    private DatagramSocket udp;
    private volatile Device lastDevice;

    public static class Device {
        public String imei, deviceId, planarCode, key;
        public volatile SocketAddress address;
        /** What the device sent, in order. */
        public final List<PDU> received = new CopyOnWriteArrayList<PDU>();
        /** Photos put back together, in order. */
        public final List<byte[]> photos = new CopyOnWriteArrayList<byte[]>();
        final Map<String, byte[][]> uploads = new ConcurrentHashMap<String, byte[][]>();
    }

    public static synchronized CloudStandIn start() throws Exception {
        if (instance == null) {
            instance = new CloudStandIn();
            instance.bind();
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        start().operate();
    }

    private void bind() throws Exception {
        InetAddress localhost = InetAddress.getByName("localhost");
        HttpServer http = HttpServer.create(new InetSocketAddress(localhost, Integer.getInteger("cloud.http.port", 0)), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(localhost, Integer.getInteger("cloud.https.port", 0)), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answerHttp(exchange);
            }
        };
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", handler);
            server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            server.start();
        }
        udp = new DatagramSocket(new InetSocketAddress(localhost, Integer.getInteger("sdmp.port", 0)));
        Thread receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                receive();
            }
        }, "cloud-udp");
        receiver.setDaemon(true);
        receiver.start();
        String base = "://localhost:%d/hems/rest";
        System.setProperty("cloud.base.url", "http" + String.format(base, http.getAddress().getPort()));
        System.setProperty("cloud.https.base.url", "https" + String.format(base, https.getAddress().getPort()));
        System.setProperty("sdmp.host", "localhost");
        System.setProperty("sdmp.port", String.valueOf(udp.getLocalPort()));
        downloadUrl = System.getProperty("cloud.base.url") + "/download";
        System.out.println("CloudStandIn: " + System.getProperty("cloud.base.url") + " "
                + System.getProperty("cloud.https.base.url") + " udp " + udp.getLocalPort());
    }

    /** The server key pair from cloud.tls.dir, made there with a trust store for the app when missing. */
    private SSLContext tls() throws Exception {
        File dir = new File(System.getProperty("cloud.tls.dir", "target/tls"));
        File server = new File(dir, "server.p12");
        if (!server.exists()) {
            dir.mkdirs();
            String keytool = System.getProperty("java.home") + "/bin/keytool";
            String store = " -storetype PKCS12 -storepass changeit -keystore ";
            keytool(keytool + " -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost"
                    + " -ext SAN=dns:localhost,ip:127.0.0.1 -keypass changeit" + store + server);
            keytool(keytool + " -exportcert -alias localhost -file " + new File(dir, "server.crt") + store + server);
            keytool(keytool + " -importcert -noprompt -alias localhost -file " + new File(dir, "server.crt")
                    + store + new File(dir, "truststore.p12"));
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(server)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void keytool(String command) throws Exception {
        Process process = new ProcessBuilder(command.split(" ")).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException(command + ": " + output);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void answerHttp(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> query = new HashMap<String, String>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : (raw == null ? "" : raw).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String json = query.get("jsonParameter");
            String uuid = query.get("uuid");
            boolean signed = true;
            if ("1".equals(query.get("encryptionType"))) {
                byte[] plain = json == null || json.length() % 2 != 0 ? null
                        : AESUtil.decrypt(hex(json), ConstantVar.AES_KEY.getBytes());
                json = plain == null ? null : new String(plain, StandardCharsets.UTF_8);
            } else if ("3".equals(query.get("encryptionType")) && uuid != null && json != null) {
                // The app has no private key, so the HMAC key is the uuid alone.
                signed = HMACUtil.encryptHMAC((uuid + json).getBytes(), uuid.getBytes()).equals(query.get("hmac"));
            } else {
                json = null;
            }
            String method = json == null ? null : find(json, "\"methodName\":\"([^\"]*)\"");
            System.out.println("CloudStandIn: HTTP " + method + " " + json);
            if (method == null) {
                status = 400;
                body = "{\"error\":\"bad_request\"}";
            } else if (!signed) {
                body = "{\"error\":\"invalid_hmac\",\"error_description\":\"The request signature does not match.\"}";
            } else {
                calls.computeIfAbsent(method, k -> new AtomicInteger()).incrementAndGet();
                body = answer(method, new JSONObject(new JSONObject(json).optString("parameter", "{}")));
                if (body == null) {
                    status = 404;
                    body = "{\"error\":\"not_found\",\"error_description\":\"No method " + method + "\"}";
                }
            }
            if (replyStatus != 0) {
                status = replyStatus;
                body = "{\"error\":\"failed\"}";
            }
            Thread.sleep(replyDelayMillis);
        } catch (Exception e) {
            status = 500;
            body = "{\"error\":\"server\"}";
            e.printStackTrace();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The body for a method, or null if there is no such method. */
    private String answer(String method, JSONObject parameter) throws Exception {
        JSONObject reply = new JSONObject();
        if ("hemsPaiGetDisclaimer".equals(method)) {
            reply.put("disclaimer", DISCLAIMER);
        } else if ("appLatestversion".equals(method)) {
            reply.put("version", version).put("updateInfo", updateInfo).put("downloadUrl", downloadUrl)
                    .put("isMustUpdate", isMustUpdate);
        } else if ("hemsPaiVerifyCodeFlash".equals(method)) {
            challenges.remove(parameter.optString("verifyCodeUuid"));
            challenge(reply);
        } else if ("hemsPaiCertificate".equals(method)) {
            String imei = parameter.optString("imei");
            if (blockedImeis.contains(imei)) {
                return reply.put("result", "This account is unavailable.").toString();
            }
            reply.put("disclaimer", DISCLAIMER);
            String code = challenges.remove(parameter.optString("verifyCodeUuid"));
            Device device = devicesByImei.get(imei);
            if (device == null && code != null && code.equals(parameter.optString("verifyCode"))) {
                device = register(imei);
            }
            if (device == null) {
                challenge(reply);
            } else {
                reply.put("deviceId", device.deviceId).put("planarCode", device.planarCode).put("genKey", device.key);
            }
        } else {
            return null;
        }
        return reply.toString();
    }

    /** Issues and remembers credentials for a device. */
    public Device register(String imei) {
        Device device = new Device();
        device.imei = imei;
        device.deviceId = "DEV" + Long.toHexString(random.nextLong() & Long.MAX_VALUE).toUpperCase();
        device.planarCode = "HEMS-" + device.deviceId;
        device.key = randomCode(16, "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789");
        devicesById.put(device.deviceId, device);
        devicesByImei.put(imei, device);
        return device;
    }

    /** A new challenge: its uuid and a PNG of its code, drawn as seven-segment digits. */
    private void challenge(JSONObject reply) throws Exception {
        String uuid = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        String code = randomCode(4, "0123456789");
        challenges.put(uuid, code);
        int[] segments = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
        int[][] bars = {{4, 2, 16, 3}, {19, 4, 3, 14}, {19, 21, 3, 14}, {4, 35, 16, 3}, {1, 21, 3, 14}, {1, 4, 3, 14}, {4, 18, 16, 3}};
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(new java.awt.Color(0x1565C0));
        for (int i = 0; i < 4; i++) {
            int digit = segments[code.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((digit >> s & 1) != 0) {
                    g.fillRect(8 + i * 28 + bars[s][0], bars[s][1], bars[s][2], bars[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        reply.put("verifyCodeUuid", uuid).put("verifyCodeByte", Base64.getEncoder().encodeToString(png.toByteArray()));
    }

    private String randomCode(int length, String alphabet) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- UDP

    private void receive() {
        byte[] buffer = new byte[65536];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                ChannelBuffer message = ChannelBuffers.copiedBuffer(buffer, 0, packet.getLength());
                ChannelBuffer peek = message.duplicate();
                MessageCoder.getMsgVersion(peek);
                Device device = devicesById.get(new String(BER.decodeString(peek), StandardCharsets.UTF_8));
                if (device == null) {
                    System.out.println("CloudStandIn: UDP from an unknown device");
                    continue;
                }
                MessageCoder.getMsgVersion(message);
                SDMPv1 sdmp = new SDMPv1(1);
                sdmp.setKey(device.key.getBytes());
                sdmp.decodeBER(message);
                device.address = packet.getSocketAddress();
                lastDevice = device;
                handle(device, sdmp.getMsgData());
            } catch (Exception e) {
                System.out.println("CloudStandIn: UDP " + e);
            }
        }
    }

    private void handle(Device device, PDU pdu) throws Exception {
        int request = pdu.getRequestType().getValue();
        int action = pdu.getActionType().getValue();
        int msgId = pdu.getMsgID().getValue();
        Integer lost = lostTraps.get(action);
        if (request == SdmpConstants.REQUESTID_TRAP && lost != null && lost > 0) {
            lostTraps.put(action, lost - 1);
            System.out.println("CloudStandIn: lost trap " + action + " msgId " + msgId);
            return;
        }
        device.received.add(pdu);
        String photoId = pdu.getValue(SdmpConstants.DATA_TYPE_PHOTO_ID);
        Vector<VarBind> binds = new Vector<VarBind>();
        if (photoId != null) {
            binds.add(new VarBind(SdmpConstants.DATA_TYPE_PHOTO_ID, new OctetString(photoId)));
        }
        if (request == SdmpConstants.REQUESTID_REPORT) {
            System.out.println("CloudStandIn: " + device.deviceId + (pdu.getValue(SdmpConstants.DATA_TYPE_SUPPORT_PHOTO) == null
                    ? " heartbeat" : " status: light " + pdu.getValue(SdmpConstants.DATA_TYPE_LIGHT_SWITCH)
                    + ", photos " + pdu.getValue(SdmpConstants.DATA_TYPE_SUPPORT_PHOTO)));
            answer(device, SdmpConstants.REQUESTID_RESPONSE, action, msgId, binds);
        } else if (request == SdmpConstants.REQUESTID_RESPONSE) {
            System.out.println("CloudStandIn: " + device.deviceId + " answered command " + msgId);
        } else if (action == 0) {
            System.out.println("CloudStandIn: " + device.deviceId + " activation");
            binds.add(new VarBind(SdmpConstants.DATA_TYPE_CLOUD_ACTIVE, new Integer32(SdmpConstants.DEVICE_ACTIVE_SUCCESS)));
            answer(device, SdmpConstants.REQUESTID_RESPONSE, SdmpConstants.SDMP_RESPONSE_ACTIVE, msgId, binds);
        } else if (action == SdmpConstants.SDMP_TRAP_PHOTO_NOTICE) {
            int pieces = Integer.parseInt(pdu.getValue(SdmpConstants.DATA_TYPE_PHOTO_SPLIT_NUM));
            device.uploads.put(photoId, new byte[pieces][]);
            binds.add(new VarBind(SdmpConstants.DATA_TYPE_PHOTO_NOTICE_STATUS, new OctetString(SdmpConstants.CLOUD_AGREE_RECEIVE)));
            answer(device, SdmpConstants.REQUESTID_RESPONSE, SdmpConstants.SDMP_RESPONSE_PHOTO_NOTICE, msgId, binds);
        } else if (action == SdmpConstants.SDMP_TRAP_PHOTO_UPLOAD) {
            int index = Integer.parseInt(pdu.getValue(SdmpConstants.DATA_TYPE_PHOTO_CURRENT_INDEX));
            for (VarBind vb : pdu.getVariableBindings()) {
                if (vb.getId() == SdmpConstants.DATA_TYPE_PHOTO_INDEX_CONTENT) {
                    device.uploads.get(photoId)[index] = ((OctetString) vb.getVariable()).getValue();
                }
            }
            binds.add(new VarBind(SdmpConstants.DATA_TYPE_PHOTO_CURRENT_INDEX, new Integer32(index)));
            answer(device, SdmpConstants.REQUESTID_RESPONSE, SdmpConstants.SDMP_RESPONSE_PHOTO_RECEIVED, msgId, binds);
        } else if (action == SdmpConstants.SDMP_TRAP_PHOTO_UPLOAD_OVER) {
            byte[][] pieces = device.uploads.remove(photoId);
            if (pieces != null) {
                ByteArrayOutputStream photo = new ByteArrayOutputStream();
                for (byte[] piece : pieces) {
                    photo.write(piece);
                }
                device.photos.add(photo.toByteArray());
                photoDir.mkdirs();
                File file = new File(photoDir, photoId + ".jpg");
                Files.write(file.toPath(), photo.toByteArray());
                System.out.println("CloudStandIn: photo " + photoId + " (" + photo.size() + " bytes) saved to " + file);
            }
            answer(device, SdmpConstants.REQUESTID_RESPONSE, SdmpConstants.SDMP_RESPONSE_PHOTO_RECEIVED_OVER, msgId, binds);
        }
    }

    private void answer(Device device, int request, int action, int msgId, Vector<VarBind> binds) throws IOException {
        ChannelBuffer buffer = MessageCoder.encryptMessage(
                MessageCoder.getSdmpData(binds, request, action, msgId, device.deviceId, device.key));
        byte[] bytes = new byte[buffer.readableBytes()];
        buffer.readBytes(bytes);
        for (int i = repeatAnswers ? 2 : 1; i > 0; i--) {
            udp.send(new DatagramPacket(bytes, bytes.length, device.address));
        }
    }

    /** Sends a command (SdmpConstants.SDMP_COMMAND_*) to a device that has been heard from. */
    public void command(Device device, int action, int msgId, Vector<VarBind> binds) throws IOException {
        System.out.println("CloudStandIn: command " + action + " msgId " + msgId + " to " + device.deviceId);
        answer(device, SdmpConstants.REQUESTID_COMMAND, action, msgId, binds);
    }

    public int nextMsgId() {
        return msgIds.incrementAndGet();
    }

    /** Reads the operator's commands for the device heard from last. */
    public void operate() throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.println("CloudStandIn: type photo | flash 1 | flash 0 | size KB");
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            Vector<VarBind> binds = new Vector<VarBind>();
            int action = SdmpConstants.SDMP_COMMAND_PHOTO_SETTING;
            if (words[0].equals("photo")) {
                action = SdmpConstants.SDMP_COMMAND_TAKE_PHOTO;
            } else if (words.length == 2 && words[0].equals("flash")) {
                binds.add(new VarBind(SdmpConstants.DATA_TYPE_LIGHT_SWITCH, new Integer32(Integer.parseInt(words[1]))));
            } else if (words.length == 2 && words[0].equals("size")) {
                binds.add(new VarBind(SdmpConstants.DATA_TYPE_PHOTO_SIZE, new Integer32(Integer.parseInt(words[1]))));
            } else {
                System.out.println("CloudStandIn: type photo | flash 1 | flash 0 | size KB");
                continue;
            }
            if (lastDevice == null) {
                System.out.println("CloudStandIn: no device has been heard from yet");
            } else {
                command(lastDevice, action, nextMsgId(), binds);
            }
        }
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
