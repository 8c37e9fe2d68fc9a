/*
 * Stand-in for the two servers the app talks to, which can't be had here: the GTP portal
 * (Api.getHost(), REST under /CustomerTransaction-portlet/services/api/v1.0/) and the chart/socket
 * server (Api.socketUrl: price history and the socket.io namespace /c30). It works on its own data,
 * read from stubs/seed.json: accounts (HTTP Basic), OTPs (printed on its console, the stand-in for
 * SMS), limits that orders use up, trade books, announcements, articles, products, unfulfilled
 * POs, and a live price that moves every second. It listens on 127.0.0.1 only.
 *
 * Start: mvn -q test-compile exec:java -Dexec.args="PORTAL_PORT SOCKET_PORT [--trade-closed]"
 * (0 = a free port); it prints the settings that point the app at it.
 */
package com.renrinia.gtp.stub;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

    public static final String API = "/CustomerTransaction-portlet/services/api/v1.0/";
    static final String OK = "1000", DISALLOW_PURCHASE = "1001", DISALLOW_SELL = "1002";
    static final String PRICE_EXPIRED = "1004", NOT_FOUND = "1005", INVALID = "1006", UNAUTHORIZED = "1401";
    static final long MINUTE = 60_000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    static final long OTP_VALIDITY = 2 * MINUTE;

    static class Account {
        String password, imageUrl, pushToken, otp;
        JSONObject limits;
        long otpExpiry;
        boolean otpVerified;
        String usedDay = "";
        double usedBuy, usedSell;
        final List<JSONObject> spotOrders = new ArrayList<>();
        final List<JSONObject> futureOrders = new ArrayList<>();
    }

    private final HttpServer portal;
    private final SocketIOServer socketServer;
    private final SocketIONamespace live;
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();
    private final int socketPort;

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final JSONObject seed;
    private final List<JSONObject> purchaseOrders = new ArrayList<>();
    /** {time ms, price per gram}, oldest first */
    private final List<double[]> history = new ArrayList<>();
    /** price id -> {time ms, buy, sell} */
    private final Map<String, double[]> ticks = new HashMap<>();
    private final Random random = new Random();
    private double mid;
    private final double spread, step;
    private boolean tradeOpen = true;
    private int nextOrder = 1;

    public StubServer(int portalPort, int socketPort, String seedPath) throws IOException, JSONException {
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        JSONArray seedAccounts = seed.getJSONArray("accounts");
        for (int i = 0; i < seedAccounts.length(); i++) {
            JSONObject a = seedAccounts.getJSONObject(i);
            Account account = new Account();
            account.password = a.getString("password");
            account.imageUrl = a.getString("image_url");
            account.limits = a.getJSONObject("limits");
            accounts.put(a.getString("screen_name"), account);
        }
        JSONArray pos = seed.getJSONArray("unfulfilled_po");
        for (int i = 0; i < pos.length(); i++) {
            purchaseOrders.add(pos.getJSONObject(i));
        }
        JSONObject price = seed.getJSONObject("price");
        spread = price.getDouble("spread");
        step = price.getDouble("step");
        seedHistory(price.getDouble("start_per_gram"), price.getInt("history_days"));

        InetAddress local = InetAddress.getByName("127.0.0.1");
        portal = HttpServer.create(new InetSocketAddress(local, portalPort), 0);
        portal.createContext("/", this::handlePortal);

        this.socketPort = socketPort != 0 ? socketPort : freePort();
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(this.socketPort);
        socketServer = new SocketIOServer(config);
        // the chart history is served on the socket server's own port, beside socket.io
        socketServer.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addBefore(AUTHORIZE_HANDLER, "chartHandler", new ChartHandler());
            }
        });
        live = socketServer.addNamespace("/c30");
    }

    public void start() {
        portal.start();
        socketServer.start();
        ticker.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
    }

    public void stop() {
        ticker.shutdownNow();
        portal.stop(0);
        socketServer.stop();
    }

    public String host() {
        return "http://127.0.0.1:" + portal.getAddress().getPort();
    }

    public String socketUrl() {
        return "http://127.0.0.1:" + socketPort;
    }

    /** The setting that closes (and opens) trading: no price ticks while it is closed. */
    public synchronized void setTradeOpen(boolean open) {
        tradeOpen = open;
    }

    /** The last OTP sent to screenName, as its console shows it. */
    public synchronized String otpOf(String screenName) {
        return accounts.get(screenName).otp;
    }

    public synchronized String pushTokenOf(String screenName) {
        return accounts.get(screenName).pushToken;
    }

    public static void main(String[] args) throws Exception {
        int portalPort = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        StubServer server = new StubServer(portalPort, socketPort, System.getProperty("gtp.seed", "stubs/seed.json"));
        for (String arg : args) {
            if (arg.equals("--trade-closed")) server.setTradeOpen(false);
        }
        server.start();
        System.out.println("GTP stub server listening: -Dgtp.host=" + server.host() + " -Dgtp.socketUrl=" + server.socketUrl());
        Thread.currentThread().join();
    }

    // ---- live price ----

    private void seedHistory(double start, int days) {
        long now = System.currentTimeMillis();
        double price = start;
        for (long t = now - days * DAY; t < now; t += 10 * MINUTE) {
            price = Math.max(1, price + (random.nextDouble() - 0.5) * 2 * step);
            history.add(new double[]{t, price});
        }
        mid = price;
    }

    private void tick() {
        String tick;
        boolean open;
        synchronized (this) {
            open = tradeOpen;
            if (open) {
                long now = System.currentTimeMillis();
                mid = Math.max(1, mid + (random.nextDouble() - 0.5) * 2 * step);
                double buy = round(mid + spread / 2, 3), sell = round(mid - spread / 2, 3);
                String uuid = UUID.randomUUID().toString();
                ticks.put(uuid, new double[]{now, buy, sell});
                ticks.values().removeIf(t -> now - t[0] > 2 * MINUTE);
                history.add(new double[]{now, mid});
                matchFutureOrders(buy, sell);
                tick = new JSONObject(map("gp_livebuyprice_gm", fmt(buy, 3), "gp_livesellprice_gm", fmt(sell, 3), "gp_uuid", uuid)).toString();
            } else {
                tick = null;
            }
        }
        live.getBroadcastOperations().sendEvent("tradeOpen", String.valueOf(open));
        if (tick != null) {
            live.getBroadcastOperations().sendEvent("intIX", tick);
        }
    }

    private void matchFutureOrders(double buy, double sell) {
        for (Account account : accounts.values()) {
            for (JSONObject order : account.futureOrders) {
                if (!order.optString("statusLabel").equals("Queued")) continue;
                boolean isBuy = order.optString("customerOrderType").equals("Buy");
                double price = order.optDouble("price");
                if (isBuy ? buy <= price : sell >= price) {
                    put(order, "statusLabel", "Matched");
                    useBalance(account, isBuy, order.optDouble("weight"));
                }
            }
        }
    }

    /** Chart history, newest first, averaged over buckets of the range's size. */
    private synchronized String chart(String path, Map<String, List<String>> query) {
        String[][] ranges = {{"/getHourly", "hour"}, {"/getDaily", "day"}, {"/getWeekly", "week"}, {"/getMonthly", "month"}};
        long[] spans = {HOUR, DAY, 7 * DAY, 30 * DAY};
        long[] buckets = {5 * MINUTE, HOUR, DAY, DAY};
        for (int r = 0; r < ranges.length; r++) {
            if (!path.equals(ranges[r][0])) continue;
            List<String> values = query.get(ranges[r][1]);
            int count = values == null ? 1 : Integer.parseInt(values.get(0));
            long now = System.currentTimeMillis();
            long from = now - count * spans[r];
            Map<Long, double[]> sums = new LinkedHashMap<>();
            for (double[] point : history) {
                if (point[0] < from) continue;
                long bucket = (long) point[0] / buckets[r] * buckets[r];
                double[] sum = sums.computeIfAbsent(bucket, b -> new double[2]);
                sum[0] += point[1];
                sum[1]++;
            }
            JSONArray result = new JSONArray();
            List<Long> keys = new ArrayList<>(sums.keySet());
            Collections.reverse(keys);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            for (Long bucket : keys) {
                double[] sum = sums.get(bucket);
                result.put(new JSONObject(map("avgprice", fmt(sum[0] / sum[1], 4), "dtime", format.format(new Date(bucket)))));
            }
            return result.toString();
        }
        return null;
    }

    private class ChartHandler extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            if (msg instanceof FullHttpRequest) {
                QueryStringDecoder decoder = new QueryStringDecoder(((FullHttpRequest) msg).uri());
                String body = chart(decoder.path(), decoder.parameters());
                if (body != null) {
                    ((FullHttpRequest) msg).release();
                    FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
                            Unpooled.copiedBuffer(body, StandardCharsets.UTF_8));
                    response.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json; charset=utf-8");
                    response.headers().set(HttpHeaderNames.CONTENT_LENGTH, response.content().readableBytes());
                    ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
                    return;
                }
            }
            super.channelRead(ctx, msg);
        }
    }

    // ---- portal ----

    /** An answer: the HTTP status and its JSON body. */
    static class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    static class Refusal extends Exception {
        final Reply reply;

        Refusal(int status, String appCode, String message) {
            super(message);
            reply = new Reply(status, new JSONObject(map("Details", new JSONObject(map("appCode", appCode, "appCodeMessage", message)))));
        }
    }

    private void handlePortal(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.startsWith(API)) throw new Refusal(404, NOT_FOUND, "Not found");
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            if (exchange.getRequestMethod().equals("POST")) {
                params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            }
            synchronized (this) {
                reply = route(path.substring(API.length()), authenticate(exchange), params);
            }
        } catch (Refusal refusal) {
            reply = refusal.reply;
        } catch (RuntimeException | JSONException e) {
            reply = new Refusal(400, INVALID, "Invalid request: " + e.getMessage()).reply;
        }
        byte[] bytes = reply.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Account authenticate(HttpExchange exchange) throws Refusal {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("Basic ")) {
            String credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
            int colon = credentials.indexOf(':');
            Account account = colon < 0 ? null : accounts.get(credentials.substring(0, colon));
            if (account != null && account.password.equals(credentials.substring(colon + 1))) {
                return account;
            }
        }
        throw new Refusal(401, UNAUTHORIZED, "Invalid Username or Password");
    }

    private Reply route(String call, Account account, Map<String, String> params) throws Refusal, JSONException {
        if (call.equals("balance")) return balance(account);
        if (call.startsWith("otp/")) return call.equals("otp/verify") ? verifyOtp(params) : sendOtp(call.substring(4));
        if (call.equals("myuser/chgpwd")) return changePassword(params);
        if (call.equals("phone/update")) {
            account.pushToken = required(params, "tokenid");
            return details(map());
        }
        if (call.equals("announcements")) return list("announcements", seed.getJSONArray("announcements"));
        if (call.startsWith("content/")) {
            String body = seed.getJSONObject("articles").optString(call.substring(8), null);
            if (body == null) throw new Refusal(404, NOT_FOUND, "No such article");
            return list("article", new JSONObject(map("article_body", body)));
        }
        if (call.equals("products")) return list("Products", seed.getJSONArray("products"));
        if (call.equals("unfillpo")) return list("UnfulfilledPO", unfulfilledPOs(params));
        if (call.equals("purchase/") || call.equals("sales/")) return spotOrder(account, call.equals("purchase/"), params);
        if (call.equals("ask/verify") || call.equals("bid/verify")) return details(futureOrder(account, call.startsWith("ask"), params, false));
        if (call.equals("ask") || call.equals("bid")) return details(futureOrder(account, call.equals("ask"), params, true));
        if (call.startsWith("tradebook/")) return list("TradeBook", book(account.spotOrders, Integer.parseInt(call.substring(10))));
        if (call.startsWith("tradebookfuture/")) return list("TradeBook", book(account.futureOrders, Integer.parseInt(call.substring(16))));
        throw new Refusal(404, NOT_FOUND, "Not found: " + call);
    }

    /** {"ResponseData": {"Details": {appCode 1000, ...}}} */
    private static Reply details(Map<String, Object> fields) {
        fields.put("appCode", OK);
        return new Reply(200, new JSONObject(map("ResponseData", new JSONObject(map("Details", new JSONObject(fields))))));
    }

    /** {"ResponseData": [{"Details": {appCode 1000}}, {key: value, ...}]} */
    private static Reply list(Object... keysAndValues) {
        JSONArray data = new JSONArray();
        data.put(new JSONObject(map("Details", new JSONObject(map("appCode", OK)))));
        data.put(new JSONObject(map(keysAndValues)));
        return new Reply(200, new JSONObject(map("ResponseData", data)));
    }

    private Reply balance(Account account) throws JSONException {
        resetDay(account);
        JSONObject limits = account.limits;
        JSONObject balance = new JSONObject(map(
                "daily_buy_limit", fmt(limits.getDouble("daily_buy_limit"), 3),
                "buy_click_min", fmt(limits.getDouble("buy_click_min"), 3),
                "buy_click_max", fmt(limits.getDouble("buy_click_max"), 3),
                "bal_daily_buy", fmt(limits.getDouble("daily_buy_limit") - account.usedBuy, 3),
                "daily_sell_limit", fmt(limits.getDouble("daily_sell_limit"), 3),
                "sell_click_min", fmt(limits.getDouble("sell_click_min"), 3),
                "sell_click_max", fmt(limits.getDouble("sell_click_max"), 3),
                "bal_daily_sell", fmt(limits.getDouble("daily_sell_limit") - account.usedSell, 3)));
        return list("BalanceDetails", balance, "UserDetails", new JSONObject(map("image_url", account.imageUrl)));
    }

    private Account registered(String screenName) throws Refusal {
        Account account = screenName.isEmpty() ? null : accounts.get(screenName);
        if (account == null) throw new Refusal(404, NOT_FOUND, "The screen name " + screenName + " is not registered.");
        return account;
    }

    private Reply sendOtp(String screenName) throws Refusal {
        Account account = registered(screenName);
        long now = System.currentTimeMillis();
        account.otp = String.format(Locale.US, "%06d", random.nextInt(1_000_000));
        account.otpExpiry = now + OTP_VALIDITY;
        account.otpVerified = false;
        System.out.println("SMS to " + screenName + ": your GTP OTP is " + account.otp);
        return details(map("otp_timestamp", String.valueOf(now), "otp_expiry", String.valueOf(account.otpExpiry), "otp_val", "******"));
    }

    private Reply verifyOtp(Map<String, String> params) throws Refusal {
        Account account = registered(required(params, "screenname"));
        if (account.otp == null || System.currentTimeMillis() > account.otpExpiry) {
            throw new Refusal(400, INVALID, "The OTP has expired. Please request a new one.");
        }
        if (!account.otp.equals(params.get("otp_val"))) throw new Refusal(400, INVALID, "Invalid OTP");
        account.otp = null;
        account.otpVerified = true;
        return details(map());
    }

    private Reply changePassword(Map<String, String> params) throws Refusal {
        Account account = registered(required(params, "screenName"));
        if (!account.otpVerified) throw new Refusal(403, INVALID, "Please verify the OTP first.");
        String password = required(params, "password1");
        if (!password.equals(params.get("password2"))) throw new Refusal(400, INVALID, "The passwords do not match.");
        account.password = password;
        account.otpVerified = false;
        return details(map());
    }

    private JSONObject product(String prodId) throws Refusal, JSONException {
        JSONArray products = seed.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("prod_id").equals(prodId)) return products.getJSONObject(i);
        }
        throw new Refusal(404, NOT_FOUND, "No such product");
    }

    private void resetDay(Account account) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        if (!today.equals(account.usedDay)) {
            account.usedDay = today;
            account.usedBuy = 0;
            account.usedSell = 0;
        }
    }

    private void useBalance(Account account, boolean isBuy, double weight) {
        resetDay(account);
        if (isBuy) account.usedBuy += weight;
        else account.usedSell += weight;
    }

    /** Refuses a weight outside the account's per-transaction range or past today's balance. */
    private void checkLimits(Account account, boolean isBuy, double weight) throws Refusal, JSONException {
        resetDay(account);
        String side = isBuy ? "buy" : "sell";
        String code = isBuy ? DISALLOW_PURCHASE : DISALLOW_SELL;
        if (!tradeOpen) throw new Refusal(403, code, "Trading is closed.");
        double min = account.limits.getDouble(side + "_click_min"), max = account.limits.getDouble(side + "_click_max");
        if (weight < min || weight > max) {
            throw new Refusal(403, code, "Each " + side + " must be between " + fmt(min, 3) + "g and " + fmt(max, 3) + "g.");
        }
        double left = account.limits.getDouble("daily_" + side + "_limit") - (isBuy ? account.usedBuy : account.usedSell);
        if (weight > left + 1e-9) {
            throw new Refusal(403, code, "Your daily " + side + " limit is reached: " + fmt(left, 3) + "g left today.");
        }
    }

    /** {weight, amount} of an order booked at pricePerGram, by weight or by amount. */
    private static double[] weightAndAmount(Map<String, String> params, double pricePerGram) throws Refusal {
        boolean byWeight = required(params, "bookmethod").equals("weight");
        double value = Double.parseDouble(required(params, byWeight ? "total_weight" : "total_amount"));
        if (value <= 0) throw new Refusal(400, INVALID, "Please enter a " + (byWeight ? "weight" : "value") + " above zero.");
        return byWeight ? new double[]{value, round(value * pricePerGram, 2)} : new double[]{round(value / pricePerGram, 3), value};
    }

    private Reply spotOrder(Account account, boolean isBuy, Map<String, String> params) throws Refusal, JSONException {
        double[] tick = ticks.get(required(params, "price_id"));
        if (tick == null || System.currentTimeMillis() - tick[0] > MINUTE) {
            throw new Refusal(400, PRICE_EXPIRED, "The price has expired. Please confirm again.");
        }
        JSONObject product = product(required(params, "prod_id"));
        double price = isBuy ? tick[1] + product.getDouble("refine_fee") : tick[2] - product.getDouble("premium_fee");
        double[] order = weightAndAmount(params, price);
        checkLimits(account, isBuy, order[0]);
        useBalance(account, isBuy, order[0]);
        account.spotOrders.add(order(isBuy, "Spot", "Matched", price, order, product, params));
        return details(map("final_amount", fmt(order[1], 2), "final_weight", fmt(order[0], 3), "final_ace_price", fmt(price, 3)));
    }

    /** Verifies an ask (buy) or bid (sell) and, when place is set, queues it until a tick reaches its price. */
    private Map<String, Object> futureOrder(Account account, boolean isAsk, Map<String, String> params, boolean place) throws Refusal, JSONException {
        JSONObject product = product(required(params, "prod_id"));
        double price = Double.parseDouble(required(params, isAsk ? "ask_price" : "bid_price"));
        if (price <= 0) throw new Refusal(400, INVALID, "Please enter a price above zero.");
        double fee = product.getDouble(isAsk ? "refine_fee" : "premium_fee");
        double finalPrice = isAsk ? price + fee : price - fee;
        double[] order = weightAndAmount(params, finalPrice);
        checkLimits(account, isAsk, order[0]);
        if (place) {
            account.futureOrders.add(order(isAsk, "Future", "Queued", price, order, product, params));
            return map();
        }
        String side = isAsk ? "ask" : "bid";
        return map("xau_weight", fmt(order[0], 3), "total_est_value", fmt(order[1], 2),
                isAsk ? "refine_fee" : "premium_fee", fmt(fee, 3),
                "matching_" + side + "_price", fmt(price, 3), "final_" + side + "_price", fmt(finalPrice, 3));
    }

    private JSONObject order(boolean isBuy, String type, String status, double price, double[] order, JSONObject product, Map<String, String> params) throws JSONException {
        int number = nextOrder++;
        return new JSONObject(map("createDate", String.valueOf(System.currentTimeMillis()),
                "orderId", type.charAt(0) + String.valueOf(10000 + number), "orderNumber", "GTP-" + type.toUpperCase(Locale.US) + "-" + number,
                "price", fmt(price, 3), "bookByLabel", params.get("bookmethod").equals("weight") ? "By Weight" : "By Value",
                "weight", fmt(order[0], 3), "productName", product.getString("prod_name"),
                "customerOrderType", isBuy ? "Buy" : "Sell", "orderType", type, "statusLabel", status, "grossTotal", fmt(order[1], 2)));
    }

    private static JSONArray book(List<JSONObject> orders, int days) throws JSONException {
        long from = System.currentTimeMillis() - days * DAY;
        JSONArray result = new JSONArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (Long.parseLong(orders.get(i).getString("createDate")) >= from) result.put(orders.get(i));
        }
        return result;
    }

    private JSONArray unfulfilledPOs(Map<String, String> params) throws JSONException {
        String products = params.getOrDefault("products", "");
        boolean jList = "1".equals(params.get("j_list")), bList = "1".equals(params.get("b_list"));
        String start = params.getOrDefault("start_date", ""), end = params.getOrDefault("end_date", "");
        int aging = Integer.parseInt(params.getOrDefault("aging", "0"));
        int[][] agingDays = {{0, Integer.MAX_VALUE}, {0, 30}, {31, 60}, {61, 90}, {91, Integer.MAX_VALUE}};
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject po : purchaseOrders) {
            int age = po.getInt("age_days");
            String date = format.format(new Date(System.currentTimeMillis() - age * DAY));
            String list = po.getString("list");
            if (!products.isEmpty() && !("," + products + ",").contains("," + po.getString("product") + ",")) continue;
            if ((jList || bList) && !((jList && list.equals("J")) || (bList && list.equals("B")))) continue;
            if ((!start.isEmpty() && date.compareTo(start) < 0) || (!end.isEmpty() && date.compareTo(end) > 0)) continue;
            if (age < agingDays[aging][0] || age > agingDays[aging][1]) continue;
            double qty = po.getDouble("po_qty"), unitPrice = po.getDouble("unit_price");
            double amount = qty * unitPrice, gst = amount * seed.getJSONObject("price").getDouble("gst_percent") / 100;
            result.add(new JSONObject(map("po_no", po.getString("po_no"), "po_date", date, "vendor_code", po.getString("vendor_code"),
                    "product", po.getString("product"), "po_qty", fmt(qty, 3), "unfulfill_qty_1", fmt(po.getDouble("unfulfill_qty_1"), 3),
                    "draft_grn_qty_2", fmt(po.getDouble("draft_grn_qty_2"), 3),
                    "balance_1_2", fmt(po.getDouble("unfulfill_qty_1") - po.getDouble("draft_grn_qty_2"), 3),
                    "unit_price", fmt(unitPrice, 2), "po_amount", fmt(amount, 2), "po_gst", fmt(gst, 2), "po_total", fmt(amount + gst, 2),
                    "grn_ref", po.getString("grn_ref"), "gtp_booking_no", po.getString("gtp_booking_no"))));
        }
        // the app's sorts: 1 high to low, 2 low to high, 0 none; PO qty first, then unfulfill qty, then balance
        Comparator<JSONObject> order = (a, b) -> 0;
        String[][] sorts = {{"sort_po", "po_qty"}, {"sort_unfulfill", "unfulfill_qty_1"}, {"sort_balance", "balance_1_2"}};
        for (String[] sort : sorts) {
            String direction = params.getOrDefault(sort[0], "0");
            if (direction.equals("0")) continue;
            Comparator<JSONObject> byField = Comparator.comparingDouble(po -> po.optDouble(sort[1]));
            order = order.thenComparing(direction.equals("1") ? byField.reversed() : byField);
        }
        result.sort(order);
        return new JSONArray(result);
    }

    // ---- small helpers ----

    static String required(Map<String, String> params, String key) throws Refusal {
        String value = params.get(key);
        if (value == null || value.isEmpty()) throw new Refusal(400, INVALID, "Missing " + key);
        return value;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static double round(double value, int decimals) {
        double scale = Math.pow(10, decimals);
        return Math.round(value * scale) / scale;
    }

    static String fmt(double value, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }
}
