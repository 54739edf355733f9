/*
 * Mutable public-field record pairing a call state with a registration state, with -1 codes and
 * empty strings as defaults.
 */
package com.bravezo.siphone.core;

public class SipCoreCall
{
    public SipCoreEvent.CallState callState = SipCoreEvent.CallState.Idle;
    public String sNum = "";
    public String sCurID = "";
    public int nCode = -1;
    public String sDescription = "";
    
    public SipCoreEvent.RegistrationState regState = SipCoreEvent.RegistrationState.RegistrationNone;
    public int regCode = -1;
}
