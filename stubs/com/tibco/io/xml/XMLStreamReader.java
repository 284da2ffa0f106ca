// Stand-in for the outside I/O library's reader of XML bytes: it takes the character encoding
// from the byte order mark or the XML declaration (UTF-8 when neither names one).
package com.tibco.io.xml;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XMLStreamReader extends Reader {

    private static final Pattern ENCODING = Pattern.compile("^<\\?xml[^>]*?encoding\\s*=\\s*[\"']([A-Za-z0-9._:-]+)[\"']");

    private final InputStream in;
    private Reader reader;

    public XMLStreamReader(InputStream in) {
        this.in = in;
    }

    /** Picks the encoding from the first bytes, on the first read. */
    private Reader reader() throws IOException {
        if (reader != null) {
            return reader;
        }
        BufferedInputStream bin = new BufferedInputStream(in);
        bin.mark(1024);
        byte[] head = new byte[1024];
        int n = 0;
        for (int r; n < head.length && (r = bin.read(head, n, head.length - n)) > 0; ) {
            n += r;
        }
        bin.reset();
        String encoding = "UTF-8";
        if (n >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
            encoding = "UTF-16";
        } else if (n >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
            encoding = "UTF-16";
        } else if (n >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
            bin.skip(3);
        } else {
            Matcher m = ENCODING.matcher(new String(head, 0, n, StandardCharsets.ISO_8859_1));
            if (m.find()) {
                encoding = m.group(1);
            }
        }
        reader = new InputStreamReader(bin, encoding);
        return reader;
    }

    @Override
    public int read(char[] buf, int off, int len) throws IOException {
        return reader().read(buf, off, len);
    }

    @Override
    public void close() throws IOException {
        if (reader != null) {
            reader.close();
        } else {
            in.close();
        }
    }
}
