/*
 * Carries data between the steps of one workflow run. The response and termination cause go in a
 * general map, and error lists go in a separate map with one list per action. Errors are keyed by
 * the action's class name, so two instances of the same action class share one list.
 */
package com.zallador.sci.workflow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkflowContext<T> {
	private static final String RESPONSE= "WorkflowResponse";
	protected String name;
	protected Map<String, Object> _contextInfo;
	private Map<String, List<String>> errorsMap= new HashMap<String, List<String>>();	

	public WorkflowContext() {
		_contextInfo= new HashMap<String, Object>();	
	}

	public WorkflowContext(String workflowName) {
		_contextInfo= new HashMap<String, Object>();
		name= workflowName;
	}

	public String getName(){
		return name;	
	}

	
	public T getRespone() {
		return (T) _contextInfo.get(RESPONSE);
	}

	public void setRespone(T response) {
		_contextInfo.put(RESPONSE, response);
	}
	
	/**
	 * Empties only the data map. Recorded errors survive, because they live in errorsMap.
	 */
	public void clear() {
		_contextInfo.clear();
	}

	public void addError(Action action, String errorMessage){
		List<String> errors = errorsMap.get(action.getClass().getName());
		if(errors == null) {
			errors = new ArrayList<String>();
		}
		errors.add(errorMessage);
		errorsMap.put(action.getClass().getName(), errors);
	}

	public List<String> getErrors(Action action){
		return errorsMap.get(action.getClass().getName());
	}
	
	public Map<String, List<String>> getAllErrorsByAction(){
		return errorsMap;
	}
	
	/**
	 * Concatenates every action's list in HashMap iteration order, so the order across actions is
	 * unspecified. With no errors recorded it returns an empty list.
	 */
	public List<String> getConsolidatedErrors() {
		List<String> consolidatedErrors = new ArrayList<String>();
		if (errorsMap != null) {
			for(Collection<String> errors : errorsMap.values()) {
				consolidatedErrors.addAll(errors);
			}
		}
		return consolidatedErrors;
	}
	public void setTerminationCuase(Exception e) {
		_contextInfo.put(Exception.class.getName(), e);
	}
	public Exception getTerminationCause() {
		return (Exception)_contextInfo.get(Exception.class.getName());
	}
}
