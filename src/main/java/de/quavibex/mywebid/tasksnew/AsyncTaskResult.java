package de.quavibex.mywebid.tasksnew;

/**
 * This class contains a result entity returned by a task and a corresponding EApiResult.
 * @param <T> The result entity the task returns
 */
public class AsyncTaskResult<T> {
    /**
     * Null for tasks whose entity type is Void. The outcome then lives only in apiResult.
     */
    private T result;
    private EApiResult apiResult;

    public T getResult() {
        return result;
    }

    public EApiResult getApiResult() {
        return apiResult;
    }

    /**
     * Constructor
     * @param result The result entity
     * @param apiResult The corresponding EApiResult
     */
    public AsyncTaskResult(T result, EApiResult apiResult) {
        this.result = result;
        this.apiResult = apiResult;
    }
}
