/*
 * Writes a download's body into its target file through memory-mapped windows and keeps a running
 * byte count in an 8-byte .tmp file beside it, so an interrupted download can resume at that
 * offset. The record passed in is updated in place: its downloaded length after each chunk, status
 * 4 when the stream ends, and status 2 on a pause request or an error. If mapping fails with "Map
 * failed", the method closes its files and calls itself with smaller windows, replaying any chunk
 * it read but had not yet counted. deleteFileAndTemp removes both files.
 */
package com.dorvolin.sdk.module.download;

import com.dorvolin.sdk.module.download.model.DownloadRecord;
import com.dorvolin.sdk.util.IoUtil;
import com.dorvolin.sdk.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.SequenceInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

public class DownloadWriter {

    public static final int HEADER_SIZE = 8;    // map文件头大小，只存储 一个long 的进度 值为字节数，long占8byte
    private static final int BUFFER_SIZE = 5 * 1024;    // 下载缓存大小 5KB

    /**
     * 250,000,000 bytes, used only after a mapping failure and divided by the attempt count plus
     * one. Retry 1 allows 125,000,000 bytes per window and retry 3 allows 62,500,000.
     */
    private static final long MAX_MAP_SIZE = 250 * 1000 * 1000;   // map限制大小


    /**
     * 有些写入会导致内存扩容引发第一次的下载出现问题。后面重试就OK了。所以判断错误信息。如果是这个就从之前的状况继续下载，否则就暂停下载。
     */
    public static void writeStream(InputStream inputStream, DownloadRecord data, ProgressListener lis) {
        writeStreamWithRetry(inputStream, data, 0, lis);
    }

    /**
     * 把已下载的数据写入内存映射，另外一个文件存储当前下载到的位置记录。
     *
     * @param inputStream 输入流
     */
    private static void writeStreamWithRetry(InputStream inputStream, DownloadRecord data, int mapRetry, ProgressListener lis) {
        RandomAccessFile file = null;
        FileChannel channel;
        MappedByteBuffer buffer = null, headerBuffer;
        RandomAccessFile mapFile = null;
        byte[] chunk = null;    // 重新映射时尚未计入进度的本次数据
        try {
            LogUtil.debug("开始下载文件： mapFailCount = " + mapRetry + ", downloadData = " + data);
            long maxMapSize = MAX_MAP_SIZE / (mapRetry + 1);    // 最大分段map大小
            // The seventh attempt (mapRetry 6) gives up: the record is paused and the stream is
            // closed.
            if (mapRetry > 5) {    // map 失败次数过多，直接暂停
                data.setStatus(2);
                IoUtil.closeStream(inputStream);
                return;
            }
            File f = new File(data.getFilePath());
            File parent = f.getParentFile();
            if (!parent.exists())
                parent.mkdirs();
            if (!f.exists())
                f.createNewFile();
            file = new RandomAccessFile(f, "rws");
            // Sizing the file to the full total keeps every mapped window inside it.
            file.setLength(data.getTotalLength());
            channel = file.getChannel();
            // MMapping模式 关联内存映射到底层文件。 具体看该方法说明
            long remainToMap = data.getTotalLength() - data.getDownloadedLength();
            if (mapRetry > 0) {    // map 失败的，换算分段
                if (remainToMap > maxMapSize)
                    remainToMap = maxMapSize;
            }
            buffer = channel.map(FileChannel.MapMode.READ_WRITE,
                    data.getDownloadedLength(),
                    remainToMap);
            // 下载进度映射，生成进度存储文件mapFile
            File tempFile = new File(parent, f.getName() + ".tmp");
            if (!tempFile.exists())
                tempFile.createNewFile();
            mapFile = new RandomAccessFile(tempFile, "rws");
            mapFile.setLength(HEADER_SIZE);
            headerBuffer = mapFile.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, HEADER_SIZE);
            // 写入数据
            int read;
            long lastUpdate = System.currentTimeMillis();
            byte[] bytes = new byte[BUFFER_SIZE];
            // 每次把进度持久化到临时文件；当前映射写满后按剩余大小重新映射
            while ((read = inputStream.read(bytes)) != -1) {
                // A status of 2 or 3 set elsewhere stops the loop with read still positive, so the
                // completion branch is skipped and the .tmp file keeps the offset.
                if (data.getStatus() == 2
                        || data.getStatus() == 3) {
                    break;
                }

                int canRead = buffer.remaining();   // 剩余大小还能写入多少
                // When a chunk overflows the window, the part that fits is written and flushed,
                // and a new window starts right after it. E.g. offset 1000, 200 bytes left and a
                // 5120-byte read: 200 bytes go to the old window and 4920 to a new one mapped from
                // 1200.
                if (canRead >= read) {
                    buffer.put(bytes, 0, read);
                } else {
                    buffer.put(bytes, 0, canRead);
                    buffer.force();
                    // The whole chunk is kept until the new mapping succeeds because progress has
                    // not counted it yet; a retry then restarts at the old offset and rewrites
                    // those first bytes as well.
                    chunk = Arrays.copyOf(bytes, read);

                    long newStart = canRead + data.getDownloadedLength();
                    remainToMap = data.getTotalLength() - newStart;
                    if (mapRetry > 0) {    // map 失败的，换算分段
                        if (remainToMap > maxMapSize)
                            remainToMap = maxMapSize;
                    }
                    // 读取新的映射
                    LogUtil.debug("读取新的映射");
                    buffer = channel.map(FileChannel.MapMode.READ_WRITE,
                            newStart,
                            remainToMap);
                    buffer.put(bytes, canRead, read - canRead);
                    chunk = null;
                }
                // 总已下载加上本次
                long downloaded = data.getDownloadedLength() + read;
                // 已下载大小存入mapFile头部
                headerBuffer.putLong(0, downloaded);
                // 这里记录下当前已下载大小
                data.setDownloadedLength(downloaded);
                // Progress callbacks are limited to one per 300 ms, plus a final one once the
                // total is reached.
                if (System.currentTimeMillis() - lastUpdate > 300
                        || data.getDownloadedLength() == data.getTotalLength()) {
                    lastUpdate = System.currentTimeMillis();
                    if (null != lis)
                        lis.onProgress(downloaded);
                }

            }
            // 读完输入流，更新状态为下载完成
            if (read == -1) {//下载完成
                // Only an exhausted stream counts as complete, and only then is the progress file
                // no longer needed.
                data.setStatus(4);
                buffer.force();
                // 下载完删除map文件
                if (tempFile.exists())
                    tempFile.delete();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("下载异常：" + e.getMessage());
            // Only this exact message triggers a retry with a smaller window; any other failure
            // pauses the record with status 2.
            if ("Map failed".equals(e.getMessage())) {
                LogUtil.warn("下载受限：分段map");
                if (null != buffer)
                    buffer.clear();
                // 关闭文件后以更小的分段重试，从未计入进度的本次数据开始写
                if (null != file) {
                    try {
                        file.close();
                        file = null;
                        if (null != mapFile) {
                            mapFile.close();
                            mapFile = null;
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                // The retry reads the saved chunk first and then the rest of the stream, with the
                // attempt count raised by one. The files were set to null above so this frame's
                // finally block skips them.
                writeStreamWithRetry(null == chunk ? inputStream
                        : new SequenceInputStream(new ByteArrayInputStream(chunk), inputStream), data, mapRetry + 1, lis);
                return;
            }
            // 其他错误直接暂停
            data.setStatus(2);
        } finally {
            // The input stream is closed on every exit, including after the retry returns.
            IoUtil.closeStream(inputStream);
            if (null != file) {
                try {
                    file.close();
                    if (null != mapFile)
                        mapFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 直接删除了断点文件
    public static void deleteFileAndTemp(File file) {
        // 删除数据文件
        if (file.exists())
            file.delete();
        // 删除map文件
        File mapFile = new File(file.getParentFile().getAbsolutePath()
                + File.separator + file.getName() + ".tmp");
        // The .tmp name matches the one that writeStreamWithRetry creates.
        if (mapFile.exists())
            mapFile.delete();
    }

    /**
     * Called at most every 300 ms with the running downloaded byte count.
     */
    public interface ProgressListener {
        void onProgress(long downloadedLength);
    }

}
