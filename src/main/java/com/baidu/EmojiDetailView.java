/*
 * Detail screen for one emoji package. setRes fills a header (thumbnail, name, size, count,
 * author, label), a paged gallery with dot indicators, a row of up to three item thumbnails and a
 * DownloadButton. Button clicks go to the host's content manager, which starts a download in state
 * 0 and cancels it otherwise. Thumbnail clicks launch an action for the clicked item. The
 * package's userData points at this view's button so download callbacks can update it, and setRes
 * moves that link when another package is shown.
 */
package com.baidu;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.layout.widget.DownloadButton;
import com.baidu.input.layout.widget.HintSelectionView;
import com.baidu.input.layout.widget.PageGalleryView;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input_epd.R;

public final class EmojiDetailView extends RelativeLayout implements
        View.OnClickListener, AdapterView.OnItemSelectedListener {
    private EmojiStorePage host;

    private ImageView thumbImage;
    private TextView nameView;
    private TextView detailView;
    private TextView authorView;
    private TextView descView;
    private LinearLayout authorLinks;
    private GridAdapter galleryAdapter;
    private GridAdapter thumbAdapter;
    private PageGalleryView gallery;
    private HintSelectionView hintView;
    private DownloadButton downloadButton;
    /**
     * Reused thumbnail views. Each gets its index as its view id, so onClick can map it back to an
     * entry of resource.items.
     */
    private View thumbs[] = new View[3];

    private EmojiPackage resource;

    public EmojiDetailView(EmojiStorePage parentPage) {
        super(parentPage.getActivity());
        host = parentPage;
        Resources res = getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        View v;
        v = LayoutInflater.from(getContext()).inflate(R.layout.emoji_detail,
                null);
        thumbImage = (ImageView) v.findViewById(R.id.thumb);
        nameView = (TextView) v.findViewById(R.id.name);
        detailView = (TextView) v.findViewById(R.id.detail);
        authorView = (TextView) v.findViewById(R.id.author);
        descView = (TextView) v.findViewById(R.id.des);
        authorLinks = (LinearLayout) v.findViewById(R.id.author_link);
        thumbAdapter = new GridAdapter(parentPage.getActivity(),
                new EmojiGalleryAdapter(parentPage.getActivity()));
        // Thumbnail items are 24 dp square.
        thumbAdapter.updateItemWidth((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 24.0f, metrics));
        thumbAdapter.updateItemHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 24.0f, metrics));

        // 调整宽度
        int ww = (AppState.isPortrait ? AppState.screenW : AppState.screenH)
                - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        64.0f, metrics);
        // The gallery is the screen width for the current orientation minus 64 dp, and half as
        // tall. For example, screenW 720 in portrait at density 2 gives 720 − 128 = 592 wide and
        // 296 high.
        int wh = ww / 2;

        // 设置图库的大小和适配器
        gallery = (PageGalleryView) v.findViewById(R.id.gallery);
        gallery.getLayoutParams().width = ww;
        gallery.getLayoutParams().height = wh;
        galleryAdapter = new GridAdapter(getContext(), new EmojiGalleryAdapter(
                getContext()));
        galleryAdapter.updateItemWidth(ww);
        galleryAdapter.updateItemHeight(wh);
        gallery.setAdapter(galleryAdapter);
        gallery.setOnItemSelectedListener(this);
        // 显示下面的圆点
        hintView = (HintSelectionView) v.findViewById(R.id.hint);
        // The 6 dp square bounds are used for both the selected and unselected dots, and 10 dp is
        // passed as the height.
        int size = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 6, metrics);
        int height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
        Rect selectionBound = new Rect(0, 0, size, size);
        hintView.setHint(res.getDrawable(R.drawable.emoji_hint_selected),
                res.getDrawable(R.drawable.emoji_hint_unselected),
                selectionBound, selectionBound, height);

        downloadButton = (DownloadButton) v.findViewById(R.id.button);
        downloadButton.setOnClickListener(this);

        addView(v);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button) {
            // State 0 starts the download; any other state cancels it.
            if (((DownloadButton) v).getState() == 0) {
                host.getContentManager().startDownload(resource);
            } else {
                host.getContentManager().cancelDownload(resource);
            }
        } else {
            // Any other id is a thumbnail index assigned in setRes; ids outside resource.items are
            // ignored.
            if (resource.items != null && id >= 0 && id < resource.items.length) {
                host.getActivity().triggerKeep();
                ImeIntentFactory.launchAction(host.getActivity(),
                        (byte) 30,
                        resource.items[id].checksum);
            }
        }
    }

    /**
     * 当改变物品时，改变下面的指示
     */
    @Override
    public void onItemSelected(AdapterView arg0, View arg1, int arg2, long arg3) {
        hintView.setSelection(arg2);
    }

    @Override
    public void onNothingSelected(AdapterView arg0) {
        hintView.setSelection(-1);
    }

    /**
     * The previous package loses its userData link only if it still points at this button, so a
     * link already taken by another view is kept. A null res only releases that link and leaves
     * the shown content and resource unchanged.
     */
    public void setRes(EmojiPackage res) {
        if (resource != null && resource != res
                && resource.userData == downloadButton) {
            resource.userData = null;
        }
        if (res != null) {
            resource = res;
            resource.userData = downloadButton;
            BaseDownloadTask task = res
                    .getTask((byte) 2);
            // If a type 2 task is running, the button shows state 2 with the task's progress. The
            // task's tag is set to the package, which DownloadController and StateUpdateTask read
            // back. Otherwise updateType picks state 1 for type 3 and 0 for anything else.
            if (task != null) {
                task.setTag(resource);
                downloadButton.setState(2);
                downloadButton.setProgress(task.getProgress());
            } else {
                resource.updateType();
                if (resource.type != 3) {
                	downloadButton.setState(0);
                } else {
                    downloadButton.setState(1);
                }
            }
            thumbImage.setImageBitmap(BitmapFactory
                    .decodeFile(resource.localPath));
            nameView.setText(resource.name);
            String prefix = getResources().getString(R.string.skin_size);
            // Size is shown in whole thousands of bytes, so 153600 shows as "153K".
            String content = String.format("%dK", resource.size / 1000);
            String prefix2 = getResources().getString(
                    R.string.emoji_count);
            int content2 = resource.count;
            detailView.setText(prefix + content + "\n" + prefix2
                    + content2);
            authorView.setText(getResources().getString(R.string.mm_auther)
                    + resource.author);
            descView.setText(res.label);
            galleryAdapter.setItems(resource.galleryItems, false);
            // The dots are hidden when the gallery has one page or none.
            hintView
                    .setVisibility(galleryAdapter.getCount() <= 1 ? INVISIBLE
                            : VISIBLE);
            hintView.setCount(galleryAdapter.getCount());
            gallery.setSelection(0);
            // The thumbnail row is rebuilt on each call.
            authorLinks.removeAllViews();
            thumbAdapter.setItems(resource.items, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(
                    0,
                    0,
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 6,
                            getResources().getDisplayMetrics()), 0);
            // Slots beyond the item count are nulled so a later call does not reuse a stale view.
            for (int i = 0; i < thumbs.length; ++i) {
                if (i < thumbAdapter.getCount()) {
                    // The old view is passed as convertView so the adapter can reuse it.
                    thumbs[i] = thumbAdapter.getView(i, thumbs[i], null);
                    thumbs[i].setId(i);
                    thumbs[i].setOnClickListener(this);
                    authorLinks.addView(thumbs[i], params);
                } else {
                    thumbs[i] = null;
                }
            }
        }
    }

}
