/*
 * Measures time since construction or the last reset with the monotonic System.nanoTime clock.
 */
package de.quavibex.mywebid;

public class ElapsedTime {
    private long startTime = 0;

    public ElapsedTime() {
        startTime = System.nanoTime();
    }

    public void reset() {
        startTime = System.nanoTime();
    }

    public int getElapsedTimeAsMilliseconds() {
        long measureTime = System.nanoTime();
        long elapsedTime = measureTime - startTime;
        // Integer division truncates, e.g. 1999999 ns gives 1 ms; minutes build on whole seconds,
        // so 119 s gives 1.
        elapsedTime /= 1000000;
        return (int) elapsedTime;
    }

    public int getElapsedTimeAsSeconds() {
        long measureTime = System.nanoTime();
        long elapsedTime = measureTime - startTime;
        elapsedTime /= 1000000000;
        return (int) elapsedTime;
    }

    public int getElapsedTimeAsMinutes() {
        return getElapsedTimeAsSeconds() / 60;
    }
}
