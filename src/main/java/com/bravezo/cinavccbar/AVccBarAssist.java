/*
 * Provides name-to-code lookup tables and a small delimited-string parser for a call bar. sParam
 * splits one string into fields and returns them by index, falling back to a default when the
 * index is out of range. BraveZoBarEvent and BraveZoBarMethod hold the integer codes. The two
 * CEnumVector subclasses register a name for each code through AddItem, so a name can be resolved
 * to its code. Each AVccBarAssist instance builds one table of each kind as a public field.
 * StringToInt is the shared text-to-int conversion, and it yields 0 whenever parsing fails.
 */
package com.bravezo.cinavccbar;

import java.util.ArrayList;
import java.util.List;

public class AVccBarAssist
{	
	/**
	 * Holds the fields of one string cut at the separator given to the constructor. Until Init
	 * runs, the list is empty and every getter returns its default.
	 */
	public static class sParam
	{
		/**
		 * The separator is kept for each later Init call. String.split reads it as a regular
		 * expression, so a separator such as "|" or "." must be passed escaped.
		 */
		public sParam(String strOp)
		{
			_strOp = strOp;
		}
		
		/**
		 * Fields in the order they appeared in the input; index 0 is the text before the first
		 * separator.
		 */
		List<String> _arrData = new ArrayList<String>();
		String _strOp = "";
	
		/**
		 * Replaces the current fields with the pieces of strData. A null strData throws
		 * NullPointerException at the split call.
		 */
		public void Init(String strData)
		{
			// split drops trailing empty pieces but keeps inner ones: with separator "," the text
			// "a,,b,," gives "a", "" and "b", which is size 3. An empty input gives one empty
			// field, so index 0 then returns "" rather than the default.
			String[] arrParams = strData.split(_strOp);
			// Clearing first makes a repeated Init replace the old fields instead of appending to
			// them.
			_arrData.clear();
			for(int i = 0; i<arrParams.length; ++i)
			{
				_arrData.add(arrParams[i]);
			}
		}
		
		/**
		 * An index outside 0 to size-1 returns nDef. An index in range whose text is not an
		 * integer returns 0 from StringToInt, not nDef: for example, field "x" gives 0.
		 */
		public int GetIntByIndex(int nIndex, int nDef)
		{
			if(nIndex >= 0 && nIndex < _arrData.size())
				return StringToInt(_arrData.get(nIndex));
			return nDef;
		}
		
		public String GetStringByIndex(int nIndex)
		{
			// Uses an empty string as the default, so callers cannot tell a missing field from an
			// empty one.
			return GetStringByIndex(nIndex, "");
		}
		
		public String GetStringByIndex(int nIndex, String strDef)
		{
			// Both negative and too-large indexes fall through to strDef; no exception is thrown
			// for a bad index.
			if(nIndex >= 0 && nIndex < _arrData.size())
				return _arrData.get(nIndex);
			return strDef;
		}
		
	}
	
    /**
     * Event codes run from 0 to 11 without gaps, and each one is registered by name in
     * BraveZoBarJavaScriptEventVector.
     */
    public class BraveZoBarEvent
    {
        public static final int Event_OnCallRing = 0;
        public static final int Event_AnswerCall = 1;
        public static final int Event_OnCallEnd = 2;
        public static final int Event_OnPrompt = 3;
        public static final int Event_OnReportBtnStatus = 4;
        public static final int Event_OnInitalSuccess = 5;
        public static final int Event_OnInitalFailure = 6;
        public static final int Event_OnAgentWorkReport = 7;
        public static final int Event_OnCallDataChanged = 8;
        public static final int Event_OnBarExit = 9;
        public static final int Event_OnMethodResponseEvent = 10;
        public static final int Event_OnAgentStatus = 11;
    }

    /**
     * Codes are grouped in ranges: attributes 0 to 22, setup methods 50 to 54, agent state 60 to
     * 62, data get and set 63 to 74, call control 90 to 103, and exit 200. Attributes and methods
     * are registered in one table, so any new code must not reuse a number already in another
     * group.
     */
    public class BraveZoBarMethod
    {
        public static final int Attribute_MainIP = 0;
        public static final int Attribute_BackIP = 1;
        public static final int Attribute_MainPortID = 2;
        public static final int Attribute_BackPortID = 3;
        public static final int Attribute_VccID = 4;
        public static final int Attribute_PassWord = 5;
        public static final int Attribute_AgentID = 6;
        public static final int Attribute_Dn = 7;
        public static final int Attribute_PhoneType = 8;
        public static final int Attribute_SipServerIP = 9;
        public static final int Attribute_SipPassWord = 10;
        public static final int Attribute_SipServerPort = 11;
        public static final int Attribute_TaskId = 12;
        public static final int Attribute_AutoAnswer = 13;
        public static final int Attribute_SipPassWdCryptType = 14;
        public static final int Attribute_PassWdCryptType = 15;
        public static final int Attribute_HostURL = 16;
        public static final int Attribute_AppLoginName = 17;
        public static final int Attribute_AppPassWord = 18;
        public static final int Attribute_AppAutoLogin = 19;
        public static final int Attribute_AcpTraceFlag = 20;
        public static final int Attribute_SipTraceFlag = 21;
        public static final int Attribute_LogFileEnable = 22;

        public static final int Method_Initial = 50;
        public static final int Method_SerialBtn = 51;
        public static final int Method_UnInitial = 52;
        public static final int Method_GetVersion = 53;
        public static final int Method_GetCoreStatus = 54;

        public static final int Method_SetBusy = 60;
        public static final int Method_SetIdle = 61;
        public static final int Method_SetWrapUp = 62;

        public static final int Method_SetCTICalloutTask = 63;
        public static final int Method_GetCTICalloutTask = 64;
        public static final int Method_GetCallData = 65;
        public static final int Method_SetCallData = 66;
        public static final int Method_GetTransfer = 67;
        public static final int Method_SetTransfer = 68;
        public static final int Method_GetCallID = 69;
        public static final int Method_SetTransparentParameter = 70;
        public static final int Method_GetAgentStatus = 71;
        public static final int Method_GetBusySubStatus = 72;
        public static final int Method_SetWeChatQueueFlag = 73;
        public static final int Method_GetAgentSubBusyStatus = 74;

        public static final int Method_MakeCall = 90;
        public static final int Method_CallIn = 91;
        public static final int Method_TransferOut = 92;
        public static final int Method_Hold = 93;
        public static final int Method_RetrieveHold = 94;
        public static final int Method_Disconnect = 95;
        public static final int Method_Answer = 96;

        public static final int Method_Consult = 97;
        public static final int Method_Transfer = 98;
        public static final int Method_Conference = 99;
        public static final int Method_SendDTMF = 100;
        public static final int Method_Bridge = 101;
        public static final int Method_Mute = 102;
        public static final int Method_ReleaseThirdOne = 103;

        public static final int Method_ExitApp = 200;
    }
	
    //信息类型索引
    public BraveZoBarJavaScriptMethodVector _oMethodVector = new BraveZoBarJavaScriptMethodVector();
    //事件类型索引
    public BraveZoBarJavaScriptEventVector _oEventVector = new BraveZoBarJavaScriptEventVector();

	/**
	 * Maps each event name in the list to its BraveZoBarEvent code.
	 */
	public class BraveZoBarJavaScriptEventVector extends CEnumVector
	{
		/**
		 * The guard skips registration when the base already reports items, so entries are added
		 * only when it starts empty.
		 */
		public BraveZoBarJavaScriptEventVector()
		{
            if (GetItemSize() > 0)
                return;
            // Each entry is a name, an empty second argument and a code; every name is its
            // constant's name without the "Event_" prefix, so "OnCallRing" pairs with 0.
            AddItem("OnCallRing", "", BraveZoBarEvent.Event_OnCallRing);
            AddItem("AnswerCall", "", BraveZoBarEvent.Event_AnswerCall);
            AddItem("OnCallEnd", "", BraveZoBarEvent.Event_OnCallEnd);
            AddItem("OnPrompt", "", BraveZoBarEvent.Event_OnPrompt);
            AddItem("OnReportBtnStatus", "", BraveZoBarEvent.Event_OnReportBtnStatus);
            AddItem("OnInitalSuccess", "", BraveZoBarEvent.Event_OnInitalSuccess);
            AddItem("OnInitalFailure", "", BraveZoBarEvent.Event_OnInitalFailure);
            AddItem("OnAgentWorkReport", "", BraveZoBarEvent.Event_OnAgentWorkReport);
            AddItem("OnCallDataChanged", "", BraveZoBarEvent.Event_OnCallDataChanged);
            AddItem("OnBarExit", "", BraveZoBarEvent.Event_OnBarExit);
            AddItem("OnMethodResponseEvent", "", BraveZoBarEvent.Event_OnMethodResponseEvent);
            AddItem("OnAgentStatus", "", BraveZoBarEvent.Event_OnAgentStatus);
		}
	}
	/**
	 * Maps attribute and method names to their BraveZoBarMethod codes. Attributes and methods share
	 * one lookup.
	 */
	public class BraveZoBarJavaScriptMethodVector extends CEnumVector
	{
		/**
		 * Registers the attribute names first and then the method names, all in this one table;
		 * the same empty-table guard applies.
		 */
		public BraveZoBarJavaScriptMethodVector()
		{
            if (GetItemSize() > 0)
                return;
            // Attribute names drop the "Attribute_" prefix: "MainIP" pairs with 0 and
            // "LogFileEnable" with 22.
            AddItem("MainIP", "", BraveZoBarMethod.Attribute_MainIP);
            AddItem("BackIP", "", BraveZoBarMethod.Attribute_BackIP);
            AddItem("MainPortID", "", BraveZoBarMethod.Attribute_MainPortID);
            AddItem("BackPortID", "", BraveZoBarMethod.Attribute_BackPortID);
            AddItem("VccID", "", BraveZoBarMethod.Attribute_VccID);
            AddItem("PassWord", "", BraveZoBarMethod.Attribute_PassWord);
            AddItem("AgentID", "", BraveZoBarMethod.Attribute_AgentID);
            AddItem("Dn", "", BraveZoBarMethod.Attribute_Dn);
            AddItem("PhoneType", "", BraveZoBarMethod.Attribute_PhoneType);
            AddItem("SipServerIP", "", BraveZoBarMethod.Attribute_SipServerIP);
            AddItem("SipPassWord", "", BraveZoBarMethod.Attribute_SipPassWord);
            AddItem("SipServerPort", "", BraveZoBarMethod.Attribute_SipServerPort);
            AddItem("TaskId", "", BraveZoBarMethod.Attribute_TaskId);
            AddItem("AutoAnswer", "", BraveZoBarMethod.Attribute_AutoAnswer);
            AddItem("SipPassWdCryptType", "", BraveZoBarMethod.Attribute_SipPassWdCryptType);
            AddItem("PassWdCryptType", "", BraveZoBarMethod.Attribute_PassWdCryptType);
            AddItem("HostURL", "", BraveZoBarMethod.Attribute_HostURL);
            AddItem("AppLoginName", "", BraveZoBarMethod.Attribute_AppLoginName);
            AddItem("AppPassWord", "", BraveZoBarMethod.Attribute_AppPassWord);
            AddItem("AppAutoLogin", "", BraveZoBarMethod.Attribute_AppAutoLogin);
            AddItem("AcpTraceFlag", "", BraveZoBarMethod.Attribute_AcpTraceFlag);
            AddItem("SipTraceFlag", "", BraveZoBarMethod.Attribute_SipTraceFlag);
            AddItem("LogFileEnable", "", BraveZoBarMethod.Attribute_LogFileEnable);

            // Method names drop the "Method_" prefix and start at code 50, so "Initial" pairs with
            // 50, above the last attribute code of 22.
            AddItem("Initial", "", BraveZoBarMethod.Method_Initial);
            AddItem("SerialBtn", "", BraveZoBarMethod.Method_SerialBtn);
            AddItem("UnInitial", "", BraveZoBarMethod.Method_UnInitial);
            AddItem("GetVersion", "", BraveZoBarMethod.Method_GetVersion);
            AddItem("GetCoreStatus", "", BraveZoBarMethod.Method_GetCoreStatus);

            AddItem("SetBusy", "", BraveZoBarMethod.Method_SetBusy);
            AddItem("SetIdle", "", BraveZoBarMethod.Method_SetIdle);
            AddItem("SetWrapUp", "", BraveZoBarMethod.Method_SetWrapUp);
            AddItem("SetCTICalloutTask", "", BraveZoBarMethod.Method_SetCTICalloutTask);
            AddItem("GetCTICalloutTask", "", BraveZoBarMethod.Method_GetCTICalloutTask);
            AddItem("GetCallData", "", BraveZoBarMethod.Method_GetCallData);
            AddItem("SetCallData", "", BraveZoBarMethod.Method_SetCallData);
            AddItem("GetTransfer", "", BraveZoBarMethod.Method_GetTransfer);
            AddItem("SetTransfer", "", BraveZoBarMethod.Method_SetTransfer);
            AddItem("GetCallID", "", BraveZoBarMethod.Method_GetCallID);
            AddItem("SetTransparentParameter", "", BraveZoBarMethod.Method_SetTransparentParameter);
            AddItem("GetAgentStatus", "", BraveZoBarMethod.Method_GetAgentStatus);
            AddItem("GetBusySubStatus", "", BraveZoBarMethod.Method_GetBusySubStatus);
            AddItem("SetWeChatQueueFlag", "", BraveZoBarMethod.Method_SetWeChatQueueFlag);
            AddItem("GetAgentSubBusyStatus", "", BraveZoBarMethod.Method_GetAgentSubBusyStatus);

            // Call-control names map to 90 through 103, for example "MakeCall" to 90 and
            // "ReleaseThirdOne" to 103.
            AddItem("MakeCall", "", BraveZoBarMethod.Method_MakeCall);
            AddItem("CallIn", "", BraveZoBarMethod.Method_CallIn);
            AddItem("TransferOut", "", BraveZoBarMethod.Method_TransferOut);
            AddItem("Hold", "", BraveZoBarMethod.Method_Hold);
            AddItem("RetrieveHold", "", BraveZoBarMethod.Method_RetrieveHold);
            AddItem("Disconnect", "", BraveZoBarMethod.Method_Disconnect);
            AddItem("Answer", "", BraveZoBarMethod.Method_Answer);
            AddItem("Consult", "", BraveZoBarMethod.Method_Consult);
            AddItem("Transfer", "", BraveZoBarMethod.Method_Transfer);
            AddItem("Conference", "", BraveZoBarMethod.Method_Conference);
            AddItem("SendDTMF", "", BraveZoBarMethod.Method_SendDTMF);
            AddItem("Bridge", "", BraveZoBarMethod.Method_Bridge);
            AddItem("Mute", "", BraveZoBarMethod.Method_Mute);
            AddItem("ReleaseThirdOne", "", BraveZoBarMethod.Method_ReleaseThirdOne);

            // ExitApp stands alone at 200, well above every other registered code.
            AddItem("ExitApp", "", BraveZoBarMethod.Method_ExitApp);
		}
	}
	
	/**
	 * Converts decimal text to int, and never throws for bad input. "42" gives 42 and "-7" gives
	 * -7. "4.2", " 5" with a space, "", null and "3000000000", which overflows int, all give 0.
	 */
	public static int StringToInt(String strData)
	{
		try
		{
			// Integer.parseInt accepts an optional leading sign and decimal digits only; anything
			// else raises NumberFormatException.
			return Integer.parseInt(strData);
		}
        catch (Exception e)
        {
		 // Every caught exception maps to 0, so a real value of 0 and a failed parse look the same
		 // to callers such as GetIntByIndex.
		 return 0;
        }
	}
}
