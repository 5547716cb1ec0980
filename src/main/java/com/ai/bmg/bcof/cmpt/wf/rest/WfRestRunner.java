/*
 * Implements the workflow runner contract by passing each call on to a workflow backend. Only
 * workflow creation goes over HTTP: its arguments are packed into a map and posted through
 * RestTemplateClient to the workflowController endpoint. Process execution runs in the local
 * process engine, using a context built from the caller's maps. The other operations forward to
 * ComframeClient, and some of them return their results as JSON strings. No state is kept between
 * calls.
 */
package com.ai.bmg.bcof.cmpt.wf.rest;

import com.ai.bmg.bcof.cmpt.wf.rest.client.BmgControllerEnum;
import com.ai.bmg.bcof.cmpt.wf.rest.client.RestTemplateClient;
import com.ai.bmg.bcof.engine.api.wf.IWfRunner;
import com.ai.comframe.ComframeWorkflowFactory;
import com.ai.comframe.client.ComframeClient;
import com.ai.comframe.vm.ex.common.data.BPMContext;
import com.ai.comframe.vm.ex.common.data.GlobalContext;
import com.ai.comframe.vm.processflow.ProcessEngineFactory;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class WfRestRunner implements IWfRunner {

	@Override
	public String createWorkflow(String flowCode, String staffId, String objectTypeId, String objectId, Map aVars,
			Timestamp startTime, String notes) throws Exception {
		// Keys match the parameter names. The map becomes the JSON request body, and the raw
		// response body is returned as the result, or null when the status is not 200.
		Map paramMap = new HashMap();
		paramMap.put("flowCode", flowCode);
		paramMap.put("staffId", staffId);
		paramMap.put("objectTypeId", objectTypeId);
		paramMap.put("objectId", objectId);
		paramMap.put("aVars", aVars);
		paramMap.put("startTime", startTime);
		paramMap.put("notes", notes);

		
		return RestTemplateClient.mod(BmgControllerEnum.workflowController, "createWorkflow", paramMap);
	}

	@Override
	public Map executeProcess(String processName, Map busiParams, Map sysParams) throws Exception {
		// The flow code on the BPM context is set to the same process name that is passed to the
		// engine, so both name the same process.
		BPMContext bpmContext = new BPMContext();
		bpmContext.setFlowCode(processName);
        GlobalContext globalContext = new GlobalContext();
        globalContext.setBusiParams(busiParams);
        globalContext.setSysParams(sysParams);
        globalContext.setBpmContext(bpmContext);
        return ProcessEngineFactory.getProcessEngine().executeProcess(processName, globalContext);
	}


	@Override
	public boolean finishUserTask(String taskId, String staffId, String result, String reason, Map aVars) throws Exception {
		return ComframeClient.finishUserTask(taskId, staffId, result, reason, aVars);
	}



	@Override
	public String toSvg(String workflowId) throws Exception {
		return ComframeClient.toSvg(workflowId);
	}

	@Override
	public boolean skipTask(String taskId, Map aVars, String staffId, String notes) throws Exception {
		return ComframeWorkflowFactory.getComframeClientInstance().goToNextTask(taskId, aVars, staffId, notes);
	}

	@Override
	public String getWorkflowInfo(String workflowId) throws Exception {
		// A new ObjectMapper is created on each call to turn the returned info object into a JSON
		// string for the caller.
		return new ObjectMapper().writeValueAsString(ComframeClient.getWorkflowInfo(workflowId));
	}

	@Override
	public String getTaskInfosByWorkflowId(String workflowId) throws Exception {
		return new ObjectMapper().writeValueAsString(ComframeClient.getTaskInfosByWorkflowId(workflowId));
	}

	@Override
	public String[][] getExceptionCode(String workflowObjectType, String currentWorkflowCode, String taskTag)
			throws Exception {
		return ComframeClient.getExceptionCode(workflowObjectType, currentWorkflowCode, taskTag);
	}

	@Override
	public void resumeWorkflow(String workflowId, String staffId, String notes) throws Exception {
		ComframeClient.resumeWorkflow(workflowId, staffId, notes);
	}

}
