// Stands in for the app's PHP backend (which can't be had here): the in-memory data, seeded from
// seed.txt, and the work each backend script does. BackendServer routes requests here.
package backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Every record is a map of text fields, as in the seed file. Products and requirements keep their
 * per-genre fields under the keys "1".."41" (posted as catN, read back as genre_cat_N).
 */
public class Store {

    /** A file part of a multipart request. */
    public static class Upload {
        final String fileName;
        final byte[] data;

        Upload(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Integer> issued = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Reads the seed: one record a line, `kind|key=value|key=value…`; `#` starts a comment. */
    Store(InputStream seed) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(seed, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\\|");
            Map<String, String> record = new LinkedHashMap<>();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                if (eq < 0) throw new IOException("seed: no '=' in field '" + parts[i] + "' of: " + line);
                record.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
            }
            table(parts[0].trim()).add(record);
        }
    }

    static Store load(Path seed) throws IOException {
        try (InputStream in = Files.newInputStream(seed)) {
            return new Store(in);
        }
    }

    /** The last SMS code made for that mobile (for tests), or null. */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** The records of one kind, e.g. "banner_order" (for tests). */
    public synchronized List<Map<String, String>> rows(String kind) {
        return new ArrayList<>(table(kind));
    }

    /** Bytes stored under "<folder>/<file name>", e.g. "seller_products/123", or null. */
    synchronized byte[] file(String key) {
        return files.get(key);
    }

    /**
     * Runs one script (its file name without ".php") and returns the reply: a List for the GET
     * scripts (a JSON array), a Map for the POST ones (a JSON object), or null for an unknown script.
     */
    synchronized Object call(String script, Map<String, String> p, Upload upload) {
        switch (script) {
            // Lookups
            case "fetch_states": {
                List<Object> rows = new ArrayList<>();
                for (Map<String, String> s : table("state")) rows.add(row("stateId", s.get("id"), "stateName", s.get("name")));
                return rows;
            }
            case "fetch_cities": {
                List<Object> rows = new ArrayList<>();
                for (Map<String, String> c : where("city", "state", p(p, "stateId")))
                    rows.add(row("city_id", c.get("id"), "city_name", c.get("name"), "stateId", c.get("state")));
                return rows;
            }
            case "fetch_localities": {
                String city = p(p, "city");
                Map<String, String> byName = first("city", "name", city);
                if (byName != null) city = byName.get("id");
                List<Object> rows = new ArrayList<>();
                for (Map<String, String> l : where("locality", "city", city))
                    rows.add(row("locality_id", l.get("id"), "locality_name", l.get("name"), "city_id", l.get("city")));
                return rows;
            }
            case "fetch_cat1": {
                List<Object> rows = new ArrayList<>();
                for (Map<String, String> v : where("cat1", "genre", p(p, "genre"))) rows.add(row("genre_cat_1", v.get("value")));
                return rows;
            }
            case "fetch_cat3": return fetchCat3(p(p, "genre"), p(p, "cat1"));
            case "fetch_cat4": {
                List<Object> rows = new ArrayList<>();
                for (Map<String, String> m : models(p(p, "genre"), p(p, "cat3"), null)) rows.add(row("modal_name", m.get("model")));
                return rows;
            }
            case "fetch_autofill_data": {
                List<Object> rows = new ArrayList<>();
                for (Map<String, String> m : models(p(p, "genre"), p(p, "cat3"), p(p, "cat4"))) {
                    Map<String, Object> r = row("cat3", m.get("brand"), "cat4", m.get("model"));
                    for (int n = 7; n <= 21; n++) r.put("cat" + n, m.getOrDefault("" + n, ""));
                    rows.add(r);
                }
                return rows;
            }
            case "fetch_product_genres":
            case "fetch_genre_names": {
                Map<String, String> labels = first("labels", "genre", p(p, "genreId").isEmpty() ? "1" : p(p, "genreId"));
                if (labels == null) return new ArrayList<>();
                return List.of(fields("genre_", labels, new LinkedHashMap<>()));
            }

            // Sellers
            case "registerseller": return register(p);
            case "fetch_company_profile1": return profileRows(first("seller", "c_email", p(p, "companyName")));
            case "seller_login": {
                Map<String, String> s = first("seller", "c_email", p(p, "email"));
                if (s == null || !s.get("pass").equals(p(p, "pass"))) return sm(false, "Invalid e-mail or password");
                return sm(true, "Login successful");
            }
            case "change_password": {
                Map<String, String> s = first("seller", "c_id", p(p, "sid"));
                if (s == null) return sm(false, "Seller not found");
                if (!s.get("pass").equals(p(p, "oldPass"))) return sm(false, "Old password is incorrect");
                if (p(p, "newPass").isEmpty()) return sm(false, "New password is empty");
                s.put("pass", p(p, "newPass"));
                return sm(true, "Password changed");
            }
            case "request_sms": {
                String mobile = p(p, "mobile");
                if (mobile.isEmpty() || first("seller", "c_contact1", mobile) == null)
                    return sm(false, "Mobile number not registered");
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(mobile, code);
                System.out.println("SMS to " + mobile + ": " + code);
                return sm(true, "OTP sent to " + mobile);
            }
            case "verify_otp": {
                String mobile = p(p, "mobile");
                if (codes.get(mobile) == null || !codes.get(mobile).equals(p(p, "otp"))) return sm(false, "Invalid OTP");
                codes.remove(mobile);
                return sm(true, "Mobile number verified");
            }

            // Listings
            case "create_listing_new": return createListing(p);
            case "update_listing": {
                Map<String, String> product = first("product", "product_id", p(p, "pid"));
                if (product == null) return sm(false, "Product not found");
                if (p.containsKey("loc")) product.put("loc", p(p, "loc"));
                for (int n = 1; n <= 41; n++) if (p.containsKey("cat" + n)) product.put("" + n, p(p, "cat" + n));
                return sm(true, "Listing updated");
            }
            case "delete_product": {
                Map<String, String> product = first("product", "product_id", p(p, "pid"));
                if (product == null) return sm(false, "Product not found");
                table("product").remove(product);
                return sm(true, "Product deleted");
            }
            case "fetch_seller_listing": {
                List<Object> rows = new ArrayList<>();
                for (Map<String, String> pr : newestFirst(where("product", "sid", p(p, "sid")), "product_id"))
                    rows.add(row("genre_id", pr.get("genre"), "product_id", pr.get("product_id"), "name", title(pr),
                            "condition", f(pr, 5), "price", f(pr, 6), "approval_status", Integer.parseInt(pr.get("approval_status")),
                            "views", pr.get("views"), "likes", pr.get("likes"), "boost_status", pr.get("boost_status"), "img", f(pr, 13)));
                return rows;
            }
            case "fetch_product_details": {
                Map<String, String> product = first("product", "product_id", p(p, "pid"));
                if (product == null) return new ArrayList<>();
                return List.of(fields("genre_cat_", product, row("product_id", product.get("product_id"), "genre_id", product.get("genre"))));
            }
            case "fetch_default_product_img": {
                Map<String, String> product = first("product", "product_id", p(p, "pid"));
                if (product == null) return new ArrayList<>();
                return List.of(row("cat13", f(product, 13), "cat14", f(product, 14), "cat15", f(product, 15)));
            }
            case "upload_product_img": {
                Map<String, String> product = first("product", "product_id", p(p, "pid"));
                int slot = number(p(p, "imgId"));
                if (product == null) return sm(false, "Product not found");
                if (slot < 1 || slot > 3) return sm(false, "imgId must be 1, 2 or 3");
                if (upload == null) return sm(false, "No file");
                String name = keep("seller_products", upload, "p" + product.get("product_id") + "_" + slot);
                product.put("" + (12 + slot), name);
                Map<String, Object> reply = sm(true, "Image uploaded");
                reply.put("file", name);
                return reply;
            }
            case "boost_seller_listing": {
                Map<String, String> product = first("product", "product_id", p(p, "pid"));
                if (product == null || !product.get("sid").equals(p(p, "sid"))) return sm(false, "Listing not found for this seller");
                int plan = number(p(p, "plan"));
                if (plan < 1 || plan > 3) return sm(false, "Choose plan 1, 2 or 3");
                product.put("boost_status", "1");
                product.put("plan", "" + plan);
                return sm(true, "Listing boosted with plan " + plan);
            }

            // Public requirements
            case "fetch_public_requirements": return requirementRows(requirements(p, List.of()));
            case "fetch_filtered_public_req":
                return requirementRows(requirements(p, List.of(p(p, "category"), p(p, "keywords"), p(p, "location"))));
            case "search_results": return requirementRows(search(p));
            case "search_requirements": {
                Set<String> suggestions = new LinkedHashSet<>();
                for (Map<String, String> r : search(p)) suggestions.add((f(r, 3) + " " + f(r, 4)).trim());
                List<Object> rows = new ArrayList<>();
                for (String s : suggestions) rows.add(row("cat_3_4", s));
                return rows;
            }
            case "fetch_req_details": {
                Map<String, String> r = first("req", "id", p(p, "rid"));
                if (r == null) return new ArrayList<>();
                return List.of(fields("genre_cat_", r, row("buyer_id", r.get("buyer"), "id", r.get("id"), "genre_id", r.get("genre"))));
            }
            case "fetch_bookmarks": {
                List<Map<String, String>> reqs = new ArrayList<>();
                for (Map<String, String> b : where("bookmark", "sid", p(p, "sid"))) {
                    Map<String, String> r = first("req", "id", b.get("id"));
                    if (r != null) reqs.add(r);
                }
                return requirementRows(reqs);
            }
            case "add_bookmark": {
                if (first("req", "id", p(p, "id")) == null) return sm(false, "Requirement not found");
                if (bookmark(p) != null) return sm(true, "Already bookmarked");
                table("bookmark").add(record("sid", p(p, "sid"), "id", p(p, "id")));
                return sm(true, "Bookmark added");
            }
            case "delete_bookmark": {
                Map<String, String> b = bookmark(p);
                if (b == null) return sm(false, "Bookmark not found");
                table("bookmark").remove(b);
                return sm(true, "Bookmark removed");
            }

            // Chats
            case "initiate_chat": {
                String to = p(p, "sent_to"), from = p(p, "sent_from"), req = p(p, "pid");
                if (!to.startsWith("b") || first("buyer", "id", to.substring(1)) == null) return sm(false, "Unknown buyer");
                if (!from.startsWith("s") || from.length() < 2) return sm(false, "Unknown seller");
                if (!req.startsWith("r") || first("req", "id", req.substring(1)) == null) return sm(false, "Requirement not found");
                if (p(p, "msg").isEmpty()) return sm(false, "Message is empty");
                table("chat").add(record("sent_to", to, "sent_from", from, "pid", req, "msg", p(p, "msg"),
                        "sent_on", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
                return sm(true, "Message Submitted");
            }
            case "fetch_chat_list_seller": {
                List<Object> rows = new ArrayList<>();
                List<Map<String, String>> chats = new ArrayList<>(where("chat", "sent_from", "s" + p(p, "sid")));
                Collections.reverse(chats);
                for (Map<String, String> c : chats) {
                    Map<String, String> buyer = first("buyer", "id", c.get("sent_to").substring(1));
                    Map<String, String> req = first("req", "id", c.get("pid").substring(1));
                    rows.add(row("sent_to", c.get("sent_to"), "buyer_name", buyer == null ? "" : buyer.get("name"), "pid", c.get("pid"),
                            "req_name", req == null ? "" : title(req), "msg", c.get("msg"), "sent_on", c.get("sent_on")));
                }
                return rows;
            }

            // Banners
            case "fetch_banner_list": {
                List<Object> rows = new ArrayList<>();
                for (Map<String, String> b : where("banner", "category_id", p(p, "genre")))
                    rows.add(row("banner_id", b.get("banner_id"), "category_id", b.get("category_id"), "banner_link", b.get("banner_link")));
                return rows;
            }
            case "upload_banner": {
                Map<String, String> banner = first("banner", "banner_id", p(p, "banner_id"));
                if (banner == null) return sm(false, "Banner not found");
                if (first("seller", "c_id", p(p, "cid")) == null) return sm(false, "Seller not found");
                if (p(p, "offer").isEmpty()) return sm(false, "Enter the offer");
                Map<String, String> order = new LinkedHashMap<>();
                for (String k : List.of("cid", "cat", "cname", "contact", "offer", "offerDetails", "banner_link", "banner_id")) order.put(k, p(p, k));
                table("banner_order").add(order);
                return sm(true, "Banner request submitted");
            }

            // Analytics and help
            case "fetch_call_button_tap_counts": return count(first("seller", "c_id", p(p, "sid")), "calltaps");
            case "fetch_seller_page_visit": return count(first("seller", "c_id", p(p, "sid")), "visits");
            case "fetch_conv_analysis":
                return List.of(row("count", "" + where("chat", "sent_from", "s" + p(p, "sid")).size()));
            case "fetchfaq": {
                List<Object> rows = new ArrayList<>();
                for (Map<String, String> q : table("faq")) rows.add(row("question", q.get("question"), "answer", q.get("answer")));
                return rows;
            }
            default:
                return null;
        }
    }

    private Map<String, Object> register(Map<String, String> p) {
        if (p(p, "email").isEmpty() || !p(p, "email").contains("@")) return sm(false, "Enter a valid e-mail");
        if (p(p, "pass").isEmpty()) return sm(false, "Enter a password");
        if (first("seller", "c_email", p(p, "email")) != null) return sm(false, "E-mail already registered");
        int category = number(p(p, "listing_category"));
        if (first("category", "id", "" + category) == null) return sm(false, "Choose a listing category");
        table("seller").add(record("c_id", nextId("seller", "c_id"), "c_name", p(p, "company_name"), "c_owner", p(p, "company_owner"),
                "c_addl1", p(p, "company_addressl1"), "c_addl2", "", "c_city", p(p, "city"), "c_state", p(p, "state"),
                "c_pin", p(p, "pin"), "c_contact1", p(p, "mobile"), "c_contact2", "", "c_gst", p(p, "gst"),
                "c_img", "default_shop_img.jpg", "c_email", p(p, "email"), "c_listing_cat_id", "" + category,
                "pass", p(p, "pass"), "calltaps", "0", "visits", "0"));
        return sm(true, "Registration successful");
    }

    private Map<String, Object> createListing(Map<String, String> p) {
        if (p(p, "sid").isEmpty()) return sm(false, "Seller id missing");
        if (first("genre", "id", p(p, "cid")) == null) return sm(false, "Unknown listing type");
        Map<String, String> product = record("product_id", nextId("product", "product_id"), "sid", p(p, "sid"), "genre", p(p, "cid"),
                "loc", p(p, "loc"), "views", "0", "likes", "0", "approval_status", "1", "boost_status", "0", "plan", "");
        for (int n = 1; n <= 41; n++) if (p.containsKey("cat" + n)) product.put("" + n, p(p, "cat" + n));
        table("product").add(product);
        Map<String, Object> reply = sm(true, "Listing created");
        reply.put("productId", product.get("product_id"));
        return reply;
    }

    /** Brands of the catalogue genres; the listed values (sectors, breeds, repair items) of the others. */
    private List<Object> fetchCat3(String genre, String cat1) {
        Set<String> values = new LinkedHashSet<>();
        for (Map<String, String> m : where("model", "genre", genre)) values.add(m.get("brand"));
        for (Map<String, String> v : where("cat3", "genre", genre))
            if (cat1.isEmpty() || v.getOrDefault("cat1", "").equalsIgnoreCase(cat1)) values.add(v.get("value"));
        List<Object> rows = new ArrayList<>();
        for (String v : values) {
            // Each list has its callers' key; AddNewPet reads genre_cat_3 and PetFilter breed_name.
            if (genre.equals("7")) rows.add(row("job_sector", v));
            else if (genre.equals("8")) rows.add(row("genre_cat_3", v, "breed_name", v));
            else if (genre.equals("9")) rows.add(row("genre_cat3", v));
            else rows.add(row("brand_name", v));
        }
        return rows;
    }

    private List<Map<String, String>> models(String genre, String brand, String model) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : where("model", "genre", genre))
            if (m.get("brand").equalsIgnoreCase(brand) && (model == null || m.get("model").equalsIgnoreCase(model))) out.add(m);
        return out;
    }

    private List<Object> profileRows(Map<String, String> s) {
        if (s == null) return new ArrayList<>();
        Map<String, Object> r = new LinkedHashMap<>();
        for (String k : List.of("c_id", "c_name", "c_owner", "c_addl1", "c_addl2", "c_city", "c_state", "c_pin",
                "c_contact1", "c_contact2", "c_gst", "c_img", "c_email")) r.put(k, s.getOrDefault(k, ""));
        r.put("c_listing_cat_id", number(s.get("c_listing_cat_id")));
        return List.of(r);
    }

    /** Posted names → seller fields, in pairs; only the names posted are changed. */
    private List<Object> count(Map<String, String> seller, String key) {
        return List.of(row("count", seller == null ? "0" : seller.get(key)));
    }

    /** Requirements of the seller category `cid` in `city`, newest first, matching each non-empty filter value. */
    private List<Map<String, String>> requirements(Map<String, String> p, List<String> filters) {
        Map<String, String> category = first("category", "id", p(p, "cid"));
        List<String> genres = category == null ? List.of() : Arrays.asList(category.get("genres").split(","));
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : newestFirst(where("req", "city", p(p, "city")), "id")) {
            if (!genres.contains(r.get("genre"))) continue;
            boolean all = true;
            for (String value : filters) all &= value.isEmpty() || matches(r, value);
            if (all) out.add(r);
        }
        return out;
    }

    /** A filter value matches a requirement field (or the part after "Label:"), its city id or its genre's name. */
    private boolean matches(Map<String, String> r, String value) {
        String v = norm(value);
        Map<String, String> genre = first("genre", "id", r.get("genre"));
        List<String> candidates = new ArrayList<>(List.of(r.get("city"), genre.get("name")));
        candidates.addAll(Arrays.asList(genre.getOrDefault("aliases", "").split(",")));
        for (int n = 1; n <= 41; n++) {
            candidates.add(f(r, n));
            candidates.add(f(r, n).substring(f(r, n).indexOf(':') + 1));
        }
        for (String c : candidates) if (!norm(c).isEmpty() && norm(c).equals(v)) return true;
        return false;
    }

    /** Requirements of the category and city whose text holds every word of `searchQuery`. */
    private List<Map<String, String>> search(Map<String, String> p) {
        String[] words = p(p, "searchQuery").toLowerCase(Locale.ROOT).split("\\s+");
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : requirements(p, List.of())) {
            StringBuilder text = new StringBuilder(first("genre", "id", r.get("genre")).get("name"));
            for (int n = 1; n <= 41; n++) text.append(' ').append(f(r, n));
            String haystack = text.toString().toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) all &= haystack.contains(w);
            if (all) out.add(r);
        }
        return out;
    }

    /** The list rows the requirement screens read (same keys for the public list, search results and bookmarks). */
    private List<Object> requirementRows(List<Map<String, String>> reqs) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> r : reqs) {
            String condition = f(r, 5);
            rows.add(row("id", Integer.parseInt(r.get("id")), "genre_id", r.get("genre"), "name", title(r),
                    "condition", condition.substring(condition.indexOf(':') + 1), "price", f(r, 6),
                    "required_before", r.getOrDefault("required_before", ""), "posted_on", r.getOrDefault("posted_on", ""),
                    "cat_icon", first("genre", "id", r.get("genre")).getOrDefault("icon", "")));
        }
        return rows;
    }

    /** Brand and model for the catalogue genres, otherwise the first filled of fields 3, 4, 1, 5. */
    private String title(Map<String, String> r) {
        if (!where("model", "genre", r.get("genre")).isEmpty()) return (f(r, 3) + " " + f(r, 4)).trim();
        for (int n : new int[]{3, 4, 1, 5}) if (!f(r, n).isEmpty()) return f(r, n);
        return "";
    }

    private Map<String, String> bookmark(Map<String, String> p) {
        for (Map<String, String> b : where("bookmark", "sid", p(p, "sid"))) if (b.get("id").equals(p(p, "id"))) return b;
        return null;
    }

    /** Stores an upload under folder/name (the part's file name, or `fallback`) and returns the name. */
    private String keep(String folder, Upload upload, String fallback) {
        String name = upload.fileName.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "");
        if (name.isEmpty()) name = fallback + ".png";
        files.put(folder + "/" + name, upload.data);
        return name;
    }

    // Small helpers

    private List<Map<String, String>> table(String kind) {
        return tables.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    private List<Map<String, String>> where(String kind, String key, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : table(kind)) if (r.getOrDefault(key, "").equalsIgnoreCase(value)) out.add(r);
        return out;
    }

    private Map<String, String> first(String kind, String key, String value) {
        List<Map<String, String>> found = where(kind, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private List<Map<String, String>> newestFirst(List<Map<String, String>> rows, String idKey) {
        rows.sort((a, b) -> Integer.compare(number(b.get(idKey)), number(a.get(idKey))));
        return rows;
    }

    /** Like an auto-increment column: above every id in the table and every id handed out before. */
    private String nextId(String kind, String key) {
        int max = issued.getOrDefault(kind, 0);
        for (Map<String, String> r : table(kind)) max = Math.max(max, number(r.get(key)));
        issued.put(kind, max + 1);
        return "" + (max + 1);
    }

    /** prefix1..prefix41 from the fields "1".."41" ("" when unset), added to `into`. */
    private static Map<String, Object> fields(String prefix, Map<String, String> source, Map<String, Object> into) {
        for (int n = 1; n <= 41; n++) into.put(prefix + n, source.getOrDefault("" + n, ""));
        return into;
    }

    private static String f(Map<String, String> r, int n) {
        return r.getOrDefault("" + n, "");
    }

    private static String p(Map<String, String> params, String key) {
        String v = params.get(key);
        return v == null ? "" : v.trim();
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String norm(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]", "");
    }

    private static Map<String, Object> sm(boolean success, String message) {
        return row("success", success, "message", message);
    }

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return r;
    }

    private static Map<String, String> record(String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        return r;
    }
}
