/*
 * Stand-in for the recitation mirrors (the hosts behind the string resources
 * audiodata_themobilequran and audiodatacont_themobilequran, which can't be had). A small HTTP
 * server on this machine's loopback interface: GET /<path>/<name>.tar.gz answers with a gzip tar
 * archive (Content-Type application/x-gzip) of the files in the folder <root>/<path>/<name>,
 * packed when asked; a missing folder answers 404. The app asks for
 * audio/<reciter folder>/<surah file>.tar.gz and audio_v2/<reciter folder>/<surah file>.tar.gz.
 *
 * Command line: java stubs/mirror/RecitationMirror.java <root folder> [port, default 8765]
 */
package mirror;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

public class RecitationMirror implements HttpHandler {
    private final File root;
    private final HttpServer server;

    private RecitationMirror(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /**
     * Starts serving the archives packed from root's folders; port 0 takes a free port.
     */
    public static RecitationMirror start(File root, int port) throws IOException {
        return new RecitationMirror(root, port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File folder = new File(root, path.endsWith(".tar.gz") ? path.substring(0, path.length() - 7) : path);
        File[] files = folder.listFiles();

        byte[] body;
        if (files == null) {
            body = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(404, body.length);
        } else {
            body = pack(files);
            exchange.getResponseHeaders().set("Content-Type", "application/x-gzip");
            exchange.sendResponseHeaders(200, body.length);
        }
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * A gzip-compressed ustar archive of the given regular files, each under its own name.
     */
    private static byte[] pack(File[] files) throws IOException {
        Arrays.sort(files);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream tar = new GZIPOutputStream(bytes);
        for (File file : files) {
            if (!file.isFile())
                continue;
            writeEntry(tar, file.getName(), Files.readAllBytes(file.toPath()), '0', file.lastModified() / 1000);
        }
        tar.write(new byte[1024]);
        tar.close();
        return bytes.toByteArray();
    }

    /** One ustar entry: header block, data, padding to a whole block. */
    public static void writeEntry(OutputStream out, String name, byte[] data, char type, long mtimeSeconds) throws IOException {
        byte[] header = new byte[512];
        put(header, 0, name);
        put(header, 100, "0000644");
        put(header, 108, "0000000");
        put(header, 116, "0000000");
        put(header, 124, String.format("%011o", data.length));
        put(header, 136, String.format("%011o", mtimeSeconds));
        header[156] = (byte) type;
        put(header, 257, "ustar");
        put(header, 263, "00");
        long sum = 0;
        for (int i = 0; i < 512; i++)
            sum += (i >= 148 && i < 156) ? ' ' : (header[i] & 0xff);
        put(header, 148, String.format("%06o", sum));
        header[155] = ' ';
        out.write(header);
        out.write(data);
        out.write(new byte[(512 - data.length % 512) % 512]);
    }

    private static void put(byte[] header, int offset, String value) {
        byte[] text = value.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(text, 0, header, offset, text.length);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/mirror/RecitationMirror.java <root folder> [port]");
            System.exit(2);
        }
        RecitationMirror mirror = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8765);
        System.out.println("Recitation mirror on http://localhost:" + mirror.getPort() + "/ serving " + new File(args[0]).getAbsolutePath());
    }
}
