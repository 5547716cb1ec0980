/*
 * Unchecked exception that keeps an HTTP error body, returned again by getBody.
 */
package com.ai.bmg.bcof.cmpt.wf.rest.exception;

public class CustomException extends RuntimeException {

	private final String body;

	public CustomException(String body) {
		super(body);
		this.body = body;
	}

	public String getBody() {
		return body;
	}
}
