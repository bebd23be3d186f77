/*
 * Uploads backed-up settings. getOutput builds a multipart body with a ukey part carrying the
 * encrypted account value, plus one part per cookies entry. After resetting the file index,
 * analyseResults hands the server's UTF-8 reply to SettingsBackupManager.parseServerConfig.
 * getOutput clears cookies after a full build, so a second call returns null.
 */
package com.baidu.input.network;

import com.baidu.input.pref.SettingsBackupManager;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class UploadTask extends AbsLinkHandler {

  HashMap cookies;
  private SettingsBackupManager prefStore = null;

  public UploadTask( INetListener listener, HashMap mCookies ) {
    super( listener );
    strUrl = AppStrings.netUrls[62];
    netCode = 107;
    cookies = mCookies;
    isUpload = true;
    prefStore = SettingsBackupManager.getInstance();
  }

  /**
   * resetFileIndex runs even for a null body; "true" is reported only when the manager exists and
   * a body arrived.
   */
  protected void analyseResults( byte[] bs ) throws UnsupportedEncodingException {
    String[] result = {String.valueOf( false )};
    if( prefStore != null ) {
      prefStore.resetFileIndex();
      if( bs !=  null ) {
        String resultStr = new String( bs, "UTF-8" );
        if( resultStr != null ) {
          prefStore.parseServerConfig( resultStr );
          result[ 0 ] = String.valueOf( true );
        }
      }
    }
    if( listener != null ) {
      listener.toUI( netCode, result );
    }
  }

  protected final byte[] getOutput() {
    byte[] data = null;
    // A null or empty map produces no body, since there is nothing to upload.
    if( cookies != null ) {
      if( cookies.size() > 0 ) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        StringBuilder tmpSb = new StringBuilder();
        try {
            tmpSb.append( "--" ).append( "6261696475696D65" ).append( "\r\n" );
            tmpSb.append( "Content-Disposition: form-data;name=\"" ).append( "ukey" );
            tmpSb.append( "\";filename=" );
            tmpSb.append( "\"" ).append( "ukey" ).append( "\"" ).append( "\r\n" );
            tmpSb.append( "Content-Type: application/octet-stream" );
            tmpSb.append( "\r\n" ).append( "\r\n" );

            bos.write( tmpSb.toString().getBytes() );

            bos.write( AppState.accountManager.getEncrptBduss().getBytes() );

            tmpSb = new StringBuilder();
            // Unlike ClearTask, no terminator follows the ukey part here; the cookie parts come
            // next and the closing boundary is written after the loop.
            tmpSb.append( "\r\n" );

            bos.write( tmpSb.toString().getBytes() );
        } catch( Exception e ) {
          return null;
        }

        Set<Map.Entry> keys = cookies.entrySet();
        // Each key becomes a part name and each value the raw part content, so keys must be
        // Strings and values byte arrays.
        for( Map.Entry<String,byte[]> key : keys ) {
          String value = key.getKey();
          byte[] bytesValue = key.getValue();
          try {
            // each part header starts on a fresh builder
            tmpSb = new StringBuilder();
            tmpSb.append( "--" ).append( "6261696475696D65" ).append( "\r\n" );
            tmpSb.append( "Content-Disposition: form-data;name=\"" ).append( value ).append( "\"" );
            tmpSb.append( ";filename=\"ck\"" ).append( "\r\n" );
            tmpSb.append( "Content-Type: application/octet-stream" );
            tmpSb.append( "\r\n" ).append( "\r\n" );
            bos.write( tmpSb.toString().getBytes() );
            // A null value makes this write throw, and the whole body is abandoned with null.
            bos.write( bytesValue );
            tmpSb = new StringBuilder();
            tmpSb.append( "\r\n" );
            bos.write( tmpSb.toString().getBytes() );
          } catch( Exception e ) {
            e.printStackTrace();
            return null;
          }
        }
        try {
          bos.write( ( "--" + "6261696475696D65" + "--" + "\r\n" ).getBytes() );
        } catch( Exception e ) {
          return null;
        }
        // The map is dropped only after every part is written, so a failed build leaves it in
        // place for another attempt.
        cookies = null;
        data = bos.toByteArray();
      }
    }
    return data;
  }
}
