// Stand-in for the Weex SDK's default HTTP adapter (com.taobao.weex.adapter): GETs the URL over createConnection.
package com.taobao.weex.adapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Blocks and throws on non-2xx codes, unlike Weex's adapter, which reports any response to a
 * listener.
 */
public class DefaultWXHttpAdapter implements IWXHttpAdapter {
    @Override
    public String sendRequest(String url) throws IOException {
        HttpURLConnection conn = createConnection(new URL(url));
        if (conn == null) throw new IOException("no connection for " + url);
        try {
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) throw new IOException("HTTP " + code + " for " + url);
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            conn.disconnect();
        }
    }

    protected HttpURLConnection createConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }
}
