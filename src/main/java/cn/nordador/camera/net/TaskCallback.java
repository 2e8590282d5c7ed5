/*
 * Callback interface through which a TaskResult is handed to its receiver.
 */
package cn.nordador.camera.net;

public interface TaskCallback {
	public void taskCallback(TaskResult result);
}
