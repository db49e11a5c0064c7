// Stand-in server for the app's API and config host: java stubs/server/StubServer.java [port]
// Hands out device keys and remembers them, serves the playlist only for a key it handed out, and
// serves the config, EPG and logo from the files in data/, where $BASE becomes this server's address.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    public static void main(String[] args) throws Exception {
        Path data = Path.of("stubs/server/data");
        Set<String> keys = ConcurrentHashMap.newKeySet();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", args.length > 0 ? Integer.parseInt(args[0]) : 0), 0);
        String base = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Matcher key = Pattern.compile("device_key=([^&]*)").matcher(String.valueOf(exchange.getRequestURI().getQuery()));
            String name = path.equals("/playlist") ? "playlist.m3u" : path.substring(path.lastIndexOf('/') + 1);
            int code = 200;
            byte[] body;
            if (path.equals("/device_key")) {
                String newKey = UUID.randomUUID().toString();
                keys.add(newKey);
                body = newKey.getBytes();
            } else if (name.equals("playlist.m3u") && !(key.find() && keys.contains(key.group(1)))) {
                code = 403;
                body = "unknown device key".getBytes();
            } else if (name.isEmpty() || !Files.isRegularFile(data.resolve(name))) {
                code = 404;
                body = "not found".getBytes();
            } else {
                body = Files.readAllBytes(data.resolve(name));
                if (!name.endsWith(".png")) body = new String(body).replace("$BASE", base).getBytes();
            }
            System.out.println(path + " " + code);
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println(base);
    }
}
