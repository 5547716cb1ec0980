/*
 * Builds a deterministic token from a name and password, so equal inputs always give equal strings
 * that can be compared directly.
 */
package com.ai.bmg.bcof.cmpt.wf.rest.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class TokenUtil {
	// Token format: base64url(name) + "." + base64url(HMAC-SHA256 of pwd keyed with pwd)
	public static String getToken(String name, String pwd) throws Exception {
		Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
		SecretKeySpec secret_key = new SecretKeySpec(pwd.getBytes("UTF-8"), "HmacSHA256");
		sha256_HMAC.init(secret_key);
		// This URL-safe form omits padding, and its alphabet has no '.', so the separator splits
		// the two parts unambiguously.
		String nameEncode = Base64.encodeBase64URLSafeString(name.getBytes("UTF-8"));
		String pwdEncode = Base64.encodeBase64URLSafeString(sha256_HMAC.doFinal(pwd.getBytes("UTF-8")));
		return new StringBuilder(nameEncode).append(".").append(pwdEncode).toString();
	}
}
