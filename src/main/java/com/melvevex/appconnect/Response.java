package com.melvevex.appconnect;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Immutable HTTP result; headers are null unless a header-taking constructor is used.
 */
public final class Response {

	public final InputStream body;
	public final int statusCode;
	public final String message;
	public final Map<String, List<String>> headers;
	public final long responseTime;

	/**
	 * New Response
	 *
	 * @param body
	 *                input stream of response (may be null)
	 * @param statusCode
	 *                HTTP status code
	 * @param message
	 *                HTTP status message, e.g. "OK", "NOT FOUND"
	 */
	public Response(InputStream body, int statusCode, String message) {
		this.body = body;
		this.statusCode = statusCode;
		this.message = message;
		this.headers = null;
		// -1 marks that no response time was measured.
		this.responseTime = -1;
	}
	
	/**
	 * New Response
	 *
	 * @param body
	 *                input stream of response (may be null)
	 * @param statusCode
	 *                HTTP status code
	 * @param message
	 *                HTTP status message, e.g. "OK", "NOT FOUND"
	 * @param responseTime
	 *                Response time in milliseconds
	 */
	public Response(InputStream body, int statusCode, String message, long responseTime) {
		this.body = body;
		this.statusCode = statusCode;
		this.message = message;
		this.headers = null;
		this.responseTime = responseTime;
	}
	
	/**
	 * New Response
	 */
	public Response(InputStream body, int statusCode, String message, Map<String, List<String>> headers) {
		this.body = body;
		this.statusCode = statusCode;
		this.message = message;
		this.headers = headers;
		this.responseTime = -1;
	}
	
	/**
	 * New Response
	 */
	public Response(InputStream body, int statusCode, String message, long responseTime, Map<String, List<String>> headers) {
		this.body = body;
		this.statusCode = statusCode;
		this.message = message;
		this.headers = headers;
		this.responseTime = responseTime;
	}
	
}
