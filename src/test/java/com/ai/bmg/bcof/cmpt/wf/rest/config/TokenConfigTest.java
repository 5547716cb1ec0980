/*
 * Checks that TokenUtil.getToken gives a fixed token for a known name and password. It also checks
 * that TokenConfig's own token and its testToken answers agree with tokens built from given name
 * and password pairs.
 */
package com.ai.bmg.bcof.cmpt.wf.rest.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.bmg.bcof.cmpt.wf.rest.util.TokenUtil;

import org.junit.Test;

public class TokenConfigTest {

	@Test
	public void tokenIsNameDotHmacOfPwd() throws Exception {
		// The fixed expected value pins the whole token algorithm, so any change to its encoding
		// or its keyed hash fails here.
		assertEquals("Ym1n.IQ09J2BdDuc3lSKUJlQAp8uhCXRq-s2EucsBOb9rfjo", TokenUtil.getToken("bmg", "secret"));
	}

	@Test
	public void myTokenAndAuthTokensComeFromTokenXml() throws Exception {
		TokenConfig config = TokenConfig.getInstance();
		assertEquals(TokenUtil.getToken("bcof-wf-rest", "wfRestPwd"), config.getMyToken());
		assertTrue(config.testToken(config.getMyToken()));
		assertTrue(config.testToken(TokenUtil.getToken("bmg-admin", "bmg-admin")));
		// The same name with another password must be refused.
		assertFalse(config.testToken(TokenUtil.getToken("bmg-admin", "other")));
	}
}
