/*
 * Sends Volley requests that carry text and file parameters as multipart bodies through an Apache
 * HttpClient, and leaves every other request to the URL-connection stack it extends.
 * performRequest routes requests that implement RequestParamsProvider to executeRequest.
 * executeRequest builds the Apache request for the method, copies headers, applies timeouts and
 * runs it on a new client. For POST, PUT and PATCH the entity is built from the provider's string
 * parameters as UTF-8 text parts and from its file parameters as file or byte parts. Image
 * parameters can be shrunk to a size limit by re-encoding, using a decoded bitmap from the image
 * loader's memory cache when one exists.
 */
package com.bellebex.ultimatefram.net;

import android.graphics.Bitmap;

import com.bellebex.ultimatefram.graphics.GraphicsUtil;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.IOUtil;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * 自定义的Http请求通道栈,支持文本和文件提交
 */
class MultipartHttpStack extends HurlStack {

	@Override
	public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
		// The provider check is the only switch between the two transports, so a request without
		// it never reaches the multipart code.
		if (!(request instanceof RequestParamsProvider)) {
			return super.performRequest(request, additionalHeaders);
		}
		return executeRequest(request, additionalHeaders);
	}

	private static void setHeaders(HttpUriRequest httpRequest, Map<String, String> headers) {
		for (String key : headers.keySet())
			httpRequest.setHeader(key, headers.get(key));
	}

	public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException,
			AuthFailureError {

		HttpUriRequest httpRequest = createHttpRequest(request, additionalHeaders);
		// Additional headers are set first and the request's own headers second; setHeader
		// replaces a header of the same name, so on a clash the request's value wins.
		setHeaders(httpRequest, additionalHeaders);
		setHeaders(httpRequest, request.getHeaders());
		HttpParams param = httpRequest.getParams();
		int timeoutMs = request.getTimeoutMs();
		// The connect timeout is always 5000 ms. Only the socket read timeout follows the
		// request's getTimeoutMs() value.
		HttpConnectionParams.setConnectionTimeout(param, 5000);
		HttpConnectionParams.setSoTimeout(param, timeoutMs);
		// A new client is built on each call from this request's parameters, so no client state is
		// shared between requests.
		HttpClient httpClient = new DefaultHttpClient(param);

		return httpClient.execute(httpRequest);

	}

	@SuppressWarnings("deprecation")
	private HttpUriRequest createHttpRequest(Request<?> request, Map<String, String> additionalHeaders)
			throws AuthFailureError {
		HttpUriRequest httpRequest = null;
		// The cases are Volley's Request.Method codes: -1 deprecated GET-or-POST, 0 GET, 1 POST, 2
		// PUT, 3 DELETE, 7 PATCH; any other code, such as HEAD or OPTIONS, throws
		// IllegalStateException.
		switch (request.getMethod()) {
		case -1:// 旧版的GET或POST
			// In the deprecated mode the body decides the verb: a non-null getBody() gives a POST
			// carrying those raw bytes, and null gives a GET.
			byte[] postBody = request.getBody();
			if (postBody != null) {
				httpRequest = new HttpPost(request.getUrl());
				if (request.getBodyContentType() != null) {
					httpRequest.addHeader(HTTP.CONTENT_TYPE, request.getBodyContentType());
				}
				HttpPost postRequest = (HttpPost) httpRequest;
				ByteArrayEntity entity = new ByteArrayEntity(postBody);
				postRequest.setEntity(entity);
			} else {
				httpRequest = new HttpGet(request.getUrl());
			}
			break;
		case 0:// GET
			httpRequest = new HttpGet(request.getUrl());
			break;
		case 3:// DELETE
			httpRequest = new HttpDelete(request.getUrl());
			break;
		case 1:// POST
			httpRequest = new HttpPost(request.getUrl());
			if (request.getBodyContentType() != null) {
				httpRequest.addHeader(HTTP.CONTENT_TYPE, request.getBodyContentType());
			}
			// For POST, PUT and PATCH the body comes from the multipart builder, and the byte body from
			// getBody() is not sent.
			applyMultipartEntity((HttpPost) httpRequest, request);
			break;
		case 2:// PUT
			httpRequest = new HttpPut(request.getUrl());
			if (request.getBodyContentType() != null) {
				httpRequest.addHeader(HTTP.CONTENT_TYPE, request.getBodyContentType());
			}
			applyMultipartEntity((HttpPut) httpRequest, request);
			break;
		case 7:// PATCH
			httpRequest = new HttpPatch(request.getUrl());
			if (request.getBodyContentType() != null) {
				httpRequest.addHeader(HTTP.CONTENT_TYPE, request.getBodyContentType());
			}
			applyMultipartEntity((HttpPatch) httpRequest, request);
			break;
		default:
			throw new IllegalStateException("Unknown request method.");
		}
		return httpRequest;
	}

	private void applyMultipartEntity(HttpEntityEnclosingRequestBase httpRequest, Request<?> request) {
		// This always holds when the call comes through performRequest; if executeRequest is
		// called directly with another request type, no entity is set and the request is sent
		// without a body.
		if (request instanceof RequestParamsProvider) {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

			addStringParts(builder, ContentType.create(HTTP.PLAIN_TEXT_TYPE, HTTP.UTF_8),
					((RequestParamsProvider) request).getStringParams());
			addFileParts(builder, ((RequestParamsProvider) request).getFileParams());
			httpRequest.setEntity(builder.build());
		}
	}

	static void addStringParts(MultipartEntityBuilder builder, ContentType contentType,
			Map<String, String> params) {
		// A null map adds no parts; each entry becomes one text/plain UTF-8 part named by its key.
		if (params == null) {
			return;
		}

		for (Map.Entry<String, String> part : params.entrySet()) {
			builder.addPart(part.getKey(), new StringBody(part.getValue(), contentType));
		}
	}

	static void addFileParts(MultipartEntityBuilder builder, Map<String, RequestFileParams.FileParams> params) {
		if (params == null) {
			return;
		}

		// The checks run in order: a path that isn't an image is sent as a plain file part; an
		// image entry whose path and bitmap are both null is skipped; otherwise a supplied bitmap
		// takes precedence over the path.
		for (Map.Entry<String, RequestFileParams.FileParams> entry : params.entrySet()) {
			String key = entry.getKey();
			RequestFileParams.FileParams params_val = entry.getValue();
			Bitmap bitmap = params_val.getBitmap();
			String path = params_val.getPath();
			long sizeKbs = params_val.getSizeKbs();
			
			if(!ExternalFileHelper.isImageFile(path)){
				builder.addPart(key, new FileBody(new File(path)));
			} else if(path != null || bitmap != null) {
				File file = null;
				// Without a path the part's filename is the current time in milliseconds; with a
				// path it is the file's name, and file is set for the branches below.
				String filename = path == null ? String.valueOf(System.currentTimeMillis())
						: (file = new File(path)).getName();
				
				// -1 means no size limit, so a bitmap is encoded at quality 100 and a file is
				// uploaded unchanged; any other value re-encodes toward that many KB, even for a
				// file on disk.
				if (sizeKbs == -1) {
					if(bitmap != null){
						builder.addPart(key, new ByteArrayBody(compressBitmap(bitmap, -1), filename));
					} else {
						builder.addPart(key, new FileBody(file));
					}
					
				} else {
					if(bitmap != null){
						builder.addPart(key, new ByteArrayBody(compressBitmap(bitmap, sizeKbs), filename));
					} else {
						builder.addPart(key, new ByteArrayBody(compressFileToBytes(file, sizeKbs), filename));
					}
				}
			}
		}
	}

	/**
	 * Returns null when the file is null or absent; both the cache search and the load are keyed
	 * by the file's file-scheme URI.
	 */
	static byte[] compressFileToBytes(File file, long sizeKbs) {
		if (file == null || !file.exists())
			return null;
		Bitmap bitmap = null;

		// 优先使用内存缓存中占用最大的位图
		List<Bitmap> list = MemoryCacheUtils.findCachedBitmapsForImageUri(ImageDownloader.Scheme.FILE.wrap(file.getPath()), UltimateImageLoaderHelper.getInstance().getMemoryCache());
		if (!UltimateUtils.isListEmpty(list)) {
			// Picks the cached bitmap with the largest allocation; alloc starts at 0 and only a
			// strictly larger count replaces it, so on a tie the earlier bitmap stays. Example:
			// allocations 40000 and 160000 select the second.
			for (int i = 0, len = list.size(), alloc = 0; i < len; i++) {
				Bitmap vBitmap = list.get(i);
				int vAlloc = GraphicsUtil.getBitmapAllocationByteCount(vBitmap);
				if (alloc < vAlloc) {
					alloc = vAlloc;
					bitmap = vBitmap;
				}
			}
		}

		// When the memory cache has nothing usable, the file is decoded synchronously on the
		// calling thread.
		if (bitmap == null) {
			bitmap = UltimateImageLoaderHelper.getInstance().loadImageSync(ImageDownloader.Scheme.FILE.wrap(file.getPath()));
		}

		return compressBitmap(bitmap, sizeKbs);
	}

	/**
	 * Encodes at quality 100. When sizeKbs is not -1, it re-encodes in steps of 5 until the
	 * whole-KB size is at most sizeKbs or quality reaches 0. Example: with a limit of 200, 205,823
	 * bytes counts as 201 KB, so the next try is quality 95.
	 */
	static byte[] compressBitmap(Bitmap bitmap, long sizeKbs) {
		// A null bitmap, for instance from a failed load, yields null instead of bytes.
		if (bitmap == null)
			return null;

		int quality = 100;
		ByteArrayOutputStream stream = IOUtil.bitmap2ByteStream(bitmap, quality);
		if (sizeKbs != -1) {
			// 逐步降低质量直到不超过指定大小(KB)
			while (quality > 0 && (stream.toByteArray().length / 1024) > sizeKbs) {
				stream.reset();
				quality -= 5;
				IOUtil.bitmap2ByteStream(bitmap, quality, stream);
			}
		}

		IOUtil.closeStream(stream);
		return stream.toByteArray();
	}

}
