/*
 * Wraps a versioned JSON web service for accounts, file library, contacts, contact lists,
 * campaigns, schedules, tracking reports, coupons and self-service lists behind synchronous Result
 * methods and lazy RxJava Observables. Each public method builds a relative endpoint path and
 * sends it through a private request helper: buildRequestUrl adds query pairs and api_key,
 * openConnection adds headers, and readResponse picks the input or error stream. Synchronous
 * methods go through sendRequest, which turns transport failures into Responses with status 400,
 * 408 or 500, then parseResponse, which reads the body as the expected type on the expected status
 * and as an ApiError array otherwise. Most Observable variants do nothing until subscribed, then
 * let IOException reach onError. Several of them follow next links page by page. Every request
 * shares the base Uri, the api key, the account's bearer token and one ObjectMapper configured in
 * the constructor.
 */
package com.melvevex.appconnect.v2;

import android.net.Uri;
import android.text.TextUtils;

import com.melvevex.appconnect.Account;
import com.melvevex.appconnect.BaseWebServiceApi;
import com.melvevex.appconnect.Response;
import com.melvevex.appconnect.Result;
import com.melvevex.appconnect.v2.account.AccountEmailAddress;
import com.melvevex.appconnect.v2.account.AccountSummaryInformation;
import com.melvevex.appconnect.v2.account.ProductInformation;
import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.appconnect.v2.campaigns.CampaignCollection;
import com.melvevex.appconnect.v2.campaigns.CampaignPreview;
import com.melvevex.appconnect.v2.campaigns.CampaignStatus;
import com.melvevex.appconnect.v2.campaigns.TestSend;
import com.melvevex.appconnect.v2.campaigns.schedule.Schedule;
import com.melvevex.appconnect.v2.campaigns.tracking.BounceEmailActivity;
import com.melvevex.appconnect.v2.campaigns.tracking.ClickEmailActivity;
import com.melvevex.appconnect.v2.campaigns.tracking.ForwardEmailActivity;
import com.melvevex.appconnect.v2.campaigns.tracking.OpenEmailActivity;
import com.melvevex.appconnect.v2.campaigns.tracking.OptOutEmailActivity;
import com.melvevex.appconnect.v2.campaigns.tracking.SendEmailActivity;
import com.melvevex.appconnect.v2.campaigns.tracking.TrackingBounces;
import com.melvevex.appconnect.v2.campaigns.tracking.TrackingClicks;
import com.melvevex.appconnect.v2.campaigns.tracking.TrackingClicksByLink;
import com.melvevex.appconnect.v2.campaigns.tracking.TrackingForwards;
import com.melvevex.appconnect.v2.campaigns.tracking.TrackingOpens;
import com.melvevex.appconnect.v2.campaigns.tracking.TrackingOptOuts;
import com.melvevex.appconnect.v2.campaigns.tracking.TrackingSends;
import com.melvevex.appconnect.v2.campaigns.tracking.TrackingSummary;
import com.melvevex.appconnect.v2.common.ApiError;
import com.melvevex.appconnect.v2.contactlist.ContactList;
import com.melvevex.appconnect.v2.contactlist.ContactListMembership;
import com.melvevex.appconnect.v2.contactlist.ContactListStatus;
import com.melvevex.appconnect.v2.contacts.ActionBy;
import com.melvevex.appconnect.v2.contacts.Contact;
import com.melvevex.appconnect.v2.contacts.ContactCollection;
import com.melvevex.appconnect.v2.contacts.ContactStatus;
import com.melvevex.appconnect.v2.contacts.tracking.AllEmailActivities;
import com.melvevex.appconnect.v2.contacts.tracking.ContactTrackingSummary;
import com.melvevex.appconnect.v2.library.File;
import com.melvevex.appconnect.v2.library.FileSource;
import com.melvevex.appconnect.v2.library.FileUploadProgressCallback;
import com.melvevex.appconnect.v2.library.Folder;
import com.melvevex.appconnect.v2.library.FolderSortOrder;
import com.melvevex.appconnect.v2.library.LibraryFiles;
import com.melvevex.appconnect.v2.library.LibraryFolders;
import com.melvevex.appconnect.v2.library.LibraryInfo;
import com.melvevex.appconnect.v2.library.ProgressInputStream;
import com.melvevex.appconnect.v2.library.QueryType;
import com.melvevex.appconnect.v2.library.UploadFileStatus;
import com.melvevex.appconnect.v2.savelocal.Coupon;
import com.melvevex.appconnect.v2.savelocal.Deal;
import com.melvevex.appconnect.v2.savelocal.DealReport;
import com.melvevex.appconnect.v2.selfservice.SelfServiceListData;
import com.melvevex.appconnect.v2.selfservice.SelfServiceListDataWrapper;
import com.melvevex.exception.MelveVexApiError;
import com.melvevex.exception.MelveVexApiException;
import com.melvevex.util.ApiUtils;
import com.melvevex.util.DateUtils;
import com.melvevex.util.Ln;
import com.melvevex.util.RetryWithDelay;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;

import rx.Observable;
import rx.Subscriber;

/**
 * Instance state is limited to the api key, base Uri and ObjectMapper, all set once in the
 * constructor, and every request opens its own HttpURLConnection, so calls do not share connection
 * state with one another.
 */
public class AppConnectApi extends BaseWebServiceApi {

    /**
     * The account reaches the superclass before the key is checked, because the super call must
     * come first; getAccountPrefix and getAccount later read that account. The base host is built
     * from the account prefix and passed through ApiUtils.rebase.
     */
    public AppConnectApi(String apiKey, Account account) {
        super(account);
        // TextUtils.isEmpty is true for both null and "", so an empty key is rejected with the
        // same "apiKey is null" message.
        if (TextUtils.isEmpty(apiKey)) {
            throw new IllegalArgumentException("apiKey is null");
        }
        this.apiKey = apiKey;
        // Every endpoint string passed to the request helpers is a path relative to this Uri;
        // buildUrl appends it with Uri.withAppendedPath, so endpoints are written without a
        // leading slash.
        baseUri = Uri.parse(ApiUtils.rebase("https://api." + getAccountPrefix() + "mailservice.example"));

        this.mapper = new ObjectMapper();
        // Response models only need the fields they declare; extra properties sent by the service
        // are skipped instead of failing the read.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Dates in request bodies are written as formatted strings through the date format below
        // rather than as epoch millisecond numbers.
        mapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        // The pattern has no milliseconds and no zone suffix, so a serialized Date loses
        // sub-second precision and a parsed string is read in the zone set next.
        SimpleDateFormat ISO8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // Fixing the format to GMT makes written and parsed times UTC whatever the device time
        // zone is.
        ISO8601Format.setTimeZone(TimeZone.getTimeZone("GMT"));
        mapper.setDateFormat(ISO8601Format);
        mapper.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /* Account */

    public Result<AccountSummaryInformation> getAccountInfo() {
        Response response = sendRequest("GET", "v2/account/info", null);
        return parseResponse(response, HttpURLConnection.HTTP_OK, AccountSummaryInformation.class);
    }

    /**
     * The request runs only when a subscriber arrives and again for each new subscriber; it emits
     * one AccountSummaryInformation and completes, or fails with MelveVexApiError on any status
     * other than 200, or with the IOException from the transport or from Jackson.
     */
    public Observable<AccountSummaryInformation> observeAccountInfo() {
        return Observable.create(new Observable.OnSubscribe<AccountSummaryInformation>() {
            @Override
            public void call(rx.Subscriber<? super AccountSummaryInformation> subscriber) {
                try {
                    Response response = sendRequestDefaultTimeout("GET", "v2/account/info", null);
                    Result<AccountSummaryInformation> result = parseResponseCodes(response, AccountSummaryInformation.class, HttpURLConnection.HTTP_OK);

                    if(!result.isSuccess()) {
                        subscriber.onError(new MelveVexApiError(result));
                        return;
                    }

                    subscriber.onNext(result.getResult());
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * The whole model is serialized with an empty exclusion filter, so every property Jackson
     * would normally write is sent, unlike the whitelisted Observable variants for contacts and
     * campaigns.
     */
    public Result<AccountSummaryInformation> updateAccountInfo(AccountSummaryInformation accountSummaryInfo)
            throws MelveVexApiException {
        Response response = sendRequest("PUT",
                "v2/account/info",
                serializeBody(accountSummaryInfo));
        return parseResponse(response, HttpURLConnection.HTTP_OK, AccountSummaryInformation.class);
    }

    public Observable<AccountSummaryInformation> observeUpdateAccountInfo(final AccountSummaryInformation accountSummaryInfo) {
        return Observable.create(new Observable.OnSubscribe<AccountSummaryInformation>() {
            @Override
            public void call(rx.Subscriber<? super AccountSummaryInformation> subscriber) {
                try {
                    // A null filter means nothing is excluded, the same as serializeBody, but a
                    // JsonProcessingException stays raw here; it is an IOException, so the catch
                    // below passes it to onError.
                    String serializedAccountSummaryInfo = serializeBodyWithFilter(accountSummaryInfo, null);
                    Response response = sendRequestDefaultTimeout("PUT", "v2/account/info", serializedAccountSummaryInfo);
                    Result<AccountSummaryInformation> result = parseResponseCodes(response, AccountSummaryInformation.class, HttpURLConnection.HTTP_OK);

                    if(!result.isSuccess()) {
                        subscriber.onError(new MelveVexApiError(result));
                        return;
                    }

                    subscriber.onNext(result.getResult());
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    public Result<ProductInformation[]> getProductsInfo() {
        Response response = sendRequest("GET", "v2/account/productsinfo", null);
        return parseResponse(response, HttpURLConnection.HTTP_OK, ProductInformation[].class);
    }

    public Result<AccountEmailAddress[]> getVerifiedEmailAddresses() {
        Response response = sendRequest("GET", "v2/account/verifiedemailaddresses", null);
        return parseResponse(response, HttpURLConnection.HTTP_OK, AccountEmailAddress[].class);
    }

    /**
     * Each address is emitted as its own item. If the subscriber unsubscribes mid-array the loop
     * stops early, and onCompleted is still called after the break.
     */
    public Observable<AccountEmailAddress> observeVerifiedEmailAddresses() {
        return Observable.create(new Observable.OnSubscribe<AccountEmailAddress>() {
            @Override
            public void call(rx.Subscriber<? super AccountEmailAddress> subscriber) {
                try {
                    Response response = sendRequestDefaultTimeout("GET", "v2/account/verifiedemailaddresses", null);
                    Result<AccountEmailAddress[]> result = parseResponseCodes(response, AccountEmailAddress[].class, HttpURLConnection.HTTP_OK);
                    if (result.isSuccess()) {
                        for (AccountEmailAddress a : result.getResult()) {
                            if (subscriber.isUnsubscribed())
                                break;

                            subscriber.onNext(a);
                        }

                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new MelveVexApiError(result));
                    }
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Posts a one-element JSON array holding an object with email_address, accepts either 201 or
     * 200, and emits every address returned in the response array, checking for unsubscription
     * before each one.
     */
    public Observable<AccountEmailAddress> addVerifiedEmailAddress(final String email) {
        return Observable.create(new Observable.OnSubscribe<AccountEmailAddress>() {
            @Override
            public void call(rx.Subscriber<? super AccountEmailAddress> subscriber) {
                try {
                    Map<String, String> body = new HashMap<String, String>(1);
                    body.put("email_address", email);

                    // Wrapping the map in an Object array makes the body a JSON array such as
                    // [{"email_address":"..."}] rather than a bare object.
                    String serializedBody = serializeBodyWithFilter(new Object[]{body}, null);
                    Response response = sendRequestDefaultTimeout("POST", "v2/account/verifiedemailaddresses", serializedBody);
                    // parseResponseCodes treats any of the listed statuses as success, so 201 and
                    // 200 both parse the body as an AccountEmailAddress array.
                    Result<AccountEmailAddress[]> result = parseResponseCodes(response, AccountEmailAddress[].class, HttpURLConnection.HTTP_CREATED, HttpURLConnection.HTTP_OK);

                    if(result.isSuccess()) {
                        for(AccountEmailAddress a: result.getResult()) {
                            if(subscriber.isUnsubscribed())
                                break;

                            subscriber.onNext(a);
                        }

                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new MelveVexApiError(result));
                    }
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

     /* Library */

    public Result<LibraryInfo> getLibraryInfo() {
        Response response = sendRequest("GET", "v2/library/info", null);
        return parseResponse(response, HttpURLConnection.HTTP_OK, LibraryInfo.class);
    }

    public Result<LibraryFolders> getLibraryFolders() {
        // Starts at the default folders endpoint and sorts by name through the two overloads
        // below.
        return getLibraryFoldersAt("v2/library/folders");
    }

    /**
     * The path can be the default endpoint or a next-page path returned by an earlier folder
     * listing, since it is sent as given.
     */
    public Result<LibraryFolders> getLibraryFoldersAt(String path) {
        return getLibraryFoldersSorted(path, FolderSortOrder.NAME);
    }

    public Result<LibraryFolders> getLibraryFoldersSorted(String path, FolderSortOrder sort) {
        // The sort order becomes the sort_by query value through its toString; a null sort is
        // dropped because buildRequestUrl skips pairs with a null value.
        Response response = sendRequest("GET", path, null, "sort_by", sort);
        return parseResponse(response, HttpURLConnection.HTTP_OK, LibraryFolders.class);
    }

    public Result<Folder> getLibraryFolder(String folderId) {
        Response response = sendRequest("GET", "v2/library/folders/" + folderId, null);
        return parseResponse(response, HttpURLConnection.HTTP_OK, Folder.class);
    }

    public Result<Folder> deleteLibraryFolder(String folderId) {
        // Unlike the file and contact deletes, success here is status 200 with a Folder body, not
        // 204.
        Response response = sendRequest("DELETE", "v2/library/folders/" + folderId, null);
        return parseResponse(response, HttpURLConnection.HTTP_OK, Folder.class);
    }

    /**
     * Walks every page of a folder's files: each page is fetched, its files emitted, and the
     * page's next link becomes the next request path. The first non-200 page ends the stream with
     * MelveVexApiError. This loop does not check for unsubscription, so all pages are fetched even
     * after the subscriber leaves.
     */
    public Observable<File> observeLibraryFolderFiles(final String folderId) {
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(rx.Subscriber<? super File> subscriber) {
                try {
                    String requestUri = "v2/library/folders/" + folderId + "/files";

                    // The loop ends when getNextLink returns null or "", both of which
                    // TextUtils.isEmpty covers.
                    while(!TextUtils.isEmpty(requestUri)) {
                        // sendRequest does not throw on transport failure; a timeout arrives as a
                        // Response with status 408, which is not 200 and so is handled by the
                        // error branch below.
                        Response response = sendRequest("GET", requestUri, null);
                        Result<LibraryFiles> result = parseResponse(response, HttpURLConnection.HTTP_OK, LibraryFiles.class);

                        if(!result.isSuccess()) {
                            subscriber.onError(new MelveVexApiError(result));
                            return;
                        }

                        LibraryFiles libraryFileResponse = result.getResult();
                        for (File f : libraryFileResponse.getFiles()) {
                            subscriber.onNext(f);
                        }

                        // The next link is used as the whole request path, so any query already in
                        // it is kept and only api_key is added again.
                        requestUri = libraryFileResponse.getNextLink();
                    }

                    subscriber.onCompleted();
                } catch (MelveVexApiException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    public Result<LibraryFiles> getLibraryFolderFiles(String folderId) {
        // Builds the first-page path; getLibraryFolderFilesAt also accepts a later next link
        // unchanged.
        String url = "v2/library/folders/" + folderId + "/files";
        return getLibraryFolderFilesAt(url);
    }

    public Result<LibraryFiles> getLibraryFolderFilesAt(String url) {
        Response response = sendRequest("GET", url, null);
        return parseResponse(response, HttpURLConnection.HTTP_OK, LibraryFiles.class);
    }

    public Result<LibraryFiles> getLibraryFiles(FileSource source) {
        // Both public overloads share one query path; a null type here means only source is sent.
        return queryLibraryFiles("v2/library/files", source, null);
    }

    public Result<LibraryFiles> getLibraryFilesByType(FileSource source, QueryType type) {
        return queryLibraryFiles("v2/library/files", source, type);
    }

    public Result<LibraryFiles> getLibraryFilesAt(String path) {
        // With both filters null, the request carries only the query already in the path plus
        // api_key, which suits following a next link.
        return queryLibraryFiles(path, (FileSource) null, (QueryType) null);
    }

    protected Result<LibraryFiles> queryLibraryFiles(String path, FileSource source, QueryType type) {
        // A single leading slash is stripped because buildUrl appends the path to the base Uri:
        // "/v2/library/files?next=x" becomes "v2/library/files?next=x". The path must be
        // non-empty, since charAt(0) throws on "". Null source or type is left out of the query.
        Response response = sendRequest("GET", path.charAt(0) == '/' ? path.substring(1) : path, null, "source", source, "type", type);
        return parseResponse(response, HttpURLConnection.HTTP_OK, LibraryFiles.class);
    }

    public Result<File> getLibraryFile(long fileId) {
        Response response = sendRequest("GET", "v2/library/files/" + fileId, null);
        return parseResponse(response, HttpURLConnection.HTTP_OK, File.class);
    }

    /**
     * Takes the file id as a String and emits one File or fails with MelveVexApiError on any
     * non-200 status; transport and parse failures arrive as IOException.
     */
    public Observable<File> observeLibraryFile(final String fileId){
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(rx.Subscriber<? super File> subscriber) {
                try {
                    String requestUri = "v2/library/files/" + fileId;
                    Response response = sendRequestDefaultTimeout("GET", requestUri, null);
                    Result<File> result = parseResponseCodes(response, File.class, HttpURLConnection.HTTP_OK);

                    if (result != null && result.isSuccess()) {
                        subscriber.onNext(result.getResult());
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new MelveVexApiError(result));
                    }
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * All ids are deleted in one request by joining them with commas into a single path segment:
     * {12, 34, 56} gives "v2/library/files/12,34,56". An empty array gives a path ending in a
     * slash.
     */
    public Result<long[]> deleteLibraryFiles(long[] fileIds) {
        StringBuilder fileIdList = new StringBuilder();
        for (int i = 0; i < fileIds.length; i++) {
            fileIdList.append(fileIds[i]);

            if (i < fileIds.length - 1)
                fileIdList.append(",");
        }

        Response response = sendRequest("DELETE", "v2/library/files/" + fileIdList.toString(), null);
        long[] result = null;
        // Only 204 counts as success; the Result then carries the same array that was passed in,
        // and null otherwise. The body is not read, so a failure carries no parsed ApiError list.
        if (response.statusCode == HttpURLConnection.HTTP_NO_CONTENT)
            result = fileIds;

        return new Result<long[]>(response, result);
    }

    /**
     * The file model is checked field by field before anything is sent. Name and folder id must be
     * non-empty, while description may be empty but not null. Any failure, including these
     * argument checks, is logged and rethrown as MelveVexApiException.
     */
    public Result<String> uploadFile(File fileModel, InputStream fileData, FileUploadProgressCallback progressCallback) throws MelveVexApiException {
        try {
            Map<String, String> bodyParts = new HashMap<String, String>();
            if (TextUtils.isEmpty(fileModel.getName()))
                throw new IllegalArgumentException("filename cannot be empty");

            bodyParts.put(fileNameKey, fileModel.getName());

            if (TextUtils.isEmpty(fileModel.getFolderId()))
                throw new IllegalArgumentException("folder id cannot be empty");

            bodyParts.put(folderIdKey, fileModel.getFolderId());

            if (fileModel.getDescription() == null)
                throw new IllegalArgumentException("description cannot be null");

            bodyParts.put(descriptionKey, fileModel.getDescription());

            if (fileModel.getSource() == null)
                throw new IllegalArgumentException("source cannot be null");

            bodyParts.put(sourceKey, fileModel.getSource().toString());

            if (fileModel.getFileType() == null)
                throw new IllegalArgumentException("filetype cannot be null");

            bodyParts.put(fileTypeKey, fileModel.getFileType().toString());

            // The file bytes are wrapped in ProgressInputStream together with progressCallback
            // before sendMultipartRequest copies them into the request body, so the callback is
            // tied to that copy.
            Response response = sendMultipartRequest("v2/library/files",
                    bodyParts,
                    new ProgressInputStream(fileData, progressCallback));
            Result<String> result;

            // The upload is only accepted when the status is 202; the result value is the first Id
            // header value. A missing Id header makes get return null, and the
            // NullPointerException is caught below and rethrown as MelveVexApiException.
            if (response.statusCode == HttpURLConnection.HTTP_ACCEPTED) {
                String uploadFileStatusId = response.headers.get("Id").get(0);
                result = new Result<String>(response, uploadFileStatusId);
            } else {
                // Any other status, including a 400, 408 or 500 built by sendMultipartRequest for
                // a local failure, yields an empty-string result, and the body is not parsed for
                // errors.
                result = new Result<String>(response, "");
            }

            return result;
        } catch (Exception e) {
            Ln.e(e);
            throw new MelveVexApiException(e);
        }
    }

    /**
     * The field checks run when this method is called, not on subscribe, so an invalid model
     * throws IllegalArgumentException straight to the caller before any Observable exists. The
     * built parts map is captured and reused by every subscription.
     */
    public Observable<Result<String>> observeUploadFile(File fileModel, final InputStream fileData, final FileUploadProgressCallback progressCallback){
        final Map<String, String> bodyParts = new HashMap<>();
        if (TextUtils.isEmpty(fileModel.getName()))
            throw new IllegalArgumentException("filename cannot be empty");

        bodyParts.put(fileNameKey, fileModel.getName());

        if (TextUtils.isEmpty(fileModel.getFolderId()))
            throw new IllegalArgumentException("folder id cannot be empty");

        bodyParts.put(folderIdKey, fileModel.getFolderId());

        if (fileModel.getDescription() == null)
            throw new IllegalArgumentException("description cannot be null");

        bodyParts.put(descriptionKey, fileModel.getDescription());

        if (fileModel.getSource() == null)
            throw new IllegalArgumentException("source cannot be null");

        bodyParts.put(sourceKey, fileModel.getSource().toString());

        if (fileModel.getFileType() == null)
            throw new IllegalArgumentException("filetype cannot be null");

        bodyParts.put(fileTypeKey, fileModel.getFileType().toString());

        return Observable.create(new Observable.OnSubscribe<Result<String>>() {
            @Override
            public void call(rx.Subscriber<? super Result<String>> subscriber) {
                try {
                    // A fresh ProgressInputStream is made per subscription around the same
                    // underlying fileData stream.
                    ProgressInputStream inputStream = new ProgressInputStream(fileData, progressCallback);
                    // The throwing multipart helper is used so a connection or timeout failure
                    // reaches onError as an IOException instead of being turned into a status
                    // code.
                    Response response = sendMultipartRequestThrowing("v2/library/files", bodyParts, inputStream);

                    if (response.statusCode == HttpURLConnection.HTTP_ACCEPTED) {
                        String uploadFileStatusId = response.headers.get("Id").get(0);
                        subscriber.onNext(new Result<String>(response, uploadFileStatusId));
                        subscriber.onCompleted();
                    } else {
                        // A non-202 status is reported as MelveVexApiError wrapping a Result whose
                        // value is "", without parsing the error body.
                        subscriber.onError(new MelveVexApiError(new Result<String>(response, "")));
                    }
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    public Result<UploadFileStatus[]> getUploadFileStatus(String uploadId) {
        // The upload id goes into the path, and the response is parsed as an array of status
        // objects.
        Response response = sendRequest("GET", "v2/library/files/uploadstatus/" + uploadId, null);
        return parseResponse(response, HttpURLConnection.HTTP_OK, UploadFileStatus[].class);
    }

    public Result<File> updateLibraryFile(long fileId, String fileName, String description, long folderId) throws MelveVexApiException {
        // ApiUtils.toJsonString receives alternating keys and values; the keys are the same
        // description and folder_id names the multipart upload uses, plus name.
        Response response = sendRequest("PUT",
                "v2/library/files/" + fileId,
                ApiUtils.toJsonString(descriptionKey, description, folderIdKey, folderId, "name", fileName));
        return parseResponse(response, HttpURLConnection.HTTP_OK, File.class);
    }

    /* Contacts */
    private static final Integer maxContactsPerPage = 500;

    /**
     * Rejects a null date before any request is made; the date goes out as modified_since through
     * DateUtils.format, and no limit is sent.
     */
    public Result<ContactCollection> getContactsModifiedSince(Date modifiedSince) {
        if (modifiedSince == null) {
            throw new IllegalArgumentException("modifiedSince was null");
        }

        return queryContacts("v2/contacts", new Object[]{"modified_since", DateUtils.format(modifiedSince)});
    }

    public Result<ContactCollection> getContactsModifiedSinceLimit(Date modifiedSince, Integer limit) {
        if (modifiedSince == null) {
            throw new IllegalArgumentException("modifiedSince was null");
        }

        // A limit above the page maximum is clamped: 800 becomes 500, 200 stays 200. Null stays
        // null and is then left out of the query; zero and negative values are sent unchanged.
        if (limit != null && limit > maxContactsPerPage) {
            limit = maxContactsPerPage;
        }

        return queryContacts("v2/contacts", new Object[]{"modified_since", DateUtils.format(modifiedSince), "limit", limit});
    }

    public Observable<Contact> observeActiveContacts(final Date modifiedSince) {
        // Both convenience variants ask for the largest page size; this one adds a status filter,
        // and the one below passes null, which drops the status parameter.
        return observeContactPages(modifiedSince, maxContactsPerPage, ContactStatus.ACTIVE);
    }

    public Observable<Contact> observeContacts(final Date modifiedSince) {
        return observeContactPages(modifiedSince, maxContactsPerPage, null);
    }

    /**
     * Streams every contact across all pages. Each page gets up to maxRetries attempts, counting
     * non-success statuses and thrown exceptions alike; between attempts the thread sleeps
     * retryDelayMillis. With 5 and 400 that is five attempts and four 400 ms pauses, about 1.6 s
     * of waiting, before the stream fails. The counter resets after each good page, so the budget
     * is per page, not per stream. The loop stops quietly as soon as the subscriber unsubscribes.
     */
    public Observable<Contact> observeContactPages(final Date modifiedSince, final int limit, final ContactStatus status) {
        return Observable.create(new Observable.OnSubscribe<Contact>() {
            @Override
            public void call(rx.Subscriber<? super Contact> subscriber) {
                int maxRetries = AppConnectApi.maxRetries;
                try {
                    String url = "v2/contacts";
                    // Out-of-range limits fall back to the maximum rather than failing: 0 or -1
                    // becomes 500, 700 becomes 500, 100 stays 100.
                    int limit2 = limit > 0 && limit <= maxContactsPerPage ? limit : maxContactsPerPage;
                    // These parameters apply to the first request only; a null status is skipped
                    // by buildRequestUrl, so the unfiltered variant sends no status pair.
                    Object[] parameters = new Object[] { "modified_since", DateUtils.format(modifiedSince), "limit", limit2, "status", status };
                    Result<ContactCollection> response;
                    int retries = 0;

                    do {
                        // Checked before every attempt, including retries, so an unsubscribed
                        // caller stops both paging and retrying without receiving onError or
                        // onCompleted.
                        if(subscriber.isUnsubscribed())
                            return;

                        try {
                            // A transport failure throws IOException here, which skips the status
                            // check and lands in the catch below, using the same retry budget.
                            Response r = sendRequestDefaultTimeout("GET", url, null, parameters);
                            response = parseResponseCodes(r, ContactCollection.class, HttpURLConnection.HTTP_OK);

                            if (!response.isSuccess()) {
                                if(subscriber.isUnsubscribed())
                                    return;

                                // Trace with maxRetries 5: after the fifth failed status in a row,
                                // retries is 4, this becomes 5, and the stream fails; the first
                                // four failures each sleep once and retry.
                                int numRetries2 = retries + 1;
                                try {
                                    // The failure is reported as a MelveVexApiError built
                                    // from the last failed Result, so the caller sees the server's
                                    // error list.
                                    if (numRetries2 >= maxRetries) {
                                        Ln.w("Getting next page of contacts failed after " + maxRetries + " retries");
                                        subscriber.onError(new MelveVexApiError(response));
                                        return;
                                    }

                                    // An interruption during this sleep goes to the catch just
                                    // below, which records the attempt and rethrows into the
                                    // per-attempt catch, where it is counted once more and may
                                    // lead to another sleep.
                                    Thread.sleep(retryDelayMillis);
                                } catch (Throwable e) {
                                    // handled below like any other exception of this request
                                    retries = numRetries2;
                                    throw e;
                                }

                                // The continue statement in a do-while jumps to the loop
                                // condition; url has not changed, so the same page is requested
                                // again with the same parameters.
                                retries = numRetries2;

                                //retry on failure
                                continue;
                            }

                            // Only a successful page reaches this point; each contact on it is
                            // emitted, and unsubscription is checked before each one so a
                            // departing subscriber stops delivery mid-page.
                            ContactCollection contactCollection = response.getResult();
                            for (Contact c : contactCollection.getContacts()) {
                                if(subscriber.isUnsubscribed())
                                    return;

                                subscriber.onNext(c);
                            }

                            // A null or empty next link ends the do-while, which leads to
                            // onCompleted.
                            url = contactCollection.getNextLink();
                            //reinitialize this for each page of contacts
                            retries = 0;
                            // After the first page the next link is sent as the whole path, so the
                            // original modified_since, limit and status pairs are not appended
                            // again; buildRequestUrl adds only api_key to what the link already
                            // carries.
                            parameters = null;
                        } catch (Throwable e) {
                            //on exception we are going to retry, as we would if the request had failed
                            if(subscriber.isUnsubscribed())
                                return;

                            // Same arithmetic as the status branch: the fifth consecutive
                            // exception on a page ends the stream with MelveVexApiException
                            // wrapping the last exception.
                            int numRetries2 = retries + 1;

                            // Exceptions from the request or the parsing share the same retry
                            // budget as non-success responses, and are wrapped in
                            // MelveVexApiException once the budget is spent.
                            if (numRetries2 >= maxRetries) {
                                Ln.w("Getting next page of contacts failed after " + maxRetries + " retries");
                                subscriber.onError(new MelveVexApiException(e));
                                return;
                            }
                            // This sleep sits inside a catch block, so an InterruptedException
                            // here escapes the retry loop and reaches the outermost catch, ending
                            // the stream with onError.
                            Thread.sleep(retryDelayMillis);

                            retries = numRetries2;
                        }
                    } while (!TextUtils.isEmpty(url));

                    // Reached only after a page whose next link is empty; an unsubscribed
                    // subscriber returns earlier and never gets this call.
                    subscriber.onCompleted();
                } catch (Throwable e) {
                    // Delivers anything that escaped the retry handling, such as an interruption
                    // during a retry pause or a failure while formatting the first request's
                    // parameters.
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * args are alternating query names and values passed straight to buildRequestUrl; the url can
     * be a next link from an earlier ContactCollection.
     */
    public Result<ContactCollection> queryContacts(String url, Object... args) {
        Response response = sendRequest("GET", url, null, args);
        return parseResponse(response, HttpURLConnection.HTTP_OK, ContactCollection.class);
    }

    public Result<Contact> createContact(ActionBy actionBy, Contact contact) throws MelveVexApiException {
        // action_by becomes a query parameter, not part of the JSON body; a null ActionBy is
        // dropped from the query. Success requires 201.
        Response response = sendRequest("POST",
                "v2/contacts",
                serializeBody(contact),
                "action_by", actionBy);

        return parseResponse(response, HttpURLConnection.HTTP_CREATED, Contact.class);
    }

    /**
     * Whitelist of JSON property names used by the Observable create and update calls;
     * filterOutAllExcept keeps only these, so fields such as id or status are left out of those
     * request bodies, while the synchronous createContact and updateContact send everything.
     */
    private static String[] contactFields = {"addresses", "lists", "cell_phone", "company_name", "confirmed", "email_addresses",
                                             "fax", "first_name", "home_phone", "job_title", "last_name", "middle_name",
                                             "prefix_name", "work_phone"};

    /**
     * Uses sendRequest, which folds transport failures into status-code Responses, and catches
     * Throwable so any failure, including a serialization error, ends the stream through onError.
     */
    public Observable<Contact> observeCreateContact(final ActionBy actionBy, final Contact contact) {
        return Observable.create(new Observable.OnSubscribe<Contact>() {
            @Override
            public void call(rx.Subscriber<? super Contact> subscriber) {
                try {
                    SimpleBeanPropertyFilter simpleFilter = SimpleBeanPropertyFilter.filterOutAllExcept(contactFields);
                    String serializedContact = serializeBodyWithFilter(contact, simpleFilter);
                    // No read timeout is set explicitly here; the connection keeps the default
                    // that openConnection applies.
                    Response response = sendRequest("POST", "v2/contacts", serializedContact, "action_by", actionBy);
                    Result<Contact> result = parseResponseCodes(response, Contact.class, HttpURLConnection.HTTP_CREATED);

                    if (result != null && result.isSuccess()) {
                        subscriber.onNext(result.getResult());
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new MelveVexApiError(result));
                    }
                } catch (Throwable e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    public Result<Contact> getContact(String contactId) {
        Response response = sendRequest("GET", "v2/contacts/" + contactId, null);
        return parseResponse(response, HttpURLConnection.HTTP_OK, Contact.class);
    }

    /**
     * One GET for a single contact: emits it on 200, fails with MelveVexApiError on any other
     * status, and any exception goes to onError through the Throwable catch.
     */
    public Observable<Contact> observeContact(final String contactId) {
        return Observable.create(new Observable.OnSubscribe<Contact>() {
            @Override
            public void call(rx.Subscriber<? super Contact> subscriber) {
                try {
                    String fullUrl = "v2/contacts/" + contactId;
                    Response response = sendRequest("GET", fullUrl, null);
                    Result<Contact> result = parseResponseCodes(response, Contact.class, HttpURLConnection.HTTP_OK);

                    if (result != null && result.isSuccess()) {
                        subscriber.onNext(result.getResult());
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new MelveVexApiError(result));
                    }
                } catch (Throwable e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    public Result<Contact> updateContact(String contactId, ActionBy actionBy, Contact contact) throws MelveVexApiException {
        // Full PUT of every serialized property, with action_by in the query; success is 200 with
        // the updated Contact.
        Response response = sendRequest("PUT",
                "v2/contacts/" + contactId,
                serializeBody(contact),
                "action_by", actionBy);

        return parseResponse(response, HttpURLConnection.HTTP_OK, Contact.class);
    }

    public Observable<Contact> observeUpdateContact(Contact contact) {
        // Fixes the actor to ACTION_BY_OWNER.
        return observeUpdateContactBy(ActionBy.ACTION_BY_OWNER, contact);
    }

    public Observable<Contact> observeUpdateContactBy(final ActionBy actionBy, final Contact contact) {
        return Observable.create(new Observable.OnSubscribe<Contact>() {
            @Override
            public void call(rx.Subscriber<? super Contact> subscriber) {
                try {
                    // The id is read from the contact itself, so the model must already carry its
                    // server id; a null id produces the path ending in "null".
                    String fullUrl = "v2/contacts/" + contact.getId();
                    SimpleBeanPropertyFilter simpleFilter = SimpleBeanPropertyFilter.filterOutAllExcept(contactFields);
                    String payload = serializeBodyWithFilter(contact, simpleFilter);
                    Response response = sendRequest("PUT", fullUrl, payload, "action_by", actionBy);
                    Result<Contact> result = parseResponseCodes(response, Contact.class, HttpURLConnection.HTTP_OK);

                    if (result != null && result.isSuccess()) {
                        subscriber.onNext(result.getResult());
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new MelveVexApiError(result));
                    }
                } catch (Throwable e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    public boolean deleteContact(String contactId) {
        Response response = sendRequest("DELETE", "v2/contacts/" + contactId, null);
        // True only on 204; any other status, including the 400, 408 or 500 that sendRequest
        // builds for local failures, gives false without reading the body.
        return response.statusCode == HttpURLConnection.HTTP_NO_CONTENT;
    }

    public Result<ContactList[]> getContactLists(Date modifiedSince) {
        // Unlike the contact queries, the date is not null-checked here, and the whole set of
        // lists comes back as one array with no paging.
        Response response = sendRequest("GET",
                "v2/lists",
                null,
                "modified_since", DateUtils.format(modifiedSince));

        return parseResponse(response, HttpURLConnection.HTTP_OK, ContactList[].class);
    }

    /**
     * Emits each ContactList from the single array response and then completes; this loop does not
     * check for unsubscription between items.
     */
    public Observable<ContactList> observeContactLists(final Date modifiedSince) {
        return Observable.create(new Observable.OnSubscribe<ContactList>() {
            @Override
            public void call(rx.Subscriber<? super ContactList> subscriber) {
                try {
                    Response response = sendRequestDefaultTimeout("GET",
                            "v2/lists",
                            null,
                            "modified_since", DateUtils.format(modifiedSince));

                    Result<ContactList[]> result = parseResponseCodes(response, ContactList[].class, HttpURLConnection.HTTP_OK);
                    if (result.isSuccess()) {
                        for (ContactList l : result.getResult()) {
                            subscriber.onNext(l);
                        }

                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new MelveVexApiError(result));
                    }
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    public Result<ContactList> createContactList(String listName, ContactListStatus listStatus) throws MelveVexApiException {
        // listStatus.name() is evaluated before the request, so a null status throws
        // NullPointerException and nothing is sent; the status goes out by its enum constant name.
        Response response = sendRequest("POST",
                "v2/lists",
                ApiUtils.toJsonString("name", listName, "status", listStatus.name()));

        return parseResponse(response, HttpURLConnection.HTTP_CREATED, ContactList.class);
    }

    public Result<ContactList> getContactList(String listId) {
        Response response = sendRequest("GET", "v2/lists/" + listId, null);
        return parseResponse(response, HttpURLConnection.HTTP_OK, ContactList.class);
    }

    public Result<ContactList> updateContactList(String listId, String listName, ContactListStatus listStatus) throws MelveVexApiException {
        // Same name and status body as createContactList, sent as PUT to the list's own path;
        // success is 200 rather than 201.
        Response response = sendRequest("PUT", "v2/lists/" + listId,
                ApiUtils.toJsonString("name", listName, "status", listStatus.name()));

        return parseResponse(response, HttpURLConnection.HTTP_OK, ContactList.class);
    }

    public boolean deleteContactList(String listId) {
        Response response = sendRequest("DELETE", "v2/lists/" + listId, null);
        // Success means 204 only, the same rule as deleteContact.
        return response.statusCode == HttpURLConnection.HTTP_NO_CONTENT;
    }

    public Result<ContactListMembership> getContactListMembership(String listId, Date modifiedSince,Integer limit) {
        // The limit is not clamped here, and a null limit is simply left out of the query.
        return queryContactListMembership("v2/lists/" + listId + "/contacts",
                new Object[]{"modified_since", DateUtils.format(modifiedSince), "limit", limit});
    }

    public Result<ContactListMembership> queryContactListMembership(String url, Object... args) {
        // The url can be a follow-up path such as a next link; args follow the same name/value
        // pairing as the other query helpers.
        Response response = sendRequest("GET", url, null, args);
        return parseResponse(response, HttpURLConnection.HTTP_OK, ContactListMembership.class);
    }

    /* Contact Tracking Reports */

    public Result<AllEmailActivities> getContactTracking(String contactId, Date createdSince, Integer limit) {
        // Contact activity across all event types, parsed into the same AllEmailActivities model
        // as the campaign event queries below.
        return queryEmailActivities("v2/contacts/" + contactId + "/tracking",
                "created_since", DateUtils.format(createdSince), "limit", limit);
    }

    public Result<AllEmailActivities> getCampaignOpenEvents(String campaignId, Date createdSince, Integer limit) {
        // The campaign event queries all share this shape: an event-specific tracking path plus
        // created_since and limit, parsed as AllEmailActivities, unlike the getCampaignOpens
        // family further down, which parses typed results.
        return queryEmailActivities("v2/emailmarketing/campaigns/" + campaignId + "/tracking/opens",
                "created_since", DateUtils.format(createdSince), "limit", limit);
    }

    public Result<AllEmailActivities> getCampaignBounceEvents(String campaignId, Date createdSince, Integer limit) {
        return queryEmailActivities("v2/emailmarketing/campaigns/" + campaignId + "/tracking/bounces",
                "created_since", DateUtils.format(createdSince), "limit", limit);
    }

    public Result<AllEmailActivities> getCampaignForwardEvents(String campaignId, Date createdSince, Integer limit) {
        return queryEmailActivities("v2/emailmarketing/campaigns/" + campaignId + "/tracking/forwards",
                "created_since", DateUtils.format(createdSince), "limit", limit);
    }

    public Result<AllEmailActivities> getCampaignUnsubscribeEvents(String campaignId, Date createdSince, Integer limit) {
        // The unsubscribe events live under the unsubscribes path; the name of the method says
        // unsubscribe while the typed variants below call them opt-outs.
        return queryEmailActivities("v2/emailmarketing/campaigns/" + campaignId + "/tracking/unsubscribes",
                "created_since", DateUtils.format(createdSince), "limit", limit);
    }

    public Result<AllEmailActivities> getCampaignClickEvents(String campaignId, Date createdSince, Integer limit) {
        return queryEmailActivities("v2/emailmarketing/campaigns/" + campaignId + "/tracking/clicks",
                "created_since", DateUtils.format(createdSince), "limit", limit);
    }

    public Result<AllEmailActivities> queryEmailActivities(String url, Object... args) {
        // Shared by every AllEmailActivities query; only a 200 status is parsed as data.
        Response response = sendRequest("GET", url, null, args);
        return parseResponse(response, HttpURLConnection.HTTP_OK, AllEmailActivities.class);
    }

     /* Contact Tracking Summary */

    public Result<ContactTrackingSummary> getContactTrackingSummary(String contactId) {
        Response response = sendRequest("GET",
                "v2/contacts/" + contactId + "/tracking/reports/summary", null);
        return parseResponse(response, HttpURLConnection.HTTP_OK, ContactTrackingSummary.class);
    }

    /* Contact Tracking Bounces */

    public Result<TrackingBounces> getContactBounces(String contactId, Date createdSince, Integer limit) {
        String url = "v2/contacts/" + contactId + "/tracking/bounces";
        // Each contact tracking getter builds its event path and hands created_since and limit to
        // a matching query method; the query method also accepts a bare next-link path with no
        // extra pairs.
        return queryContactBounces(url, "created_since", DateUtils.format(createdSince), "limit", limit);
    }

    public Result<TrackingBounces> queryContactBounces(String url, Object... args) {
        // Accepts either a first-page path with pairs or a later page's link; both reach
        // sendRequest unchanged apart from added query pairs.
        Response response = sendRequest("GET", url, null, args);
        return parseResponse(response, HttpURLConnection.HTTP_OK, TrackingBounces.class);
    }

    /* Contact Tracking Clicks */

    public Result<TrackingClicks> getContactClicks(String contactId, Date createdSince, Integer limit) {
        String url = "v2/contacts/" + contactId + "/tracking/clicks";
        return queryContactClicks(url, "created_since", DateUtils.format(createdSince), "limit", limit);
    }

    public Result<TrackingClicks> queryContactClicks(String url, Object... args) {
        Response response = sendRequest("GET", url, null, args);
        return parseResponse(response, HttpURLConnection.HTTP_OK, TrackingClicks.class);
    }

    /* Contact Tracking Forwards */

    public Result<TrackingForwards> getContactForwards(String contactId, Date createdSince, Integer limit) {
        String url = "v2/contacts/" + contactId + "/tracking/forwards";
        return queryContactForwards(url, "created_since", DateUtils.format(createdSince), "limit", limit);
    }

    public Result<TrackingForwards> queryContactForwards(String url, Object... args) {
        Response response = sendRequest("GET", url, null, args);
        return parseResponse(response, HttpURLConnection.HTTP_OK, TrackingForwards.class);
    }

    /* Contact Tracking Opens */

    public Result<TrackingOpens> getContactOpens(String contactId, Date createdSince, Integer limit) {
        String url = "v2/contacts/" + contactId + "/tracking/opens";
        return queryContactOpens(url, "created_since", DateUtils.format(createdSince), "limit", limit);
    }

    public Result<TrackingOpens> queryContactOpens(String url, Object... args) {
        Response response = sendRequest("GET", url, null, args);
        return parseResponse(response, HttpURLConnection.HTTP_OK, TrackingOpens.class);
    }

    /* Contact Tracking Sends */

    public Result<TrackingSends> getContactSends(String contactId, Date createdSince, Integer limit) {
        String url = "v2/contacts/" + contactId + "/tracking/sends";
        return queryContactSends(url, "created_since", DateUtils.format(createdSince), "limit", limit);
    }

    public Result<TrackingSends> queryContactSends(String url, Object... args) {
        Response response = sendRequest("GET", url, null, args);
        return parseResponse(response, HttpURLConnection.HTTP_OK, TrackingSends.class);
    }

    /* Contact Tracking OptOuts */

    public Result<TrackingOptOuts> getContactOptOuts(String contactId, Date createdSince, Integer limit) {
        String url = "v2/contacts/" + contactId + "/tracking/unsubscribes";
        // Opt-out data lives under the unsubscribes path even though the result type is
        // TrackingOptOuts.
        return queryContactOptOuts(url, "created_since", DateUtils.format(createdSince), "limit", limit);
    }

    public Result<TrackingOptOuts> queryContactOptOuts(String url, Object... args) {
        Response response = sendRequest("GET", url, null, args);
        return parseResponse(response, HttpURLConnection.HTTP_OK, TrackingOptOuts.class);
    }

    /* Campaigns */
    private static final Integer maxCampaignsPerPage = 50;

    public Result<CampaignCollection> getCampaigns(Date modifiedSince) {
        // Rejects a null date before any request; no limit is sent, so the service chooses the
        // page size.
        if (modifiedSince == null) {
            throw new IllegalArgumentException("modifiedSince was null");
        }

        return queryCampaigns("v2/emailmarketing/campaigns", "modified_since", DateUtils.format(modifiedSince));
    }

    public Result<CampaignCollection> getCampaignsModifiedSinceLimit(Date modifiedSince, Integer limit) {
        if (modifiedSince == null) {
            throw new IllegalArgumentException("modifiedSince was null");
        }

        // Campaign pages cap at 50, a tenth of the contact cap: 75 becomes 50, 20 stays 20, and
        // null is omitted.
        if (limit != null && limit > maxCampaignsPerPage) {
            limit = maxCampaignsPerPage;
        }

        return queryCampaigns("v2/emailmarketing/campaigns", "modified_since", DateUtils.format(modifiedSince), "limit", limit);
    }

    public Result<CampaignCollection> getCampaignsByStatus(Date modifiedSince, CampaignStatus status) {
        if (modifiedSince == null) {
            throw new IllegalArgumentException("modified since was null");
        }

        // A null status is omitted by buildRequestUrl, so this then behaves like getCampaigns.
        return queryCampaigns("v2/emailmarketing/campaigns", "status", status, "modified_since", DateUtils.format(modifiedSince));
    }

    public Result<CampaignCollection> getCampaignsByStatusLimit(Date modifiedSince, CampaignStatus status, Integer limit) {
        if (modifiedSince == null) {
            throw new IllegalArgumentException("modified since was null");
        }

        if (limit != null && limit > maxCampaignsPerPage) {
            limit = maxCampaignsPerPage;
        }

        return queryCampaigns("v2/emailmarketing/campaigns", "status", status, "modified_since", DateUtils.format(modifiedSince), "limit", limit);
    }

    public Result<CampaignCollection> queryCampaigns(String url, Object... args) {
        // Shared by all the campaign listing methods; the url may also be a next link from an
        // earlier CampaignCollection.
        Response response = sendRequest("GET", url, null, args);
        return parseResponse(response, HttpURLConnection.HTTP_OK, CampaignCollection.class);
    }

    public Result<Campaign> createCampaign(Campaign campaign) throws MelveVexApiException {
        // The full campaign model is serialized, and success needs 201.
        Response response = sendRequest("POST", "v2/emailmarketing/campaigns", serializeBody(campaign));
        return parseResponse(response, HttpURLConnection.HTTP_CREATED, Campaign.class);
    }

    /**
     * Whitelist for the Observable create and update bodies; only these property names survive
     * filterOutAllExcept, so an id or status on the model is not sent there.
     */
    private static String[] campaignFields = {"name", "subject", "from_name", "sent_to_contact_lists", "from_name", "from_email",
                                              "reply_to_email", "email_content", "text_content", "is_permission_reminder_enabled",
                                              "permission_reminder_text", "message_footer"};

    /**
     * The two catch blocks forward the same way; JsonProcessingException is a subclass of
     * IOException, so it has to be listed first to compile.
     */
    public Observable<Campaign> observeCreateCampaign(final Campaign campaign) {
        return Observable.create(new Observable.OnSubscribe<Campaign>() {
            @Override
            public void call(rx.Subscriber<? super Campaign> subscriber) {
                try {
                    SimpleBeanPropertyFilter simpleFilter = SimpleBeanPropertyFilter.filterOutAllExcept(campaignFields);
                    String payload = serializeBodyWithFilter(campaign, simpleFilter);
                    Response response = sendRequest("POST", "v2/emailmarketing/campaigns", payload);
                    Result<Campaign> result = parseResponseCodes(response, Campaign.class, HttpURLConnection.HTTP_CREATED);

                    if (result != null && result.isSuccess()) {
                        subscriber.onNext(result.getResult());
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new MelveVexApiError(result));
                    }
                } catch (JsonProcessingException e) {
                   subscriber.onError(e);
                } catch (IOException e) {
                   subscriber.onError(e);
                }
            }
        });
    }

    public Result<Campaign> getCampaign(String campaignId, boolean updateSummary) {
        // The boolean becomes the string "true" or "false" in the updateSummary query parameter.
        Response response = sendRequest("GET", "v2/emailmarketing/campaigns/" + campaignId, null, "updateSummary", updateSummary);
        return parseResponse(response, HttpURLConnection.HTTP_OK, Campaign.class);
    }

    public Observable<Campaign> observeCampaign(final String campaignId, final boolean updateSummary) {
        return Observable.create(new Observable.OnSubscribe<Campaign>() {
            @Override
            public void call(rx.Subscriber<? super Campaign> subscriber) {
                try {
                    String requestUri = "v2/emailmarketing/campaigns/" + campaignId;
                    Response response = sendRequestDefaultTimeout("GET", requestUri, null, "updateSummary", updateSummary);
                    Result<Campaign> result = parseResponseCodes(response, Campaign.class, HttpURLConnection.HTTP_OK);

                    if (result != null && result.isSuccess()) {
                        subscriber.onNext(result.getResult());
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new MelveVexApiError(result));
                    }
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        }).retryWhen(new RetryWithDelay(maxRetries, retryDelayMillis));
    }

    public Result<Campaign> updateCampaign(Campaign campaign) throws MelveVexApiException {
        // The path comes from campaign.getId(), so the model must carry its server id.
        Response response = sendRequest("PUT", "v2/emailmarketing/campaigns/" + campaign.getId(), serializeBody(campaign));
        return parseResponse(response, HttpURLConnection.HTTP_OK, Campaign.class);
    }

    public Observable<Campaign> observeUpdateCampaign(final Campaign campaign) {
        return Observable.create(new Observable.OnSubscribe<Campaign>() {
            @Override
            public void call(rx.Subscriber<? super Campaign> subscriber) {
                try {
                    String requestUri = "v2/emailmarketing/campaigns/" + campaign.getId();
                    SimpleBeanPropertyFilter simpleFilter = SimpleBeanPropertyFilter.filterOutAllExcept(campaignFields);
                    String payload = serializeBodyWithFilter(campaign, simpleFilter);
                    // Passing defaultReadTimeout makes this call behave the same as
                    // sendRequestDefaultTimeout.
                    Response response = sendRequestWithTimeout("PUT", requestUri, payload, defaultReadTimeout);
                    Result<Campaign> result = parseResponseCodes(response, Campaign.class, HttpURLConnection.HTTP_OK);

                    if (result != null && result.isSuccess()) {
                        subscriber.onNext(result.getResult());
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new MelveVexApiError(result));
                    }
                } catch (JsonProcessingException e) {
                    subscriber.onError(e);
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        }).retryWhen(new RetryWithDelay(maxRetries, retryDelayMillis));
    }

    public Result<Boolean> deleteCampaign(String campaignId) {
        Response response = sendRequest("DELETE", "v2/emailmarketing/campaigns/" + campaignId, null);
        // The Boolean only reflects whether the status was 204; the body is not read, so a failed
        // delete carries no parsed ApiError list.
        return new Result<Boolean>(response, response.statusCode == HttpURLConnection.HTTP_NO_CONTENT);
    }

    public Observable<Boolean> observeDeleteCampaign(final String campaignId) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(rx.Subscriber<? super Boolean> subscriber) {
                try {
                    String requestUri = "v2/emailmarketing/campaigns/" + campaignId;
                    Response response = sendRequestDefaultTimeout("DELETE", requestUri, null);
                    // The same 204 rule as deleteCampaign; any other status becomes
                    // MelveVexApiError.
                    Result<Boolean> result = new Result<Boolean>(response, response.statusCode == HttpURLConnection.HTTP_NO_CONTENT);

                    if (!result.isSuccess()) {
                        subscriber.onError(new MelveVexApiError(result));
                    } else {
                        subscriber.onNext(result.getResult());
                        subscriber.onCompleted();
                    }
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    public Result<CampaignPreview> getCampaignPreview(String campaignId) {
        Response response = sendRequest("GET", "v2/emailmarketing/campaigns/" + campaignId + "/preview", null);
        return parseResponse(response, HttpURLConnection.HTTP_OK, CampaignPreview.class);
    }

    public Observable<CampaignPreview> observeCampaignPreview(final String campaignId) {
        return Observable.create(new Observable.OnSubscribe<CampaignPreview>() {
            @Override
            public void call(rx.Subscriber<? super CampaignPreview> subscriber) {
                try {
                    String requestUri = "v2/emailmarketing/campaigns/" + campaignId + "/preview";
                    Response response = sendRequestDefaultTimeout("GET", requestUri, null);
                    Result<CampaignPreview> result = parseResponseCodes(response, CampaignPreview.class, HttpURLConnection.HTTP_OK);

                    if (result != null && result.isSuccess()) {
                        subscriber.onNext(result.getResult());
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new MelveVexApiError(result));
                    }
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    public Result<TestSend> sendTestCampaign(TestSend testSend, String campaignId) throws MelveVexApiException {
        Response response = sendRequest("POST", "v2/emailmarketing/campaigns/" + campaignId + "/tests", serializeBody(testSend));
        // A test send is expected to return 200 with the TestSend echoed back, not 201.
        return parseResponse(response, HttpURLConnection.HTTP_OK, TestSend.class);
    }

    /**
     * Takes campaignId first and the TestSend second, the reverse of sendTestCampaign's parameter
     * order.
     */
    public Observable<TestSend> observeSendTestCampaign(final String campaignId, final TestSend testSend) {
        return Observable.create(new Observable.OnSubscribe<TestSend>() {
            @Override
            public void call(rx.Subscriber<? super TestSend> subscriber) {
                try {
                    String requestUri = "v2/emailmarketing/campaigns/" + campaignId + "/tests";
                    String payload = serializeBodyWithFilter(testSend, null);
                    Response response = sendRequestDefaultTimeout("POST", requestUri, payload);
                    Result<TestSend> result = parseResponseCodes(response, TestSend.class, HttpURLConnection.HTTP_OK);

                    if (result != null && result.isSuccess()) {
                        subscriber.onNext(result.getResult());
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new MelveVexApiError(result));
                    }
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

     /* Campaign Schedules */

    public Result<Schedule[]> getCampaignSchedules(String campaignId) {
        Response response = sendRequest("GET", "v2/emailmarketing/campaigns/" + campaignId + "/schedules", null);
        return parseResponse(response, HttpURLConnection.HTTP_OK, Schedule[].class);
    }

    public Result<Schedule> createCampaignSchedule(String campaignId, Date scheduledDate) throws MelveVexApiException {
        // The schedule time is sent as scheduled_date formatted by DateUtils.format; success needs
        // 201 and returns the created Schedule.
        Response response = sendRequest("POST",
                "v2/emailmarketing/campaigns/" + campaignId + "/schedules",
                ApiUtils.toJsonString("scheduled_date", DateUtils.format(scheduledDate)));

        return parseResponse(response, HttpURLConnection.HTTP_CREATED, Schedule.class);
    }

    public Observable<Schedule> observeCreateCampaignSchedule(final String campaignId, final Date scheduledDate) {
        return Observable.create(new Observable.OnSubscribe<Schedule>() {
            @Override
            public void call(rx.Subscriber<? super Schedule> subscriber) {
                try {
                    String requestUri = "v2/emailmarketing/campaigns/" + campaignId + "/schedules";
                    String payload = ApiUtils.toJsonString("scheduled_date", DateUtils.format(scheduledDate));
                    Response response = sendRequestDefaultTimeout("POST", requestUri, payload);
                    Result<Schedule> result = parseResponseCodes(response, Schedule.class, HttpURLConnection.HTTP_CREATED);

                    if (result != null && result.isSuccess()) {
                        subscriber.onNext(result.getResult());
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new MelveVexApiError(result));
                    }
                } catch (MelveVexApiException e) {
                    subscriber.onError(e);
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        }).retryWhen(new RetryWithDelay(maxRetries, retryDelayMillis));
    }

    public Result<Schedule> getCampaignSchedule(String campaignId, String scheduleId) {
        Response response = sendRequest("GET",
                "v2/emailmarketing/campaigns/" + campaignId + "/schedules/" + scheduleId, null);

        return parseResponse(response, HttpURLConnection.HTTP_OK, Schedule.class);
    }

    public Result<Schedule> updateCampaignSchedule(String campaignId, String scheduleId, Date date) throws MelveVexApiException {
        // Replaces only the scheduled_date of an existing schedule; sendCampaign below relies on
        // this same PUT.
        Response response = sendRequest("PUT",
                "v2/emailmarketing/campaigns/" + campaignId + "/schedules/" + scheduleId,
                ApiUtils.toJsonString("scheduled_date", DateUtils.format(date)));

        return parseResponse(response, HttpURLConnection.HTTP_OK, Schedule.class);
    }

    public Result<Boolean> deleteCampaignSchedule(String campaignId, String scheduleId) {
        Response response = sendRequest("DELETE", "v2/emailmarketing/campaigns/" + campaignId + "/schedules/" + scheduleId, null);
        // The Boolean is true only on 204; the body is left unread.
        return new Result<Boolean>(response, response.statusCode == HttpURLConnection.HTTP_NO_CONTENT);
    }

    public Observable<Boolean> observeDeleteCampaignSchedule(final String campaignId, final String scheduleId) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(rx.Subscriber<? super Boolean> subscriber) {
                try {
                    String requestUri = "v2/emailmarketing/campaigns/" + campaignId + "/schedules/" + scheduleId;
                    Response response = sendRequestDefaultTimeout("DELETE", requestUri, null);
                    Result<Boolean> result = new Result<Boolean>(response, response.statusCode == HttpURLConnection.HTTP_NO_CONTENT);

                    if (!result.isSuccess()) {
                        subscriber.onError(new MelveVexApiError(result));
                    } else {
                        subscriber.onNext(result.getResult());
                        subscriber.onCompleted();
                    }
                } catch (JsonProcessingException e) {
                    subscriber.onError(e);
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Sends a scheduled campaign now: its schedule is moved to the current time, and the service
     * sends the campaign once that time has come. Emits true when the service took the new time.
     */
    public Observable<Boolean> sendCampaign(final String campaignId, final String scheduleId) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(rx.Subscriber<? super Boolean> subscriber) {
                try {
                    String requestUri = "v2/emailmarketing/campaigns/" + campaignId + "/schedules/" + scheduleId;
                    // new Date() is the device clock at subscription time, so the schedule is set
                    // to whatever the device believes is now.
                    String payload = ApiUtils.toJsonString("scheduled_date", DateUtils.format(new Date()));
                    Response response = sendRequestDefaultTimeout("PUT", requestUri, payload);
                    // The parsed Schedule is only checked for success; the stream emits a plain
                    // true, not the schedule.
                    Result<Schedule> result = parseResponse(response, HttpURLConnection.HTTP_OK, Schedule.class);

                    if (!result.isSuccess()) {
                        subscriber.onError(new MelveVexApiError(result));
                    } else {
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    }
                } catch (JsonProcessingException e) {
                    subscriber.onError(e);
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

     /* Campaign Tracking Reports */

    public Result<TrackingSummary> getCampaignTrackingSummary(String campaignId, boolean updateSummary) {
        String url = "v2/emailmarketing/campaigns/" + campaignId + "/tracking/reports/summary";
        Response response = sendRequest("GET", url, null, "updateSummary", updateSummary);
        return parseResponse(response, HttpURLConnection.HTTP_OK, TrackingSummary.class);
    }

    public Observable<TrackingSummary> observeCampaignTrackingSummary(final String campaignId,final boolean updateSummary) {
        return Observable.create(new Observable.OnSubscribe<TrackingSummary>() {
            @Override
            public void call(rx.Subscriber<? super TrackingSummary> subscriber) {
                try {
                    // Reuses the synchronous call, so a transport failure shows up as a failed
                    // Result with status 408 or 500 and becomes MelveVexApiError; a parse failure
                    // arrives as MelveVexApiException.
                    Result<TrackingSummary> result = getCampaignTrackingSummary(campaignId, updateSummary);

                    if (result != null && result.isSuccess()) {
                        subscriber.onNext(result.getResult());
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new MelveVexApiError(result));
                    }
                } catch (MelveVexApiException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

     /* Campaign Bounces */

    public Result<TrackingBounces> getCampaignBounces(String campaignId, Date createdSince, Integer limit) {
        String url = "v2/emailmarketing/campaigns/" + campaignId + "/tracking/bounces";
        // First page of bounces, filtered by created_since and limit; the Observable below follows
        // later pages through queryCampaignBounces.
        return queryCampaignBounces(url, "created_since", DateUtils.format(createdSince), "limit", limit);
    }

    public Result<TrackingBounces> queryCampaignBounces(String url, Object... args) {
        Response response = sendRequest("GET", url, null, args);
        return parseResponse(response, HttpURLConnection.HTTP_OK, TrackingBounces.class);
    }

    /**
     * Streams bounces across every page. The first page uses created_since and limit, and each
     * later page uses only the previous page's next link. Unsubscription is checked before each
     * page, before each item and before fetching the next page. Any non-success page ends the
     * stream with MelveVexApiError; a parse failure ends it with MelveVexApiException.
     */
    public Observable<BounceEmailActivity> observeCampaignBounceActivities(final String campaignId, final Date createdSince, final Integer limit) {
        return Observable.create(new Observable.OnSubscribe<BounceEmailActivity>() {
            @Override
            public void call(rx.Subscriber<? super BounceEmailActivity> subscriber) {
                try {
                    Result<TrackingBounces> result = getCampaignBounces(campaignId, createdSince, limit);

                    while (!subscriber.isUnsubscribed()) {
                        if (!result.isSuccess()) {
                            subscriber.onError(new MelveVexApiError(result));
                            return;
                        }

                        BounceEmailActivity[] bounces = result.getResult().getBounceEmailActivities();
                        for (int i = 0; i < bounces.length && !subscriber.isUnsubscribed(); i++) {
                            subscriber.onNext(bounces[i]);
                        }

                        String nextPageLink = result.getResult().getNextLink();
                        // The loop ends when there is no next link or the subscriber has left;
                        // onCompleted is called after the break in both cases.
                        if (TextUtils.isEmpty(nextPageLink) || subscriber.isUnsubscribed()) // no next page to fetch
                            break;

                        // No extra pairs are passed, so created_since and limit from the first
                        // page are not added again; the link's own query carries the paging.
                        result = queryCampaignBounces(nextPageLink);
                    }

                    subscriber.onCompleted();
                } catch (MelveVexApiException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

     /* Campaign Clicks */

    public Result<TrackingClicks> getCampaignClicks(String campaignId, Date createdSince, Integer limit) {
        String url = "v2/emailmarketing/campaigns/" + campaignId + "/tracking/clicks";
        // Same paging contract as bounces: this builds the first click page and
        // queryCampaignClicks takes each later next link.
        return queryCampaignClicks(url, "created_since", DateUtils.format(createdSince), "limit", limit);
    }

    public Result<TrackingClicks> queryCampaignClicks(String url, Object... args) {
        Response response = sendRequest("GET", url, null, args);
        return parseResponse(response, HttpURLConnection.HTTP_OK, TrackingClicks.class);
    }

    /**
     * Follows the same page loop as observeCampaignBounceActivities: emits click activities page
     * by page, stops on unsubscription, and fails on the first non-success page.
     */
    public Observable<ClickEmailActivity> observeCampaignClickActivities(final String campaignId, final Date createdSince, final Integer limit) {
        return Observable.create(new Observable.OnSubscribe<ClickEmailActivity>() {
            @Override
            public void call(rx.Subscriber<? super ClickEmailActivity> subscriber) {
                try {
                    Result<TrackingClicks> result = getCampaignClicks(campaignId, createdSince, limit);

                    while (!subscriber.isUnsubscribed()) {
                        if (!result.isSuccess()) {
                            subscriber.onError(new MelveVexApiError(result));
                            return;
                        }

                        ClickEmailActivity[] clicks = result.getResult().getClickEmailActivities();
                        for (int i = 0; i < clicks.length && !subscriber.isUnsubscribed(); i++) {
                            subscriber.onNext(clicks[i]);
                        }

                        String nextPageLink = result.getResult().getNextLink();
                        if (TextUtils.isEmpty(nextPageLink) || subscriber.isUnsubscribed()) // no next page to fetch
                            break;

                        result = queryCampaignClicks(nextPageLink);
                    }
                    subscriber.onCompleted();
                } catch (MelveVexApiException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /* Campaign Forwards */

    public Result<TrackingForwards> getCampaignForwards(String campaignId, Date createdSince, Integer limit) {
        String url = "v2/emailmarketing/campaigns/" + campaignId + "/tracking/forwards";
        return queryCampaignForwards(url, "created_since", DateUtils.format(createdSince), "limit", limit);
    }

    public Result<TrackingForwards> queryCampaignForwards(String url, Object... args) {
        Response response = sendRequest("GET", url, null, args);
        return parseResponse(response, HttpURLConnection.HTTP_OK, TrackingForwards.class);
    }

    /**
     * Same page loop for forwards; every item is emitted in page order and onCompleted follows the
     * last page or an unsubscription.
     */
    public Observable<ForwardEmailActivity> observeCampaignForwardActivities(final String campaignId, final Date createdSince, final Integer limit) {
        return Observable.create(new Observable.OnSubscribe<ForwardEmailActivity>() {
            @Override
            public void call(rx.Subscriber<? super ForwardEmailActivity> subscriber) {
                try {
                    Result<TrackingForwards> result = getCampaignForwards(campaignId, createdSince, limit);

                    while (!subscriber.isUnsubscribed()) {
                        if (!result.isSuccess()) {
                            subscriber.onError(new MelveVexApiError(result));
                            return;
                        }

                        ForwardEmailActivity[] forwards = result.getResult().getForwardEmailActivities();
                        for (int i = 0; i < forwards.length && !subscriber.isUnsubscribed(); i++) {
                            subscriber.onNext(forwards[i]);
                        }

                        String nextPageLink = result.getResult().getNextLink();
                        if (TextUtils.isEmpty(nextPageLink) || subscriber.isUnsubscribed()) // no next page to fetch
                            break;

                        result = queryCampaignForwards(nextPageLink);
                    }

                    subscriber.onCompleted();
                } catch (MelveVexApiException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

     /* Campaign Opens */

    public Result<TrackingOpens> getCampaignOpens(String campaignId, Date createdSince, Integer limit) {
        String url = "v2/emailmarketing/campaigns/" + campaignId + "/tracking/opens";
        return queryCampaignOpens(url, "created_since", DateUtils.format(createdSince), "limit", limit);
    }

    public Result<TrackingOpens> queryCampaignOpens(String url, Object... args) {
        Response response = sendRequest("GET", url, null, args);
        return parseResponse(response, HttpURLConnection.HTTP_OK, TrackingOpens.class);
    }

    /**
     * Same page loop for opens; note the getter on this result type is getActivities rather than a
     * type-specific name.
     */
    public Observable<OpenEmailActivity> observeCampaignOpenActivities(final String campaignId, final Date createdSince, final Integer limit) {
        return Observable.create(new Observable.OnSubscribe<OpenEmailActivity>() {
            @Override
            public void call(rx.Subscriber<? super OpenEmailActivity> subscriber) {
                try {
                    Result<TrackingOpens> result = getCampaignOpens(campaignId, createdSince, limit);

                    while (!subscriber.isUnsubscribed()) {
                        if (!result.isSuccess()) {
                            subscriber.onError(new MelveVexApiError(result));
                            return;
                        }

                        OpenEmailActivity[] opens = result.getResult().getActivities();
                        for (int i = 0; i < opens.length && !subscriber.isUnsubscribed(); i++) {
                            subscriber.onNext(opens[i]);
                        }

                        String nextPageLink = result.getResult().getNextLink();
                        if (TextUtils.isEmpty(nextPageLink) || subscriber.isUnsubscribed()) // no next page to fetch
                            break;

                        result = queryCampaignOpens(nextPageLink);
                    }

                    subscriber.onCompleted();
                } catch (MelveVexApiException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

     /* Campaign Sends */

    public Result<TrackingSends> getCampaignSends(String id, Date createdSince, Integer limit) {
        // The campaign id parameter here is just named id; the path shape matches the other
        // tracking endpoints.
        String url = "v2/emailmarketing/campaigns/" + id + "/tracking/sends";
        return queryCampaignSends(url, "created_since", DateUtils.format(createdSince), "limit", limit);
    }

    public Result<TrackingSends> queryCampaignSends(String url, Object... args) {
        Response response = sendRequest("GET", url, null, args);
        return parseResponse(response, HttpURLConnection.HTTP_OK, TrackingSends.class);
    }

    /**
     * Same page loop for sends, starting from getCampaignSends and continuing with
     * queryCampaignSends on each next link.
     */
    public Observable<SendEmailActivity> observeCampaignSendActivities(final String campaignId, final Date createdSince, final Integer limit) {
        return Observable.create(new Observable.OnSubscribe<SendEmailActivity>() {
            @Override
            public void call(rx.Subscriber<? super SendEmailActivity> subscriber) {
                try {
                    Result<TrackingSends> result = getCampaignSends(campaignId, createdSince, limit);

                    while (!subscriber.isUnsubscribed()) {
                        if (!result.isSuccess()) {
                            subscriber.onError(new MelveVexApiError(result));
                            return;
                        }

                        SendEmailActivity[] sends = result.getResult().getActivities();
                        for (int i = 0; i < sends.length && !subscriber.isUnsubscribed(); i++) {
                            subscriber.onNext(sends[i]);
                        }

                        String nextPageLink = result.getResult().getNextLink();
                        if (TextUtils.isEmpty(nextPageLink) || subscriber.isUnsubscribed()) // no next page to fetch
                            break;

                        result = queryCampaignSends(nextPageLink);
                    }

                    subscriber.onCompleted();
                } catch (MelveVexApiException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /* Campaign OptOuts */

    public Result<TrackingOptOuts> getCampaignOptOuts(String campaignId, Date createdSince, Integer limit) {
        String url = "v2/emailmarketing/campaigns/" + campaignId + "/tracking/unsubscribes";
        return queryCampaignOptOuts(url, "created_since", DateUtils.format(createdSince), "limit", limit);
    }

    public Result<TrackingOptOuts> queryCampaignOptOuts(String url, Object... args) {
        Response response = sendRequest("GET", url, null, args);
        return parseResponse(response, HttpURLConnection.HTTP_OK, TrackingOptOuts.class);
    }

    /**
     * Same page loop for opt-outs, which the service serves under the unsubscribes path.
     */
    public Observable<OptOutEmailActivity> observeCampaignOptOutActivities(final String campaignId, final Date createdSince, final Integer limit) {
        return Observable.create(new Observable.OnSubscribe<OptOutEmailActivity>() {
            @Override
            public void call(rx.Subscriber<? super OptOutEmailActivity> subscriber) {
                try {
                    Result<TrackingOptOuts> result = getCampaignOptOuts(campaignId, createdSince, limit);

                    while (!subscriber.isUnsubscribed()) {
                        if (!result.isSuccess()) {
                            subscriber.onError(new MelveVexApiError(result));
                            return;
                        }

                        OptOutEmailActivity[] optouts = result.getResult().getActivities();
                        for (int i = 0; i < optouts.length && !subscriber.isUnsubscribed(); i++) {
                            subscriber.onNext(optouts[i]);
                        }

                        String nextPageLink = result.getResult().getNextLink();
                        if (TextUtils.isEmpty(nextPageLink) || subscriber.isUnsubscribed()) // no next page to fetch
                            break;

                        result = queryCampaignOptOuts(nextPageLink);
                    }

                    subscriber.onCompleted();
                } catch (MelveVexApiException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /* Campaign Link Clicks */

    public Result<TrackingClicksByLink> getCampaignLinkClicks(String campaignId, long linkId, Date createdSince, Integer limit) {
        // The link id is appended as its decimal value after the clicks path, giving one click
        // report per link.
        String url = "v2/emailmarketing/campaigns/" + campaignId + "/tracking/clicks/" + linkId;
        return queryCampaignLinkClicks(url, "created_since", DateUtils.format(createdSince), "limit", limit);
    }

    public Result<TrackingClicksByLink> queryCampaignLinkClicks(String url, Object... args) {
        Response response = sendRequest("GET", url, null, args);
        return parseResponse(response, HttpURLConnection.HTTP_OK, TrackingClicksByLink.class);
    }

     /* SaveLocal */

    public Result<Deal[]> getDeals() {
        Response response = sendRequest("GET", "v2/savelocal/deals", null);
        return parseResponse(response, HttpURLConnection.HTTP_OK, Deal[].class);
    }

    public Result<DealReport> getDealReport(String dealId) {
        Response response = sendRequest("GET", "v2/savelocal/deals/" + dealId + "/report", null);
        return parseResponse(response, HttpURLConnection.HTTP_OK, DealReport.class);
    }

    public Result<Coupon> getCoupon(String couponCode) {
        Response response = sendRequest("GET", "v2/savelocal/coupons/codes/" + couponCode, null);
        return parseResponse(response, HttpURLConnection.HTTP_OK, Coupon.class);
    }

    public Result<Coupon> redeemCoupon(String couponCode, float revenue) throws MelveVexApiException {
        // Marks the coupon redeemed with the given revenue in one PUT; success is 200 with the
        // updated Coupon.
        Response response = sendRequest("PUT", "v2/savelocal/coupons/codes/" + couponCode,
                ApiUtils.toJsonString("redeemed", true, "revenue", revenue));

        return parseResponse(response, HttpURLConnection.HTTP_OK, Coupon.class);
    }


    /* Self Service */

    public Observable<SelfServiceListData> observeSelfServiceLists() {
        // Emits the list held inside each wrapper from one array response, then completes; errors
        // resubscribe through RetryWithDelay, which repeats the GET.
        return Observable.create(new Observable.OnSubscribe<SelfServiceListData>() {
            @Override
            public void call(rx.Subscriber<? super SelfServiceListData> subscriber) {
                try {
                    Response response = sendRequestDefaultTimeout("GET", "ss/contacts-svc/list/-1", null);
                    Result<SelfServiceListDataWrapper[]> result = parseResponseCodes(response, SelfServiceListDataWrapper[].class, HttpURLConnection.HTTP_OK);

                    if (result != null && result.isSuccess()) {
                        for (SelfServiceListDataWrapper wrapper : result.getResult()) {
                            subscriber.onNext(wrapper.getList());
                        }

                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new MelveVexApiError(result));
                    }
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        }).retryWhen(new RetryWithDelay(maxRetries, retryDelayMillis));
    }

    /* Helpers */

    protected URL buildUrl(String endpoint) throws MalformedURLException {

        // The endpoint string, query included, is appended to baseUri by Uri.withAppendedPath and
        // the resulting Uri text becomes a java.net.URL; a malformed result throws
        // MalformedURLException.
        return new URL(String.valueOf(Uri.withAppendedPath(baseUri, endpoint)));
    }

    /**
     * Never throws for I/O: MalformedURLException becomes status 400 carrying e.toString(),
     * SocketTimeoutException becomes 408, and any other IOException 500, each with a null body and
     * the elapsed milliseconds. The timeout and URL catches must come before the IOException catch
     * because both are its subclasses.
     */
    private Response sendRequest(String method, String path, String body, Object... values) {

        long start = System.currentTimeMillis();
        Response response;

        try {
            String url = buildRequestUrl(path, values);
            HttpURLConnection connection = openConnection(method, url);

            // A body marks the request as JSON and turns on output; writing to getOutputStream
            // implicitly connects, so the headers must all be set by then.
            if (body != null) {
                if (debugMode) {
                    Ln.d("Request: " + body);
                }

                connection.addRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                // This commons-io copy overload has no charset argument and encodes with the
                // platform default charset.
                IOUtils.copy(new StringReader(body), connection.getOutputStream());
            }

            // readResponse measures elapsed time from start, so the duration covers URL building,
            // connecting, writing the body and waiting for the status line.
            response = readResponse(connection, start);
        } catch (MalformedURLException e) {
            Ln.d(e);
            response = new Response(null, 400, e.toString(), System.currentTimeMillis() - start);
        } catch (SocketTimeoutException e) {
            Ln.d(e, "Connection timeout");
            response = new Response(null, 408, e.getLocalizedMessage(), System.currentTimeMillis() - start);
        } catch (IOException e) {
            Ln.e(e);
            response = new Response(null, 500, e.getLocalizedMessage(), System.currentTimeMillis() - start);
        }
        return response;
    }

    /**
     * Unlike sendRequest, failures propagate as IOException, which the Observable methods forward
     * to onError.
     */
    private Response sendRequestDefaultTimeout(String method, String path, String body, Object... values) throws IOException {
        return sendRequestWithTimeout(method, path, body, defaultReadTimeout, values);
    }

    private Response sendRequestWithTimeout(String method, String path, String body, int timeout, Object... values) throws IOException {
        long start = System.currentTimeMillis();
        String url = buildRequestUrl(path, values);
        HttpURLConnection connection = openConnection(method, url);
        // Overrides the read timeout that openConnection already set, so a caller can pass a value
        // other than defaultReadTimeout.
        connection.setReadTimeout(timeout);

        if (body != null) {
            if (debugMode) {
                Ln.d("Request: " + body);
            }
            connection.addRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            IOUtils.copy(new StringReader(body), connection.getOutputStream());
        }

        return readResponse(connection, start);
    }

    /**
     * Sends a multipart/form-data POST: one text part per map entry, then one binary part named
     * "data" holding the whole payload, then the closing delimiter. Local failures are converted
     * to 400, 408 or 500 Responses exactly as in sendRequest. With a null or empty map no body is
     * written at all, and the payload is ignored.
     */
    private Response sendMultipartRequest(String path, Map<String, String> keyValuePairs, InputStream payload, Object... values) {

        long start = System.currentTimeMillis();
        Response response;

        try {
            String url = buildRequestUrl(path, values);
            HttpURLConnection connection = openConnection("POST", url);

            if (keyValuePairs != null && keyValuePairs.size() > 0) {
                // The multipart format requires that this boundary text never occurs inside a
                // part; the payload bytes are copied as-is, without any check for it.
                String boundary = "***********";

                connection.addRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                connection.setDoOutput(true);
                DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());

                String filename = null;
                // HashMap iteration order decides the order of the text parts, so part order is
                // not fixed between runs or map sizes.
                for (Map.Entry<String, String> pair : keyValuePairs.entrySet()) {
                    String key = pair.getKey();
                    String value = pair.getValue();

                    // Remembers the file_name entry's value so the binary part below can name the
                    // file; the entry is still sent as its own text part too.
                    if (fileNameKey.compareTo(key) == 0)
                        filename = value;

                    // Each part starts with "--" + boundary + CRLF; with the boundary above that
                    // is the two dashes followed by the asterisks.
                    outputStream.writeBytes(boundaryPrefix + boundary + lineBreak);
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + lineBreak);
                    outputStream.writeBytes("Content-Type: text/plain; charset=UTF-8" + lineBreak);
                    outputStream.writeBytes("Content-Transfer-Encoding: 8bit" + lineBreak + lineBreak);
                    // writeBytes keeps only the low byte of each char, so header lines hold their
                    // exact text only for ASCII; the value is written through getBytes("UTF-8")
                    // instead, so non-ASCII values keep all their bytes.
                    outputStream.write(value.getBytes("UTF-8"));
                    outputStream.writeBytes(lineBreak);
                }

                //Make sure to do this after in case the key value pairs have a filename value. This filename will be used as the filename of the file
                outputStream.writeBytes(boundaryPrefix + boundary + lineBreak);
                // When no file_name entry exists, filename is still null here and the header reads
                // filename="null".
                outputStream.writeBytes("Content-Disposition: form-data; name=\"data\"; filename=\"" + filename + "\"" + lineBreak);
                outputStream.writeBytes("Content-Type: application/octet-stream" + lineBreak);
                outputStream.writeBytes("Content-Transfer-Encoding: binary" + lineBreak + lineBreak);
                // Copies the payload to its end into the request; the payload stream is not closed
                // by this method.
                IOUtils.copy(payload, outputStream);
                outputStream.writeBytes(lineBreak);
                // The closing delimiter is the boundary with "--" on both sides, which marks the
                // last part.
                outputStream.writeBytes(boundaryPrefix + boundary + boundaryPrefix + lineBreak);

                outputStream.flush();
                // Closing the output stream finishes the request body before readResponse asks for
                // the status code.
                outputStream.close();
            }

            response = readResponse(connection, start);
        } catch (MalformedURLException e) {
            Ln.d(e);
            response = new Response(null, 400, e.toString(), System.currentTimeMillis() - start);
        } catch (SocketTimeoutException e) {
            Ln.d(e, "Connection timeout");
            response = new Response(null, 408, e.getLocalizedMessage(), System.currentTimeMillis() - start);
        } catch (IOException e) {
            Ln.e(e);
            response = new Response(null, 500, e.getLocalizedMessage(), System.currentTimeMillis() - start);
        }
        return response;
    }

    /**
     * Same multipart layout as sendMultipartRequest, but every IOException, including timeouts,
     * propagates to the caller instead of becoming a status code.
     */
    private Response sendMultipartRequestThrowing(String path, Map<String, String> keyValuePairs, InputStream payload, Object... values) throws IOException {

        long start = System.currentTimeMillis();

        String url = buildRequestUrl(path, values);
        HttpURLConnection connection = openConnection("POST", url);

        if (keyValuePairs != null && keyValuePairs.size() > 0) {
            String boundary = "***********";

            connection.addRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            connection.setDoOutput(true);
            String filename = null;
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());

            for (Map.Entry<String,String> pair : keyValuePairs.entrySet()) {
                String key = pair.getKey();
                String value = pair.getValue();

                if (fileNameKey.compareTo(key) == 0) {
                    filename = value;
                }
                outputStream.writeBytes(boundaryPrefix + boundary + lineBreak);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + lineBreak);
                outputStream.writeBytes("Content-Type: text/plain; charset=UTF-8" + lineBreak);
                outputStream.writeBytes("Content-Transfer-Encoding: 8bit" + lineBreak + lineBreak);
                outputStream.write(value.getBytes("UTF-8"));
                outputStream.writeBytes(lineBreak);
            }

            //Make sure to do this after in case the key value pairs have a filename value. This filename will be used as the filename of the file
            outputStream.writeBytes(boundaryPrefix + boundary + lineBreak);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"data\"; filename=\"" + filename + "\"" + lineBreak);
            outputStream.writeBytes("Content-Type: application/octet-stream" + lineBreak);
            outputStream.writeBytes("Content-Transfer-Encoding: binary" + lineBreak + lineBreak);

            IOUtils.copy(payload, outputStream);
            outputStream.writeBytes(lineBreak);
            outputStream.writeBytes(boundaryPrefix + boundary + boundaryPrefix + lineBreak);

            outputStream.flush();
            outputStream.close();
        }

        return readResponse(connection, start);
    }

    /**
     * Opens but does not connect: sets a 5000 ms connect timeout, the default read timeout, a JSON
     * Accept header and a bearer token read from the account on every call, so a token updated on
     * the account is used by the next request.
     */
    private HttpURLConnection openConnection(String method, String url) throws IOException {

        URL endPoint = buildUrl(url);
        if (debugMode) {
            Ln.d(method + " " + endPoint);
        }

        HttpURLConnection connection = (HttpURLConnection) endPoint.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(defaultReadTimeout);
        connection.addRequestProperty("Accept", "application/json");
        connection.addRequestProperty("Authorization", "Bearer " + getAccount().getAccessToken());
        // setRequestMethod throws ProtocolException, an IOException, for a method name
        // HttpURLConnection does not support.
        connection.setRequestMethod(method);
        return connection;
    }

    /**
     * Connects if the body write has not already done so and waits for the status line. Only 200,
     * 201 and 202 read the normal input stream, decompressed when Content-Encoding is gzip; every
     * other status, 204 included, uses getErrorStream, which is null when the server sent no body.
     * The stream is handed over unread, so parsing happens later in parseResponse or
     * parseResponseCodes.
     */
    private Response readResponse(HttpURLConnection connection, long start) throws IOException {

        connection.connect();

        int responseCode = connection.getResponseCode();
        InputStream stream;

        if (strictMode) {
            Ln.d("Response: " + responseCode + " Headers: " + connection.getHeaderFields());
        }

        // 204 is deliberately outside this set; callers that expect 204 only look at the status
        // code and never read the body.
        if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_ACCEPTED) {
            stream = connection.getInputStream();

            if (strictMode)
                Ln.d("Getting http connection input stream");

            if ("gzip".equals(connection.getContentEncoding())) {
                if (strictMode)
                    Ln.d("Getting a GZIPInputStream");

                stream = new GZIPInputStream(stream);
            }
        } else {
            stream = connection.getErrorStream();

            if (strictMode)
                Ln.d("Getting http connection *ERROR* stream");
        }

        // Header fields are kept on the Response so uploadFile can read the Id header.
        return new Response(stream,
                responseCode,
                connection.getResponseMessage(),
                System.currentTimeMillis() - start,
                connection.getHeaderFields());
    }

    /**
     * values are alternating name/value pairs appended as encoded query parameters, skipping any
     * pair whose name or value is null, with api_key added last. For example ("v2/contacts",
     * "limit", 50, "status", null) gives "v2/contacts?limit=50&api_key=" followed by the key.
     * values must hold an even count, since index i + 1 is read for every even i.
     */
    private String buildRequestUrl(String url, Object... values) {

        Uri parts = Uri.parse(url);
        String next = parts.getQueryParameter("next");
        Uri.Builder builder = parts.buildUpon();

        if (values != null && values.length > 0) {
            for (int i = 0; i < values.length; i += 2) {
                if (values[i] != null && values[i + 1] != null) {
                    builder.appendQueryParameter(values[i].toString(), values[i + 1].toString());
                }
            }
        }

        if (next != null) {
            builder.appendQueryParameter("next", next);
        }

        // Added to every request, so callers never pass api_key themselves, and next links
        // returned by the service do not need to carry it.
        builder.appendQueryParameter("api_key", apiKey);
        return builder.toString();
    }

    /**
     * Wraps serialization failures in MelveVexApiException so the synchronous methods keep
     * a single exception type.
     */
    private String serializeBody(Object o) throws MelveVexApiException {
        // Jackson applies a registered filter only to classes whose @JsonFilter id matches, so
        // RequestFilter here has effect only on models that name that id; serializeAllExcept with
        // no names excludes nothing.
        try {
            SimpleBeanPropertyFilter simpleFilter = SimpleBeanPropertyFilter.serializeAllExcept();
            SimpleFilterProvider filters = new SimpleFilterProvider().addFilter("RequestFilter", simpleFilter);
            return mapper.writer(filters).writeValueAsString(o);
        } catch (JsonProcessingException e) {
            Ln.e(e);
            throw new MelveVexApiException(e);
        }
    }

    /**
     * A null filter means nothing is excluded; JsonProcessingException is left unwrapped, so
     * Observable callers can forward it to onError as an IOException.
     */
    private String serializeBodyWithFilter(Object o, SimpleBeanPropertyFilter simpleFilter) throws JsonProcessingException {
        if (simpleFilter == null)
            simpleFilter = SimpleBeanPropertyFilter.serializeAllExcept();

        SimpleFilterProvider filters = new SimpleFilterProvider().addFilter("RequestFilter", simpleFilter);
        return mapper.writer(filters).writeValueAsString(o);
    }

    /**
     * A status equal to the expected code is parsed as resultType. Any other status is parsed as
     * an ApiError array. Read and parse failures are rethrown as MelveVexApiException. That
     * type is not declared here, so it must be unchecked, and callers of the synchronous methods
     * get it without a throws clause.
     */
    private <T> Result<T> parseResponse(Response response, int expectedResponseCode, Class<T> resultType) {
        // The body may be the error stream for a non-success status; it is read to its end either
        // as resultType or as an ApiError array.
        BufferedInputStream bis = new BufferedInputStream(response.body);
        try {
            Result<T> result;
            if (response.statusCode == expectedResponseCode) {
                T t = mapper.readValue(bis, resultType);
                result = new Result<T>(response, t);
            } else {
                if (strictMode) {
                    Ln.d("Getting api errors: " + bis);
                }

                // Non-expected statuses are parsed as a JSON array of ApiError objects, and the
                // Result is built with those errors rather than with a value.
                ApiError[] apiErrors = mapper.readValue(bis, ApiError[].class);
                result = new Result<T>(response, apiErrors);
            }

            return result;
        } catch (IOException e) {
            Ln.e(e);
            throw new MelveVexApiException(e);
        }
    }

    /**
     * Like parseResponse, but accepts several success statuses and lets Jackson's IOException
     * propagate unwrapped. ArrayUtils.contains checks membership: with codes 201 and 200, a 200
     * response parses as resultType and a 400 parses as ApiError[]. Only a null code array is
     * rejected.
     */
    private <T> Result<T> parseResponseCodes(Response response, Class<T> resultType, int... expectedResponseCodes) throws IOException {

        if (expectedResponseCodes == null)
            throw new IllegalArgumentException("must pass at least one response code");

        BufferedInputStream bis = new BufferedInputStream(response.body);
        Result<T> result;
        if (ArrayUtils.contains(expectedResponseCodes, response.statusCode)) {
            T t = mapper.readValue(bis, resultType);
            result = new Result<T>(response, t);
        } else {
            if (strictMode) {
                Ln.d("Getting api errors: " + bis);
            }

            ApiError[] apiErrors = mapper.readValue(bis, ApiError[].class);
            result = new Result<T>(response, apiErrors);
        }

        return result;
    }

    /* Fields */

    private static final String fileNameKey = "file_name";
    /**
     * The multipart part names and JSON keys for library files; uploadFile, observeUploadFile and
     * updateLibraryFile all use them, and sendMultipartRequest compares entries against
     * fileNameKey to find the file name.
     */
    private static final String folderIdKey = "folder_id";
    private static final String descriptionKey = "description";
    private static final String sourceKey = "source";
    private static final String fileTypeKey = "file_type";
    /**
     * The multipart format needs CRLF line ends between part headers, before each part body and
     * after it.
     */
    private static final String lineBreak = "\r\n";
    /**
     * Prefixes every part delimiter and, repeated after the boundary, marks the closing delimiter.
     */
    private static final String boundaryPrefix = "--";
    /**
     * The same text as the local boundary variable in both multipart helpers.
     */
    private static final String boundary = "***********";
    /**
     * Caps the attempts per page in observeContactPages and is handed to RetryWithDelay for the
     * Observables that retry on error.
     */
    private static final int maxRetries = 5;
    /**
     * Pause in milliseconds between attempts, both in the contact paging loop and in
     * RetryWithDelay.
     */
    private static final int retryDelayMillis = 400;
    /**
     * Read timeout in milliseconds set by openConnection and by sendRequestDefaultTimeout; the
     * connect timeout is a separate 5000 ms.
     */
    private static final int defaultReadTimeout = 20000;
    private static final boolean disabled = false;
    /**
     * Appended as the api_key query value to every request URL by buildRequestUrl.
     */
    private final String apiKey;
    /**
     * Root that buildUrl appends every relative endpoint to; set once in the constructor from the
     * account prefix.
     */
    private final Uri baseUri;
    /**
     * One Jackson mapper for every request and response body; it is configured only in the
     * constructor before any use, and the writers for filtered serialization are created from it
     * per call.
     */
    private final ObjectMapper mapper;
}
