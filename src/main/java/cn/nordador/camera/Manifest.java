package cn.nordador.camera;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest { 
    /**
     * Permission name string; it must match the permission the app declares and requests for push
     * messages.
     */
    public static final class permission {
        public static final String JPUSH_MESSAGE="cn.nordador.camera.permission.JPUSH_MESSAGE";
    }
}
