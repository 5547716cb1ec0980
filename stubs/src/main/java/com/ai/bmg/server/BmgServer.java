// Stand-in for the BMG server: on the host and port of restTemplate.server.url it serves
// POST <path>/workflowController/createWorkflow only, creating the workflow in Comframe.
package com.ai.bmg.server;

import com.ai.bmg.bcof.cmpt.wf.rest.config.TokenConfig;
import com.ai.bmg.bcof.engine.context.BcofContext;
import com.ai.comframe.client.ComframeClient;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Map;

public class BmgServer {

	private static HttpServer server;

	public static synchronized void start() throws IOException {
		URI uri = URI.create(BcofContext.ContextFactory.getContext().getProperty("restTemplate.server.url"));
		String path = uri.getPath() + "/workflowController/createWorkflow";
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext("/", exchange -> {
			int status = 200;
			String answer = "";
			if (!"POST".equals(exchange.getRequestMethod()) || !path.equals(exchange.getRequestURI().getPath())) {
				status = 404;
			} else if (!TokenConfig.getInstance().testToken(exchange.getRequestHeaders().getFirst("token"))) {
				status = 401;
			} else {
				Map body = new ObjectMapper().readValue(exchange.getRequestBody(), Map.class);
				Number startTime = (Number) body.get("startTime");
				answer = ComframeClient.createWorkflow((String) body.get("flowCode"), (String) body.get("staffId"),
						(String) body.get("objectTypeId"), (String) body.get("objectId"), (Map) body.get("aVars"),
						startTime == null ? null : new Timestamp(startTime.longValue()), (String) body.get("notes"));
			}
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
	}

	public static synchronized void stop() {
		server.stop(0);
	}
}
