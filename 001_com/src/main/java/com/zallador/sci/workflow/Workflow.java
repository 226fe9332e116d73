/*
 * Caller-facing view of a workflow: its name, state, success flag and cancellation.
 */
package com.zallador.sci.workflow;

public interface Workflow {
    void cancel();

    boolean isSuccess();

    WorkflowState getState();

    String getName();
}
