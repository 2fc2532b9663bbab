/*
 * Catches any exception that no other code catches, writes it to a timestamped log under
 * Loocha/log on external storage, shows an error toast and then ends the process. The single
 * shared instance takes effect only through init, which must run before a crash because it sets
 * the context and saves the previous default handler. In debug builds, or when storage is
 * unavailable, the crash is passed to that previous handler instead.
 */
package com.teltano.loochadroid.campuscloud;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CampusCrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;
    private static CampusCrashHandler instance;
    private Context appContext;

    private CampusCrashHandler(){}
    public static CampusCrashHandler getInstance(){
        if(instance == null){
            instance = new CampusCrashHandler();
        }
        return instance;
    }
    
    
    public void init(Context context) {
        appContext = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
    	try {
            if (!FileUtils.isStorageAvailable(true) || appContext.getResources().getBoolean(R.bool.is_debug)) {
                defaultHandler.uncaughtException(thread, ex);
                return;
            }
            long timeMillis = System.currentTimeMillis();
            SimpleDateFormat outputdate = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String filePath = Environment.getExternalStorageDirectory().toString() + "/Loocha/log";
            filePath = filePath + File.separator + outputdate.format(new Date(timeMillis)) + "_campus_error.log";
            
            AppLogger.debug("filePath", filePath);
            if(FileUtils.writeCrashLog(appContext, filePath, ex)){
            }
            
            AppHelper.showToastWithType(appContext.getString(R.string.application_error), Toast.LENGTH_SHORT, 1);
            // The pause gives the toast time to appear before the process is killed.
            Thread.sleep(2000);
        }catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally{
            ex.printStackTrace();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }
    
}
