// Stand-in for the BCOF engine's context: its properties come from bcof.properties on the class path.
package com.ai.bmg.bcof.engine.context;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class BcofContext {

	private final Properties properties = new Properties();

	private BcofContext() {
		try (InputStream in = BcofContext.class.getClassLoader().getResourceAsStream("bcof.properties")) {
			properties.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	public static class ContextFactory {

		private static final BcofContext context = new BcofContext();

		public static BcofContext getContext() {
			return context;
		}
	}
}
