/*
 * Carries the outcome of one API call: the status code, message and time copied from a Response,
 * plus either a typed payload or an array of ApiError. It also lets a caller re-type an existing
 * outcome while keeping those status fields.
 */
package com.melvevex.appconnect;

import com.melvevex.appconnect.v2.common.ApiError;

import java.util.Arrays;

public final class Result<T> {

	private final int responseCode;
	private final String responseMessage;

	private final long responseTime;
	private final ApiError[] responseErrors;

	/**
	 * Not final, because the copy constructor without a payload leaves it null.
	 */
	private T result;

	public Result(final Response response, T result) {
		responseCode = response.statusCode;
		responseMessage = response.message;
		responseTime = response.responseTime;
		responseErrors = null;
		this.result = result;
	}

	public Result(final Response response, ApiError[] responseError) {
		responseCode = response.statusCode;
		responseMessage = response.message;
		responseTime = response.responseTime;
		responseErrors = responseError;

	}

	/**
	 * Copies the status, message, errors and time but not the payload, so getResult returns null
	 * on the copy.
	 */
	public Result(final Result<?> result) {
		this.responseCode = result.responseCode;
		this.responseMessage = result.responseMessage;
		this.responseErrors = result.responseErrors;
		this.responseTime = result.responseTime;
	}

	public Result(final Result<?> result, T customResult) {
		this.responseCode = result.responseCode;
		this.responseMessage = result.responseMessage;
		this.responseErrors = result.responseErrors;
		this.responseTime = result.responseTime;
		this.result = customResult;
	}

	public T getResult() {
		return result;
	}

	public boolean isSuccess()
	{
		// Any code below 400 counts, so 201 or 304 is success and 400, 408 or 500 is not.
		return responseCode < 400;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public long getResponseTime() {
		return responseTime;
	}

	public ApiError[] getResponseErrors() {
		return responseErrors;
	}

	@Override
	public String toString() {
		return "Result{" +
				"_responseErrors=" + Arrays.toString(responseErrors) +
				", _responseMessage='" + responseMessage + '\'' +
				", _responseTime=" + responseTime +
				", _responseCode=" + responseCode +
				", _result=" + result +
				'}';
	}
}
