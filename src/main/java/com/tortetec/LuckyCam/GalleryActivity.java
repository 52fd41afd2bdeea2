/*
 * Shows one camera photo or video item full-screen from the URL in the launching intent. It lets
 * the user download the item into the local photo or movie folder, share a local copy, or delete
 * it locally or remotely. onCreate reads the extras, wires the buttons in initClick, then
 * showImage loads the picture and decides which buttons are visible. A confirmed download runs
 * DownloadFileFromURL, which shows the progress dialog built by onCreateDialog and streams the
 * body into the file also held in cancleFile. Its onPostExecute then checks that file's length
 * against the expected size before closing the screen. The share button and the download task pick
 * the photo folder when Util.isContainExactWord(name, "JPG") holds and the movie folder otherwise.
 */
package com.tortetec.LuckyCam;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.adse.android.androidfit.XFileUtil;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tortetec.base.BaseActivity;
import com.tortetec.model.GlideApp;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.widget.TouchImageView;
import com.ypy.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class GalleryActivity extends BaseActivity {

    private static final String TAG = "GalleryActivity";

    /**
     * Read from the extras in onCreate. url feeds the image load, the download and
     * onActivityResult. path is sent URL-encoded with a remote delete. type picks local delete
     * ("local") and the extra preview load ("list").
     */
    String url;
    String name;
    String type;
    String path;
    private TextView photoNameTextView;
    int position;
    private ImageView ivDelete;
    private ImageView back_photo;
    private ImageView ivDownload;
    private ImageView ivShare;
    private boolean isLoading=false;
    /**
     * Set from the "isLive" extra; only when true does showImage decide delete visibility from
     * Util.cannotBeDeleted and memory.
     */
    private boolean isOnlineFile;
    /**
     * Dialog id passed to showDialog; onCreateDialog builds the download progress dialog only for
     * this id and returns null for any other.
     */
    public static final int progress_bar_type = 0;
    private CommonDialog dialog;
    private ProgressDialog pDialog;
    /**
     * Expected size in bytes, parsed from the "size" extra and compared with free internal storage
     * before a download may start.
     */
    private long fileSize;
    /**
     * Holds the raw "size" digits only until onCreate replaces them with formatted text. The
     * download button then checks that text against "0 M" and "0 B", and onPostExecute compares it
     * with the formatted length of the downloaded file.
     */
    private String videoSize;
    private File cancleFile;
    /**
     * The running task; the dialog's cancel button and the task's own error and mismatch paths
     * call cancel(true) on it.
     */
    private DownloadFileFromURL downloadFileFromURL;
    /**
     * From the "memory" extra; for live files, 0 here together with Util.cannotBeDeleted makes
     * showImage hide the delete button.
     */
    private int memory;
    private TouchImageView imageView;
    /**
     * From the "attr" extra; the value "33" makes a remote delete stop with a toast before any
     * request is sent.
     */
    private String attr;
    /**
     * Indeterminate dialog owned by setLoading2; isLoading keeps a second one from opening while
     * it is shown.
     */
    private ProgressDialog pausedialog;

    private ToastComon toastComon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        toastComon = ToastComon.createToastConfig();
        photoNameTextView = findViewById(R.id.photo_name);
        ivDelete = findViewById(R.id.delete_photo);
        ivDownload = findViewById(R.id.download_photo);
        ivShare = findViewById(R.id.share_photo);
        back_photo = findViewById(R.id.back_photo);

        Bundle extras = getIntent().getExtras();
        isOnlineFile = extras.getBoolean("isLive",false);
        name = extras.getString("name");
        url = extras.getString("url");
        path = extras.getString("path");
        attr = extras.getString("attr");
        memory = extras.getInt("memory");
        videoSize = extras.getString("size");
        // fileSize is parsed from the raw digits first, because the next step overwrites videoSize
        // with display text. For example, "2048" gives fileSize 2048, then videoSize becomes
        // Formatter's text for 2048 bytes.
        if (videoSize!=null) {
            fileSize = Long.parseLong(videoSize);
        }
        if (!TextUtils.isEmpty(videoSize)) {
            videoSize = Formatter.formatFileSize(MyApp.context, Long.valueOf(videoSize));
        }
        if ( name!=null){
            photoNameTextView.setText(name);
        }
        Log.e("url-------",url);
        position = extras.getInt("position");
        type = extras.getString("type");
        // imageView must be looked up before showImage, which resets its zoom and loads into it.
        imageView = findViewById(R.id.imageView1);
        initClick();
        showImage();


    }

    /**
     * Activity.showDialog calls this only the first time an id is shown and reuses the returned
     * dialog afterwards, so the dialog field is already set when onPreExecute calls setProgress.
     * The bar runs from 0 to 100, matching the percentages the task publishes.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {
            case progress_bar_type:
                dialog = new CommonDialog(this);
                dialog.setMessage(name);
                dialog.setTitle(R.string.dowload_title);
                dialog.setCancelable(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setMax(100);
                // Cancel stops the task, deletes the partly written target and closes the dialog.
                // After cancel(true), AsyncTask skips onPostExecute, so the size check never sees
                // the partial file.
                dialog.setOnClickCancel(new CommonDialog.MyOnClickListener() {
                    @Override
                    public void MyOnclick() {
                        downloadFileFromURL.cancel(true);
                        cancleFile.delete();
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return dialog;
            default:
                return null;
        }
    }


    /**
     * 旋转屏幕监听
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "onConfigurationChanged");
        // This method runs instead of recreating the activity on rotation, so the zoom is reset to
        // fit the new view size.
        imageView.resetZoom();
    }


    /**
     * 操作事件响应
     */
    private void initClick() {
        ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero size in either formatted form is treated as a bad file, and nothing is
                // downloaded.
                if (("0 M".equals(videoSize) || "0 B".equals(videoSize))) {
                    toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.bad_file));
                } else {
                    Log.e(TAG,"剩余空间:"+ Formatter.formatFileSize(MyApp.context, Util.getAvailableInternalMemorySize()));
                    Log.e(TAG,"下载所需空间:"+Formatter.formatFileSize(MyApp.context, fileSize));
                    // Download needs the expected bytes to be strictly below free internal
                    // storage. For example, 500 MB needed with 400 MB free shows the
                    // not-enough-space toast.
                    if (fileSize < Util.getAvailableInternalMemorySize()) {
                        long currentTimeMillis = System.currentTimeMillis();
                        // A tap within 4000 ms of the last accepted one only shows a toast, so
                        // confirm dialogs cannot stack. lastDownloadTapMillis starts at 0, so the first
                        // tap always passes.
                        if(currentTimeMillis - lastDownloadTapMillis > 4000) {
                            lastDownloadTapMillis = currentTimeMillis;
                            CustomNoticeDialog.Builder builder = new CustomNoticeDialog.Builder(GalleryActivity.this);
                            builder.setMessage(R.string.dowload_message);
                            builder.setTitle(R.string.dowload_title);
                            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The name must resolve inside both the photo and the movie
                                    // folders. A name that climbs out of either, such as "../x",
                                    // stops the download here.
                                    if (!isInsideFolder(Util.local_photo_path, name) || !isInsideFolder(Util.local_movie_path, name)) {
                                        toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.muti_dowload_excepyion));
                                        return;
                                    }
                                    File f = Util.newFile(name);
                                    // cancleFile is the file that the cancel button and the error
                                    // path delete: the task's target, in the photo or movie folder
                                    // by the name. It is also the file whose length onPostExecute
                                    // checks.
                                    cancleFile = Util.newFile(name);
                                    // An existing file is never written to. Only a missing target
                                    // starts the task, which receives the URL and the name as
                                    // params[0] and params[1].
                                    if (f.exists()) {
                                        Toast.makeText(getApplicationContext(), R.string.toast_file_exit, Toast.LENGTH_SHORT).show();
                                    } else {
                                        downloadFileFromURL = new DownloadFileFromURL();
                                        downloadFileFromURL.execute(url, name);
                                    }
                                }
                            });
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }else {
                            toastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.qucik_opera);
                        }
                    } else {
                        toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.not_enough_space));
                    }
                }

            }
        });

        back_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.isContainExactWord(name, "JPG")) {
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Util.local_photo_path + "/" + name));
                    startActivity(Intent.createChooser(intent, getString(R.string.local_share_photo)));
                } else {
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("video/*");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Util.local_movie_path + "/" + name));
                    startActivity(Intent.createChooser(intent, getString(R.string.local_share_video)));
                }

            }
        });

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomNoticeDialog.Builder builder = new CustomNoticeDialog.Builder(GalleryActivity.this);
                builder.setMessage(R.string.delete_message);
                builder.setTitle(R.string.delete_title);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Local items are deleted on the device through XFileUtil once the name is
                        // checked to stay inside its folder; every other type is deleted remotely.
                        if ("local".equals(type)) {
                            if (!isInsideFolder(Util.isContainExactWord(name, "JPG") ? Util.local_photo_path : Util.local_movie_path, name)) {
                                showToast(GalleryActivity.this, R.string.add_delete_error);
                                return;
                            }
                            String localPath = Util.newFile(name).getPath();
                            XFileUtil.delete(GalleryActivity.this,localPath);
                        } else {
                            if ("33".equals(attr)) {
                                Toast.makeText(GalleryActivity.this, getString(R.string.file_attr), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The remote request runs on a new thread so the network call stays
                            // off the UI thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String encode = null;
                                    try {
                                        // path is URL-encoded as ISO-8859-1 before being handed to
                                        // NVTKitModel.delFileFromUrl; if encoding throws, encode
                                        // stays null and is passed along as null.
                                        encode = URLEncoder.encode(path, "ISO-8859-1");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    String delFileFromUrl = NVTKitModel.delFileFromUrl(encode);
                                    // A non-null reply counts as success: "delete" is posted on
                                    // EventBus for subscribers, then this screen closes.
                                    if (delFileFromUrl != null) {
                                        EventBus.getDefault().post("delete");
                                        finish();
                                    } else {
                                        showToast(GalleryActivity.this, R.string.add_delete_error);
                                    }
                                }
                            }).start();

                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }


    private void showImage() {
        imageView.resetZoom();
        // For "list" items a second request, with extra query parameters, also loads into
        // imageView. Both requests set the same view, so whichever completes last stays shown.
        if ("list".equals(type)) {
            GlideApp.with(MyApp.context)
                    .load(url+"?custom=1&cmd=4001")
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            imageView.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });
        }
        // The full image skips Glide's memory cache but is kept in the disk cache.
        GlideApp.with(MyApp.context)
                .load(url)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.placeholder)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        imageView.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
        // If a copy exists in the photo or movie folder (by the name), download is hidden and
        // share shown. Without one, share is hidden and delete shown.
        if (Util.newFile(name).exists()) {
            ivDownload.setVisibility(View.GONE);
            ivShare.setVisibility(View.VISIBLE);
        } else {
            ivShare.setVisibility(View.GONE);
            ivDelete.setVisibility(View.VISIBLE);
        }
        if (isOnlineFile){
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            if (Util.cannotBeDeleted && memory == 0){
                ivDelete.setVisibility(View.INVISIBLE);
            }else {
                ivDelete.setVisibility(View.VISIBLE);
            }
        }

        // The image view fades from transparent to opaque over 2000 ms each time showImage runs.
        ObjectAnimator show = ObjectAnimator.ofFloat(imageView, "alpha",0f,1f);
        show.setDuration(2000);
        show.start();
    }

    /**
     * Resolves both paths canonically, so ".." segments and symbolic links are followed, then
     * checks that the target begins with the folder plus a separator. The separator stops a
     * sibling such as "/data/photo2/a.JPG" from passing for folder "/data/photo". A name like
     * "../x.JPG" resolves outside and returns false, as does any IOException.
     */
    private static boolean isInsideFolder(String folder, String fileName) {
        try {
            String basePath = new File(folder).getCanonicalFile().getPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            String targetPath = new File(folder + "/" + fileName).getCanonicalFile().getPath();
            return targetPath.startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Posts to the UI thread, so it may be called from any thread. Opening while isLoading is true
     * does nothing; closing clears the flag and dismisses any dialog.
     */
    private void setLoading2(final boolean isOpen) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isOpen) {
                    if (!isLoading) {
                        pausedialog = ProgressDialog.show(GalleryActivity.this,
                                "Processing", "Please wait...", true);
                        isLoading = true;
                    }
                } else {
                    isLoading = false;
                    if (pausedialog != null) {
                        pausedialog.dismiss();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult resultCode: " + resultCode + " requestCode:" + requestCode);
        // Only request code 110 with RESULT_OK is handled: Util.scannerDcimFile runs on a File
        // built from url, "localDelete" is posted, and the screen closes.
        if (resultCode == RESULT_OK && requestCode == 110) {
            Util.scannerDcimFile(new File(url), this);
            EventBus.getDefault().post("localDelete");
            finish();
        }
    }

    long lastDownloadTapMillis = 0;
    /**
     * Runs one download, with params[0] as the source URL and params[1] as the file name. Its
     * UI-thread callbacks drive the outer dialog field. The result is judged in onPostExecute from
     * the file on disk, not from the return value, which is always null.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        private String fileName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // showDialog must come first, because it sets the dialog field that setProgress uses.
            showDialog(progress_bar_type);
            dialog.setProgress(0);
        }

        /**
         * Deletes the target by the same JPG rule that doInBackground uses; fileName is only set
         * once doInBackground has started.
         */
        public void deleteFile(){
            if (Util.isContainExactWord(fileName,"JPG")){
                File file = new File(Util.local_photo_path + "/" + fileName);
                if (file.exists()){
                    file.delete();
                }
            }else {
                File file = new File(Util.local_movie_path + "/" + fileName);
                if (file.exists()){
                    file.delete();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            int count;
            // Util.checkLocalFolder runs before a FileOutputStream is opened in one of the local
            // folders.
            Util.checkLocalFolder();
            try {
                fileName = params[1];
                URL url = new URL(params[0]);
                URLConnection conection = url.openConnection();
                conection.setRequestProperty("Range", "bytes=-" );
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                String filePath = fileName;
                if (Util.isContainExactWord(filePath,"JPG")){
                    filePath = Util.local_photo_path + "/" +filePath;
                }else {
                    filePath = Util.local_movie_path + "/" +filePath;
                }

                // Opened in append mode; since the click handler starts the task only when the
                // target does not exist, writing begins on a new file.
                OutputStream output = new FileOutputStream(filePath, true);
                InputStream input = new BufferedInputStream(conection.getInputStream());
                byte data[] = new byte[8192];
                long total = 0;
                long lastTimeMillis = System.currentTimeMillis();
                int millis = 500;
                // Progress is throttled by time. Files under 10 MiB (10,485,760 bytes) publish at
                // most every 50 ms, and larger ones every 500 ms.
                if (lenghtOfFile < 10 * 1024 * 1024) {
                    millis = 50;
                }
                // Ends at end of stream or once the task is cancelled, which is checked after each
                // read of up to 8192 bytes.
                while ((count = input.read(data)) != -1 && !isCancelled()) {
                    total += count;
                    // writing data to file
                    output.write(data, 0, count);
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis - lastTimeMillis >= millis) {
                        lastTimeMillis = currentTimeMillis;
                        // Percent of bytes received so far; for example, 5,242,880 of 10,485,760
                        // bytes gives 50. It travels as a string and is parsed back to an int in
                        // onProgressUpdate.
                        long progress = (int) ((total * 100) / lenghtOfFile);
                        publishProgress("" + progress);
                        Log.e("progress", progress+"");
                    }
                }
                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("GalleryActivity", "Error: " + e.getMessage());
                dialog.dismiss();
                cancleFile.delete();
                downloadFileFromURL.cancel(true);
                if (e.toString().contains("No space left on device")) {
                    toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.not_enough_space));
                } else if(e.toString().contains("thread interrupted")){
                    toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.dowload_interrupted));
                }else {
                    toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.muti_dowload_excepyion));
                }
            }

            return null;
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(String... progress) {
            dialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // Success is decided by formatting the file's length the same way as videoSize and
            // comparing the strings, so two lengths that format to the same text count as equal. A
            // match posts "success" and passes the file to Util.scannerDcimFile; otherwise the
            // file is deleted. Both paths close the screen.
            long currentFileSize = cancleFile.length();
            String downloadedSize = Formatter.formatFileSize(MyApp.context, currentFileSize);
            Log.e("LHP", "onPostExecute: "+videoSize+" ： "+downloadedSize);
            if (videoSize.equals(downloadedSize)) {
                toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.toast_download_success));
                EventBus.getDefault().post("success");
                Util.scannerDcimFile(cancleFile,GalleryActivity.this);
                finish();
            }else{
                cancleFile.delete();
                downloadFileFromURL.cancel(true);
                toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.muti_dowload_excepyion));
                finish();
            }
        }
    }
}
