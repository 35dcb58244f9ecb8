/*
 * Helpers for the web service's OAuth2 sign-in: they build authorize URLs for the implicit and
 * authorization-code flows, look up the user name behind an access token, and turn key/value pairs
 * into a JSON string. Every service URL passes through rebase, so a system property can redirect
 * all of them to another scheme, host and port. Failures surface as MelveVexApiException.
 */
package com.melvevex.util;

import android.net.Uri;
import android.text.TextUtils;

import com.melvevex.exception.MelveVexApiException;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;

import java.net.HttpURLConnection;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * API helper class.
 *
 */
public final class ApiUtils {

    /**
     * Callers fill %s with a domain followed by a dot, or with an empty string for the default
     * host.
     */
    private static String AUTHORIZE_URL = "https://oauth2.%sconstantcontact.com/oauth2/oauth/siteowner/authorize";
    private static String TOKEN_INFO_URL = "https://oauth2.%sconstantcontact.com/oauth2/tokeninfo.htm";

    /**
     * System property with another base, such as "http://127.0.0.1:8080", for the web service and
     * sign-in hosts; the scheme, host and port of every service URL are taken from it. Unset, the
     * hosts in the code stay.
     */
    public static final String SERVICE_BASE_PROPERTY = "quickview.service.base";

    /**
     * The URL on the base that {@link #SERVICE_BASE_PROPERTY} names, or the URL itself when the
     * property is unset.
     */
    public static String rebase(String url) {
        String base = System.getProperty(SERVICE_BASE_PROPERTY);
        if (TextUtils.isEmpty(base)) {
            return url;
        }
        Uri baseUri = Uri.parse(base);
        return Uri.parse(url).buildUpon().scheme(baseUri.getScheme()).encodedAuthority(baseUri.getEncodedAuthority()).build().toString();
    }

    /**
     * Arguments come in pairs, a String key then its value, e.g. ("name", "x", "count", 2) yields
     * an object with name "x" and count 2. A JSONException is logged and replaced by a
     * MelveVexApiException without a message.
     */
    public static String toJsonString(Object... properties) throws MelveVexApiException {
        try {
            JSONObject json = new JSONObject();
            for (int i = 0; i < properties.length; i += 2) {
                String key = (String) properties[i];
                Object value = properties[i + 1];
                json.put(key, value);
            }
            return json.toString();
        } catch (JSONException e) {
            Ln.e(e);
            throw new MelveVexApiException();
        }
    }

    public static String buildImplicitTokenUrl(String domain, String clientId, String redirectUri) {
      // A non-empty domain becomes a subdomain prefix, e.g. "l1" fills %s with "l1.".
      if (!TextUtils.isEmpty(domain)) {
        domain = domain + ".";
      }
      // response_type=token selects the implicit flow; appendQueryParameter URL-encodes each
      // value.
      Uri.Builder uriBuilder = Uri.parse(rebase(String.format(AUTHORIZE_URL, domain))).buildUpon();
      uriBuilder.appendQueryParameter("response_type", "token");
      uriBuilder.appendQueryParameter("client_id", clientId);
      uriBuilder.appendQueryParameter("redirect_uri", redirectUri);
      return uriBuilder.toString();
    }

    public static String buildAuthorizationCodeUrl(String domain, String clientId, String redirectUri) {
      if (!TextUtils.isEmpty(domain)) {
        domain = domain + ".";
      }
      Uri.Builder uriBuilder = Uri.parse(rebase(String.format(AUTHORIZE_URL, domain))).buildUpon();
      // Same URL as buildImplicitTokenUrl except response_type=code, for the authorization-code
      // flow.
      uriBuilder.appendQueryParameter("response_type", "code");
      uriBuilder.appendQueryParameter("client_id", clientId);
      uriBuilder.appendQueryParameter("redirect_uri", redirectUri);
      return uriBuilder.toString();
    }

    /**
     * POSTs the token as a form field to the token-info endpoint and streams the JSON reply,
     * returning its user_name field. error and error_description are collected along the way, so a
     * reply without user_name fails with their text.
     */
    public static String getTokenUserName(String domain, String token) throws MelveVexApiException {
            HttpURLConnection connection = null;
            try {
                if (!TextUtils.isEmpty(domain)) {
                    domain = domain + ".";
                }
                URL url = new URL(rebase(String.format(TOKEN_INFO_URL, domain)));
                connection = (HttpURLConnection) url.openConnection();
                connection.addRequestProperty("Accept", "application/json");
                connection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // A request body makes HttpURLConnection send a POST.
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                // The token is percent-encoded so characters such as + or & survive form decoding.
                StringReader reader = new StringReader("access_token=" + Uri.encode(token));
                IOUtils.copy(reader,out);
                // Closing the output stream ends the request body before the response is read.
                IOUtils.closeQuietly(out);
                IOUtils.closeQuietly(reader);
                String userName = null;
                InputStream inputStream = null;
                BufferedInputStream bufferedInputStream = null;
                try {
                    inputStream = connection.getInputStream();
                    JsonFactory f = new JsonFactory();

                    bufferedInputStream = new BufferedInputStream(inputStream);
                    JsonParser jp = f.createJsonParser(bufferedInputStream);
                    jp.nextToken(); // will return JsonToken.START_OBJECT
                    String error = null;
                    String errorDescription = null;
                    // Walks the top-level fields and stops at the object's end, at end of input,
                    // or as soon as user_name is found.
                    while (jp.nextToken() != JsonToken.END_OBJECT && jp.getCurrentToken() != null) {
                        String fieldName = jp.getCurrentName();
                        // move from field name to field value
                        jp.nextToken();
                        if ("user_name".equals(fieldName)) {
                            userName = jp.getText();
                            break;
                        } else if ("error".equals(fieldName)) {
                            error = jp.getText();
                        } else if ("error_description".equals(fieldName)) {
                            errorDescription = jp.getText();
                        }
                    }

                    // With no user_name, the message joins the collected values, e.g.
                    // "invalid_token:Token expired", or "null:null" when neither was present.
                    if (userName == null) {
                        throw new MelveVexApiException(error + ":" + errorDescription);
                    }
                    return userName;
                } catch (IOException e) {
                    // getInputStream throws for error statuses, so the status code is logged here
                    // before the exception is wrapped.
                    Ln.debug("Response code: " + connection.getResponseCode());
                    throw new MelveVexApiException(e);
                } finally {
                    IOUtils.closeQuietly(bufferedInputStream);
                    IOUtils.closeQuietly(inputStream);
                }
            } catch (MalformedURLException e) {
                // MalformedURLException is a subclass of IOException and is caught first; both
                // paths wrap the cause.
                throw new MelveVexApiException(e);
            } catch (IOException e) {
                throw new MelveVexApiException(e);
            }
    }

    private ApiUtils() {
    }
}
