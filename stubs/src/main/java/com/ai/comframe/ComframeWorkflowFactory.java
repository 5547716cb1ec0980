// Stand-in for Comframe's workflow factory.
package com.ai.comframe;

import com.ai.comframe.client.ComframeClient;

public class ComframeWorkflowFactory {

	public static ComframeClient getComframeClientInstance() {
		return new ComframeClient();
	}
}
