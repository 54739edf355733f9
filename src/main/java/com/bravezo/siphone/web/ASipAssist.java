package com.bravezo.siphone.web;

import java.util.ArrayList;
import java.util.List;

/**
 * Name-to-id tables and id constants for the JavaScript bridge. The vector values must match
 * ASipEvent and ASipMethod.
 */
public class ASipAssist 
{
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
      // Filling is skipped if the base already holds items, so entries are never duplicated.
      if (GetItemSize() > 0) {
        return;
      }

      // Values mirror the ASipEvent constants 0 to 8, so keep both in step.
      AddItem("OnRing", "", Integer.valueOf(0));
      AddItem("OnOrigated", "", Integer.valueOf(1));
      AddItem("OnDisconnected", "", Integer.valueOf(2));
      AddItem("OnConnected", "", Integer.valueOf(3));
      AddItem("OnError", "", Integer.valueOf(4));
      AddItem("OnLoginSuccess", "", Integer.valueOf(5));
      AddItem("OnLoginFailure", "", Integer.valueOf(6));
      AddItem("OnLogoutSuccess", "", Integer.valueOf(7));
      AddItem("OnDebug", "", Integer.valueOf(8));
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

      // Values mirror ASipMethod: 0 to 10 are configuration attributes, the 50s are lifecycle, the
      // 60s are call control, and 200 is exit.
      AddItem("Server", "", Integer.valueOf(0));
      AddItem("Domain", "", Integer.valueOf(1));
      AddItem("Number", "", Integer.valueOf(2));
      AddItem("PassWord", "", Integer.valueOf(3));
      AddItem("AuthName", "", Integer.valueOf(4));
      AddItem("AuthType", "", Integer.valueOf(5));
      AddItem("ServerPort", "", Integer.valueOf(6));
      AddItem("MeidaType", "", Integer.valueOf(7));
      AddItem("TraceFlag", "", Integer.valueOf(8));
      AddItem("SipService", "", Integer.valueOf(9));
      AddItem("LogFileEnable", "", Integer.valueOf(10));
      
      AddItem("Initial", "", Integer.valueOf(50));
      AddItem("UnInitial", "", Integer.valueOf(51));
      AddItem("GetVersion", "", Integer.valueOf(52));
      AddItem("GetCoreStatus", "", Integer.valueOf(53));
      
      
      AddItem("RegisterPA", "", Integer.valueOf(60));
      AddItem("ReleasePA", "", Integer.valueOf(61));
      AddItem("Pickup", "", Integer.valueOf(62));
      AddItem("Reject", "", Integer.valueOf(63));
      AddItem("Disconnect", "", Integer.valueOf(64));
      AddItem("DoCall", "", Integer.valueOf(65));
      AddItem("SendDTMF", "", Integer.valueOf(66));
      
      AddItem("ExitApp", "", Integer.valueOf(200));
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
   * Null, non-numeric or out-of-range text such as "2147483648" all give 0, which cannot be told
   * apart from a real zero.
   */
  public static int StringToInt(String strNum)
  {
    int istr = 0;
    try
    {
      istr = Integer.parseInt(strNum);
    } catch (Exception ex) {
      istr = 0;
    }

    return istr;
  }

  /**
   * Splits a string on a delimiter and gives index access with fallbacks.
   */
  public static class sParam
  {
    List<String> _arrData = new ArrayList<>();

    String _strOp="";
    /**
     * strOp is used as a regex by split, so "|" or "." must be escaped.
     */
    public  sParam(String strOp){
      this._strOp = strOp;
    }

    /**
     * Replaces earlier contents. Trailing empty fields are dropped, so "a|b||" gives two items. A
     * null argument throws.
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
     * An out-of-range index returns intDefault, but a present non-numeric item returns 0, not the
     * default.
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
     * Missing items come back as an empty string.
     */
    public String GetStringByIndex(int index)
    {
      return GetStringByIndex(index, "");
    }
  }
}
