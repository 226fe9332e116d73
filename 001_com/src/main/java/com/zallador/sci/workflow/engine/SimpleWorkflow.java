/*
 * Holds a named collection of actions, run in its iteration order, together with the mutable state
 * the engine reads between steps. The engine calls start, checks canRun before each action, and
 * finishes with stop or terminate. A cancel call instead leaves the state at UserCancelled.
 * isSuccess is true only after stop(CompletedSuccessfuly).
 */
package com.zallador.sci.workflow.engine;

import com.zallador.sci.workflow.Action;
import com.zallador.sci.workflow.WorkflowState;

import java.util.Collection;
import java.util.logging.Logger;

public class SimpleWorkflow implements WorkflowUnit {
	private static final Logger logger = Logger.getLogger(SimpleWorkflow.class.getName());
	
	private String name;

	private Collection<Action> steps;
	private WorkflowState workFlowState = WorkflowState.NotStarted;

	@Override
	public boolean canRun() {
		// Only NotStarted and InProgress allow another step. After cancel, fail, terminate or
		// stop, the engine's loop exits before the next action.
		return (workFlowState == WorkflowState.NotStarted) || (workFlowState == WorkflowState.InProgress);
	}

	public SimpleWorkflow(String name, Collection<Action> steps) {
		logger.info("created simple worflow with name "+ name);
		this.name = name;
		this.steps = steps;
	}

	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;

	}

	public Collection<Action> getSteps() {
		return steps;
	}

	public void setSteps(Collection<Action> steps) {
		this.steps = steps;
	}

	
	@Override
	public void start() {
		// Sets InProgress from any state, so a finished unit can be run again.
		workFlowState = WorkflowState.InProgress;
		logger.fine("start of  workflow " + this.name +" called. " + "setting workflow state to " +  workFlowState);
	}

	@Override
	public void cancel() {
		workFlowState = WorkflowState.UserCancelled;
		logger.fine("User canclled workflow " + this.name + ". " + "setting workflow state to " +  workFlowState);
	}

	@Override
	public boolean isSuccess() {
		return WorkflowState.CompletedSuccessfuly == workFlowState;
	}

	@Override
	public WorkflowState getState() {
		return this.workFlowState;
	}
	
	@Override
	public void fail() {
		this.workFlowState = WorkflowState.Failed;
		logger.fine("setting sate of workflow " + this.name + " to  " + this.workFlowState);
	}
	
	@Override
	public void stop(WorkflowState state) {
		// Rejects every state except the two completion states, so Failed and Terminated must be
		// set through fail or terminate instead.
		if(state != WorkflowState.CompletedSuccessfuly && state != WorkflowState.CompletedWithErrors) {
			throw new IllegalStateException("workflow state can be either " + WorkflowState.CompletedSuccessfuly 
					+ " or " + WorkflowState.CompletedWithErrors + " while stopping.");
		}else {
			logger.fine("marking workflow as completed with state." + state );
			this.workFlowState = state;
		}
	}
	
	@Override
	public Collection<Action> getActions() {
		return this.steps;
	}
	
	@Override
	public void terminate() {
		this.workFlowState = WorkflowState.Terminated;
		logger.fine("Terminate workflow invoked by workflow engine."+"setting state to "+this.workFlowState);
	}
}
