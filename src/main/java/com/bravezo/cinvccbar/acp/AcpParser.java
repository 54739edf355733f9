/*
 * Turns one XML message text into a filled ACPEvent_t. ParseMsg loads the text into an AcpXml
 * document, copies the header fields, classifies the body as request, response or event, and maps
 * the body name to a numeric code. It then runs a per-code branch that copies the needed elements
 * and attributes into the event. The name-to-code table lives in two static lists that Init builds
 * once; every instance and the static lookups GetAcpMessageType and GetAcpMessageName share it.
 * The Build helpers all read the document held in _xml, so their results only reflect a message
 * after ParseMsg has loaded it.
 */
package com.bravezo.cinvccbar.acp;

import com.bravezo.cinvccbar.acp.AcpEnumVector.EventClass;
import com.bravezo.cinvccbar.acp.AcpEnumVector.EventType;

import java.util.ArrayList;
import java.util.List;

public class AcpParser
{
    /**
     * Message names, kept in step with _arrCmdIndex: position i in one list pairs with position i
     * in the other. Both lists are static, so they are filled once and shared by all parsers. A
     * new entry has to be appended to both lists together, or every later pairing shifts by one.
     */
    static List<String> _arrCmd = new ArrayList<String>();
    /**
     * Numeric codes, paired by position with _arrCmd. Codes 1 to 60 go with the request and
     * confirmation names, then the table jumps to 80 and runs to 169 for the later names. Codes 61
     * to 79 are never produced. Every lookup scans from the start and stops at the first match, so
     * a repeated name or code would hide the later entry.
     */
    static List<Integer> _arrCmdIndex = new ArrayList<Integer>();

    /**
     * Holds the document loaded by the latest ParseMsg call. Every Build helper queries it, so
     * they always read the message that was loaded last.
     */
    private AcpXml _xml = null;

    public AcpParser()
    {
        // Each parser gets its own document object, while Init only fills the shared table on its
        // first effective call.
        _xml = new AcpXml();
        Init();
    }

    public static void Init()
    {
        // This size check lets Init run many times without harm. The constructor and both static
        // lookups call it on every use, and without the guard each call would append another copy
        // of every entry.
        if (_arrCmd.size() > 0)
            return;

        // Each pair below is a name followed by its code. For example, "heartBeat" sits at
        // position 0 with code 1, so a body named heartBeat parses to event type 1.
        _arrCmd.add("heartBeat");
        _arrCmdIndex.add(1);
        _arrCmd.add("Initial");
        _arrCmdIndex.add(2);
        _arrCmd.add("SignIn");
        _arrCmdIndex.add(3);
        _arrCmd.add("SignOut");
        _arrCmdIndex.add(4);
        _arrCmd.add("SetBusy");
        _arrCmdIndex.add(5);
        _arrCmd.add("SetIdle");
        _arrCmdIndex.add(6);
        _arrCmd.add("AgentReport");
        _arrCmdIndex.add(7);
        _arrCmd.add("SetAgentAutoEnterIdle");
        _arrCmdIndex.add(8);
        _arrCmd.add("AgentEnterIdle");
        _arrCmdIndex.add(9);
        _arrCmd.add("SetWrapUp");
        _arrCmdIndex.add(10);
        _arrCmd.add("ForceIdle");
        _arrCmdIndex.add(11);
        _arrCmd.add("ForceBusy");
        _arrCmdIndex.add(12);
        _arrCmd.add("ForceOut");
        _arrCmdIndex.add(13);
        _arrCmd.add("Lock");
        _arrCmdIndex.add(14);
        _arrCmd.add("UnLock");
        _arrCmdIndex.add(15);
        _arrCmd.add("ReleaseCall");
        _arrCmdIndex.add(16);
        _arrCmd.add("ReleaseCallByCallID");
        _arrCmdIndex.add(17);
        _arrCmd.add("SendDTMF");
        _arrCmdIndex.add(18);
        _arrCmd.add("CallInside");
        _arrCmdIndex.add(19);
        _arrCmd.add("Consultation");
        _arrCmdIndex.add(20);
        _arrCmd.add("CallOutside");
        _arrCmdIndex.add(21);
        _arrCmd.add("SingleStepTransfer");
        _arrCmdIndex.add(22);
        _arrCmd.add("Transfer");
        _arrCmdIndex.add(23);
        _arrCmd.add("SetTransfer");
        _arrCmdIndex.add(24);
        _arrCmd.add("Hold");
        _arrCmdIndex.add(25);
        _arrCmd.add("RetrieveHold");
        _arrCmdIndex.add(26);

        _arrCmd.add("Conference");
        _arrCmdIndex.add(27);

        _arrCmd.add("Alternate");
        _arrCmdIndex.add(28);
        _arrCmd.add("DoReplyMultimeAndHangUpCall");
        _arrCmdIndex.add(29);

        _arrCmd.add("Listen");
        _arrCmdIndex.add(30);
        _arrCmd.add("Help");
        _arrCmdIndex.add(31);
        _arrCmd.add("Intercept");
        _arrCmdIndex.add(32);
        _arrCmd.add("Insert");
        _arrCmdIndex.add(33);

        _arrCmd.add("StopInsert");
        _arrCmdIndex.add(34);
        _arrCmd.add("BeginRecord");
        _arrCmdIndex.add(35);
        _arrCmd.add("StopRecord");
        _arrCmdIndex.add(36);

        _arrCmd.add("BeginPlay");
        _arrCmdIndex.add(37);
        _arrCmd.add("StopPlay");
        _arrCmdIndex.add(38);

        _arrCmd.add("BeginCollect");
        _arrCmdIndex.add(39);
        _arrCmd.add("StopCollect");
        _arrCmdIndex.add(40);

        _arrCmd.add("Bridge");
        _arrCmdIndex.add(41);
        _arrCmd.add("SMMsgReq");
        _arrCmdIndex.add(42);
        _arrCmd.add("Answer");
        _arrCmdIndex.add(43);
        _arrCmd.add("Mute");
        _arrCmdIndex.add(44);
        _arrCmd.add("SetCallData");
        _arrCmdIndex.add(45);
        _arrCmd.add("GetCallData");
        _arrCmdIndex.add(46);

        _arrCmd.add("QueryTotalQueueWaitNum");
        _arrCmdIndex.add(47);
        _arrCmd.add("QueryQueueWaitNum");
        _arrCmdIndex.add(48);
        _arrCmd.add("QueryAgentStatus");
        _arrCmdIndex.add(49);
        _arrCmd.add("GetAccessNo");
        _arrCmdIndex.add(50);
        _arrCmd.add("QueryAgentCallInfo");
        _arrCmdIndex.add(51);

        _arrCmd.add("SetCTIParam");
        _arrCmdIndex.add(52);
        _arrCmd.add("GetCTIParam");
        _arrCmdIndex.add(53);
        _arrCmd.add("GetCTITime");
        _arrCmdIndex.add(54);
        _arrCmd.add("QuerySpAgentList");
        _arrCmdIndex.add(55);

        _arrCmd.add("ChangeCallQueue");
        _arrCmdIndex.add(56);
        _arrCmd.add("AgentReconnect");
        _arrCmdIndex.add(57);

        _arrCmd.add("WorkReport");
        _arrCmdIndex.add(58);
        _arrCmd.add("SendWeiboMsg");
        _arrCmdIndex.add(59);
        _arrCmd.add("SendMessage");
        _arrCmdIndex.add(60);

        // Codes resume at 80 here. Because 61 to 79 have no name, GetAcpMessageName returns an
        // empty string for them.
        _arrCmd.add("OnOrigated");
        _arrCmdIndex.add(80);
        _arrCmd.add("OnAnswerRequest");
        _arrCmdIndex.add(81);
        _arrCmd.add("OnAnswerSuccess");
        _arrCmdIndex.add(82);
        _arrCmd.add("OnAnswerFailure");
        _arrCmdIndex.add(83);
        _arrCmd.add("OnUserHangupBeforeResponse");
        _arrCmdIndex.add(84);
        _arrCmd.add("OnRequestRelease");
        _arrCmdIndex.add(85);
        _arrCmd.add("OnReleaseSuccess");
        _arrCmdIndex.add(86);
        _arrCmd.add("OnReleaseFailure");
        _arrCmdIndex.add(87);
        _arrCmd.add("OnLongNoAnswer");
        _arrCmdIndex.add(88);

        _arrCmd.add("OnConsultationBack");
        _arrCmdIndex.add(89);
        _arrCmd.add("OnConsultationSuccess");
        _arrCmdIndex.add(90);
        _arrCmd.add("OnConsultationFailure");
        _arrCmdIndex.add(91);
        _arrCmd.add("OnTransSuccess");
        _arrCmdIndex.add(92);
        _arrCmd.add("OnTransFailure");
        _arrCmdIndex.add(93);
        _arrCmd.add("OnTransferred");
        _arrCmdIndex.add(94);
        _arrCmd.add("OnReturnFromIVR");
        _arrCmdIndex.add(95);
        _arrCmd.add("OnReturnFromPhone");
        _arrCmdIndex.add(96);
        _arrCmd.add("OnBridgeSuccess");
        _arrCmdIndex.add(97);
        _arrCmd.add("OnBridgeFailure");
        _arrCmdIndex.add(98);

        _arrCmd.add("OnBeginSendDTMFSuccess");
        _arrCmdIndex.add(99);
        _arrCmd.add("OnBeginSendDTMFFailure");
        _arrCmdIndex.add(100);
        _arrCmd.add("OnStopSendDTMFSuccess");
        _arrCmdIndex.add(101);
        _arrCmd.add("OnStopSendDTMFFailure");
        _arrCmdIndex.add(102);

        _arrCmd.add("OnSingleTransferSuccess");
        _arrCmdIndex.add(103);
        _arrCmd.add("OnSingleTransferFailure");
        _arrCmdIndex.add(104);
        _arrCmd.add("OnCallInsideSuccess");
        _arrCmdIndex.add(105);
        _arrCmd.add("OnCallInsideFailure");
        _arrCmdIndex.add(106);
        _arrCmd.add("OnCallInsideSuccTalk");
        _arrCmdIndex.add(107);
        _arrCmd.add("OnCallOutsideSuccess");
        _arrCmdIndex.add(108);
        _arrCmd.add("OnCallOutsideFailure");
        _arrCmdIndex.add(109);
        _arrCmd.add("OnCallOutsideSuccTalk");
        _arrCmdIndex.add(110);
        _arrCmd.add("OnHoldSuccess");
        _arrCmdIndex.add(111);
        _arrCmd.add("OnHoldFailure");
        _arrCmdIndex.add(112);
        _arrCmd.add("OnRetrieveHoldSuccess");
        _arrCmdIndex.add(113);
        _arrCmd.add("OnRetrieveHoldFailure");
        _arrCmdIndex.add(114);

        _arrCmd.add("OnHoldCallRelease");
        _arrCmdIndex.add(115);

        _arrCmd.add("OnConferenceSuccess");
        _arrCmdIndex.add(116);
        _arrCmd.add("OnConferenceFailure");
        _arrCmdIndex.add(117);
        _arrCmd.add("OnConferenceSucTalk");
        _arrCmdIndex.add(118);
        _arrCmd.add("OnHangupCallInConf");
        _arrCmdIndex.add(119);

        _arrCmd.add("OnAlternateSuccess");
        _arrCmdIndex.add(120);
        _arrCmd.add("OnAlternated");
        _arrCmdIndex.add(121);
        _arrCmd.add("OnAlternateFailure");
        _arrCmdIndex.add(122);

        _arrCmd.add("OnListenSuccess");
        _arrCmdIndex.add(123);
        _arrCmd.add("OnListenFailure");
        _arrCmdIndex.add(124);
        _arrCmd.add("OnHelpSuccess");
        _arrCmdIndex.add(125);
        _arrCmd.add("OnHelpFailure");
        _arrCmdIndex.add(126);
        _arrCmd.add("OnInsertSuccess");
        _arrCmdIndex.add(127);
        _arrCmd.add("OnInsertFailure");
        _arrCmdIndex.add(128);
        _arrCmd.add("OnStopInsertSuccess");
        _arrCmdIndex.add(129);
        _arrCmd.add("OnStopInsertFailure");
        _arrCmdIndex.add(130);
        _arrCmd.add("OnInterceptSuccess");

        // The pairing holds across the blank line above, so "OnInterceptSuccess" gets 131.
        _arrCmdIndex.add(131);
        _arrCmd.add("OnInterceptFailure");
        _arrCmdIndex.add(132);
        _arrCmd.add("OnForceIdleSuccess");
        _arrCmdIndex.add(133);
        _arrCmd.add("OnForceIdleFailure");
        _arrCmdIndex.add(134);
        _arrCmd.add("OnForceBusySuccess");
        _arrCmdIndex.add(135);
        _arrCmd.add("OnForceBusyFailure");
        _arrCmdIndex.add(136);
        _arrCmd.add("OnForceOutSuccess");
        _arrCmdIndex.add(137);
        _arrCmd.add("OnForceOutFailure");
        _arrCmdIndex.add(138);

        _arrCmd.add("OnBeginRecordSuccess");
        _arrCmdIndex.add(139);
        _arrCmd.add("OnBeginRecordFailure");
        _arrCmdIndex.add(140);
        _arrCmd.add("OnStopRecordSuccess");
        _arrCmdIndex.add(141);
        _arrCmd.add("OnStopRecordFailure");
        _arrCmdIndex.add(142);

        _arrCmd.add("OnForceIdle");
        _arrCmdIndex.add(143);
        _arrCmd.add("OnForceBusy");
        _arrCmdIndex.add(144);
        _arrCmd.add("OnForceOut");
        _arrCmdIndex.add(145);
        _arrCmd.add("OnSignOuted");
        _arrCmdIndex.add(146);
        _arrCmd.add("OnSystemIdle");
        _arrCmdIndex.add(147);
        _arrCmd.add("OnLocked");
        _arrCmdIndex.add(148);
        _arrCmd.add("OnUnLocked");
        _arrCmdIndex.add(149);
        _arrCmd.add("OnForceRelease");
        _arrCmdIndex.add(150);
        _arrCmd.add("OnAgentAllBusy");
        _arrCmdIndex.add(151);
        _arrCmd.add("OnIntercepted");
        _arrCmdIndex.add(152);
        _arrCmd.add("OnInserted");
        _arrCmdIndex.add(153);

        _arrCmd.add("OnStopListenSuccess");
        _arrCmdIndex.add(154);
        _arrCmd.add("OnStopListenFailure");
        _arrCmdIndex.add(155);
        _arrCmd.add("OnListened");
        _arrCmdIndex.add(156);

        _arrCmd.add("OnBeginPlaySuccess");
        _arrCmdIndex.add(157);
        _arrCmd.add("OnBeginPlayFailure");
        _arrCmdIndex.add(158);
        _arrCmd.add("OnStopPlaySuccess");
        _arrCmdIndex.add(159);
        _arrCmd.add("OnStopPlayFailure");
        _arrCmdIndex.add(160);

        _arrCmd.add("OnBeginCollectSuccess");
        _arrCmdIndex.add(161);
        _arrCmd.add("OnBeginCollectFailure");
        _arrCmdIndex.add(162);
        _arrCmd.add("OnStopCollectSuccess");
        _arrCmdIndex.add(163);
        // Names are compared with equals, which is case-sensitive. A message must carry exactly
        // this spelling, lowercase c included, to receive code 164.
        _arrCmd.add("OnStopcollectFailure");
        _arrCmdIndex.add(164);

        _arrCmd.add("GetLog");
        _arrCmdIndex.add(165);

        _arrCmd.add("OnCallQueueQuery");
        _arrCmdIndex.add(166);
        _arrCmd.add("OnQueueReport");
        _arrCmdIndex.add(167);

        _arrCmd.add("OnSystemMessage");
        _arrCmdIndex.add(168);

        _arrCmd.add("OnRecvWeiboMsg");
        _arrCmdIndex.add(169);
    }

    /**
     * Returns true when the text loads, has a header/sessionID element, and has a body type of
     * request, response or event. Values are written into msg as they are read, so a false result
     * can leave msg partly filled. A body name that is not in the table still returns true, with
     * only the header, class and name set.
     */
    public boolean ParseMsg(ACPEvent_t msg, String xml)
    {
        try
        {

            // Loading replaces the document in _xml, and every query below depends on it happening
            // first. A failed load returns before msg is touched.
            if (_xml.load(xml) == false)
                return false;

            // A message without a sessionID element is rejected before any field of msg changes.
            if (_xml.queryNode("header/sessionID") == null)
                return false;

            AcpXml.WSXmlNode node = null;
            msg.head.sessionID = _xml.queryNodeValue("header/sessionID");
            msg.head.serialID = _xml.queryNodeValue("header/serialID");
            msg.head.timeStamp = _xml.queryNodeValue("header/timeStamp");

            String temp = "";
            // serviceID is optional. If the element is absent, serviceID and direction keep
            // whatever values msg already held. Empty element text stores 0, and an empty
            // direction attribute stores -1; in both cases StringToInt is not called.
            node = _xml.queryNode("header/serviceID");
            if (node != null)
            {
                temp = node._node._value;
                if (temp.equals(""))
                    msg.head.serviceID = 0;
                else
                    msg.head.serviceID = AcpPublic.StringToInt(temp);

                temp = node.GetAttributeValue("direction");
                if (temp.equals(""))
                    msg.head.direction = -1;
                else
                    msg.head.direction = AcpPublic.StringToInt(temp);
            }

            // The time attribute comes from the acpMessage element rather than the header, and it
            // is copied only when that element is found.
            node = _xml.queryNode("acpMessage");
            if (node != null)
            {
                msg.head.curtime = node.GetAttributeValue("time");
            }

            // The body node has no null check. If queryNode yields null, the GetAttributeValue
            // call below throws and the catch returns false.
            node = _xml.queryNode("body");

            // The class is decided before the name lookup. A type value other than the three
            // accepted ones ends the parse with false, even when the name is known.
            temp = node.GetAttributeValue("type");
            if (temp.equals("request"))
                msg.body.eventClass = EventClass.EC_REQUEST;
            else if (temp.equals("response"))
                msg.body.eventClass = EventClass.EC_RESPONSE;
            else if (temp.equals("event"))
                msg.body.eventClass = EventClass.EC_EVENT;
            else
                return false;


            temp = node.GetAttributeValue("name");
            // The raw name is stored before the lookup, so a message whose name is not in the
            // table still carries it.
            msg.body.eventTypeName = temp;

            // eventType stays ACP_UNKNOWN when no table entry matches. For example, "SetBusy" is
            // at position 4 and yields code 5, while a name missing from the table leaves
            // ACP_UNKNOWN.
            msg.body.eventType = EventType.ACP_UNKNOWN;
            for (int i = 0; i < _arrCmd.size(); i++)
            {
                if (temp.equals(_arrCmd.get(i)))
                {
                    msg.body.eventType = _arrCmdIndex.get(i);
                    break;
                }
            }

            // Each case label is an EventType constant compared with the code taken from the
            // table. A branch is reached only when the constant's value equals the code Init gave
            // that name, so a new message needs both a table entry and a case.
            switch (msg.body.eventType)
            {
                case EventType.ACP_HEART_BEAT:
                    break;
                // This confirmation takes ip, port, cause code and cause description from the
                // parameter element instead of body/cause. It never calls BuildGeneralConf, so the
                // agent fields stay as they were. There is no null check here, so a missing
                // parameter element ends in the catch with a false result.
                case EventType.ACP_Initial_CONF:
                    node = _xml.queryNode("body/parameter");
                    msg.body.datas[0] = node.GetAttributeValue("ip");
                    msg.body.datas[1] = node.GetAttributeValue("port");
                    msg.body.cause.code = node.GetAttributeValue("code");
                    msg.body.cause.desc = node.GetAttributeValue("desc");

                    break;
                case EventType.ACP_SignIn_CONF:
                {
                    // Agent and cause are filled first. The agentParam attributes then go into
                    // fixed datas slots 0 to 17, which readers take by index, so moving an
                    // attribute changes its meaning for every reader. If agentParam is absent,
                    // those slots keep their earlier contents.
                    BuildGeneralConf(msg);

                    node = _xml.queryNode("body/agentParam");
                    if (node != null)
                    {
                        msg.body.datas[0] = node.GetAttributeValue("idleStatus");
                        msg.body.datas[1] = node.GetAttributeValue("idleSubStatus");
                        msg.body.datas[2] = node.GetAttributeValue("groupID");

                        msg.body.datas[3] = node.GetAttributeValue("agentType");
                        msg.body.datas[4] = node.GetAttributeValue("locked");
                        msg.body.datas[5] = node.GetAttributeValue("allTimeRecord");
                        msg.body.datas[6] = node.GetAttributeValue("deviceType");

                        msg.body.datas[7] = node.GetAttributeValue("forwardID");
                        msg.body.datas[8] = node.GetAttributeValue("forwardState");
                        msg.body.datas[9] = node.GetAttributeValue("answerType");
                        msg.body.datas[10] = node.GetAttributeValue("ctiEvent");
                        msg.body.datas[11] = node.GetAttributeValue("av");
                        msg.body.datas[12] = node.GetAttributeValue("substatus");
                        msg.body.datas[13] = node.GetAttributeValue("loginmode");
                        msg.body.datas[14] = node.GetAttributeValue("autoStatusInteval");
                        msg.body.datas[15] = node.GetAttributeValue("autoAnswer");
                        msg.body.datas[16] = node.GetAttributeValue("ctiVersion");
                        msg.body.datas[17] = node.GetAttributeValue("exitCause");
                    }
                }

                break;

                // These confirmations are only read for their agent and cause elements, so they
                // share one branch.
                case EventType.ACP_SignOut_CONF:
                case EventType.ACP_SetBusy_CONF:
                case EventType.ACP_SetIdle_CONF:
                case EventType.ACP_AgentReport_CONF:
                case EventType.ACP_SetAgentAutoEnterIdle_CONF:
                case EventType.ACP_AgentEnterIdle_CONF:
                case EventType.ACP_SetWrapUp_CONF:
                case EventType.ACP_ForceIdle_CONF:
                case EventType.ACP_ForceBusy_CONF:
                case EventType.ACP_ForceOut_CONF:
                case EventType.ACP_Lock_CONF:
                case EventType.ACP_UnLock_CONF:
                case EventType.ACP_ReleaseCall_CONF:
                case EventType.ACP_ReleaseCallByCallID_CONF:
                case EventType.ACP_SendDTMF_CONF:
                case EventType.ACP_CallInside_CONF:
                case EventType.ACP_Consultation_CONF:
                case EventType.ACP_CallOutside_CONF:
                case EventType.ACP_SingleStepTransfer_CONF:
                case EventType.ACP_Transfer_CONF:
                case EventType.ACP_SetTransfer_CONF:
                case EventType.ACP_Hold_CONF:
                case EventType.ACP_RetrieveHold_CONF:
                case EventType.ACP_Conference_CONF:
                case EventType.ACP_Alternate_CONF:
                case EventType.ACP_DoReplyMultimeAndHangUpCall_CONF:
                case EventType.ACP_Listen_CONF:
                case EventType.ACP_Help_CONF:
                case EventType.ACP_Intercept_CONF:
                case EventType.ACP_Insert_CONF:
                case EventType.ACP_StopInsert_CONF:
                case EventType.ACP_BeginRecord_CONF:
                case EventType.ACP_StopRecord_CONF:
                case EventType.ACP_BeginPlay_CONF:
                case EventType.ACP_StopPlay_CONF:
                case EventType.ACP_BeginCollect_CONF:
                case EventType.ACP_StopCollect_CONF:
                case EventType.ACP_Bridge_CONF:
                case EventType.ACP_SMMsg_CONF:
                case EventType.ACP_Answer_CONF:
                case EventType.ACP_Mute_CONF:
                case EventType.ACP_SetCallData_CONF:
                case EventType.ACP_ChangeCallQueue_CONF:
                case EventType.ACP_WorkReport_CONF:
                case EventType.ACP_SendWeiboMsg_CONF:
                case EventType.ACP_SendMessage_CONF:
                {
                    BuildGeneralConf(msg);
                }
                break;

                // Unlike the other cases, this path starts at acpMessage.
                case EventType.ACP_SetCTIParam_CONF:
                case EventType.ACP_GetCTIParam_CONF:
                {
                    BuildGeneralConf(msg);

                    // When the parameter element exists, destAgentID, type and param go to slots
                    // 0, 1 and 2 after the agent and cause.
                    node = _xml.queryNode("acpMessage/body/parameter");
                    if (node != null)
                    {
                        msg.body.datas[0] = node.GetAttributeValue("destAgentID");
                        msg.body.datas[1] = node.GetAttributeValue("type");
                        msg.body.datas[2] = node.GetAttributeValue("param");
                    }
                }
                break;
                case EventType.ACP_AgentReconnect_CONF:
                {
                    BuildGeneralConf(msg);
                    // After agent and cause, one agentParam attribute is copied into slot 0. The
                    // attribute name must match the message text exactly.
                    node = _xml.queryNode("body/agentParam");
                    if (node != null)
                    {
                        msg.body.datas[0] = node.GetAttributeValue("ctiEvevt");
                    }
                }
                break;

                case EventType.ACP_OnOrigated:
                {
                    // Call info is added on top of agent and cause.
                    BuildGeneralConf(msg);
                    BuildCallinfo(msg);
                }
                break;
                case EventType.ACP_OnAnswerRequest:
                    // The answer request uses its own builder. That builder fills agent and call
                    // info but never calls BuildCauseInfo, so the cause fields are not read for
                    // this event.
                    BuildAnswerRequestEventReport(msg);

                    break;
                case EventType.ACP_OnAnswerSuccess:
                case EventType.ACP_OnTransferred:
                case EventType.ACP_OnConsultationSuccess:
                case EventType.ACP_OnBridgeSuccess:
                case EventType.ACP_OnCallInsideSuccTalk:
                case EventType.ACP_OnCallOutsideSuccTalk:
                case EventType.ACP_OnHoldSuccess:
                case EventType.ACP_OnRetrieveHoldSuccess:
                case EventType.ACP_OnConferenceSuccess:
                case EventType.ACP_OnConferenceSucTalk:
                case EventType.ACP_OnAlternateSuccess:
                case EventType.ACP_OnAlternated:
                case EventType.ACP_OnListenSuccess:
                case EventType.ACP_OnHelpSuccess:
                case EventType.ACP_OnInsertSuccess:
                case EventType.ACP_OnInterceptSuccess:
                case EventType.ACP_OnLocked:
                case EventType.ACP_OnUnLocked:
                case EventType.ACP_OnInserted:
                {
                    // These events read agent, cause and call info. BuildCallinfo runs
                    // BuildAgentInfo again, which rereads the same element and writes the same
                    // values.
                    BuildGeneralConf(msg);
                    BuildCallinfo(msg);
                    // Only the answer-success event also copies task, transparent-parameter and
                    // authority values. It stores them in slots 0 to 2, whereas the answer request
                    // stores the same three paths in slots 4 to 6.
                    if (msg.body.eventType == EventType.ACP_OnAnswerSuccess)
                    {
                        msg.body.datas[0] =  _xml.queryNodeValue("body/taskID");
                        msg.body.datas[1] =  _xml.queryNodeValue("body/transParentParamet");
                        msg.body.datas[2] =  _xml.queryNodeValue("body/authority");
                    }

                }
                break;

                case EventType.ACP_OnAnswerFailure:
                case EventType.ACP_OnReleaseFailure:
                case EventType.ACP_OnSingleTransferFailure:
                case EventType.ACP_OnCallInsideFailure:

                case EventType.ACP_OnCallOutsideFailure:
                case EventType.ACP_OnHoldFailure:
                case EventType.ACP_OnRetrieveHoldFailure:
                case EventType.ACP_OnConferenceFailure:
                case EventType.ACP_OnAlternateFailure:
                case EventType.ACP_OnInsertFailure:
                case EventType.ACP_OnStopInsertSuccess:
                case EventType.ACP_OnInterceptFailure:
                case EventType.ACP_OnForceBusyFailure:
                case EventType.ACP_OnForceOutFailure:
                case EventType.ACP_OnBeginRecordFailure:
                case EventType.ACP_OnStopRecordFailure:
                case EventType.ACP_OnIntercepted:
                case EventType.ACP_OnListenFailure:
                case EventType.ACP_OnHelpFailure:
                case EventType.ACP_OnTransFailure:
                case EventType.ACP_OnTransSuccess:
                case EventType.ACP_OnConsultationFailure:
                case EventType.ACP_OnLongNoAnswer:
                case EventType.ACP_OnBridgeFailure:
                case EventType.ACP_OnSingleTransferSuccess:
                case EventType.ACP_OnCallInsideSuccess:
                case EventType.ACP_OnCallOutsideSuccess:
                case EventType.ACP_OnStopInsertFailure:
                case EventType.ACP_OnStopRecordSuccess:
                case EventType.ACP_OnForceIdle:
                case EventType.ACP_OnForceIdleFailure:
                case EventType.ACP_OnSignOuted:
                case EventType.ACP_OnForceBusy:
                case EventType.ACP_OnForceOut:
                case EventType.ACP_OnForceBusySuccess:
                case EventType.ACP_OnForceIdleSuccess:
                case EventType.ACP_OnForceOutSuccess:
                case EventType.ACP_OnSystemIdle:
                case EventType.ACP_OnAgentAllBusy:
                case EventType.ACP_OnStopListenFailure:
                case EventType.ACP_OnForceRelease:
                case EventType.ACP_OnUserHangupBeforeResponse:
                case EventType.ACP_OnStopListenSuccess:
                case EventType.ACP_OnListened:
                {
                    // Events in this group have only agent and cause read. The grouping follows
                    // which elements are read, not the outcome, so OnTransSuccess and
                    // OnStopInsertSuccess sit alongside failures.
                    BuildGeneralConf(msg);
                }
                break;
                case EventType.ACP_OnHoldCallRelease:
                case EventType.ACP_OnRequestRelease:
                {
                    // These two events make the same reads as the group above.
                    BuildGeneralConf(msg);
                }
                break;
                case EventType.ACP_OnReturnFromPhone:
                case EventType.ACP_OnReturnFromIVR:
                case EventType.ACP_OnReleaseSuccess:
                case EventType.ACP_OnConsultationBack:
                {
                    BuildGeneralConf(msg);
                    BuildCallinfo(msg);
                    // These events also record the releasing device, but only when releaseDevice
                    // exists. The element text goes to slot 0 and its legID attribute to slot 1.
                    node = _xml.queryNode("body/releaseDevice");
                    if (node != null)
                    {
                        msg.body.datas[0] = node._node._value;
                        msg.body.datas[1] = node.GetAttributeValue("legID");
                    }
                }
                break;

                case EventType.ACP_OnBeginPlaySuccess:
                case EventType.ACP_OnBeginPlayFailure:
                case EventType.ACP_OnStopPlaySuccess:
                case EventType.ACP_OnStopPlayFailure:
                case EventType.ACP_OnBeginCollectSuccess:
                case EventType.ACP_OnBeginCollectFailure:
                case EventType.ACP_OnStopCollectSuccess:
                case EventType.ACP_OnStopcollectFailure:

                case EventType.ACP_OnBeginSendDTMFSuccess:
                case EventType.ACP_OnBeginSendDTMFFailure:
                case EventType.ACP_OnStopSendDTMFSuccess:
                case EventType.ACP_OnStopSendDTMFFailure:
                {
                    BuildGeneralConf(msg);
                    // Play, collect and DTMF results store a file name in slot 0, next to agent
                    // and cause.
                    msg.body.datas[0] = _xml.queryNodeValue("body/fileName");
                }
                break;
                case EventType.ACP_OnBeginRecordSuccess:
                {
                    // File name, server name and network info fill slots 0 to 2. BuildGeneralConf
                    // only writes the agent and cause fields, so calling it afterwards leaves
                    // these slots intact.
                    msg.body.datas[0] = _xml.queryNodeValue("body/fileName");
                    msg.body.datas[1] = _xml.queryNodeValue("body/serverName");
                    msg.body.datas[2] = _xml.queryNodeValue("body/networkInfo");
                    BuildGeneralConf(msg);
                }
                break;
                case EventType.ACP_OnCallQueueQuery:
                case EventType.ACP_OnQueueReport:
                case EventType.ACP_OnRecvWeiboMsg:

                    BuildGeneralConf(msg);
                    // The payload is kept as unparsed text. AcpPublic.SubStr receives the original
                    // xml string together with the texts "</cause>" and "</body>", instead of a
                    // query on the loaded document, and its result goes into slot 0 unchanged.
                    msg.body.datas[0] = AcpPublic.SubStr(xml, "</cause>", "</body>");
                    break;
                case EventType.ACP_OnSystemMessage:
                    BuildGeneralConf(msg);
                    // The element text and msgType go to slots 0 and 1. formatMessage and codeType
                    // are queried by paths without the body prefix. All four values are read only
                    // when systemMessage exists.
                    node = _xml.queryNode("body/systemMessage");
                    if (node != null)
                    {
                        msg.body.datas[0] = node._node._value;
                        msg.body.datas[1] = node.GetAttributeValue("msgType");
                        msg.body.datas[2] = _xml.queryNodeValue("formatMessage");
                        msg.body.datas[3] = _xml.queryNodeValue("codeType");
                    }
                    break;

                // A code with no matching case leaves the body with only header, class and name,
                // and the parse still returns true.
                default:
                    break;
            }
            return true;
        }
        catch (Exception e)
        {
            // Any runtime failure ends here as false, such as a null node being dereferenced or a
            // datas index out of range. Values already written into msg stay there.
            return false;
        }
    }

    /**
     * Like GetAcpMessageName, it calls Init, so the lookup works without a parser instance. Unknown
     * names return 0, because 0 is never a valid code.
     */
    public static int GetAcpMessageType(String strName)
    {
        Init();
        for (int i = 0; i < _arrCmd.size(); i++)
        {
            // For example, "SignIn" returns 3. A null strName would throw here, because equals is
            // called on it.
            if (strName.equals(_arrCmd.get(i)))
            {
                return _arrCmdIndex.get(i);
            }
        }

        return 0;
    }

    public static String GetAcpMessageName(int nType)
    {
        // Reverse lookup by code. For example, 80 gives "OnOrigated", while 0 or 70 give the empty
        // string.
        Init();
        for (int i = 0; i < _arrCmdIndex.size(); i++)
        {
            // The Integer taken from the list is unboxed against the int parameter, so this
            // compares values. A comparison between two Integer objects with == would compare
            // references instead.
            if (nType == _arrCmdIndex.get(i))
            {
                return _arrCmd.get(i);
            }
        }

        return "";
    }

    // Strips the "cinss10" prefix and the following separator character
    String GetSourceDevice(String deviceID)
    {
        String strTemp = deviceID;
        // Values shorter than 8 characters come back unchanged, including the bare "cinss10", so
        // substring(8) only runs when that position exists. For example, "cinss10-2001" (12
        // characters) has the prefix and becomes "2001", while "2001" is returned as is.
        if (strTemp.length() < 8)
            return strTemp;

        if (strTemp.substring(0, 7).equals("cinss10"))
            strTemp = strTemp.substring(8, strTemp.length());

        return strTemp;
    }

    void BuildAnswerRequestEventReport(ACPEvent_t msg)
    {
        AcpXml.WSXmlNode node;
        // The extra fields are copied only when an autoStatusInteval element exists. Its text goes
        // to slot 0 and its idleStatus and idleSubStatus attributes to slots 1 and 2. The other
        // body values fill slots 3 to 11 inside the same block, so without that element none of
        // the twelve slots is set.
        node = _xml.queryNode("body/autoStatusInteval");
        if (node != null)
        {
            msg.body.datas[0] = node._node._value;
            msg.body.datas[1] = node.GetAttributeValue("idleStatus");
            msg.body.datas[2] = node.GetAttributeValue("idleSubStatus");

            msg.body.datas[3] = _xml.queryNodeValue("body/alertingDevice");
            msg.body.datas[4] =  _xml.queryNodeValue("body/taskID");
            msg.body.datas[5] =  _xml.queryNodeValue("body/transParentParamet");
            msg.body.datas[6] =  _xml.queryNodeValue("body/authority");
            msg.body.datas[7] =  _xml.queryNodeValue("body/areaCode");
            msg.body.datas[8]= _xml.queryNodeValue("body/fileName");
            msg.body.datas[9]= _xml.queryNodeValue("body/networkInfo");
            msg.body.datas[10]= _xml.queryNodeValue("body/queueTime");
            msg.body.datas[11]= _xml.queryNodeValue("body/autoAnswer");

        }
        // Call info, and with it the agent fields, is filled whether or not the block above ran.
        BuildCallinfo(msg);
    }

    void BuildCallinfo(ACPEvent_t msg)
    {
        AcpXml.WSXmlNode node;
        // Agent info is read first because the first device entry below is built from the agent's
        // phoneStatus and deviceID.
        BuildAgentInfo(msg);

        node = _xml.queryNode("body/callinfo");
        if (node != null)
        {
            // Every callinfo attribute passes through GetSourceDevice, including callData and
            // opAgentID. Any value of 8 or more characters that starts with the prefix loses its
            // first eight characters.
            msg.body.callinfo.calledDevice = GetSourceDevice(node.GetAttributeValue("calledDevice"));
            msg.body.callinfo.orgCalledDevice = GetSourceDevice(node.GetAttributeValue("origCalledDevice"));
            msg.body.callinfo.callingDevice = GetSourceDevice(node.GetAttributeValue("callingDevice"));
            msg.body.callinfo.orgCallingDevice = GetSourceDevice(node.GetAttributeValue("origCallingDevice"));
            msg.body.callinfo.callBackDevice = GetSourceDevice(node.GetAttributeValue("callBackDevice"));
            msg.body.callinfo.callData = GetSourceDevice(node.GetAttributeValue("callData"));
            msg.body.callinfo.opAgentID = GetSourceDevice(node.GetAttributeValue("opAgentID"));

            // Clearing first stops a reused msg from accumulating devices from earlier messages.
            // Whenever callinfo exists, the list starts with the agent's own device, built with
            // the fixed leg value 4, and then gets one entry per device child in document order.
            msg.body.callinfo.device.clear();
            msg.body.callinfo.device.add(new ACPEvent_t.Device_t(msg.body.agent.phoneStatus, 4,  msg.body.agent.deviceID));

            // For example, two device children under callinfo give a list of three entries: the
            // agent's device followed by those two.
            List<AcpXml.WSXmlNode> arr = _xml.queryNodes("body/callinfo/device");
            for (int i = 0; i < arr.size(); i++)
            {
                AcpXml.WSXmlNode nd = arr.get(i);
                msg.body.callinfo.device.add(new ACPEvent_t.Device_t(AcpPublic.StringToInt(nd.GetAttributeValue("phonestatus")),
                        AcpPublic.StringToInt(nd.GetAttributeValue("legID")), nd.GetAttributeValue("deviceID")));
            }
        }
    }

    void BuildGeneralConf(ACPEvent_t msg)
    {
        // Agent and cause write separate fields, so their order does not change the result.
        // Neither helper clears anything when its element is missing.
        BuildAgentInfo(msg);
        BuildCauseInfo(msg);
    }

    // 根据指定节点构造Cause实体
    void BuildCauseInfo(ACPEvent_t msg)
    {
        AcpXml.WSXmlNode node;
        node = _xml.queryNode("body/cause");
        if (node != null)
        {
            // Code and description stay strings and are copied only when body/cause exists.
            // Otherwise msg keeps its earlier cause values.
            msg.body.cause.code = node.GetAttributeValue("code");
            msg.body.cause.desc = node.GetAttributeValue("desc");
        }
    }

    // 根据指定节点构造AgentInfo实体
    void BuildAgentInfo(ACPEvent_t msg)
    {
        AcpXml.WSXmlNode node;

        node = _xml.queryNode("body/agent");
        if (node != null)
        {
            // Identifiers stay strings, while status, phone status and master go through
            // StringToInt. When the agent element is absent, every agent field keeps its earlier
            // value, so a reused msg can show agent data from a previous message.
            msg.body.agent.vccID = node.GetAttributeValue("vccID");
            msg.body.agent.agentID = node.GetAttributeValue("agentID");
            msg.body.agent.deviceID = node.GetAttributeValue("deviceID");
            msg.body.agent.agentStatus = AcpPublic.StringToInt(node.GetAttributeValue("agentStatus"));
            msg.body.agent.phoneStatus = AcpPublic.StringToInt(node.GetAttributeValue("phoneStatus"));
            msg.body.agent.master = AcpPublic.StringToInt(node.GetAttributeValue("master"));
        }
    }
}
