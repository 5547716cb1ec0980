/*
 * Loads token.xml from the classpath once, during class initialization, and keeps two results in
 * static state: this side's own token, built from the root element's name and pwd attributes, and
 * a set of accepted tokens, one for each auth element. Both kinds of token come from
 * TokenUtil.getToken. Callers take the singleton, then either read their own token or check a
 * presented token against the set.
 */
package com.ai.bmg.bcof.cmpt.wf.rest.config;

import com.ai.bmg.bcof.cmpt.wf.rest.util.TokenUtil;
import com.ai.bmg.bcof.cmpt.wf.rest.util.XmlUtil;

import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Attribute;
import org.dom4j.Element;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public class TokenConfig {
	private static final Log log = LogFactory.getLog(TokenConfig.class);
	private static final String _file = "token.xml";
	private static TokenConfig _instance = null;
	private static String myToken = null;
	/**
	 * Tokens from auth entries with the same name and password collapse into one entry.
	 */
	private static Set<String> tokenSet = new HashSet<String>();
	static {
		// Any exception is only logged, so myToken may stay null and the set may hold only the
		// tokens added before the failure.
		initConfig();
		_instance = new TokenConfig();
	}

	private TokenConfig() {

	}

	private static void initConfig() {
		InputStream in = TokenConfig.class.getClassLoader().getResourceAsStream(_file);
		try {
			Element root = XmlUtil.parseXml(in);
			Attribute attr = root.attribute("name");
			String myName = attr.getValue();
			attr = root.attribute("pwd");
			String myPwd = attr.getValue();
			// An empty pwd falls back to the name, so the HMAC is keyed with the name.
			if (StringUtils.isEmpty(myPwd)) {
				myPwd = myName;
			}
			myToken = TokenUtil.getToken(myName, myPwd);
			List<Element> authList = root.elements("auth");
			// With no auth elements the set stays empty, so testToken rejects everything.
			if (CollectionUtils.isEmpty(authList)) {
				return;
			}
			for (Element ele : authList) {
				attr = ele.attribute("name");
				String name = attr.getValue();
				attr = ele.attribute("pwd");
				String pwd = attr.getValue();
				if (StringUtils.isEmpty(pwd)) {
					pwd = name;
				}
				String token = TokenUtil.getToken(name, pwd);
				tokenSet.add(token);
			}
		} catch (Exception e) {
			log.error(new StringBuilder("中台缓存文件").append(_file).append("初始化出现异常>>").append(e).toString());
		}
	}

	public static TokenConfig getInstance() {
		if (_instance == null) {
			synchronized (TokenConfig.class) {
				if (_instance == null) {
					_instance = new TokenConfig();
				}
			}
		}
		return _instance;
	}

	public String getMyToken() {
		return myToken;
	}

	/**
	 * Exact string match against the tokens built in initConfig.
	 */
	public boolean testToken(String token) {
		return tokenSet.contains(token);
	}

}
