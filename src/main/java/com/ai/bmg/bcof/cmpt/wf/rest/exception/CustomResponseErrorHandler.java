/*
 * Spring RestTemplate error handler that treats any response status of 400 or more as an error. It
 * reads the whole response body as UTF-8 text and throws it inside a CustomException.
 */
package com.ai.bmg.bcof.cmpt.wf.rest.exception;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.StreamUtils;
import org.springframework.web.client.ResponseErrorHandler;

public class CustomResponseErrorHandler implements ResponseErrorHandler {

	@Override
	public boolean hasError(ClientHttpResponse response) throws IOException {
		// The raw integer code is used, so statuses outside Spring's HttpStatus enum are still
		// judged, and 3xx counts as no error.
		return response.getRawStatusCode() >= 400;
	}

	@Override
	public void handleError(ClientHttpResponse response) throws IOException {
		throw new CustomException(StreamUtils.copyToString(response.getBody(), StandardCharsets.UTF_8));
	}
}
