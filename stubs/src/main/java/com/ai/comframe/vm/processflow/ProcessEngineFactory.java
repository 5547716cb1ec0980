// Stand-in for Comframe's process engine factory.
package com.ai.comframe.vm.processflow;

public class ProcessEngineFactory {

	public static ProcessEngine getProcessEngine() {
		return new ProcessEngine();
	}
}
