/*
 * Wraps Apache HttpClient POSTs to the backend. Each request builds a fresh DefaultHttpClient and
 * returns the raw HttpResponse, leaving the status and body to the caller. Callers usually pass
 * the entity's content to httpResponseToString. getResponse and login send URL-encoded forms, and
 * sendDataMultipart sends a multipart body with a JPEG.
 */
package com.nornevo.vle.connection;

import android.content.Context;
import android.graphics.Bitmap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The app's HTTP calls to its backend: form POSTs, the login and the photo upload. */
public class ConnectServer {
    /**
     * No field holds state, so the callers' habit of making a new instance per request shares
     * nothing between requests.
     */
    public ConnectServer(Context context) {
    }

    /** POSTs the parameters form-encoded to the URL. */
    public HttpResponse getResponse(String url, List<? extends NameValuePair> params) throws IOException {
        HttpPost post = new HttpPost(url);
        // The form body is encoded as UTF-8 so non-ASCII values reach the server intact.
        post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        return new DefaultHttpClient().execute(post);
    }

    /** Signs in with the mobile number and an OTP or password. */
    public HttpResponse login(String url, String userId, String password, String regId, String macAddress,
                              String versionName) throws IOException {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("Mobile", userId));
        params.add(new BasicNameValuePair("Password", password));
        // A null registration id is sent as an empty value.
        params.add(new BasicNameValuePair("RegID", regId == null ? "" : regId));
        params.add(new BasicNameValuePair("MacAddress", macAddress));
        params.add(new BasicNameValuePair("AppVersion", versionName));
        return getResponse(url, params);
    }

    /** POSTs the parameters and the picture (as the JPEG part "Photo") as multipart form data. */
    public HttpResponse sendDataMultipart(String url, List<NameValuePair> params, Bitmap bitmap) throws IOException {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        for (NameValuePair param : params) {
            // Each text part is declared as UTF-8 plain text.
            builder.addTextBody(param.getName(), param.getValue(), ContentType.TEXT_PLAIN.withCharset(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The bitmap is re-encoded as JPEG at quality 85 in memory, so the whole image is held as
        // a byte array before upload.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
        builder.addBinaryBody("Photo", jpeg.toByteArray(), ContentType.create("image/jpeg"), "photo.jpg");
        HttpPost post = new HttpPost(url);
        post.setEntity(builder.build());
        return new DefaultHttpClient().execute(post);
    }

    public String httpResponseToString(InputStream inputStream) throws IOException {
        // try-with-resources closes the caller's stream once it has been read, even when reading
        // fails.
        try (InputStream in = inputStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Bytes are gathered first and decoded once at the end, so a multibyte UTF-8 character
            // split across two 8 KB reads still decodes correctly.
            return out.toString("UTF-8");
        }
    }
}
