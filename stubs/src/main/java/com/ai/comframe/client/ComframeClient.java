// Stand-in for the Comframe workflow engine's client: workflows and their tasks are held in memory.
package com.ai.comframe.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ComframeClient {

	private static final Map<String, Map> workflows = new HashMap<String, Map>();
	private static final Map<String, List<Map>> workflowTasks = new HashMap<String, List<Map>>();
	private static final Map<String, Map> tasks = new HashMap<String, Map>();
	private static final Properties config = new Properties();
	private static long lastId = 0;

	static {
		try (InputStream in = ComframeClient.class.getClassLoader().getResourceAsStream("comframe.properties")) {
			config.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static synchronized String createWorkflow(String flowCode, String staffId, String objectTypeId,
			String objectId, Map aVars, Timestamp startTime, String notes) {
		String workflowId = "W" + (++lastId);
		Map workflow = new LinkedHashMap();
		workflow.put("workflowId", workflowId);
		workflow.put("flowCode", flowCode);
		workflow.put("staffId", staffId);
		workflow.put("objectTypeId", objectTypeId);
		workflow.put("objectId", objectId);
		workflow.put("startTime", startTime);
		workflow.put("notes", notes);
		workflow.put("vars", aVars == null ? new HashMap() : new HashMap(aVars));
		workflows.put(workflowId, workflow);
		workflowTasks.put(workflowId, new ArrayList<Map>());
		openTask(workflowId);
		return workflowId;
	}

	private static void openTask(String workflowId) {
		List<Map> list = workflowTasks.get(workflowId);
		Map task = new LinkedHashMap();
		String taskId = "T" + (++lastId);
		task.put("taskId", taskId);
		task.put("workflowId", workflowId);
		task.put("taskTag", "task" + (list.size() + 1));
		task.put("state", "open");
		list.add(task);
		tasks.put(taskId, task);
	}

	private static synchronized boolean closeTask(String taskId, String state, String staffId, Map aVars,
			String... info) {
		Map task = tasks.get(taskId);
		if (task == null || !"open".equals(task.get("state"))) {
			return false;
		}
		task.put("state", state);
		task.put("staffId", staffId);
		for (int i = 0; i < info.length; i += 2) {
			task.put(info[i], info[i + 1]);
		}
		String workflowId = (String) task.get("workflowId");
		if (aVars != null) {
			((Map) workflows.get(workflowId).get("vars")).putAll(aVars);
		}
		openTask(workflowId);
		return true;
	}

	public static boolean finishUserTask(String taskId, String staffId, String result, String reason, Map aVars) {
		return closeTask(taskId, "finished", staffId, aVars, "result", result, "reason", reason);
	}

	public boolean goToNextTask(String taskId, Map aVars, String staffId, String notes) {
		return closeTask(taskId, "skipped", staffId, aVars, "notes", notes);
	}

	public static synchronized Map getWorkflowInfo(String workflowId) {
		return workflows.get(workflowId);
	}

	public static synchronized List<Map> getTaskInfosByWorkflowId(String workflowId) {
		return workflowTasks.get(workflowId);
	}

	public static synchronized String toSvg(String workflowId) {
		List<Map> list = workflowTasks.get(workflowId);
		StringBuilder svg = new StringBuilder("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"")
				.append(list.size() * 160).append("\" height=\"60\">");
		for (int i = 0; i < list.size(); i++) {
			svg.append("<rect x=\"").append(i * 160 + 10).append("\" y=\"10\" width=\"140\" height=\"40\" fill=\"none\" stroke=\"black\"/>")
					.append("<text x=\"").append(i * 160 + 20).append("\" y=\"35\">").append(list.get(i).get("taskTag"))
					.append(' ').append(list.get(i).get("state")).append("</text>");
		}
		return svg.append("</svg>").toString();
	}

	public static String[][] getExceptionCode(String workflowObjectType, String workflowCode, String taskTag) {
		String value = config.getProperty("exceptionCode." + workflowObjectType + "." + workflowCode + "." + taskTag);
		if (value == null) {
			return new String[0][];
		}
		String[] codes = value.split(",");
		String[][] rows = new String[codes.length][];
		for (int i = 0; i < codes.length; i++) {
			rows[i] = codes[i].split(":", 2);
		}
		return rows;
	}

	public static synchronized void resumeWorkflow(String workflowId, String staffId, String notes) throws Exception {
		Map workflow = workflows.get(workflowId);
		if (workflow == null) {
			throw new Exception("unknown workflow " + workflowId);
		}
		workflow.put("resumedBy", staffId);
		workflow.put("resumeNotes", notes);
	}
}
