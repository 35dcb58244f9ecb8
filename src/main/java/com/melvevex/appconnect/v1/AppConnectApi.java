/*
 * Talks to the v1 event web service over HttpURLConnection for the current account. Each public
 * method builds a resource URL with EventSpotAPI; fetchStream then issues a GET through
 * sendRequest, and execute opens the connection, sets timeouts, the Atom Accept header and bearer
 * authorization, writes any body and folds the status into a Response. I/O failures inside execute
 * become synthetic error Responses rather than exceptions, so callers inspect the Result code.
 * Only URL parsing and wrapping steps outside execute raise MelveVexApiException.
 */
package com.melvevex.appconnect.v1;

import android.net.Uri;

import com.melvevex.appconnect.Account;
import com.melvevex.appconnect.BaseWebServiceApi;
import com.melvevex.appconnect.Response;
import com.melvevex.appconnect.Result;
import com.melvevex.appconnect.v1.eventspot.AttendanceStatus;
import com.melvevex.appconnect.v1.eventspot.EventSpotAPI;
import com.melvevex.exception.MelveVexApiException;
import com.melvevex.util.ApiUtils;
import com.melvevex.util.Ln;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class AppConnectApi extends BaseWebServiceApi {
    private static final String ATTENDANCE_STATUS_TITLE = "Attendance Status";
    private static String TAG = AppConnectApi.class.getSimpleName();

    private static String BASE_URL_FORMAT = "https://api.%sconstantcontact.com";
    private static final String PAGE_SIZE_PARAM = "pageSize";
    private static final int PAGE_SIZE = 100;

    /**
     * Fixed at construction from the account prefix; every request URL begins with its string
     * form.
     */
    private Uri baseUri;

    public AppConnectApi(Account account) {
        super(account);
        // With an empty prefix, the %s in BASE_URL_FORMAT vanishes; with an account prefix of
        // "qa." it lands right after "api.". The formatted string then passes through
        // ApiUtils.rebase before parsing.
        baseUri = Uri.parse(ApiUtils.rebase(String.format(BASE_URL_FORMAT, getAccountPrefix())));
    }

    /**
     * List a set of events for the authenticated account.  
     * @return Result<InputStream> with a stream for ATOM style list of events.
     */
    public Result<InputStream> listEvents() throws MelveVexApiException {
        Uri.Builder eventUri = Uri.parse(EventSpotAPI.buildEventsUrl(String.valueOf(baseUri), getAccount().getCustomer())).buildUpon();
        // This is one request, so at most PAGE_SIZE (100) events come back.
        eventUri.appendQueryParameter(PAGE_SIZE_PARAM, String.valueOf(PAGE_SIZE));

        return fetchStream(eventUri.toString());
    }

    public Result<InputStream> fetchPath(String path) throws MelveVexApiException {
        // Plain concatenation with no separator added, so path supplies its own leading slash.
        return fetchStream(baseUri + path);
    }
    
    /**
     * Return the Event specified by the eventId.
     * @return Result<InputStream> with XML representation of an entity.
     */
    public Result<InputStream> fetchEvent(String eventId) throws MelveVexApiException {
        return fetchStream(EventSpotAPI.buildEventUrl(String.valueOf(baseUri), getAccount().getCustomer(), eventId));
    }
    
    /**
     * List a set of registrants for the event specified by the eventId.
     * @return Result<InputStream> with a stream of XML representation of an entity.
     */
    public Result<InputStream> listRegistrants(String eventId) throws MelveVexApiException {
        final Uri.Builder uri = Uri.parse(EventSpotAPI.buildRegistrantsUrl(String.valueOf(baseUri), getAccount().getCustomer(), eventId)).buildUpon();
        // Same page size as listEvents, so at most 100 registrants come back in one call.
        uri.appendQueryParameter(PAGE_SIZE_PARAM, String.valueOf(PAGE_SIZE));

        return fetchStream(uri.toString());
    }
    
    /**
     * Retrieve application resource at the given path.
     * @return Result<InputStream> with a stream of XML representation (ATOM) of an entity.
     */
    public Result<InputStream> fetchRawPath(String path) throws MelveVexApiException {
        return fetchStream(baseUri + path);
    }
    
    /**
     * Return the Ticket specified by the eventId and ticketId.
     * @return Result<InputStream> with a stream of XML representation of an entity.
     */
    public Result<InputStream> fetchTicket(String eventId, String ticketId) throws MelveVexApiException {
        return fetchStream(EventSpotAPI.buildTicketUrl(String.valueOf(baseUri), getAccount().getCustomer(), eventId, ticketId));
    }

    /**
     * Assign the attendance status for the ticket specified by the eventId and ticketId.
     * @return Result<Object> with the response from the endpoint
     */
    public Result<Object> updateAttendanceStatus(String eventId, String ticketId, AttendanceStatus attendanceStatus) throws MelveVexApiException {
        String url = EventSpotAPI.buildAttendanceStatusUrl(String.valueOf(baseUri), getAccount().getCustomer(), eventId, ticketId);
        // The PUT body is an Atom entry whose id is derived from this same URL.
        final String requestString = EventSpotAPI.renderAttendanceStatusEntry(url, ATTENDANCE_STATUS_TITLE, attendanceStatus);
        try {
            Response response = execute(new URL(url), BaseWebServiceApi.METHOD_PUT, requestString);

            // Only the status is kept; the payload is null even on success.
            return new Result<Object>(response, null);
        } catch (IOException e) {
            throw new MelveVexApiException(e);
        }
    }
    
    private Result<InputStream> fetchStream(String uri) throws MelveVexApiException {
        Result<InputStream> result = null;
        try {
            Response response = sendRequest(uri, BaseWebServiceApi.METHOD_GET);
            InputStream content = null;

            // Only a 200 gets a buffered body; a 201 body from execute, and every error, leave
            // content null.
            if (response.statusCode == HttpURLConnection.HTTP_OK) {
                content = new BufferedInputStream(response.body);
            } 

            result = new Result<InputStream>(response, content);
        } catch (IOException e) {
            throw new MelveVexApiException(e);
        }

        return result;
    }

    /**
     * new URL can throw MalformedURLException here, before execute's own handling, so fetchStream
     * turns it into MelveVexApiException.
     */
    private Response sendRequest(String uri, String method) throws MalformedURLException {
        URL url = new URL(uri);
        return execute(url, method, null);
    }
    
    private Response execute(URL url, String method, String requestBodyString) {

        Response response;
        try {
            Ln.debug(method + " " + url);
            
            // openConnection does not yet contact the server, so the settings below can still be
            // applied.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);

            connection.addRequestProperty("Accept", "application/atom+xml");
            connection.addRequestProperty("Authorization", "Bearer " + getAccount().getAccessToken());
            connection.setRequestMethod(method);

            // The body is written only for POST or PUT with a non-null string. getOutputStream
            // connects implicitly, which is why every header and the method are set before it.
            if ((BaseWebServiceApi.METHOD_POST.equals(method) || BaseWebServiceApi.METHOD_PUT.equals(method)) && requestBodyString != null) {
                Ln.debug("Request: " + requestBodyString);
                connection.addRequestProperty("Content-Type", "application/atom+xml");
                connection.setDoOutput(true);
                IOUtils.copy(new StringReader(requestBodyString), connection.getOutputStream());
            }

            // Has no effect if getOutputStream already connected; for a GET it opens the
            // connection.
            connection.connect();

            int responseCode = connection.getResponseCode();
            // Only 200 and 201 expose the input stream. For any other code the body stays null,
            // and the caller sees just the code and message.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                response = new Response(connection.getInputStream(), responseCode, connection.getResponseMessage());
            } else {
                response = new Response(null, responseCode, connection.getResponseMessage());
            }

        } catch (MalformedURLException e) {
            Ln.debug(e);
            // I/O failures map to synthetic status codes: 400 here, 408 for a timeout and 500 for
            // other I/O errors, so execute itself never throws a checked exception.
            response = new Response(null, HttpURLConnection.HTTP_BAD_REQUEST, "Malformed URL: " + url);
        } catch (SocketTimeoutException e) {
            Ln.debug(e, "Connection timeout");
            response = new Response(null, HttpURLConnection.HTTP_CLIENT_TIMEOUT, e.getLocalizedMessage());
        } catch (IOException e) {
            Ln.error(e);
            response = new Response(null, HttpURLConnection.HTTP_INTERNAL_ERROR, e.getLocalizedMessage());
        }

        return response;
    }

   

}
