/*
 * Lifecycle states of a workflow, from NotStarted through InProgress to an end state.
 */
package com.zallador.sci.workflow;

public enum WorkflowState {
	NotStarted, InProgress, CompletedWithErrors, CompletedSuccessfuly, Terminated, UserCancelled, Failed;
}
