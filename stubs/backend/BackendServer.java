/*
 * Runs an HTTP server on the loopback address that answers POST requests under one API path,
 * keeping users, beds, profiles, sessions and movements in memory maps with counters for ids. The
 * handler rejects a request with 401 when the Basic auth header differs, 405 when it is not a
 * POST, or with the status set by failNext once, which then clears it; otherwise it passes the
 * parsed JSON body to call, which picks the endpoint method by name. An unknown endpoint gives
 * 404, unparseable JSON 400, and any other runtime error 500, while a refused request still gets
 * HTTP 200 with a "message" key. Verification codes, reset codes and new passwords are printed to
 * the console and kept per phone or mail for lastCode. The public test methods seed and read the
 * same state under the same lock as call, and always return copies.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the app's backend (https://backend.example/web/index.php/api/), which cannot be
 * reached here. Used by local runs and tests only; it is not part of the app.
 *
 * A small HTTP server on 127.0.0.1 that serves POST /web/index.php/api/&lt;endpoint&gt; for each
 * endpoint the app sends (see net/http/ServerRequestTask), with the app's Basic auth (401
 * otherwise) and JSON in and out. It keeps users, beds, profiles with their side assignments,
 * sessions and movements in memory and answers every outcome the app handles itself with HTTP 200
 * and the marker keys and sentences the app looks for. Verification and reset codes are printed on
 * the console (there is no SMS or mail here) and readable through {@link #lastCode(String)}.
 *
 * The app points at it with the system property {@value #PROPERTY} = {@link #baseUrl()}.
 * Start: {@code BackendServer.start(0)} from a test, or {@code main [port]}.
 */
public final class BackendServer {

    /** System property ServerRequestTask takes its base URL from. */
    public static final String PROPERTY = "backend.url";

    private static final String PATH = "/web/index.php/api/";
    private static final String AUTH = "Basic " + Base64.getEncoder()
            .encodeToString("API_USER:API_PASSWORD".getBytes(StandardCharsets.UTF_8));
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The app sends the login password as base64 of "&lt;unix seconds&gt;PREFIX:&lt;password&gt;". */
    private static final Pattern ENCODED_PASSWORD = Pattern.compile("^\\d+(?:EXAMPLECO|ACMEBED):(.*)$", Pattern.DOTALL);

    private final HttpServer http;
    private final Random random = new Random();
    private int userIds, bedIds, profileIds, sessionIds, movementIds;

    private final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> beds = new LinkedHashMap<>();
    /** Serial (MAC without colons) to mattress width, "" when the width is not known. */
    private final Map<String, String> catalog = new LinkedHashMap<>();
    private final Map<String, JSONObject> profiles = new LinkedHashMap<>();
    private final Map<String, JSONObject> sessions = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> movements = new LinkedHashMap<>();
    /** Pending activation (phone) and reset codes, by user id. */
    private final Map<Integer, String> activationCodes = new LinkedHashMap<>();
    private final Map<Integer, String> resetCodes = new LinkedHashMap<>();
    /** Last code or new password sent to a phone or mail. */
    private final Map<String, String> lastCodes = new LinkedHashMap<>();
    private final List<JSONObject> contacts = new ArrayList<>();
    private final List<JSONObject> testRecords = new ArrayList<>();
    private final List<JSONObject> assignments = new ArrayList<>();
    /** HTTP status the next request gets instead of its endpoint's answer (0: none); see {@link #failNext}. */
    private volatile int failNext;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(PATH, this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in at " + server.baseUrl() + "  (run the app with -D" + PROPERTY + "=" + server.baseUrl() + ")");
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PATH;
    }

    public void stop() {
        http.stop(0);
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            String endpoint = exchange.getRequestURI().getPath().substring(PATH.length());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object result = null;
            if (!AUTH.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                status = 401;
            } else if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
            } else if (failNext != 0) {
                status = failNext;
                failNext = 0;
            } else {
                result = call(endpoint, new JSONObject(body.trim().isEmpty() ? "{}" : body));
                if (result == null) status = 404;
            }
            reply = result != null ? result.toString() : message("HTTP " + status).toString();
        } catch (JSONException e) {
            status = 400;
            reply = "{\"message\":\"Bad JSON\"}";
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = "{\"message\":\"Server error\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs one endpoint as the HTTP handler does; null for an unknown endpoint. */
    public synchronized Object call(String endpoint, JSONObject in) throws JSONException {
        switch (endpoint) {
            case "login2": return login(in);
            case "insertusuario": return insertUser(in);
            case "validarcode": return validateCode(in);
            case "olvidocontr": return forgotPassword(in);
            case "validarcodepass": return validateResetCode(in);
            case "editusuario": return editUser(in);
            case "contacto": return contact(in);
            case "getimattsuser": return bedsOf(userOf(in, "usuario"));
            case "insertimatt": return insertBed(in);
            case "editarimatt": return editBed(in);
            case "borrarimatt": return deleteBed(in);
            case "getsizebed": return bedSize(in);
            case "changeperfilactivo": return assignProfile(in);
            case "misperfiles": return profilesOf(userOf(in, "usuario"));
            case "borrarperfil": return deleteProfile(in);
            case "insertperfil": return insertProfile(in);
            case "updateperfil": return updateProfile(in, false);
            case "updateperfilmanual": return updateProfile(in, true);
            case "getprofilebasedonpressuremapping": return recommend(in, false);
            case "getprofilebasedonpressuremappingreal": return recommend(in, true);
            case "insertsesion2": return insertSessions(in);
            case "histsesiones2": return sessionHistory(in);
            case "downloadmovements": return movementsOf(in);
            case "updatesesion": return updateSession(in);
            case "borrarsesion": return deleteSession(in);
            case "inserttestcalidad": return insertTestRecord(in);
            // The quality test asks first whether the user may run it (connect/SettingsFragment2).
            case "checktest": return message("Puede realizar el test");
            default: return null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Users

    private JSONObject login(JSONObject in) throws JSONException {
        JSONObject user = findUser(in.optString("usuario"));
        String password = decodePassword(in.optString("password"));
        if (user == null || password == null || !password.equals(user.getString("password")))
            return message("Usuario o contraseña incorrectos");
        if (!user.getBoolean("activo")) return message("El usuario no está activado");
        return new JSONObject().put("Usuario", user.getInt("idUsuario"));
    }

    private JSONObject insertUser(JSONObject in) throws JSONException {
        String name = in.optString("nombre").trim(), mail = in.optString("mail").trim();
        String password = in.optString("password1"), metodo = in.optString("metodo");
        if (name.isEmpty() || mail.isEmpty() || password.isEmpty() || !password.equals(in.optString("password2")))
            return message("Datos incorrectos");
        for (JSONObject user : users.values())
            if (user.getString("nombre").equalsIgnoreCase(name)) return message("El usuario ya existe en el sistema");
        for (JSONObject user : users.values())
            if (user.getString("mail").equalsIgnoreCase(mail)) return message("El mail ya existe en el sistema");
        boolean byPhone = metodo.equals("telefono");
        int id = createUser(name, mail, password, metodo, in.optString("idioma"), !byPhone);
        if (byPhone) activationCodes.put(id, send(mail, "verification code", code()));
        return new JSONObject().put("Usuario", id);
    }

    private JSONObject validateCode(JSONObject in) throws JSONException {
        JSONObject user = userOf(in, "usuario");
        if (user == null || !in.optString("code").trim().equals(activationCodes.get(user.getInt("idUsuario"))))
            return message("Código incorrecto");
        activationCodes.remove(user.getInt("idUsuario"));
        user.put("activo", true);
        return new JSONObject().put("Usuario", user.getInt("idUsuario"));
    }

    private JSONObject forgotPassword(JSONObject in) throws JSONException {
        JSONObject user = findUser(in.optString("usuario"));
        boolean byMail = in.optString("metodo").equals("mail");
        // The reset goes to the contact the user registered with: a mail, or a phone.
        if (user == null || byMail != user.getString("mail").contains("@")) return message("El usuario no existe en el sistema");
        int id = user.getInt("idUsuario");
        if (byMail) {
            // The app offers no code entry for mail: the mail carries a new password.
            user.put("password", send(user.getString("mail"), "new password", code()));
        } else {
            resetCodes.put(id, send(user.getString("mail"), "reset code", code()));
        }
        return new JSONObject().put("Usuario", id);
    }

    private JSONObject validateResetCode(JSONObject in) throws JSONException {
        JSONObject user = userOf(in, "usuario");
        if (user == null || !in.optString("code").trim().equals(resetCodes.get(user.getInt("idUsuario"))))
            return message("Código incorrecto");
        resetCodes.remove(user.getInt("idUsuario"));
        String password = code();
        user.put("password", password).put("activo", true);
        return new JSONObject().put("Usuario", user.getInt("idUsuario")).put("pass", password);
    }

    private JSONObject editUser(JSONObject in) throws JSONException {
        JSONObject user = userOf(in, "usuario");
        String password = in.optString("password1");
        if (user == null || password.isEmpty() || !password.equals(in.optString("password2")))
            return message("No se ha podido modificar el usuario");
        user.put("password", password);
        return new JSONObject().put("Usuario", user.getInt("idUsuario"));
    }

    private JSONObject contact(JSONObject in) throws JSONException {
        if (in.optString("nombre").isEmpty() || in.optString("mail").isEmpty() || in.optString("motivo").isEmpty())
            return message("Faltan datos");
        contacts.add(copy(in));
        System.out.println("[backend] contact mail from " + in.optString("mail") + ": " + in.optString("motivo"));
        return message("Mail enviado correctamente");
    }

    // ---------------------------------------------------------------------------------------------
    // Beds

    private JSONArray bedsOf(JSONObject user) throws JSONException {
        JSONArray list = new JSONArray();
        if (user == null) return list;
        for (JSONObject bed : beds.values())
            if (bed.getInt("idUsuario") == user.getInt("idUsuario")) list.put(imatt(bed));
        return list;
    }

    private JSONObject insertBed(JSONObject in) throws JSONException {
        JSONObject user = userOf(in, "usuario");
        String serial = serial(in.optString("nro_serie"));
        if (user == null || in.optString("nombre").trim().isEmpty() || !serial.matches("[0-9A-F]{12}"))
            return message("No se ha podido insertar la cama");
        for (JSONObject bed : beds.values())
            if (bed.getInt("idUsuario") == user.getInt("idUsuario") && bed.getString("nro_serie").equals(serial))
                return message("La cama ya está registrada");
        String id = createBed(user.getInt("idUsuario"), in.optString("nombre"), serial, in.optString("coord_x"),
                in.optString("coord_y"), in.optString("modo_funcionamiento"), in.optString("anchura_colchon"));
        return new JSONObject().put("Id imatt", id);
    }

    private JSONObject editBed(JSONObject in) throws JSONException {
        JSONObject bed = beds.get(in.optString("idImatts"));
        JSONObject user = userOf(in, "usuario");
        if (bed == null || user == null || bed.getInt("idUsuario") != user.getInt("idUsuario") || in.optString("nombre").trim().isEmpty())
            return message("No se ha podido modificar la cama");
        bed.put("nombre", in.optString("nombre"));
        // The edit screens send the coordinates as cord_x/cord_y, the insert as coord_x/coord_y.
        bed.put("coord_x", in.optString("cord_x", in.optString("coord_x", bed.getString("coord_x"))));
        bed.put("coord_y", in.optString("cord_y", in.optString("coord_y", bed.getString("coord_y"))));
        bed.put("modo_funcionamiento", in.optString("modo_funcionamiento", bed.getString("modo_funcionamiento")));
        return message("Cama modificada correctamente");
    }

    private JSONObject deleteBed(JSONObject in) throws JSONException {
        JSONObject bed = beds.get(in.optString("idImatts"));
        JSONObject user = userOf(in, "usuario");
        if (bed == null || user == null || bed.getInt("idUsuario") != user.getInt("idUsuario"))
            return message("No se ha podido borrar la cama");
        beds.remove(bed.getString("idImatts"));
        return new JSONObject().put("Cama", bed.getString("idImatts"));
    }

    private JSONObject bedSize(JSONObject in) throws JSONException {
        String width = catalog.get(serial(in.optString("nro_serie")));
        if (width == null) return message("La cama no existe en el sistema");
        return new JSONObject().put("anchura_colchon", width);
    }

    private JSONObject assignProfile(JSONObject in) throws JSONException {
        JSONObject bed = beds.get(in.optString("cama"));
        JSONObject profile = profiles.get(in.optString("idPerfiles"));
        String side = in.optString("lecho");
        if (bed == null || profile == null || !side.matches("[123]")) return message("No se ha podido cambiar el perfil");
        if (!side.equals("2")) bed.put("idPerfilIzq", profile.getString("idPerfiles"));
        if (!side.equals("1")) bed.put("idPerfilDer", profile.getString("idPerfiles"));
        assignments.add(new JSONObject().put("cama", bed.getString("idImatts")).put("idPerfiles", profile.getString("idPerfiles"))
                .put("lecho", side).put("fecha", in.optString("fecha")));
        return new JSONObject().put("Id idiMatts", bed.getString("idImatts"));
    }

    // ---------------------------------------------------------------------------------------------
    // Profiles

    private JSONArray profilesOf(JSONObject user) throws JSONException {
        JSONArray list = new JSONArray();
        if (user == null) return list;
        for (JSONObject profile : profiles.values())
            if (profile.getInt("idUsuario") == user.getInt("idUsuario")) list.put(copy(profile));
        return list;
    }

    private JSONObject deleteProfile(JSONObject in) throws JSONException {
        JSONObject profile = profiles.remove(in.optString("idPerfiles"));
        if (profile == null) return message("No se ha podido borrar el perfil");
        for (JSONObject bed : beds.values()) {
            if (bed.getString("idPerfilIzq").equals(profile.getString("idPerfiles"))) bed.put("idPerfilIzq", "");
            if (bed.getString("idPerfilDer").equals(profile.getString("idPerfiles"))) bed.put("idPerfilDer", "");
        }
        return new JSONObject().put("Id perfil", profile.getString("idPerfiles"));
    }

    private JSONObject insertProfile(JSONObject in) throws JSONException {
        JSONObject user = userOf(in, "usuario");
        String name = in.optString("nombre").trim();
        if (user == null || name.isEmpty() || !isNumber(in.optString("altura")) || !isNumber(in.optString("peso"))
                || !in.optString("funcion").matches("[012]") || !in.optString("presiones").matches("[0-5]{8,12}"))
            return message("No se ha podido insertar el perfil");
        if (profileNamed(user.getInt("idUsuario"), name, null) != null) return message("Ya hay perfil con este nombre");
        String id = createProfile(user.getInt("idUsuario"), name, in.optString("descripcion"), in.optString("posicion"),
                in.optString("sexo"), in.optString("altura"), in.optString("peso"), in.optString("funcion"), in.optString("presiones"));
        return new JSONObject().put("Id perfil", id);
    }

    /** updateperfil sets name and mode; updateperfilmanual also the pressures. */
    private JSONObject updateProfile(JSONObject in, boolean manual) throws JSONException {
        JSONObject user = userOf(in, "usuario");
        JSONObject profile = profiles.get(in.optString("idPerfiles"));
        String name = in.optString("nombrePerfil").trim();
        if (user == null || profile == null || profile.getInt("idUsuario") != user.getInt("idUsuario") || name.isEmpty()
                || !in.optString("ergonomica").matches("[012]") || (manual && !in.optString("presiones").matches("[0-5]{8,12}")))
            return message("No se ha podido insertar el perfil");
        if (profileNamed(user.getInt("idUsuario"), name, profile) != null) return message("Ya hay perfil con este nombre");
        profile.put("nombre", name).put("funcion_ergonomica", in.optString("ergonomica"));
        if (manual) setPressures(profile, in.optString("presiones"));
        return new JSONObject().put("Id perfil", profile.getString("idPerfiles"));
    }

    /**
     * The recommendation, one digit 0-5 per tube for 8 tubes (1-2 head, 3-4 shoulders, 5 lumbar,
     * 6 hips, 7-8 legs). Base from the body-mass index (&lt;18.5: 1, &lt;25: 2, &lt;30: 3, else 4);
     * lying on the side softens shoulders and hips by 1, on the back firms the lumbar tube by 1;
     * male softens the shoulders, female the hips by 1; complexion c1-c3 softens, c7-c8 firms all
     * by 1. With measured pressures (12 rises, spread over the 8 tubes), each tube moves by
     * round(2 * (its rise - mean rise) / max rise). Clamped to 0-5.
     */
    private JSONObject recommend(JSONObject in, boolean measured) throws JSONException {
        double height = in.optDouble("height", 0), weight = in.optDouble("weight", 0);
        if (height <= 0 || weight <= 0) return message("Faltan datos");
        double bmi = weight / Math.pow(height / 100, 2);
        int[] level = new int[8];
        Arrays.fill(level, bmi < 18.5 ? 1 : bmi < 25 ? 2 : bmi < 30 ? 3 : 4);
        String position = in.optString("position"), gender = in.optString("gender");
        if (position.equals("Lateral")) { level[2]--; level[3]--; level[5]--; }
        if (position.equals("Supine")) level[4]++;
        if (gender.equals("Male")) { level[2]--; level[3]--; }
        if (gender.equals("Female")) level[5]--;
        String complexion = in.optString("complexion").replaceAll("\\D", "");
        int build = complexion.isEmpty() ? 0 : Integer.parseInt(complexion);
        int shift = build >= 1 && build <= 3 ? -1 : build >= 7 && build <= 8 ? 1 : 0;
        for (int i = 0; i < 8; i++) level[i] += shift;
        if (measured) {
            // The app sends the list as the text "[d1, d2, ...]"; a JSON array is read the same way.
            List<Integer> rises = new ArrayList<>();
            for (String part : in.optString("pressureValues").replaceAll("[\\[\\]\"\\s]", "").split(","))
                if (part.matches("-?\\d+")) rises.add(Integer.parseInt(part));
            int max = rises.stream().mapToInt(Integer::intValue).max().orElse(0);
            if (rises.size() >= 8 && max > 0) {
                double mean = rises.stream().mapToInt(Integer::intValue).average().orElse(0);
                for (int i = 0; i < 8; i++) {
                    int from = i * rises.size() / 8, to = (i + 1) * rises.size() / 8;
                    double rise = rises.subList(from, to).stream().mapToInt(Integer::intValue).average().orElse(mean);
                    level[i] += (int) Math.round(2 * (rise - mean) / max);
                }
            }
        }
        StringBuilder digits = new StringBuilder();
        for (int value : level) digits.append(Math.max(0, Math.min(5, value)));
        return new JSONObject().put("Perfil", new JSONArray().put(digits.toString()));
    }

    // ---------------------------------------------------------------------------------------------
    // Sessions

    /** All sessions or none: each is checked before any is stored. */
    private JSONObject insertSessions(JSONObject in) throws JSONException {
        JSONArray list = in.optJSONArray("sesiones");
        if (list == null) return message("No se han podido guardar las sesiones");
        for (int i = 0; i < list.length(); i++)
            if (!isValidSession(list.optJSONObject(i))) return message("No se han podido guardar las sesiones");
        for (int i = 0; i < list.length(); i++) storeSession(list.getJSONObject(i));
        return message("Sesiones guardadas correctamente");
    }

    private boolean isValidSession(JSONObject s) {
        if (s == null || userOf(s, "idUsuario") == null || !beds.containsKey(s.optString("idImatt"))
                || !s.optString("lecho").matches("[12]") || date(s.optString("fechaInicio")) == null
                || (!s.optString("fechaFin").isEmpty() && date(s.optString("fechaFin")) == null)
                || (s.has("fechaEntrada") && date(s.optString("fechaEntrada")) == null)) return false;
        JSONArray rows = s.optJSONArray("movimientos");
        for (int j = 0; rows != null && j < rows.length(); j++)
            if (rows.optJSONObject(j) == null || date(rows.optJSONObject(j).optString("fecha")) == null) return false;
        return true;
    }

    private String storeSession(JSONObject s) throws JSONException {
        String id = String.valueOf(++sessionIds);
        JSONArray rows = s.optJSONArray("movimientos") != null ? s.optJSONArray("movimientos") : new JSONArray();
        List<JSONObject> stored = new ArrayList<>();
        for (int j = 0; j < rows.length(); j++) {
            JSONObject row = rows.getJSONObject(j);
            JSONObject movement = new JSONObject().put("idMovimientos", String.valueOf(++movementIds)).put("fecha", row.getString("fecha"));
            // The app uploads tuboN and reads presionN.
            for (int t = 1; t <= 12; t++) movement.put("presion" + t, row.optString("tubo" + t, "0"));
            stored.add(movement.put("idSesion", id).put("tipoMovimiento", row.optString("tipoMovimiento")));
        }
        String start = s.getString("fechaInicio");
        String end = s.optString("fechaFin").isEmpty() ? start : s.getString("fechaFin");
        JSONObject bed = beds.get(s.getString("idImatt"));
        String side = s.getString("lecho");
        JSONObject session = new JSONObject().put("idSesiones", id).put("fechaInicio", start).put("fechaFin", end)
                .put("idPerfil", bed.getString(side.equals("1") ? "idPerfilIzq" : "idPerfilDer"))
                .put("idImatt", bed.getString("idImatts")).put("sqr", String.valueOf(score(start, end, stored.size() / 2)))
                .put("lecho", side).put("notaUsuario", "0").put("idUsuario", userOf(s, "idUsuario").getInt("idUsuario"))
                .put("suenios", "0").put("notas", "").put("deporte", "0").put("alcohol", "0").put("cafe", "0")
                .put("cena_tarde", "0").put("dia_estres", "0").put("poco_descanso", "0").put("no_contemplar", "0")
                .put("total", String.valueOf(stored.size()))
                .put("fechaEntrada", s.has("fechaEntrada") ? s.getString("fechaEntrada") : JSONObject.NULL);
        sessions.put(id, session);
        movements.put(id, stored);
        return id;
    }

    /** Sleep score 0-100: 100 minus 10 per movement per hour (a session under an hour counts as one hour). */
    private static int score(String start, String end, int movementCount) {
        double hours = Math.max(1, Duration.between(date(start), date(end)).abs().getSeconds() / 3600.0);
        return (int) Math.max(0, Math.min(100, Math.round(100 - 10 * movementCount / hours)));
    }

    private JSONArray sessionHistory(JSONObject in) throws JSONException {
        JSONObject user = userOf(in, "usuario");
        String bed = in.optString("idImatts"), side = in.optString("lecho");
        JSONArray list = new JSONArray();
        for (JSONObject s : sessions.values())
            if (user != null && s.getInt("idUsuario") == user.getInt("idUsuario") && s.getString("idImatt").equals(bed)
                    && (side.isEmpty() || s.getString("lecho").equals(side))) list.put(copy(s));
        return list;
    }

    private Object movementsOf(JSONObject in) throws JSONException {
        List<JSONObject> rows = movements.get(in.optString("sesion"));
        if (rows == null) return message("La sesión no existe");
        JSONArray list = new JSONArray();
        for (JSONObject row : rows) list.put(copy(row));
        return list;
    }

    private JSONObject updateSession(JSONObject in) throws JSONException {
        JSONObject session = sessions.get(in.optString("id_sesion"));
        if (session == null) return message("No se ha podido modificar la sesión");
        for (String flag : new String[] {"deporte", "alcohol", "cafe", "cena_tarde", "dia_estres", "no_contemplar"})
            if (in.has(flag)) session.put(flag, in.optString(flag));
        // The app sends the note as nota and reads it as notaUsuario.
        if (in.has("nota")) session.put("notaUsuario", in.optString("nota"));
        return new JSONObject().put("Id sesion", session.getString("idSesiones"));
    }

    private JSONObject deleteSession(JSONObject in) {
        String id = in.optString("id_sesion");
        if (sessions.remove(id) == null) return message("No se ha podido borrar la sesión");
        movements.remove(id);
        return message("Borrado ok");
    }

    /** Factory quality-test log; a tested bed becomes known to getsizebed (width not yet known). */
    private JSONObject insertTestRecord(JSONObject in) throws JSONException {
        String mac = serial(in.optString("mac"));
        if (!mac.matches("[0-9A-F]{12}") || in.optString("tipo").isEmpty()) return message("Datos incorrectos");
        testRecords.add(copy(in));
        catalog.putIfAbsent(mac, "");
        return message("Correcto");
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    private int createUser(String name, String mail, String password, String metodo, String language, boolean active) throws JSONException {
        int id = ++userIds;
        users.put(id, new JSONObject().put("idUsuario", id).put("nombre", name).put("mail", mail).put("password", password)
                .put("metodo", metodo).put("idioma", language).put("activo", active));
        return id;
    }

    private String createBed(int userId, String name, String serial, String x, String y, String mode, String width) throws JSONException {
        String id = String.valueOf(++bedIds);
        beds.put(id, new JSONObject().put("idImatts", id).put("nombre", name).put("nro_serie", serial).put("coord_x", x)
                .put("coord_y", y).put("modo_funcionamiento", mode).put("anchura_colchon", width)
                .put("idPerfilIzq", "").put("idPerfilDer", "").put("idUsuario", userId));
        if (!width.isEmpty() || !catalog.containsKey(serial)) catalog.put(serial, width);
        return id;
    }

    private String createProfile(int userId, String name, String description, String position, String sex,
                                 String height, String weight, String function, String pressures) throws JSONException {
        String id = String.valueOf(++profileIds);
        JSONObject profile = new JSONObject().put("idPerfiles", id).put("nombre", name).put("descripcion", description)
                .put("fecha", LocalDateTime.now().format(DATE)).put("funcion_ergonomica", function).put("sexo", sex)
                .put("peso", weight).put("altura", height).put("idPerfilActual", id).put("posicion", position).put("idUsuario", userId);
        setPressures(profile, pressures);
        profiles.put(id, profile);
        return id;
    }

    private static void setPressures(JSONObject profile, String pressures) throws JSONException {
        profile.put("presiones", pressures);
        for (int t = 1; t <= 12; t++) profile.put("tubo" + t, t <= pressures.length() ? String.valueOf(pressures.charAt(t - 1)) : "0");
    }

    /** The bed as getimattsuser returns it, with the names of the profiles on its sides. */
    private JSONObject imatt(JSONObject bed) throws JSONException {
        JSONObject left = profiles.get(bed.getString("idPerfilIzq")), right = profiles.get(bed.getString("idPerfilDer"));
        return copy(bed).put("nombrePerfilIzq", left == null ? "" : left.getString("nombre"))
                .put("nombrePerfilDer", right == null ? "" : right.getString("nombre"));
    }

    private JSONObject profileNamed(int userId, String name, JSONObject except) throws JSONException {
        for (JSONObject p : profiles.values())
            if (p != except && p.getInt("idUsuario") == userId && p.getString("nombre").equalsIgnoreCase(name)) return p;
        return null;
    }

    /** A user by name, mail or phone, as typed at login and password reset. */
    private JSONObject findUser(String login) throws JSONException {
        String key = login.trim();
        for (JSONObject user : users.values())
            if (user.getString("nombre").equalsIgnoreCase(key) || user.getString("mail").equalsIgnoreCase(key)) return user;
        return null;
    }

    /** A user by id; the app sends it as a number or as text. */
    private JSONObject userOf(JSONObject in, String key) {
        String id = in.optString(key).trim();
        return id.matches("\\d{1,9}") ? users.get(Integer.parseInt(id)) : null;
    }

    private static String decodePassword(String sent) {
        try {
            Matcher m = ENCODED_PASSWORD.matcher(new String(Base64.getMimeDecoder().decode(sent.trim()), StandardCharsets.UTF_8));
            return m.matches() ? m.group(1) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private String code() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    /** Prints what an SMS or mail would carry and keeps it for {@link #lastCode}. */
    private String send(String to, String what, String value) {
        System.out.println("[backend] to " + to + ": " + what + " " + value);
        lastCodes.put(to, value);
        return value;
    }

    private static String serial(String mac) {
        return mac.replace(":", "").trim().toUpperCase();
    }

    private static LocalDateTime date(String text) {
        try {
            return LocalDateTime.parse(text, DATE);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean isNumber(String text) {
        try {
            return Double.parseDouble(text) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static JSONObject message(String text) {
        try {
            return new JSONObject().put("message", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<JSONObject> copies(Iterable<JSONObject> items) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : items) list.add(copy(o));
        return list;
    }

    // ---------------------------------------------------------------------------------------------
    // For tests: seed and inspect. Every getter returns copies.

    /** The next request fails with this HTTP status (e.g. 500, 404) without running its endpoint. */
    public void failNext(int status) {
        failNext = status;
    }

    /** The last verification/reset code (or, for a mail reset, the new password) sent to this phone or mail. */
    public synchronized String lastCode(String phoneOrMail) {
        return lastCodes.get(phoneOrMail);
    }

    /** An active user; a contact with '@' is a mail, otherwise a phone. Returns the user id. */
    public synchronized int addUser(String name, String mailOrPhone, String password) throws JSONException {
        return createUser(name, mailOrPhone, password, mailOrPhone.contains("@") ? "mail" : "telefono", "en", true);
    }

    /** A bed of this user; serial is the MAC (colons are dropped). Returns the bed id. */
    public synchronized String addBed(int userId, String name, String serial, String mode, String width) throws JSONException {
        return createBed(userId, name, serial(serial), "", "", mode, width);
    }

    /** A serial the factory knows, with its width ("" = known without measures). */
    public synchronized void addCatalogBed(String serial, String width) {
        catalog.put(serial(serial), width);
    }

    /** A profile of this user (function "0" auto, "1" FE, "2" manual). Returns the profile id. */
    public synchronized String addProfile(int userId, String name, String function, String pressures) throws JSONException {
        return createProfile(userId, name, " - ", "Supine", "Male", "175", "75", function, pressures);
    }

    /** One session in the app's upload form (an element of insertsesion2's "sesiones"). Returns its id. */
    public synchronized String addSession(JSONObject uploaded) throws JSONException {
        if (!isValidSession(uploaded)) throw new IllegalArgumentException("not a valid session: " + uploaded);
        return storeSession(uploaded);
    }

    /** Users with idUsuario, nombre, mail, password (plain, as registered or reset), metodo, idioma, activo. */
    public synchronized List<JSONObject> users() {
        return copies(users.values());
    }

    /** Beds as getimattsuser returns them (with idUsuario). */
    public synchronized List<JSONObject> beds() throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject bed : beds.values()) list.add(imatt(bed));
        return list;
    }

    /** Profiles as misperfiles returns them (with posicion and idUsuario). */
    public synchronized List<JSONObject> profiles() {
        return copies(profiles.values());
    }

    /** Sessions as histsesiones2 returns them. */
    public synchronized List<JSONObject> sessions() {
        return copies(sessions.values());
    }

    /** Movements of one session as downloadmovements returns them, in upload order. */
    public synchronized List<JSONObject> movements(String sessionId) {
        return copies(movements.getOrDefault(sessionId, new ArrayList<>()));
    }

    /** Side assignments made by changeperfilactivo: cama, idPerfiles, lecho, fecha. */
    public synchronized List<JSONObject> assignments() {
        return copies(assignments);
    }

    /** Contact requests as sent. */
    public synchronized List<JSONObject> contacts() {
        return copies(contacts);
    }

    /** Quality-test records as sent. */
    public synchronized List<JSONObject> testRecords() {
        return copies(testRecords);
    }
}
