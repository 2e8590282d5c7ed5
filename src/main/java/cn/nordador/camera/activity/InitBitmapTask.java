/*
 * Accepts a photo path in its constructor and keeps no state.
 */
package cn.nordador.camera.activity;

public class InitBitmapTask  { 
	public InitBitmapTask(final String photoPath){
	}
}
