/*
 * Callback that decides whether processing continues after a task throws: true continues, false
 * aborts.
 */
package paxel.bulkexecutor;

@FunctionalInterface
public interface ErrorHandler {
    boolean check(Throwable error);
}
