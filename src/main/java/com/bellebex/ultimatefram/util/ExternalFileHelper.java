/*
 * Locates and saves app files on Android. A singleton built with a Context keeps that context, a
 * cache-dir fallback path and three folder names in static fields, and every static method here
 * reads them. getInstance must run first, and builder must set the folder names before getPath or
 * getStorageDirectory assemble paths as parent/root/child/filename. Content URIs resolve to file
 * paths through a cursor that getCursor opens and moves to its first row and readDataPath closes.
 * Saving an image looks it up in the image loader's memory cache (or loads it synchronously),
 * writes it as PNG on a new thread, then asks the media scanner to index the file.
 */
package com.bellebex.ultimatefram.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.graphics.GraphicsUtil;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.activation.MimetypesFileTypeMap;

public class ExternalFileHelper {
    /**
     * Static, so every method that calls mContext, including the static ones, throws a
     * NullPointerException until getInstance has run once.
     */
    private static Context mContext;
    private static String mRootFolderName;
    private static String mFileFolderName;
    private static String mImageFolderName;
    /**
     * Internal cache directory, used as the parent folder whenever external storage is not
     * mounted.
     */
    private static String mDataRootPath = null;
    private static ExternalFileHelper mInstance;

    private ExternalFileHelper(Context context) {
        mContext = context;
        mDataRootPath = mContext.getCacheDir().getPath();
    }

    /**
     * Lazily creates one instance; the context from the first call is kept and later arguments are
     * ignored.
     */
    public static ExternalFileHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ExternalFileHelper(context);
        }
        return mInstance;
    }

    /**
     * 设置根目录、文件目录和图片目录名称
     *
     * @param builder
     *            目录名称配置
     */
    public void builder(Builder builder) {
        // Copies the three names into static fields shared by every instance; until this runs they
        // are null, and StringBuilder would then write the text "null" into the assembled path.
        mRootFolderName = builder.mRootFolderName;
        mFileFolderName = builder.mFileFolderName;
        mImageFolderName = builder.mImageFolderName;
    }

    /**
     * 根据文件路径检查文件是否存在
     *
     * @param fileName
     *            文件路径
     * @return 是否存在
     */
    public boolean isFileExists(String fileName) {
        File file = new File(fileName);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * 根据文件路径查找文件布大小
     *
     * @param filePath
     *            文件路径
     * @return 文件大小
     */
    public long getFileSize(String filePath) {
        // File.length gives 0 for a missing file or one that cannot be read, so 0 does not prove
        // the file is empty.
        return new File(filePath).length();
    }

    /**
     * 检查SDcard是否可挂载
     *
     * @return 是否可挂载
     */
    public static boolean checkSDCard() {
        // Besides returning false, a missing or unmounted card raises a toast through
        // MessageHandler, so callers need no message of their own.
        String flag = Environment.getExternalStorageState();
        if (!flag.equals(Environment.MEDIA_MOUNTED)) {
            MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null,
                    mContext.getString(R.string.text_please_checkSDCard), null),
                    MessageHandler.WHAT_TOAST);
            return false;
        }
        return true;
    }

    /**
     * 将uri转化为file
     *
     * @param uri
     *            uri
     * @return file
     */
    public static File uriToFile(Uri uri) {
        // Reads the data column of the first row, which getCursor already moved to. A null or
        // empty cursor, or one without that column, gives null.
        Cursor cursor = getCursor(uri, null, null, null, null);
        String path = readDataPath(cursor);
        return path == null ? null : new File(path);
    }

    /**
     * 将uri 转化为路径
     *
     * @param uri
     *            uri
     * @return 路径
     */
    public static String uriToPath(Uri uri) {
        // Same lookup as uriToFile but returns the raw path string; null when the cursor is null,
        // empty or lacks the data column.
        Cursor cursor = getCursor(uri, null, null, null, null);
        return readDataPath(cursor);
    }

    /**
     * Takes ownership of the cursor and closes it on every path, including the early returns; it
     * reads the current row, so the cursor must already sit on the first row, as getCursor leaves
     * it.
     */
    private static String readDataPath(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try {
            int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            if (cursor.getCount() == 0 || index < 0) {
                return null;
            }
            return cursor.getString(index);
        } finally {
            cursor.close();
        }
    }

    /**
     * 根据Uri取得游标
     *
     * @param uri
     *            通过 key-value 定位的uri
     * @param projection
     *            projection
     * @param selection
     *            selection
     * @param selectionArgs
     *            selectionArgs
     * @param sortOrder
     *            sortOrder
     * @return 数据库游标
     */
    public static Cursor getCursor(Uri uri, String[] projection, String selection,
        String[] selectionArgs, String sortOrder) {
        // The caller owns the returned cursor and must close it; moveToFirst is called here so a
        // non-empty result can be read at once, and its return value is not checked, so an empty
        // cursor is still returned.
        Cursor cursor = mContext.getContentResolver().query(uri, projection, selection,
            selectionArgs, sortOrder);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * 读取图片属性：旋转的角度
     *
     * @param path
     *            图片绝对路径
     * @return degree旋转的角度
     */
    public static int getBitmapDegree(String path) {
        // Starts at 0, so normal orientation, any flip or transpose value, and an unreadable file
        // all yield 0; only the three pure rotations give 90, 180 or 270.
        int degree = 0;
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 将bitmap根据path旋转相应的角度
     *
     * @param bitmap
     *            原始bitmap
     * @param path
     *            bitmap的路径
     * @return 旋转角度后的bitmap
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // Example: an EXIF value of ORIENTATION_ROTATE_90 rotates by 90, so a 400x300 bitmap comes
        // back 300x400.
        matrix.postRotate(getBitmapDegree(path));
        // 针对相片有旋转问题的处理方式
        Bitmap returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
            matrix, true);
        // Bitmap.createBitmap can hand back the source itself when the matrix is identity (degree
        // 0); the identity check keeps that shared instance from being recycled, while a real copy
        // frees the original, so callers must not use the input bitmap after this call.
        returnBm = returnBm == null ? bitmap : returnBm;
        if (bitmap != returnBm) {
            bitmap.recycle();
        }
        return returnBm;
    }

    /**
     * 格式化文件大小
     *
     * @param context
     *            Context
     * @param size
     *            文件大小
     * @return 文件大小String
     */
    public static String getFormattedSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    /**
     * 保存图片缓存中的图片
     *
     * @param type
     *            图片获取方式
     *
     * @param path
     *            图片路径
     *
     * @param imageUri
     *            图片uri
     */
    public static void saveBitmap(String imageUri, String path,
        UltimateImageLoaderHelper.LoadType type) {
        // Checks the card before the lookup so no cache search or blocking load happens when
        // saving cannot succeed; the overload below checks again.
        if (!checkSDCard()) {
            return;
        }
        // May block on a synchronous load when the image is not in the memory cache, and this runs
        // on the caller's thread.
        Bitmap bitmap = findCachedBitmapByAddress(imageUri, type);
        saveBitmap(path, bitmap);
    }

    /**
     * 保存图片
     *
     * @param path
     *            路径
     * @param bitmap
     *            Bitmap
     */
    public static void saveBitmap(final String path, final Bitmap bitmap) {
        if (!checkSDCard()) {
            return;
        }
        // A null bitmap reaches here when the address was empty or when both the cache lookup and
        // the synchronous load gave nothing.
        if (bitmap == null) {
            MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, "保存图片失败",
                null), MessageHandler.WHAT_TOAST);
            return;
        }
        // The write runs on a new thread, so this method returns before the file exists and
        // reports the outcome only through toasts; the caller must not recycle the bitmap until
        // the write is done.
        new Thread(new Runnable() {
            public void run() {
                FileOutputStream fileOutputStream = null;
                File file = new File(path);
                File dir = file.getParentFile();
                // mkdir creates only the last directory level, so the level above it must already
                // exist for the write to succeed.
                if (!dir.exists()) {
                    dir.mkdir();
                }
                try {
                    fileOutputStream = new FileOutputStream(file);
                    // PNG is lossless, so the quality of 100 does not change the output.
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
                        MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null,
                            "保存图片成功", null), MessageHandler.WHAT_TOAST);
                        // Runs only after compress succeeded, so the media scanner learns of the
                        // new file.
                        scanFile(path);
                    } else {
                        MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null,
                            "保存图片失败", null), MessageHandler.WHAT_TOAST);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null,
                        "保存图片失败", null), MessageHandler.WHAT_TOAST);
                } finally {
                    // Runs after success, failure or exception; closeStream accepts the null left
                    // when the stream could not be opened.
                    IOUtil.closeStream(fileOutputStream);
                }
            }
        }).start();
    }

    /**
     * 通过广播告知ContentProvider SDCard现在已经有可用的存储空间了
     */
    public static void scanSDCard() {
        // Broadcasts ACTION_MEDIA_MOUNTED with the external storage root as a file URI, asking the
        // media provider to rescan the whole card.
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
            .parse(Scheme.FILE.wrap(Environment.getExternalStorageDirectory().getAbsolutePath()))));
    }

    /**
     * 通过广播告知ContentProvider 此文件可用
     */
    public static void scanFile(String path) {
        mContext.sendBroadcast(
            new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(Scheme.FILE.wrap(path))));
    }

    /**
     * Returns null for an empty address. Otherwise it prefixes the address with the scheme for its
     * load type so it matches the keys the image loader uses, and leaves other types, such as
     * network URLs, as given.
     */
    public static Bitmap findCachedBitmapByAddress(String imageUri,
        UltimateImageLoaderHelper.LoadType type) {

        Bitmap bitmap = null;
        if (!UltimateUtils.isEmpty(imageUri)) {
            switch (type) {
                case STORAGE:
                    imageUri = Scheme.FILE.wrap(imageUri);
                    break;
                case PROVIDER:
                    imageUri = Scheme.CONTENT.wrap(imageUri);
                    break;
                case ASSETS:
                    imageUri = Scheme.ASSETS.wrap(imageUri);
                    break;
                case DRAWABLE:
                    imageUri = Scheme.DRAWABLE.wrap(imageUri);
                    break;
                default:
                    break;
            }
            Bitmap bestBitmapByMemoryCache = null;
            // The memory cache may hold one entry per decoded size for a URI, and the loop keeps
            // the one with the largest allocation. Example: entries of 40000 and 640000 bytes give
            // the 640000-byte bitmap.
            List<Bitmap> bitmapListByMemoryCacheByUri = MemoryCacheUtils
                .findCachedBitmapsForImageUri(imageUri, UltimateImageLoaderHelper.getInstance().getMemoryCache());
            if (!UltimateUtils.isListEmpty(bitmapListByMemoryCacheByUri)) {
                int maxBytecount = 0;
                for (Bitmap currentBitmap : bitmapListByMemoryCacheByUri) {
                    int currentByteCount = GraphicsUtil.getBitmapAllocationByteCount(currentBitmap);
                    if (currentByteCount > maxBytecount) {
                        maxBytecount = currentByteCount;
                        bestBitmapByMemoryCache = currentBitmap;
                    }
                }
            } else {
                bestBitmapByMemoryCache = null;
            }
            // With no cached entry, loadImageSync decodes the image on the calling thread, which
            // blocks.
            bitmap = bestBitmapByMemoryCache != null ? bestBitmapByMemoryCache
                : UltimateImageLoaderHelper.getInstance().loadImageSync(imageUri);
        }
        return bitmap;
    }

    /**
     * 是否是图片
     *
     * @param path
     *            输入路径
     * @return 是否是图片
     */
    public static boolean isImageFile(String path) {
        // Only JPEG and PNG count; GIF, WebP and other image types return false.
        String mimeType = getMimeType(path);
        return mimeType.equals(MIME_IMAGE_JPEG) || mimeType.equals(MIME_IMAGE_PNG);
    }

    public static final String MIME_IMAGE_JPEG = "image/jpeg";
    public static final String MIME_IMAGE_PNG = "image/png";

    /**
     * 获取文件MIME类型
     *
     * @param path
     *            输入路径
     * @return 资源类型
     */
    public static String getMimeType(String path) {
        String type = null;
        // The extension is read as if path were a URL. Android's map is tried first, and the
        // javax.activation map, matched on the file name, is the fallback when it yields null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type == null ? new MimetypesFileTypeMap().getContentType(path) : type;
    }

    /**
     * 获取存储文件的根目录
     *
     * @return 文件存储的根目录
     */
    private static String getStorageDirectory() {
        // Defaults to the app's external cache directory and the image folder.
        return getStorageDirectory(false);
    }

    /**
     * 获取存储文件的根目录
     *
     * @param isAbsolutePath
     *            是否获取绝对路径
     *
     * @return 所有文件存储的根目录
     */
    private static String getStorageDirectory(boolean isAbsolutePath) {
        return getStorageDirectory(isAbsolutePath, STORAGE_TYPE.IMAGE);
    }

    /**
     * 获取存储文件的根目录
     *
     * @param isAbsolutePath
     *            是否获取绝对路径
     * @param storage_type
     *            文件树类型
     * @return 所有文件存储的根目录
     */
    private static String getStorageDirectory(boolean isAbsolutePath, STORAGE_TYPE storage_type) {
        // Builds parent/root/child and creates every missing level. With isAbsolutePath the parent
        // is the external storage root, otherwise the app's external cache directory, and either
        // falls back to the internal cache when the card is not mounted. Example: mounted,
        // absolute, root "app" and image folder "img" give <external root>/app/img.
        String parentPath;
        String childPath;
        // 检查SDcard是否可用
        boolean check = Environment.getExternalStorageState()
            .equals(Environment.MEDIA_MOUNTED);

        StringBuilder sb = new StringBuilder();
        // 组装文件存储父目录
        if (isAbsolutePath) {
            parentPath = check ? Environment.getExternalStorageDirectory().getPath()
                : mDataRootPath;
        } else {
            parentPath = check ? mContext.getExternalCacheDir().getPath() : mDataRootPath;
        }
        switch (storage_type) {
            // Only IMAGE selects the image folder; FILE, VIDEO and MUSIC all share the file
            // folder.
            case IMAGE:
                childPath = mImageFolderName;
                break;
            default:
                childPath = mFileFolderName;
                break;
        }
        sb.append(parentPath).append(File.separator).append(mRootFolderName).append(File.separator)
            .append(childPath);
        // 组装完成，通过file对象返回
        File file = new File(sb.toString());
        // Because the directory is created here, every getPath call with a filename also ensures
        // its folder exists.
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * 获取文件的存储路径
     *
     * @param filename
     *            文件名
     * @return 该文件在SDCard上的路径
     */
    public static String getPath(final String filename) {
        return getPath(filename, false);
    }

    /**
     * 获取文件的存储路径
     *
     * @param filename
     *            文件名
     * @param isAbsolutePath
     *            是否为绝对路径
     * @return 该文件在SDCard上的路径
     */
    public static String getPath(final String filename, boolean isAbsolutePath) {
        return getPath(filename, isAbsolutePath, STORAGE_TYPE.IMAGE);
    }

    /**
     * 获取文件的存储路径
     *
     * @param filename
     *            文件名
     * @param isAbsolutePath
     *            是否为绝对路径
     * @param storage_type
     *            文件树类型
     * @return 该文件在SDCard上的路径
     */
    public static String getPath(final String filename, boolean isAbsolutePath,
        STORAGE_TYPE storage_type) {
        // A null filename returns before any directory is touched; for other names only the folder
        // is created, never the file itself.
        if (filename == null) {
            return null;
        }
        return getStorageDirectory(isAbsolutePath, storage_type) + File.separator + filename;
    }

    /**
     * Only IMAGE is told apart by getStorageDirectory; the other constants map to the file folder.
     */
    public enum STORAGE_TYPE {
        FILE, IMAGE, VIDEO, MUSIC;
    }

    /**
     * Plain holder whose fields builder reads directly; any name not set stays null.
     */
    public static class Builder {

        private String mRootFolderName;

        private String mFileFolderName;

        private String mImageFolderName;

        public void setRootFolderName(String mRootFolderName) {
            this.mRootFolderName = mRootFolderName;
        }

        public void setImageFolderName(String mImageFolderName) {
            this.mImageFolderName = mImageFolderName;
        }

        public void setFileFolderName(String mFileFolderName) {
            this.mFileFolderName = mFileFolderName;
        }
    }
}
