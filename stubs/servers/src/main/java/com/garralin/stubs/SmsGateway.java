package com.garralin.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Stand-in for the SMS gateway, an outside service that can't be had here. It answers from its own
 * state only, in plain JSON:
 * GET /reports and GET /replies hand over (and forget) the waiting delivery reports and replies;
 * GET /status?msgIds=a,b answers the statuses it holds for those ids; GET /balance the balance.
 * For tests and tries: POST /report?msgId=&status= gives a delivery status, POST /reply?phone=&content=
 * a reply, POST /balance?balance= the balance to hold.
 * Usage: java com.garralin.stubs.SmsGateway [port], on 127.0.0.1 (default port 9800).
 */
public class SmsGateway {
    private final Map<String, String> statuses = new ConcurrentHashMap<>();
    private final List<String> reports = new ArrayList<>();
    private final List<String> replies = new ArrayList<>();
    private volatile long balance;

    public static void main(String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 9800;
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new SmsGateway()::handle);
        server.start();
        System.out.println("SMS gateway stand-in on 127.0.0.1:" + port);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        final Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        final String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        final String body;
        switch (call) {
            case "GET /reports":
                body = drain(reports);
                break;
            case "GET /replies":
                body = drain(replies);
                break;
            case "GET /status":
                body = Arrays.stream(query.getOrDefault("msgIds", "").split(","))
                        .map(statuses::get).filter(s -> s != null).collect(Collectors.joining(",", "[", "]"));
                break;
            case "GET /balance":
                body = "{\"balance\":" + balance + "}";
                break;
            case "POST /report":
                final String report = "{\"msgId\":" + json(query.get("msgId")) + ",\"status\":" + json(query.get("status"))
                        + ",\"time\":" + System.currentTimeMillis() + "}";
                statuses.put(query.get("msgId"), report);
                reports.add(report);
                body = report;
                break;
            case "POST /reply":
                body = "{\"phone\":" + json(query.get("phone")) + ",\"content\":" + json(query.get("content"))
                        + ",\"time\":" + System.currentTimeMillis() + "}";
                replies.add(body);
                break;
            case "POST /balance":
                balance = Long.parseLong(query.get("balance"));
                body = "{\"balance\":" + balance + "}";
                break;
            default:
                send(exchange, 404, "{\"error\":\"unknown call " + call + "\"}");
                return;
        }
        send(exchange, 200, body);
    }

    private static String drain(List<String> items) {
        final String body = "[" + String.join(",", items) + "]";
        items.clear();
        return body;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        final Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                final String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static String json(String value) {
        if (value == null) {
            return "null";
        }
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\"";
    }
}
