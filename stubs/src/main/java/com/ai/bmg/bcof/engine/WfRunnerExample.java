// Stand-in for the BCOF engine's part: starts the BMG server stand-in, loads the component through Spring
// and runs a workflow on it. Arguments: flowCode staffId objectTypeId objectId
package com.ai.bmg.bcof.engine;

import com.ai.bmg.bcof.engine.api.wf.IWfRunner;
import com.ai.bmg.server.BmgServer;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class WfRunnerExample {

	public static void main(String[] args) throws Exception {
		BmgServer.start();
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.ai.bmg.bcof.cmpt.wf.rest")) {
			IWfRunner runner = context.getBean(IWfRunner.class);
			String workflowId = runner.createWorkflow(args[0], args[1], args[2], args[3],
					Collections.singletonMap("source", "example"), new Timestamp(System.currentTimeMillis()), "started by the example");
			System.out.println("workflow: " + runner.getWorkflowInfo(workflowId));
			String tasks = runner.getTaskInfosByWorkflowId(workflowId);
			System.out.println("tasks: " + tasks);
			List<Map> taskList = new ObjectMapper().readValue(tasks, List.class);
			String taskId = (String) taskList.get(taskList.size() - 1).get("taskId");
			System.out.println("finish " + taskId + ": " + runner.finishUserTask(taskId, args[1], "done", "finished by the example", null));
			System.out.println("tasks: " + runner.getTaskInfosByWorkflowId(workflowId));
			System.out.println("svg: " + runner.toSvg(workflowId));
		} finally {
			BmgServer.stop();
		}
	}
}
