/*
 * Reports the device's serving cell and network operator codes through the telephony system
 * service fetched once in the constructor. Cell id and area are read from the current cell
 * location, taking the GSM cid and lac or the CDMA base station id and network id, while MCC and
 * MNC are parsed from the operator string. Each getter returns 0 when there is no service, no
 * location or no parsable operator, or when the location is neither GSM nor CDMA.
 */
package com.baidu.input.pub;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

/**
 * 基站信息
 */
public class BaseStationInfo{
    // 电话管理器类
    private TelephonyManager telephonyManager = null;
    
    /**
     * With a null context the manager stays null, so every getter falls back to 0.
     */
    public BaseStationInfo(Context context) {
		if(context != null) {
			telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
    }

    /**
     * 获取基站ID
     */
    public int getCid() {
    	if(telephonyManager != null) {
    		CellLocation cellLocation = telephonyManager.getCellLocation();
    		if(cellLocation != null) {
	    		if(cellLocation instanceof GsmCellLocation) {
	    			return ((GsmCellLocation)cellLocation).getCid();
	    		}
			    // On CDMA the base station id is returned as the cell id.
			    if(cellLocation instanceof CdmaCellLocation) {
			    	return ((CdmaCellLocation)cellLocation).getBaseStationId();
			    }	
    		}
    	}
    	return 0;
    }

    /**
     * 获取lac
     */
    public int getLac(){
    	if(telephonyManager != null) {
        	CellLocation cellLocation = telephonyManager.getCellLocation();
    		if(cellLocation != null) {
	    		if(cellLocation instanceof GsmCellLocation) {
	    			return ((GsmCellLocation)cellLocation).getLac();
	    		}   		
			    if(cellLocation instanceof CdmaCellLocation) {   
			    	return ((CdmaCellLocation)cellLocation).getNetworkId(); 
			    } 	
    		}
    	}
    	return 0;
    }
    
    /**
     * 获取 Mobile Country Code（网络运营商代码的前3位）
     */
	public int getMcc() {
		int mcc = 0;
		if(telephonyManager != null) {
			String operator = telephonyManager.getNetworkOperator();
			if (operator != null && operator.length() >= 3) {
				try {
					// For operator "46000" this yields 460; a non-numeric prefix throws and mcc
					// stays 0.
					mcc = Integer.valueOf(operator.substring(0, 3));
				} catch (Exception e) {
				}
			}
		}
		return mcc;
	}
	
    /**
     * 获取 Mobile Network Code（网络运营商代码第3位之后的部分）
     */
	public int getMnc() {
		int mnc = 0;
		if(telephonyManager != null) {
			String operator = telephonyManager.getNetworkOperator();
			if (operator != null && operator.length() >= 5) {
				try {
					// Needs at least five characters; "310260" gives 260, and "46000" gives 0 from
					// "00".
					mnc = Integer.valueOf(operator.substring(3));
				} catch (Exception e) {
				}
			}
		}
		return mnc;
	}
}
