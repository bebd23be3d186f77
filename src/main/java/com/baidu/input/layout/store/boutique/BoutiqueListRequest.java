/*
 * Requests a page of the boutique list by appending the page number to a base URL, e.g. page 3
 * becomes the base followed by "3".
 */
package com.baidu.input.layout.store.boutique;

import com.baidu.NetLinkHandler;
import com.baidu.input.network.INetListener;
import com.baidu.input.pub.AppStrings;

public class BoutiqueListRequest extends NetLinkHandler
{

	public BoutiqueListRequest(INetListener listener, int pageNumber)
	{
		super(listener);
		strUrl = AppStrings.urls[67] + pageNumber;
	}
}
