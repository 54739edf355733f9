/*
 * Calls a page makes into the app: set or read attributes, run methods, register event handlers.
 */
package com.bravezo.siphone.web;

public interface IJavaScriptToAndroid {
	public void SetAttribute(String sName,String sValue);
	public String GetAttribute(String sName);
	public void InvokeMethod(String sName,String sParam);
	public String InvokeResultMethod(String sName,String sParam);
	public void RegisterEvent(String sName,String sJs);
}
