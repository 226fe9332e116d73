/*
 * Runs a workflow's actions one after another on the calling thread. The WorkflowUnit tracks the
 * outcome, and the WorkflowContext passes data and errors between steps. submit casts the workflow
 * to WorkflowUnit and delegates to run. run starts the unit, executes each step while canRun
 * holds, then builds a WorkflowResponse from the unit's final state and the context's errors,
 * response and termination cause. Asynchronous submission is not supported.
 */
package com.zallador.sci.workflow.engine;

import com.zallador.sci.workflow.Action;
import com.zallador.sci.workflow.Workflow;
import com.zallador.sci.workflow.WorkflowContext;
import com.zallador.sci.workflow.WorkflowEngine;
import com.zallador.sci.workflow.WorkflowResponse;
import com.zallador.sci.workflow.WorkflowState;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.logging.Logger;

public class SimpleWorkflowEngine<T> implements WorkflowEngine<T> {
	private static final Logger logger = Logger
			.getLogger(SimpleWorkflowEngine.class.getName());

	public SimpleWorkflowEngine() {
	}

	@Override
	public void start() {
		logger.info("simple workflow engine.. nothing to start");
	}

	@Override
	public void stop() {
		logger.info("simple workflow engine.. nothing to stop");
	}

	public WorkflowResponse<T> submit(Workflow workflow,
			WorkflowContext<T> workflowContext) {
		logger.info("starting execution of workflow unit " + workflow.getName());
		// Any Workflow that is not also a WorkflowUnit fails here with ClassCastException.
		WorkflowUnit unit = (WorkflowUnit) workflow;
		WorkflowResponse<T> response = run(unit, workflowContext);
		logger.info("workflow  " + workflow.getName() + " completed.");
		return response;
	}

	@Override
	public Future<WorkflowResponse<T>> submitAsync(Workflow workflow,
			WorkflowContext<T> workflowContext) {
		throw new RuntimeException(
				"Simpleworkflow engine does not support running tasks in Async mode");
	}

	protected WorkflowResponse<T> run(WorkflowUnit unit,
			WorkflowContext<? extends T> context) {
		WorkflowResponse<T> response = null;
		// A missing context is replaced by an empty one named after the unit, so steps always
		// receive a non-null context.
		if (context == null) {
			context = new WorkflowContext<T>(unit.getName());
		}

		// Continue execution of steps only if a valid next step is available
		Collection<Action> steps = unit.getActions();
		// With no steps nothing runs and the method returns null rather than a response. A null
		// step collection throws NullPointerException here.
		if (!steps.isEmpty()) {
			logger.info("starting workflow  " + unit.getName());
			unit.start();
			try {
				for (Action action : steps) {
					// Continue execution of steps only if no error has been encountered
					try {
						// Checked before every step, so a cancel made during an earlier step stops
						// the loop and leaves the unit in UserCancelled.
						if (unit.canRun()) {
							logger.fine("invoking  action  "
									+ action.getClass().getName()
									+ " for workflow unit "
									+ unit.getName());
							boolean result = action.doExecute(context);
							if (result) {
								logger.fine("action  "
										+ action.getClass().getName()
										+ " completed succesfully. in workflow unit "
										+ unit.getName());
							} else {
								logger.fine("step  : " + action + " returned false.. workflow ended pre-maturedly.");
								// A false result ends the run as CompletedWithErrors even if no
								// error was recorded in the context.
								unit.stop(WorkflowState.CompletedWithErrors);
								break;
							}
						} else {
							logger.fine("canRun of workflow returned false for workflow unit"
									+ unit.getName());
							if (unit.getState() == WorkflowState.UserCancelled) {
								logger.fine("honoring user's cancellation request. workflow will stopped."
										+ unit.getName());
							}
							break;
						}
					} catch (Exception e) {
						logger.severe("Exception occurred in step : " + action + ".Terminating workflow : " + unit.getName() +
								"." + "  ::Cause :" + e.getMessage());
						// Any exception, including the RuntimeException from the default
						// doExecute, marks the unit Terminated and stores the cause for the
						// response.
						unit.terminate();
						context.setTerminationCuase(e);
						break;
					}
				}
				// mark the workflow as completed
				if (unit.getState() == WorkflowState.InProgress) {
					// Errors added through context.addError do not stop the loop; they only decide
					// here between the two completion states. The logged size counts actions with
					// errors, not individual messages.
					Map errors = context.getAllErrorsByAction();
					if (errors != null && !errors.isEmpty()) {
						logger.fine(errors.size() + " errors while running workflow." + unit.getName() + " sending stop signal.");
						unit.stop(WorkflowState.CompletedWithErrors);
					} else {
						logger.fine("no errors while running workflow" + unit.getName() + " sending stop signal.");
						unit.stop(WorkflowState.CompletedSuccessfuly);
					}
				}

			} finally {
				logger.fine("cleaning up workflow context after running all the steps.");
				// Errors, response and termination cause are read before clear, because clear
				// removes the response and cause from the context.
				List<String> errors = context.getConsolidatedErrors();
				if (unit.getState() == WorkflowState.Terminated) {
					logger.fine("creating workflow response with termination cause for workflow unit : " + unit.getName());
					response = new WorkflowResponse<T>(context.getTerminationCause());
				} else {
					logger.fine("creating workflow response for workflow unit : "+ unit.getName());
					response = new WorkflowResponse<T>();
				}
				response.setErrors(errors);
				response.setState(unit.getState());
				response.setResponse(context.getRespone());
				logger.fine("clearing workflow context for workflow unit : "+ unit.getName());
				context.clear();//clearing context after copying errors
			}
		} else {
			logger.warning("Verify Config Step Sequence");
		}
		return response;
	}
}
