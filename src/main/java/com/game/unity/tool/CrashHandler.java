/*
 * Installs itself as the process-wide uncaught-exception handler, keeping the previous one. On a
 * crash it builds the exception message followed by one stack frame per line, sends that text to
 * the Unity object, then hands the exception to the previous handler.
 */
package com.game.unity.tool;

import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class CrashHandler implements Thread.UncaughtExceptionHandler 
{
	private String TAG = getClass().getSimpleName();
	   // 单例模式下自身的实例  
	private static CrashHandler INSTANCE;  
	private Context mContext; 	
    private String DATA_ACCOUNT_ID; 

	private String SAVE_LOCAL_FILE_NAME= "erroLog.cr";
	private CrashHandler() {  
    }  

   
    /** 获取到系统默认处理异常的实现 */  
    private Thread.UncaughtExceptionHandler mDefaultHandler;  
  
    public static CrashHandler init(Context context) {  
    	Log.e("sendData", "init calling....");
        // Only the first call installs the handler; later calls return it and ignore their
        // context.
        if (INSTANCE == null) {  
            INSTANCE = new CrashHandler();  
            INSTANCE.initCrash(context);
        }  
        return INSTANCE;  
    }  
    
    public void initCrash(Context ctx) {
    	Log.e("sendData", "initCrash calling....");
        mContext = ctx;  
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();   
        Thread.setDefaultUncaughtExceptionHandler(this);  
    }
  
    /** 
     * 捕获异常时调用 
     */  
    @Override  
    public void uncaughtException(Thread thread, Throwable ex) {  
    	Log.e("sendData", "uncaughtException calling....");
        if (ex == null) {  
            Log.e(TAG, "异常捕获到数据为空，无法处理");
        } else {  
            // When no previous handler was saved, nothing is reported or forwarded.
            if (mDefaultHandler != null) {   
				ex.printStackTrace();
				StackTraceElement[] arrElements = ex.getStackTrace();
				StringBuilder sb = new StringBuilder();
				sb.append(ex.getMessage()+"\n");
				for(int i=0;i<arrElements.length;i++){
					sb.append(arrElements[i]+"\n");
				}
				// Sent before delegating, since the previous handler may end the process.
				UnityPlayer.UnitySendMessage(SDKMark.ObjectName, "onReceivedError",sb.toString());
                mDefaultHandler.uncaughtException(thread, ex);  
                return;  
            }
        }     
    } 
    
    public void setDATA_ACCOUNT_ID(String dATA_ACCOUNT_ID) {
		DATA_ACCOUNT_ID = dATA_ACCOUNT_ID;
	}
}
