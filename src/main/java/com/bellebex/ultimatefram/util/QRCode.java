/*
 * Turns text into a QR code bitmap and reads text back from a QR image file, using ZXing in both
 * directions. Encoding builds a module matrix, paints each set module black into a row-major pixel
 * array, wraps that array in an ARGB bitmap and optionally shows it in any given image views.
 * Decoding first reads only the image bounds, then loads a downsampled copy, converts it to
 * luminance, binarizes it and runs the QR reader; if every decoded character fits ISO-8859-1, the
 * text is reinterpreted as GB2312. Empty input or a caught failure yields null for encoding and an
 * empty string for decoding.
 */
package com.bellebex.ultimatefram.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Hashtable;

/**
 * 通过生成扫描二维码工具类
 *
 */
public class QRCode {
	/**
	 * 根据指定的字符串生成二维码图片
	 * <p>
	 * 如果仅仅是获取了二维码的Bitmap对象，仅仅传入字符串参数即可，如果想获取二维码的Bitmap对象， 并且显示到一个ImageView上面，可以将ImageView作为可变参数传入
	 * </p>
	 *
	 * @param url 需要转换的二维码的字符串
	 * @param views 显示二维码图片的ImageView，可以不传
	 * @return 二维码的Bitmap
	 */
	public static Bitmap createQRCode(String url, ImageView... views) {
		Bitmap bitmap = null;
		// When UltimateUtils.isEmpty reports the text empty, null comes back before any encoding,
		// and no view is updated.
		if (UltimateUtils.isEmpty(url))
			return bitmap;
		Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
		hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = null;
		try {
			// The requested size is 1100 by 1100, but the bitmap below is sized from the matrix's
			// own width and height.
			matrix = new MultiFormatWriter().encode(url, BarcodeFormat.QR_CODE, 1100, 1100, hst);
		} catch (Exception e) {
			// 在编码的时候出现异常问题
			e.printStackTrace();
			return null;
		}
		int width = matrix.getWidth();// 绘制的宽度
		int height = matrix.getHeight();// 绘制的高度
		int[] pixels = new int[width * height];// 位图的所有 的颜色
		// 画位图 XY轴遍历 获取到每个像素
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// 获取二维码的颜色 如果是true 就需要 涂成黑色
				if (matrix.get(x, y)) {
					// Pixels never written stay 0, which is fully transparent in ARGB, so only the
					// dark modules are opaque; the index y * width + x matches the stride of width
					// passed to setPixels.
					pixels[y * width + x] = 0xff000000;
				}
			}
		}
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		// With no views passed, the varargs array is empty and the loop does nothing.
		for (ImageView image : views) {
			image.setImageBitmap(bitmap);
		}
		return bitmap;
	}

	/**
	 * 解析二维码图片文件 <br>
	 * File为二维码文件的绝对路径
	 *
	 */
	public static String decodeQRFile(String file) {
		String result = "";
		if (UltimateUtils.isEmpty(file))
			return result;
		Hashtable<DecodeHintType, Object> hst = new Hashtable<DecodeHintType, Object>();
		hst.put(DecodeHintType.CHARACTER_SET, "utf-8");
		BitmapFactory.Options inOptions = new BitmapFactory.Options();
		inOptions.inJustDecodeBounds = true;
		// This pass only fills outWidth and outHeight and allocates no pixels.
		BitmapFactory.decodeFile(file, inOptions);
		inOptions.inJustDecodeBounds = false;
		// The sample factor is the height divided by 200, e.g. 900 px tall gives 4 and a decoded
		// height near 225; images shorter than 200 px give 0, which is raised to 1 (full size).
		int be = (int) (inOptions.outHeight / (float) 200);
		if (be <= 0)
			be = 1;
		inOptions.inSampleSize = be;
		Bitmap bitmap = BitmapFactory.decodeFile(file, inOptions);
		// A missing or unreadable image file yields an empty string.
		if (bitmap == null)
			return result;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		RGBLuminanceSource rgbLuminanceSource = new RGBLuminanceSource(width, height, pixels);
		// 获取二进制图片
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(rgbLuminanceSource));
		com.google.zxing.qrcode.QRCodeReader se = new com.google.zxing.qrcode.QRCodeReader();
		try {
			// 解析返回成字符串文本
			result = se.decode(binaryBitmap, hst).toString();
			result = recode(result);
		} catch (NotFoundException e) {
			e.printStackTrace();
		} catch (ChecksumException e) {
			e.printStackTrace();
		} catch (FormatException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reinterprets the string's ISO-8859-1 bytes as GB2312 only when every character is encodable
	 * in ISO-8859-1; otherwise the string is returned unchanged, and an
	 * UnsupportedEncodingException leaves the empty string.
	 */
	private static String recode(String str) {
		String s = "";
		try {
			// 判断字符串的编码是否是ISO-8859-1
			boolean isISO = Charset.forName("ISO-8859-1").newEncoder().canEncode(str);
			if (isISO) {
				// 将IOS8859-1 转换成gb2312
				s = new String(str.getBytes("ISO-8859-1"), "GB2312");
			} else {
				// 如果是其他情况直接使用原字符串
				s = str;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}
}
