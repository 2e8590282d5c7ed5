/*
 * Plain holder for a task's status, type, id, name, optional Cursor and raw JSON strings.
 */
package cn.nordador.camera.net;

import android.database.Cursor;

public class TaskResult {
    public String status;
    public String type; 
    public String id;
    
    public String name;
    public Cursor cursor;
    
	public String contentJson;
	public String recommendJson;
}
