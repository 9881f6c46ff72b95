// Stand-in for the app's REST server, for tests and local runs (the real server can't be had here).
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's REST server, for tests and local runs. It serves the REST API the app calls
 * (ApiConstants.Services) under {@code <base>api/} from stubs/server/seed.json (found through the
 * system property {@code apistub.dir}, else stubs/server under the working directory or a parent),
 * the files of stubs/server/images under {@code <base>files/}, and uploaded blobs under {@code <base>blobs/}.
 * All data lives in memory; every start begins again from the seed.
 * <p>
 * Public API: {@link #start(int)} (0 = a free port; binds 127.0.0.1), {@link #baseUrl()}, {@link #stop()},
 * {@link #main(String[])} (port from args[0], default 5002). {@link #accessTokenSeconds}: lifetime of the
 * access tokens issued from then on (static, default 3600; a test may set it to 1 or 0).
 * {@link #minimumVersion} / {@link #recommendedVersion}: thresholds of admin/checkversion (from the seed).
 * What the app sends that no GET shows: {@link #userActions()}, {@link #deviceRegistrations()},
 * {@link #forgotPasswordRequests()}, {@link #registrations()}.
 */
public final class ApiStubServer {
    /** Lifetime in seconds of the access tokens issued from now on. */
    public static volatile long accessTokenSeconds = 3600;
    /** Versions below minimumVersion must update; below recommendedVersion are asked to. */
    public volatile String minimumVersion, recommendedVersion;
    /** Whether the tenant takes sign-ups with an organization's authorization code (from the seed). */
    public volatile boolean allowsAuthorizationCode;

    private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String DENIED = "Authorization has been denied for this request.";
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final ZoneId zone = ZoneId.systemDefault();
    private final SecureRandom random = new SecureRandom();
    private final byte[] key = new byte[32];
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String base;
    private final Path dir;
    private int nextId = 1000;
    private JsonObject tenant;
    private JsonArray industries, orgs, members, events, news, albums, folders, children, checkOuts, notifications;
    private final Map<String, int[]> refreshTokens = new HashMap<>();
    private final Map<String, byte[]> blobs = new HashMap<>();
    private final Map<String, String> blobTypes = new HashMap<>();
    private final List<JsonObject> userActions = new ArrayList<>(), deviceRegistrations = new ArrayList<>(),
            forgotPasswordRequests = new ArrayList<>(), registrations = new ArrayList<>();

    private ApiStubServer(int port) throws IOException {
        random.nextBytes(key);
        dir = findDir();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try {
            load(JsonParser.parseString(Files.readString(dir.resolve("seed.json"))).getAsJsonObject());
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            throw e;
        }
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    public static ApiStubServer start(int port) {
        try {
            return new ApiStubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("API stand-in could not start: " + e, e);
        }
    }

    public String baseUrl() { return base; }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        ApiStubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 5002);
        System.out.println(server.baseUrl());
    }

    /** Bodies of POST userActions, each with the sender's MemberId and OrganizationId added. */
    public synchronized List<JsonObject> userActions() { return new ArrayList<>(userActions); }
    /** Bodies of POST members/member/registerdevice, each with MemberId and OrganizationId added. */
    public synchronized List<JsonObject> deviceRegistrations() { return new ArrayList<>(deviceRegistrations); }
    /** Bodies of POST auth/forgotpassword. */
    public synchronized List<JsonObject> forgotPasswordRequests() { return new ArrayList<>(forgotPasswordRequests); }
    /** Accepted auth/register and members/registerAndAdd bodies (without Password), with "Call" set to the path. */
    public synchronized List<JsonObject> registrations() { return new ArrayList<>(registrations); }

    // ---------------------------------------------------------------- seed

    private static Path findDir() {
        String prop = System.getProperty("apistub.dir");
        if (prop != null) return Paths.get(prop);
        for (Path p = Paths.get("").toAbsolutePath(); p != null; p = p.getParent()) {
            if (Files.exists(p.resolve("stubs/server/seed.json"))) return p.resolve("stubs/server");
        }
        throw new IllegalStateException("stubs/server/seed.json not found; set -Dapistub.dir");
    }

    private void load(JsonObject seed) {
        seed = prep(seed, "").getAsJsonObject();
        tenant = seed.getAsJsonObject("Tenant");
        JsonObject version = tenant.getAsJsonObject("Version");
        minimumVersion = str(version, "Minimum");
        recommendedVersion = str(version, "Recommended");
        allowsAuthorizationCode = bool(tenant, "AllowsAuthorizationCode");
        JsonObject product = tenant.getAsJsonObject("Product");
        product.addProperty("FeatureJson", product.get("FeatureJson").toString());
        industries = seed.getAsJsonArray("Industries");
        orgs = seed.getAsJsonArray("Organizations");
        for (JsonObject o : objs(orgs)) {
            o.addProperty("FeatureJson", o.get("FeatureJson").toString());
            if (!o.has("Theme")) o.add("Theme", tenant.get("Theme"));
        }
        members = seed.getAsJsonArray("Members");
        events = seed.getAsJsonArray("Events");
        for (JsonObject e : objs(events)) {
            defaults(e, "Title,ShortDescription,LongDescription,HtmlText,CallToActionLink,CallToActionText");
            if (!e.has("IsPublished")) e.addProperty("IsPublished", true);
            if (!e.has("IsAllDay")) e.addProperty("IsAllDay", false);
            if (e.has("_LocationId")) {
                for (JsonObject l : objs(org(num(e, "_OrganizationId")).getAsJsonArray("Locations"))) {
                    if (num(l, "Id") == num(e, "_LocationId")) e.add("Location", l);
                }
            }
            if (e.has("Recurrence")) expandRecurrence(e);
        }
        news = seed.getAsJsonArray("News");
        for (JsonObject n : objs(news)) {
            defaults(n, "Title,ShortDescription,LongDescription,HtmlText,CallToActionText,CallToActionLink,SourceURI,PhotoURI,SocialMediaId");
            if (!n.has("IsPublished")) n.addProperty("IsPublished", true);
            if (!n.has("PinToTop")) n.addProperty("PinToTop", false);
            if (!n.has("NewsFeedType")) n.addProperty("NewsFeedType", 0);
        }
        albums = seed.getAsJsonArray("Albums");
        for (JsonObject a : objs(albums)) {
            for (JsonObject i : objs(a.getAsJsonArray("ImageAssets"))) i.addProperty("OrganizationId", num(a, "_OrganizationId"));
        }
        folders = seed.getAsJsonArray("Folders");
        children = seed.getAsJsonArray("Children");
        checkOuts = seed.getAsJsonArray("CheckOuts");
        notifications = seed.getAsJsonArray("Notifications");
    }

    /** Turns the seed's relative dates, file names and image specs into what the responses carry. */
    private JsonElement prep(JsonElement e, String key) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.matches("@-?\\d+( \\d{1,2}:\\d{2})?( Z)?")) return new JsonPrimitive(relativeDate(s, key.endsWith("UTC") || key.equals("CreatedOn")));
            if (s.startsWith("files/")) return new JsonPrimitive(base + s);
        } else if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(prep(x, key));
            return a;
        } else if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) o.add(en.getKey(), prep(en.getValue(), en.getKey()));
            if (!o.has("File")) return o;
            String url = base + "files/" + str(o, "File");
            int[] size = pngSize(str(o, "File"));
            return asset(o.has("Id") ? num(o, "Id") : ++nextId, o.has("AssetType") ? num(o, "AssetType") : 1, url,
                    o.has("MediaURL") ? str(o, "MediaURL") : url, size[0], size[1],
                    o.has("User") ? o.getAsJsonObject("User") : names("", ""),
                    o.has("CreatedOn") ? str(o, "CreatedOn") : nowUtc(), str(o, "Caption"), num(o, "OrganizationId"));
        }
        return e;
    }

    private String relativeDate(String spec, boolean utc) {
        String[] p = spec.substring(1).trim().split("\\s+");
        LocalDateTime t = LocalDate.now(zone).plusDays(Long.parseLong(p[0]))
                .atTime(p.length > 1 && p[1].contains(":") ? LocalTime.parse(p[1]) : LocalTime.MIDNIGHT);
        return utc || spec.endsWith(" Z") ? FMT.format(t.atZone(zone).withZoneSameInstant(ZoneOffset.UTC)) : FMT.format(t);
    }

    private void expandRecurrence(JsonObject e) {
        JsonObject r = e.getAsJsonObject("Recurrence");
        int type = num(r, "RecurrenceType"), interval = Math.max(1, num(r, "Interval")), count = Math.max(1, num(r, "_Count"));
        ZonedDateTime start = utcToZoned(str(e, "StartDateUTC"));
        long length = utcToZoned(str(e, "EndDateUTC")).toEpochSecond() - start.toEpochSecond();
        JsonArray dates = new JsonArray();
        ZonedDateTime last = start;
        for (int k = 0; k < count; k++) {
            long n = (long) k * interval;
            last = type == 0 ? start.plusDays(n) : type == 1 ? start.plusWeeks(n) : type == 2 ? start.plusMonths(n) : start.plusYears(n);
            JsonObject d = new JsonObject();
            d.addProperty("StartDateUTC", utc(last));
            d.addProperty("EndDateUTC", utc(last.plusSeconds(length)));
            d.addProperty("RsvpLink", "");
            dates.add(d);
        }
        r.addProperty("Interval", interval);
        r.addProperty("DaysOfWeekMask", type == 1 ? 1 << (start.getDayOfWeek().getValue() % 7) : 0);
        r.addProperty("DaysOfMonthMask", type == 2 ? 1 << (start.getDayOfMonth() - 1) : 0);
        r.addProperty("WeekNumber", 0);
        r.addProperty("StartDateUTC", str(e, "StartDateUTC"));
        r.addProperty("EndDateUTC", utc(last.plusSeconds(length)));
        r.add("RecurrenceDateInfo", dates);
    }

    private int[] pngSize(String file) {
        try {
            byte[] b = Files.readAllBytes(dir.resolve("images").resolve(file));
            return new int[]{((b[18] & 0xff) << 8) | (b[19] & 0xff), ((b[22] & 0xff) << 8) | (b[23] & 0xff)};
        } catch (IOException | ArrayIndexOutOfBoundsException ex) {
            return new int[]{0, 0};
        }
    }

    // ---------------------------------------------------------------- HTTP

    @SuppressWarnings("serial")
    private static final class Fail extends RuntimeException {
        final int code;
        final JsonObject body;

        Fail(int code, JsonObject body) {
            super(null, null, false, false);
            this.code = code;
            this.body = body;
        }
    }

    private final class Req {
        final HttpExchange ex;
        final String method;
        final String[] raw, seg;
        final Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        String[] args;
        boolean collection;
        JsonObject member, ms;
        int org;

        Req(HttpExchange ex, String path) {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase();
            raw = path.split("/");
            seg = path.toLowerCase().split("/");
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String kv : q.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) query.put(decode(kv.substring(0, i)).toLowerCase(), decode(kv.substring(i + 1)));
                }
            }
        }

        /** Matches method and path ("*" = any one segment, kept in args); coll marks a collection call. */
        boolean is(String m, String pattern, boolean coll) {
            String[] p = pattern.split("/");
            if (!m.equals(method) || p.length != seg.length) return false;
            List<String> found = new ArrayList<>();
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("*")) found.add(raw[i]);
                else if (!p[i].equals(seg[i])) return false;
            }
            args = found.toArray(new String[0]);
            collection = coll;
            return true;
        }

        boolean is(String m, String pattern) { return is(m, pattern, false); }

        int arg(int i) {
            try {
                return Integer.parseInt(args[i]);
            } catch (NumberFormatException e) {
                throw fail(this, 404, "Not found: " + args[i]);
            }
        }

        String q(String name, String dflt) { return query.getOrDefault(name.toLowerCase(), dflt); }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] in = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            String lower = path.toLowerCase();
            synchronized (this) {
                try {
                    if (lower.startsWith("/files/") && ex.getRequestMethod().equalsIgnoreCase("GET")) {
                        serveFile(ex, path.substring(7));
                    } else if (lower.startsWith("/blobs/")) {
                        blob(ex, path.substring(7), in);
                    } else if (lower.startsWith("/api/")) {
                        Req r = new Req(ex, path.substring(5).replaceAll("/+$", ""));
                        String text = new String(in, StandardCharsets.UTF_8).trim();
                        try {
                            if (text.startsWith("{")) r.body = parseBody(r, text);
                            send(ex, 200, api(r));
                        } catch (Fail f) {
                            send(ex, f.code, f.body);
                        }
                    } else {
                        send(ex, 404, message("No HTTP resource was found that matches the request URI."));
                    }
                } catch (RuntimeException e) {
                    send(ex, 500, message("Internal error: " + e));
                }
            }
        } finally {
            ex.close();
        }
    }

    private static JsonObject parseBody(Req r, String text) {
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw fail(r, 400, "The request body is not valid JSON.");
        }
    }

    private void send(HttpExchange ex, int code, JsonElement body) throws IOException {
        byte[] b = gson.toJson(out(body)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private void sendBytes(HttpExchange ex, int code, byte[] b, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        Path f = dir.resolve("images").resolve(name).normalize();
        if (name.contains("/") || name.contains("..") || !Files.isRegularFile(f)) {
            send(ex, 404, message("File not found."));
        } else {
            sendBytes(ex, 200, Files.readAllBytes(f), name.endsWith(".pdf") ? "application/pdf" : "image/png");
        }
    }

    /** PUT stores the bytes when the URL carries the signature handed out by images/sas; GET serves them. */
    private void blob(HttpExchange ex, String name, byte[] in) throws IOException {
        if (ex.getRequestMethod().equalsIgnoreCase("PUT")) {
            String q = ex.getRequestURI().getRawQuery();
            if (q == null || !q.contains("sig=" + sign(name))) {
                send(ex, 403, message("Signature did not match."));
            } else if (ex.getRequestHeaders().getFirst("x-ms-blob-type") == null) {
                send(ex, 400, message("The x-ms-blob-type header is required."));
            } else {
                String type = ex.getRequestHeaders().getFirst("x-ms-blob-content-type");
                if (type == null) type = ex.getRequestHeaders().getFirst("Content-Type");
                blobs.put(name, in);
                blobTypes.put(name, type == null ? "application/octet-stream" : type);
                sendBytes(ex, 201, new byte[0], "application/json");
            }
        } else if (blobs.containsKey(name) && ex.getRequestMethod().equalsIgnoreCase("GET")) {
            sendBytes(ex, 200, blobs.get(name), blobTypes.get(name));
        } else {
            send(ex, 404, message("The specified blob does not exist."));
        }
    }

    // ---------------------------------------------------------------- API

    private JsonElement api(Req r) {
        // Auth, tenant and version
        if (r.is("POST", "auth/token")) return token(r);
        if (r.is("POST", "auth/register")) return register(r, false);
        if (r.is("POST", "members/registerandadd")) return register(r, true);
        if (r.is("POST", "auth/forgotpassword")) {
            forgotPasswordRequests.add(r.body.deepCopy());
            if (byEmail(str(r.body, "username")) == null) throw fail(r, 400, "No account was found for that email address.");
            return new JsonObject();
        }
        if (r.is("GET", "admin/checkversion")) return checkVersion(r.q("version", ""));
        if (r.is("GET", "tenants/gettheme")) return tenant.get("Theme");
        if (r.is("GET", "tenants/allowsauthorizationcode")) {
            JsonObject o = new JsonObject();
            o.addProperty("AllowsAuthorizationCode", allowsAuthorizationCode);
            return o;
        }
        if (r.is("GET", "tenants/product")) return tenant.get("Product");
        if (r.is("POST", "useractions")) {
            auth(r, false);
            JsonObject o = r.body.deepCopy();
            o.addProperty("MemberId", num(r.member, "Id"));
            o.addProperty("OrganizationId", r.org);
            userActions.add(o);
            return new JsonObject();
        }
        // Organizations and directory
        if (r.is("GET", "organizations", true)) {
            auth(r, false);
            JsonArray a = new JsonArray();
            for (JsonObject ms : objs(r.member.getAsJsonArray("_Memberships"))) a.add(orgJson(org(num(ms, "OrganizationId"))));
            return a;
        }
        if (r.is("GET", "organizations/current")) return orgJson(auth(r, true));
        if (r.is("GET", "organizations/current/images")) {
            JsonObject o = auth(r, true), images = new JsonObject();
            for (String k : new String[]{"Photo", "Logo", "WelcomeImage"}) if (o.has(k)) images.add(k, o.get(k));
            return images;
        }
        if (r.is("GET", "departments", true)) {
            JsonArray a = auth(r, true).getAsJsonArray("Departments").deepCopy();
            if (r.q("includeContacts", "true").equalsIgnoreCase("false")) {
                for (JsonObject d : objs(a)) d.add("Contacts", new JsonArray());
            }
            return a;
        }
        if (r.is("GET", "members/directory", true)) {
            auth(r, true);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : objs(members)) {
                JsonObject ms = membership(m, r.org);
                if (ms != null && bool(ms, "ShouldDisplayInDirectory")) list.add(memberJson(m, r.org));
            }
            list.sort(Comparator.comparing((JsonObject m) -> str(m, "LastName")).thenComparing(m -> str(m, "FirstName")));
            return array(list);
        }
        if (r.is("GET", "sponsorcategories", true)) return auth(r, true).get("SponsorCategories");
        if (r.is("GET", "links", true)) return auth(r, true).get("_Links");
        if (r.is("GET", "industries", true)) {
            auth(r, false);
            return industries;
        }
        if (r.is("GET", "notifications/recent", true)) return recentNotifications(r);
        // Member
        if (r.is("GET", "members/member")) {
            auth(r, false);
            return memberJson(r.member, r.org);
        }
        if (r.is("PUT", "members/basic")) return updateBasic(r);
        if (r.is("PUT", "members/professionalinfo")) {
            auth(r, false);
            JsonObject p = r.member.getAsJsonObject("ProfessionalInfo");
            for (String k : new String[]{"Title", "CompanyName", "CompanyPhone", "CompanyWebSiteUrl"}) {
                if (r.body.has(k)) p.addProperty(k, str(r.body, k));
            }
            if (r.body.has("IndustryIds")) p.add("IndustryIds", ints(r.body.get("IndustryIds")));
            if (r.body.has("SocialMediaAccounts")) p.add("SocialMediaAccounts", r.body.get("SocialMediaAccounts"));
            return new JsonObject();
        }
        if (r.is("POST", "members/image")) {
            auth(r, false);
            JsonObject a = uploadedAsset(r);
            r.member.add("Photo", a);
            return a;
        }
        if (r.is("PUT", "members/settings")) {
            auth(r, true);
            for (String k : new String[]{"ShouldDisplayInDirectory", "ShouldReceivePushNotifications", "ShouldReceiveEmailNotifications",
                    "ShouldReceiveSmsNotifications", "ShouldViewSocialMedia"}) {
                if (r.body.has(k)) r.ms.addProperty(k, bool(r.body, k));
            }
            if (r.body.has("CategoryIds")) r.ms.add("_CategoryIds", ints(r.body.get("CategoryIds")));
            return new JsonObject();
        }
        if (r.is("DELETE", "members/current")) {
            auth(r, false);
            members.remove(r.member);
            refreshTokens.values().removeIf(t -> t[0] == num(r.member, "Id"));
            return new JsonObject();
        }
        if (r.is("POST", "members/favoriteimage/*") || r.is("DELETE", "members/favoriteimage/*")) {
            auth(r, true);
            int id = r.arg(0);
            if (findAsset(r.org, id) == null) throw fail(r, 404, "Image " + id + " was not found.");
            JsonArray favorites = r.ms.getAsJsonArray("_Favorites");
            favorites.remove(new JsonPrimitive(id));
            if (r.method.equals("POST")) favorites.add(id);
            return new JsonObject();
        }
        if (r.is("DELETE", "members/disapproverecognizedimage")) {
            auth(r, true);
            r.ms.getAsJsonArray("_Disapproved").add(r.q("albumId", "0") + "/" + r.q("imageId", "0"));
            return new JsonObject();
        }
        if (r.is("POST", "members/member/registerdevice")) {
            auth(r, false);
            JsonObject o = r.body.deepCopy();
            o.addProperty("MemberId", num(r.member, "Id"));
            o.addProperty("OrganizationId", r.org);
            deviceRegistrations.add(o);
            return new JsonObject();
        }
        // News and events
        if (r.is("GET", "news/feed", true)) return feed(r);
        if (r.is("GET", "events/daterange/*/*", true)) return eventsInRange(r);
        if (r.is("POST", "events/myevents/*") || r.is("DELETE", "events/myevents/*")) {
            auth(r, true);
            int id = r.arg(0);
            if (inOrg(events, id, r.org) == null) throw fail(r, 404, "Event " + id + " was not found.");
            JsonArray mine = r.ms.getAsJsonArray("MyEvents");
            mine.remove(new JsonPrimitive(id));
            if (r.method.equals("POST")) mine.add(id);
            return new JsonObject();
        }
        // Albums and uploads
        if (r.is("GET", "albums/*")) {
            auth(r, true);
            return albumJson(album(r, r.arg(0)), allAlbums(r), true);
        }
        if (r.is("GET", "albums/*/canupload")) {
            auth(r, true);
            JsonObject o = new JsonObject();
            o.addProperty("CanUpload", canUpload(r, album(r, r.arg(0))));
            return o;
        }
        if (r.is("POST", "albums/*/addmedia")) {
            auth(r, true);
            JsonObject a = album(r, r.arg(0));
            if (!canUpload(r, a)) throw fail(r, 400, "You can't add photos to this album.");
            JsonObject asset = uploadedAsset(r);
            a.getAsJsonArray("ImageAssets").add(asset);
            return asset;
        }
        if (r.is("DELETE", "albums/*/deletemedia")) {
            auth(r, true);
            JsonObject a = album(r, r.arg(0));
            if (num(a, "Id") <= 0 || !bool(r.ms, "CanDeleteMedia")) throw fail(r, 400, "You can't delete photos from this album.");
            JsonArray ids = ints(r.body.get("ImageAssetIds"));
            a.getAsJsonArray("ImageAssets").asList().removeIf(i -> ids.contains(i.getAsJsonObject().get("Id")));
            return new JsonObject();
        }
        if (r.is("GET", "images/sas/*")) {
            auth(r, false);
            String name = r.args[0];
            if (!name.matches("[A-Za-z0-9_.-]+")) throw fail(r, 400, "Invalid blob name.");
            // Each request gets its own address, so two uploads named in the same second keep their own pictures.
            name = ++nextId + "/" + name;
            JsonObject o = new JsonObject();
            o.addProperty("Token", base + "blobs/" + name + "?sv=stub&sig=" + sign(name));
            return o;
        }
        // Folders, children, check-out
        if (r.is("GET", "folders/*")) return folder(r);
        if (r.is("GET", "children", true)) {
            auth(r, true);
            JsonArray a = new JsonArray();
            for (JsonObject c : objs(children)) if (isMyChild(r, c)) a.add(c);
            return a;
        }
        if (r.is("GET", "children/*")) {
            auth(r, true);
            return child(r, r.arg(0));
        }
        if (r.is("POST", "children/*/image")) {
            auth(r, true);
            JsonObject c = child(r, r.arg(0)), a = uploadedAsset(r);
            c.getAsJsonArray("FaceDetectionSamples").add(a);
            return a;
        }
        if (r.is("DELETE", "children/*/image/*")) {
            auth(r, true);
            int id = r.arg(1);
            if (!child(r, r.arg(0)).getAsJsonArray("FaceDetectionSamples").asList().removeIf(i -> num(i.getAsJsonObject(), "Id") == id)) {
                throw fail(r, 404, "Image " + id + " was not found.");
            }
            JsonObject o = new JsonObject();
            o.addProperty("ImageAssetId", id);
            return o;
        }
        if (r.is("POST", "checkout/activity", true)) return addCheckOut(r);
        if (r.is("GET", "checkout/upcomingscheduledactivitylist", true)) {
            auth(r, true);
            List<JsonObject> list = new ArrayList<>();
            String now = FMT.format(LocalDateTime.now(zone));
            for (JsonObject a : objs(checkOuts)) {
                JsonObject c = inOrg(children, num(a, "ChildId"), r.org);
                if (num(a, "Activity") == 7 && c != null && isMyChild(r, c) && str(a, "ScheduledDate").compareTo(now) >= 0) list.add(a);
            }
            list.sort(Comparator.comparing(a -> str(a, "ScheduledDate")));
            return array(list);
        }
        if (r.is("DELETE", "checkout/activity/*")) {
            auth(r, true);
            int id = r.arg(0);
            for (JsonObject a : objs(checkOuts)) {
                JsonObject c = inOrg(children, num(a, "ChildId"), r.org);
                if (num(a, "Id") == id && c != null && isMyChild(r, c)) {
                    checkOuts.remove(a);
                    JsonObject o = new JsonObject();
                    o.addProperty("CheckOutActivityId", id);
                    return o;
                }
            }
            throw fail(r, 404, "Check-out activity " + id + " was not found.");
        }
        throw fail(r, 404, "No HTTP resource was found that matches the request URI.");
    }

    // ---------------------------------------------------------------- auth

    private JsonObject token(Req r) {
        String grant = str(r.body, "grantType");
        int wanted = num(r.body, "organizationId");
        JsonObject m = null;
        int org;
        if (grant.equals("refresh_token")) {
            int[] t = refreshTokens.get(str(r.body, "refreshToken"));
            if (t != null) m = byId(members, t[0]);
            if (m == null) throw grantError("invalid_grant", "Your session has expired. Please sign in again.");
            if (wanted != 0 && membership(m, wanted) == null) throw grantError("invalid_grant", "You are not a member of that organization.");
            org = wanted != 0 ? wanted : membership(m, t[1]) != null ? t[1] : 0;
        } else if (grant.equals("password") || grant.equals("facebook_token")) {
            if (!str(r.body, "tenantId").equals(str(tenant, "Id"))) throw grantError("invalid_grant", "Unknown tenant.");
            if (grant.equals("password")) {
                m = byEmail(str(r.body, "username"));
                if (m == null || !m.has("_Password")) {
                    throw grantError("invalid_not_registered", "The email address " + str(r.body, "username") + " is not registered.");
                }
                if (!str(m, "_Password").equals(str(r.body, "password"))) throw grantError("invalid_grant", "The email address or password is incorrect.");
            } else {
                for (JsonObject x : objs(members)) {
                    if (!str(r.body, "facebookToken").isEmpty() && str(x, "_FacebookToken").equals(str(r.body, "facebookToken"))) m = x;
                }
                if (m == null) throw grantError("invalid_not_registered", "No account is linked to this Facebook login.");
            }
            // Without an organization the token has none: the app then asks for the member's organizations.
            org = membership(m, wanted) != null ? wanted : 0;
        } else {
            throw grantError("unsupported_grant_type", "The grant type is not supported.");
        }
        String refresh = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(random.nextLong());
        refreshTokens.put(refresh, new int[]{num(m, "Id"), org});
        JsonObject o = new JsonObject();
        o.addProperty("Token", Jwt.create(key, claims(m, org)));
        o.addProperty("RefreshToken", refresh);
        return o;
    }

    private JsonObject claims(JsonObject m, int org) {
        JsonObject c = new JsonObject();
        c.addProperty("sid", str(m, "UserId"));
        c.addProperty("email", str(m, "Email"));
        c.addProperty("given_name", str(m, "FirstName"));
        c.addProperty("family_name", str(m, "LastName"));
        if (org != 0) c.addProperty("OrganizationId", org);
        long now = Instant.now().getEpochSecond();
        c.addProperty("iat", now);
        c.addProperty("exp", now + accessTokenSeconds);
        return c;
    }

    /** Checks the bearer token; sets the member, organization and membership, or fails with 401. Returns the organization if needOrg. */
    private JsonObject auth(Req r, boolean needOrg) {
        if (!tryAuth(r)) throw new Fail(401, message(DENIED));
        if (needOrg && r.ms == null) throw fail(r, 404, "No organization is selected.");
        return needOrg ? org(r.org) : null;
    }

    private boolean tryAuth(Req r) {
        String h = r.ex.getRequestHeaders().getFirst("Authorization");
        JsonObject c = h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? Jwt.verify(key, h.substring(7).trim()) : null;
        if (c == null) return false;
        for (JsonObject m : objs(members)) if (str(m, "UserId").equals(str(c, "sid"))) r.member = m;
        if (r.member == null) return false;
        r.org = num(c, "OrganizationId");
        r.ms = membership(r.member, r.org);
        return true;
    }

    private JsonObject register(Req r, boolean andAdd) {
        String email = str(r.body, "Email").trim(), password = str(r.body, "Password");
        if (!str(r.body, "TenantId").equals(str(tenant, "Id"))) throw fail(r, 400, "Unknown tenant.");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail(r, 400, "Please enter a valid email address.");
        if (password.length() < 6) throw fail(r, 400, "The password must be at least 6 characters long.");
        JsonObject target = null;
        if (andAdd) {
            if (!allowsAuthorizationCode) throw fail(r, 400, "Authorization codes are not accepted.");
            for (JsonObject o : objs(orgs)) if (str(o, "_AuthorizationCode").equalsIgnoreCase(str(r.body, "AuthorizationCode").trim())) target = o;
            if (target == null) throw fail(r, 400, "The authorization code is not valid.");
            if (str(r.body, "FirstName").isBlank() || str(r.body, "LastName").isBlank()) throw fail(r, 400, "First and last name are required.");
        }
        JsonObject m = byEmail(email);
        if (m != null && m.has("_Password")) throw fail(r, 400, "An account already exists for " + email + ". Please sign in.");
        if (m == null) {
            m = new JsonObject();
            m.addProperty("Id", ++nextId);
            m.addProperty("UserId", UUID.randomUUID().toString());
            m.addProperty("FirstName", "");
            m.addProperty("LastName", "");
            m.addProperty("Email", email);
            m.addProperty("PhoneNumber", "");
            m.addProperty("CheckInCheckOutPinCode", 1000 + random.nextInt(9000));
            m.addProperty("RegisterStatus", "");
            JsonObject p = new JsonObject();
            for (String k : new String[]{"Title", "CompanyName", "CompanyPhone", "CompanyWebSiteUrl"}) p.addProperty(k, "");
            p.add("IndustryIds", new JsonArray());
            p.add("SocialMediaAccounts", new JsonArray());
            m.add("ProfessionalInfo", p);
            m.add("_Memberships", new JsonArray());
            members.add(m);
        }
        m.addProperty("_Password", password);
        JsonObject record = r.body.deepCopy();
        record.remove("Password");
        record.addProperty("Call", andAdd ? "members/registerAndAdd" : "auth/register");
        registrations.add(record);
        if (!andAdd) {
            JsonObject o = new JsonObject();
            o.addProperty("RegisterStatus", str(tenant, "RegisterStatus"));
            return o;
        }
        for (String k : new String[]{"FirstName", "LastName", "PhoneNumber"}) m.addProperty(k, str(r.body, k).trim());
        int orgId = num(target, "Id");
        if (membership(m, orgId) == null) {
            JsonObject ms = new JsonObject();
            ms.addProperty("Id", ++nextId);
            ms.addProperty("OrganizationId", orgId);
            ms.addProperty("MembershipType", 1);
            ms.addProperty("MembershipNumber", "");
            ms.addProperty("StartDate", FMT.format(LocalDate.now(zone).atStartOfDay()));
            for (String k : new String[]{"ShouldDisplayInDirectory", "ShouldReceivePushNotifications", "ShouldReceiveEmailNotifications", "ShouldViewSocialMedia"}) {
                ms.addProperty(k, true);
            }
            for (String k : new String[]{"ShouldReceiveSmsNotifications", "CanUploadMedia", "CanDeleteMedia"}) ms.addProperty(k, false);
            for (String k : new String[]{"MyEvents", "_CategoryIds", "_Favorites", "_Disapproved"}) ms.add(k, new JsonArray());
            m.getAsJsonArray("_Memberships").add(ms);
        }
        JsonObject o = memberJson(m, orgId);
        o.addProperty("RegisterStatus", str(tenant, "RegisterStatus"));
        return o;
    }

    private JsonObject checkVersion(String version) {
        boolean required = compareVersions(version, minimumVersion) < 0;
        boolean recommended = !required && compareVersions(version, recommendedVersion) < 0;
        JsonObject v = tenant.getAsJsonObject("Version"), o = new JsonObject();
        o.addProperty("IsUpdateRequired", required);
        o.addProperty("IsUpdateRecommended", recommended);
        o.addProperty("Message", required ? str(v, "RequiredMessage") : recommended ? str(v, "RecommendedMessage") : "");
        return o;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? parseInt(x[i]) : 0, i < y.length ? parseInt(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    // ---------------------------------------------------------------- members and organizations

    private JsonObject memberJson(JsonObject m, int org) {
        JsonObject o = out(m).getAsJsonObject(), ms = membership(m, org);
        JsonObject info = ms == null ? new JsonObject() : out(ms).getAsJsonObject();
        info.addProperty("OrganizationId", org);
        info.addProperty("OrganizationName", ms == null ? "" : str(org(org), "Name"));
        info.addProperty("LanguageId", 1);
        info.add("AssociatedMembers", new JsonArray());
        JsonArray categories = new JsonArray();
        if (ms != null) {
            for (JsonObject c : objs(org(org).getAsJsonArray("CategoryItems"))) {
                if (ms.getAsJsonArray("_CategoryIds").contains(c.get("Id"))) categories.add(c);
            }
        } else {
            info.add("MyEvents", new JsonArray());
        }
        info.add("CategoryItems", categories);
        o.add("MemberInfo", info);
        return o;
    }

    private JsonObject orgJson(JsonObject o) {
        JsonObject c = out(o).getAsJsonObject();
        c.remove("Photo"); // sent by organizations/current/images
        return c;
    }

    private JsonObject updateBasic(Req r) {
        auth(r, false);
        if (r.body.has("Id") && num(r.body, "Id") != 0 && num(r.body, "Id") != num(r.member, "Id")) throw fail(r, 400, "You can only change your own profile.");
        String email = str(r.body, "Email").trim();
        if (!email.isEmpty()) {
            JsonObject other = byEmail(email);
            if (other != null && other != r.member) throw fail(r, 400, "The email address " + email + " is already in use.");
            r.member.addProperty("Email", email);
        }
        for (String k : new String[]{"FirstName", "LastName", "PhoneNumber"}) if (r.body.has(k)) r.member.addProperty(k, str(r.body, k));
        return new JsonObject();
    }

    private JsonArray recentNotifications(Req r) {
        auth(r, true);
        boolean email = Boolean.parseBoolean(r.q("includeEmail", "false"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : objs(notifications)) {
            if (num(n, "_OrganizationId") == r.org && (email || !bool(n, "IsEmail"))) list.add(n);
        }
        list.sort(Comparator.comparing((JsonObject n) -> str(n, "Date")).reversed());
        return array(list.subList(0, Math.min(list.size(), Math.max(0, parseInt(r.q("numRequests", "10"))))));
    }

    // ---------------------------------------------------------------- news and events

    private JsonArray feed(Req r) {
        auth(r, true);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : objs(news)) if (num(n, "_OrganizationId") == r.org) list.add(n);
        for (JsonObject e : objs(events)) {
            if (num(e, "_OrganizationId") != r.org || !bool(e, "_InFeed")) continue;
            JsonObject n = new JsonObject(), data = new JsonObject();
            for (String k : new String[]{"Id", "IsPublished", "PostDateUTC", "Title", "ShortDescription", "LongDescription", "HtmlText", "Pdf",
                    "Photo", "Video", "CallToActionText", "CallToActionLink", "AlbumId", "CategoryIds"}) {
                if (e.has(k)) n.add(k, e.get(k));
            }
            n.addProperty("PinToTop", false);
            for (String k : new String[]{"SourceURI", "PhotoURI", "SocialMediaId"}) n.addProperty(k, "");
            n.addProperty("NewsFeedType", 1);
            for (String k : new String[]{"StartDateUTC", "EndDateUTC", "IsAllDay", "Recurrence", "Location"}) if (e.has(k)) data.add(k, e.get(k));
            data.addProperty("LocationText", e.has("Location") ? str(e.getAsJsonObject("Location"), "LocationText") : "");
            data.addProperty("IsMyEvent", r.ms.getAsJsonArray("MyEvents").contains(e.get("Id")));
            n.add("EventData", data);
            list.add(n);
        }
        list.sort(Comparator.comparing((JsonObject n) -> !bool(n, "PinToTop")).thenComparing(n -> str(n, "PostDateUTC"), Comparator.reverseOrder()));
        int size = Math.max(1, parseInt(r.q("pageSize", "10"))), from = Math.max(0, parseInt(r.q("pageIndex", "0"))) * size;
        return array(from >= list.size() ? List.of() : list.subList(from, Math.min(list.size(), from + size)));
    }

    private JsonArray eventsInRange(Req r) {
        auth(r, true);
        Instant from, to;
        try {
            from = LocalDate.parse(r.args[0]).atStartOfDay(zone).toInstant();
            to = LocalDate.parse(r.args[1]).plusDays(1).atStartOfDay(zone).toInstant();
        } catch (RuntimeException e) {
            throw fail(r, 400, "Dates must be given as yyyy-MM-dd.");
        }
        JsonArray a = new JsonArray();
        for (JsonObject e : objs(events)) {
            if (num(e, "_OrganizationId") != r.org) continue;
            List<JsonObject> spans = new ArrayList<>();
            if (e.has("Recurrence")) spans.addAll(objs(e.getAsJsonObject("Recurrence").getAsJsonArray("RecurrenceDateInfo")));
            else spans.add(e);
            for (JsonObject s : spans) {
                Instant start = utcToZoned(str(s, "StartDateUTC")).toInstant(), end = utcToZoned(str(s, "EndDateUTC")).toInstant();
                if (start.isBefore(to) && !end.isBefore(from)) {
                    a.add(e);
                    break;
                }
            }
        }
        return a;
    }

    // ---------------------------------------------------------------- albums

    /** The organization's albums plus this member's root (0), Favorites (-1) and face-recognition (-1000 - child id) albums. */
    private List<JsonObject> allAlbums(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : objs(albums)) if (num(a, "_OrganizationId") == r.org) list.add(a);
        list.add(syntheticAlbum(0, "Photo Albums", "", true, new JsonArray()));
        JsonArray favorites = new JsonArray();
        for (JsonElement id : r.ms.getAsJsonArray("_Favorites")) {
            JsonObject asset = findAsset(r.org, id.getAsInt());
            if (asset != null) favorites.add(asset);
        }
        list.add(syntheticAlbum(-1, "Favorites", "Photos you marked as favorites", false, favorites));
        if (bool(org(r.org), "IsFaceRecognitionEnabled")) {
            for (JsonObject c : objs(children)) {
                if (!isMyChild(r, c) || c.getAsJsonArray("_Recognized").isEmpty()) continue;
                int albumId = -1000 - num(c, "Id");
                JsonArray found = new JsonArray();
                for (JsonElement id : c.getAsJsonArray("_Recognized")) {
                    JsonObject asset = findAsset(r.org, id.getAsInt());
                    if (asset != null && !r.ms.getAsJsonArray("_Disapproved").contains(new JsonPrimitive(albumId + "/" + id.getAsInt()))) found.add(asset);
                }
                list.add(syntheticAlbum(albumId, "Photos of " + str(c, "FirstName"), "Photos in which " + str(c, "FirstName") + " was recognized", false, found));
            }
        }
        return list;
    }

    private JsonObject syntheticAlbum(int id, String name, String description, boolean folder, JsonArray assets) {
        JsonObject a = new JsonObject();
        a.addProperty("Id", id);
        a.addProperty("Name", name);
        a.addProperty("Description", description);
        a.addProperty("Order", id == -1 ? 1000 : 999);
        a.addProperty("ParentId", 0);
        a.addProperty("IsFolder", folder);
        a.add("CategoryIds", new JsonArray());
        a.add("ImageAssets", assets);
        return a;
    }

    private JsonObject album(Req r, int id) {
        for (JsonObject a : allAlbums(r)) if (num(a, "Id") == id) return a;
        throw fail(r, 404, "Album " + id + " was not found.");
    }

    private JsonObject albumJson(JsonObject a, List<JsonObject> all, boolean full) {
        JsonObject o = out(a).getAsJsonObject();
        List<JsonObject> kids = new ArrayList<>();
        for (JsonObject k : all) if (num(k, "ParentId") == num(a, "Id") && num(k, "Id") != num(a, "Id")) kids.add(k);
        kids.sort(Comparator.comparing((JsonObject k) -> num(k, "Order")).thenComparing(k -> num(k, "Id")));
        JsonArray assets = a.getAsJsonArray("ImageAssets"), kidsJson = new JsonArray();
        if (full) for (JsonObject k : kids) kidsJson.add(albumJson(k, all, false));
        int photos = 0, videos = 0;
        for (JsonObject i : objs(assets)) {
            if (num(i, "AssetType") == 2) videos++;
            else photos++;
        }
        o.add("ImageAssets", full ? out(assets) : new JsonArray());
        o.add("ChildAlbums", kidsJson);
        o.addProperty("PhotosCount", photos);
        o.addProperty("VideosCount", videos);
        o.addProperty("ChildAlbumCount", kids.size());
        JsonObject thumb = thumbnail(a, all);
        if (thumb != null) o.add("Thumbnail", thumb);
        return o;
    }

    private JsonObject thumbnail(JsonObject a, List<JsonObject> all) {
        if (!a.getAsJsonArray("ImageAssets").isEmpty()) return a.getAsJsonArray("ImageAssets").get(0).getAsJsonObject();
        for (JsonObject k : all) {
            if (num(k, "ParentId") == num(a, "Id") && num(k, "Id") > 0 && num(k, "Id") != num(a, "Id")) {
                JsonObject t = thumbnail(k, all);
                if (t != null) return t;
            }
        }
        return null;
    }

    private boolean canUpload(Req r, JsonObject a) {
        return num(a, "Id") > 0 && !bool(a, "IsFolder") && bool(a, "_AllowUploads") && bool(r.ms, "CanUploadMedia");
    }

    private JsonObject findAsset(int org, int id) {
        for (JsonObject a : objs(albums)) {
            if (num(a, "_OrganizationId") != org) continue;
            for (JsonObject i : objs(a.getAsJsonArray("ImageAssets"))) if (num(i, "Id") == id) return i;
        }
        return null;
    }

    private JsonObject uploadedAsset(Req r) {
        String url = str(r.body, "Url");
        if (url.contains("?")) url = url.substring(0, url.indexOf('?'));
        if (url.isEmpty()) throw fail(r, 400, "Url is required.");
        return asset(++nextId, r.body.has("AssetType") ? num(r.body, "AssetType") : 1, url, url, num(r.body, "Width"), num(r.body, "Height"),
                names(str(r.member, "FirstName"), str(r.member, "LastName")), nowUtc(), "", r.org);
    }

    private JsonObject asset(int id, int type, String thumb, String media, int w, int h, JsonObject user, String created, String caption, int org) {
        JsonObject a = new JsonObject(), image = new JsonObject();
        a.addProperty("Id", id);
        a.addProperty("AssetType", type);
        a.addProperty("ThumbnailURL", thumb);
        a.addProperty("MediaURL", media);
        image.addProperty("Url", thumb);
        image.addProperty("Width", w);
        image.addProperty("Height", h);
        JsonArray images = new JsonArray();
        images.add(image);
        a.add("Images", images);
        a.addProperty("OrganizationId", org);
        a.add("User", user);
        a.addProperty("CreatedOn", created);
        a.addProperty("Caption", caption);
        return a;
    }

    // ---------------------------------------------------------------- folders, children, check-out

    private JsonObject folder(Req r) {
        auth(r, true);
        int id = r.arg(0);
        JsonObject f = id == 0 ? new JsonObject() : inOrg(folders, id, r.org);
        if (f == null) throw fail(r, 404, "Folder " + id + " was not found.");
        if (id == 0) {
            f.addProperty("Id", 0);
            f.addProperty("ParentId", 0);
            f.addProperty("Name", "Documents");
            f.addProperty("Description", "");
            f.add("CategoryIds", new JsonArray());
            f.add("Pdfs", new JsonArray());
        }
        JsonObject o = out(f).getAsJsonObject();
        JsonArray subs = new JsonArray();
        for (JsonObject s : objs(folders)) {
            if (num(s, "_OrganizationId") == r.org && num(s, "ParentId") == id) {
                JsonObject c = out(s).getAsJsonObject();
                c.add("Folders", new JsonArray());
                subs.add(c);
            }
        }
        o.add("Folders", subs);
        return o;
    }

    private boolean isMyChild(Req r, JsonObject c) {
        return num(c, "_OrganizationId") == r.org && c.getAsJsonArray("_Guardians").contains(r.member.get("Id"));
    }

    private JsonObject child(Req r, int id) {
        JsonObject c = inOrg(children, id, r.org);
        if (c == null || !isMyChild(r, c)) throw fail(r, 404, "Child " + id + " was not found.");
        return c;
    }

    private JsonArray addCheckOut(Req r) {
        auth(r, true);
        int activity = num(r.body, "Activity");
        JsonArray ids = ints(r.body.get("ChildIds"));
        if (activity < 1 || activity > 7) throw fail(r, 400, "Unknown activity.");
        if (ids.isEmpty()) throw fail(r, 400, "Choose at least one child.");
        String scheduled = str(r.body, "ScheduledDate");
        if (activity == 7) {
            try {
                if (!LocalDateTime.parse(scheduled, FMT).isAfter(LocalDateTime.now(zone))) throw fail(r, 400, "The scheduled time must be in the future.");
            } catch (java.time.format.DateTimeParseException e) {
                throw fail(r, 400, "ScheduledDate must be given as yyyy-MM-ddTHH:mm:ss.");
            }
        }
        for (JsonElement id : ids) child(r, id.getAsInt());
        JsonArray created = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject a = new JsonObject();
            a.addProperty("Id", ++nextId);
            a.addProperty("Notes", "");
            a.addProperty("Activity", activity);
            a.addProperty("ChildId", id.getAsInt());
            a.addProperty("GuardianMemberId", num(r.member, "Id"));
            a.addProperty("Date", FMT.format(LocalDateTime.now(zone)));
            if (activity == 7) a.addProperty("ScheduledDate", scheduled);
            checkOuts.add(a);
            created.add(a);
        }
        return created;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("Message", text);
        return o;
    }

    /** A business error in the form the app reads for the kind of call: {"Error_1":[..]} on collection calls, {"Message":..} otherwise. */
    private static Fail fail(Req r, int code, String text) {
        if (!r.collection) return new Fail(code, message(text));
        JsonObject o = new JsonObject();
        JsonArray a = new JsonArray();
        a.add(text);
        o.add("Error_1", a);
        return new Fail(code, o);
    }

    private static Fail grantError(String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return new Fail(400, o);
    }

    private String sign(String name) { return Jwt.sign(key, "blob:" + name); }

    private JsonObject org(int id) { return byId(orgs, id); }

    private JsonObject byEmail(String email) {
        for (JsonObject m : objs(members)) if (str(m, "Email").equalsIgnoreCase(email.trim())) return m;
        return null;
    }

    private static JsonObject membership(JsonObject m, int org) {
        for (JsonObject ms : objs(m.getAsJsonArray("_Memberships"))) if (num(ms, "OrganizationId") == org) return ms;
        return null;
    }

    private static JsonObject byId(JsonArray a, int id) {
        for (JsonObject o : objs(a)) if (num(o, "Id") == id) return o;
        return null;
    }

    private static JsonObject inOrg(JsonArray a, int id, int org) {
        JsonObject o = byId(a, id);
        return o != null && num(o, "_OrganizationId") == org ? o : null;
    }

    private static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        if (a != null) for (JsonElement e : a) list.add(e.getAsJsonObject());
        return list;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    /** The integers of an array, skipping nulls (the app may send null for unselected items). */
    private static JsonArray ints(JsonElement e) {
        JsonArray a = new JsonArray();
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) if (!x.isJsonNull()) a.add(x.getAsInt());
        return a;
    }

    private static JsonObject names(String first, String last) {
        JsonObject o = new JsonObject();
        o.addProperty("FirstName", first);
        o.addProperty("LastName", last);
        return o;
    }

    private static void defaults(JsonObject o, String keys) {
        for (String k : keys.split(",")) if (!o.has(k)) o.addProperty(k, "");
        if (!o.has("CategoryIds")) o.add("CategoryIds", new JsonArray());
    }

    /** Deep copy without the stand-in's own keys (those starting with '_'). */
    private static JsonElement out(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                if (!en.getKey().startsWith("_")) o.add(en.getKey(), out(en.getValue()));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(out(x));
            return a;
        }
        return e;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String k) { return parseInt(str(o, k)); }

    private static boolean bool(JsonObject o, String k) { return Boolean.parseBoolean(str(o, k)); }

    private static int parseInt(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static String nowUtc() { return FMT.format(LocalDateTime.now(ZoneOffset.UTC)); }

    private static String utc(ZonedDateTime t) { return FMT.format(t.withZoneSameInstant(ZoneOffset.UTC)); }

    private ZonedDateTime utcToZoned(String s) {
        return LocalDateTime.parse(s, FMT).atOffset(ZoneOffset.UTC).atZoneSameInstant(zone);
    }

    /** JSON Web Tokens (header.payload.signature, base64url) signed with HMAC-SHA256, as the REST server stand-in issues them. */
    private static final class Jwt {
        private static final String HEADER = encode("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));

        private Jwt() {}

        static String create(byte[] key, JsonObject claims) {
            String unsigned = HEADER + "." + encode(claims.toString().getBytes(StandardCharsets.UTF_8));
            return unsigned + "." + sign(key, unsigned);
        }

        /** The claims of a token signed with key whose "exp" (epoch seconds) has not passed, else null. */
        static JsonObject verify(byte[] key, String token) {
            String[] parts = token.split("\\.");
            if (parts.length != 3 || !MessageDigest.isEqual(sign(key, parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8),
                    parts[2].getBytes(StandardCharsets.UTF_8))) {
                return null;
            }
            try {
                JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
                return claims.has("exp") && Instant.now().getEpochSecond() < claims.get("exp").getAsLong() ? claims : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        static String sign(byte[] key, String text) {
            try {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(key, "HmacSHA256"));
                return encode(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        private static String encode(byte[] bytes) {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        }
    }
}
