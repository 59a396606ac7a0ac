/*
 * Downloads page images to local files in two ways. prefetchImage asks the Fresco pipeline, on a
 * pool thread, to fetch and decode the url, then copies the encoded image from Fresco's main disk
 * cache to the target path. pendingRequests holds the in-flight controllers, so the same path is
 * not fetched twice at once and cancelPrefetch can release one. downloadToFile instead streams the
 * url through OkHttp straight to the file, with HTTP caching turned off. Both paths report to the
 * optional FileDownloadCallback and log success or failure through AnalyticsLogger with the
 * elapsed milliseconds.
 */
package com.norlerel.reader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.norlerel.reader.R;
import com.norlerel.reader.service.FileDownloadCallback;
import com.norlerel.reader.thread.ThreadPools;
import com.norlerel.reader.utils.network.RedirectInterceptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImagePrefetcher {
    /**
     * Keyed by target file path; an entry exists only between submitting a prefetch and its
     * success or failure callback. A concurrent map, as pool threads and pipeline callbacks use it
     * at once.
     */
    private static Map<String, PipelineDraweeController> pendingRequests = new ConcurrentHashMap<>();

    /**
     * Prefetch with no completion callback.
     */
    public static void prefetchImage(final Context context, final String filePath, final AnalyticsLogger.MangaRequestInfo mangaRequestInfo) {
        prefetchImage(context, filePath, mangaRequestInfo, null);
    }

    /**
     * Without a network, only a toast is shown: no request starts and the callback is not called.
     * mangaRequestInfo must be non-null, because its url is read before any request.
     */
    public static void prefetchImage(final Context context, final String filePath, final AnalyticsLogger.MangaRequestInfo mangaRequestInfo, final FileDownloadCallback fileDownloadCallback) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            ThreadPools.execute(new Runnable() {
                @Override
                public void run() {
                    // A quick check that skips the work when this path already has a request in
                    // flight; putIfAbsent below settles a race between two threads.
                    if (!ImagePrefetcher.pendingRequests.containsKey(filePath)) {
                        final long startTime = System.currentTimeMillis();
                        ImageRequest image = ImageRequestBuilder.newBuilderWithSource(Uri.parse(mangaRequestInfo.getUrl())).setProgressiveRenderingEnabled(true).build();
                        // The holder only supplies an old controller to the builder. The built
                        // controller is what cancelPrefetch later releases.
                        DraweeHolder holder = DraweeHolder.create(new GenericDraweeHierarchyBuilder(context.getResources()).setFadeDuration(300).setProgressBarImage(new ProgressBarDrawable()).build(), context);
                        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder().setOldController(holder.getController()).setImageRequest(image).build();
                        // Put before the request is started, so a success arriving at once (an
                        // image already cached) removes it; a call for the same path that put its
                        // own meanwhile is left to finish alone.
                        if (ImagePrefetcher.pendingRequests.putIfAbsent(filePath, controller) != null) {
                            return;
                        }
                        // CallerThreadExecutor runs the callbacks on whichever thread delivers the
                        // result, so the file copy also runs there.
                        Fresco.getImagePipeline().fetchDecodedImage(image, context).subscribe(new BaseBitmapDataSubscriber() {
                            @Override
                            public void onNewResultImpl(Bitmap bitmap) {
                                // Removed first, so the path can be fetched again even if the copy
                                // fails.
                                ImagePrefetcher.pendingRequests.remove(filePath);
                                // Copy the encoded image out of the disk cache into the target file
                                ImageRequest cacheRequest = ImageRequest.fromUri(Uri.parse(mangaRequestInfo.getUrl()));
                                CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(cacheRequest, null);
                                BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                                try {
                                    // A missing cache entry makes this line throw, and the catch
                                    // reports that as failure.
                                    FileUtils.copyFile(((FileBinaryResource) resource).getFile(), new File(filePath));
                                    if (fileDownloadCallback != null) {
                                        fileDownloadCallback.onSuccess(filePath);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (fileDownloadCallback != null) {
                                        fileDownloadCallback.onFailure();
                                    }
                                }
                                // The success event is logged after the callback, whatever the
                                // outcome of the copy.
                                if (context != null && mangaRequestInfo != null) {
                                    AnalyticsLogger.logRequestSuccess(context, mangaRequestInfo, System.currentTimeMillis() - startTime);
                                }
                            }

                            @Override
                            public void onFailureImpl(DataSource dataSource) {
                                // A failed fetch clears the path so it can be requested again,
                                // then notifies the callback and logs the failure.
                                ImagePrefetcher.pendingRequests.remove(filePath);
                                if (fileDownloadCallback != null) {
                                    fileDownloadCallback.onFailure();
                                }
                                if (context != null && mangaRequestInfo != null) {
                                    AnalyticsLogger.logRequestFail(context, mangaRequestInfo, System.currentTimeMillis() - startTime);
                                }
                            }
                        }, CallerThreadExecutor.getInstance());
                    }
                }
            });
        } else {
            ToastUtils.showToastRes(context, R.string.error_no_network);
        }
    }

    /**
     * Returns true when a prefetch for the path was pending at call time. Removal and release
     * happen later on a pool thread, so for a fetch that finishes first, remove returns null and
     * release is skipped.
     */
    public static boolean cancelPrefetch(final String filePath) {
        if (pendingRequests.containsKey(filePath)) {
            ThreadPools.execute(new Runnable() {
                @Override
                public void run() {
                    PipelineDraweeController controller = ImagePrefetcher.pendingRequests.remove(filePath);
                    if (controller != null) {
                        controller.release();
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * mangaRequestInfo must be non-null, because its url builds the request. Any existing file at
     * filePath is overwritten.
     */
    public static void downloadToFile(final Context context, final String filePath, final AnalyticsLogger.MangaRequestInfo mangaRequestInfo, final FileDownloadCallback fileDownloadCallback) {
        final long startTime = System.currentTimeMillis();
        // Builds a new client for each call, with a 2 second connect timeout and the redirect
        // interceptor on network requests. The request forbids cached responses and storing.
        // OkHttp runs the callbacks on its own background threads.
        new OkHttpClient.Builder().addNetworkInterceptor(new RedirectInterceptor()).connectTimeout(2000L, TimeUnit.MILLISECONDS).build().newCall(new Request.Builder().cacheControl(new CacheControl.Builder().noCache().noStore().build()).url(mangaRequestInfo.getUrl()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                if (fileDownloadCallback != null) {
                    fileDownloadCallback.onFailure();
                }
                if (context != null && mangaRequestInfo != null) {
                    AnalyticsLogger.logRequestFail(context, mangaRequestInfo, System.currentTimeMillis() - startTime);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // An error status is a failure: its body is not the image.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                File file = new File(filePath);
                // Missing parent folders are created before the file is opened.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                InputStream inputStream = response.body().byteStream();
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    // Copies in 2 KB chunks. The callback and the analytics event fire only after
                    // the stream is flushed and closed.
                    byte[] buffer = new byte[2048];
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read != -1) {
                            fileOutputStream.write(buffer, 0, read);
                        } else {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            if (fileDownloadCallback != null) {
                                fileDownloadCallback.onSuccess(filePath);
                            }
                            if (context != null && mangaRequestInfo != null) {
                                AnalyticsLogger.logRequestSuccess(context, mangaRequestInfo, System.currentTimeMillis() - startTime);
                                return;
                            }
                            return;
                        }
                    }
                } catch (IOException e) {
                    // Errors while opening, reading or writing report failure and log the elapsed
                    // time.
                    e.printStackTrace();
                    if (fileDownloadCallback != null) {
                        fileDownloadCallback.onFailure();
                    }
                    if (context != null && mangaRequestInfo != null) {
                        AnalyticsLogger.logRequestFail(context, mangaRequestInfo, System.currentTimeMillis() - startTime);
                    }
                }
            }
        });
    }
}
