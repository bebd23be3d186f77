/*
 * Keeps one process-wide manager that holds the application context and the default Bluetooth
 * adapter, and forwards start and stop to a SCO controller chosen once during construction. The
 * adapter is always fetched on the main thread. If the constructor already runs there, it fetches
 * it directly; otherwise it posts an AdapterInitTask to the main looper and blocks until that task
 * sets done. HeadsetScoController is picked only on Honeycomb or later when the
 * bdspeech.sco.controller property reads headset; otherwise DefaultScoController is used.
 */
package com.baidu.voicerecognition.android;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * 这个类负责管理蓝牙耳机
 * 
 * 根据安卓版本和配置选择不同的SCO控制方式
 * 
 */
public class BluetoothScoManager {
    Context mContext;

    BluetoothAdapter mBluetoothAdapter;
    
    
    private ScoController scoController;
    
    private static BluetoothScoManager instance;

    private BluetoothScoManager(Context context){
        // The static singleton keeps the application context rather than the caller's, because it
        // outlives whichever component first asked for it.
        mContext = context.getApplicationContext();
        Thread thread = Thread.currentThread();
        if(thread == Looper.getMainLooper().getThread()){
        	mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }else{
            Looper looper = Looper.getMainLooper();
            Handler handler = new Handler(looper);
            AdapterInitTask task = new AdapterInitTask(this);
            handler.post(task);
            // done is rechecked after each wait, under the task's lock so its notify can't come
            // between the check and the wait. An interrupt only prints and keeps looping.
            synchronized(task){
            	while(!task.done){
            		try {
						task.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
            	}
            }
        }
        
        // The property falls back to audioManager when unset, so without configuration
        // DefaultScoController is chosen.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && "headset".equals(PropertyUtil.get("bdspeech.sco.controller", "audioManager"))){
        	scoController = new HeadsetScoController(this);
        } else {
        	scoController = new DefaultScoController(this);
        }
        
    }
    
    /**
     * Synchronized so that concurrent first calls build only one instance; the context of every
     * later call is ignored.
     */
    public static synchronized BluetoothScoManager getInstance(Context cxt){
    	if(instance == null){
    		instance = new BluetoothScoManager(cxt);
    	}
    	return instance;
    }

    public void start() {
    	scoController.start();
    }

    public void stop() {
    	scoController.stop();
    }
    	
}
