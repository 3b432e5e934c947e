/*
 * Single-method callback through which each task hands its finished result T to the caller.
 */
package de.evvono.digital_signing.plugin.tasks;

public interface IOnPostExecuteCallback<T> {
	void onPostExecute(T res);
}
