/*
 * Callback that the tasks call on the main thread with their finished result.
 */
package de.evvono.ident_scan.plugin.tasks;

public interface IOnPostExecuteCallback<T>{
    public void onPostExecute(T asyncTaskResultGeneric);
}
