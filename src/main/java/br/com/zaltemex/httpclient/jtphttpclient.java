/*
 * Every request goes through abre, which opens a connection with 30 s connect and read timeouts,
 * and ends in le, which reads the whole body as UTF-8. A POST first writes the form-encoded body
 * and closes its output stream before le asks for the status. le disconnects in every case, so a
 * connection is never used for a second request.
 */
package br.com.zaltemex.httpclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

// Cliente HTTP do app: POST de formulário e GET; devolvem o corpo da resposta sem espaços nas pontas
// e lançam IOException quando não há resposta 2xx.
public class jtphttpclient {

    /**
     * Milliseconds, applied to both the connect and the read timeout.
     */
    private static final int TIMEOUT = 30000;

    /**
     * Builds the body as name=value pairs joined by &, each side URL-encoded in UTF-8; a null
     * value is sent as empty. Example: ("tx fone","a&b") and ("x",null) give "tx+fone=a%26b&x=".
     */
    public static String EnviaHttpClient(String url, List<NameValuePair> parametros) throws IOException {
        StringBuilder form = new StringBuilder();
        for (NameValuePair p : parametros) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
        }
        HttpURLConnection con = abre(url);
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // try-with-resources closes the stream after the write, so the whole body is sent before
        // le reads the response code.
        try (OutputStream out = con.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        return le(con);
    }

    /**
     * No body is written; the URL must already carry any query parameters.
     */
    public static String EnviaHttpClientGET(String url) throws IOException {
        HttpURLConnection con = abre(url);
        con.setRequestMethod("GET");
        return le(con);
    }

    private static HttpURLConnection abre(String url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(TIMEOUT);
        con.setReadTimeout(TIMEOUT);
        return con;
    }

    private static String le(HttpURLConnection con) throws IOException {
        try {
            int status = con.getResponseCode();
            // Integer division keeps only the status class: 200 and 204 give 2 and pass, 302 gives
            // 3 and 404 gives 4, which throw with the status and URL in the message.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " em " + con.getURL());
            }
            try (InputStream in = con.getInputStream()) {
                ByteArrayOutputStream corpo = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads in 4096-byte chunks until read returns -1 at end of stream, appending only
                // the n bytes read.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    corpo.write(buffer, 0, n);
                }
                // trim() removes surrounding whitespace, so a reply of "1\n" compares equal to
                // "1".
                return corpo.toString("UTF-8").trim();
            }
        } finally {
            // Runs after a successful read and after a thrown status or read error alike.
            con.disconnect();
        }
    }
}
