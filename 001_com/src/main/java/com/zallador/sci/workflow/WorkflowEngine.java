/*
 * Runs a Workflow with a context, either blocking through submit or returning a Future from
 * submitAsync.
 */
package com.zallador.sci.workflow;

import java.util.concurrent.Future;

public interface WorkflowEngine<T> {

    WorkflowResponse<T> submit(Workflow workflow, WorkflowContext<T> workFlowContext);
    void start();
    void stop();
    Future<WorkflowResponse<T>> submitAsync(Workflow workflow, WorkflowContext<T> workFlowContext);

}
