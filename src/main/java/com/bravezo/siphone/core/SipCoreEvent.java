/*
 * Defines the callback interface for registration changes, call-state changes and messages, plus
 * two enum-like classes whose fixed instances carry an int code and a display name. Each class
 * adds its instances to a static Vector as they are constructed. fromInt maps a code back to its
 * instance by linear search over that Vector.
 */
package com.bravezo.siphone.core;

import java.util.Vector;

public interface SipCoreEvent {
	void onRegistrationStateChanged(RegistrationState state, String description);
	void onCallStateChanged(SipCoreCall call, CallState state, String description);
	void onMessage(int type, String description);

    class RegistrationState
    {
        /**
         * Must stay declared above the constants: static fields initialize in textual order, and
         * each constructor adds to this Vector, so moving it below them would leave it null while
         * they are built.
         */
        private static Vector <RegistrationState> values = new Vector<RegistrationState>();
        private RegistrationState(int value, String stringValue)
        {
            mValue = value; 
            values.addElement(this);
            mStringValue = stringValue;
        }
        /**
         * Scans the instances in declaration order and returns the one with a matching code; an
         * unknown code such as 7 throws RuntimeException rather than returning null.
         */
        public static RegistrationState fromInt(int value)
        {
            for(int i =0 ;i<values.size();i++)
            {
                RegistrationState state = values.elementAt(i);
                if(state.mValue==value)
                    return state;
            }
            throw new RuntimeException("state not found ["+value+"]");
        }
        public static RegistrationState RegistrationNone	      = new RegistrationState(0,"RegistrationNone");
        public static RegistrationState RegistrationProgress 	  = new RegistrationState(1,"RegistrationProgress");
        public static RegistrationState RegistrationOk 		      = new RegistrationState(2,"RegistrationOk");
        public static RegistrationState RegistrationCleared       = new RegistrationState(3,"RegistrationCleared");
        public static RegistrationState RegistrationFailed        = new RegistrationState(4,"RegistrationFailed");

        public String toString()
        {
            return mStringValue;
        }
        private final String mStringValue;
        private final int mValue;
        
    }
    
    class CallState
    {
        /**
         * Same ordering rule as in RegistrationState: this must stay above the constants that add
         * themselves to it.
         */
        private static Vector <CallState> values = new Vector<CallState>();
        
        private CallState(int value,String stringValue)
        {
            mValue = value; 
            values.addElement(this);
            mStringValue = stringValue;
        }
        /**
         * Codes 0 to 19 are each used once, so any match is unique; 20 or a negative value throws.
         */
        public static CallState fromInt(int value)
        {
            for(int i =0 ;i<values.size();i++)
            {
                CallState state = values.elementAt(i);
                if(state.mValue==value)
                    return state;
            }
            throw new RuntimeException("state not found ["+value+"]");
        }
        /**
         * Gives the numeric code, the inverse of fromInt.
         */
        public final int value()
        {
            return mValue;
        }
        public static final CallState Idle 					   = new CallState(0,"Idle");
        public static final CallState IncomingReceived 		   = new CallState(1,"IncomingReceived");
        public static final CallState OutgoingInit 			   = new CallState(2,"OutgoingInit");
        public static final CallState OutgoingProgress 		   = new CallState(3,"OutgoingProgress");
        public static final CallState OutgoingRinging 		   = new CallState(4,"OutgoingRinging");
        public static final CallState OutgoingEarlyMedia 	   = new CallState(5,"OutgoingEarlyMedia");
        public static final CallState Connected 			   = new CallState(6,"Connected");
        public static final CallState StreamsRunning 		   = new CallState(7,"StreamsRunning");
        public static final CallState Pausing 				   = new CallState(8,"Pausing");
        public static final CallState Paused 				   = new CallState(9,"Paused");
        public static final CallState Resuming 				   = new CallState(10,"Resuming");
        public static final CallState Refered 				   = new CallState(11,"Refered");
        public static final CallState Error 				   = new CallState(12,"Error");
        public static final CallState CallEnd 				   = new CallState(13,"CallEnd");
        public static final CallState PausedByRemote 		   = new CallState(14,"PausedByRemote");
   
        /**
         * From here on the display names drop the Call prefix, so CallUpdatedByRemote.toString()
         * gives "UpdatedByRemote"; code that compares names must use these strings.
         */
        public static final CallState CallUpdatedByRemote 	   = new CallState(15,"UpdatedByRemote");
        public static final CallState CallIncomingEarlyMedia   = new CallState(16,"IncomingEarlyMedia");
        public static final CallState CallUpdating 			   = new CallState(17,"Updating");
        public static final CallState CallReleased 			   = new CallState(18,"Released");
        public static final CallState Message 				   = new CallState(19,"Message");
        

        public String toString()
        {
            return mStringValue;
        }
        
        private final String mStringValue;
        private final int mValue;
    }
}
