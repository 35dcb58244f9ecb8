/*
 * Builds v1 event service URLs as a chain, each builder extending the previous one's result, and
 * renders the Atom XML entry sent to set a ticket's attendance status. Every builder returns null
 * when any input is null or empty, and that null passes down the chain. All methods are static and
 * no state is kept between calls.
 */
package com.melvevex.appconnect.v1.eventspot;

import android.net.Uri;
import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class EventSpotAPI {

    private static String CUSTOMERS_PATH = "/ws/customers/";
    private static final String EVENTS_PATH = "events";
	private static final String REGISTRANTS_PATH = "registrants";
    
	private static final String TICKETS_PATH = "tickets";
	private static final String ATTENDANCE_STATUS_PATH = "attendancestatus";
	
	private static String TAG = EventSpotAPI.class.getSimpleName();
	
	 
	private static final String PATH_SEPARATOR = "/";	

	private static final String ATOM_NAMESPACE = "http://www.w3.org/2005/Atom"; 
	private static final String EMPTY_NAMESPACE = ""; 
	
	private static final String ENTRY_TAG = "entry";
	private static final String TITLE_TAG = "title";
	private static final String ID_TAG = "id";
	private static final String CONTENT_TAG = "content";
	
	private static final String ATTENDANCE_STATUS_TAG = "AttendanceStatus";
	private static final String STATUS_TAG = "Status";
	private static final String TYPE_TAG = "Type";
	
	private static final String TAG_ID_FORMAT = "tag:%s,2010:%s";
	
	protected EventSpotAPI() {
	    
	}
	
	public static String buildEventsUrl(String baseUrl, String customer) {
		String eventsUrl = null;
		if (!isBlank(baseUrl) && !isBlank(customer)) {
			// Example: base "B" and customer "c1" give "B/ws/customers/c1/events".
			StringBuilder builder = new StringBuilder(baseUrl).append(CUSTOMERS_PATH).append(customer).append(PATH_SEPARATOR).append(EVENTS_PATH);
			eventsUrl = builder.toString();
		}

		return eventsUrl;
	}
	
	public static String buildEventUrl(String baseUrl, String customer, String event) {
		String eventUrl = null;
		String eventsUrl = buildEventsUrl(baseUrl, customer);
		if (!isBlank(eventsUrl) && !isBlank(event)) {
			// For event "e9", appending gives "B/ws/customers/c1/events/e9".
			StringBuilder builder = new StringBuilder(eventsUrl).append(PATH_SEPARATOR).append(event);
			eventUrl = builder.toString();
		}

		return eventUrl;
	}

	public static String buildRegistrantsUrl(String baseUrl, String customer, String event) {
		String registrantsUrl = null;
		String eventUrl = buildEventUrl(baseUrl, customer, event);
		// A blank event already made eventUrl null, so one check covers all three inputs; the
		// result ends in "/e9/registrants".
		if (!isBlank(eventUrl)) {
			StringBuilder builder = new StringBuilder(eventUrl).append(PATH_SEPARATOR).append(REGISTRANTS_PATH);
			registrantsUrl = builder.toString();
		}

		return registrantsUrl;
	}
        
	public static String buildTicketUrl(String baseUrl, String customer, String event, String ticket) {
		String ticketUrl = null;
		String eventUrl = buildEventUrl(baseUrl, customer, event);
		if (!isBlank(eventUrl) && !isBlank(ticket)) {
			// For ticket "t3" this gives "B/ws/customers/c1/events/e9/tickets/t3".
			StringBuilder builder = new StringBuilder(eventUrl).append(PATH_SEPARATOR).append(TICKETS_PATH).append(PATH_SEPARATOR).append(ticket);
			ticketUrl = builder.toString();
		}

		return ticketUrl;
	}

	public static String buildAttendanceStatusUrl(String baseUrl, String customer, String event, String ticket) {
		String attendanceStatusUrl = null;
		String ticketUrl = buildTicketUrl(baseUrl, customer, event, ticket);
		if (!isBlank(ticketUrl)) {
			// Adds "/attendancestatus" after the ticket URL, giving the resource that
			// AppConnectApi PUTs to.
			StringBuilder builder = new StringBuilder(ticketUrl).append(PATH_SEPARATOR).append(ATTENDANCE_STATUS_PATH);
			attendanceStatusUrl = builder.toString();
		}

		return attendanceStatusUrl;
	}

    public static String buildAttendanceStatusEntry(String entryId, String title, AttendanceStatusStatusType statusType, AttendanceStatusTypeType typeType) {
        // Wraps the two enums so they pass the same null checks in renderAttendanceStatusEntry.
        AttendanceStatus attendanceStatus = new AttendanceStatus(statusType , typeType);

        return renderAttendanceStatusEntry(entryId, title, attendanceStatus);
    }
    

	private static String buildTagUri(final String authority, final String path) {
		// TAG_ID_FORMAT takes the host as the first %s and the path as the second.
		return String.format(TAG_ID_FORMAT, authority, path);
	}
	
	public static String renderAttendanceStatusEntry(final String contentId, final String title, final AttendanceStatus status) {
		String entry = null;
		
		// Any blank text or null status part yields a null entry instead of XML.
		if (!isBlank(contentId) && !isBlank(title) && status != null && status.getStatus() != null && status.getType() != null) {
		    Uri contentUri = Uri.parse(contentId);
			final String authority = contentUri.getHost();
			final String path = contentUri.getEncodedPath(); // leaves any embedded encoding from the id intact
			
    		final XmlSerializer serializer = Xml.newSerializer();
    		// The StringWriter collects the output; its text becomes the return value once
    		// endDocument has flushed the serializer.
    		final StringWriter writer = new StringWriter();
    		try 
    		{
    			serializer.setOutput(writer);
    			// Writes a UTF-8 declaration marked standalone.
    			serializer.startDocument("UTF-8", true); 

    			// The prefix binding must come before the first startTag, so that entry, title, id
    			// and content are written as atom: elements with the namespace declared on entry.
    			serializer.setPrefix("atom", ATOM_NAMESPACE);
    			
    			serializer.startTag(ATOM_NAMESPACE, ENTRY_TAG);

    			serializer.startTag(ATOM_NAMESPACE, TITLE_TAG);
    			serializer.text(title);
    			serializer.endTag(ATOM_NAMESPACE, TITLE_TAG);

    			serializer.startTag(ATOM_NAMESPACE, ID_TAG);
    			serializer.text(buildTagUri(authority, path));
    			serializer.endTag(ATOM_NAMESPACE, ID_TAG);

    			serializer.startTag(ATOM_NAMESPACE, CONTENT_TAG);

    			// AttendanceStatus, Status and Type go in the empty namespace, not the Atom one.
    			serializer.startTag(EMPTY_NAMESPACE, ATTENDANCE_STATUS_TAG);

    			serializer.startTag(EMPTY_NAMESPACE, STATUS_TAG);
    			serializer.text(status.getStatus().toString());
    			serializer.endTag(EMPTY_NAMESPACE, STATUS_TAG);

    			serializer.startTag(EMPTY_NAMESPACE, TYPE_TAG);
    			serializer.text(status.getType().toString());
    			serializer.endTag(EMPTY_NAMESPACE, TYPE_TAG);
    			
    			serializer.endTag(EMPTY_NAMESPACE, ATTENDANCE_STATUS_TAG);

    			serializer.endTag(ATOM_NAMESPACE, CONTENT_TAG);
    			serializer.endTag(ATOM_NAMESPACE, ENTRY_TAG);
				
    			serializer.endDocument();
    			
    		} catch (Exception e) {
    			// Checked exceptions from the serializer become unchecked, so callers declare
    			// nothing.
    			throw new RuntimeException(e);
    		}
    		entry = writer.toString();
		}
		return entry;
	}	
	
	private static boolean isBlank(String checkValue) {
		boolean valueIsBlank = true;
		
		// Only null or zero-length strings count as blank; a string of spaces passes.
		if (checkValue != null && checkValue.length() > 0) {
			valueIsBlank = false;
		}
		
		return valueIsBlank;
	}
    
}
