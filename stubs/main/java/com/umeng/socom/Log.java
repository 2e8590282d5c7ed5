package com.umeng.socom;

/**
 * Stand-in for Umeng's social SDK log switch (com.umeng.socom.Log). LOG turns its logging on.
 */
public class Log {

	public static boolean LOG = false;
}
