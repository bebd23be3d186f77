/*
 * Sends a clear request whose multipart body has one ukey part carrying the account's encrypted
 * value from AppState.accountManager. On any reply, it resets the backup file index and deletes
 * cached backup files through SettingsBackupManager. The listener receives "true" only when the
 * manager instance was available.
 */
package com.baidu.input.network;

import com.baidu.input.pref.SettingsBackupManager;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;

import java.io.ByteArrayOutputStream;

public final class ClearTask extends AbsLinkHandler {

  private SettingsBackupManager prefStore = null;

  public ClearTask( INetListener listener ) {
    super( listener );
    strUrl = AppStrings.netUrls[63];
    netCode = 108;
    isUpload = true;
    prefStore = SettingsBackupManager.getInstance();
  }

  /**
   * The reply bytes are never inspected, so any response that reaches here triggers the local
   * reset.
   */
  protected void analyseResults( byte[] bs ) {
    String[] result = {String.valueOf( false )};
    if( prefStore != null ) {
      prefStore.resetFileIndex();
      prefStore.deleteCacheFiles();
      result[ 0 ] = String.valueOf( true );
    }
    if( listener != null ) {
      listener.toUI( netCode, result );
    }
  }

  protected byte[] getOutput() {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try {
      StringBuilder tmpSb = new StringBuilder();
      tmpSb.append( "--" ).append( "6261696475696D65" ).append( "\r\n" );
      tmpSb.append( "Content-Disposition: form-data;name=\"" ).append( "ukey" );
      tmpSb.append( "\";filename=" );
      tmpSb.append( "\"" ).append( "ukey" ).append( "\"" ).append( "\r\n" );
      tmpSb.append( "Content-Type: application/octet-stream" );
      tmpSb.append( "\r\n" ).append( "\r\n" );
      bos.write( tmpSb.toString().getBytes() );

      // If this or any step throws, the exception is swallowed and the bytes written so far are
      // returned, possibly without the closing boundary.
      bos.write( AppState.accountManager.getEncrptBduss().getBytes() );
      tmpSb = new StringBuilder();
      tmpSb.append( "\r\n" );
      tmpSb.append( "--" ).append( "6261696475696D65" ).append( "--" ).append( "\r\n" );
      bos.write( tmpSb.toString().getBytes() );
    } catch( Exception e ) {}
    return bos.toByteArray();
  }
}
