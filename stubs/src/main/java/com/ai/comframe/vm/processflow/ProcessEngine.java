// Stand-in for Comframe's process engine: a run answers its context's parameters and flow code.
package com.ai.comframe.vm.processflow;

import com.ai.comframe.vm.ex.common.data.GlobalContext;

import java.util.HashMap;
import java.util.Map;

public class ProcessEngine {

	public Map executeProcess(String processName, GlobalContext globalContext) {
		Map result = new HashMap();
		if (globalContext.getBusiParams() != null) {
			result.putAll(globalContext.getBusiParams());
		}
		if (globalContext.getSysParams() != null) {
			result.putAll(globalContext.getSysParams());
		}
		result.put("flowCode", globalContext.getBpmContext().getFlowCode());
		return result;
	}
}
