/*
 * Exports one kind of local data into the directory at filePaths[8] during construction, then
 * shows a single-button alert with the outcome. exportFile picks a filename from exportType. Types
 * 3 and 5 are written by core export calls; types 2, 4 and 6 are byte-copied from the system file
 * directory. It returns 1 for success, 2 for copy failure or oversize, 3 for an unknown type and 4
 * for a missing source.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input_epd.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * export local materials
 */
public class ExportDataDialog extends UpdateDialogBase{
	
	public ExportDataDialog(Context context, byte dataType, String title) {
		super(context);
		exportType = dataType;
		int res = exportFile(); 
		
		// Type 2 also exports type 6, but only the first result chooses the message.
		if (exportType == 2) {
			exportType = 6;
			exportFile();
		}

		StringBuilder msgBuilder = new StringBuilder();
		// Result 1 shows the success text with the target directory, 4 the missing-source text,
		// and 2 or 3 the generic text.
		switch (res) {
		case 1:
			msgBuilder.append(AppStrings.dialogTexts[52]);
			msgBuilder.append('\n');
			msgBuilder.append( AppStrings.filePaths[ 8 ] );
			msgBuilder.append( AppStrings.dialogTexts[ 51 ] );
			break;

		case 4:
			msgBuilder.append(AppStrings.dialogTexts[9]);

			break;
		default:
			msgBuilder.append(AppStrings.dialogTexts[24]);
			break;
		}
		showAlert(title, msgBuilder.toString(), null,0,  0, R.string.bt_confirm);
	}
	
	//whether export is sucessful
	private final int exportFile() 
	{
		byte [] readBuf;
		
		switch(exportType){
		case 2:
			filename = AppStrings.dictFileNames[2];
			break;
			
		case 3://symbol
			filename = AppStrings.filePaths[49];
			break;
			
		case 4:
			filename = AppStrings.userFileNames[10];
			break;
			
		case 5://colloquialism
			filename=AppStrings.filePaths[19];
			break;
			
		case 6:
			filename=AppStrings.dictFileNames[3];
			break;
			
		default:
			// Unknown types return before any path is set.
			return 3;
		}
		//other than symbol and colloquialism, the source file must exist
		if(exportType!=5 && exportType!=3)
		{
			sourcePath = AppState.sysFilePath + filename;
			File srcFile=new File(sourcePath);
			if(!srcFile.exists())
			{
				return 4;
			}
		}
		targetPath = AppStrings.filePaths[8] + filename;
		File targetFile = new File(targetPath); 
		// An old target is deleted first so the export starts from an empty file.
		if(targetFile.exists())
			targetFile.delete();
		
		if(exportType==5)//colloquialism
		{
			// Core calls lock the shared core object.
			synchronized( AppState.core ){
				AppState.core.PlPhraseExport( targetPath, 0 );
			}
			return 1;
		}else
		if(exportType==3)//symbol
		{
			synchronized( AppState.core ){
				AppState.core.PlSymExport( targetPath );
			}
			return 1;
		}
		else
		{
			readBuf = new byte[4096];
		
			FileInputStream in = null;
			FileOutputStream out = null;
			
			try {
				in = new FileInputStream( sourcePath );
				
				 //16M
				if ( ( in.available() >> 24 ) > 0 ) {
					return 2;
				}
				
				int len;
				out = new FileOutputStream( targetPath );
				
				// Copies in 4096-byte chunks until read returns -1 at end of stream.
				while( ( len = in.read( readBuf ) ) != -1 ) {
					out.write( readBuf, 0, len );
				}
				return 1;
			} catch ( Exception e ) {
			}finally{
				if ( out != null ) {
					 try {
						out.close();
					} catch (Exception e1) { }
				}
				if ( in != null ) {
					try {
						in.close();
					} catch (Exception e2) { }
				}

			}
			// Reached only when an exception was thrown during the copy.
			return 2;
		}
		
	}
	
	@Override
	protected boolean shouldFinish( int which ){
		// Clears the paths when the dialog closes.
		sourcePath = targetPath = filename = null;
		return true;
	}
	//source's path
	private String sourcePath;
	//target's path
	private String targetPath;
	//filename
	private String filename;
	//source type
	private int exportType;
}
