package com.melvevex.testing;

import com.melvevex.appconnect.Account;
import com.melvevex.util.ApiUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import standin.ServiceStandIn;

/**
 * Test helpers around the service stand-in: start it with the app's service setting pointing at
 * it, sign a user in through its sign-in form, and call its stand-in-only endpoints.
 */
public final class StandIn {

    public static final String REDIRECT = "http://app-redirect.example/oauth";

    private StandIn() {
    }

    public static ServiceStandIn start() throws IOException {
        // Port 0 takes a free port. The property points the app's service setting at this server;
        // a later start replaces it.
        ServiceStandIn standIn = ServiceStandIn.start(0);
        System.setProperty(ApiUtils.SERVICE_BASE_PROPERTY, standIn.baseUrl());
        return standIn;
    }

    /** Posts the sign-in form and returns the redirect it answers with; null when it shows the form again. */
    public static String signInRedirect(ServiceStandIn standIn, String user, String password) throws IOException {
        // Neither value is URL-encoded, so they must not contain '&' or '='.
        return postSignIn(standIn, "&username=" + user + "&password=" + password);
    }

    /** The redirect when the user cancels on the sign-in page. */
    public static String cancelRedirect(ServiceStandIn standIn) throws IOException {
        return postSignIn(standIn, "&cancel=1");
    }

    private static String postSignIn(ServiceStandIn standIn, String fields) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(standIn.baseUrl() + "/oauth2/oauth/siteowner/authorize").openConnection();
        // The 302 is read as it is; following it would try to load the app's redirect address.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        String form = "response_type=token&client_id=key&redirect_uri=" + REDIRECT + fields;
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Sends the request and waits for the answer before the header is read.
        connection.getResponseCode();
        return connection.getHeaderField("Location");
    }

    /** An account as the sign-in screen makes it, for a user the stand-in knows. */
    public static Account signIn(ServiceStandIn standIn, String user, String password) throws IOException {
        String redirect = signInRedirect(standIn, user, password);
        // From "...#access_token=abc&token_type=Bearer..." this takes "abc"; 13 is the length of
        // "access_token=". A null redirect, as after a wrong password, or no '&' after the token
        // makes this throw.
        String token = redirect.substring(redirect.indexOf("access_token=") + 13, redirect.indexOf('&', redirect.indexOf("access_token=")));
        Account account = new Account();
        account.setUsername(user);
        account.setCustomer(user);
        account.setName(user);
        account.setAccessToken(token);
        // One hour (3,600,000 ms) from now, set here rather than read from expires_in.
        account.setExpiresAt(System.currentTimeMillis() + 3600000L);
        return account;
    }

    /** Posts JSON to a stand-in-only endpoint and returns the status. */
    public static int post(ServiceStandIn standIn, String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(standIn.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        OutputStream out = connection.getOutputStream();
        out.write(json.getBytes(StandardCharsets.UTF_8));
        // Closing the body ends the upload before the status is read.
        out.close();
        return connection.getResponseCode();
    }

    public static String read(InputStream in) {
        // "\A" matches only at the start, so the whole stream is one token; an empty stream gives
        // "". The stream is left open.
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }
}
