/*
 * Maps an activity class to the class of its proxy. The class is first reduced to the known MA
 * base type it extends, and that base type is then looked up in a fixed table of proxy class names
 * and loaded by name. The table is filled once in a static block, and the single shared instance
 * is created lazily under a lock. Each lookup also updates a use count in a static map.
 */
package com.baidu;

import com.baidu.megapp.ma.MAActivity;
import com.baidu.megapp.ma.MADialogActivity;
import com.baidu.megapp.ma.MAFragmentActivity;
import com.baidu.megapp.ma.MAListActivity;
import com.baidu.megapp.ma.MAPreferenceActivity;
import com.baidu.megapp.ma.MATabActivity;
import com.baidu.megapp.proxy.activity.ActivityProxy;
import com.baidu.megapp.proxy.activity.DialogActivityProxy;
import com.baidu.megapp.proxy.activity.FragmentActivityProxy;
import com.baidu.megapp.proxy.activity.TabActivityProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * 负责解析Activity代理的完整类名。
 */
public class MegaActivityMapper {
    private static MegaActivityMapper instance;
    /**
     * Six entries; two are given as literal names, so those two classes are first resolved when a
     * lookup loads them.
     */
    private static final Map<Class, String> proxyNames = new HashMap<Class, String>();
    private static final Map proxyUseCounts = new HashMap();

    static {
        proxyNames.put(MAActivity.class, ActivityProxy.class.getName());
        proxyNames.put(MAFragmentActivity.class, FragmentActivityProxy.class.getName());
        proxyNames.put(MAListActivity.class, "com.baidu.megapp.proxy.activity.ListActivityProxy");
        proxyNames.put(MAPreferenceActivity.class, "com.baidu.megapp.proxy.activity.PreferenceActivityProxy");
        proxyNames.put(MATabActivity.class, TabActivityProxy.class.getName());
        proxyNames.put(MADialogActivity.class, DialogActivityProxy.class.getName());
    }

    /**
     * 根据正在launch的Activity，计算其父类，得到其代理父类
     * 
     * @param clazz
     * @return Clazz Activity父类，MAActivity或其子类
     */
    private Class resolveBaseType(final Class clazz) {
        // The first matching test wins, and a class that matches none still maps to MAActivity, so
        // the table lookup below always finds a name.
        if (MAFragmentActivity.class.isAssignableFrom(clazz)) {
            return MAFragmentActivity.class;
        } else if (MAPreferenceActivity.class.isAssignableFrom(clazz)) {
            return MAPreferenceActivity.class;
        } else if (MAListActivity.class.isAssignableFrom(clazz)) {
            return MAListActivity.class;
        } else if (MATabActivity.class.isAssignableFrom(clazz)) {
            return MATabActivity.class;
        } else if (MADialogActivity.class.isAssignableFrom(clazz)) {
            return MADialogActivity.class;
        } else if (MAActivity.class.isAssignableFrom(clazz)) {
            return MAActivity.class;
        } else {
            return MAActivity.class;
        }
    }

    /**
     * 私有构造函数，阻止实例化。
     */
    private MegaActivityMapper() {

    }

    /**
     * 获取当前类实例。
     */
    public static synchronized MegaActivityMapper getInstance() {
        // The method is synchronized on the class, so two threads cannot each create an instance.
        if (instance == null) {
            instance = new MegaActivityMapper();
        }
        return instance;
    }

    /**
     * 使用类加载器加载Activity代理类对象
     * 
     * @param clazz 正在launching的Activity
     * @return clazz的代理
     */
    public Class getProxyClass(Class clazz) {

        Class baseType = resolveBaseType(clazz);

        // The count is read under the base type but stored under the launched class; e.g. for a
        // subclass of MAListActivity it reads MAListActivity's entry and writes the subclass's
        // entry.
        Integer count = (Integer) proxyUseCounts.get(baseType);
        if (count == null) {
            count = Integer.valueOf(0);
        }
        count = Integer.valueOf(count.intValue() + 1);
        proxyUseCounts.put(clazz, count);

        // When loading the proxy class fails, the exception is caught and null is returned, so
        // callers must handle a null proxy.
        String proxyClassName = (String) proxyNames.get(baseType);
        Class proxy = null;
        try {
            // Only Exceptions are caught; Errors raised while loading or linking the class
            // propagate to the caller.
            proxy = Class.forName(proxyClassName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return proxy;
    }

}
