package com.baidu;

import android.content.Context;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.PhraseInfo;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.R;

public final class MaintenanceTask extends BackgroundTask {
    private Context context;
    
    public MaintenanceTask(Context c) {
        super(null, 0);
        context = c.getApplicationContext();
    }
    
    /**
     * Periodic upkeep: a one-time cppatch import, then a contact rebuild when the last one is 30
     * or more days old.
     */
    protected final void execute() {
        AppState.cycleCount--;
        
        boolean deskMode = PrefConfig.cpIdx > 0;
        if (deskMode && AppState.prefs.getFlag(1838)) {
            // Cleared before importing, so the patch is applied at most once even if the import
            // fails.
            AppState.prefs.setFlag(1838, false);
            String[] cpPhrases = SysFileManager.read(context, "cppatch");
            PhraseInfo pi;
            if (cpPhrases != null) {
                pi = new com.baidu.input.pub.PhraseInfo();
                // The array holds code/word pairs, so its length must be even.
                for (int i = 0; i < cpPhrases.length; i += 2) {
                    pi.code = cpPhrases[i];
                    pi.word = cpPhrases[i + 1];
                    AppState.core.editPhrase(pi, (byte) 4);
                }
        
                synchronized (AppState.core) {
                    AppState.core.PlFlush();
                }
            }
        }
        
        AppState.prefs.setData(1702, 1);
        
        boolean needSync = AppState.prefs.getFlag(2439);
        
        if (needSync && PrefConfig.switchFlags[2]) {
            long lastRebuildStamp = AppState.prefs.toLong((short) 1826);
            long interval = System.currentTimeMillis() - lastRebuildStamp;
            // 30 days
            if (interval >= 2592000000L) {
                // Flag 1890 makes the importing notice show only once.
                if (!AppState.prefs.getFlag(1890)) {
                    AppState.prefs.setFlag(1890, true);
                    NotifyThread notifyThread = new NotifyThread(context, context
                            .getString(R.string.importing_contacts));
                    notifyThread.start();
                }
                ValidationTask validationTask = new ValidationTask(null, (byte) 0,
                        context, false);
                // Called directly, so the rebuild runs on this thread, with no callback and no 511
                // ms delay.
                validationTask.execute();
            }
        }
        
        AppState.prefs.save(true);
    }
}
