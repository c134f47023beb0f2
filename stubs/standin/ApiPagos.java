// Stand-in for the payment API (billing service): sign-in, subsidiaries, payments, refunds, look-ups, receipts and batches over HTTP on 127.0.0.1, in memory.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ApiPagos {
    private final HttpServer server;
    private final Gson gson = new Gson();
    // userToken -> {"developerToken","name","subsidiaries":[{"id","name"}],"subsidiaryId"}
    private final Map<String, JsonObject> usuarios = new LinkedHashMap<>();
    private final Map<String, String> sesiones = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> operaciones = new LinkedHashMap<>();
    private final List<String> lotes = new ArrayList<>();
    private final List<JsonObject> correos = new ArrayList<>();

    private static class Fallo extends RuntimeException {
        final int estado, codigo;

        Fallo(int estado, int codigo, String mensaje) {
            super(mensaje);
            this.estado = estado;
            this.codigo = codigo;
        }
    }

    public ApiPagos(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::atender);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void registrarUsuario(String developerToken, String userToken, String nombre) {
        JsonObject u = new JsonObject();
        u.addProperty("developerToken", developerToken);
        u.addProperty("name", nombre);
        u.add("subsidiaries", new JsonArray());
        u.addProperty("subsidiaryId", 0);
        usuarios.put(userToken, u);
    }

    public synchronized void agregarSucursal(String userToken, int id, String nombre) {
        JsonObject s = new JsonObject();
        s.addProperty("id", id);
        s.addProperty("name", nombre);
        usuarios.get(userToken).getAsJsonArray("subsidiaries").add(s);
    }

    // Último token de sesión dado al usuario (null si no inició sesión)
    public synchronized String getSesion(String userToken) {
        String sesion = null;
        for (Map.Entry<String, String> e : sesiones.entrySet()) {
            if (e.getValue().equals(userToken)) sesion = e.getKey();
        }
        return sesion;
    }

    public synchronized List<JsonObject> getOperaciones() {
        return new ArrayList<>(operaciones.values());
    }

    public synchronized List<JsonObject> getCorreos() {
        return new ArrayList<>(correos);
    }

    private void atender(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int n = 0;
        for (String s : path.split("/")) {
            if (s.matches("\\d+")) n = Integer.parseInt(s);
        }
        String ruta = ex.getRequestMethod() + " " + path.replaceAll("/\\d+", "/#");
        int estado = 200;
        String r;
        try {
            JsonObject body = gson.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            synchronized (this) {
                r = responder(ruta, n, body, ex.getRequestHeaders().getFirst("Authorization")).toString();
            }
        } catch (Fallo f) {
            estado = f.estado;
            r = error(f.codigo, f.getMessage());
        } catch (RuntimeException e) {
            estado = 400;
            r = error(400, "Solicitud inválida");
        }
        byte[] b = r.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(estado, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    private String error(int codigo, String mensaje) {
        JsonObject e = new JsonObject();
        e.addProperty("code", codigo);
        e.addProperty("message", mensaje);
        return e.toString();
    }

    private JsonElement responder(String ruta, int n, JsonObject b, String token) {
        if (ruta.equals("POST /login")) {
            JsonObject u = usuarios.get(b.get("userToken").getAsString());
            if (u == null || !u.get("developerToken").equals(b.get("developerToken"))) {
                throw new Fallo(401, 401, "Credenciales inválidas");
            }
            token = UUID.randomUUID().toString();
            sesiones.put(token, b.get("userToken").getAsString());
            return sesion(token, u);
        }
        String userToken = sesiones.get(token);
        if (userToken == null) throw new Fallo(401, 401, "Sesión no válida");
        JsonObject usuario = usuarios.get(userToken);
        switch (ruta) {
            case "POST /subsidiaries/#":
                for (JsonElement s : usuario.getAsJsonArray("subsidiaries")) {
                    if (s.getAsJsonObject().get("id").getAsInt() == n) {
                        usuario.addProperty("subsidiaryId", n);
                        return sesion(token, usuario);
                    }
                }
                throw new Fallo(404, 404, "Sucursal no encontrada");
            case "POST /payments":
                return pagar(b, usuario);
            case "POST /refunds":
                return devolver(operacion(b.get("operationId").getAsInt()), b.get("cancellation").getAsBoolean());
            case "GET /payments/#":
                return operacion(n);
            case "GET /payments/reference/#":
                JsonObject pago = null;
                for (JsonObject op : operaciones.values()) {
                    if (!op.has("originalOperationId") && op.get("reference").getAsInt() == n) pago = op;
                }
                if (pago == null) throw new Fallo(404, 404, "Referencia no encontrada");
                return pago;
            case "POST /payments/#/receipt":
                operacion(n);
                JsonObject correo = new JsonObject();
                correo.addProperty("operationId", n);
                correo.addProperty("email", b.get("email").getAsString());
                correo.addProperty("status", "SENT");
                correos.add(correo);
                return correo;
            case "GET /batches":
            case "POST /batches/close":
                boolean cerrar = ruta.startsWith("POST");
                JsonArray resumenes = new JsonArray();
                for (int i = 1; i <= lotes.size(); i++) {
                    if (cerrar && lotes.get(i - 1).equals("CLOSED")) continue;
                    if (cerrar) lotes.set(i - 1, "CLOSED");
                    resumenes.add(resumen(i));
                }
                JsonObject r = new JsonObject();
                r.add("batches", resumenes);
                return r;
            case "POST /batches/#/close":
                if (n < 1 || n > lotes.size()) throw new Fallo(404, 404, "Lote no encontrado");
                if (lotes.get(n - 1).equals("CLOSED")) throw new Fallo(409, 409, "El lote ya está cerrado");
                lotes.set(n - 1, "CLOSED");
                return resumen(n);
            default:
                throw new Fallo(404, 404, "Ruta desconocida");
        }
    }

    private JsonObject sesion(String token, JsonObject u) {
        JsonObject user = new JsonObject();
        user.addProperty("token", token);
        user.add("name", u.get("name"));
        JsonObject settings = new JsonObject();
        settings.add("subsidiaries", u.get("subsidiaries").deepCopy());
        settings.add("subsidiaryId", u.get("subsidiaryId"));
        JsonObject r = new JsonObject();
        r.add("user", user);
        r.add("settings", settings);
        return r;
    }

    // Pista 2: PAN '=' AAMM ...; se rechaza la tarjeta vencida
    private JsonObject pagar(JsonObject b, JsonObject usuario) {
        double monto = b.get("amount").getAsDouble();
        String pista = b.get("track2").getAsString().replaceAll("[;?]", "");
        if (monto <= 0 || !pista.matches("\\d{4,}=\\d{4}.*")) throw new Fallo(400, 400, "Datos de pago inválidos");
        int igual = pista.indexOf('=');
        if (pista.substring(igual + 1, igual + 5).compareTo(new SimpleDateFormat("yyMM").format(new Date())) < 0) {
            throw new Fallo(402, 51, "Tarjeta vencida");
        }
        JsonObject op = nueva("APPROVED");
        op.addProperty("amount", monto);
        op.addProperty("description", b.get("description").getAsString());
        op.addProperty("currency", b.get("currency").getAsString());
        op.addProperty("reference", b.get("reference").getAsInt());
        op.addProperty("cardNumber", "************" + pista.substring(igual - 4, igual));
        op.add("subsidiaryId", usuario.get("subsidiaryId"));
        return op;
    }

    // La anulación solo mientras el lote del pago esté abierto; la devolución siempre
    private JsonObject devolver(JsonObject original, boolean anular) {
        if (!original.get("status").getAsString().equals("APPROVED")) {
            throw new Fallo(409, 409, "La operación ya fue anulada o devuelta");
        }
        if (anular && lotes.get(original.get("batchId").getAsInt() - 1).equals("CLOSED")) {
            throw new Fallo(409, 409, "Lote cerrado: solo se puede devolver");
        }
        String estado = anular ? "CANCELLED" : "REFUNDED";
        original.addProperty("status", estado);
        JsonObject op = nueva(estado);
        op.add("originalOperationId", original.get("operationId"));
        for (String k : new String[]{"amount", "description", "currency", "reference", "cardNumber", "subsidiaryId"}) {
            op.add(k, original.get(k));
        }
        return op;
    }

    private JsonObject nueva(String estado) {
        int id = operaciones.size() + 1;
        int lote = lotes.indexOf("OPEN") + 1;
        if (lote == 0) {
            lotes.add("OPEN");
            lote = lotes.size();
        }
        JsonObject op = new JsonObject();
        op.addProperty("operationId", id);
        op.addProperty("status", estado);
        op.addProperty("authorizationNumber", String.format("%06d", id * 7919 % 1000000));
        op.addProperty("batchId", lote);
        operaciones.put(id, op);
        return op;
    }

    private JsonObject operacion(int id) {
        JsonObject op = operaciones.get(id);
        if (op == null) throw new Fallo(404, 404, "Operación no encontrada");
        return op;
    }

    // Ventas (sin las anuladas) menos devoluciones
    private JsonObject resumen(int lote) {
        int cuenta = 0;
        double ventas = 0, devoluciones = 0;
        for (JsonObject op : operaciones.values()) {
            if (op.get("batchId").getAsInt() != lote) continue;
            cuenta++;
            String estado = op.get("status").getAsString();
            if (!op.has("originalOperationId") && !estado.equals("CANCELLED")) ventas += op.get("amount").getAsDouble();
            if (op.has("originalOperationId") && estado.equals("REFUNDED")) devoluciones += op.get("amount").getAsDouble();
        }
        JsonObject r = new JsonObject();
        r.addProperty("batchId", lote);
        r.addProperty("status", lotes.get(lote - 1));
        r.addProperty("operations", cuenta);
        r.addProperty("sales", ventas);
        r.addProperty("refunds", devoluciones);
        r.addProperty("total", ventas - devoluciones);
        return r;
    }
}
