package com.uc.lux.api;

/**
 * Type keys that backends return from getType(). These fields are static but not final.
 */
public final class LuxTypes {
    /* Meaning: 统一sdk-ut类型日志
     */
	public static String utType = "ut"; 
	
    /* Meaning: 统一sdk-logserver类型日志
     */
	public static String logserverType = "logserver";
	
    /* Meaning: 统一sdk-wa类型日志
     */
	public static String waType = "wa";
	
}
