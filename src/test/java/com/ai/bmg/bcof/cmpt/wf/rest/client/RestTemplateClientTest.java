/*
 * Tests RestTemplateClient's static calls against a JDK HttpServer bound to the host and port of
 * restTemplate.server.url. The handler records the latest request's method, URI, token header and
 * body in static fields. It replies with the status and body last set by answer(). Each test
 * therefore sets the reply first, makes a call, then compares the recorded request. Because this
 * state is shared and overwritten on every request, the tests depend on calls happening one at a
 * time.
 */
package com.ai.bmg.bcof.cmpt.wf.rest.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ai.bmg.bcof.cmpt.wf.rest.config.TokenConfig;
import com.ai.bmg.bcof.engine.context.BcofContext;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.util.StreamUtils;

public class RestTemplateClientTest {

	/**
	 * The expected paths all start with /bmg, so the configured URL's path must be /bmg. For
	 * example, base + "/full" is recorded as /bmg/full.
	 */
	private static final String base = BcofContext.ContextFactory.getContext().getProperty("restTemplate.server.url");
	/**
	 * The space in "a b" lets the tests check encoding: it must arrive as %20 both in query
	 * strings and in path segments.
	 */
	private static final Map<String, Object> param = Collections.singletonMap("k", (Object) "a b");
	private static HttpServer server;
	/**
	 * These fields are written by the server thread and read by the test after each call returns.
	 */
	private static String method, uri, token, body, answer;
	private static int status;

	/**
	 * Conversion target for getOne and getList. It must be a public static nested class with a
	 * public field, so Jackson can build it and fill x.
	 */
	public static class Item {
		public int x;
	}

	@BeforeClass
	public static void start() throws Exception {
		URI url = URI.create(base);
		// A backlog of 0 lets the system choose its default queue length.
		server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext("/", exchange -> {
			method = exchange.getRequestMethod();
			uri = exchange.getRequestURI().toString();
			token = exchange.getRequestHeaders().getFirst("token");
			body = StreamUtils.copyToString(exchange.getRequestBody(), StandardCharsets.UTF_8);
			// answer must already be set by answer() before any request reaches this handler.
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			// An empty answer is sent with length -1, which tells the JDK server there is no body;
			// a length of 0 would mean a chunked body. For example, answer(200, "") leads to
			// sendResponseHeaders(200, -1).
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	/**
	 * The status and body stay in force for every later request until answer() is called again.
	 * The delete calls below still get 200 "true", for example.
	 */
	private static void answer(int code, String json) {
		status = code;
		answer = json;
	}

	private static void assertRequest(String expectedMethod, String expectedUri, String expectedBody) {
		// Comparing lists reports all three values when any one differs.
		assertEquals(Arrays.asList(expectedMethod, expectedUri, expectedBody), Arrays.asList(method, uri, body));
	}

	@Test
	public void modAndModListPostJsonWithTheToken() throws Exception {
		answer(200, "W7");
		assertEquals("W7", RestTemplateClient.mod(BmgControllerEnum.workflowController, "createWorkflow", param));
		assertRequest("POST", "/bmg/workflowController/createWorkflow", "{\"k\":\"a b\"}");
		assertEquals(TokenConfig.getInstance().getMyToken(), token);
		// Clearing the recorded token proves that modList sends the header itself, instead of the
		// assertion passing on mod's leftover value.
		token = null;
		assertEquals("W7", RestTemplateClient.modList(BmgControllerEnum.domainController, "save", Arrays.asList(1, 2)));
		// A list parameter is posted as a JSON array.
		assertRequest("POST", "/bmg/domainController/save", "[1,2]");
		assertEquals(TokenConfig.getInstance().getMyToken(), token);
	}

	@Test
	public void getOneAndGetListSendAQueryAndConvertTheAnswer() throws Exception {
		answer(200, "{\"x\":3}");
		Item one = RestTemplateClient.getOne(BmgControllerEnum.abilityController, "find", param, Item.class);
		assertEquals(3, one.x);
		// A GET carries no body, so the recorded body is the empty string, and the space is
		// encoded in the query.
		assertRequest("GET", "/bmg/abilityController/find?k=a%20b", "");
		assertEquals(TokenConfig.getInstance().getMyToken(), token);
		answer(200, "[{\"x\":4}]");
		List<Item> list = RestTemplateClient.getList(BmgControllerEnum.abilityController, "list",
				Collections.singletonMap("ids", (Object) Arrays.asList("a b", 2)), Item.class);
		assertEquals(4, list.get(0).x);
		// A list value becomes one comma-joined query value: ["a b", 2] gives ids=a%20b,2.
		assertEquals("/bmg/abilityController/list?ids=a%20b,2", uri);
		// An empty list value makes getList answer null.
		assertNull(RestTemplateClient.getList(BmgControllerEnum.abilityController, "list",
				Collections.singletonMap("ids", (Object) new ArrayList()), Item.class));
	}

	@Test
	public void delAndDeleteAnswerTheServerOrItsErrorBody() {
		answer(200, "true");
		assertTrue(RestTemplateClient.del(BmgControllerEnum.domainController, "remove", 1, "a"));
		// Each extra argument becomes one path segment in order: 1 and "a" give /remove/1/a.
		assertRequest("DELETE", "/bmg/domainController/remove/1/a", "");
		assertEquals(TokenConfig.getInstance().getMyToken(), token);
		// With status 200, delete answers "ok" even though the server's body is "true".
		assertEquals("ok", RestTemplateClient.delete(BmgControllerEnum.domainController, "remove", 2));
		assertEquals("/bmg/domainController/remove/2", uri);
		answer(400, "in use");
		// With status 400, delete gives back the error body "in use" instead of throwing.
		assertEquals("in use", RestTemplateClient.delete(BmgControllerEnum.domainController, "remove", 3));
	}

	@Test
	public void fullPathCallsReachThePath() throws Exception {
		answer(200, "{\"x\":1}");
		assertEquals(Collections.singletonMap("x", 1), RestTemplateClient.get(base + "/full", param));
		assertRequest("GET", "/bmg/full?k=a%20b", "");
		assertEquals("{\"x\":1}", RestTemplateClient.post(base + "/full", param));
		assertRequest("POST", "/bmg/full", "{\"k\":\"a b\"}");
		// The empty reply means put and delete get no body back, yet both calls must answer true.
		answer(200, "");
		assertEquals(true, RestTemplateClient.put(base + "/full", param));
		assertRequest("PUT", "/bmg/full", "{\"k\":\"a b\"}");
		assertEquals(true, RestTemplateClient.delete(base + "/full", param));
		// A full-path delete puts the map's values into the path: {k="a b"} gives /bmg/full/a%20b.
		assertRequest("DELETE", "/bmg/full/a%20b", "");
	}

	@Test
	public void anEmptyPathIsRefused() {
		// Any exception type satisfies these checks for an empty path.
		assertThrows(Exception.class, () -> RestTemplateClient.get("", param));
		assertThrows(Exception.class, () -> RestTemplateClient.post("", param));
		assertThrows(Exception.class, () -> RestTemplateClient.put("", param));
		assertThrows(Exception.class, () -> RestTemplateClient.delete("", param));
	}
}
