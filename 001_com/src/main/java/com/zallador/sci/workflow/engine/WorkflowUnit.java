/*
 * Engine-side control of a workflow: lifecycle transitions, the step list, and canRun, which is
 * checked before each step.
 */
package com.zallador.sci.workflow.engine;

import com.zallador.sci.workflow.Action;
import com.zallador.sci.workflow.Workflow;
import com.zallador.sci.workflow.WorkflowState;

import java.util.Collection;

public interface WorkflowUnit extends Workflow {
	void start();
	
	Collection<Action> getActions();

	void stop(WorkflowState state);

	void fail();

	void terminate();

	boolean canRun();
}
