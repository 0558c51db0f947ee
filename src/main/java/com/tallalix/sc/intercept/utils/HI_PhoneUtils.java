/*
 * Ends or answers the current call through hidden telephony interfaces. endCall tries the "phone"
 * binder service, then "phone2" when that fails and the service exists, then endCallCase2.
 * endCallCase2 looks for an endCall method on the telephony service object's class chain and falls
 * back to endCallCase3, which gets ITelephony through TelephonyManager's getITelephony. Each step
 * catches and logs its own exceptions, so a failure shows up as false and the next step runs.
 */
package com.tallalix.sc.intercept.utils;

import android.content.Context;
import android.os.ServiceManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public class HI_PhoneUtils {

    static String TAG = HI_PhoneUtils.class.getSimpleName();

    //通过ITelephony.aidl方式来挂断电话
    public static boolean endCallCase3(Context mCtx){
        TelephonyManager telMag = (TelephonyManager)mCtx.getSystemService(Context.TELEPHONY_SERVICE);
        Class<TelephonyManager> c = TelephonyManager.class;
        boolean isEndCallOk = false;
        
        try {
        	HI_Utils.Logd(TAG+" try endCallCase3 ---start");
            // getITelephony is looked up on TelephonyManager itself and made accessible, since it
            // is not part of the public API.
            Method mthGetITelephony = c.getDeclaredMethod(
                    "getITelephony", (Class[])null);
                mthGetITelephony.setAccessible(true);
                ITelephony iTel = (ITelephony)mthGetITelephony.invoke(telMag,
                        (Object[])null);
                // The reflective result is cast to Boolean, so a null result throws inside the try
                // and leaves isEndCallOk false.
                isEndCallOk = (Boolean) iTel.getClass().getMethod("endCall").invoke(iTel);
            
            HI_Utils.Logd(TAG+" try endCallCase3 ---end ");
        } catch (Exception e) {
        	HI_Utils.Loge(TAG+" try endCallCase3 ---err "+e.toString());
        }
        
        return isEndCallOk;
    }
	
	//第二种解法
    public static boolean endCallCase2(Context mCtx){
    	Object obj = mCtx.getSystemService(Context.TELEPHONY_SERVICE);//="phone"
    	Method myMethod=null;
    	Class<?> mClass = obj.getClass();
    	
    	//遍历类及其父类,找到挂断方法
    	while(mClass!=Object.class)
    	{
    		try{
    			myMethod=mClass.getDeclaredMethod("endCall");
    			break;
    		}catch(Exception e){
    			mClass = mClass.getSuperclass(); 
    		}
    	}
    	// With no hang-up method found the result stays false, and endCallCase3 is tried.
    	boolean isEndCallOk = false;
    	
    	try {
    		HI_Utils.Logd(TAG+" 2try endCallCase2 ---start endCallMethod = "+myMethod);
			if(myMethod!=null){
				// The result goes through String.valueOf, so a null or non-Boolean return becomes
				// "null" or other text and parses as false instead of throwing.
				isEndCallOk = Boolean.valueOf(String.valueOf(myMethod.invoke(obj)));
	        }
			HI_Utils.Logd(TAG+" 2try endCallCase2 ---end ----isEndCallOk = "+isEndCallOk);
		} catch (Exception e) {
			HI_Utils.Loge(TAG+" 2try endCallCase2 ---err "+e.toString());
			isEndCallOk = false;
		}
    	
    	if(!isEndCallOk){
    		isEndCallOk = endCallCase3(mCtx);
    	}
    	
    	return isEndCallOk;
    }


    /** 
     * 挂断电话
     *
     * @param mCtx
     */
    public static boolean endCall(Context mCtx){

        // asInterface returns null for a null binder, in which case the call below throws and the
        // exception is caught.
        ITelephony phoneService = ITelephony.Stub.asInterface(ServiceManager.getService(Context.TELEPHONY_SERVICE));
        // A second telephony service name, for a second SIM; it is only tried when the first
        // attempt did not succeed.
        ITelephony phone2Service = ITelephony.Stub.asInterface(ServiceManager.getService(Context.TELEPHONY_SERVICE + "2"));
        boolean isEndCallOk = false;

        try { 
            HI_Utils.Logd(TAG + " endCall 11 ");
            isEndCallOk = (Boolean) phoneService.getClass().getMethod("endCall").invoke(phoneService);
            HI_Utils.Logd(TAG + " endCall 11 isEndCallOk=" + isEndCallOk);
        } catch (Exception e) {
            HI_Utils.Loge(TAG+" endCall try phone endcall ---err "+e.toString());
        }
        if(!isEndCallOk && phone2Service != null){
            try {
                HI_Utils.Logd(TAG + " endCall 22 ");
                isEndCallOk = (Boolean) phone2Service.getClass().getMethod("endCall").invoke(phone2Service);
                HI_Utils.Loge(TAG + " endCall 22 isEndCallOk=" + isEndCallOk);  
            } catch (Exception e) {
                HI_Utils.Loge(TAG+" endCall try phone2 endcall ---err "+e.toString());
            }
        }

        if(!isEndCallOk){
            HI_Utils.Logd(TAG + " endCallCase2 ");
            isEndCallOk = endCallCase2(mCtx);
            HI_Utils.Logd(TAG + " endCallCase2 isEndCallOk=" + isEndCallOk);  
        }

        return isEndCallOk;
    }

    /**
     * 接听电话
     * @param mCtx
     */
    public static void answerCall(Context mCtx){
        // Uses the same getITelephony route as endCallCase3. It has no result, and a failure is
        // only logged.
        TelephonyManager telMag = (TelephonyManager)mCtx.getSystemService(Context.TELEPHONY_SERVICE);
        Class<TelephonyManager> c = TelephonyManager.class;
       
        try {
            HI_Utils.Logd(TAG + " try answerCall ---start");
            Method mthGetITelephony = c.getDeclaredMethod(
                    "getITelephony", (Class[])null);
            mthGetITelephony.setAccessible(true);
            ITelephony iTel = (ITelephony)mthGetITelephony.invoke(telMag,
                    (Object[])null);
                   iTel.getClass().getMethod("answerRingingCall").invoke(iTel);
        
            HI_Utils.Logd(TAG+" try answerCall ---end");
        } catch (Exception e) {
            HI_Utils.Loge(TAG+" try answerCall ---err "+e.toString());
        }
    }
    
    

}
