/*
 * Models one ACP message as a header plus a body, where the body carries the event class and type,
 * an array of string data slots, the agent's state, a result cause and call details including a
 * list of device legs. Building an ACPEvent_t builds the whole tree at once, with strings set to
 * empty and integers set to -1, so no field starts out null. AcpCallInfo keeps one instance as its
 * current call state and copies parts of incoming events into it.
 */
package com.bravezo.cinvccbar.acp;

import java.util.ArrayList;
import java.util.List;

public class ACPEvent_t {
	/*
	 * Document:         Event
	 * Description:      ACP事件的定义
	 */
	public class Head_t
	{
		public String curtime;                   //事件的发生时间
		public String sessionID;                 //会话标识
		public String serialID;                  //请求流水号
		public int direction;                    //事件的方向
		public int serviceID;
		public String timeStamp;
		
		public Head_t()
		{
			curtime="";
			sessionID="";
			serialID="";
			direction=-1;
			serviceID=-1;
			timeStamp="";
		}
	}
	
	public class  Agent_t
	{
		public int          type;           //当前坐席在当前服务中的角色
		public String            vccID;
		public String            agentID;        //当前坐席号
		public String           deviceID;       //当前坐席工号 或用户
		public int			agentStatus;    //坐席工作状态
		public int		agentSubStatus; //坐席子状态
		public int			phoneStatus;    //电话状态
		public int			master;        //指示坐席作为主叫/被叫
		public Agent_t()
		{
			type=-1;
			vccID="";
			agentID="";
			deviceID="";
			agentStatus=-1;
			agentSubStatus=-1;
			phoneStatus=-1;
			master=-1;
		}
	}
	//本次操作的详细信息
	public class Cause_t
	{
		public String           code;           //操作结果代码
		public String           desc;           //操作结果描述
		public Cause_t()
		{
			code="";
			desc="";
		}
	}
	/**
	 * Declared static, unlike the other nested types, so a Device_t can be built without an
	 * ACPEvent_t; it has no no-argument constructor, so each leg needs its status, leg number and
	 * device number up front.
	 */
	public static class Device_t
	{
		public Device_t(int ps,int li,String di)
		{
			phonestatus=ps;
			legID=li;
			deviceID=di;
		}
		/**
		 * 通话状态
		 */
		public int phonestatus;
		/**
		 * 电话接续线路的编号
		 */
		public int legID;
		
		/**
		 * 坐席或电话服务号码
		 */
		public String deviceID;
	}
	
	public class Callinfo_t
	{
		public String           callingDevice;      //主叫号码
		public String           calledDevice;       //被叫或本地坐席的号码
		public String           orgCalledDevice;    //原被叫号码
		public String           orgCallingDevice;   //原主叫号码
		public String           callBackDevice;     //回叫号码
		public String		    opAgentID;          //对侧操作坐席的工号、用户
		public String           callData;
		/**
		 * AcpCallInfo replaces and clears this list; GetCallScene counts its entries and
		 * GetCallInfoString writes them out in list order.
		 */
		public List<Device_t>     device;        //设备连接状态
		public Callinfo_t()
		{
			callingDevice="";
			calledDevice="";
			orgCalledDevice="";
			orgCallingDevice="";
			callBackDevice="";
			opAgentID="";
			callData="";
			device=new ArrayList<Device_t>();
		}
	}
	
	public class Body_t
	{
		/**
		 * Agent_t, Cause_t and Callinfo_t are non-static inner classes, so they are created here
		 * with the same outer ACPEvent_t; the datas initializer below has already run when this
		 * body starts.
		 */
		public Body_t()
		{
			agent =new Agent_t();
			cause = new Cause_t();
			callinfo = new Callinfo_t();
		}
		public int          eventClass;     //事件类别
		public int          eventType;      //事件类型
		public String            eventTypeName;  //事件类型名称
		/**
		 * Fixed-length array of empty strings; AcpCallInfo.RefreshCTIParam reads and writes slots
		 * 0 to 2, and RefreshBody swaps in another body's whole array.
		 */
		public String[]			datas={"","","","","","","","","","","","","","","","","","","",""};		//REQUEST或RESPONSE的数据
		public int datas_count=0;
		public Agent_t agent;
		public Cause_t    cause;
		public Callinfo_t   callinfo;
	}
	
	
	/**
	 * Both objects come from field initializers because Head_t and Body_t are inner classes that
	 * need this enclosing instance.
	 */
	public Head_t head = new Head_t();
	public Body_t body = new Body_t();
	public int socketStatus;
	public String socketDes;
	
}
