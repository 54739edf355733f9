/*
 * Maps bridge names to integer ids in both directions: events sent out (ASipEvent) and attributes
 * or methods called in (ASipMethod). Each vector loads its table in its own constructor through
 * the inherited AddItem, so constructing ASipAssist builds both tables. StringToInt and sParam are
 * small parsing helpers for bridge arguments: StringToInt turns any bad number into 0, and sParam
 * splits a string and reads fields by index, with defaults.
 */
package com.bravezo.siphone.web;

import java.util.ArrayList;
import java.util.List;

/**
 * Name-to-id tables and id constants for the JavaScript bridge.
 */
public class ASipAssist 
{
  /**
   * Each ASipAssist owns its own pair of tables, so they are built again for every instance.
   */
  public ASipJavaScriptMethodVector _oMethodVector = new ASipJavaScriptMethodVector();

  public ASipJavaScriptEventVector _oEventVector = new ASipJavaScriptEventVector();
  
  public class ASipEvent
  {
    public static final int Event_OnRing = 0;
    public static final int Event_OnOrigated = 1;
    public static final int Event_OnDisconnected = 2;
    public static final int Event_OnConnected = 3;
    public static final int Event_OnError = 4;
    public static final int Event_OnLoginSuccess = 5;
    public static final int Event_OnLoginFailure = 6;
    public static final int Event_OnLogoutSuccess = 7;
    public static final int Event_OnDebug = 8;
  }

  public class ASipJavaScriptEventVector extends CEnumVector
  {
    public ASipJavaScriptEventVector()
    {
      // Entries are added only while the inherited store is empty, which keeps a table from being
      // loaded twice.
      if (GetItemSize() > 0) {
        return;
      }

      // The second argument is empty for every entry. The id comes from ASipEvent, so names map to
      // ids 0 through 8.
      AddItem("OnRing", "", ASipEvent.Event_OnRing);
      AddItem("OnOrigated", "", ASipEvent.Event_OnOrigated);
      AddItem("OnDisconnected", "", ASipEvent.Event_OnDisconnected);
      AddItem("OnConnected", "", ASipEvent.Event_OnConnected);
      AddItem("OnError", "", ASipEvent.Event_OnError);
      AddItem("OnLoginSuccess", "", ASipEvent.Event_OnLoginSuccess);
      AddItem("OnLoginFailure", "", ASipEvent.Event_OnLoginFailure);
      AddItem("OnLogoutSuccess", "", ASipEvent.Event_OnLogoutSuccess);
      AddItem("OnDebug", "", ASipEvent.Event_OnDebug);
    }
    
  }

   
  public class ASipJavaScriptMethodVector extends CEnumVector
  {
     
    public ASipJavaScriptMethodVector()
    {
      if (GetItemSize() > 0)
      {
        return;
      }

      // Ids come from ASipMethod: attributes use 0 to 10, and methods use 50 to 53, 60 to 66 and
      // 200.
      AddItem("Server", "", ASipMethod.Attribute_Server);
      AddItem("Domain", "", ASipMethod.Attribute_Domain);
      AddItem("Number", "", ASipMethod.Attribute_Number);
      AddItem("PassWord", "", ASipMethod.Attribute_PassWord);
      AddItem("AuthName", "", ASipMethod.Attribute_AuthName);
      AddItem("AuthType", "", ASipMethod.Attribute_AuthType);
      AddItem("ServerPort", "", ASipMethod.Attribute_ServerPort);
      AddItem("MeidaType", "", ASipMethod.Attribute_MeidaType);
      AddItem("TraceFlag", "", ASipMethod.Attribute_TraceFlag);
      AddItem("SipService", "", ASipMethod.Attribute_SipService);
      AddItem("LogFileEnable", "", ASipMethod.Attribute_LogFileEnable);
      
      AddItem("Initial", "", ASipMethod.Method_Initial);
      AddItem("UnInitial", "", ASipMethod.Method_UnInitial);
      AddItem("GetVersion", "", ASipMethod.Method_GetVersion);
      AddItem("GetCoreStatus", "", ASipMethod.Method_GetCoreStatus);
      
      
      AddItem("RegisterPA", "", ASipMethod.Method_RegisterPA);
      AddItem("ReleasePA", "", ASipMethod.Method_ReleasePA);
      AddItem("Pickup", "", ASipMethod.Method_Pickup);
      AddItem("Reject", "", ASipMethod.Method_Reject);
      AddItem("Disconnect", "", ASipMethod.Method_Disconnect);
      AddItem("DoCall", "", ASipMethod.Method_DoCall);
      AddItem("SendDTMF", "", ASipMethod.Method_SendDTMF);
      
      AddItem("ExitApp", "", ASipMethod.Method_ExitApp);
    }
  }



   public class ASipMethod
   {
//      Configure
     public static final int Attribute_Server = 0;
	 public static final int Attribute_Domain = 1;
	 public static final int Attribute_Number = 2;
	 public static final int Attribute_PassWord = 3;
	 public static final int Attribute_AuthName = 4;
	 public static final int Attribute_AuthType = 5;
	 public static final int Attribute_ServerPort = 6;
	 public static final int Attribute_MeidaType = 7;
	 public static final int Attribute_TraceFlag =8;
	 public static final int Attribute_SipService = 9;//是否启动sip服务
	 public static final int Attribute_LogFileEnable = 10;//是否启用日志记录
	
	 
	 
	 public static final int Method_Initial                 = 50;
	 public static final int Method_UnInitial               = 51;
	 public static final int Method_GetVersion              = 52;
	 public static final int Method_GetCoreStatus           = 53;
	 
      
      
     public static final int Method_RegisterPA = 60;
     public static final int Method_ReleasePA = 61;
     
     public static final int Method_Pickup = 62;
     public static final int Method_Reject = 63;
     public static final int Method_Disconnect = 64;
     public static final int Method_DoCall = 65;
     public static final int Method_SendDTMF = 66;
     
  
     public static final int Method_ExitApp =200;
   }


  /**
   * Any parse failure, including null input, returns 0. For example, "-7" gives -7 and "12a" gives
   * 0, so a failed parse cannot be told apart from a real 0.
   */
  public static int StringToInt(String strNum)
  {
    try
    {
      return Integer.parseInt(strNum);
    } catch (Exception ex) {
      return 0;
    }
  }

  /**
   * The separator given to the constructor is used as a regex. A literal pipe therefore has to be
   * passed as "\\|".
   */
  public static class sParam
  {
    List<String> _arrData = new ArrayList<>();

    String _strOp="";
    public  sParam(String strOp){
      this._strOp = strOp;
    }

    /**
     * Replaces any earlier fields. split drops trailing empty fields, so "a,b,," split on ","
     * gives two fields, while an empty string gives one empty field.
     */
    public void Init(String sParam)
    {
      String[] arrParam = sParam.split(this._strOp);
      this._arrData.clear();
      for (int i = 0; i < arrParam.length; i++) 
      {
        this._arrData.add(arrParam[i]);
      }
    }

    /**
     * Only an out-of-range index returns intDefault. An in-range field that is not a number
     * returns 0: for "5,x", index 1 gives 0 and index 2 gives intDefault.
     */
    public int GetIntByIndex(int index, int intDefault) {
      if ((index < 0) || (index >= this._arrData.size())) {
        return intDefault;
      }
      return ASipAssist.StringToInt(this._arrData.get(index));
    }

    public String GetStringByIndex(int index, String strDefault)
    {
      if ((index < 0) || (index >= this._arrData.size())) {
        return strDefault;
      }
      return this._arrData.get(index);
    }
    /**
     * The same lookup, with an empty string as the default.
     */
    public String GetStringByIndex(int index)
    {
      return GetStringByIndex(index, "");
    }
  }
}
