/*
 * Holds the state of the agent's current call in one ACPEvent_t and answers questions about it.
 * The Refresh and Refress methods copy selected fields from an incoming event's head, body, agent,
 * cause and call info into that held event, and each copies only part of its source. The query
 * methods then read the held state: they find device legs by status or number, write the legs out
 * as a string, classify the call scene from the leg count and statuses, and pick the other party's
 * number from the service ID.
 */
package com.bravezo.cinvccbar.acp;

import com.bravezo.cinvccbar.acp.ACPEvent_t.Agent_t;
import com.bravezo.cinvccbar.acp.ACPEvent_t.Body_t;
import com.bravezo.cinvccbar.acp.ACPEvent_t.Callinfo_t;
import com.bravezo.cinvccbar.acp.ACPEvent_t.Cause_t;
import com.bravezo.cinvccbar.acp.ACPEvent_t.Device_t;
import com.bravezo.cinvccbar.acp.ACPEvent_t.Head_t;
import com.bravezo.cinvccbar.acp.AcpEnumVector.CallScene;
import com.bravezo.cinvccbar.acp.AcpEnumVector.PhoneState;
import com.bravezo.cinvccbar.acp.AcpEnumVector.ServiceID;
import com.bravezo.cinvccbar.acp.AcpEnumVector.VccBarStatus;

public class AcpCallInfo {

	public ACPEvent_t acpEvent;
	public int requestType;
	public int msgReceived;
	public boolean isSignin;
	public boolean isInitial;
	public int _errorCode;
	public String _errorDes;
	public AcpCallInfo()
	{
		acpEvent = new ACPEvent_t();
		requestType=0;
		msgReceived=-1;
		isSignin=false;
        isInitial=false;
        _errorCode=-1;
        _errorDes="";
	}
	
	/**
	 * Clears the numbers, call data and device list but leaves opAgentID, the agent, the cause,
	 * the head and the data slots as they were.
	 */
	public void ReleaseCall()
	{
		acpEvent.body.callinfo.callingDevice="";
		acpEvent.body.callinfo.calledDevice="";
		acpEvent.body.callinfo.orgCalledDevice="";
		acpEvent.body.callinfo.orgCallingDevice="";
		acpEvent.body.callinfo.callBackDevice="";
		acpEvent.body.callinfo.callData="";
		acpEvent.body.callinfo.device.clear();
	}
	/**
	 * Copies only slots 0 to 2, so both arrays need at least three entries; after RefreshBody the
	 * held array is the array of the body passed there, which then sees these writes too.
	 */
	public void RefreshCTIParam(Body_t curBody)
	{
		acpEvent.body.datas[0]=curBody.datas[0];
		acpEvent.body.datas[1]=curBody.datas[1];
		acpEvent.body.datas[2]=curBody.datas[2];
	}
	/**
	 * Leaves direction and timeStamp unchanged; direction is set separately through
	 * RefressDirection.
	 */
	public void RefreshHeaderInfo(Head_t curHead)
	{
		acpEvent.head.curtime=curHead.curtime;
		acpEvent.head.sessionID=curHead.sessionID;
		acpEvent.head.serialID=curHead.serialID;
		acpEvent.head.serviceID=curHead.serviceID;
	}
	/**
	 * Copies every agent field except agentSubStatus.
	 */
	public void RefressAgentInfo(Agent_t agent)
	{
		acpEvent.body.agent.type=agent.type;
		acpEvent.body.agent.vccID=agent.vccID;
		acpEvent.body.agent.agentID=agent.agentID;
		acpEvent.body.agent.deviceID=agent.deviceID;
		acpEvent.body.agent.agentStatus=agent.agentStatus;
		acpEvent.body.agent.phoneStatus=agent.phoneStatus;
		acpEvent.body.agent.master=agent.master;
	}
	public void RefressCauseInfo(Cause_t cause)
	{
		acpEvent.body.cause.code=cause.code;
		acpEvent.body.cause.desc=cause.desc;
	}
	/**
	 * Writes head.serviceID, the value GetPartenerNum switches on.
	 */
	public void RefressServiceDirect(int serviceDirect)
	{
		acpEvent.head.serviceID=serviceDirect;
	}
	public void RefressDirection(int direction)
	{
		acpEvent.head.direction=direction;
	}
	/**
	 * Shares the incoming datas array instead of copying it, and leaves eventTypeName,
	 * datas_count, agent, cause and callinfo untouched.
	 */
	public void RefreshBody(Body_t body)
	{
		acpEvent.body.eventClass=body.eventClass;
		acpEvent.body.eventType=body.eventType;
		acpEvent.body.datas=body.datas;
	}
	/**
	 * With bAll false only the device list is replaced, and opAgentID is never copied. addAll puts
	 * the same Device_t objects into the held list, so a later change to a leg shows in both
	 * lists.
	 */
	public void RefressCallinfo(Callinfo_t curCallinfo,boolean bAll)
	{
		if(bAll)
		{
		  acpEvent.body.callinfo.callingDevice=curCallinfo.callingDevice;
		  acpEvent.body.callinfo.calledDevice=curCallinfo.calledDevice;
		  acpEvent.body.callinfo.orgCalledDevice=curCallinfo.orgCalledDevice;
		  acpEvent.body.callinfo.orgCallingDevice=curCallinfo.orgCallingDevice;
		  acpEvent.body.callinfo.callBackDevice=curCallinfo.callBackDevice;
		  acpEvent.body.callinfo.callData=curCallinfo.callData;
		}
		  acpEvent.body.callinfo.device.clear();
		  acpEvent.body.callinfo.device.addAll(curCallinfo.device);
	}
	/**
	 * Returns the first leg whose status equals VccBarStatus.PhoneAlerting (5), a value
	 * PhoneState.CS_ALERTING also has, or null when no leg matches.
	 */
	public Device_t GetAlertDevice()
	{
		for(int i=0;i<acpEvent.body.callinfo.device.size();i++)
		{
			if(acpEvent.body.callinfo.device.get(i).phonestatus==VccBarStatus.PhoneAlerting)
				return acpEvent.body.callinfo.device.get(i);
		}
		return null;
	}
	/**
	 * Returns the first leg in PhoneState.CS_HELD (8), or null; GetCallScene uses this to tell
	 * consultation apart from conference.
	 */
	public Device_t GetHoldDevice()
	{
		for(int i=0;i<acpEvent.body.callinfo.device.size();i++)
		{
			if(acpEvent.body.callinfo.device.get(i).phonestatus==PhoneState.CS_HELD)
				return acpEvent.body.callinfo.device.get(i);
		}
		return null;
	}
	/**
	 * Matches with String.equals on each leg's number, so a null argument matches nothing and the
	 * method returns null.
	 */
	public Device_t GetDeviceByDeviceID(String deviceID)
	{
		for (int i = 0; i < acpEvent.body.callinfo.device.size(); i++)
		{
			if (acpEvent.body.callinfo.device.get(i).deviceID.equals(deviceID))
				return acpEvent.body.callinfo.device.get(i);
		}
		return null;
	}
	public String GetAllCallString()
	{
		String strTemp ;
		strTemp = String.format("callingDevice:%s calledDevice:%s originalCalledDevice:%s master:%d  device{%s}", acpEvent.body.callinfo.callingDevice, acpEvent.body.callinfo.calledDevice, acpEvent.body.callinfo.orgCalledDevice, acpEvent.body.agent.master, GetCallInfoString());
		return strTemp;
	}
	/**
	 * Joins the legs as legID|deviceID|phonestatus with $ between them; legs (1, 8001, 6) and (2,
	 * 5002, 8) give 1|8001|6$2|5002|8, and an empty list gives an empty string.
	 */
	public String GetCallInfoString()
	{
		String sReturn ="",strTemp="";
		for (int i = 0; i < this.acpEvent.body.callinfo.device.size(); i++)
		{
			Device_t curDevice=this.acpEvent.body.callinfo.device.get(i);
			strTemp = String.format("%d|%s|%d", curDevice.legID, curDevice.deviceID, curDevice.phonestatus);
			if (i == 0)
				sReturn = strTemp;
			else
				sReturn += "$" + strTemp;

		}
		return sReturn;
	}
	 public int GetDeviceCount()
	 {
		 return acpEvent.body.callinfo.device.size();
	 }
	
	 /**
	  * Classifies by leg count first. With two legs, the agent's own number as the calling device
	  * means CST_MAKECALL; otherwise master 0 gives CST_INVITED and any other value gives CST_IVR.
	  * With three to six legs, a held leg gives CST_CONSULTBEFORE if some leg is also alerting and
	  * CST_CONSULT if not, and no held leg gives CST_CONFERENCE. Zero legs, or more than six, give
	  * CST_NULL. Example: statuses 6, 8 and 5 give CST_CONSULTBEFORE.
	  */
	 public int GetCallScene()
	 {
		 switch (GetDeviceCount())
			{
				case 1: //单呼
					return CallScene.CST_ONE;
				case 2: //成员到成员
					if (acpEvent.body.agent.deviceID.equals(acpEvent.body.callinfo.callingDevice))
						return CallScene.CST_MAKECALL; //呼出
					else 
						if(acpEvent.body.agent.master==0) //被叫
							return CallScene.CST_INVITED; 
						else
							return CallScene.CST_IVR; //主叫
				case 3:
				case 4:
				case 5:
				case 6:
					if (this.GetHoldDevice() != null)//有hold
					{
						if (this.GetAlertDevice()!=null)
							return CallScene.CST_CONSULTBEFORE;
						else
							return CallScene.CST_CONSULT;
					}
					else
						return CallScene.CST_CONFERENCE;
				default:
					return CallScene.CST_NULL;
					
		 }
		
	 }
	 /**
	  * Works only for two-leg calls; returns the first leg whose number differs from the agent's
	  * deviceID, or null if both legs match it.
	  */
	 public Device_t GetUserDevice()
	 {
		 if(GetDeviceCount() !=2)
		 {
			 return null;
		 }
		 for(int i=0;i<acpEvent.body.callinfo.device.size();i++)
			{
				if(acpEvent.body.callinfo.device.get(i).deviceID.equals(acpEvent.body.agent.deviceID))
					continue;
				else
					return acpEvent.body.callinfo.device.get(i);
			}
		 return null;
	 }
	 /**
	  * Uses endsWith, so a calling number that only ends with the agent's deviceID, such as
	  * 0108001 against 8001, also counts as the agent calling, and the original called number is
	  * returned.
	  */
	 public String GetUserNo()
	 {
		 if(acpEvent.body.callinfo.callingDevice.endsWith(acpEvent.body.agent.deviceID))
			 return  acpEvent.body.callinfo.orgCalledDevice;
		 else
			 return acpEvent.body.callinfo.callingDevice;
	 }
	 /**
	  * The first and third groups, and any unlisted value including the starting -1 and
	  * CD_NOTDEFINE, give the calling number; the second group and CD_HELP_CALLIN give the
	  * original called number. Example: serviceID 2 (CD_PREVIEW_CALLOUT) returns orgCalledDevice.
	  */
	 public String GetPartenerNum()
	 {
		 String strDN = "";
		switch (acpEvent.head.serviceID)
		{
		     case ServiceID.CD_IVR_CALLIN:
		     case ServiceID.CD_SERVRE_EXACT_CALLOUT:
		     case ServiceID.CD_CONSULT_CALLOUT:
		     case ServiceID.CD_SINGLE_CALLOUT:
		     case ServiceID.CD_STEPBYSTEP_CALLOUT:
		     case ServiceID.CD_FORECAST_CALLOUT:
		         strDN = acpEvent.body.callinfo.callingDevice;
		         break;
		     case  ServiceID.CD_PREVIEW_CALLOUT:
		     case ServiceID.CD_AGENT_OUTSIDE_CALLOUT:
		     case ServiceID.CD_AGENT_INSIDE_CALLOUT:
		     case  ServiceID.CD_MONITOR_CALLIN:
		     case  ServiceID.CD_INTERCEPT_CALLIN:
		     case ServiceID.CD_INSERT_CALLIN:
		     case ServiceID.CD_EXACT_PREVIEW_CALLOUT:
		         strDN = acpEvent.body.callinfo.orgCalledDevice;
		         break;
		     case ServiceID.CD_IVR_CALLOUT:
		     case  ServiceID.CD_BRIDGE_CALLOUT:
		         strDN = acpEvent.body.callinfo.callingDevice;
		         break;
		     case ServiceID.CD_HELP_CALLIN:
		         strDN = acpEvent.body.callinfo.orgCalledDevice;
		         break;
		     default:
		         strDN = acpEvent.body.callinfo.callingDevice;
		         break;
		}
		    
		return strDN;
	 }
	 public int GetDirection()
	 {
		 return this.acpEvent.head.direction;
	 }
}
