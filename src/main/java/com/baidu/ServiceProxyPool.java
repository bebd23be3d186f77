/*
 * Assigns a numbered host service proxy class to each distinct plugin service class, through a
 * lazily created singleton. The map caches each assignment, so repeated lookups for one target
 * return the same proxy.
 */
package com.baidu;

import com.baidu.megapp.ma.MAIntentService;
import com.baidu.megapp.ma.MAService;

import java.util.HashMap;

public class ServiceProxyPool {

	private static ServiceProxyPool instance;	
	private HashMap classMap;
	private int intentServiceProxyCount = 0;
	private int serviceProxyCount = 0;
	
	private ServiceProxyPool() {
		classMap = new HashMap();
	}

	
	public static synchronized ServiceProxyPool getInstance() {
		if (instance == null) {
			instance = new ServiceProxyPool();
		}
		return instance;
	}


	/**
	 * MAIntentService targets get IntentServiceProxy1 to 10, and other MAService targets get
	 * ServiceProxy1 to 10, each with its own counter. For example, the third new MAService target
	 * gets ServiceProxy3. The eleventh of a kind throws. A class of neither kind leaves the name
	 * empty, so Class.forName fails.
	 */
	public Class getProxyClass(Class targetClass) throws Exception {
		Class proxyClass = (Class) classMap.get(targetClass);
		if (proxyClass == null) {
			String prefix = "";
			if (MAIntentService.class.isAssignableFrom(targetClass)) {
				if(intentServiceProxyCount == 10){
					throw new Exception("can not find service,Has started 10 Intentservice");
				}
				intentServiceProxyCount = intentServiceProxyCount + 1;
				prefix = "com.baidu.megapp.proxy.service.IntentServiceProxy";
				prefix += intentServiceProxyCount;
			} else if(MAService.class.isAssignableFrom(targetClass)){

				if(serviceProxyCount == 10){
					throw new Exception("can not find service,Has started 10 service");
				}
				serviceProxyCount = serviceProxyCount + 1;
				prefix = "com.baidu.megapp.proxy.service.ServiceProxy";
				prefix += serviceProxyCount;
			}			
			proxyClass = Class.forName(prefix);
			classMap.put(targetClass, proxyClass);
		}
		return proxyClass;
	}
}
