/*
 * Keeps the explorer's server-driven settings in an ExplorerConfig, backed by the private
 * SharedPreferences file explorer_sp: a fingerprint, search, suggest and stat URLs, two URL
 * patterns and two JavaScript snippets. loadSettings fills a config from stored values, using
 * built-in defaults. parseSettings overwrites fields from a server JSON reply. saveSettings writes
 * the non-empty fields back under the same short keys the loader reads, so key names must stay
 * identical in both methods or saved values are never read back.
 */
package com.baidu.browser.explorer.frame;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.android.appswitchsdk.utils.BdLog;
import com.baidu.browser.explorer.net.ExplorerConfig;
import com.baidu.input.pub.AppStrings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsStore {
    /**
     * Writes into the given out object and needs it non-null, otherwise nothing happens. With a
     * context, each field takes its stored value or the default. Without a context, the same
     * defaults are set directly.
     */
    public static ExplorerConfig loadSettings(Context ctx, ExplorerConfig out) {
        if (ctx != null && out != null) {
            // Mode 0 is Context.MODE_PRIVATE. If sp were null no field would be set.
            SharedPreferences sp = ctx.getSharedPreferences("explorer_sp", 0);
            if (sp != null) {

                // Until a server fingerprint has been saved, the default dataver=3 is read back.
                out.setFingerprint(sp.getString("fingerprint", "dataver=3"));
                // Server-based defaults are built from AppStrings.serverBase, so they follow
                // whatever that base holds.
                out.setSearchUrl(sp.getString("sea_u", AppStrings.serverBase + "s|||tn=bmbadr|||sz@1320_480|||osname@mobilebrowser|||bd_page_type=1|||ctv@1"));
                out.setSuggestUrl(sp.getString("sug_u", AppStrings.serverBase + "sug/rich?wiseonly=1&wd="));
                out.setStatUrl(sp.getString("sta_u", AppStrings.serverBase + "stat/rec.php"));
                out.setNoPattern(sp.getString("no_pattern", "^.*search.example.*appui=alaxs.*$"));                
                // The default page script checks for video elements and, if any exist, emits a
                // console.debug message carrying a fixed marker. If the page's console lacks
                // debug, it briefly deletes window.console to pick up the object underneath, then
                // puts the page's object back.
                out.setFindVideoJs(sp.getString("fi_vi_js", "javascript:isFoundVideo(); function isFoundVideo(){" 
                    + "    var video = document.getElementsByTagName(\"video\");"
                    + "    if (video != null && video.length > 0) {"
                    + "      var console = window.console;"
                    + "      if(console){"
                    + "       \tif(!console.debug){"
                    + "      \t  var temp = window.console;"
                    + "     \t  delete window.console;"
                    + "     \t  console = window.console;"
                    + "     \t  window.console = temp;"
                    + "      \t}"
                    + "         console.debug(\"Explorer_JSI-isFoundVideo:true\");"
                    + "      }"
                    + "    }"
                    + "  }"));                 
                // The default click script attaches an onclick to every element with the classes
                // button-general marginTop9. Each handler calls window.prompt with a fixed marker
                // string.
                out.setClickVideoJs(sp.getString("cl_vi_js", "javascript:onClickWiseVideoButton(); function onClickWiseVideoButton(){"
                    + "    var videoButtons = document.getElementsByClassName(\"button-general marginTop9\");"
                    + "    if (videoButtons != null){"                     
                    + "    \t\tfor (var i = 0; i < videoButtons.length; i++) {"
                    + "    \t\t  videoButtons[i].onclick=function (){"
                    + "             window.prompt(\"Explorer_JSI-onClickWiseVideoButton\");"
                    + "           }"
                    + "    \t\t}"
                    + "     }"
                    + "   }"));                                    
                out.setSearchPattern(sp.getString("bd_sea_pa", "^http://m.search.example/.*app_box_txt.*$|^http://wap.search.example/s.*$"));
            }
        } else if (out != null) {
            out.setFingerprint("dataver=3");
            out.setSearchUrl(AppStrings.serverBase + "s|||tn=bmbadr|||sz@1320_480|||osname@mobilebrowser|||bd_page_type=1|||ctv@1");
            out.setSuggestUrl(AppStrings.serverBase + "sug/rich?wiseonly=1&wd=");
            out.setStatUrl(AppStrings.serverBase + "stat/rec.php");
            out.setNoPattern("^.*search.example.*appui=alaxs.*$");
            out.setFindVideoJs("javascript:isFoundVideo(); function isFoundVideo(){" 
                + "    var video = document.getElementsByTagName(\"video\");"
                + "    if (video != null && video.length > 0) {"
                + "      var console = window.console;"
                + "      if(console){"
                + "       \tif(!console.debug){"
                + "      \t  var temp = window.console;"
                + "     \t  delete window.console;"
                + "     \t  console = window.console;"
                + "     \t  window.console = temp;"
                + "      \t}"
                + "         console.debug(\"Explorer_JSI-isFoundVideo:true\");"
                + "      }"
                + "    }"
                + "  }");               
            out.setClickVideoJs("javascript:onClickWiseVideoButton(); function onClickWiseVideoButton(){"
                + "    var videoButtons = document.getElementsByClassName(\"button-general marginTop9\");"
                + "    if (videoButtons != null){"                     
                + "    \t\tfor (var i = 0; i < videoButtons.length; i++) {"
                + "    \t\t  videoButtons[i].onclick=function (){"
                + "             window.prompt(\"Explorer_JSI-onClickWiseVideoButton\");"
                + "           }"
                + "    \t\t}"
                + "     }"
                + "   }"); 
            
            out.setSearchPattern("^http://m.search.example/.*app_box_txt.*$|^http://wap.search.example/s.*$");
        }
        
        return null;
    }

    /**
     * The expected shape is
     * {"data":{"sys_sdk_api":{"fingerprint":...,"data":[{"id":n,"api":"..."}]}}}. Nothing changes
     * on empty input, a null out, a missing level, or an empty list. The fingerprint is applied
     * only together with a non-empty list, and it is then null if absent.
     */
    public static void parseSettings(String settings, ExplorerConfig out) {
        if (!TextUtils.isEmpty(settings) && out != null) {
            JSONArray array = null;
            String fingerprint = null;
            try {
                JSONObject jsonObject = new JSONObject(settings);
                if (jsonObject != null && jsonObject.has("data")) {
                    jsonObject = jsonObject.getJSONObject("data");
                    if (jsonObject != null && jsonObject.has("sys_sdk_api")) {
                        jsonObject = jsonObject.getJSONObject("sys_sdk_api");
                        // This skips a data value that is empty or whose string form is "null", as
                        // a JSON null is. Any other non-array value makes getJSONArray throw; the
                        // throw is caught below before any field is set.
                        if (jsonObject != null && jsonObject.has("data") &&
                                !TextUtils.isEmpty(jsonObject.getString("data")) &&
                                !jsonObject.getString("data").equals("null")) {
                            array = jsonObject.getJSONArray("data");
                        }

                        if (jsonObject != null && jsonObject.has("fingerprint")) {
                            fingerprint = jsonObject.getString("fingerprint");
                        }
                    }
                }

                if (array != null && array.length() != 0) {

                    out.setFingerprint(fingerprint);

                    String cachedSea = "";
                    final int length = array.length();
                    for (int i=0; i<length; ++i) {
                        JSONObject object = array.getJSONObject(i);
                        if (object != null && object.has("id") ) {
                            // Entries without an id are ignored. A non-numeric id throws and ends
                            // the loop, and fields set by earlier entries stay in place.
                            int netId = object.getInt("id");

                            if ( object.has("api")) {
                                cachedSea = object.getString("api");
                            }

                            // Ids map to fields: 1 search URL, 2 suggest URL, 3 stat URL, 4 no
                            // pattern, 5 find-video JS, 6 click-video JS, 7 search pattern; other
                            // ids are ignored. For example, {"id":2,"api":"x"} sets the suggest
                            // URL to x.
                            switch (netId) {
                            case 1:
                                out.setSearchUrl(cachedSea);
                                break;
                            case 2:
                                out.setSuggestUrl(cachedSea);
                                break;
                            case 3:
                                out.setStatUrl(cachedSea);
                                break;
                            case 4:
                                out.setNoPattern(cachedSea);
                                break;
                            case 5:
                                out.setFindVideoJs(cachedSea);
                                break;
                            case 6:
                                out.setClickVideoJs(cachedSea);
                                break;
                            case 7:
                                out.setSearchPattern(cachedSea);
                                break;
                            default:
                                break;
                            }
                        }
                    }
                }
            } catch(JSONException e) {
                // A parse failure is only logged; out keeps whatever was set before the failure.
                BdLog.printStackTrace(e);
            }
        }
    }

    /**
     * Needs non-null ctx and in. Only non-empty fields are written, so a field that a server reply
     * never set keeps its previously stored value instead of being blanked.
     */
    public static void saveSettings(Context ctx, ExplorerConfig in) {
        if (ctx != null && in != null) {
            SharedPreferences sp = ctx.getSharedPreferences("explorer_sp", 0);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                if (editor != null) {
                    if (!TextUtils.isEmpty(in.getFingerprint())) {
                        editor.putString("fingerprint", in.getFingerprint());
                    }

                    if (!TextUtils.isEmpty(in.getSearchUrl())) {
                        editor.putString("sea_u", in.getSearchUrl());
                    }

                    if (!TextUtils.isEmpty(in.getSuggestUrl())) {
                        editor.putString("sug_u", in.getSuggestUrl());
                    }

                    if (!TextUtils.isEmpty(in.getStatUrl())) {
                        editor.putString("sta_u", in.getStatUrl());
                    }

                    if (!TextUtils.isEmpty(in.getNoPattern())) {
                        editor.putString("no_pattern", in.getNoPattern());
                    }

                    if (!TextUtils.isEmpty(in.getFindVideoJs())) {
                        editor.putString("fi_vi_js", in.getFindVideoJs());
                    }
                    
                    if (!TextUtils.isEmpty(in.getClickVideoJs())) {
                        editor.putString("cl_vi_js", in.getClickVideoJs());
                    }
                    
                    if (!TextUtils.isEmpty(in.getSearchPattern())) {
                        editor.putString("bd_sea_pa", in.getSearchPattern());
                    }

                    // commit writes synchronously, blocking the calling thread until the file is
                    // written.
                    editor.commit();
                }
            }
        }
    }
}
