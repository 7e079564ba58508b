/*
 * Stand-in for uDiary's PHP account server, which can't be had here. It is not part of the app: it
 * serves the seven calls of network.ApiInterface under /udiary/api/ on a loopback port, keeps
 * accounts, their feedback and their notes in memory for as long as it runs, and sends no mail.
 * Every answer carries "msg", "success" or a message for the user, except getNotes, which answers
 * the account's notes as a JSON array with the fields of TBL_M_NOTES.
 */
package accountserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AccountServer {

    /** The backup rights given to new accounts: the system property accountserver.backup, 1 unless set. */
    public static final String BACKUP_SETTING = "accountserver.backup";

    private static final String[] NOTE_LONGS = {"id", "noteTiming", "pageType", "fontIdSelected", "reminderTiming", "reminderRequestCode"};

    static class Account {
        final int id;
        final String email;
        String password;
        final int backup;
        final List<String> feedback = new ArrayList<>();
        final Map<Long, JsonObject> notes = new LinkedHashMap<>();

        Account(int id, String email, String password, int backup) {
            this.id = id;
            this.email = email;
            this.password = password;
            this.backup = backup;
        }
    }

    private final HttpServer server;
    private final Map<String, Account> accountsByEmail = new HashMap<>();
    private final Map<Integer, Account> accountsById = new HashMap<>();
    private final List<String> calls = new ArrayList<>();

    /** Listens on the loopback address at the given port; 0 lets it choose one. */
    public AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/udiary/api/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** The calls served so far, each as its method and file, such as "POST createNotes.php". */
    public synchronized List<String> getCalls() {
        return new ArrayList<>(calls);
    }

    /** The feedback an account has sent, in order. */
    public synchronized List<String> getFeedback(String email) {
        return new ArrayList<>(accountsByEmail.get(email).feedback);
    }

    /** The notes an account has backed up, as stored. */
    public synchronized List<JsonObject> getNotes(String email) {
        return new ArrayList<>(accountsByEmail.get(email).notes.values());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String call = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            // the calls that carry a password send their fields as a form body
            query.putAll(parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        calls.add(exchange.getRequestMethod() + " " + call);
        JsonElement answer;
        switch (call) {
            case "createUser.php":
                answer = createUser(query.get("username_vc"), query.get("password_vc"));
                break;
            case "getUser.php":
                answer = getUser(query.get("username_vc"), query.get("password_vc"));
                break;
            case "updatePassword.php":
                answer = updatePassword(account(query.get("m_user_id")), query.get("password_vc"));
                break;
            case "forgotPassword.php":
                answer = accountsByEmail.containsKey(query.get("email")) ? message("success")
                        : message("No account with this email");
                break;
            case "createFeedback.php":
                answer = createFeedback(account(query.get("m_user_id")), query.get("feedback_vc"));
                break;
            case "getNotes.php":
                answer = getNotes(account(query.get("mUserId")));
                break;
            case "createNotes.php":
                answer = "POST".equals(exchange.getRequestMethod()) ? createNotes(readArray(exchange)) : createNote(query);
                break;
            default:
                answer = message("Unknown call");
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject createUser(String email, String password) {
        if (isEmpty(email) || isEmpty(password)) {
            return message("Email and password are needed");
        }
        if (accountsByEmail.containsKey(email)) {
            return message("This email is already registered");
        }
        Account account = new Account(accountsById.size() + 1, email, password, Integer.getInteger(BACKUP_SETTING, 1));
        accountsByEmail.put(email, account);
        accountsById.put(account.id, account);
        JsonObject answer = message("success");
        answer.addProperty("user_id", account.id);
        return answer;
    }

    private JsonObject getUser(String email, String password) {
        Account account = accountsByEmail.get(email);
        if (account == null) {
            return message("No account with this email");
        }
        if (!account.password.equals(password)) {
            return message("Wrong password");
        }
        JsonObject answer = message("success");
        answer.addProperty("user_id", account.id);
        answer.addProperty("backup", account.backup);
        return answer;
    }

    private JsonObject updatePassword(Account account, String password) {
        if (account == null) {
            return message("No such account");
        }
        if (isEmpty(password)) {
            return message("A password is needed");
        }
        account.password = password;
        return message("success");
    }

    private JsonObject createFeedback(Account account, String feedback) {
        if (account == null) {
            return message("No such account");
        }
        if (isEmpty(feedback)) {
            return message("The feedback is empty");
        }
        account.feedback.add(feedback);
        return message("success");
    }

    private JsonArray getNotes(Account account) {
        JsonArray notes = new JsonArray();
        if (account != null) {
            for (JsonObject note : account.notes.values()) {
                notes.add(note);
            }
        }
        return notes;
    }

    /** One note, from the query of the GET form. */
    private JsonObject createNote(Map<String, String> query) {
        JsonObject note = new JsonObject();
        note.addProperty("id", query.get("id"));
        note.addProperty("title", query.get("title_vc"));
        note.addProperty("content", query.get("content_vc"));
        note.addProperty("noteTiming", query.get("note_timing"));
        note.addProperty("pageType", query.get("pageType"));
        note.addProperty("fontIdSelected", query.get("fontIdSelected"));
        note.addProperty("reminderContent", query.get("reminderContent"));
        note.addProperty("reminderTiming", query.get("reminderTiming"));
        note.addProperty("reminderRequestCode", query.get("reminderRequestCode"));
        note.addProperty("m_userId", query.get("m_userId"));
        JsonArray notes = new JsonArray();
        notes.add(note);
        return createNotes(notes);
    }

    /** Notes as the POST form sends them: each with its account's m_userId. */
    private JsonObject createNotes(JsonArray notes) {
        if (notes == null) {
            return message("A JSON array of notes is needed");
        }
        for (JsonElement element : notes) {
            JsonObject sent = element.getAsJsonObject();
            Account account = account(string(sent.get("m_userId")));
            if (account == null || string(sent.get("id")) == null) {
                return message("Each note needs its id and account");
            }
            JsonObject note = new JsonObject();
            for (String field : NOTE_LONGS) {
                String value = string(sent.get(field));
                note.addProperty(field, value == null ? 0L : Long.parseLong(value));
            }
            note.addProperty("title", string(sent.get("title")));
            note.addProperty("content", string(sent.get("content")));
            note.addProperty("reminderContent", string(sent.get("reminderContent")));
            account.notes.put(note.get("id").getAsLong(), note);
        }
        return message("success");
    }

    private Account account(String userId) {
        try {
            return userId == null ? null : accountsById.get(Integer.parseInt(userId));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonArray readArray(HttpExchange exchange) {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement body = JsonParser.parseReader(reader);
            return body.isJsonArray() ? body.getAsJsonArray() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static String string(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static JsonObject message(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("msg", msg);
        return answer;
    }
}
