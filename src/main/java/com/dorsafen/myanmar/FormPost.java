package com.dorsafen.myanmar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one form post to the server, the way the app's AsyncTasks do, for the screens and
 * services that share it.
 */
class FormPost {

    /**
     * Posts the name/value pairs and returns the trimmed response text, or null when the server
     * cannot be reached.
     */
    static String send(String address, String... namesAndValues) {
        try {
            StringBuilder data = new StringBuilder();
            // Arguments must come in name, value pairs. An odd count throws
            // ArrayIndexOutOfBoundsException, and no arguments sends an empty body.
            for (int i = 0; i < namesAndValues.length; i += 2) {
                if (i > 0)
                    data.append("&");
                // Both parts are URL-encoded. For example, "id", "7", "name", "A B" becomes
                // "id=7&name=A+B". A null value would throw NullPointerException, which is not
                // caught here.
                data.append(URLEncoder.encode(namesAndValues[i], "UTF-8")).append("=").append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Connecting gives up after 10 s and returns null.
            conn.setConnectTimeout(10000);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(data.toString());
            writer.flush();
            writer.close();
            os.close();
            // For an HTTP error status, getInputStream throws IOException, so that case also
            // returns null.
            InputStream is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            reader.close();
            is.close();
            conn.disconnect();
            // The trim removes the "\n" added after the last line.
            return sb.toString().trim();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The "success" value of an action's response, or -1 when there is none.
     */
    static int success(String response) {
        if (response == null)
            return -1;
        try {
            // For example, {"success":1} gives 1. Text that is not JSON, or has no integer
            // "success", gives -1.
            return new JSONObject(response).getInt("success");
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
