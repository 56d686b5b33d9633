/*
 * Part of the stand-in for the app's server: reads the parts of a multipart/form-data body.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Multipart {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Puts each part's bytes under its name, and each file part's file name under its name. */
    static void parse(String contentType, byte[] body, Map<String, byte[]> parts, Map<String, String> fileNames) {
        // The boundary comes from the Content-Type: without one, no part can be told apart.
        if (contentType == null || !contentType.contains("boundary=")) {
            return;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        byte[] delimiter = ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary.getBytes(StandardCharsets.ISO_8859_1), 0) + boundary.length() + 2;
        while (start > boundary.length() && start < body.length) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = indexOf(body, delimiter, headersEnd);
            if (headersEnd < 0 || end < 0) {
                return;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Matcher name = NAME.matcher(headers);
            if (name.find()) {
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                content.write(body, headersEnd + 4, end - headersEnd - 4);
                parts.put(name.group(1), content.toByteArray());
                Matcher fileName = FILE_NAME.matcher(headers);
                if (fileName.find()) {
                    fileNames.put(name.group(1), fileName.group(1));
                }
            }
            start = end + delimiter.length + 2;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }
}
