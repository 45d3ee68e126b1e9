/*
 * Stand-in for the scope device (the real device is hardware and is not rebuilt): a small server
 * on loopback that keeps its settings, profiles, reticle and media folder as state, applies the
 * app's commands and serves the media files. It runs by itself (main) or inside a test.
 *
 * Commands: TCP port 7878, one JSON object each way ({"msg_id":N,"token":T[,"type":K][,"param":P]}
 * in, {"rval":R,"msg_id":N,...} out, the connection closed after the reply). rval 0 is OK; -4 a
 * wrong token, -9 an unknown command, -14 a bad param, -23 no SD card.
 *
 *   msg   what                                    param in              reply
 *   2     set one value by key ("type"), e.g.     the value             -
 *         "date" (yyyy/MM/dd) or "time"
 *   3     all settings                            -, get_profiles,      "param":[{"key":"value"},...]
 *                                                 thermal
 *   11    device info (detection)                 -                     model, fw_ver, region
 *   257   start session                           -                     param: the token
 *   259   start the viewfinder (stream)           -                     -
 *   260   stop the viewfinder                     -                     -
 *   1282  list media ("<folder> -D")              folder and flags      "listing":[{"NAME":"fps|size|duration"}];
 *         (only /tmp/fuse_d/DCIM/100MEDIA/)                             -23 without SD, -14 another folder
 *   2054  reticle shape and colour                colour digit+shape    -
 *   2089  reticle state                           -                     "param":[...] reticle keys
 *   2091  move the reticle one step              up, down, left, right param: "x,y"
 *   2092  save the reticle position               -                     param: "x,y"
 *   2093  reset the reticle to the saved one      -                     param: "x,y"
 *   2096  reticle adjustment on                   -                     -
 *   2097  reticle adjustment off                  -                     -
 *   2181  device and SD state                     -                     rval 0, or -23 without SD
 *   2203  set the active profile                  index 0 to 5          -
 *   2071 2073 2115 2176 2177 2192 2193 2194 2199 2206 2220 2324: set that settings row's key.
 *
 * Reticle, as the app reads it: reticle_x/y is the reticle centre's offset in display pixels from
 * the centre of the crop window, crop_x/y the crop window centre's offset from the display centre
 * (0 at zoom 65536, i.e. 1x), reticle_abs_x/y the reticle centre in display pixels. The display
 * (display_w x display_h) is 4:3 for the models the app draws as 4:3, else 16:9.
 *
 * Media: HTTP GET /DCIM/100MEDIA/<name> on port 80 (settable) serves the media folder's files.
 */
package com.braravia.standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ScopeDevice implements Closeable {
    public static final String MEDIA_PATH = "/DCIM/100MEDIA/";
    private static final String[] THERMAL_KEYS = {"sensor_type"};
    private static final String[] RETICLE_KEYS = {"reticle_x", "reticle_y", "reticle_abs_x", "reticle_abs_y", "crop_x",
            "crop_y", "zoom", "zoom_vf", "compass", "h_angle", "v_angle"};
    private static final Map<Integer, String> ROW_KEYS = new HashMap<>();

    static {
        String[] rows = {"2177:setup_units", "2220:remote_kb", "2115:geotag", "2176:gps", "2073:lens_mode",
                "2071:zoom_mode", "2324:mil_dot_interval", "2192:rav_mode", "2193:rav_before", "2194:rav_after",
                "2199:sleep_mode", "2206:sleep_time"};
        for (String row : rows) ROW_KEYS.put(Integer.parseInt(row.split(":")[0]), row.split(":")[1]);
    }

    /** Everything the all-settings reply reports, in its order. */
    public final Map<String, String> settings = new LinkedHashMap<>();
    public final String[] profiles = {"Deer_100", "Boar_200", "Fox_300", "", "", ""};
    public volatile int activeProfile = 0;
    public volatile String model;
    public volatile String region = "en";
    public volatile boolean sdCard = true;
    public volatile boolean streaming = false;
    public volatile boolean reticleAdjust = false;
    public final File mediaFolder;
    private final int commandPort;
    private final int httpPort;
    private ServerSocket commandSocket;
    private HttpServer httpServer;
    private Thread commandThread;
    private int token = 0;
    private int savedX, savedY;

    public ScopeDevice(String model, File mediaFolder, int commandPort, int httpPort) {
        this.model = model;
        this.mediaFolder = mediaFolder;
        this.commandPort = commandPort;
        this.httpPort = httpPort;
        int height = Arrays.asList("thor", "THOR4", "binoxt", "OTS4T").contains(model) ? 960 : 720;
        String[] initial = {"setup_units=metric", "remote_kb=left", "gps=on", "lens_mode=8", "zoom_mode=digital",
                "time_format=24h", "mil_dot_units=mil", "mil_dot_interval=2", "geotag=off", "video_quality=1080p30fps",
                "rav_mode=off", "rav_before=10", "rav_after=10", "sleep_mode=off", "sleep_time=5", "fw_ver=000.000.8.450",
                "sensor_type=640", "wind_vel=3.5", "wind_dir=90", "humidity=40", "pressure=750.00", "altitude=120.00",
                "temperature=15.00", "blsc=on", "display_w=1280", "display_h=" + height, "reticle_w=480", "reticle_h=480",
                "reticle_step=5", "reticle_type=31", "show_reticle=on", "reticle_x=0", "reticle_y=0",
                "reticle_abs_x=640", "reticle_abs_y=" + height / 2, "crop_x=0", "crop_y=0", "zoom=65536", "zoom_vf=1.0x",
                "compass=90", "h_angle=0", "v_angle=0"};
        for (String entry : initial) settings.put(entry.split("=")[0], entry.split("=", 2)[1]);
    }

    public synchronized ScopeDevice start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        commandSocket = new ServerSocket(commandPort, 16, loopback);
        commandThread = new Thread(this::serveCommands, "scope-device");
        commandThread.setDaemon(true);
        commandThread.start();
        httpServer = HttpServer.create(new InetSocketAddress(loopback, httpPort), 16);
        httpServer.createContext(MEDIA_PATH, exchange -> {
            File file = new File(mediaFolder, exchange.getRequestURI().getPath().substring(MEDIA_PATH.length()));
            if (!file.isFile() || !file.getParentFile().equals(mediaFolder)) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            }
            exchange.close();
        });
        httpServer.start();
        return this;
    }

    @Override
    public void close() throws IOException {
        if (httpServer != null) httpServer.stop(0);
        if (commandSocket != null) commandSocket.close();
        try {
            if (commandThread != null) commandThread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void serveCommands() {
        while (!commandSocket.isClosed()) {
            try (Socket socket = commandSocket.accept()) {
                socket.setSoTimeout(5000);
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream request = new ByteArrayOutputStream();
                byte[] data = new byte[4096];
                int count;
                while ((count = in.read(data)) != -1) request.write(data, 0, count);
                String reply = handle(request.toString("UTF-8"));
                socket.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                if (!commandSocket.isClosed()) e.printStackTrace();
            }
        }
    }

    /** Applies one request to the state and returns the reply. */
    public synchronized String handle(String requestText) {
        try {
            JSONObject request = new JSONObject(requestText);
            int msgId = request.getInt("msg_id");
            String param = request.optString("param", null);
            JSONObject reply = new JSONObject().put("msg_id", msgId).put("rval", 0);
            if (msgId != 257 && request.optInt("token", -1) != token) return reply.put("rval", -4).toString();
            switch (msgId) {
                case 257:
                    token++;
                    return reply.put("param", String.valueOf(token)).toString();
                case 11:
                    return reply.put("model", model).put("fw_ver", settings.get("fw_ver")).put("region", region).toString();
                case 3:
                    return reply.put("param", settingsList(param)).toString();
                case 2:
                    String key = request.optString("type");
                    if (key.isEmpty() || param == null) return reply.put("rval", -14).toString();
                    settings.put(key, param);
                    return reply.toString();
                case 259:
                    streaming = true;
                    return reply.toString();
                case 260:
                    streaming = false;
                    return reply.toString();
                case 1282:
                    if (!sdCard) return reply.put("rval", -23).toString();
                    if (param == null || !param.split(" ")[0].equals("/tmp/fuse_d" + MEDIA_PATH)) return reply.put("rval", -14).toString();
                    return reply.put("listing", listing()).toString();
                case 2054:
                    if (param == null || !param.matches("[1-7][1-9]")) return reply.put("rval", -14).toString();
                    settings.put("reticle_type", param);
                    return reply.toString();
                case 2089:
                    return reply.put("param", list(RETICLE_KEYS)).toString();
                case 2091:
                    return move(reply, param);
                case 2092:
                    savedX = number("reticle_x");
                    savedY = number("reticle_y");
                    return reply.put("param", savedX + "," + savedY).toString();
                case 2093:
                    setReticle(savedX, savedY);
                    return reply.put("param", savedX + "," + savedY).toString();
                case 2096:
                    reticleAdjust = true;
                    return reply.toString();
                case 2097:
                    reticleAdjust = false;
                    return reply.toString();
                case 2181:
                    return reply.put("rval", sdCard ? 0 : -23).toString();
                case 2203:
                    try {
                        int index = Integer.parseInt(param);
                        if (index < 0 || index >= profiles.length || profiles[index].isEmpty()) throw new NumberFormatException();
                        activeProfile = index;
                        return reply.toString();
                    } catch (NumberFormatException e) {
                        return reply.put("rval", -14).toString();
                    }
                default:
                    String rowKey = ROW_KEYS.get(msgId);
                    if (rowKey == null) return reply.put("rval", -9).toString();
                    if (param == null) return reply.put("rval", -14).toString();
                    settings.put(rowKey, param);
                    return reply.toString();
            }
        } catch (JSONException e) {
            return "{\"rval\":-1}";
        }
    }

    private JSONArray settingsList(String argument) throws JSONException {
        if ("get_profiles".equals(argument)) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < profiles.length; i++) list.put(new JSONObject().put("Profile" + (i + 1), profiles[i]));
            list.put(new JSONObject().put("active", String.valueOf(activeProfile)));
            return list.put(new JSONObject().put("setup_units", settings.get("setup_units")));
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> entry : settings.entrySet()) {
            if ("thermal".equals(argument) || !Arrays.asList(THERMAL_KEYS).contains(entry.getKey())) {
                list.put(new JSONObject().put(entry.getKey(), entry.getValue()));
            }
        }
        return list;
    }

    private JSONArray list(String[] keys) throws JSONException {
        JSONArray list = new JSONArray();
        for (String key : keys) list.put(new JSONObject().put(key, settings.get(key)));
        return list;
    }

    private JSONArray listing() throws JSONException {
        JSONArray list = new JSONArray();
        File[] files = mediaFolder.listFiles(File::isFile);
        if (files == null) return list;
        Arrays.sort(files);
        for (File file : files) {
            boolean video = file.getName().toLowerCase().endsWith(".mp4") || file.getName().toLowerCase().endsWith(".mov");
            list.put(new JSONObject().put(file.getName(), (video ? 30 : 0) + "|" + file.length() + "|0"));
        }
        return list;
    }

    private String move(JSONObject reply, String direction) throws JSONException {
        int step = number("reticle_step");
        int x = number("reticle_x");
        int y = number("reticle_y");
        if ("up".equals(direction)) y -= step;
        else if ("down".equals(direction)) y += step;
        else if ("left".equals(direction)) x -= step;
        else if ("right".equals(direction)) x += step;
        else return reply.put("rval", -14).toString();
        setReticle(x, y);
        return reply.put("param", x + "," + y).toString();
    }

    private void setReticle(int x, int y) {
        settings.put("reticle_x", String.valueOf(x));
        settings.put("reticle_y", String.valueOf(y));
        settings.put("reticle_abs_x", String.valueOf(number("display_w") / 2 + x));
        settings.put("reticle_abs_y", String.valueOf(number("display_h") / 2 + y));
    }

    public synchronized int number(String key) {
        return Integer.parseInt(settings.get(key));
    }

    public synchronized String get(String key) {
        return settings.get(key);
    }

    public synchronized void set(String key, String value) {
        settings.put(key, value);
    }

    /** Runs the device by itself: [model] [media folder] [command port] [http port]. */
    public static void main(String[] args) throws Exception {
        String model = args.length > 0 ? args[0] : "xsight2";
        File media = new File(args.length > 1 ? args[1] : "media");
        media.mkdirs();
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 7878;
        int http = args.length > 3 ? Integer.parseInt(args[3]) : 80;
        new ScopeDevice(model, media, port, http).start();
        System.out.println("scope device " + model + " on 127.0.0.1:" + port + ", media " + media.getAbsolutePath() + " on port " + http);
        Thread.currentThread().join();
    }
}
