/*
 * File and image helpers: sampled bitmap decoding from disk, saving a bitmap as a PNG in the
 * public Downloads folder, reading asset files as UTF-8 strings, listing the regular files of a
 * folder, and reading the channel name from the channel.json asset. getChannel builds on
 * getJSONFromAssets; the other helpers stand alone. Failures are mostly caught and reported as a
 * null result rather than thrown.
 */
package com.dormetor.buy.today50off.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {

    /**
     * 按想要的尺寸以2的幂缩放解码图片，解码失败时删除该文件
     *
     * @param f         图片文件
     * @param reWidth   想要加载的图片的宽
     * @param reHeight  想要记载的图片的高
     */
    public static Bitmap decodeFile(File f, int reWidth, int reHeight) {
        Bitmap bitmap = null;
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the dimensions into outWidth/outHeight, without allocating
            // pixels. A second stream is opened for the real decode because this one has been
            // consumed.
            o.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(f);
            BitmapFactory.decodeStream(boundsStream, null, o);
            boundsStream.close();

            //计算真正的 imageWidth imageHeight
            int imageWidth = o.outWidth;
            int imageHeight = o.outHeight;
            //比较两个值哪个是最小的
            int scale = Math.min(imageWidth / reWidth, imageHeight / reHeight);
            //scale 的正确方式应该是正整数 2^n
            scale = (int) Math.pow(2, Math.floor(Math.log(scale) / Math.log(2)));

            //打印调试信息
            AppUtils.showLog("imgWidth: " + imageWidth + ", imgHeight: " + imageHeight);
            AppUtils.showLog("minScale: " + (Math.min(imageWidth / reWidth, imageHeight / reHeight)
                    + ", realScale: " + scale));

            //Decode with inSampleSize
            o.inSampleSize = scale;
            o.inJustDecodeBounds = false;
            FileInputStream inputStream = new FileInputStream(f);
            AppUtils.showLog("BitmapFactory.decodeStream");
            bitmap = BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();
            // A null bitmap means the data could not be decoded. The file is then deleted, so a
            // later call gets FileNotFoundException and returns null.
            if (bitmap == null) {
                AppUtils.showLog("BitmapFactory.decodeStream return retBitmap null");
                // 解码失败时删除该文件
                f.delete();
            }
        } catch (FileNotFoundException e) {
            AppUtils.showErrorLog("decodeFile FileNotFoundException");
        } catch (IOException e) {
            AppUtils.showErrorLog(e);
        }
        return bitmap;
    }

    /**
     * Returns null unless the view currently shows a BitmapDrawable; any other drawable type
     * yields null.
     */
    public static Uri getLocalBitmapUri(ImageView imageView) {
        Uri bmpUri = null;
        if (imageView.getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable bmpDrawable = (BitmapDrawable) imageView.getDrawable();
            Bitmap bmp = bmpDrawable.getBitmap();
            bmpUri = getLocalBitmapUri(bmp);
        }
        return bmpUri;
    }

    /**
     * 保存bitmap到本地
     *
     * @param bitmap 要保存的图片
     * @return 保存后文件的Uri，失败时为null
     */
    public static Uri getLocalBitmapUri(Bitmap bitmap) {
        Uri bmpUri = null;
        try {
            // The current time in milliseconds is part of the name, so each call writes a new
            // file; nothing here removes old ones.
            File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            file.getParentFile().mkdirs(); // Don't forget to make dir!
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }


    /**
     * Reads the whole asset in 1 KB chunks and decodes it as UTF-8. Returns null on any exception,
     * including a missing asset.
     */
    public static String getFromAssets(String fileName, Context context) {
        String Result = null;
        try {
            InputStream in=context.getResources().getAssets().open(fileName);
            ByteArrayOutputStream bo=new ByteArrayOutputStream();
            int i=0;
            byte[] buffer=new byte[1024];
            while((i=in.read(buffer))!=-1){
                bo.write(buffer, 0, i);
            }
            byte[] bf=bo.toByteArray();
            Result=new String(bf,"UTF-8");
            bo.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Result;
    }

    /**
     * Sizes the buffer from available(), does a single read and decodes the bytes as UTF-8.
     * Returns null if the asset cannot be opened.
     */
    public static String getJSONFromAssets(String fileName, Context context) {
        String json = null;
        try {

            InputStream is = context.getResources().getAssets().open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

            return json;

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * 判断是否有外部存储。
     *
     * @return 有外部存储设备返回true。
     */
    public static boolean hasSDCard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns only regular files, not subdirectories. Returns null when the path is missing, is
     * not a directory, or holds no regular files, so callers must null-check rather than expect an
     * empty array.
     */
    public static File[] getFilesofFolder(String folderPath) {

        File folder = new File(folderPath);

        if (folder.exists() == false || folder.isDirectory() == false) {
            return null;
        }

        File[] files = folder.listFiles();

        ArrayList<File> fileList = new ArrayList<>();

        for (File file : files) {
            if (file.isFile()) {
                fileList.add(file);
            }
        }

        if (fileList.size() > 0) {
            File[] data = new File[fileList.size()];

            for (int i = 0; i < fileList.size(); i++) {
                data[i] = fileList.get(i);
            }

            return data;
        }

        return null;
    }

    /**
     * Returns the "name" string from the channel.json asset, or null if the asset is unreadable or
     * the JSON or key is invalid.
     */
    public static String getChannel(Context context) {
        String channel = null;
        String channelJson = FileUtils.getJSONFromAssets("channel.json", context);
        if (channelJson != null) {
            try {
                JSONObject jsonObject = new JSONObject(channelJson);
                channel = jsonObject.getString("name");
            } catch (JSONException e) {
                AppUtils.showErrorLog("JSONException: " + e.toString());
            }
        }
        return channel;
    }
}
