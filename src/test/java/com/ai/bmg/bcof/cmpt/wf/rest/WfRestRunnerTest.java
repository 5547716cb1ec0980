/*
 * Integration tests for the IWfRunner bean, which Spring finds by scanning the component's
 * package. The BMG server and the context are started once for the whole class, and every test
 * shares the static runner. Most tests create their own workflow and then read its workflow and
 * task JSON back through the runner, so earlier tests' workflows do not disturb the checks. JSON
 * answers are parsed into plain maps and lists, and the values helper compares several fields in
 * one assertion.
 */
package com.ai.bmg.bcof.cmpt.wf.rest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ai.bmg.bcof.engine.api.wf.IWfRunner;
import com.ai.bmg.server.BmgServer;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class WfRestRunnerTest {

	private static AnnotationConfigApplicationContext context;
	private static IWfRunner runner;

	@BeforeClass
	public static void start() throws Exception {
		// The server is started before the context is built and stopped only after the context is
		// closed, so it is up for the whole life of the runner bean.
		BmgServer.start();
		context = new AnnotationConfigApplicationContext("com.ai.bmg.bcof.cmpt.wf.rest");
		runner = context.getBean(IWfRunner.class);
	}

	@AfterClass
	public static void stop() {
		context.close();
		BmgServer.stop();
	}

	private static String createWorkflow() throws Exception {
		// The fixed arguments are what the first test reads back: the Timestamp of 1000 ms comes
		// back as the number 1000 under startTime, and the vars map as {amount=5}.
		return runner.createWorkflow("ORDER_FLOW", "staff1", "ORDER", "1001", Collections.singletonMap("amount", 5),
				new Timestamp(1000L), "new order");
	}

	private static Map info(String workflowId) throws Exception {
		// Jackson reads small JSON numbers into an untyped Map as Integer, which is why the
		// assertions compare against int literals such as 1000 and 5.
		return new ObjectMapper().readValue(runner.getWorkflowInfo(workflowId), Map.class);
	}

	private static List<Map> tasks(String workflowId) throws Exception {
		return new ObjectMapper().readValue(runner.getTaskInfosByWorkflowId(workflowId), List.class);
	}

	/**
	 * Picks the values in the order of the keys, with null for an absent key. One list comparison
	 * then shows every mismatched field in a single failure message.
	 */
	private static List values(Map map, String... keys) {
		Object[] values = new Object[keys.length];
		for (int i = 0; i < keys.length; i++) {
			values[i] = map.get(keys[i]);
		}
		return Arrays.asList(values);
	}

	@Test
	public void createWorkflowMakesAWorkflowWithOneOpenTask() throws Exception {
		String workflowId = createWorkflow();
		// List equality needs the keys in this order; the vars map compares by content, so the map
		// type does not matter.
		assertEquals(Arrays.asList("ORDER_FLOW", "staff1", "ORDER", "1001", 1000, "new order", Collections.singletonMap("amount", 5)),
				values(info(workflowId), "flowCode", "staffId", "objectTypeId", "objectId", "startTime", "notes", "vars"));
		List<Map> tasks = tasks(workflowId);
		// Right after creation exactly one task exists, tagged task1 and still open.
		assertEquals(1, tasks.size());
		assertEquals(Arrays.asList("task1", "open"), values(tasks.get(0), "taskTag", "state"));
	}

	@Test
	public void executeProcessAnswersTheParamsAndFlowCode() throws Exception {
		Map expected = new HashMap();
		expected.put("a", 1);
		expected.put("b", 2);
		expected.put("flowCode", "ORDER_FLOW");
		assertEquals(expected, runner.executeProcess("ORDER_FLOW", Collections.singletonMap("a", 1), Collections.singletonMap("b", 2)));
	}

	@Test
	public void finishUserTaskClosesTheTaskOnce() throws Exception {
		String workflowId = createWorkflow();
		String taskId = (String) tasks(workflowId).get(0).get("taskId");
		assertTrue(runner.finishUserTask(taskId, "staff2", "ok", "checked", Collections.singletonMap("approved", true)));
		// The same task cannot be finished twice: the second call answers false. Its null vars and
		// its "again" reason must leave no trace, as the next assertions show.
		assertFalse(runner.finishUserTask(taskId, "staff2", "ok", "again", null));
		List<Map> tasks = tasks(workflowId);
		assertEquals(Arrays.asList("finished", "staff2", "ok", "checked"), values(tasks.get(0), "state", "staffId", "result", "reason"));
		// Finishing a task opens the next one, so the list now holds task2 at index 1.
		assertEquals(Arrays.asList("task2", "open"), values(tasks.get(1), "taskTag", "state"));
		// The vars passed to finishUserTask are merged into the workflow's vars.
		assertEquals(true, ((Map) info(workflowId).get("vars")).get("approved"));
	}

	@Test
	public void skipTaskClosesTheTaskAsSkipped() throws Exception {
		String workflowId = createWorkflow();
		// skipTask takes its arguments in the order taskId, vars, staffId, notes, unlike
		// finishUserTask. Here the vars are null.
		assertTrue(runner.skipTask((String) tasks(workflowId).get(0).get("taskId"), null, "staff3", "not needed"));
		List<Map> tasks = tasks(workflowId);
		assertEquals(Arrays.asList("skipped", "staff3", "not needed"), values(tasks.get(0), "state", "staffId", "notes"));
		// A skip also opens a following task, so two tasks are listed.
		assertEquals(2, tasks.size());
	}

	@Test
	public void toSvgDrawsEachTask() throws Exception {
		String workflowId = createWorkflow();
		runner.finishUserTask((String) tasks(workflowId).get(0).get("taskId"), "staff1", "ok", null, null);
		String svg = runner.toSvg(workflowId);
		// The svg string is the failure message, so a failed check prints the whole drawing. Each
		// task must appear as a text node reading its tag and its state.
		assertTrue(svg, svg.startsWith("<svg") && svg.contains(">task1 finished<") && svg.contains(">task2 open<"));
	}

	@Test
	public void getExceptionCodeAnswersTheConfiguredRows() throws Exception {
		// Each row holds a code and its text, in configured order.
		assertArrayEquals(new String[][] { { "E01", "timeout" }, { "E02", "rejected" } },
				runner.getExceptionCode("ORDER", "ORDER_FLOW", "task1"));
		// A task with nothing configured gives an empty array, not null.
		assertEquals(0, runner.getExceptionCode("ORDER", "ORDER_FLOW", "task2").length);
	}

	@Test
	public void resumeWorkflowRecordsWhoResumedIt() throws Exception {
		String workflowId = createWorkflow();
		runner.resumeWorkflow(workflowId, "staff4", "back on");
		assertEquals(Arrays.asList("staff4", "back on"), values(info(workflowId), "resumedBy", "resumeNotes"));
		// Any exception type satisfies this check for an unknown workflow id.
		assertThrows(Exception.class, () -> runner.resumeWorkflow("unknown", "staff4", null));
	}
}
