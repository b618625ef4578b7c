/*
 * Process-wide uncaught-exception handler: prints the stack trace, finishes the activity passed at
 * construction, then ends the process with exit status 2.
 */
package cn.ixbenix.instrument.blue.operator;

import android.app.Activity;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    
    private Activity activity;
    
    public CrashHandler(Activity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        activity.finish();
        System.exit(2);
    }
}
