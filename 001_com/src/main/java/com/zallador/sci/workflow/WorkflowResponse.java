package com.zallador.sci.workflow;

import java.util.List;

/**
 * What a workflow run hands back: its final state, the errors its actions recorded, the response
 * they set and, for a terminated run, the exception that ended it.
 */
public class WorkflowResponse<T> {
	private Exception terminationCause;
	private List<String> errors;
	private WorkflowState state;
	private T response;

	public WorkflowResponse() {
	}

	public WorkflowResponse(Exception terminationCause) {
		this.terminationCause = terminationCause;
	}

	public Exception getTerminationCause() {
		return terminationCause;
	}

	public List<String> getErrors() {
		return errors;
	}

	public void setErrors(List<String> errors) {
		this.errors = errors;
	}

	public WorkflowState getState() {
		return state;
	}

	public void setState(WorkflowState state) {
		this.state = state;
	}

	public T getResponse() {
		return response;
	}

	public void setResponse(T response) {
		this.response = response;
	}
}
