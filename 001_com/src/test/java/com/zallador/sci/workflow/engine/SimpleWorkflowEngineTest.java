/*
 * Tests SimpleWorkflowEngine, which runs a SimpleWorkflow's actions in order against one
 * WorkflowContext and maps the outcome to a WorkflowState in the returned WorkflowResponse. The
 * step helper records its name in ran and sets the response, so each test can see which actions
 * ran and which one set the final response.
 */
package com.zallador.sci.workflow.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.sci.workflow.Action;
import com.zallador.sci.workflow.WorkflowContext;
import com.zallador.sci.workflow.WorkflowResponse;
import com.zallador.sci.workflow.WorkflowState;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class SimpleWorkflowEngineTest {

	private final SimpleWorkflowEngine<String> engine = new SimpleWorkflowEngine<>();
	private final List<String> ran = new ArrayList<>();

	/**
	 * The Boolean result may be null, which lets a test check how a null result ends a run.
	 */
	private Action step(String name, Boolean result) {
		return new Action<String>() {
			@Override
			public Boolean doExecute(WorkflowContext<String> context) {
				ran.add(name);
				context.setRespone(name);
				return result;
			}
		};
	}

	/**
	 * Each run gets a new workflow named wf and a new context.
	 */
	private WorkflowResponse<String> run(Action... steps) {
		return engine.submit(new SimpleWorkflow("wf", List.of(steps)), new WorkflowContext<>("wf"));
	}

	@Test
	public void runsActionsInOrderAndReturnsTheirResponse() {
		WorkflowResponse<String> response = run(step("a", true), step("b", true));
		assertEquals(List.of("a", "b"), ran);
		assertEquals(WorkflowState.CompletedSuccessfuly, response.getState());
		// The response is b's because each step overwrites the one before it.
		assertEquals("b", response.getResponse());
		assertTrue(response.getErrors().isEmpty());
	}

	@Test
	public void falseOrRecordedErrorsCompleteWithErrors() {
		// A false result stops the run, so b never runs, and the state is CompletedWithErrors
		// rather than Terminated.
		assertEquals(WorkflowState.CompletedWithErrors, run(step("a", false), step("b", true)).getState());
		assertEquals(List.of("a"), ran);

		Action recordsError = new Action<String>() {
			@Override
			public Boolean doExecute(WorkflowContext<String> context) {
				// The action reports success but records an error. That alone makes the run
				// complete with errors, and the message comes back through getErrors.
				context.addError(this, "quota exceeded");
				return true;
			}
		};
		WorkflowResponse<String> response = run(recordsError, step("c", true));
		assertEquals(WorkflowState.CompletedWithErrors, response.getState());
		assertEquals(List.of("quota exceeded"), response.getErrors());
	}

	@Test
	public void aThrowingActionTerminatesAndKeepsTheCause() {
		// An action that does not override doExecute throws. The run stops there, the later step
		// never runs, and the thrown exception becomes the termination cause.
		Action unimplemented = new Action<String>() {
		};
		WorkflowResponse<String> response = run(step("a", true), unimplemented, step("c", true));
		assertEquals(WorkflowState.Terminated, response.getState());
		assertEquals("Step not implemented..", response.getTerminationCause().getMessage());
		assertEquals(List.of("a"), ran);
		// A null result terminates the run too.
		assertEquals(WorkflowState.Terminated, run(step("n", null)).getState());
	}

	@Test
	public void cancellingStopsTheRemainingSteps() {
		SimpleWorkflow workflow = new SimpleWorkflow("wf", new ArrayList<>());
		workflow.getSteps().add(new Action<String>() {
			@Override
			public Boolean doExecute(WorkflowContext<String> context) {
				// Cancelling from inside the first action stops the engine before the next step.
				// ran stays empty because the cancelling action was not built by step.
				workflow.cancel();
				return true;
			}
		});
		workflow.getSteps().add(step("after", true));
		WorkflowResponse<String> response = engine.submit(workflow, null);
		assertEquals(WorkflowState.UserCancelled, response.getState());
		assertTrue(ran.isEmpty());
		// An empty workflow gives null instead of a response.
		assertNull(engine.submit(new SimpleWorkflow("empty", List.of()), null));
		// Submitting the cancelled workflow again, asynchronously, throws, and its state is still
		// UserCancelled.
		assertThrows(RuntimeException.class, () -> engine.submitAsync(workflow, null));
		assertSame(WorkflowState.UserCancelled, workflow.getState());
	}
}
