package com.bellebex.ultimatefram.util;

import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IOUtil {

    /**
     * inputStream2String
     *
     * @param inputStream
     *            输入流
     * @return 流的String字符串
     */
    public static String inputStream2String(InputStream inputStream) {
        String result;
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        try {
            int c;
            // Characters are copied as read, so line terminators are kept.
            // The reader uses the platform default charset.
            while ((c = bufferedReader.read()) != -1) {
                stringBuilder.append((char) c);
            }
            result = stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        } finally {
            try {
                // The input stream is closed here, so the caller must not reuse it.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 关闭流输出
     *
     * @param outputFileStream
     *            文件输出流
     */
    public static void closeStream(Closeable outputFileStream) {
        if (outputFileStream != null) {
            try {
                outputFileStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将输入流转为byte数组
     *
     * @param inputStream
     *            输入流
     * @return byte数组
     */
    public static byte[] inputStream2Byte(InputStream inputStream) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            int i;
            // Reads one byte per call. On an error null is returned, and the
            // input stream is left open for the caller.
            while (-1 != (i = inputStream.read())) {
                byteArrayOutputStream.write(i);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtil.closeStream(byteArrayOutputStream);
        }
        // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the full
        // content.
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * 将bitmap转化为文件流，默认压缩质量为100
     *
     * @param bitmap
     *            输入图片
     * @return 返回创建好的文件流
     */
    public static ByteArrayOutputStream bitmap2ByteStream(Bitmap bitmap) {
        return bitmap2ByteStream(bitmap, 100);
    }



    /**
     * 将bitmap转化为文件流
     *
     * @param bitmap
     *            输入图片
     *
     * @param compressedRate
     *            压缩率
     * @return 返回创建好的文件流
     */
    public static ByteArrayOutputStream bitmap2ByteStream(Bitmap bitmap, int compressedRate) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        return bitmap2ByteStream(bitmap, compressedRate, baos);
    }

    /**
     * bitmap转化为文件流
     *
     * @param bitmap
     *            输入bitmap
     * @param compressedRate
     *            压缩率
     * @param inputStream
     *            输出流
     * @return 返回创建好的文件流
     */
    public static ByteArrayOutputStream bitmap2ByteStream(Bitmap bitmap, int compressedRate,
        ByteArrayOutputStream inputStream) {
        // Always JPEG, so transparency is lost. compressedRate is the JPEG quality from 0 to 100,
        // where 100 is best quality. The stream passed in is written to and returned.
        bitmap.compress(Bitmap.CompressFormat.JPEG, compressedRate, inputStream);
        return inputStream;
    }
}
