/*
 * Shows store skins in a grid in one of two fixed modes. Online pages send a keyword search
 * through TextResultHandler (type 106), and local pages reuse or download a cached store list file
 * through DownloadResReq (type 33). Both results come back in toUI, which posts a
 * StoreResultHandler to the UI thread; that handler calls loadCache or parseResult. parseSkins
 * turns the JSON into ThemeFileUtil entries for the adapter and switches between the grid and the
 * no-result hint. Cell taps open a skin's detail view, download-button taps queue a download, and
 * onDownloaded registers and applies the finished skin.
 */
package com.baidu.input.theme;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.network.DownloadResReq;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.TextResultHandler;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.ImeThemeActivity;
import com.baidu.input_epd.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreSkinPage extends ThemeDetailView implements View.OnClickListener, INetListener {
    private TextView errHint;
    private TextView recommendView;
    private TextView errButton;
    private RelativeLayout rootView;
    private GridView gridView;
    private StoreAdapter adapter;
    /**
     * Set only by the two factories; decides whether loadSkins searches or uses the cached list,
     * and when refresh reloads.
     */
    private final boolean online;
    /**
     * The skin whose cell was tapped last, handed out by getSkin.
     */
    private ThemeFileUtil skin;
    private boolean loaded = false;
    /**
     * Kept from the last stats object seen; a positive count hides the recommend text, and zero
     * shows it.
     */
    private int recommendCount;
    /**
     * Search words, set only on online pages; null or empty makes loadSkins send nothing.
     */
    private String keyword;
    
    
    // Lets StoreResultHandler pass a downloaded result to parseSkins.
    static void parseResult( StoreSkinPage page, JSONObject jobj, boolean browsed ) {
        page.parseSkins( jobj, browsed );
    }

    /**
     * Compares canonical paths with a trailing separator, so a name such as "../x" that leaves the
     * folder is refused, and a sibling such as "skins2" is not taken for "skins". An IOException
     * also refuses.
     */
    private static boolean isInsideFolder( String folder, String path ) {
        try {
            String base = new File( folder ).getCanonicalPath();
            String target = new File( path ).getCanonicalPath();
            return target.startsWith( base.endsWith( File.separator ) ? base : base + File.separator );
        } catch ( IOException e ) {
            return false;
        }
    }

    private void parseSkins(JSONObject jobj, boolean browsed) {
        // A null object, a missing shop object or a missing skin array returns without touching
        // the adapter, so the shown list stays.
        if ( jobj == null ) {
            return;
        }
        JSONObject shopJSONObject = jobj.optJSONObject( ImeThemeActivity.themeParseData[29] );
        if ( shopJSONObject == null ) {
            return;
        }
        JSONObject jStats = jobj.optJSONObject(ImeThemeActivity.themeParseData[11]);
        if(jStats != null){
            recommendCount = jStats.optInt(ImeThemeActivity.themeParseData[14]);
        }
        if(recommendCount > 0){
            recommendView.setVisibility(View.GONE);
        }else{
            recommendView.setVisibility(View.VISIBLE);
        }
        String rootURL = shopJSONObject.optString( ImeThemeActivity.themeParseData[15] );
        String previewURL = shopJSONObject.optString( ImeThemeActivity.themeParseData[16] );
        JSONArray skinArray = shopJSONObject.optJSONArray( ImeThemeActivity.themeParseData[30] );
        if ( skinArray == null ) {
            return;
        }
        // Local folder that holds the skin packages; each entry's path is folder + name + suffix.
        String folderName = AppStrings.paths[ 8 ] + AppStrings.paths[25] ;
        String apkSuffix = AppStrings.suffixes[ 1 ];
        int len = skinArray.length();
        ThemeFileUtil[] skins = new ThemeFileUtil[len];
        for ( int index = 0; index < len; index++ ) {
            JSONObject skinObj = skinArray.optJSONObject( index );
            String strSize = skinObj.optString( ImeThemeActivity.themeParseData[22] );
            String skinName = skinObj.optString( ImeThemeActivity.themeParseData[23] );
            String skinPath = folderName + skinName + apkSuffix;
            // Entries whose path would fall outside the folder are skipped and leave a null slot.
            if ( !isInsideFolder( folderName, skinPath ) ) {
                continue;
            }

            // strSize has to end in 'K'. "123.4K" gives 123.4 * 1000 = 123400. An entry without a
            // 'K' is skipped, and its slot stays null.
            if ( strSize.lastIndexOf( 'K' ) < 0 ) {
                continue;
            }
            int size = (int)(Float.parseFloat((String) strSize.subSequence(0, strSize.lastIndexOf('K')))*1000);

            skins[ index ] = new ThemeFileUtil( (byte)4 );
            skins[ index ].path = skinPath;
            // The path without its extension is where the adapter downloads and looks for this
            // skin's thumbnail.
            skins[ index ].extractDir = ThemeFileUtil.removeExtension( skins[ index ].path );
            skins[ index ].thumbPath = ThemeFileUtil.getThumbPath( skins[ index ].path );
            skins[ index ].name = skinObj.optString( ImeThemeActivity.themeParseData[18] );
            // Read from the local file state; the adapter offers a download only for level 1.
            skins[ index ].sizeLevel = ThemeFileUtil.getSizeLevel( skins[ index ].path );
            skins[ index ].size = size;
            // Expected thumbnail length, which the adapter compares against the file on disk
            // before showing it.
            skins[ index ].extractedSize = skinObj.optInt( ImeThemeActivity.themeParseData[20] );
            skins[ index ].description = rootURL + skinObj.optString( ImeThemeActivity.themeParseData[21] );
            // The icon URL is root + preview base + relative name, the same scheme used for each
            // frame below.
            skins[ index ].iconPath = rootURL + previewURL + skinObj.optString( ImeThemeActivity.themeParseData[19] );
            skins[index].loadCount = skinObj.optInt(ImeThemeActivity.themeParseData[31]);
            skins[index].scale = skinObj.optInt( ImeThemeActivity.themeParseData[32] );
            skins[index].previewUrl = skinObj.optString( ImeThemeActivity.themeParseData[33] );
            JSONArray frameArray = skinObj.optJSONArray( ImeThemeActivity.themeParseData[34] );
            if(frameArray != null){
                skins[index].frames = new ArrayList<String>();
                for(int j = 0;j < frameArray.length();j ++){
                    JSONObject oFrame = frameArray.optJSONObject( j );
                    skins[index].frames.add( rootURL + previewURL + oFrame.optString( ImeThemeActivity.themeParseData[35] ) );
                }
            }
        }
        // Skipped entries leave null slots, so the array is compacted in order when any were
        // skipped: 5 entries with 2 skipped give a new array of 3.
        int kept = 0;
        for ( int index = 0; index < len; index++ ) {
            if ( skins[ index ] != null ) {
                kept++;
            }
        }
        if ( kept < len ) {
            ThemeFileUtil[] listed = new ThemeFileUtil[kept];
            int k = 0;
            for ( int index = 0; index < len; index++ ) {
                if ( skins[ index ] != null ) {
                    listed[ k++ ] = skins[ index ];
                }
            }
            skins = listed;
        }
        // The count returned by setSkins decides between the grid and the no-result hint.
        if ( adapter.setSkins( skins, browsed ) <= 0 ) {
            gridView.setVisibility( View.GONE );
            errHint.setVisibility( View.VISIBLE );
        } else {
            gridView.setVisibility( View.VISIBLE );
            errHint.setVisibility( View.GONE );
        }
    }

    /**
     * Grid and adapter get the same column count so the adapter's row math matches the grid. A
     * reload happens only for a local page on a plain update or for an online page on a new
     * search; the other two cases only reset columns and call refreshDownloadStates.
     */
    private void refresh( boolean browsed ) {
        int columns = getColumnNum();
        gridView.setNumColumns( columns );
        adapter.setColumns( columns );
        adapter.refreshDownloadStates();
        if ( !online && !browsed ) {
            loadSkins();
        } else
            if ( online && browsed ) {
            loadSkins();
        }
    }

    private StoreSkinPage( ImeThemeActivity context, boolean online ) {
        super( context );
        this.online = online;
    }

    public static StoreSkinPage createOnline( ImeThemeActivity context ) {
        return new StoreSkinPage( context, true );
    }

    public static StoreSkinPage createLocal( ImeThemeActivity context ) {
        return new StoreSkinPage( context, false );
    }

    /**
     * A null path or a missing file does nothing; otherwise the bytes are read as UTF-8 JSON and
     * replace the list with browsed false. Any read or parse error is swallowed and leaves the
     * list as it was.
     */
    final void loadCache( String cachePath ) {
        if ( cachePath != null ) {
            if ( new File( cachePath ).exists() ) {
                try {
                    JSONObject jsonObj = new JSONObject( new String( SysFileManager.open( cachePath, false ), "UTF-8" ) );
                    parseSkins( jsonObj, false );
                } catch ( Exception e ) {
                }
            }
        }
    }

    /**
     * Registers the finished skin with ThemeManager, queues it for applying and redraws so its
     * cell can change state.
     */
    @Override
    protected void onDownloaded( ThemeFileUtil skin ) {
        ThemeManager.addTypeItem( skin );
        queueApply( skin, true );
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onApplied( ThemeFileUtil skin ) {
    }

    /**
     * Drops the drawables of the grid's current cells so their bitmaps can be released, then asks
     * for a garbage collection.
     */
    @Override
    public final void clean() {
        super.clean();
        adapter.clean();
        int count = gridView.getChildCount();
        for ( int i = 0; i < count; i++ ) {
            View child = gridView.getChildAt( i );
            ImageView thumbnail = (ImageView)child.findViewById( R.id.store_thumbnail );
            if ( thumbnail != null ) {
                thumbnail.setImageDrawable( null );
            }
        }
        System.gc();
    }

    public final int getColomnNum() {
        return AppState.isPortrait ? 2 : 3;
    }

    public final ThemeFileUtil getSkin() {
        return skin;
    }

    /**
     * This page is the adapter's click listener, so onClick gets both cell taps and
     * download-button taps. Padding is 8 by 10 scaled by density, e.g. 16 and 20 at density 2.
     */
    @Override
    protected void init() {
        rootView = (RelativeLayout)LayoutInflater.from( getContext() ).inflate( R.layout.cell_skin_list, null );
        errButton = (TextView)rootView.findViewById( R.id.err_button );
        errButton.setVisibility( View.GONE );
        errHint = (TextView)rootView.findViewById( R.id.err_hint );
        errHint.setText( R.string.search_no_result );
        errHint.setVisibility( View.GONE );
        recommendView = (TextView)rootView.findViewById( R.id.err_recommend );
        recommendView.setVisibility( View.GONE );
        recommendView.setText( R.string.skin_recommend );
        gridView = (GridView)rootView.findViewById( R.id.gridView );
        gridView.setScrollingCacheEnabled( false );
        RelativeLayout.LayoutParams bakeLayoutParams = (RelativeLayout.LayoutParams)gridView.getLayoutParams();
        bakeLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        int dis = (int)( 8 * ImeThemeActivity.density );
        int disv = (int)( 10 * ImeThemeActivity.density );
        gridView.setPadding( dis, disv, dis, disv );
        gridView.setFocusable( false );
        gridView.setVerticalScrollBarEnabled( false );
        adapter = new StoreAdapter( getContext(), this );
        gridView.setAdapter( adapter );
        gridView.setAnimationCacheEnabled( false );
        gridView.setBackgroundColor( 0xffdddddf );
        gridView.setCacheColorHint( 0xffdddddf );
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
        addView( rootView, params );
    }

    @Override
    public void onClick( View v ) {
        // The tag is the flat position set by the adapter's getView.
        Integer tag = (Integer)v.getTag();
        int position = tag.intValue();
        switch ( v.getId() ) {
            case R.id.store_Linear:
                // Remembers the skin and this page before calling changeView(true).
                skin = adapter.getSkin( position );
                ((ImeThemeActivity) getContext()).setLastSkinView(this);
                ((ImeThemeActivity)getContext()).changeView(true);
                break;
            case R.id.store_download_btn:
                queueDownload( adapter.getSkin( position ), false );
                break;
            default:
                break;
        }
    }

    public void loadSkins() {
        // Thumbnail width sent with the request, chosen by density: above 1.25 gives 300, below
        // 0.85 gives 150, and anything else gives 200, e.g. 1.5 gives 300.
        final int THUMB_WIDTH = (ImeThemeActivity.density > 1.25) ? 300 : ((ImeThemeActivity.density < 0.85) ? 150 : 200);
        String url = AppStrings.urls[18] + THUMB_WIDTH;
        if ( online ) {
            if(!TextUtils.isEmpty(keyword)){
            	// Uri.encode percent-escapes the keyword, e.g. a space becomes %20.
            	String curUrl = url + "&keywords=" + android.net.Uri.encode( keyword );
            	((ImeThemeActivity)getContext()).showProgressDialog( (byte) 49, false, null );
                new TextResultHandler( this, (byte) 106, curUrl ).connect();
            }
        } else {
            File file = new File( AppStrings.paths[ 8 ] + AppStrings.paths[25] );
            if ( file != null && !file.exists() ) {
                // The folder has to exist before the list is downloaded into it.
                file.mkdirs();
            }
            String cachePath = AppStrings.paths[ 8 ] + AppStrings.paths[25] + "store.json";
            // The cached store list is reused for five minutes.
            long CACHE_TIME = 5 * 60 * 1000;
            // Milliseconds since StoreResultHandler last stamped a good download; after a failure
            // the stamp is 0, so this exceeds the window and forces a download.
            long timestamp = System.currentTimeMillis() - AppState.timestamps[ 0 ];
            if ( new File( cachePath ).exists() && timestamp < CACHE_TIME ) {
                if ( !loaded ) {
                    loadCache( cachePath );
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                ((ImeThemeActivity)getContext()).showProgressDialog( (byte) 49, false, null );
                // The list is saved to cachePath, and the result comes back through toUI with type
                // 33.
                new DownloadResReq( this, (byte) 33, url, cachePath, false, true ).connect();
            }
        }
    }
    
    public void setmKeyword(String kw){
    	if(online){
    		keyword = kw;
    		refresh(true);
    	}
    }

    /**
     * View.post queues the handler to run on the UI thread.
     */
    @Override
    public final void toUI( int viewID, String[] message ) {
        super.toUI( viewID, message );
        post( new StoreResultHandler( this, viewID, message ) );
    }

    /**
     * refresh(false) reloads only local pages; online pages just reset columns and download
     * states.
     */
    @Override
    public final void update() {
        super.update();
        refresh( false );
    }
}
