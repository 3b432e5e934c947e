/*
 * Receives a task's wrapped result once that task has finished.
 */
package de.quavibex.mywebid.tasksnew;

public interface IOnPostExecuteCallback<T> {
    void onPostExecute(T taskResult);
}
