/* Part of the server replacement: reads a multipart/form-data body into the request's fields
   (text parts) and files (file parts). */
package homedraw.server;

import java.nio.charset.StandardCharsets;

class Multipart {

    static void parse(byte[] data, String contentType, HomeServer.Req req) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        // Everything after boundary= is taken as the boundary, with quotes dropped; RFC 2046 lets
        // further Content-Type parameters follow it after a semicolon, and this stub would keep
        // those as part of the boundary.
        String boundary = contentType.substring(b + 9).replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2; // skip CRLF after the boundary
            int next = indexOf(data, delimiter, start);
            if (next < 0 || start >= data.length) {
                break;
            }
            int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(data, start, headerEnd - start, StandardCharsets.UTF_8);
            int bodyStart = headerEnd + 4;
            int bodyEnd = next - 2; // CRLF before the next boundary
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            byte[] body = new byte[Math.max(0, bodyEnd - bodyStart)];
            System.arraycopy(data, bodyStart, body, 0, body.length);
            if (name != null) {
                if (fileName != null) {
                    req.files.put(name, body);
                } else {
                    req.body.addProperty(name, new String(body, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            return null;
        }
        int start = i + key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
