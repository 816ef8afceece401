package com.telrotia.hssdk.stubs;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the SDK's server (a game's server is not rebuilt here): an HTTP server on 127.0.0.1
 * and a free port. Each path answers with the status and body its caller set; /icon.png serves a
 * small placeholder PNG as the red-packet icon.
 */
public class SdkServerStub {
    public static final String RED_PACKET = "/mobile/AppGame/redPacketListInfo";
    public static final String WALLET = "/mobile/AppGame/wallet";

    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    private final HttpServer server;

    public SdkServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final byte[] icon = icon();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Object[] answer = "/icon.png".equals(path) ? new Object[] {200, icon} : answers.get(path);
            if (answer == null) {
                answer = new Object[] {404, new byte[0]};
            }
            byte[] body = (byte[]) answer[1];
            exchange.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Sets what {@code path} answers from now on. */
    public void answer(String path, int status, String body) {
        answers.put(path, new Object[] {status, body.getBytes(StandardCharsets.UTF_8)});
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] icon() throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, 0xE53935);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
