/*
 * Provides static helpers for calling a remote REST service. Most methods build the URL from the
 * base URL, the controller name and the method name, add a token header from TokenConfig, and send
 * a GET, POST or DELETE. The generic get, post, put and delete methods take a full path instead.
 * The static block runs at class load and loads the token, creates the shared RestTemplate, reads
 * the base URL and configures the lenient ObjectMapper. mod, modList and del create their own
 * RestTemplate on each call, while the other methods use the shared one.
 */
package com.ai.bmg.bcof.cmpt.wf.rest.client;

import com.ai.bmg.bcof.cmpt.wf.rest.config.TokenConfig;
import com.ai.bmg.bcof.cmpt.wf.rest.exception.CustomException;
import com.ai.bmg.bcof.cmpt.wf.rest.exception.CustomResponseErrorHandler;
import com.ai.bmg.bcof.engine.context.BcofContext;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class RestTemplateClient {

    private final static transient Logger log = LoggerFactory.getLogger(RestTemplateClient.class);

    /**
     * The shared client used by both delete methods and by getOne, getList, get, post and put. It
     * is configured once in the static block, with a custom error handler and a UTF-8 string
     * converter placed first in the converter list.
     */
    private static RestTemplate restTemplate;

	private static String baseUrl;

	private static ObjectMapper mapper;

	// 静态初始化，先初始化token
	static {
		TokenConfig.getInstance().getMyToken();
		restTemplate = new RestTemplate();
		restTemplate.setErrorHandler(new CustomResponseErrorHandler());
		restTemplate.getMessageConverters().add(0,new StringHttpMessageConverter(Charset.forName("UTF-8")));
		// Read once at class load, so later changes to the property do not affect URLs built by
		// these methods.
		baseUrl = BcofContext.ContextFactory.getContext().getProperty("restTemplate.server.url");
	
		mapper = new ObjectMapper();
		// These features relax only the parsing of JSON, so they do not change how post writes
		// params out.
		mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
		mapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
	}

	/**
	 * Posts body as JSON to base/controller/method; for example, workflowController with
	 * createWorkflow targets base/workflowController/createWorkflow. The response body is returned
	 * only on status 200, and any other status that does not throw gives null.
	 */
	public static String mod(BmgControllerEnum controllerEnum, String methodName, Object body) throws Exception {
		String url = baseUrl + "/" + controllerEnum.toString() + "/" + methodName;

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.add("token", TokenConfig.getInstance().getMyToken());
		RequestEntity request = null;
		if (body != null) {
			// With a null body, the request is a POST that carries only the headers.
			request = new RequestEntity(body, headers, HttpMethod.POST, new URI(url));
		} else {
			request = new RequestEntity(headers, HttpMethod.POST, new URI(url));
		}
		// A new RestTemplate with default settings, not the shared one, so the custom error
		// handler and the UTF-8 converter set in the static block do not apply to this call.
		RestTemplate rest = new RestTemplate();
		ResponseEntity<String> resp = rest.exchange(request, new ParameterizedTypeReference<String>() {
		});
		if (resp.getStatusCode() == HttpStatus.OK) {
			return resp.getBody();
		} else {
			return null;
		}
	}
	
	/**
	 * Works like mod, but sends the list as a JSON array body.
	 */
	public static String modList(BmgControllerEnum controllerEnum, String methodName, List<?> list) throws Exception {
		String url = baseUrl + "/" + controllerEnum.toString() + "/" + methodName;

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.add("token", TokenConfig.getInstance().getMyToken());
		RequestEntity request = null;
		if (list != null) {
			request = new RequestEntity(list, headers, HttpMethod.POST, new URI(url));
		} else {
			request = new RequestEntity(headers, HttpMethod.POST, new URI(url));
		}
		RestTemplate rest = new RestTemplate();
		ResponseEntity<String> resp = rest.exchange(request, new ParameterizedTypeReference<String>() {
		});
		System.out.println("resp status:"+resp.getStatusCode());
		if (resp.getStatusCode() == HttpStatus.OK) {
			return resp.getBody();
		} else {
			return null;
		}
	}

	/**
	 * Each extra argument is added as its own path segment through its string form; for example,
	 * arguments 5 and "x" give base/controller/method/5/x. The Boolean body of the DELETE response
	 * is the result.
	 */
	public static boolean del(BmgControllerEnum controllerEnum, String methodName, Object... param) {
		String url = baseUrl + "/" + controllerEnum.toString() + "/" + methodName;
		if (param != null && param.length > 0) {
			for (Object part : param) {
				url += ("/" + part);
			}
		}

		HttpHeaders headers = new HttpHeaders();
		headers.add("token", TokenConfig.getInstance().getMyToken());
		HttpEntity<String> entity = new HttpEntity<String>(null, headers);
		RestTemplate restTemplate = new RestTemplate();
		ResponseEntity<Boolean> resultEntity = restTemplate.exchange(url, HttpMethod.DELETE, entity, Boolean.class);
		return resultEntity.getBody();
	}

	/**
	 * Unlike del, this uses the shared client and returns "ok" on success. When a CustomException
	 * is thrown, the exception's body is returned instead, so callers must tell "ok" apart from an
	 * error body.
	 */
	public static String delete(BmgControllerEnum controllerEnum, String methodName, Object... param) {
		String url = baseUrl + "/" + controllerEnum.toString() + "/" + methodName;
		if (param != null && param.length > 0) {
			for (Object part : param) {
				url += ("/" + part);
			}
		}
		try {
			HttpHeaders headers = new HttpHeaders();
			headers.add("token", TokenConfig.getInstance().getMyToken());
			HttpEntity<String> entity = new HttpEntity<String>(null, headers);
			restTemplate.exchange(url, HttpMethod.DELETE, entity, String.class);
			return "ok";
		} catch (CustomException e) {
			log.error("springboot删除方法出现异常", e);
			return e.getBody();
		}
	}


	/**
	 * Each map entry becomes a query parameter, in keySet iteration order, and a null or empty map
	 * leaves the URL without a query. RestTemplate converts the response body into tClass.
	 */
	public static <T> T getOne(BmgControllerEnum controllerEnum, String methodName, Map<String, Object> param, Class tClass) throws Exception {
        String url = baseUrl + "/" + controllerEnum.toString() + "/" + methodName;
		if (MapUtils.isNotEmpty(param)) {
			UriComponentsBuilder builder = null;
			for (String key : param.keySet()) {
				if (builder == null) {
					builder = UriComponentsBuilder.fromUriString(url).queryParam(key, param.get(key));
				} else {
					builder.queryParam(key, param.get(key));
				}
			}
			// builder is non-null at this point, because the map was checked to be non-empty.
			url = builder.toUriString();
		}

		HttpHeaders headers = new HttpHeaders();
		headers.add("token", TokenConfig.getInstance().getMyToken());
		HttpEntity<String> entity = new HttpEntity<String>(null, headers);
		ResponseEntity<T> resultEntity = restTemplate.exchange(new URI(url), HttpMethod.GET, entity, tClass);
		return resultEntity.getBody();
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static <T> List<T> getList(BmgControllerEnum controllerEnum, String methodName, Map<String, Object> param, Class tClass) throws Exception {
        String url = baseUrl + "/" + controllerEnum.toString() + "/" + methodName;
		if (MapUtils.isNotEmpty(param)) {
			UriComponentsBuilder builder = null;
			for (String key : param.keySet()) {
				// 注意： key有可能对应的是list的话，需要转成逗号分隔的字符串传到服务端
				Object val = param.get(key);
				// For a list value of [1,2,3], joinVal becomes ",1,2,3", and substring(1) drops
				// the leading comma so the request sends key=1,2,3.
				if (val instanceof List) {
					List valList = (List) val;
					if (CollectionUtils.isEmpty(valList)) {
						// One empty list value stops the whole call and returns null before any
						// request is made, so callers must handle null as well as an empty list.
						return null;
					}
					StringBuilder joinVal = new StringBuilder();
					for (Object listVal : valList) {
						joinVal.append("," + String.valueOf(listVal));
					}
					if (builder == null) {
						builder = UriComponentsBuilder.fromUriString(url).queryParam(key, joinVal.substring(1));
					} else {
						builder.queryParam(key, joinVal.substring(1));						
					}
					continue;
				}
				if (builder == null) {
					builder = UriComponentsBuilder.fromUriString(url).queryParam(key, param.get(key));
				} else {
					builder.queryParam(key, param.get(key));						
				}
			}
			url = builder.toUriString();
		}

		// 从http请求转换的列表数据无法直接还原数据类型，只能进行二次转换
		HttpHeaders headers = new HttpHeaders();
		headers.add("token", TokenConfig.getInstance().getMyToken());
		HttpEntity<String> entity = new HttpEntity<String>(null, headers);
		// Decoded only as a raw List, so each element is a generic Map and not yet a tClass
		// instance.
		ResponseEntity<List> resultEntity = restTemplate.exchange(new URI(url), HttpMethod.GET, entity, List.class);
		List<Map> mapList = resultEntity.getBody();
		List<T> list = new ArrayList<T>();
		// 将第一次转换成的List<Map<String,Object>>类型转换成目标对象类型
		if (mapList != null && mapList.size() > 0) {
			// The mapper converts each map into tClass, giving an ArrayList of it. A null or empty
			// response keeps the empty list made above.
			list = mapper.convertValue(mapList, TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, tClass));
		}
		return list;
	}

	/**
	 * path is a full URL that is not joined with baseUrl, and no token header is sent. Params
	 * become the query string, and the response is decoded into a generic Object.
	 */
	public static Object get(String path, Map<String, Object> params) throws Exception {
		log.info("请求路径为"+path);
		if (StringUtils.isEmpty(path)) {
			log.error("RESTFUL 请求路径不可为空");
			throw new Exception("RESTFUL 请求路径不可为空");
		}
		if (MapUtils.isNotEmpty(params)) {
			UriComponentsBuilder builder = null;
			for (String key : params.keySet()) {
				if (builder == null) {
					builder = UriComponentsBuilder.fromUriString(path).queryParam(key, params.get(key));
				} else {
					builder.queryParam(key, params.get(key));
				}
			}
			// With params, the request goes to the URI built with the query string; without
			// params, the plain path string is used below.
			return restTemplate.getForObject(new URI(builder.toUriString()), Object.class);
		}

		return restTemplate.getForObject(path, Object.class);
	}

	public static Object post(String path, Map<String, Object> params) throws Exception {
		if (StringUtils.isEmpty(path)) {
			log.error("RESTFUL 请求路径不可为空");
			throw new Exception("RESTFUL 请求路径不可为空");
		}

        // The whole params map is serialized into a JSON string that becomes the request body.
        String json = mapper.writeValueAsString(params);
        
        HttpEntity<String> request = new HttpEntity<String>(json);
        
        // Any non-200 status that reaches this point throws an Exception carrying the status code
        // and the response body.
        ResponseEntity<String> resultEntity =  restTemplate.postForEntity(path, request, String.class);
        if (resultEntity.getStatusCode() == HttpStatus.OK) {
        	return resultEntity.getBody();
        }else {
        	log.error("RESTFUL请求执行失败");
        	throw new Exception("RESTFUL请求执行失败，错误代码为:"+resultEntity.getStatusCode()+"原返回信息为：\n"+resultEntity.getBody());
        }
	}

	public static Object put(String path, Map<String, Object> params) throws Exception {
		if (StringUtils.isEmpty(path)) {
			log.error("RESTFUL 请求路径不可为空");
			throw new Exception("RESTFUL 请求路径不可为空");
		}
		try {
			// params is sent as the request body of the PUT. true is returned on success, and a
			// RestClientException is logged and rethrown.
			restTemplate.put(path, params);
			return true;
		} catch (RestClientException e) {
			log.error("RESTFUL 请求路径不可为空", e);
			throw e;
		}
	}

	/**
	 * Map values are added to path as segments in iteration order, and keys are ignored; for
	 * example, {id=7} turns path into path/7.
	 */
	public static Object delete(String path, Map<String, Object> params) throws Exception {
		if (StringUtils.isEmpty(path)) {
			log.error("RESTFUL 请求路径不可为空");
			throw new Exception("RESTFUL 请求路径不可为空");
		}

		if (MapUtils.isNotEmpty(params)) {
			for (Object value : params.values()) {
				path += ("/" + value);
			}
		}
		try {
			restTemplate.delete(path);
			return true;
		} catch (RestClientException e) {
			log.error("RESTFUL 请求路径不可为空", e);
			throw e;
		}
	}

}
