/*
 * Gives an Android host a single entry point to a call-handling core, VccBarCenter, plus a small
 * Android service it needs. IAttribute reads and writes the core's _agentInfo settings, and
 * IMethod hands each action to the matching core call. Initial starts VccBarService if it is not
 * yet running. A ServiceStartThread then polls until the service exists and posts
 * OnServiceComplete back through a Handler, which hands the service to VccBarPublic as context and
 * then initialises the core. Callbacks reach the host through an IEvent registered with
 * SetVccBarEventEntrence.
 */
package com.bravezo.cinvccbar;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class VccBarCtrl {
    /**
     * Shared core taken in the constructor; every attribute accessor and method call in this class
     * goes through it.
     */
    private VccBarCenter _agentControl = null;
    /**
     * Inner-class instance, so its accessors reach this controller's _agentControl at call time,
     * not at creation.
     */
    private IAttribute _IAttributes = new IAttribute();
    private IMethod _IMethods = new IMethod();

    /**
     * Initial returns VccBarCtrl_Success at once when it has to wait for the service, even though
     * the core is not initialised yet.
     */
    public static final int VccBarCtrl_Success = 0;      // 调用成功
    public static final int VccBarCtrl_Failure = -1;     // 调用失败

    /**
     * Callback contract the host implements; it is passed unchanged to the core, which decides
     * when each event fires.
     */
    public interface IEvent
    {
        public void OnInitalSuccess();

        public void  OnInitalFailure(int status, String info);

        public void OnPrompt(int code, String description);

        // agent返回当前工作状态
        public void OnAgentWorkReport(int code, String description);
        //流程返回当前工号ID、电话号码、出局、IVR等信息
        public void OnCallDataChanged(String callData);

        //激活电话退出时的事件
        public void OnBarExit(int type, String reason);

        public void  OnSystemMessage(int type, String Info);

        public void  OnWorkStaticInfoReport(String Info);

        public void OnQueueReport(String info);

        public void OnMethodResponseEvent(String cmdName, String param);

        public void OnEventPrompt(int id, String info);
        /**
         * 通知页面有电话进入,并刷新页面诸多控件
         * 该接口回调结束才会设置对应的按钮，及启用或禁用状态，请勿在此处触发按钮操作
         */
        public void OnCallRing(String CallingNo, String CalledNo, String OrgCalledNo, String CallData, String SerialID, int ServiceDirect, String CallID, String UserParam, String TaskID, String UserDn, String AgentDn, String AreaCode, String Filename, String networkInfo, String queueTime, String opAgentID);
        /**
         * 通知页面电话接通
         * 该接口回调结束才会设置对应的按钮，及启用或禁用状态，请勿在此处触发按钮操作
         */
        public void OnCallConnectd(String UserNo, String AnswerTime, String SerialID, int ServiceDirect, String CallID, String UserParam, String TaskID);
        /**
         * 通知页面电话结束
         * 该接口回调结束才会设置对应的按钮，及启用或禁用状态，请勿在此处触发按钮操作
         */
        public void OnCallEnd(String CallID, String SerialID, int ServiceDirect, String UserNo, String BgnTime, String EndTime, String AgentAlertTime, String UserAlertTime, String FileName, String Directory, int DisconnectType, String UserParam, String TaskID, String serverName, String networkInfo);
        /**
         * 通知页面按钮发生改变
         */
        public void OnReportBtnStatus(String status);
        public void OnDebugEvent(String currentTime, String tagName, String message);
    }

    /**
     * Creates the controller lazily on first use and returns the same object until destroy clears
     * it.
     */
    public static final VccBarCtrl instance()
    {
        if(instance == null)
        {
            instance = new VccBarCtrl();

        }
        return instance;
    }
    /**
     * Uninitialises the core before dropping the reference, so the next instance() call builds a
     * fresh controller on top of whatever VccBarCenter.getInstance() then returns; does nothing
     * when no controller exists.
     */
    public static synchronized void destroy()
    {
        if(instance == null) {
            return;
        }
        instance.GetMethodCollection().UnInitial();
        instance = null;
    }

    private static VccBarCtrl instance;
    public VccBarCtrl()
    {
        _agentControl = VccBarCenter.getInstance();
    }
    public  IAttribute GetAttributeCollection()
    {
        return _IAttributes;
    }
    public  IMethod GetMethodCollection()
    {
        return _IMethods;
    }

    /**
     * Only forwards the listener; nothing here stores it.
     */
    public void SetVccBarEventEntrence(IEvent notify)
    {
        _agentControl.SetEventEntrance(notify);
    }

    /**
     * Plain pass-through to the fields of the core's _agentInfo with no checks, so a null or
     * out-of-range value is stored as given; only the two trace-flag pairs go through core methods
     * instead.
     */
    public class IAttribute
    {
        public void setAgentID(String strNewValue)
        {
            _agentControl._agentInfo._agentID = strNewValue;
        }
        public String getAgentID()
        {
            return _agentControl._agentInfo._agentID ;
        }

        public void setVccID(String strNewValue)
        {
            _agentControl._agentInfo._vccId = strNewValue;
        }
        public String getVccID()
        {
            return _agentControl._agentInfo._vccId;
        }

        public void setPassWord(String strNewValue)
        {
            _agentControl._agentInfo._password = strNewValue;
        }
        public String getPassWord()
        {
            return _agentControl._agentInfo._password ;
        }

        public void setDn(String strNewValue)
        {
            _agentControl._agentInfo._dn = strNewValue;
        }
        public String getDn()
        {
            return _agentControl._agentInfo._dn;
        }

        public void setMainIP(String strNewValue)
        {
            _agentControl._agentInfo._mainIP = strNewValue;
        }
        public String getMainIP()
        {
            return _agentControl._agentInfo._mainIP;
        }

        public void setBackIP(String strNewValue)
        {
            _agentControl._agentInfo._backIP = strNewValue;
        }
        public String getBackIP()
        {
            return _agentControl._agentInfo._backIP;
        }

        public void setMainPortID(int nNewValue)
        {
            _agentControl._agentInfo._mainPort = nNewValue;
        }
        public int  getMainPortID()
        {
            return _agentControl._agentInfo._mainPort;
        }

        public void setBackPortID(int nNewValue)
        {
            _agentControl._agentInfo._backPort = nNewValue;
        }
        public int  getBackPort()
        {
            return _agentControl._agentInfo._backPort;
        }

        public void setPhoneType(int nNewValue)
        {
            _agentControl._agentInfo._phoneType = nNewValue ;
        }
        public int getPhoneType()
        {
            return _agentControl._agentInfo._phoneType;
        }

        public String getSipServerIP( )
        {
            return _agentControl._agentInfo._sipServer;
        }

        public void setSipServerIP(String strNewValue)
        {
            _agentControl._agentInfo._sipServer = strNewValue;
        }

        public String getSipPassWord( )
        {
            return _agentControl._agentInfo._sipPassword;
        }

        public void setSipPassWord(String strNewValue)
        {
            _agentControl._agentInfo._sipPassword = strNewValue;
        }

        public void setSipServerPort(int nNewValue)
        {
            _agentControl._agentInfo._sipPort  = nNewValue;
        }

        public int getSipServerPort()
        {
            return _agentControl._agentInfo._sipPort ;
        }

        public String getTaskId()
        {
            return _agentControl._agentInfo._taskId;
        }
         public void setTaskId(String strValue)
        {
            _agentControl._agentInfo._taskId = strValue;
        }

        public void setAutoAnswer(int nNewValue)
        {
            _agentControl._agentInfo._autoAnswer = nNewValue;
        }
        public int getAutoAnswer( )
        {
            return _agentControl._agentInfo._autoAnswer;
        }

        public String getMainURL()
        {
            return _agentControl._agentInfo._mainURL;
        }


        public void setMainURL(String strValue)
        {
            _agentControl._agentInfo._mainURL = strValue;
        }

        /**
         * Routed through core setters and getters rather than _agentInfo, so the core itself holds
         * the trace level.
         */
        public void setAcpTraceFlag(int traceLevel)
        {
             _agentControl.SetTraceFlag( traceLevel) ;
        }
        public int  getAcpTraceFlag()
        {
            return _agentControl.GetTraceFlag( );
        }

        public void setSipTraceFlag(int Level)
        {
            _agentControl.SetSipTrace( Level);
        }

        public int getSipTraceFlag()
        {
            return _agentControl.GetSipTrace();
        }

        public int getLogFileEnable()
        {
            return _agentControl._agentInfo._enableFileLog;
        }
        public void setLogFileEnable(int nNewValue)
        {
            _agentControl._agentInfo._enableFileLog = nNewValue;
        }

        public int getTransMode()
        {
            return _agentControl._agentInfo._socketMode;
        }
        public void setTransMode(int nNewValue)
        {
            _agentControl._agentInfo._socketMode = nNewValue;
        }
    }

    /**
     * Action surface for the host: apart from Initial, GetBtnStatus and GetVersion, each method
     * passes its arguments to the core call of the same purpose and returns that call's result
     * unchanged.
     */
    public class IMethod
    {
        /**
         * Takes one of two paths: if the service already exists, it sets the context and returns
         * the core's own Initial result; otherwise it starts the service and defers core
         * initialisation to OnServiceComplete.
         */
        public int Initial(Context context)
        {
            if (VccBarService.getInstance() == null )
            {
                // The Handler binds to the calling thread's Looper, so the deferred initialisation
                // later runs on this same thread; calling from a thread without a Looper makes
                // this constructor throw.
                _mHandler = new Handler();
                // Starting is asynchronous: VccBarService.getInstance() stays null until the
                // system constructs the service, which is why a polling thread follows.
                Intent startIntent = new Intent(Intent.ACTION_MAIN).setClass(context, VccBarService.class);
                context.startService(startIntent);
                _mThread = new ServiceStartThread();
                _mThread.start();
                // The caller gets 0 here before the core has run Initial; the deferred result is
                // dropped in OnServiceComplete, so a failure there is not reported through this
                // return value.
                return VccBarCtrl_Success;

            }
            // The context must be set before the core initialises, the same order
            // OnServiceComplete keeps.
            VccBarPublic.instance().SetContext(VccBarService.getInstance());
            return _agentControl.Initial();
        }
        public int SerialBtn(String showIDS ,String hiddenIDS)
        {
            return _agentControl.SerialBtn(showIDS,hiddenIDS);
        }

        /**
         * Read straight from _agentInfo rather than through a core method.
         */
        public String GetBtnStatus()
        {
            return  _agentControl._agentInfo.GetBtnIds();
        }
        public int UnInitial()
        {
            return _agentControl.UnInitial();
        }

        public String GetVersion()
        {
            // Fixed string; it does not come from the core.
            return "1.0.0.2.180727";
        }

        public int GetCoreStatus()
        {
            return _agentControl.GetCoreStatus();
        }

        public int SetIdle()
        {
            return _agentControl.SetIdle();
        }

        public int SetBusy(int subStatus)
        {
            return _agentControl.SetBusy(subStatus);
        }

        public int SetWrapUp()
        {
            return _agentControl.SetWrapUp();
        }

        public int SetCTICalloutTask(String TastNum)
        {
            return _agentControl.SetCTICalloutTask(TastNum);
        }

        public String GetCTICalloutTask()
        {
            return _agentControl.GetCTICalloutTask();
        }
        public String GetCallData(String destAgentID)
        {
            return _agentControl.GetCallData(destAgentID);
        }

        public int SetCallData(String destAgentID, String calldata)
        {
            return _agentControl.SetCallData(destAgentID, calldata);
        }

        public String GetTransfer()
        {
            return _agentControl.GetTransfer();
        }
        public int SetTransfer(String forwardDeviceID, int forwardState, int answerType)
        {
            return _agentControl.SetTransfer( forwardDeviceID,forwardState,answerType);
        }

        public String GetCallID()
        {
            return _agentControl.GetCallID();
        }
        public String GetCallInfo()
        {
            return _agentControl.GetCallInfo();
        }



        public int SetTransparentParameter(String transparentParam)
        {
            return _agentControl.SetTransparentParameter(transparentParam);
        }

        public int GetAgentStatus()
        {
            return _agentControl.GetAgentStatus();
        }

        public int  GetAgentSubBusyStatus()
        {
            return _agentControl.GetAgentSubBusyStatus();
        }
        public String GetBusySubStatus()
        {
            return _agentControl.GetBusySubStatus();
        }

        public int SetDisplayNumber(String destNum)
        {
            return _agentControl.SetDisplayNumber(destNum);
        }

        public String GetDisplayNumber()
        {
            return _agentControl.GetDisplayNumber();
        }

        public int SetActiveService(String ServiceNum)
        {
            return _agentControl.SetActiveService(ServiceNum);
        }

        public String GetActiveService( )
        {
            return _agentControl.GetActiveService();
        }

        public String GetExitCause( )
        {
            return _agentControl.GetExitCause();
        }

        public int SetForwardNumber(String Num, int State)
        {
            return _agentControl.SetForwardNumber(Num, State);
        }

        public String GetForwardNumber( )
        {
            return _agentControl.GetForwardNumber();
        }

        /**
         * Maps to the core's CallOutSide, not a method named MakeCall.
         */
        public int MakeCall(String DestNum, int serviceDirect, String taskID, String transParentParam, String phoneID)
        {
            return _agentControl.CallOutSide(DestNum, serviceDirect, taskID, transParentParam, phoneID);
        }

        /**
         * Calls another agent by ID, where MakeCall dials a number; both pass direction, task ID
         * and transparent parameter through unchanged.
         */
        public int CallIn(String DestAgentID, int serviceDirect, String taskID, String transParentParam)
        {
            return _agentControl.CallIn( DestAgentID, serviceDirect, taskID, transParentParam);

        }
        public int TransferOut(int lTransferType, String DestNum)
        {
            return _agentControl.TransferOut( lTransferType,DestNum);
        }

        public int Hold()
        {
            return _agentControl.Hold();
        }
        public int RetrieveHold()
        {
            return _agentControl.RetrieveHold();
        }

        public int Disconnect(int callType)
        {
            return _agentControl.Disconnect(callType);
        }

        public int Answer()
        {
            return _agentControl.Answer();
        }

        public int  Consult(int lConsultType, String ConsultNum)
        {
            return _agentControl.Consult(lConsultType,ConsultNum);
        }
        public int Transfer()
        {
            return _agentControl.Transfer();
        }
        public int Conference()
        {
            return _agentControl.Conference();
        }
        public int  SendDTMF(String TapKey)
        {
            return _agentControl.SendDTMF(TapKey);
        }

        public int  Bridge(String IVRNum, int bEndCall)
        {
            return _agentControl.Bridge(IVRNum,bEndCall);
        }

        public int  Mute(int flag)
        {
            return _agentControl.Mute( flag);
        }

        public int  ReleaseThirdOne(int retrieveCall)
        {
            return _agentControl.ReleaseThirdOne(retrieveCall);
        }

        public int FroceReset()
        {

            return _agentControl.FroceReset();
        }

    }

    /**
     * Package-private and run only through the Handler posted by ServiceStartThread, on the thread
     * that called Initial; it repeats the immediate path of Initial but ignores the core's return
     * value.
     */
    void OnServiceComplete()
    {
        VccBarPublic.instance().SetContext(VccBarService.getInstance());
        _agentControl.Initial();
    }
    /**
     * Waits for the system to construct the service by checking the static reference every 30 ms;
     * if the service appears after about 100 ms, the loop checks roughly four times before going
     * on.
     */
    private class ServiceStartThread extends Thread
    {
        public void run()
        {
            while (VccBarService.getInstance() == null)
            {
                try
                {
                    sleep(30);
                }
                catch (InterruptedException e)
                {
                    // An interrupt ends the thread with an exception before anything is posted, so
                    // OnServiceComplete never runs and the core stays uninitialised.
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }
            // Service started now ... continue initialization
            _mHandler.post(
                new Runnable()
                {
                    public void run()
                    {
                        OnServiceComplete();
                    }
                }
            );
            // Drops the controller's reference to this finished thread; nothing else reads
            // _mThread.
            _mThread = null;

        }
    }
    /**
     * Both fields are set only on the deferred path of Initial and stay null when the service was
     * already running.
     */
    private ServiceStartThread _mThread;
    private Handler _mHandler;

}
