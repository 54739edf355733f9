/*
 * Receives page calls that CINVccBarWebView's bridge has already split into a name and a value.
 */
package com.bravezo.cinavccbar;

public interface IJavaScriptToAndroid {
	void SetAttribute(String sName, String sValue);

	String GetAttribute(String sName);

	void InvokeMethod(String sName, String sParam);

	String InvokeResultMethod(String sName, String sParam);

	void RegisterEvent(String sName, String sJs);
}
