/*
 * Base request for plugin queries: it posts "plugin=" followed by a JSON object holding the CPU
 * info when known, encoded as UTF-8, and passes the raw response to the listener as {"true", body}
 * under the subclass's net code.
 */
package com.baidu;

import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.network.INetListener;
import com.baidu.input.pub.SystemInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginLinkHandler extends AbsLinkHandler {
    protected SystemInfo sysInfo;

    public PluginLinkHandler(INetListener httpListener) {
        super(httpListener);
        sysInfo = new SystemInfo();
    }

    private String buildPluginPayload() {
        JSONObject jObj = new JSONObject();
        String cpu = sysInfo.getCpuInfo();
        if (cpu != null) {
            try {
                jObj.put("cpu", cpu);
            } catch (JSONException e) {

            }
        }
        // Without CPU info the body is plugin={}.
        return "plugin=" + jObj.toString();
    }

    @Override
    protected void analyseResults(byte[] output) {
        if (output != null) {
            if (listener != null) {
                String[] params = new String[2];
                params[0] = "true";
                // Decoded with the platform default charset; a null output sends nothing to the
                // listener.
                params[1] = new String(output);
                listener.toUI(netCode, params);
            }
        }
    }

    @Override
    protected byte[] getOutput() {
        byte[] output = null;
        String query = buildPluginPayload();
        if (query != null) {
            try {
                output = query.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {}
        }
        return output;
    }
}
