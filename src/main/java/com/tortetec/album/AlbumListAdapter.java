/*
 * Binds a list of camera album items to rows that show name, time, size, a lock icon, a selection
 * checkbox, download buttons, a thumbnail and video resolution and length. Thumbnails are fetched
 * by one background worker started in the constructor: getView queues row positions on a blocking
 * deque, the worker takes them and saves each image under Util.local_thumbnail_path, then posts to
 * mHandler so the list redraws from disk. Tapping a download button runs a DownloadFileFromURL
 * task that appends to a file in the photo or movie folder and drives a CommonDialog progress bar.
 * The static flags MyApp.isDowloading and MyApp.showC are shared with the rest of the app, and
 * release() stops the worker.
 */
package com.tortetec.album;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortetec.LuckyCam.CommonDialog;
import com.tortetec.LuckyCam.R;
import com.tortetec.LuckyCam.MyApp;
import com.tortetec.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

public class AlbumListAdapter extends BaseAdapter {
    /**
     * The caller's own list object is kept, so removeItem and removeAll change the caller's data
     * too.
     */
    private ArrayList<ListItem> listData;
    private Context context;
    public CommonDialog dialog;
    private DownloadFileFromURL downloadFileFromURL;
    private OnCheckedDataListener mOnCheckedDataListener;
    /**
     * Header label per position, built by paixu; a null entry hides the row's header.
     */
    private List<String> strs;
    /**
     * Parallel to listData by position; each map's "String" entry is a comma-separated media info
     * string parsed in getView.
     */
    private List<HashMap<String, String>> list;
    /**
     * One flag for every row: isEnabled returns it and getView enables or disables both download
     * buttons from it.
     */
    private   boolean isItemEnable = true;
    private  boolean  showCh=false;
    /**
     * File of the most recently started download; cancel and failure delete it, success scans it
     * into the media store.
     */
    private File cancleFile;
    private Long fileSize;
    /**
     * Written on every bind, so it only reflects the row that getView bound last.
     */
    private boolean isLock = false;
    /**
     * Set by the background task when an exception occurs and read in onPostExecute; each new tap
     * resets it.
     */
    private boolean dowFail=false;
    /**
     * Fed by setScrollingState; getView queues thumbnails and the worker takes entries only while
     * this is idle.
     */
    private int mScrollingState = SCROLL_STATE_IDLE;
    private boolean bRunning = true;
    /**
     * True while downloadBitmap decodes a stream; while it is set the worker loops without taking
     * a new entry.
     */
    private AtomicBoolean mIsStartLoading = new AtomicBoolean(false);
    /**
     * A single thread, so thumbnails are fetched one at a time in queue order.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Maps row position to checked state; positions with no entry read as unchecked in getView.
     */
    private Map<Integer, Boolean> checkMap = new HashMap<>();
    private List<ListItem> mCheckedData = new ArrayList<>();
    /**
     * Holds Integer row positions or Runnables; add appends at the tail and the worker's take()
     * removes from the head, so entries run first in, first out.
     */
    private LinkedBlockingDeque<Object> linkedBlockingDeque = new LinkedBlockingDeque<>();
    /**
     * A Handler built with no Looper uses the looper of the thread that creates the adapter, so
     * the refresh below runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            notifyDataSetChanged();
        }
    };
    private final String TAG = AlbumListAdapter.class.getSimpleName();


    /**
     * The worker thread starts here, so the adapter begins accepting thumbnail requests as soon as
     * it exists; each initial position starts unchecked.
     */
    public AlbumListAdapter(Context context, ArrayList<ListItem> listData, List<HashMap<String, String>> list) {
        this.listData = listData;
        this.context = context;
        this.list = list;
        Util.checkLocalFolder();
        for (int i = 0; i < listData.size(); i++) {
            checkMap.put(i, false);
        }
        startLoading();
    }
  /**
   * Takes the first run of non-space characters of each item's time as its group label and stores
   * null for any label already seen. For times "d1 10:00", "d1 11:00", "d2 09:00" strs becomes
   * ["d1", null, "d2"], so only the first row of each group shows a header. The contains check
   * covers every earlier label, not just the previous one. An empty list leaves strs empty and
   * getView then skips header handling.
   */
  public  void  paixu(ArrayList<ListItem> listData){
        List<String> tokens= new ArrayList<>();
      strs= new ArrayList<>();
      if (listData.size() != 0) {
          for (int i = 0; i < listData.size(); i++) {
              String time = listData.get(i).getTime();
              Pattern pattern = Pattern.compile("[^ ]+");
              Matcher m = pattern.matcher(time);
              if (m.find()) {
                  tokens.add(m.group(0));
              }
          }

          for (String s:tokens){
              if (strs.contains(s)){
                  s=null;
              }
              strs.add(s);
              Log.e("排序","str:"+s);
          }
      }
  }

    /**
     * Every row shares the same enabled state.
     */
    @Override
    public boolean isEnabled(int position) {

        return isItemEnable;
    }

    public boolean isHasLock() {
        return isLock;
    }
    /**
     * Only sets the flags; rows change when the list is next refreshed, since no
     * notifyDataSetChanged is called here.
     */
    public  void  showCheck(){
        showCh=true;
        MyApp.showC=true;
    }

    public  void  noShowCheck(){
        showCh=false;
        MyApp.showC=false;
    }
    /**
     * The refresh redraws every row so the download buttons pick up the disabled state.
     */
    public void disableItem() {
        this.isItemEnable = false;
        notifyDataSetChanged();
    }
    /**
     * mCheckedData is left as it is.
     */
    public void clearCheckedMap(){
        checkMap.clear();
    }

    public void enableItem() {
        this.isItemEnable = true;
        notifyDataSetChanged();
    }


    private void startSyncLoading() {
        new Thread() {
            @Override
            public void run() {
                super.run();

            }
        }.start();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Out-of-range positions make ArrayList.remove throw; an empty list is ignored.
     */
    public void removeItem(int position) {
        if (!listData.isEmpty()) {
            listData.remove(position);
            // The rows below move up one place, and their checked states with them.
            for (int i = position; i <= listData.size(); i++) {
                // Removing position 1 of 3 rows leaves size 2, so i runs 1..2: entry 1 takes old
                // entry 2 and entry 2 takes old entry 3, which is null and reads as unchecked.
                checkMap.put(i, checkMap.remove(i + 1));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * checkMap and strs are not touched, so their entries outlive the cleared rows.
     */
    public void removeAll() {
        if (!listData.isEmpty()) {
            listData.clear();
            notifyDataSetChanged();
        }
    }
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row is inflated and its views cached in a ViewHolder tag; a recycled row reuses
        // that holder, so every field below must be set on each bind.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.list_row_layout, null);
            holder = new ViewHolder();
            holder.headlineView = view.findViewById(R.id.title);
            holder.tv_size = view.findViewById(R.id.size);
            holder.time = view.findViewById(R.id.tii);
            holder.movie_time = view.findViewById(R.id.movie_time);
            holder.type_time = view.findViewById(R.id.type_time);
            holder.imageView = view.findViewById(R.id.thumbImage);
            holder.reslution = view.findViewById(R.id.reslution);
            holder.dowMovie = view.findViewById(R.id.dow_movie);
            holder.dowPhoto = view.findViewById(R.id.dow_photo);
            holder.showChoose = view.findViewById(R.id.show_choose);
            holder.ivLock = view.findViewById(R.id.iv_lock);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (listData.isEmpty()) return view;

        ListItem item = listData.get(position);
        // Headers are applied only when strs has an entry for this position; otherwise the
        // recycled row keeps its last header state.
        if(strs!=null){
            if (strs.size() != 0&&position<strs.size()) {
                if(strs.get(position)==null){
                    holder.type_time.setVisibility(View.GONE);
                }else {
                    holder.type_time.setVisibility(View.VISIBLE);
                    holder.type_time.setText(strs.get(position));
                }
            }
        }
        holder.headlineView.setText(item.getName());
        holder.time.setText(item.getTime());
        // The lock icon shows only for an attribute of exactly "33".
        if ("33".equals(item.getAttr())) {
            holder.ivLock.setVisibility(View.VISIBLE);
            isLock = true;
        } else {
            holder.ivLock.setVisibility(View.GONE);
            isLock = false;
        }
        // Long.valueOf throws on a non-numeric size; the formatted string is also compared against
        // "0 M" and "0 B" in the movie click handler.
        final String size = Formatter.formatFileSize(MyApp.getApp(), Long.valueOf(item.getSize()));
        if (TextUtils.isEmpty(size)) {

        } else {
            holder.tv_size.setText(size);

        }
       if(item.getIsChoose()){
           holder.showChoose.setChecked(true);
       }else {
           holder.showChoose.setChecked(false);
       }

        // The checkMap value replaces the one set from item.getIsChoose just above, so checkMap
        // decides what shows.
        holder.showChoose.setChecked(checkMap.get(position) != null ? checkMap.get(position) : false);
        holder.showChoose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A recycled checkbox still holds the previous row's listener when setChecked runs
                // above; the isPressed test ignores those programmatic changes and reacts only to
                // user taps.
                if (!buttonView.isPressed()) {
                    return;
                }
                checkMap.put(position, isChecked);
                if (isChecked) {
                    mCheckedData.add(listData.get(position));
                } else {
                    mCheckedData.remove(listData.get(position));
                }
                // setOnCheckedDataListener must have been called before a user can tick a box.
                mOnCheckedDataListener.checkedData(mCheckedData);
            }
        });

   // Outside selection mode the checkbox is hidden and a name containing the word JPG gets the
   // photo button, any other name the movie button.
   if(!MyApp.showC){
       holder.showChoose.setVisibility(View.GONE);
       holder.showChoose.setChecked(false);
       Log.e("状态showCh2",""+showCh);
       if(Util.isContainExactWord(item.getName(),"JPG")){
           holder.dowMovie.setVisibility(View.GONE);
           holder.dowPhoto.setVisibility(View.VISIBLE);
       }else{
           holder.dowMovie.setVisibility(View.VISIBLE);
           holder.dowPhoto.setVisibility(View.GONE);
       }
   }
   else{
       Log.e("状态showCh1",""+showCh);
       holder.dowMovie.setVisibility(View.GONE);
       holder.dowPhoto.setVisibility(View.GONE);
       holder.showChoose.setVisibility(View.VISIBLE);
   }

        if (isItemEnable) {
            holder.dowMovie.setEnabled(true);
            holder.dowPhoto.setEnabled(true);
        } else {
            holder.dowMovie.setEnabled(false);
            holder.dowPhoto.setEnabled(false);
        }


        // The click handlers read the position back from the tag, which a recycled view overwrites
        // with its latest position.
        holder.dowMovie.setTag(position);
        holder.dowMovie.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty files and files larger than Integer.MAX_VALUE bytes are refused with a
                // toast before any download starts.
                if(!"0 M".equals(size)){
                    if(!"0 B".equals(size)){
                        fileSize = Long.parseLong(listData.get(position).getSize());
                        if (fileSize > Integer.MAX_VALUE) {
                            Toast.makeText(MyApp.getApp(), MyApp.getApp().getString(R.string.large_file), Toast.LENGTH_SHORT).show();
                        } else {
                            int ids = (int) v.getTag();
                            // The name must resolve inside the movie folder, so names with ".." or
                            // similar are refused.
                            if (!isInFolder(Util.local_movie_path, listData.get(ids).getName())) {
                                Toast.makeText(MyApp.getApp(), MyApp.getApp().getString(R.string.bad_file), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // While this flag is set, getView skips its completed-file check for
                            // every row.
                            MyApp.isDowloading = true;
                            dowFail=false;
                            cancleFile = Util.newFile(listData.get(ids).getName());
                            dialog = new CommonDialog(context);
                            dialog.setMessage(listData.get(ids).getName());
                            dialog.setTitle(R.string.dowload_title);
                            dialog.setCancelable(false);
                            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            dialog.setMax(100);
                            // Cancel stops the task with interruption, drops the reference,
                            // deletes the partial file and closes the dialog.
                            dialog.setOnClickCancel(new CommonDialog.MyOnClickListener() {
                                @Override
                                public void MyOnclick() {
                                    MyApp.isDowloading = false;
                                    downloadFileFromURL.cancel(true);
                                    downloadFileFromURL = null;
                                    cancleFile.delete();
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            // Each tap creates a new task; the field keeps only the latest, and
                            // cancel acts on that one.
                            downloadFileFromURL = new DownloadFileFromURL();
                            downloadFileFromURL.execute(listData.get(ids).getUrl(), listData.get(ids).getName());
                        }
                    }else{
                        Toast.makeText(MyApp.getApp(), MyApp.getApp().getString(R.string.bad_file), Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(MyApp.getApp(), MyApp.getApp().getString(R.string.bad_file), Toast.LENGTH_SHORT).show();
                }



            }
        });

        holder.dowPhoto.setTag(position);
        holder.dowPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int ids = (int) v.getTag();
                // Photos take the same path as movies but without the size checks.
                if (!isInFolder(Util.local_photo_path, listData.get(ids).getName())) {
                    Toast.makeText(MyApp.getApp(), MyApp.getApp().getString(R.string.bad_file), Toast.LENGTH_SHORT).show();
                    return;
                }
                MyApp.isDowloading = true;
                dowFail=false;
                cancleFile = Util.newFile(listData.get(ids).getName());
                dialog = new CommonDialog(context);
                dialog.setMessage(listData.get(ids).getName());
                dialog.setTitle(R.string.dowload_title);
                dialog.setCancelable(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setMax(100);
                dialog.setOnClickCancel(new CommonDialog.MyOnClickListener() {
                    @Override
                    public void MyOnclick() {
                        MyApp.isDowloading = false;
                        downloadFileFromURL.cancel(true);
                        downloadFileFromURL = null;
                        cancleFile.delete();
                        dialog.dismiss();
                    }
                });
                dialog.show();
                downloadFileFromURL = new DownloadFileFromURL();
                downloadFileFromURL.execute(listData.get(ids).getUrl(), listData.get(ids).getName());
            }
        });


        // Runs only when no download is in progress. An existing local file that
        // Util.isFileCompile accepts against the item size hides both buttons; otherwise both
        // buttons show and the incomplete file is deleted, so a later download sends a Range from
        // byte 0.
        if (!MyApp.isDowloading) {
            File file=Util.newFile(item.getName());
            Log.e("DownloadAdapter2","AlbumListAdapter"+file.getPath());

            if (file.exists()) {
                if(Util.isFileCompile(MyApp.getApp(),file,item.getSize())){
                    holder.dowMovie.setVisibility(View.GONE);
                    holder.dowPhoto.setVisibility(View.GONE);
                }else{
                    holder.dowMovie.setVisibility(View.VISIBLE);
                    holder.dowPhoto.setVisibility(View.VISIBLE);
                    file.delete();
                }
            }
        }
        // 判断是否已下载图片
        if (item.isImageDownload()) {
            // The thumbnail saved by the worker is decoded from disk on every bind.
            File file = new File(Util.local_thumbnail_path + "/" + item.getName());
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            holder.imageView.setImageBitmap(bitmap);
        } else {
            // A row bound again before its thumbnail arrives is queued again; the worker skips
            // entries whose item is already marked downloaded.
            if (mScrollingState == SCROLL_STATE_IDLE) {
                holder.imageView.setImageResource(R.drawable.placeholder);
                add(position);
            } else {
                holder.imageView.setImageResource(R.drawable.placeholder);
            }
        }

        // With "FrameRate" the info string has four fields (width, height, frame, time), otherwise
        // three. Every non-digit is stripped, so a field "abc1920" becomes "1920". A time of 125
        // seconds gives min 2 and value 5, shown as "02:05". Any failure (short array, missing
        // key, bad number, position past the list) lands in the catch and leaves these views as
        // they were.
        try{
            if(list.size()!=0){
                HashMap<String,String> map = list.get(position);
                String str = map.get("String");
                if(str.contains("FrameRate")){
                    String[] split = str.split(",");
                    String width = split[0];
                    String height = split[1];
                    String frame = split[2];
                    String time = split[3];
                    // Rows whose URL ends in .jpg or .JPG hide resolution and length.
                    if(item.getUrl().endsWith(".jpg")||item.getUrl().endsWith(".JPG")){
                        holder.reslution.setVisibility(View.GONE);
                        holder.movie_time.setVisibility(View.GONE);
                    }else{
                        holder.reslution.setVisibility(View.VISIBLE);
                        holder.movie_time.setVisibility(View.VISIBLE);
                        Pattern p = Pattern.compile("[^0-9]");
                        Matcher widthMatcher = p.matcher(width);
                        Matcher heightMatcher = p.matcher(height);
                        Matcher frameMatcher = p.matcher(frame);
                        Matcher timeMatcher = p.matcher(time);
                        holder.reslution.setText(widthMatcher.replaceAll("").trim() + "x" + heightMatcher.replaceAll("").trim() + " p" + frameMatcher.replaceAll("").trim());
                        int sec = Integer.parseInt(timeMatcher.replaceAll("").trim());
                        int min = sec/60;
                        int value = sec%60;
                        String str_sec = String.format("%02d",value);
                        String str_min = String.format("%02d",min);
                        holder.movie_time.setText(str_min+":"+str_sec);
                    }
                }else{
                    String[] split = str.split(",");
                    String width = split[0];
                    String height = split[1];
                    String time = split[2];
                    if(item.getUrl().endsWith(".jpg")||item.getUrl().endsWith(".JPG")){
                        holder.reslution.setVisibility(View.GONE);
                        holder.movie_time.setVisibility(View.GONE);
                    }else{
                        holder.reslution.setVisibility(View.VISIBLE);
                        holder.movie_time.setVisibility(View.VISIBLE);
                        Pattern p = Pattern.compile("[^0-9]");
                        Matcher widthMatcher = p.matcher(width);
                        Matcher heightMatcher = p.matcher(height);
                        Matcher timeMatcher = p.matcher(time);
                        holder.reslution.setText(widthMatcher.replaceAll("").trim() + "x" + heightMatcher.replaceAll("").trim());
                        int sec = Integer.parseInt(timeMatcher.replaceAll("").trim());
                        int min = sec/60;
                        int value = sec%60;
                        String str_sec = String.format("%02d",value);
                        String str_min = String.format("%02d",min);
                        holder.movie_time.setText(str_min+":"+str_sec);
                    }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Returns true only when the reply body contains "xml"; any IOException yields false.
     */
    private boolean checkThumbnailGetAble(String url) {
        boolean flag = false;
        //这里测试缩略图是否可以拿到，
        HttpGet get = new HttpGet(url + "?custom=1&cmd=4001");
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(get);
            String body = EntityUtils.toString(response.getEntity(), "UTF-8");
            if (body.contains("xml")) {
                flag = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Only the first listener is kept; later calls are ignored.
     */
    public void setOnCheckedDataListener(OnCheckedDataListener listener) {
        if (this.mOnCheckedDataListener == null)
            this.mOnCheckedDataListener = listener;
    }

    /**
     * Passing a non-idle state pauses thumbnail work; returning to idle lets the worker resume
     * with what is still queued.
     */
    public void setScrollingState(int state) {
        mScrollingState = state;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Drops pending thumbnail requests but leaves the worker running; rows queue themselves again
     * on their next bind.
     */
    public void stopLoading() {
        if (linkedBlockingDeque != null) {
            linkedBlockingDeque.clear();
        }
    }

    /**
     * The worker sees bRunning only at the top of its loop; shutdownNow interrupts a worker
     * waiting in take(), so it gets there and the executor's thread ends. After this, add() does
     * nothing because the deque is null.
     */
    public void release() {
        bRunning = false;
        executorService.shutdownNow();
        if (linkedBlockingDeque != null) {
            linkedBlockingDeque.clear();
            linkedBlockingDeque = null;
        }
    }

    /**
     * Submits the worker loop to the single-thread executor; a second call would only run after
     * the first loop ends.
     */
    public void startLoading() {
        Log.d(TAG, "startLoading: ");
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                while (bRunning) {
                    try {
                        Log.d(TAG, "run: start take");
                        // While scrolling or while a decode is in progress the loop goes back to
                        // the top without taking, so it re-checks bRunning each pass.
                        if (mScrollingState != SCROLL_STATE_IDLE)
                            continue;
                        if (mIsStartLoading.get())
                            continue;
                        Object entry = linkedBlockingDeque.take();
                        if (entry instanceof Integer) {
                            int i = (int) entry;
                            // Positions queued before rows were removed may now be past the end
                            // and are dropped.
                            if (i >= listData.size()) {
                                continue;
                            }
                            ListItem item = listData.get(i);
                            if (item == null)
                                continue;
                            if (item.isImageDownload())
                                continue;
                            String filename = item.getName();
                            String url = item.getUrl();
                            Log.d(TAG, "run: start download bitmap");
                            // The bitmap only signals success: the item is marked, the rows are
                            // told to redraw, and the bitmap is recycled because getView decodes
                            // its own copy from the saved file.
                            Bitmap bitmap = downloadBitmap(url, filename);
                            if (bitmap != null) {
                                item.setImageDownload(true);
                                mHandler.obtainMessage(1).sendToTarget();
                                bitmap.recycle();
                            }
                        } else if (entry instanceof Runnable) {
                            ((Runnable) entry).run();
                            Log.d(TAG, "run: start runnable");
                        }
                        mIsStartLoading.set(false);
                    } catch (InterruptedException | IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }


            }
        });
    }

    public boolean isLoading() {
        return mIsStartLoading.get();
    }

    /**
     * Canonical paths resolve ".." and links. For folder /a/b, name "x.jpg" gives /a/b/x.jpg and
     * passes, "../c" gives /a/c and fails. The separator is appended so /a/bc is not taken as
     * inside /a/b. Any IOException counts as outside.
     */
    private static boolean isInFolder(String folder, String name) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(folder + "/" + name).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Fetches the item URL with a fixed query, decodes the reply as an image and writes it as a
     * JPEG at quality 100 to the thumbnail file. If the reply is not an image, decodeStream
     * returns null, compress throws into the empty catch, and null is returned so the item stays
     * unmarked.
     */
    private Bitmap downloadBitmap(String url, String filename) {
        if (!isInFolder(Util.local_thumbnail_path, filename)) {
            return null;
        }
        File file = new File(Util.local_thumbnail_path, filename);
        try {
            HttpGet get = new HttpGet(url + "?custom=1&cmd=4001");
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(get);
            HttpEntity entity = response.getEntity();
            InputStream inputStream = entity.getContent();
            OutputStream outputStream = new FileOutputStream(file);
            if (inputStream != null) {
                mIsStartLoading.set(true);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                } catch (Exception e) {

                }

                outputStream.flush();
                outputStream.close();
                inputStream.close();
                mIsStartLoading.set(false);
                return bitmap;
            }
        } catch (ClientProtocolException e) {
            mIsStartLoading.set(false);
            e.printStackTrace();
        } catch (IOException e) {
            mIsStartLoading.set(false);
            e.printStackTrace();
        } catch (Exception e) {

        }

        return null;
    }


    /**
     * After release the deque is null and entries are dropped.
     */
    public synchronized void add(Object o) {
        if (linkedBlockingDeque != null) {
            linkedBlockingDeque.add(o);
            Log.d(TAG, "add: " + o);
        }
    }


    public class ViewHolder {
        TextView headlineView;
        TextView time;
        TextView movie_time;
        TextView tv_size;
        TextView reslution;
        TextView type_time;
        ImageView dowPhoto;
        ImageView dowMovie;
        ImageView imageView;
        ImageView ivLock;
        CheckBox showChoose;
    }

    /**
     * Parameters are the URL and the file name; it shares dialog, cancleFile and dowFail with the
     * adapter, so only one download at a time is tracked.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        private String fileName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setProgress(0);
        }

        /**
         * Chooses the folder the same way doInBackground does and deletes only names that resolve
         * inside it.
         */
        public void deleteFile() {
            if(Util.isContainExactWord(fileName , "JPG")) {
                if (!isInFolder(Util.local_photo_path, fileName)) {
                    return;
                }
                File photoFile = new File(Util.local_photo_path + "/" + fileName);
                if (photoFile.exists()) {
                    photoFile.delete();
                }
            }else {
                if (!isInFolder(Util.local_movie_path, fileName)) {
                    return;
                }
                File movieFile = new File(Util.local_movie_path + "/" + fileName);
                if (movieFile.exists()) {
                    movieFile.delete();
                }
            }
        }

        @Override
        protected String doInBackground(String... f_url) {

            try {
                fileName = f_url[1];
                String path;
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                // A name containing the word JPG goes to the photo folder, anything else to the
                // movie folder.
                if(Util.isContainExactWord(fileName , "JPG")) {
                    path = Util.local_photo_path + "/" + fileName;
                }else{
                    path = Util.local_movie_path + "/" + fileName;
                }
                if (!isInFolder(Util.isContainExactWord(fileName , "JPG") ? Util.local_photo_path : Util.local_movie_path, fileName)) {
                    throw new IOException("Invalid file name: " + fileName);
                }
                File file = new File(path);
                // Appending plus a Range from the current length resumes a partial file: with 4000
                // bytes present the request asks for "bytes=4000-" and new bytes follow them.
                OutputStream output = new FileOutputStream(path,true);
                conection.setRequestProperty("Range", "bytes=" + file.length() + "-");
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();
                long progress = 0;
                int  commpleat=0;
                Log.e("URLConnection","fileThatExists: "+file.length()+" ,  lenghtOfFile: " + lenghtOfFile);

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(conection.getInputStream());
                byte data[] = new byte[1024];
                progress = progress + file.length();
                // The reply holds only the bytes after those, so the whole file is both together.
                long whole = progress + lenghtOfFile;

                int c = 0;
                // The loop ends at end of stream or as soon as the task is cancelled.
                while ((c = input.read(data)) != -1 && !isCancelled()) {
                    progress += c;
                    if (lenghtOfFile > 0) {
                        // With 4000 bytes present and a 6000-byte reply, whole is 10000; after
                        // 3000 more bytes progress is 7000 and 70 is published.
                        publishProgress("" + (int) ((progress * 100) / whole));
                    }
                    // writing data to file
                    output.write(data, 0, c);
                    // The same percentage is recomputed only for logging, and commpleat only
                    // increases.
                    int comp=(int) ((progress * 100) / (lenghtOfFile+file.length()));
                    if(commpleat<comp){
                        commpleat=(int) ((progress * 100) / (lenghtOfFile+file.length()));
                        Log.e("progress",""+commpleat);
                    }
                }
                // flushing output
                output.flush();

//                 closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                // Any failure, including the folder check, marks the download failed and deletes
                // the file of the latest download started.
                Log.e("Error: ", "" + e.getMessage());
                dowFail=true;
                cancleFile.delete();

            }
            return null;
        }

        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            dialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // After success the file is scanned into the media store and the rows are refreshed,
            // so the completed-file check hides the download icons. A failure is told and closes
            // the dialog.
            if(!dowFail){
                // A task stopped with cancel(true) gets onCancelled instead of this method, so
                // this branch runs only for tasks that ran to the end.
                Toast.makeText(MyApp.getApp(), R.string.toast_download_success, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                MyApp.isDowloading = false;
                Util.scannerDcimFile(cancleFile, MyApp.getApp());
                notifyDataSetChanged();
            }else{
                Toast.makeText(MyApp.getApp(), R.string.muti_dowload_excepyion, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                MyApp.isDowloading = false;
            }

        }

    }

    /**
     * Receives the adapter's own list of checked items on each change.
     */
    public interface OnCheckedDataListener {
        void checkedData(List<ListItem> checkedData);
    }
}
