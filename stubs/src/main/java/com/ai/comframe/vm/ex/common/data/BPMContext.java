// Stand-in for Comframe's BPM context: the flow code of a process run.
package com.ai.comframe.vm.ex.common.data;

public class BPMContext {

	private String flowCode;

	public String getFlowCode() {
		return flowCode;
	}

	public void setFlowCode(String flowCode) {
		this.flowCode = flowCode;
	}
}
