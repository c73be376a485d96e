/*
 * Splits a file into fixed-size parts and uploads, in parallel, the parts not already listed as
 * present. Each part becomes one UploadThread. saveBlocks computes each part's byte range, skips
 * the indexes in existFileParts and submits one task per remaining part to a fixed pool of
 * threadNum threads. It then waits on the futures in submission order and checks each reply map.
 * createProgressRequestBody builds an OkHttp RequestBody that streams either a byte array or a
 * whole file in reads of up to 2048 bytes.
 */
package com.quaralia.datats.sdk.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 上传文件分片
 */
public class DatatsSliceUploadUtil {
    // 分片大小
    public int sliceSize = 2048000;

    /**
     * Pool size for saveBlocks: at most this many parts are read and sent at the same time, each
     * up to sliceSize bytes in memory.
     */
    private int threadNum = 5;

    /**
     * 保存文件片段,带断点操作
     * 
     * @param file
     * @param existFileParts
     * @return
     */
    @SuppressWarnings("resource")
    public boolean saveBlocks(String url, File file, String existFileParts, String fileMD5, String flowGuid,
            String fileName) {
        // Returns false once any part fails; exceptions are caught and printed, not rethrown, and
        // also give false.
        boolean uploadresult = true;
        // existFileParts is a comma-separated list of part indexes such as "0,2", and an empty
        // string means no part exists yet; a value like "0, 2" makes parseInt throw before the try
        // block, so that exception reaches the caller instead of giving false.
        List<Integer> existsfilePartIndexArray = new ArrayList<>();
        if (!"".equals(existFileParts)) {
            String[] existsfilePartIndexes = existFileParts.split(",");
            for (String existsfilePartIndex : existsfilePartIndexes) {
                existsfilePartIndexArray.add(Integer.parseInt(existsfilePartIndex));
            }
        }
        Map<Integer, long[]> filePartsIndex = new HashMap<>();
        long length = file.length();
        // An empty file produces no parts, so nothing is submitted and the method returns true.
        if (length > 0) {
            // count is the number of whole slices: for length 5,000,000 and sliceSize 2,048,000,
            // count is 2, giving parts 0 and 1 of 2,048,000 bytes and part 2 of 904,000 bytes.
            long count = length / sliceSize;
            for (int i = 0; i <= count; i++) {
                if (existsfilePartIndexArray.contains(i)) {
                    continue;
                }
                // The cast to long before multiplying keeps offsets beyond the int range from
                // overflowing.
                long start = (long) i * sliceSize;
                long size = 0;
                if (i == count) {// 最后一个
                    size = length - ((long) i * sliceSize);
                }
                else {
                    size = sliceSize;
                }
                long[] index = { start, size };
                // When the length is an exact multiple of sliceSize the last index has size 0 and
                // is left out; length 4,096,000 gives only parts 0 and 1.
                if (size > 0) {
                    filePartsIndex.put(i, index);
                }
            }
        }
        List<Future<Map<String, Object>>> results = new ArrayList<Future<Map<String, Object>>>();
        // The pool is created per call and shut down in finally, so already submitted parts still
        // finish but no threads remain once they end; an early failure does not cancel parts still
        // running.
        ExecutorService es = Executors.newFixedThreadPool(threadNum);
        try {
            for (Map.Entry<Integer, long[]> entry : filePartsIndex.entrySet()) {
                if (existsfilePartIndexArray.contains(entry.getKey())) {
                    continue;
                }
                int fileBlockSqNo = entry.getKey();
                // Each task opens its own file handle when it runs, so parts can be read in parallel
                // without sharing a seek position.
                results.add(es.submit(new UploadThread(url, file, fileBlockSqNo, entry.getValue(), fileName, flowGuid,
                        fileMD5)));
            }
            // Futures are checked in the map's iteration order; get blocks until that part ends
            // and wraps any exception from the task in an ExecutionException, which the catch
            // below handles.
            for (Future<Map<String, Object>> result : results) {
                Map<String, Object> resultMap = result.get();
                // A part counts as uploaded only when the reply map holds code "200" and text
                // "true" as strings; any other reply throws, and checking stops at the first
                // failing part.
                if ("200".equals(resultMap.get("code"))) {
                    if (!"true".equals(resultMap.get("text"))) {
                        throw new RuntimeException(
                                file.getPath() + "文件片上传失败：" + resultMap.get("text"));
                    }
                }
                else {
                    throw new RuntimeException(
                            file.getPath() + "文件片上传失败：" + resultMap.get("text"));
                }
            }
        }
        catch (Exception e) {
            uploadresult = false;
            e.printStackTrace();
        } finally {
            es.shutdown();
        }

        return uploadresult;
    }

	/**
	 * When mfileData is non-null it takes precedence and the file is never read; otherwise the
	 * whole file is streamed.
	 */
	public RequestBody createProgressRequestBody(final MediaType contentType, final byte[] mfileData,
			final File file) {
		return new RequestBody() {
			@Override
			public MediaType contentType() {
				return contentType;
			}

			@Override
			public long contentLength() {
				// The reported length follows the same choice as writeTo, so the announced size
				// matches the bytes written.
				if (mfileData != null) {
					return mfileData.length;
				} else {
					return file.length();
				}
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				Source source = null;
				try {
					if (mfileData != null) {
						source = Okio.source(new ByteArrayInputStream(mfileData));
						Buffer buf = new Buffer();
						long readCount = 0;
						// Each pass reads up to 2048 bytes into the buffer and writes exactly the
						// amount read, until the source returns -1.
						while ((readCount = source.read(buf, 2048)) != -1) {
							sink.write(buf, readCount);
						}
					} else {
						source = Okio.source(file);
						Buffer buf = new Buffer();
						long readCount = 0;
						while ((readCount = source.read(buf, 2048)) != -1) {
							sink.write(buf, readCount);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The exception is printed and rethrown so OkHttp still sees the failure;
					// finally closes the source on both paths.
					throw e;
				} finally {
					if (source != null) {
						source.close();
					}
				}
			}
		};
	}
}
