/*
 * Each constant names the path segment that RestTemplateClient places after the base URL to select
 * a remote controller.
 */
package com.ai.bmg.bcof.cmpt.wf.rest.client;

/**
 * bmg接口服务的请求路径对应的枚举类
 */
public enum BmgControllerEnum {
	domainController,
	abilityController,
	bmgLogController,
	workflowController,
	hotLoadController
}
