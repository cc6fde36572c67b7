// Stand-in for the bus server, which is not available: it keeps the locations posted to
// /api/buses/add under their bus id and answers /api/buses/busloc with that bus's reports as one
// line of JSON. Start it on a free loopback port and point the system property api.address at
// address().
package busserver;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telvavio.mumbaibestbus.BusLocationRequest;
import com.telvavio.mumbaibestbus.BusLocationSend;
import com.telvavio.mumbaibestbus.BusLocations;
import com.telvavio.mumbaibestbus.LocationInfo;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BusServer {

    private final Gson gson = new Gson();
    private final Map<Long, BusLocations> reports = new HashMap<Long, BusLocations>();
    private final HttpServer server;

    public BusServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/buses/add", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                BusLocationSend sent = read(exchange, BusLocationSend.class);
                if (sent == null || sent.getLocation() == null) {
                    answer(exchange, 400, "");
                    return;
                }
                synchronized (reports) {
                    reportsOf(sent.getBusId(), sent.getBusNumber()).getLocationList().add(sent.getLocation());
                }
                answer(exchange, 200, "");
            }
        });
        server.createContext("/api/buses/busloc", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                BusLocationRequest request = read(exchange, BusLocationRequest.class);
                if (request == null) {
                    answer(exchange, 400, "");
                    return;
                }
                String json;
                synchronized (reports) {
                    json = gson.toJson(reportsOf(request.getBusId(), request.getBusNumber()));
                }
                answer(exchange, 200, json);
            }
        });
        server.start();
    }

    public String address() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private BusLocations reportsOf(long busId, String busNumber) {
        BusLocations locations = reports.get(busId);
        if (locations == null) {
            locations = new BusLocations();
            locations.setBusId(busId);
            locations.setBusNumber(busNumber);
            locations.setLocationList(new ArrayList<LocationInfo>());
            reports.put(busId, locations);
        }
        return locations;
    }

    private <T> T read(HttpExchange exchange, Class<T> type) throws IOException {
        try (Reader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return gson.fromJson(body, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = (body + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
