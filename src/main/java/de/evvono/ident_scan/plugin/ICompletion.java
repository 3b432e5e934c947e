/*
 * Generic one-method callback that hands back a single result of type T.
 */
package de.evvono.ident_scan.plugin;

interface ICompletion<T> {
    void onCompletion(T result);
}
