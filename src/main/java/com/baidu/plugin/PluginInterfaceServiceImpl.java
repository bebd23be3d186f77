/*
 * Turns a plugin install request into DownloadParams and starts an ApkDownloadTask, and passes
 * plugin notifications on as text committed to the input controller.
 */
package com.baidu.plugin;

import com.baidu.DownloadParams;
import com.baidu.ApkDownloadTask;
import com.baidu.input.pub.AppState;

class PluginInterfaceServiceImpl extends PluginInterfaceServiceStub
{
  final PluginInterfaceService service;
  
  PluginInterfaceServiceImpl(PluginInterfaceService paramPluginInterfaceService)
  {
    service = paramPluginInterfaceService;
  }
  
  public void installPlugin(String paramString1, String paramString2, String paramString3, int paramInt, String paramString4, byte paramByte)
  {
    DownloadParams localDownloadParams = new DownloadParams();
    localDownloadParams.path = paramString2;
    localDownloadParams.url = paramString1;
    localDownloadParams.md5 = paramString3;
    localDownloadParams.size = paramInt;
    localDownloadParams.cacheKey = paramString4;
    // A relative path with mode 0 is placed under AppState.sysFilePath. If any segment is "..",
    // for example "a/../b", nothing is downloaded.
    if ((!paramString2.startsWith("//")) && (paramByte == 0)) {
        if (hasParentSegment(paramString2))
            return;
        localDownloadParams.path = (AppState.sysFilePath + paramString2);
    }
    new ApkDownloadTask(service, localDownloadParams, paramByte).startDownload();
  }
  
  private static boolean hasParentSegment(String path)
  {
    // Splits on both forward and back slashes, so "a\\..\\b" is rejected as well.
    for (String segment : path.split("[/\\\\]")) {
      if ("..".equals(segment))
        return true;
    }
    return false;
  }
  
  public void notifyPlugin(String extraType, byte extraType2)
  {
    // Text is committed only when both the service and its controller exist; otherwise the call
    // does nothing.
    if (AppState.imeService != null && AppState.imeService.inputController != null)
      AppState.imeService.inputController.commitString(extraType);
  }
}
