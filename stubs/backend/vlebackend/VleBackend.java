/*
 * A small working replacement for the VLE app's backend (the app's API, the CAT content API and
 * the image folders), for running and testing the app on this machine.
 *
 * - Start it from the repository root: java stubs/backend/vlebackend/VleBackend.java [port]
 *   Without a port it listens on the port of server_base_url in src/main/res/values/urls.xml.
 * - It listens on 127.0.0.1 and answers /api/<path> (server_base_url), /cat/<path>
 *   (server_cat_url), /images/products|merchandise|news/<name> (placeholder images) and
 *   GET /outbox (the SMS messages "sent", one a line).
 * - Its state lives in memory, loaded at start from stubs/backend/seed.txt (or the file named by
 *   the system property vle.seed): what the app sends is kept there and the lists are answered
 *   from it.
 * - Plain JDK only (com.sun.net.httpserver, javax.imageio); the JSON is written by hand.
 * - Tests start it in-process: VleBackend.start(port) ... stop().
 */
package vlebackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VleBackend {

    /** The app's server date format (RawData.dateFormatServerDateTimeNew), English AM/PM. */
    static final String SERVER_DATE = "yyyy/MM/dd hh:mm:ss.SSS a";
    static final DateTimeFormatter SERVER_FMT = new DateTimeFormatterBuilder().parseCaseInsensitive()
            .appendPattern(SERVER_DATE).toFormatter(Locale.ENGLISH);
    /** The app's user date format (RawData.dateFormatUser), used where a date is shown as sent. */
    static final DateTimeFormatter USER_FMT = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);

    static final String DEFAULT_SEED = "stubs/backend/seed.txt";
    static final String URLS_XML = "src/main/res/values/urls.xml";

    private final HttpServer server;
    private final ExecutorService executor;
    /** All tables: name -> rows (each row field -> value, all strings). */
    private final Map<String, List<Map<String, String>>> db = new LinkedHashMap<>();
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private final List<String> outbox = new ArrayList<>();
    /** ContactID of an account -> its latest OTP. */
    private final Map<String, String> otps = new HashMap<>();
    /** SparePartReqID -> photos uploaded for it. */
    private final Map<String, List<Photo>> photos = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private volatile String buildVersion;
    private volatile boolean logRequests;

    // ------------------------------------------------------------------ public API

    /** Binds 127.0.0.1:port (0 = any free port) with a fresh state loaded from the seed file. */
    public static VleBackend start(int port) throws IOException {
        return new VleBackend(port);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The port it listens on (useful after start(0)). */
    public int port() {
        return server.getAddress().getPort();
    }

    /** The port of server_base_url in src/main/res/values/urls.xml (relative to the working directory). */
    public static int portFromAppStrings() {
        Path p = Path.of(URLS_XML);
        try {
            String xml = Files.readString(p, StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("name=\"server_base_url\"[^>]*>([^<]+)<").matcher(xml);
            if (!m.find()) throw new IllegalStateException("no server_base_url in " + p.toAbsolutePath());
            URI uri = URI.create(m.group(1).trim());
            return uri.getPort() > 0 ? uri.getPort() : ("https".equals(uri.getScheme()) ? 443 : 80);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + p.toAbsolutePath() + ": " + e.getMessage(), e);
        }
    }

    /** The SMS messages sent so far, each "mobile: text". */
    public List<String> outbox() {
        synchronized (this) {
            return new ArrayList<>(outbox);
        }
    }

    /** The version that login answers as BuildVersion (default: the seed's BuildVersion setting). */
    public void setBuildVersion(String v) {
        buildVersion = v;
    }

    /** The part requests stored, each with its fields plus PhotoCount and PhotoBytes (sizes, comma-separated). */
    public List<Map<String, String>> partRequests() {
        synchronized (this) {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> r : table("partrequest")) {
                Map<String, String> copy = new LinkedHashMap<>(r);
                List<Photo> ps = photos.getOrDefault(r.get("SparePartReqID"), List.of());
                copy.put("PhotoCount", String.valueOf(ps.size()));
                StringBuilder sizes = new StringBuilder();
                for (Photo ph : ps) sizes.append(sizes.length() == 0 ? "" : ",").append(ph.bytes.length);
                copy.put("PhotoBytes", sizes.toString());
                out.add(copy);
            }
            return out;
        }
    }

    /** A copy of the rows of one stored table (account, customer, contact, lead, machine, bank, ...). */
    public List<Map<String, String>> rows(String tableName) {
        synchronized (this) {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> r : table(tableName)) out.add(new LinkedHashMap<>(r));
            return out;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : portFromAppStrings();
        VleBackend b = start(port);
        b.logRequests = true;
        String base = "http://127.0.0.1:" + b.port() + "/";
        System.out.println("VLE backend replacement running at " + base);
        System.out.println("  app API:  " + base + "api/   CAT API: " + base + "cat/");
        System.out.println("  images:   " + base + "images/products|merchandise|news/<name>");
        System.out.println("  SMS outbox: GET " + base + "outbox   (Ctrl+C stops it)");
    }

    // ------------------------------------------------------------------ set-up

    private VleBackend(int port) throws IOException {
        loadSeed(Path.of(System.getProperty("vle.seed", DEFAULT_SEED)));
        buildVersion = settings.getOrDefault("BuildVersion", "1.0");
        registerRoutes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    private void loadSeed(Path file) throws IOException {
        if (!Files.exists(file)) throw new IOException("seed file not found: " + file.toAbsolutePath());
        int lineNo = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            lineNo++;
            String t = line.strip();
            if (t.isEmpty() || t.startsWith("#")) continue;
            List<String> cells = splitCells(t);
            String name = cells.get(0).trim();
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 1; i < cells.size(); i++) {
                String c = cells.get(i);
                int eq = c.indexOf('=');
                if (eq < 0) throw new IOException(file + ":" + lineNo + ": cell without '=': " + c);
                row.put(c.substring(0, eq).trim(), c.substring(eq + 1));
            }
            if (name.equals("setting")) settings.putAll(row);
            else table(name).add(row);
        }
    }

    /** Splits a seed line on unescaped '|' and resolves \|, \n and \\. */
    private static List<String> splitCells(String line) {
        List<String> cells = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);
            if (ch == '\\' && i + 1 < line.length()) {
                char n = line.charAt(++i);
                cur.append(n == 'n' ? '\n' : n);
            } else if (ch == '|') {
                cells.add(cur.toString());
                cur.setLength(0);
            } else cur.append(ch);
        }
        cells.add(cur.toString());
        return cells;
    }

    private void registerRoutes() {
        // login, registration, passwords
        api("EmitraLoginOTP", this::sendLoginOtp);
        api("GetEmitraOTPLogin", this::login);
        api("EmitraRegisterData", this::register);
        api("EmitraForgotPassword", this::forgotPassword);
        api("EmitraResetPassword", this::resetPassword);
        api("ChangePassword", this::changePassword);
        api("GetStates", this::getStates);
        api("GetDistrictList", this::getDistrictList);
        // master data for GetDataset
        api("GetEquipmentData", this::getEquipmentData);
        api("GetStateMaster", this::getStateMaster);
        keyValue("GetPurchaseTimeline", "purchasetimeline", "PurchaseTimelineID", "Title");
        keyValue("GetCampaigns", "campaign", "CampaignID", "Campaign");
        keyValue("GetLeadSources", "leadsource", "LeadSourceID", "LeadSource");
        keyValue("GetLeadTypeMaster", "leadtype", "LeadTypeID", "LeadType");
        keyValue("GetDepartments", "department", "DepartmentID", "Department");
        keyValue("GetFunctionOfPartner", "fop", "FOPID", "FOP");
        keyValue("GetKeepAllocated", "keepallocated", "KeepAllocatedID", "Title");
        keyValue("GetLeadCategory", "leadcategory", "LeadCategoryID", "LeadCategory");
        // Volley lists of the create-lead screen
        api("GetCategoryMaster", this::getCategoryMaster);
        api("GetProducts", this::getProducts);
        api("GetModelMaster", this::getModelMaster);
        api("GetLeadTypes", this::getLeadTypes);
        // news
        api("GetVLEBroadcast", this::getNews);
        // leads
        api("GetVLEReferenceLead", this::getLeads);
        api("InsertCustomer", this::insertCustomer);
        api("InsertContact", this::insertContact);
        api("CreateVLELead", this::createLead);
        api("GetLeadTimeLine", this::getLeadTimeline);
        api("GetReferenceLeadTimeline", this::getReferenceLeadTimeline);
        // dashboard counts and rewards
        api("GetEmitraDashboardDate", r -> dropdown("period", "EmitraDashboardDropdown"));
        api("EmitraDashboardCount", this::dashboardCount);
        api("GetVLEDateFollowUpDD", r -> dropdown("period", "VLEFollowUpNameDropdown"));
        api("GetVLEPaidStatusDD", r -> dropdown("paidstatus", "VLEPaidNameDropdown"));
        api("GetVLERewardData", this::rewards);
        // bank details
        api("GetVLEBankData", this::getBank);
        api("CreateVLEBankData", this::saveBank);
        // machines
        api("GetCustomersCatMachines", r -> machines(r, true));
        api("GetCustomersOtherMachines", r -> machines(r, false));
        api("CreateCustomerMachine", this::createMachine);
        // part requests
        api("CreateSparePartReq", this::createPartRequest);
        api("UploadSparePartPhoto", this::uploadPartPhoto);
        // CAT content API
        routes.put("/cat/GetCatLocations", r -> obj("status", "1", "CatLocationsList",
                list(table("catlocation"), row -> pick(row, "catLocationID:i", "location", "details"))));
        routes.put("/cat/GetCatProducts", r -> obj("status", "1", "CatProductsList",
                list(table("catproduct"), row -> pick(row, "catProductID:i", "product", "model",
                        "specifications", "features", "image", "VideoLink", "SpecialOffer"))));
        routes.put("/cat/GetCatMerchandise", r -> obj("status", "1", "CatMerchandiseID",
                list(table("merchandise"), row -> pick(row, "CatMerchandiseID:i", "category", "code",
                        "description", "price", "image"))));
    }

    private void api(String name, Function<Req, Object> f) {
        routes.put("/api/" + name, f);
    }

    private void keyValue(String path, String tableName, String idCol, String nameCol) {
        api(path, r -> {
            // the lead-type load sends "dateToken" (lower-case); the others "DateToken"
            String token = r.has("DateToken") ? r.p("DateToken") : r.p("dateToken");
            return obj("Status", "1", "List", list(after(table(tableName), token),
                    row -> pick(row, idCol + ":i", nameCol, "IsActive:i", "WhenModified")));
        });
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals("/outbox") || path.equals("/outbox/")) {
                StringBuilder sb = new StringBuilder();
                for (String m : outbox()) sb.append(m.replace("\n", " ")).append('\n');
                send(ex, 200, "text/plain; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/images/")) {
                serveImage(ex, path);
                return;
            }
            Function<Req, Object> route = routes.get(path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
            if (route == null) {
                log(method + " " + path + " -> 404");
                send(ex, 404, "text/plain; charset=utf-8", ("Not found: " + path + "\n").getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req req = Req.parse(ex, body);
            Object answer;
            synchronized (this) {
                answer = route.apply(req);
            }
            String json = toJson(answer);
            log(method + " " + path + " " + req.params + " -> " + (json.length() > 300 ? json.substring(0, 300) + "..." : json));
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", ("Server error: " + e + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : bytes.length);
        if (!head) ex.getResponseBody().write(bytes);
        ex.close();
    }

    private void log(String s) {
        if (logRequests) System.out.println(s);
    }

    /** The request's parameters (query string, form body, multipart text parts) and files. */
    static final class Req {
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Photo> files = new LinkedHashMap<>();

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        boolean has(String name) {
            return params.containsKey(name);
        }

        static Req parse(HttpExchange ex, byte[] body) {
            Req r = new Req();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) parseForm(q, r.params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
            if (lower.startsWith("multipart/form-data")) {
                Matcher m = Pattern.compile("boundary=(\"?)([^\";]+)\\1").matcher(type);
                if (m.find()) parseMultipart(body, m.group(2), r);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), r.params);
            }
            return r;
        }

        static void parseForm(String s, Map<String, String> into) {
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                } catch (IllegalArgumentException bad) {
                    into.put(k, v);
                }
            }
        }

        /** multipart/form-data by hand: text parts become params, parts with a filename become files. */
        static void parseMultipart(byte[] body, String boundary, Req r) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
                if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
                else if (start < body.length && body[start] == '\n') start += 1;
                int next = indexOf(body, delim, start);
                if (next < 0) break;
                int end = next;
                if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
                else if (end >= 1 && body[end - 1] == '\n') end -= 1;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int sep = 4;
                if (headerEnd < 0 || headerEnd > end) {
                    headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                    sep = 2;
                }
                if (headerEnd >= 0 && headerEnd <= end) {
                    String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                    int dataStart = Math.min(headerEnd + sep, end);
                    byte[] data = java.util.Arrays.copyOfRange(body, dataStart, end);
                    String name = headerValue(headers, "name");
                    String filename = headerValue(headers, "filename");
                    Matcher ct = Pattern.compile("(?im)^content-type:\\s*(.+)$").matcher(headers);
                    String contentType = ct.find() ? ct.group(1).trim() : "application/octet-stream";
                    if (name != null) {
                        if (filename != null) r.files.put(name, new Photo(filename, contentType, data));
                        else r.params.put(name, new String(data, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        static String headerValue(String headers, String key) {
            Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
            if (m.find()) return m.group(1);
            m = Pattern.compile("(?i)[;\\s]" + key + "=([^;\\s]+)").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }
    }

    static final class Photo {
        final String filename;
        final String contentType;
        final byte[] bytes;

        Photo(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    // ------------------------------------------------------------------ JSON (by hand)

    /** An ordered JSON object from key, value, key, value, ... */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static <T> List<Object> list(List<T> rows, Function<T, Object> f) {
        List<Object> out = new ArrayList<>();
        for (T r : rows) out.add(f.apply(r));
        return out;
    }

    /**
     * A JSON object from a row: each spec is "Field" (a JSON string), "Field:i" (a JSON number),
     * or "OutName=Field" / "OutName=Field:i" to rename.
     */
    static Map<String, Object> pick(Map<String, String> row, String... specs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String spec : specs) {
            boolean isInt = spec.endsWith(":i");
            String s = isInt ? spec.substring(0, spec.length() - 2) : spec;
            String out = s, field = s;
            int eq = s.indexOf('=');
            if (eq >= 0) {
                out = s.substring(0, eq);
                field = s.substring(eq + 1);
            }
            String v = row.getOrDefault(field, "");
            m.put(out, isInt ? (Object) toInt(v) : v);
        }
        return m;
    }

    static String toJson(Object v) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, v);
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    static void writeJson(StringBuilder sb, Object v) {
        if (v == null) sb.append("null");
        else if (v instanceof Number || v instanceof Boolean) sb.append(v);
        else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                writeString(sb, e.getKey());
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<Object>) v) {
                if (!first) sb.append(',');
                first = false;
                writeJson(sb, o);
            }
            sb.append(']');
        } else writeString(sb, v.toString());
    }

    static void writeString(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }

    // ------------------------------------------------------------------ data helpers

    private List<Map<String, String>> table(String name) {
        return db.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private Map<String, String> find(String tableName, String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (Map<String, String> r : table(tableName)) if (value.equals(r.get(field))) return r;
        return null;
    }

    private List<Map<String, String>> where(String tableName, String field, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : table(tableName)) if (value.equals(r.get(field))) out.add(r);
        return out;
    }

    private String nextId(String tableName, String idField) {
        long max = 0;
        for (Map<String, String> r : table(tableName)) {
            try {
                max = Math.max(max, Long.parseLong(r.getOrDefault(idField, "0").trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    private static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    static int toInt(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static boolean isPositiveInt(String v) {
        return v != null && v.matches("\\d{1,9}") && Integer.parseInt(v) > 0;
    }

    static String now() {
        return SERVER_FMT.format(LocalDateTime.now());
    }

    /**
     * Parses a date as the app sends or the seed holds it: the server format first (its AM/PM
     * in any case, or in Hindi as a device in that locale writes it), then a few plain formats.
     * Returns null when it can't.
     */
    static LocalDateTime parseDate(String s) {
        if (s == null || s.isBlank()) return null;
        String t = s.trim();
        try {
            return LocalDateTime.parse(t, SERVER_FMT);
        } catch (DateTimeParseException ignored) {
        }
        Matcher m = Pattern.compile("^(\\d{4})/(\\d{1,2})/(\\d{1,2})\\s+(\\d{1,2}):(\\d{2}):(\\d{2})(?:\\.(\\d{1,3}))?\\s*(\\S*)").matcher(t);
        if (m.find()) {
            int h = Integer.parseInt(m.group(4));
            String marker = m.group(8).toLowerCase(Locale.ROOT);
            boolean pm = marker.startsWith("p") || marker.startsWith("अपराह्न");
            boolean am = marker.startsWith("a") || marker.startsWith("पूर्वाह्न");
            if (pm && h < 12) h += 12;
            if (am && h == 12) h = 0;
            String ms = m.group(7) == null ? "0" : (m.group(7) + "00").substring(0, 3);
            try {
                return LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                        Integer.parseInt(m.group(3)), h % 24, Integer.parseInt(m.group(5)),
                        Integer.parseInt(m.group(6)), Integer.parseInt(ms) * 1_000_000);
            } catch (RuntimeException ignored) {
            }
        }
        for (String f : new String[]{"dd MMM yyyy", "yyyy-MM-dd", "yyyy/MM/dd", "dd/MM/yyyy", "dd-MM-yyyy"}) {
            try {
                return LocalDate.parse(t, new DateTimeFormatterBuilder().parseCaseInsensitive()
                        .appendPattern(f).toFormatter(Locale.ENGLISH)).atStartOfDay();
            } catch (DateTimeParseException ignored) {
            }
        }
        return null;
    }

    /** The rows whose WhenModified is after the token; all rows for an empty or unreadable token. */
    static List<Map<String, String>> after(List<Map<String, String>> rows, String token) {
        LocalDateTime since = parseDate(token);
        if (since == null) return new ArrayList<>(rows);
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows) {
            LocalDateTime wm = parseDate(r.get("WhenModified"));
            if (wm == null || wm.isAfter(since)) out.add(r);
        }
        return out;
    }

    static List<Map<String, String>> active(List<Map<String, String>> rows) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows) if (!"0".equals(r.get("IsActive"))) out.add(r);
        return out;
    }

    /** The last 10 digits of a mobile number (so "+91 98765 43210" finds 9876543210). */
    static String mobileKey(String s) {
        String d = s == null ? "" : s.replaceAll("\\D", "");
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }

    private void sms(String mobile, String text) {
        String line = mobile + ": " + text;
        outbox.add(line);
        System.out.println("[SMS] " + line);
    }

    private String newOtp(String contactId) {
        String otp = String.format("%06d", random.nextInt(1_000_000));
        otps.put(contactId, otp);
        return otp;
    }

    // ------------------------------------------------------------------ accounts

    /** The contact of a VLE account with that mobile number, or null. */
    private Map<String, String> accountContact(String mobile) {
        String key = mobileKey(mobile);
        if (key.length() < 10) return null;
        for (Map<String, String> acc : table("account")) {
            Map<String, String> c = find("contact", "ContactID", acc.get("ContactID"));
            if (c != null && mobileKey(c.get("MobileNo")).equals(key)) return c;
        }
        return null;
    }

    private Map<String, String> account(String contactId) {
        return find("account", "ContactID", contactId);
    }

    private Object sendLoginOtp(Req r) {
        return sendOtp(r, "Your VLE login OTP is %s. Do not share it with anyone.");
    }

    /** Sends a new OTP, in the message given, to the registered mobile of the request: "1", or "0" for an unknown one. */
    private Object sendOtp(Req r, String message) {
        Map<String, String> c = accountContact(r.p("Mobile"));
        if (c == null) return obj("Status", "0");
        sms(c.get("MobileNo"), String.format(message, newOtp(c.get("ContactID"))));
        return obj("Status", "1");
    }

    private Object login(Req r) {
        Map<String, String> c = accountContact(r.p("Mobile"));
        String pw = r.p("Password");
        if (c == null || pw.isEmpty()) return obj("Status", 2);
        Map<String, String> acc = account(c.get("ContactID"));
        boolean ok = pw.equals(acc.get("Password")) || pw.equals(otps.get(c.get("ContactID")));
        if (!ok) return obj("Status", 2);
        acc.put("RegID", r.p("RegID"));
        acc.put("MacAddress", r.p("MacAddress"));
        acc.put("AppVersion", r.p("AppVersion"));
        acc.put("LastLogin", now());
        Map<String, String> cu = find("customer", "CustomerID", c.get("CustomerID"));
        if (cu == null) cu = new HashMap<>();
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("ContactName", c.getOrDefault("ContactName", ""));
        details.put("CustomerID", c.getOrDefault("CustomerID", ""));
        details.put("ContactID", c.getOrDefault("ContactID", ""));
        details.put("ContactPhoneNo", c.getOrDefault("PhoneNo", ""));
        details.put("ContactMobileNo", c.getOrDefault("MobileNo", ""));
        details.put("ContactEmail", c.getOrDefault("Email", ""));
        details.put("ContactDistrictID", c.getOrDefault("DistrictID", ""));
        details.put("ContactCity", c.getOrDefault("City", ""));
        details.put("CompanyName", cu.getOrDefault("CompanyName", ""));
        details.put("Address", cu.getOrDefault("Address1", ""));
        details.put("PinCode", cu.getOrDefault("PinCode", ""));
        details.put("VLEUserType", acc.getOrDefault("VLEUserType", "VLE"));
        // extra fields (the customer's and the contact's other details) for the screens that read them
        details.put("Email", cu.getOrDefault("Email", ""));
        details.put("Address1", cu.getOrDefault("Address1", ""));
        details.put("Address2", cu.getOrDefault("Address2", ""));
        details.put("DistrictID", cu.getOrDefault("DistrictID", ""));
        details.put("City", cu.getOrDefault("City", ""));
        details.put("PhoneNo", cu.getOrDefault("PhoneNo", ""));
        details.put("MobileNo", cu.getOrDefault("MobileNo", ""));
        details.put("Fax", cu.getOrDefault("Fax", ""));
        details.put("Designation", c.getOrDefault("Designation", ""));
        details.put("Language", c.getOrDefault("Language", ""));
        details.put("DepartmentID", c.getOrDefault("DepartmentID", ""));
        details.put("FOPID", c.getOrDefault("FOPID", ""));
        details.put("ContactAddress", c.getOrDefault("Address", ""));
        return obj("Status", 1, "ContactDetails", List.of(details), "BuildVersion", buildVersion,
                "Applink", settings.getOrDefault("Applink", ""));
    }

    private Object register(Req r) {
        String name = r.p("VLEName"), mobile = r.p("MobileNo"), password = r.p("Password");
        if (name.isEmpty() || mobileKey(mobile).length() < 10 || password.isEmpty()) return obj("Status", "0");
        if (accountContact(mobile) != null) return obj("Status", "0"); // already registered
        String districtId = r.p("DistrictID").equals("0") ? "" : r.p("DistrictID");
        String customerId = nextId("customer", "CustomerID");
        table("customer").add(row("CustomerID", customerId, "CompanyName", name, "Email", r.p("Email"),
                "MobileNo", mobile, "PhoneNo", r.p("PhoneNo"), "Address1", r.p("Address"), "Address2", "",
                "PinCode", r.p("PinCode"), "DistrictID", districtId, "City", r.p("City"), "Fax", "", "CreatedBy", ""));
        String contactId = nextId("contact", "ContactID");
        table("contact").add(row("ContactID", contactId, "CustomerID", customerId, "ContactName", name,
                "MobileNo", mobile, "PhoneNo", r.p("PhoneNo"), "Email", r.p("Email"), "Address", r.p("Address"),
                "PinCode", r.p("PinCode"), "DistrictID", districtId, "City", r.p("City"), "Language", "",
                "Designation", "", "DepartmentID", "", "FOPID", ""));
        table("account").add(row("ContactID", contactId, "Password", password, "VLEUserType", "VLE",
                "StateID", r.p("StateID"), "VLECode", r.p("VLECode"), "RegionID", r.p("RegionID"),
                "BlockID", r.p("BlockID"), "WhenCreated", now()));
        return obj("Status", "1");
    }

    private Object forgotPassword(Req r) {
        return sendOtp(r, "Your VLE password reset OTP is %s.");
    }

    private Object resetPassword(Req r) {
        Map<String, String> c = accountContact(r.p("Mobile"));
        String otp = r.p("OtpCode"), password = r.p("Password");
        if (c == null || otp.isEmpty() || password.isEmpty()) return obj("Status", "0");
        if (!otp.equals(otps.get(c.get("ContactID")))) return obj("Status", "0");
        account(c.get("ContactID")).put("Password", password);
        return obj("Status", "1");
    }

    private Object changePassword(Req r) {
        Map<String, String> acc = account(r.p("ContactID"));
        String old = r.p("OldPassword"), newPassword = r.p("NewPassword");
        if (acc == null || old.isEmpty() || newPassword.isEmpty()) return obj("Status", 0);
        if (!old.equals(acc.get("Password")) && !old.equals(otps.get(r.p("ContactID")))) return obj("Status", 0);
        acc.put("Password", newPassword);
        return obj("Status", 1);
    }

    private Object getStates(Req r) {
        List<Object> out = new ArrayList<>();
        out.add(obj("State", "Select State", "StateID", "0"));
        List<Map<String, String>> states = active(after(table("state"), r.p("DateToken")));
        states.sort(Comparator.comparing(s -> s.getOrDefault("State", "")));
        for (Map<String, String> s : states) out.add(pick(s, "State", "StateID"));
        return obj("Status", "1", "StateList", out);
    }

    private Object getDistrictList(Req r) {
        List<Object> out = new ArrayList<>();
        out.add(obj("District", "Select District", "DistrictID", "0"));
        String stateId = r.p("StateID");
        if (find("state", "StateID", stateId) == null) return obj("Status", "0", "GetDistrictListMaster", out);
        List<Map<String, String>> ds = active(where("district", "StateID", stateId));
        ds.sort(Comparator.comparing(d -> d.getOrDefault("District", "")));
        for (Map<String, String> d : ds) out.add(pick(d, "District", "DistrictID"));
        return obj("Status", "1", "GetDistrictListMaster", out);
    }

    // ------------------------------------------------------------------ master data

    private Object getEquipmentData(Req r) {
        String t = r.p("DateToken");
        return obj("Status", "1",
                "CategoryList", list(after(table("category"), t),
                        x -> pick(x, "CategoryID:i", "Category", "IsActive:i", "WhenModified")),
                "DivisionList", list(after(table("division"), t),
                        x -> pick(x, "DivisionID:i", "CategoryID:i", "Division", "IsActive:i", "WhenModified")),
                "ProductList", list(after(table("product"), t),
                        x -> pick(x, "ProductID:i", "DivisionID:i", "Product", "IsActive:i", "WhenModified")),
                "ModelList", list(after(table("model"), t),
                        x -> pick(x, "ModelID:i", "ProductID:i", "LeadTypeID:i", "ModelNo", "IsActive:i", "WhenModified")));
    }

    private Object getStateMaster(Req r) {
        String t = r.p("DateToken");
        // StateModel reads IsActive with getString and compares it to "1": sent as a string
        return obj("Status", "1",
                "CountryList", list(after(table("country"), t),
                        x -> pick(x, "CountryID:i", "Country", "IsActive", "WhenModified")),
                "StateList", list(after(table("state"), t),
                        x -> pick(x, "StateID:i", "CountryID:i", "State", "IsActive", "WhenModified")),
                "DistrictList", list(after(table("district"), t),
                        x -> pick(x, "DistrictID:i", "StateID:i", "District", "IsActive", "WhenModified")));
    }

    private Object getCategoryMaster(Req r) {
        List<Object> out = new ArrayList<>();
        out.add(obj("Description", "Select", "CategoryID", "0"));
        for (Map<String, String> c : active(table("category"))) out.add(pick(c, "Description=Category", "CategoryID"));
        return obj("Status", "1", "CategoryList", out);
    }

    private Object getProducts(Req r) {
        String cat = r.p("CategoryID");
        List<Object> out = new ArrayList<>();
        for (Map<String, String> p : active(table("product"))) {
            Map<String, String> d = find("division", "DivisionID", p.get("DivisionID"));
            if (cat.isEmpty() || cat.equals("0") || (d != null && cat.equals(d.get("CategoryID"))))
                out.add(pick(p, "ProductID", "Product"));
        }
        return obj("Status", "1", "ProductList", out);
    }

    private Object getModelMaster(Req r) {
        String product = r.p("ProductID"), leadType = r.p("LeadTypeID");
        List<Object> out = new ArrayList<>();
        if (product.isEmpty()) return obj("Status", "0", "ModelList", out);
        for (Map<String, String> m : active(where("model", "ProductID", product))) {
            if (leadType.isEmpty() || leadType.equals("0") || leadType.equals(m.get("LeadTypeID")))
                out.add(pick(m, "ModelID", "ModelNo"));
        }
        return obj("Status", "1", "ModelList", out);
    }

    private Object getLeadTypes(Req r) {
        List<Object> out = new ArrayList<>();
        out.add(obj("leadType", "Select", "leadTypeID", "0"));
        for (Map<String, String> t : active(table("leadtype"))) out.add(pick(t, "leadType=LeadType", "leadTypeID=LeadTypeID"));
        return obj("Status", "1", "LeadTypeList", out);
    }

    private Object dropdown(String tableName, String key) {
        return obj("Status", "1", key, list(table(tableName), x -> pick(x, "ID", "Description")));
    }

    // ------------------------------------------------------------------ news

    private Object getNews(Req r) {
        List<Map<String, String>> rows = after(table("news"), r.p("Date"));
        rows.sort(Comparator.comparing((Map<String, String> n) -> parseDate(n.get("WhenModified")),
                Comparator.nullsLast(Comparator.naturalOrder())).reversed());
        List<Object> out = list(rows, n -> pick(n, "VLEBroadcastID:i", "Title", "Description", "YoutubeLink",
                "Photo", "Video", "IsActive:i", "WhenModified"));
        // 2 = nothing newer than the Date sent ("No latest news present")
        return obj("Status", out.isEmpty() ? "2" : "1", "VLEBroadcastList", out);
    }

    // ------------------------------------------------------------------ leads

    private String nameOf(String tableName, String idField, String id, String nameField) {
        Map<String, String> r = find(tableName, idField, id);
        return r == null ? "" : r.getOrDefault(nameField, "");
    }

    /** A lead as the lead lists answer it, its customer and contact details joined in. */
    private Map<String, Object> leadJson(Map<String, String> l) {
        Map<String, String> cu = find("customer", "CustomerID", l.get("CustomerID"));
        Map<String, String> co = find("contact", "ContactID", l.get("ContactID"));
        if (cu == null) cu = new HashMap<>();
        if (co == null) co = new HashMap<>();
        Map<String, String> d = find("district", "DistrictID", cu.get("DistrictID"));
        String stateName = d == null ? "" : nameOf("state", "StateID", d.get("StateID"), "State");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("LeadID", toInt(l.get("LeadID")));
        m.put("ModelID", toInt(l.get("ModelID")));
        m.put("ModelNo", nameOf("model", "ModelID", l.get("ModelID"), "ModelNo"));
        m.put("PurchaseTimelineID", l.getOrDefault("PurchaseTimelineID", ""));
        m.put("ContactName", co.getOrDefault("ContactName", ""));
        m.put("CompanyName", cu.getOrDefault("CompanyName", ""));
        m.put("Designation", co.getOrDefault("Designation", ""));
        m.put("Address1", cu.getOrDefault("Address1", ""));
        m.put("Address2", cu.getOrDefault("Address2", ""));
        m.put("Pincode", cu.getOrDefault("PinCode", ""));
        m.put("StateName", stateName);
        m.put("MobileNo", cu.getOrDefault("MobileNo", ""));
        m.put("Email", cu.getOrDefault("Email", ""));
        m.put("Comments", l.getOrDefault("Comments", ""));
        m.put("LeadStatus", nameOf("leadstatus", "LeadStatusID", l.get("LeadStatusID"), "LeadStatus"));
        m.put("LeadStatusID", toInt(l.get("LeadStatusID")));
        m.put("DateToken", l.getOrDefault("WhenModified", ""));
        m.put("WhenModified", l.getOrDefault("WhenModified", ""));
        m.put("WhenCreated", l.getOrDefault("WhenCreated", ""));
        m.put("DistrictID", cu.getOrDefault("DistrictID", ""));
        m.put("ContactDistrictID", co.getOrDefault("DistrictID", ""));
        m.put("ContactAddress", co.getOrDefault("Address", ""));
        m.put("ContactMobileNo", co.getOrDefault("MobileNo", ""));
        m.put("ContactEmail", co.getOrDefault("Email", ""));
        m.put("ContactPinCode", co.getOrDefault("PinCode", ""));
        m.put("Language", co.getOrDefault("Language", ""));
        m.put("DepartmentID", co.getOrDefault("DepartmentID", ""));
        m.put("CreatedBy", l.getOrDefault("CreatedBy", ""));
        m.put("AllocatedTo", l.getOrDefault("AllocatedTo", ""));
        m.put("CustomerID", l.getOrDefault("CustomerID", ""));
        m.put("ContactID", l.getOrDefault("ContactID", ""));
        m.put("VLEID", l.getOrDefault("VLEID", ""));
        m.put("LeadTypeID", l.getOrDefault("LeadTypeID", ""));
        m.put("LeadCategoryID", l.getOrDefault("LeadCategoryID", ""));
        m.put("Quantity", l.getOrDefault("Quantity", ""));
        m.put("IsPosted", l.getOrDefault("IsPosted", ""));
        return m;
    }

    private List<Map<String, String>> newestFirst(List<Map<String, String>> rows) {
        rows.sort(Comparator.comparingLong((Map<String, String> l) -> toInt(l.get("LeadID"))).reversed());
        return rows;
    }

    /** VLEID: the leads that VLE referred (VLELeadDetails); CustomerID: that customer's leads (CustomerLeadDetails). */
    private Object getLeads(Req r) {
        String vle = r.p("VLEID"), customer = r.p("CustomerID"), token = r.p("DateToken");
        if (!vle.isEmpty()) {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> l : where("lead", "VLEID", vle)) if ("R".equals(l.get("Kind"))) rows.add(l);
            return obj("Status", "1", "VLELeadDetails", list(newestFirst(after(rows, token)), this::leadJson));
        }
        if (!customer.isEmpty()) {
            List<Map<String, String>> rows = after(where("lead", "CustomerID", customer), token);
            return obj("Status", "1", "CustomerLeadDetails", list(newestFirst(rows), this::leadJson));
        }
        return obj("Status", "0", "VLELeadDetails", List.of(), "CustomerLeadDetails", List.of());
    }

    private Object insertCustomer(Req r) {
        String company = r.p("CompanyName");
        if (company.isEmpty()) return obj("Status", "0", "CustomerID", "");
        String id = nextId("customer", "CustomerID");
        table("customer").add(row("CustomerID", id, "CompanyName", company, "Email", r.p("Email"),
                "MobileNo", r.p("MobileNo"), "PhoneNo", r.p("PhoneNo"), "Address1", r.p("Address1"),
                "Address2", r.p("Address2"), "PinCode", r.p("PinCode"), "DistrictID", r.p("DistrictID"),
                "City", r.p("City"), "Fax", r.p("Fax"), "CreatedBy", r.p("CreatedBy")));
        return obj("Status", "1", "CustomerID", id);
    }

    private Object insertContact(Req r) {
        String customerId = r.p("CustomerID"), name = r.p("ContactName");
        if (find("customer", "CustomerID", customerId) == null || name.isEmpty()) return obj("Status", "0", "ContactID", "");
        String id = nextId("contact", "ContactID");
        table("contact").add(row("ContactID", id, "CustomerID", customerId, "ContactName", name,
                "MobileNo", r.p("MobileNo"), "PhoneNo", r.p("PhoneNo"), "Email", r.p("Email"),
                "Address", r.p("Address"), "PinCode", r.p("PinCode"), "DistrictID", r.p("DistrictID"),
                "City", r.p("City"), "Language", r.p("Language"), "Designation", r.p("Designation"),
                "DepartmentID", r.p("DepartmentID"), "FOPID", r.p("FOPID")));
        return obj("Status", "1", "ContactID", id);
    }

    private static String optionalId(String v) {
        return isPositiveInt(v) ? v : "";
    }

    /**
     * Two shapes. The referral form sends CustomerID, ContactID, ..., LeadCategoryID, VLEID and
     * reads a top-level LeadID. The customer's lead form sends CustomerVLEID, ContactVLEID, ...,
     * LeadTypeID, Quantity and reads VLEDuplicateLeadDetails (Status 0 = an open lead of that
     * customer for that model already exists). Bad parameters: Status "-1" (RawData.FAILED).
     */
    private Object createLead(Req r) {
        boolean customerLead = r.has("CustomerVLEID") || r.has("ContactVLEID");
        String customerId = customerLead ? r.p("CustomerVLEID") : r.p("CustomerID");
        String contactId = customerLead ? r.p("ContactVLEID") : r.p("ContactID");
        String modelId = r.p("ModelID"), vleId = r.p("VLEID");
        Map<String, String> cu = find("customer", "CustomerID", customerId);
        Map<String, String> co = find("contact", "ContactID", contactId);
        Map<String, String> model = find("model", "ModelID", modelId);
        if (cu == null || co == null || model == null || !customerId.equals(co.get("CustomerID")))
            return customerLead ? obj("Status", "-1", "VLEDuplicateLeadDetails", List.of()) : obj("Status", "-1", "LeadID", "");
        Map<String, String> vleContact = find("contact", "ContactID", vleId);
        String quantity = r.p("Quantity");
        if (customerLead) {
            if (!quantity.isEmpty() && !quantity.matches("[1-9]"))
                return obj("Status", "-1", "VLEDuplicateLeadDetails", List.of());
            for (Map<String, String> l : where("lead", "CustomerID", customerId)) {
                Map<String, String> st = find("leadstatus", "LeadStatusID", l.get("LeadStatusID"));
                boolean open = st == null || !"0".equals(st.get("Open"));
                if (modelId.equals(l.get("ModelID")) && open) {
                    return obj("Status", "0", "VLEDuplicateLeadDetails", List.of(obj(
                            "CompanyName", cu.getOrDefault("CompanyName", ""), "Email", cu.getOrDefault("Email", ""),
                            "MobileNo", cu.getOrDefault("MobileNo", ""), "LeadID", toInt(l.get("LeadID")),
                            "ModelNo", model.getOrDefault("ModelNo", ""), "ModelID", toInt(modelId))));
                }
            }
        }
        String id = nextId("lead", "LeadID");
        String when = now();
        table("lead").add(row("LeadID", id, "Kind", customerLead ? "C" : "R", "VLEID", vleId,
                "CustomerID", customerId, "ContactID", contactId, "ModelID", modelId,
                "PurchaseTimelineID", optionalId(r.p("PurchaseTimelineID")),
                "LeadCategoryID", optionalId(r.p("LeadCategoryID")), "LeadTypeID",
                optionalId(r.p("LeadTypeID")).isEmpty() ? model.getOrDefault("LeadTypeID", "") : r.p("LeadTypeID"),
                "LeadSourceID", optionalId(r.p("LeadSourceID")).isEmpty() ? "7" : r.p("LeadSourceID"),
                "CategoryID", optionalId(r.p("CategoryID")), "Quantity", quantity.isEmpty() ? "1" : quantity,
                "Comments", r.p("Comments"), "LeadStatusID", "1", "IsPosted", "",
                "CreatedBy", vleContact == null ? "" : vleContact.getOrDefault("ContactName", ""),
                "AllocatedTo", "", "AllocatedEmail", "", "AllocatedPhone", "", "WhenAllocated", "",
                "AssessmentComment", "", "AssessmentDate", "", "WhenCreated", when, "WhenModified", when,
                "ConversionPoints", "0", "ConversionStatus", "", "ConvertedDate", "", "ConvertedComment", "",
                "OpportunityID", "", "OppStatus", "", "WonPoints", "0", "WonStatus", "", "WonComment", ""));
        if (!customerLead) return obj("Status", "1", "LeadID", id);
        return obj("Status", "1", "VLEDuplicateLeadDetails", List.of(obj(
                "CompanyName", cu.getOrDefault("CompanyName", ""), "Email", cu.getOrDefault("Email", ""),
                "MobileNo", cu.getOrDefault("MobileNo", ""), "LeadVLEID", toInt(id),
                "ModelNo", model.getOrDefault("ModelNo", ""), "ModelID", toInt(modelId))));
    }

    private Object getLeadTimeline(Req r) {
        Map<String, String> l = find("lead", "LeadID", r.p("LeadID"));
        if (l == null) return obj("Status", "0", "LeadTimelineDetails", List.of());
        return obj("Status", "1", "LeadTimelineDetails", List.of(obj(
                "LeadStatus", nameOf("leadstatus", "LeadStatusID", l.get("LeadStatusID"), "LeadStatus"),
                "WhenCreated", l.getOrDefault("WhenCreated", ""),
                "CreatedBy", l.getOrDefault("CreatedBy", ""),
                "SourceID", nameOf("leadsource", "LeadSourceID", l.get("LeadSourceID"), "LeadSource"),
                "Allocated", l.getOrDefault("AllocatedTo", ""),
                "WhenAllocated", l.getOrDefault("WhenAllocated", ""),
                "Email", l.getOrDefault("AllocatedEmail", ""),
                "PhoneNo", l.getOrDefault("AllocatedPhone", ""),
                "AssessmentComent", l.getOrDefault("AssessmentComment", ""),
                "AssessmentDate", l.getOrDefault("AssessmentDate", ""))));
    }

    private Object getReferenceLeadTimeline(Req r) {
        Map<String, String> l = find("lead", "LeadID", r.p("LeadID"));
        if (l == null) return obj("Status", "0");
        return obj("Status", "1", "IsPosted", l.getOrDefault("IsPosted", ""),
                "LeadStatusID", toInt(l.get("LeadStatusID")));
    }

    // ------------------------------------------------------------------ dashboard and rewards

    /** The period of a dropdown ID: null for an unknown ID; "" or "0" = all time. */
    private LocalDateTime periodStart(String id) {
        if (id.isEmpty()) return LocalDateTime.MIN;
        Map<String, String> p = find("period", "ID", id);
        if (p == null) return null;
        int days = toInt(p.getOrDefault("Days", "0"));
        return days <= 0 ? LocalDateTime.MIN : LocalDate.now().minusDays(days - 1L).atStartOfDay();
    }

    private static boolean inPeriod(String date, LocalDateTime start) {
        if (start == LocalDateTime.MIN) return true;
        LocalDateTime d = parseDate(date);
        return d != null && !d.isBefore(start);
    }

    private String vleParam(Req r) {
        for (String k : new String[]{"VLEID", "UserID", "VLEContactID", "ContactID"})
            if (!r.p(k).isEmpty()) return r.p(k);
        return "";
    }

    private List<Map<String, String>> referralsOf(String vle) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> l : where("lead", "VLEID", vle)) if ("R".equals(l.get("Kind"))) rows.add(l);
        return rows;
    }

    /** Counts of the VLE's referral leads created in the period picked: "2" when there are none. */
    private Object dashboardCount(Req r) {
        String vle = vleParam(r);
        LocalDateTime start = periodStart(r.p("DateToken"));
        if (vle.isEmpty() || account(vle) == null || start == null) return obj("Status", "0", "DashboardCount", List.of());
        int leads = 0, opps = 0, leadAwards = 0, oppAwards = 0;
        for (Map<String, String> l : referralsOf(vle)) {
            if (!inPeriod(l.get("WhenCreated"), start)) continue;
            leads++;
            if (!l.getOrDefault("OpportunityID", "").isEmpty()) opps++;
            leadAwards += toInt(l.getOrDefault("ConversionPoints", "0"));
            oppAwards += toInt(l.getOrDefault("WonPoints", "0"));
        }
        if (leads == 0) return obj("Status", "2", "DashboardCount", List.of());
        return obj("Status", "1", "DashboardCount", List.of(obj("opportunitycreated", String.valueOf(opps),
                "Leadcreated", String.valueOf(leads), "leadawards", String.valueOf(leadAwards),
                "oppawards", String.valueOf(oppAwards))));
    }

    private String paidStatus(String id) {
        if (id.isEmpty() || id.equals("0")) return "";
        Map<String, String> p = find("paidstatus", "ID", id);
        return p == null ? id : p.getOrDefault("Description", id);
    }

    /** One row per referral lead of the VLE that earned points, filtered by period and both paid statuses. */
    private Object rewards(Req r) {
        String vle = vleParam(r);
        LocalDateTime start = periodStart(r.p("DateToken"));
        if (vle.isEmpty() || account(vle) == null || start == null) return obj("Status", "0", "VLERewardDataList", List.of());
        String won = paidStatus(r.p("WonStatus")), converted = paidStatus(r.p("ConvertedStatus"));
        List<Object> out = new ArrayList<>();
        for (Map<String, String> l : newestFirst(referralsOf(vle))) {
            if (l.getOrDefault("ConversionStatus", "").isEmpty()) continue; // no reward earned yet
            String date = l.getOrDefault("ConvertedDate", "").isEmpty() ? l.get("WhenCreated") : l.get("ConvertedDate");
            if (!inPeriod(date, start)) continue;
            if (!converted.isEmpty() && !converted.equalsIgnoreCase(l.get("ConversionStatus"))) continue;
            if (!won.isEmpty() && !won.equalsIgnoreCase(l.getOrDefault("WonStatus", ""))) continue;
            int conv = toInt(l.getOrDefault("ConversionPoints", "0")), wonPts = toInt(l.getOrDefault("WonPoints", "0"));
            LocalDateTime cd = parseDate(l.get("ConvertedDate"));
            out.add(obj("CompanyName", nameOf("customer", "CustomerID", l.get("CustomerID"), "CompanyName"),
                    "LeadID", l.get("LeadID"),
                    "ModelNo", nameOf("model", "ModelID", l.get("ModelID"), "ModelNo"),
                    "ConversionPoints", String.valueOf(conv), "WonPoints", String.valueOf(wonPts),
                    "TotalPoints", String.valueOf(conv + wonPts),
                    "LeadStatus", nameOf("leadstatus", "LeadStatusID", l.get("LeadStatusID"), "LeadStatus"),
                    "OpportunityID", l.getOrDefault("OpportunityID", ""), "OppStatus", l.getOrDefault("OppStatus", ""),
                    "ConvertedDate", cd == null ? "" : USER_FMT.format(cd),
                    "ConversionStatus", l.getOrDefault("ConversionStatus", ""),
                    "WonStatus", l.getOrDefault("WonStatus", ""), "WonComment", l.getOrDefault("WonComment", ""),
                    "ConvertedComment", l.getOrDefault("ConvertedComment", "")));
        }
        return obj("Status", out.isEmpty() ? "2" : "1", "VLERewardDataList", out);
    }

    // ------------------------------------------------------------------ bank details

    private Object getBank(Req r) {
        String vle = vleParam(r);
        if (vle.isEmpty()) return obj("Status", "0", "VLEBankDataList", List.of());
        List<Map<String, String>> rows = where("bank", "VLEContactID", vle);
        rows.sort(Comparator.comparingLong((Map<String, String> b) -> toInt(b.get("ID"))).reversed());
        return obj("Status", rows.isEmpty() ? "2" : "1", "VLEBankDataList", list(rows, b -> pick(b, "ID", "VLEContactID",
                "AccountHolderName", "BankName", "BranchName", "IFSCCode", "BankAccountNumer")));
    }

    /** An empty ID adds a record, a known one (of the same VLE) updates it. */
    private Object saveBank(Req r) {
        String vle = r.p("VLEContactID");
        String holder = r.p("AccountHolderName"), bank = r.p("BankName"), number = r.p("BankAccountNumer"), ifsc = r.p("IFSCCode");
        if (account(vle) == null || holder.isEmpty() || bank.isEmpty() || number.isEmpty() || ifsc.isEmpty())
            return obj("Status", "0");
        String id = r.p("ID");
        Map<String, String> rec;
        if (id.isEmpty()) {
            rec = row("ID", nextId("bank", "ID"), "VLEContactID", vle);
            table("bank").add(rec);
        } else {
            rec = find("bank", "ID", id);
            if (rec == null || !vle.equals(rec.get("VLEContactID"))) return obj("Status", "0");
        }
        rec.put("AccountHolderName", holder);
        rec.put("BankName", bank);
        rec.put("BranchName", r.p("BranchName"));
        rec.put("IFSCCode", ifsc);
        rec.put("BankAccountNumer", number);
        return obj("Status", "1", "ID", rec.get("ID"));
    }

    // ------------------------------------------------------------------ machines

    private Object machines(Req r, boolean cat) {
        String customer = r.p("CustomerID");
        String key = cat ? "CustCatList" : "CustOtherList";
        if (find("customer", "CustomerID", customer) == null) return obj("Status", "0", key, List.of());
        List<Object> out = new ArrayList<>();
        for (Map<String, String> m : where("machine", "CustomerID", customer)) {
            if ("1".equals(m.get("IsCatMachine")) != cat) continue;
            out.add(pick(m, "MachineID", "CustomerID", "ModelID:i", "Manufacturer", "ModelNo", "SrNo",
                    "WarrentyEnded", "DateOfPurchase", "NextServiceDueDate"));
        }
        return obj("Status", "1", key, out);
    }

    /** Dates are read leniently (server format, "dd MMM yyyy", "yyyy-MM-dd", ...) and kept in the server format. */
    private Object createMachine(Req r) {
        String customer = r.p("CustomerID");
        boolean cat = r.p("IsCatMachine").equals("1") || r.p("IsCatMachine").equalsIgnoreCase("true");
        if (find("customer", "CustomerID", customer) == null) return obj("Status", "0", "MachineID", "");
        String modelId = "0", manufacturer = r.p("Manufacturer"), modelNo = r.p("ModelNo");
        if (cat) {
            Map<String, String> model = find("model", "ModelID", r.p("ModelID"));
            if (model == null) return obj("Status", "0", "MachineID", "");
            modelId = model.get("ModelID");
            manufacturer = "CAT";
            modelNo = model.getOrDefault("ModelNo", "");
        } else if (manufacturer.isEmpty() || modelNo.isEmpty()) {
            return obj("Status", "0", "MachineID", "");
        }
        String[] dates = new String[3];
        String[] names = {"WarrentyEnded", "DateOfPurchase", "NextServiceDueDate"};
        for (int i = 0; i < 3; i++) {
            String v = r.p(names[i]);
            if (v.isEmpty()) dates[i] = "";
            else {
                LocalDateTime d = parseDate(v);
                if (d == null) return obj("Status", "0", "MachineID", "");
                dates[i] = SERVER_FMT.format(d);
            }
        }
        String id = nextId("machine", "MachineID");
        table("machine").add(row("MachineID", id, "CustomerID", customer, "IsCatMachine", cat ? "1" : "0",
                "ModelID", modelId, "Manufacturer", manufacturer, "ModelNo", modelNo, "SrNo", r.p("SrNo"),
                "WarrentyEnded", dates[0], "DateOfPurchase", dates[1], "NextServiceDueDate", dates[2]));
        return obj("Status", "1", "MachineID", id);
    }

    // ------------------------------------------------------------------ part requests

    private Object createPartRequest(Req r) {
        String customer = r.p("CustomerID"), contact = r.p("ContactID"), modelId = r.p("ModelID");
        String partNo = r.p("PartNo"), partDesc = r.p("PartDesc");
        if (find("customer", "CustomerID", customer) == null || find("contact", "ContactID", contact) == null
                || find("model", "ModelID", modelId) == null || (partNo.isEmpty() && partDesc.isEmpty()))
            return obj("Status", "0", "SparePartReqID", "");
        String id = nextId("partrequest", "SparePartReqID");
        table("partrequest").add(row("SparePartReqID", id, "CustomerID", customer, "ContactID", contact,
                "ModelID", modelId, "Comments", r.p("Comments"), "PartNo", partNo, "PartDesc", partDesc,
                "UserID", r.p("UserID"), "WhenCreated", now()));
        photos.put(id, new ArrayList<>());
        return obj("Status", "1", "SparePartReqID", id);
    }

    /** multipart/form-data: text part SparePartReqID, file part Photo. */
    private Object uploadPartPhoto(Req r) {
        String id = r.p("SparePartReqID");
        Photo photo = r.files.get("Photo");
        if (find("partrequest", "SparePartReqID", id) == null || photo == null || photo.bytes.length == 0)
            return obj("Status", "0");
        photos.computeIfAbsent(id, k -> new ArrayList<>()).add(photo);
        return obj("Status", "1", "PhotoCount", photos.get(id).size());
    }

    /** The photos stored for a part request (for tests). */
    public List<byte[]> partPhotos(String sparePartReqId) {
        synchronized (this) {
            List<byte[]> out = new ArrayList<>();
            for (Photo p : photos.getOrDefault(sparePartReqId, List.of())) out.add(p.bytes.clone());
            return out;
        }
    }

    // ------------------------------------------------------------------ images

    /** The image names the seed data knows for each folder. */
    private boolean knownImage(String folder, String name) {
        synchronized (this) {
            switch (folder) {
                case "products":
                    return find("catproduct", "image", name) != null;
                case "merchandise":
                    // the app asks for url_CatMerchandiseImages + image + ".jpg"
                    return name.endsWith(".jpg") && find("merchandise", "image", name.substring(0, name.length() - 4)) != null;
                case "news":
                    return find("news", "Photo", name) != null;
                default:
                    return false;
            }
        }
    }

    private void serveImage(HttpExchange ex, String path) throws IOException {
        String rest = path.substring("/images/".length());
        int slash = rest.indexOf('/');
        String folder = slash < 0 ? rest : rest.substring(0, slash);
        String name = slash < 0 ? "" : rest.substring(slash + 1);
        if (name.isEmpty() || name.contains("/") || !knownImage(folder, name)) {
            log("GET " + path + " -> 404");
            send(ex, 404, "text/plain; charset=utf-8", ("No such image: " + path + "\n").getBytes(StandardCharsets.UTF_8));
            return;
        }
        boolean png = name.toLowerCase(Locale.ROOT).endsWith(".png");
        log("GET " + path + " -> 200 image");
        send(ex, 200, png ? "image/png" : "image/jpeg", placeholder(folder + "/" + name, png));
    }

    /** A plain solid-colour image whose colour comes from the name. */
    static byte[] placeholder(String name, boolean png) throws IOException {
        int h = name.hashCode();
        Color c = Color.getHSBColor((h & 0xffff) / 65536f, 0.45f, 0.85f);
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, png ? "png" : "jpg", out);
        return out.toByteArray();
    }
}
