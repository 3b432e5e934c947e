/*
 * Pairs a result of type T with an error of type U, set once in the constructor and read through
 * getters.
 */
package de.evvono.ui_kit_components;

public class AsyncTaskResultGeneric<T, U>
{
    public T getResult() {
        return result;
    }

    public U getErrorResult() {
        return errorResult;
    }

    private T result;
    private U errorResult;

    public AsyncTaskResultGeneric(T result, U errorResult)
    {
        this.result = result;
        this.errorResult = errorResult;
    }
}
