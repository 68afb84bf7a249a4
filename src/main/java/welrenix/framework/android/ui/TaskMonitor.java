/*
 * Receives progress reports as a total task count and a message with a description for each next
 * task.
 */
package welrenix.framework.android.ui;

public interface TaskMonitor {

	void nextTask(String message, String description);

	void setNumTasks(int numTasks);
}
