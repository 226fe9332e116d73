/*
 * One workflow step: doExecute returns true to continue and false to stop, and the default
 * implementation throws.
 */
package com.zallador.sci.workflow;

public interface Action<T> {

	default Boolean doExecute(WorkflowContext<T> context) {
		throw new RuntimeException("Step not implemented..");
	}
}
