/*
 * Decodes image files and Base64 strings into bitmaps reduced by a sample size, rotates them by
 * their EXIF orientation, and writes them back as JPEG files or Base64 text. Each sample-size
 * helper reads the dimensions that a bounds-only decode puts into BitmapFactory.Options, and the
 * decoders then run a second, full decode with the chosen size. compressImageFile chains these
 * steps: it reads the EXIF rotation, decodes at roughly screen size, rotates, and then saves into
 * a compressImage folder under the external cache directory with a timestamp name. rotateBitmap,
 * saveBitmapToCache and compressImageFile recycle the bitmap they are given, so callers must not
 * use it afterwards.
 */
package com.garlevo.app.utility.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.garlevo.app.AppContext;
import com.garlevo.app.util.DeviceUtils;
import com.garlevo.app.extensions.DateUtils;
import com.garlevo.app.util.storage.file.DirUtils;
import com.garlevo.app.utility.log.LoggerTool;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class BitmapUtils {
    private static final String TAG = "com.garlevo.app.utility.image.BitmapUtils";

    /**
     * 通知系统扫描文件，使其显示在相册中
     */
    public static boolean displayToGallery(Context context, File file) {
        // A null or missing file returns false without sending anything.
        if (file == null || !file.exists())
            return false;

        String path = file.getAbsolutePath();
        try {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
            LoggerTool.d("displayToGallery");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 默认限制像素数为1638400，调用者 如需要像素更低可以调用如下方法{@link #decodeSampledBitmap(String, int, int)}
     */
    public static Bitmap decodeBitmap(String file){
      // Passing reqWidth -1 makes the sample size depend only on the pixel cap given as reqHeight.
      // Example: a 4000x3000 file has 12,000,000 pixels, and 12,000,000 / 1,638,400 ≈ 7.32. Its
      // square root rounds up to 3, calcAlignedSampleSize raises that to 4, and the result is a
      // 1000x750 bitmap.
      return decodeSampledBitmap(file,-1,1638400);
    }

    /**
     * Decodes in two passes using calcInSampleSize: a bounds-only decode fills outWidth and
     * outHeight, then the full decode applies the sample size. A null or empty path returns null,
     * and a non-positive width or height decodes at full size.
     */
    public static Bitmap decodeBitmap(String file, int reqWidth, int reqHeight) {
        if (TextUtils.isEmpty(file))
            return null;

        LoggerTool.i(TAG, "requestWidth: " + reqWidth);
        LoggerTool.i(TAG, "requestHeight: " + reqHeight);
        if (reqWidth <= 0 || reqHeight <= 0)
            return BitmapFactory.decodeFile(file);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        LoggerTool.i(TAG, "original height: " + options.outHeight);
        LoggerTool.i(TAG, "original width: " + options.outWidth);
        // 无法解析出尺寸时，从 EXIF 中读取宽高
        if (options.outHeight == -1 || options.outWidth == -1) {
            try {
                ExifInterface exif = new ExifInterface(file);
                // A missing tag defaults to 1, which keeps calcInSampleSize at 1. If EXIF cannot
                // be read at all, both sizes stay at -1, and that also gives 1.
                int exifHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 1);
                int exifWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1);
                LoggerTool.i(TAG, "exif height: " + exifHeight);
                LoggerTool.i(TAG, "exif width: " + exifWidth);
                options.outWidth = exifWidth;
                options.outHeight = exifHeight;
            } catch (IOException e) {
                LoggerTool.i(TAG, e.getMessage());
            }
        }
        options.inSampleSize = calcInSampleSize(options, reqWidth, reqHeight);
        LoggerTool.i(TAG, "inSampleSize: " + options.inSampleSize);
        // This must be reset before the second decode; otherwise decodeFile would again fill only
        // the bounds and return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file, options);
    }

    /**
     * Uses the same two-pass decode as decodeBitmap but with calcAlignedSampleSize, so reqHeight
     * acts as a pixel cap and reqWidth may be -1. An OutOfMemoryError during the full decode is
     * swallowed and gives null.
     */
    public static Bitmap decodeSampledBitmap(final String file,
                  final int reqWidth, final int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        options.inSampleSize = calcAlignedSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try{
            bitmap = BitmapFactory.decodeFile(file, options);
        }catch (OutOfMemoryError error){ }

        return bitmap;

    }

    /**
     * Rounds the calcSampleSize result up to a power of two while it is 8 or less, and up to the
     * next multiple of 8 above that. Examples: 3 becomes 4, 5 becomes 8, and 19 becomes (19 + 7) /
     * 8 = 3, times 8 = 24. Values of 1 or less become 1.
     */
    public static int calcAlignedSampleSize(final BitmapFactory.Options options,
                                           final int w, final int h) {
        int inSampleSize = calcSampleSize(options,w,h);
        // 1,2,4,8,16,24,32,40,48,56,
        int seed = 8;
        if (inSampleSize <= seed) {
            int tInSampleSize = 1;
            while (tInSampleSize < inSampleSize){
                tInSampleSize <<= 1;
            }
            inSampleSize = tInSampleSize;
        } else {
            int scaleFactor = (inSampleSize + seed - 1) / seed;
            inSampleSize = seed * scaleFactor;
        }
        return inSampleSize;
    }

    /**
     * Any exception, including malformed Base64 or a null string, gives null. Bytes that decode
     * but are not an image also give null from decodeByteArray.
     */
    public static Bitmap decodeBase64(String base64) {
        Bitmap bitmap = null;
        try{
            final byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }catch (Exception ex){
            LoggerTool.d(ex.getMessage());
        }
        return bitmap;
    }
    /**
     * Compresses as JPEG at quality 100 into memory and Base64-encodes the bytes with the DEFAULT
     * flags. A null bitmap returns null.
     */
    public static String encodeBase64(Bitmap bitmap){
        String encodeResult = null ;
        ByteArrayOutputStream baos = null;
        try{
            if(bitmap != null){
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG,100,baos);//参数100表示最高质量
                baos.flush();
                baos.close();
                // toByteArray still returns the bytes after close, because closing a
                // ByteArrayOutputStream does not discard its buffer.
                encodeResult = Base64.encodeToString(baos.toByteArray(),Base64.DEFAULT);
            }
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            if(baos != null){
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return encodeResult;
    }

    /**
     * 计算最佳的采样率
     */
    public static int calcInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原始图片的宽高
        final int height = options.outHeight;
        final int width = options.outWidth;

        // The size starts at 1 and only doubles, so the result is always a power of two, and an
        // image already within both limits keeps 1.
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // 计算出宽高各自的最佳缩放比例
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // 计算出最大的inSampleSize，同时是2的幂
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                // Doubles while both halved dimensions still exceed the request, so each side
                // stays larger than the requested size after sampling.
                inSampleSize *= 2;
            }

            // 如果总的像素数依旧大于目标像素数，那么再继续增大inSampleSize
            long totalPixels = width * height / inSampleSize;

            // 最佳像素数
            final long totalReqPixelsCap = reqWidth * reqHeight * 2;
            // This second pass doubles until the approximate pixel count fits within twice the
            // requested area. Example: 4000x3000 with reqWidth 1080 and reqHeight 1920. The first
            // loop stays at 1 because 1500 is not above 1920. totalPixels is 12,000,000 against a
            // cap of 4,147,200, and doubling gives 6,000,000 and then 3,000,000, so the result is
            // 4.
            while (totalPixels > totalReqPixelsCap) {
                inSampleSize *= 2;
                totalPixels /= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * A null or empty extension defaults to .jpg. Any other extension is appended exactly as
     * given, so it needs its own dot. The timestamp runs to milliseconds.
     */
    public static String generateImageName(final String ext) {
        String extSuffix = TextUtils.isEmpty(ext) ? ".jpg" : ext;
        String picName = "IMG" + DateUtils.formatDate(new Date(), "_yyyyMMdd_HHmmssSSS") + extSuffix;
        return picName;
    }

    /**
     * A null or empty dir resolves to compressImage under the app's external cache directory;
     * otherwise it resolves to compressImage under dir. The folder is not created here.
     */
    public static File getCompressDir(String dir) {
        if (TextUtils.isEmpty(dir))
            return new File(AppContext.getContext().getExternalCacheDir(), "compressImage");
        else
            return new File(dir, "compressImage");
    }

    /**
     * Maps only the three plain rotation orientations to degrees. Normal, flipped and transposed
     * orientations, a missing tag, a null or empty path and an unreadable file all give 0.
     */
    public static int getExifRotation(@Nullable String filePath) {
        if (TextUtils.isEmpty(filePath))
            return 0;

        try {
            ExifInterface exif = new ExifInterface(filePath);
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
    /**
     * Resolves the same folder as getCompressDir and deletes it through DirUtils; any exception is
     * ignored.
     */
    public static void clearCompressCache(String dir){
        try{
            File dirFile =  TextUtils.isEmpty(dir)?
                    new File(AppContext.getContext().getExternalCacheDir(), "compressImage") : new File(dir, "compressImage");
            DirUtils.deleteDirectory(dirFile);
        }catch (Exception e){}
    }
    @Nullable
    public static File saveBitmap(@Nullable Bitmap bitmap, @Nullable File file) {
        return saveBitmap(bitmap, file , null);
    }
    @Nullable
    public static File saveBitmap(@Nullable Bitmap bitmap, @Nullable File file , @Nullable String fileName) {
        // A quality of 1 means JPEG quality 100.
        return saveBitmap(bitmap, file, fileName ,1);
    }
    @Nullable
    public static File saveBitmap(@Nullable Bitmap bitmap, @Nullable File file , @Nullable String fileName ,float quality ) {
        // A null bitmap or null directory returns null before anything touches the disk.
        if (bitmap == null || file == null)
            return null;

        // A missing name becomes a timestamp accurate to the second, so two saves into one folder
        // within the same second use the same file, and the later save replaces the earlier one.
        if (TextUtils.isEmpty(fileName))
            fileName = DateUtils.formatDate(new Date() , "yyyyMMddHHmmss") ;



        // The result of mkdirs is not checked; if the folder is still missing, the IOException
        // raised below makes the method return null.
        if (!file.exists()) {
            file.mkdirs();
        }

        // The check looks for the substring anywhere in the name. The bytes are JPEG whichever
        // extension the name ends up with.
        if (!fileName.contains(".jpg") && !fileName.contains(".png")) {
            fileName += ".jpg";
        }

        File bitmapFile = new File(file, fileName);
        if (bitmapFile.exists()) {
            bitmapFile.delete();
        }

        FileOutputStream fileOS = null;
        try {
            // Quality is capped at 1 only, so 0.8 becomes JPEG quality 80.
            quality = quality >1? 1:quality;
            bitmapFile.createNewFile();
            fileOS = new FileOutputStream(bitmapFile);
            BufferedOutputStream bos = new BufferedOutputStream(fileOS);
            bitmap.compress(Bitmap.CompressFormat.JPEG, (int)(100 * quality), bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmapFile;
    }

    /**
     * Here reqHeight is a pixel cap, not a height. heightRatio is the square root of pixels
     * divided by the cap, rounded up. With reqWidth -1 the width-based size is 128, so the result
     * is heightRatio whenever reqHeight is set, and 1 when both are -1. Otherwise the larger of
     * heightRatio and the width-based ratio is returned.
     */
    public static int calcSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原始图片的宽高
        final double height = options.outHeight;
        final double width = options.outWidth;

        int inSampleSize = 1;

        // 按像素数上限计算的下限比率
        int heightRatio;
        if (reqHeight == -1) {
            inSampleSize = 1;
            heightRatio = inSampleSize;
        } else {

            heightRatio = (int) Math.ceil(Math.sqrt(width * height / reqHeight));
        }
        if (reqWidth == -1) {
            inSampleSize = 128;
        } else {
            inSampleSize = (int) Math.min(Math.floor(width / reqWidth), Math.floor(height / reqWidth));
        }

        if (inSampleSize < heightRatio) {
            inSampleSize = heightRatio;
            return inSampleSize;
        }

        if (reqHeight == -1 && reqWidth == -1) {
            return 1;
        }
        if (reqWidth == -1) {
            return heightRatio;
        }
        return inSampleSize;
    }

    /**
     * Rotates into a new filtered bitmap through a Matrix and recycles the source unless it is
     * already recycled, so the caller must switch to the returned bitmap.
     */
    @Nullable
    public static Bitmap rotateBitmap(@Nullable Bitmap bitmap, int rotation) {
        if (bitmap == null)
            return null;

        Matrix m = new Matrix();
        m.postRotate(rotation);

        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), m, true);

        if (!bitmap.isRecycled())
            bitmap.recycle();

        return rotated;
    }


    public static File saveBitmap(Bitmap bitmap , float quality ){
       return  saveBitmapToCache(bitmap,quality,null);
    }



    /**
     * Creates the compressImage folder under pathName or the external cache, names the file with
     * generateImageName, and writes JPEG bytes that were compressed in memory. On success the
     * bitmap is recycled and the file returned. Any exception returns null and leaves the bitmap
     * unrecycled. fos is closed in finally either way.
     */
    public static File saveBitmapToCache(Bitmap bitmap, float quality, String pathName) {
        if (null == bitmap)
            return null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        File dir = getCompressDir(pathName);
        File picFile = null;
        FileOutputStream fos = null;
        try {
            DirUtils.createDirectory(dir);
            String picName = generateImageName(".jpg");
            picFile = new File(dir, picName);

            fos = new FileOutputStream(picFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, (int) (100 * (quality)), baos);

            fos.write(baos.toByteArray());
            fos.flush();

            if (!bitmap.isRecycled())
                bitmap.recycle();

            return picFile;
        } catch (Exception ex) {
            LoggerTool.d(ex.getMessage());
        }finally {
            if(fos != null){
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }
    public static File compressImageFile(String imageFilePath ,float quality){
        try{
            // Rotation is read from the original file before decoding, because the decoded bitmap
            // carries no EXIF data and the saved JPEG takes the rotation from its pixels.
            int exifRotation = getExifRotation(imageFilePath);
            // If the decode fails, result stays null, rotateBitmap returns null for it, and saving
            // a null bitmap returns null.
            Bitmap result = decodeBitmap(imageFilePath , DeviceUtils.getDefaultScreenWidth() , DeviceUtils.getDefaultScreenHeight());
            if(exifRotation != 0){
                Bitmap rotationBitmap = rotateBitmap(result , exifRotation) ;
                // rotateBitmap has already recycled a non-null result, so this block is skipped
                // and result is then replaced by the rotated bitmap.
                if (result != null&&!result.isRecycled()) {
                    result.recycle();
                    result = null;
                }

                if(rotationBitmap != null)
                    result = rotationBitmap ;
            }
            return  saveBitmap(result , quality);
        }catch (Exception e){
            LoggerTool.e(e.getMessage());
        }
        return null;
    }
}
