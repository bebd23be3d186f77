/*
 * Feeds a list whose every row is a horizontal LinearLayout of `columns` store cells, so a skin's
 * flat index is row × columns + cell. getView binds each cell's name, size and download state.
 * When a cell's thumbnail file is missing, getView starts at most one DownloadResReq per position
 * and tracks it in loadingState. Polling then goes on through postLoadMessage and updateItemView,
 * which posts again until the file appears or a failure clears the flag. addItems replaces or
 * appends the skin list, and refreshFileStates re-reads each skin's sizeLevel from disk.
 */
package com.baidu.input.theme;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.network.DownloadResReq;
import com.baidu.input.network.INetListener;
import com.baidu.input_epd.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StoreSkinAdapter extends ThemeBaseAdapter implements INetListener {
    /**
     * Skins in display order; loadingState keys and view tags both hold flat indexes into this
     * list.
     */
    private List items = new ArrayList();
    /**
     * True while a thumbnail request for that flat position is pending; a missing key reads as
     * false.
     */
    private SparseBooleanArray loadingState = new SparseBooleanArray();
    private View.OnClickListener clickListener;
    /**
     * getCount and getView both split items by this, so it has to match the column count the rows
     * are shown with.
     */
    private int columns = 2;
    public StoreSkinAdapter( Context context, View.OnClickListener onClickListener ) {
        super(context);
        this.clickListener = onClickListener;
    }

    /**
     * With browsed false, the list and all loading flags are replaced; with browsed true, the
     * skins are appended, e.g. 10 held plus 6 new returns 16. A null array adds nothing but still
     * notifies.
     */
    public int addItems( ThemeFileUtil[] skins, boolean browsed ) {
        if ( !browsed ) {
            items.clear();
            // Flags are keyed by position, which now names a different skin; a leftover true would
            // block that position's request.
            loadingState.clear();
        }
        for ( int j = 0; ( skins != null ) && ( j < skins.length ); j++ ) {
            items.add( skins[ j ] );
        }
        notifyDataSetChanged();
        return items.size();
    }

    @Override
    protected void updateItemView( View cell, int localPosition, int offset ) {
        // A check can come for a position that the list no longer reaches after a replace.
        if ( localPosition < items.size() ) {
            ImageView thumbnail = (ImageView)cell.findViewById( R.id.store_thumbnail );
            ProgressBar meter = (ProgressBar)cell.findViewById( R.id.store_progress );

            ThemeFileUtil skin = (ThemeFileUtil)items.get( localPosition );
            File extractFolder = new File( skin.extractDir );
            // A failed download has cleared the flag: polling ends and the default picture shows.
            if ( extractFolder.exists() || !loadingState.get( localPosition ) ) {
                meter.setVisibility( View.INVISIBLE );
                thumbnail.setVisibility( View.VISIBLE );
                // Recording the length here keeps getView's length check from deleting a
                // thumbnail that has already been downloaded.
                skin.extractedSize = (int)extractFolder.length();
                Bitmap bm = decodeFile( skin.extractDir );
                if ( bm == null ) {
                    thumbnail.setScaleType( ImageView.ScaleType.FIT_CENTER );
                    thumbnail.setImageBitmap( defaultSkinBitmap );
                } else {
                    thumbnail.setScaleType( ImageView.ScaleType.FIT_XY );
                    thumbnail.setImageBitmap( bm );
                }
                loadingState.put( localPosition, false );
            } else {
                // Still downloading, so another check is queued for this cell.
                postLoadMessage( cell, localPosition, 0, 200 );
            }
        }
    }

    public final ThemeFileUtil getSkinItem( int position ) {
        // Out of range gives null, which the failure callback in getView compares against the skin
        // it asked for.
        return position >= 0 && position < items.size() ? (ThemeFileUtil)items.get( position ) : null;
    }

    @Override
    public void setColumns( int columns ) {
        this.columns = columns;
        super.setColumns(columns);
    }


    @Override
    public int getCount() {
        // Rows are items divided by columns, rounded up: 5 items in 2 columns give 2, and since 4
        // < 5, the result is 3 rows.
        int rows = items.size() / columns;
        rows = (rows * columns < items.size()) ? ( rows+1 ) : rows;
        return rows;
    }

    @Override
    public Object getItem( int position ) {
        return null;
    }

    @Override
    public long getItemId( int position ) {
        return 0;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        LinearLayout linearLayout = null;
        if ( convertView == null ) {
            linearLayout = new LinearLayout( mContext );
            linearLayout.setOrientation( LinearLayout.HORIZONTAL );
            linearLayout.setGravity( Gravity.CENTER_HORIZONTAL );
        } else {
            linearLayout = (LinearLayout) convertView;
        }
        // First flat index of this row: row 2 with 3 columns starts at 6 and covers 6 to 8.
        int offset = position * columns;
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1 );
        // The row's current cells are saved before removeAllViews so they are re-added instead of
        // re-inflated; if columns grew, the extra slots come back null and are inflated below.
        View [] subViews = new View[columns];
        for ( int j = 0; j < subViews.length; j++ ){
        	subViews[j] = linearLayout.getChildAt(j);
        }
        linearLayout.removeAllViews();
        for ( int k = 0; k< columns; k++ ) {
        	int hit = offset + k;
        	View view = (View)subViews[k];
        	if( view == null ) {
                LayoutInflater layoutInflater = ( (Activity) mContext ).getLayoutInflater();
                view = layoutInflater.inflate( R.layout.thm_store_item, null );
            }
        	view.setVisibility( View.VISIBLE );
            linearLayout.addView( view, linearParams );
            RelativeLayout skinLinearLayout = (RelativeLayout)view.findViewById( R.id.store_Linear );
            ImageView thumbnail = (ImageView)view.findViewById( R.id.store_thumbnail );
            ProgressBar meter = (ProgressBar)view.findViewById( R.id.store_progress );
            // The progress bar is a square a quarter of thumbHeight, e.g. 50 for 200.
            meter.getLayoutParams().width = ( thumbHeight >> 2 );
            meter.getLayoutParams().height = ( thumbHeight >> 2 );
            thumbnail.getLayoutParams().width = thumbWidth ;
            thumbnail.getLayoutParams().height = thumbHeight ;
            thumbnail.setBackgroundColor( Color.GRAY );
            // Cells past the end of the last row stay INVISIBLE rather than removed, so they keep
            // their weighted share and the row's real cells keep their width.
            if ( hit >= items.size() ) {
                view.setVisibility( View.INVISIBLE );
            } else {
                View operationLayout = view.findViewById( R.id.store_download_btn );
                TextView downloadText = (TextView)view.findViewById( R.id.store_download_text );
                ImageView downloadIcon = (ImageView)view.findViewById( R.id.store_download_icon );
                TextView title = (TextView)view.findViewById( R.id.store_name );
                TextView size = (TextView)view.findViewById( R.id.store_size );
                TextView download = (TextView)view.findViewById( R.id.store_downloads );

                // Both tap targets carry the flat position, which StoreSkinPage.onClick reads back
                // as an Integer.
                skinLinearLayout.setTag( Integer.valueOf(hit) );
                operationLayout.setTag( Integer.valueOf(hit) );
                
                ThemeFileUtil skin = (ThemeFileUtil)items.get( hit );
                title.setText( skin.name );
                size.setTextColor( 0xFF404040 );
                // skin.size is the store's K figure times 1000; dividing by 100 and then by 10.0
                // shows one decimal, e.g. 123400 gives 1234 and then 123.4K.
                int kroSize = skin.size/100;
                size.setText(mContext.getResources().getString(R.string.skin_size) + (float)(kroSize/10.0f) + "K");
                download.setVisibility(View.GONE);
                skinLinearLayout.setOnClickListener( clickListener );
                operationLayout.setOnClickListener( clickListener );
                // Only sizeLevel 1 enables both tap targets and shows the download label; any
                // other level greys them out as downloaded.
                if ( skin.sizeLevel == 1 ) {
                    skinLinearLayout.setEnabled( true );
                    operationLayout.setEnabled( true );
                    downloadText.setText( R.string.skin_download_wide );
                    downloadText.setTextColor( 0xFFFFFFFF );
                    downloadIcon.setBackgroundResource( R.drawable.theme_mark_download );
                } else {
                    skinLinearLayout.setEnabled( false );
                    operationLayout.setEnabled( false );
                    downloadText.setText( R.string.skin_downloaded );
                    downloadText.setTextColor( 0xFF8C8C8C );
                    downloadIcon.setBackgroundResource( R.drawable.theme_mark_downloaded );
                }
                cancelLoad( view );
                // First bind of this position: start with no request pending.
                if ( loadingState.indexOfKey( hit ) < 0 ) {
                    loadingState.put( hit, false );
                }
                File extractFolder = new File( skin.extractDir );
                // The thumbnail file is present; if a request was pending it has just finished, so
                // its length becomes the expected size for the check below.
                if ( extractFolder.exists() ) {
                    if ( loadingState.get( hit ) ) {
                        skin.extractedSize = (int)extractFolder.length();
                    }
                    loadingState.put( hit, false );
                }
                // A length that differs from the expected one, which parseSkins first takes from
                // the store JSON, deletes the file so it is fetched again, e.g. 5120 expected but
                // 3000 on disk.
                if ( extractFolder.length() != skin.extractedSize ) {
                    extractFolder.delete();
                }
                // Checked again because the file may have just been deleted.
                if ( extractFolder.exists() ) {
                    meter.setVisibility( View.INVISIBLE );
                    thumbnail.setVisibility( View.VISIBLE );
                    Bitmap bm = decodeFile( skin.extractDir );
                    if ( bm == null ) {
                        thumbnail.setScaleType( ImageView.ScaleType.FIT_CENTER );
                        thumbnail.setImageBitmap( defaultSkinBitmap );
                    } else {
                        thumbnail.setScaleType( ImageView.ScaleType.FIT_XY );
                        thumbnail.setImageBitmap( bm );
                    }
                } else {
                    meter.setVisibility( View.VISIBLE );
                    thumbnail.setVisibility( View.INVISIBLE );
                    // The flag allows only one thumbnail request per position while it is pending.
                    // Completion is found by polling; a failure clears the flag on the UI thread,
                    // unless the cell holds another skin by then, so the next getView asks again.
                    if ( !loadingState.get( hit ) ) {
                        loadingState.put( hit, true );
                        // The thumbnail is fetched from iconPath into skin.extractDir, the same
                        // file the existence checks look at.
                        new DownloadResReq( new INetListener() {
                            public void toUI( int viewID, String[] message ) {
                                // Success is a first message string of "true"; null or anything
                                // else counts as failure.
                                if ( message == null || !"true".equals( message[ 0 ] ) ) {
                                    ( (Activity) mContext ).runOnUiThread( new Runnable() {
                                        public void run() {
                                            if ( getSkinItem( hit ) == skin ) {
                                                loadingState.put( hit, false );
                                            }
                                        }
                                    } );
                                }
                            }
                        }, (byte)34, skin.iconPath, skin.extractDir, false, true ).connect();
                    }
                    // A check is queued whether or not this call started the request, so a cell
                    // whose request is already pending still gets updated.
                    postLoadMessage( view, hit, 0, 500 );
                }
            }
        }
        return linearLayout;
    }

    /**
     * Re-reads every skin's sizeLevel from its local path, so cells switch between download and
     * downloaded on the next redraw.
     */
    public void refreshFileStates() {
        for ( int i = items.size()-1; i >= 0 ; i-- ) {
            ThemeFileUtil skin = (ThemeFileUtil)items.get(i);
            skin.sizeLevel = ThemeFileUtil.getSizeLevel( skin.path );
        }
        notifyDataSetChanged();
    }

    public int getDataCount() {
        return items.size();
    }

    /**
     * The adapter's own listener ignores results; thumbnail outcomes go to the anonymous listener
     * in getView.
     */
    @Override
    public void toUI( int viewID, String[] message ) {
    }
}
