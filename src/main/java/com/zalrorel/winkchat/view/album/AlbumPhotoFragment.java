/*
 * Shows one album photo in a zoomable preview view inside the album preview pager. getInstance
 * passes the path to load through the fragment arguments; initView reads it back when the view is
 * created and loads it into the image view. Transforming the image out closes the hosting
 * activity. When the view is destroyed, the image and the view's listeners are cleared.
 */
package com.zalrorel.winkchat.view.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;
import com.zalrorel.winkchat.view.fragment.MyBaseFragment;
import com.previewlibrary.wight.SmoothImageView;

public class AlbumPhotoFragment extends MyBaseFragment {

    private static final String path_key = "path_key";

    /**
     * Keeping the path in the arguments bundle lets it survive the framework recreating the
     * fragment.
     */
    public static AlbumPhotoFragment getInstance(String s) {
        AlbumPhotoFragment fragment = new AlbumPhotoFragment();
        Bundle b = new Bundle();
        b.putString(path_key, s);
        fragment.setArguments(b);
        return fragment;
    }

    private SmoothImageView iv;
    private String path;


    @Nullable
    @Override
    public View monCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_album_photo, container, false);
    }

    @Override
    public void monViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.monViewCreated(view, savedInstanceState);
        initView(view);
    }

    protected void initView(View view) {
        path = getArguments().getString(path_key);
        iv = view.findViewById(com.cuechat.voice.group.R.id.iv);
        view.setDrawingCacheEnabled(false);
        iv.setDrawingCacheEnabled(false);

        iv.setDrag(false,0.5f);
        iv.setMinimumScale(0.7f);

        // Ending the exit transition finishes the whole preview activity, not just this page.
        iv.setTransformOutListener(() -> getActivity().finish());


        ViewExtendFunKt.loadUrlNew(iv,path);
    }

    @Override
    public void monDestroyView() {

        // Dropping the bitmap and the callbacks lets go of the image memory and of lambdas that
        // point back to this fragment.
        if(iv != null)
        {
            iv.setImageBitmap(null);
            iv.setOnViewTapListener(null);
            iv.setOnPhotoTapListener(null);
            iv.setAlphaChangeListener(null);
            iv.setTransformOutListener(null);
            iv.transformIn(null);
            iv.transformOut(null);
            iv.setOnLongClickListener(null);
        }
        super.monDestroyView();
    }
}
