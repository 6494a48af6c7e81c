package com.ralvizo.chat.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.github.barteksc.pdfviewer.PDFView;
import com.ralvizo.shared.R;

import java.io.File;

/**
 * This custom view will display in add mode (Selection) - set file of image, pdf, video
 * And also can handle the displaying only.
 */
public class FileCustomView extends LinearLayout {
    private RelativeLayout holderRL;
    private ImageView imageIV;
    private ImageView holderIV;
    private PDFView pdfViewPDFV;
    private VideoView videoVW;


    public FileCustomView(Context context) {
        super(context);
        initView();
    }

    public FileCustomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FileCustomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The layout is inflated with no parent, so its root's XML layout params are dropped. The view
     * is therefore added with explicit match-parent params.
     */
    private void initView() {
        // Inflating the custom view.
        View view = inflate(getContext(), R.layout.file_custom_view__layout, null);

        // Initializing items.
        holderRL = (RelativeLayout) view.findViewById(R.id.file_custom_view__holder__RL);
        imageIV = (ImageView) view.findViewById(R.id.file_custom_view__image__IV);
        holderIV = (ImageView) view.findViewById(R.id.file_custom_view__placeholder__IV);
        pdfViewPDFV = (PDFView) view.findViewById(R.id.file_custom_view__pdf__PDFV);
        videoVW = (VideoView) view.findViewById(R.id.file_custom_view__video__VW);

        // Adding the view the the linear layout view.
        this.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Setting the file to display in the custom view.
     *
     * @param file - the file to display.
     */
    public void setContent(File file, FileCustomViewLoadingFinishedListener fileCustomViewLoadingFinishedListener) {
        // Defaults to add mode: only the first PDF page, and a video thumbnail instead of
        // playback.
        setContent(file, fileCustomViewLoadingFinishedListener, true);
    }

    /**
     * Setting the file to display in the custom view.
     *
     * @param file                               - the file to display.
     * @param addMode                            - defined for the local selection files and for the message files.
     * @param fileCustomViewLoadingFinishedListener
     *
     */
    public void setContent(File file, FileCustomViewLoadingFinishedListener fileCustomViewLoadingFinishedListener, boolean addMode) {
        // Setting placeholder in case the file does not exists.
        if (file == null) {
            // A null file shows the placeholder and returns before the listener is called.
            imageIV.setVisibility(GONE);
            holderIV.setVisibility(VISIBLE);
            pdfViewPDFV.setVisibility(GONE);
            videoVW.setVisibility(GONE);

            return;
        }

        // Getting the file uri.
        Uri uri = Uri.fromFile(file);

        // Checking the file extension.
        String fileExtesion = MimeTypeMap.getFileExtensionFromUrl(uri.toString());

        // Checking the mime type.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtesion.toLowerCase());

        // Checking if we got data presented.
        if (mimeType != null) {

            // Checking if the mime type contains image, pdf or video.
            boolean isImage = mimeType.contains("image");
            // These are substring checks, and image is tested first. A type matching several words
            // takes the image branch.
            boolean isPDF = mimeType.contains("pdf");
            boolean isVideo = mimeType.contains("video");

            if (isImage) {
                Glide.with(getContext()).load(file).into(imageIV);
                imageIV.setVisibility(VISIBLE);
                holderIV.setVisibility(GONE);
                pdfViewPDFV.setVisibility(GONE);
                videoVW.setVisibility(GONE);

            } else if (isPDF) {
                if (addMode) {
                    // Add mode shows a static preview, with swiping off and only page index 0
                    // loaded.
                    pdfViewPDFV.fromFile(file).enableSwipe(false).pages(0).load();
                } else {
                    pdfViewPDFV.fromFile(file).load();
                }

                imageIV.setVisibility(GONE);
                holderIV.setVisibility(GONE);
                pdfViewPDFV.setVisibility(VISIBLE);
                videoVW.setVisibility(GONE);

            } else if (isVideo) {
                if (addMode) {
                    // The thumbnail can be null when no frame can be extracted, which clears the
                    // image.
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                    imageIV.setImageBitmap(bitmap);

                    imageIV.setVisibility(VISIBLE);
                    holderIV.setVisibility(GONE);
                    pdfViewPDFV.setVisibility(GONE);
                    videoVW.setVisibility(GONE);

                } else {
                    MediaController mediaController = new MediaController(getContext());

                    videoVW.setVideoURI(uri);
                    // Seeks to 100 ms so a frame is drawn before playback starts.
                    videoVW.seekTo( 100 );
                    videoVW.setMediaController(mediaController);

                    imageIV.setVisibility(VISIBLE);
                    holderIV.setVisibility(GONE);
                    pdfViewPDFV.setVisibility(GONE);
                    videoVW.setVisibility(VISIBLE);
                }



            } else {
                // A known mime type that is not image, PDF or video gets the placeholder.
                imageIV.setVisibility(GONE);
                holderIV.setVisibility(VISIBLE);
                pdfViewPDFV.setVisibility(GONE);
                videoVW.setVisibility(GONE);
            }
        }

        // Runs for every non-null file, right after loading is started. This includes a missing or
        // unknown extension, which leaves the views as they were. Glide loads asynchronously, so
        // the image may not be shown yet.
        if (fileCustomViewLoadingFinishedListener != null) {
            fileCustomViewLoadingFinishedListener.onLoadingFinished(uri);
        }
    }

    public interface FileCustomViewLoadingFinishedListener {
        void onLoadingFinished(Uri uri);
    }
}
