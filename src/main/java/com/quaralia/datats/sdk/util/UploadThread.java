/*
 * Uploads one part of a file as a task for the pool in DatatsSliceUploadUtil.saveBlocks. The
 * constructor only records the part's offset and length and looks up a content type from the file
 * name. call reads that byte range and posts it with the file name, flow ID, MD5 and part number
 * through DatatsOkHttpClientUtil.requestMapPostWithFile. It then parses the reply text into a map
 * that saveBlocks checks.
 */
package com.quaralia.datats.sdk.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.activation.MimetypesFileTypeMap;

/**
 * 上传文件分段线程
 */
public class UploadThread implements Callable<Map<String, Object>> {
    private String url;

    /**
     * Opened and closed in call, so only running parts hold a file handle.
     */
    private File file;

    //文件块Seek索引
    private long[] index;

    // 文件类型
    private String contentType;

    //当前文件块序号
    private int fileBlockSqNo;

    //文件名
    private String fileName;

    //流程ID
    private String flowGuid;

    //文件MD5
    private String fileMD5;

    public UploadThread(String url, File file, int fileBlockSqNo, long[] index, String fileName, String flowGuid,
            String fileMD5) throws FileNotFoundException {
        this.url = url;
        this.file = file;
        this.index = index;
        // The type is looked up from the file name, so every part of one file carries the same
        // value.
        this.contentType = new MimetypesFileTypeMap().getContentType(file);
        this.fileBlockSqNo = fileBlockSqNo;
        this.fileName = fileName;
        this.flowGuid = flowGuid;
        this.fileMD5 = fileMD5;
    }

    @Override
    public Map<String, Object> call() throws Exception {
        // index holds {offset, length}; the length fits in an int because saveBlocks never makes a
        // part longer than sliceSize.
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        raf.seek(index[0]);
        byte[] buffer = new byte[(int) index[1]];
        raf.read(buffer, 0, (int) index[1]);
        raf.close();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("dxpFileContentType", contentType);
        map.put("dxpUploadFile", buffer);
        map.put("fileName", fileName);
        map.put("flowGuid", flowGuid);
        map.put("fileMD5", fileMD5);
        map.put("fileBlockSqNo", fileBlockSqNo);
        // A null or empty reply goes through jsonToMap(String) to an empty map, which saveBlocks
        // treats as a failed part because code is missing.
        String result = DatatsOkHttpClientUtil.requestMapPostWithFile(url, map);
        // 处理回传结果
        return DatatsJsonUtil.jsonToMap(result);
    }
}
