/*
 * Uploads one file to the server as a multipart/form-data POST and reports the outcome through the
 * UploadObserve callback `ho`. Metadata such as guid, username, file type and path travels in
 * request headers, while the body carries a single "file" part. Non-image files are streamed as
 * they are, with progress callbacks. Images are decoded, either at full size or as a smaller
 * bitmap, and re-encoded as JPEG into the body. A 200 response is passed to clientInputStream;
 * failures call handleEvent with code 6 (no network), 5 (timeout) or 1 (other errors). Every exit
 * clears isRun and removes guid from the shared upload map.
 */
package com.garratia.httpclient;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.garratia.im.ChatEntity;
import com.garratia.sun.common.BitmapTool;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

public class WorkLogUploadPicConnect extends UploadTempConnect {
    /**
     * The three constants frame the body: the opening line is "--******\r\n" and the closing line
     * is "--******--\r\n". The boundary must match the one declared in the Content-Type header.
     */
    private static final String twoHyphens = "--";
    private static final String boundary = "******";
    private static final String end = "\r\n";


    public WorkLogUploadPicConnect(Context context, ChatEntity bean,
                                   String url, String username, String flodId, String guid, File file,
                                   String filetype, int requestid, String filepath, UploadObserve ho, boolean isArtwork) {
        super(context, bean, url, username, flodId, guid, file, filetype, requestid, filepath, ho);
        this.isArtwork = isArtwork;
    }


    /**
     * When true, the image is decoded from the file at full size; when false,
     * BitmapTool.getSmallBitmap supplies the bitmap. Either way it is re-encoded as JPEG.
     */
    private boolean isArtwork;//是否是原图

    /**
     * Runs one upload synchronously. Every return inside the try still passes through the finally
     * block, so cleanup happens on every path.
     */
    @Override
    protected void getConn() {
        HttpURLConnection con = null;
        InputStream is = null;
        OutputStream output = null;
        try {
            String connUrl = this.url;
            String orighost = "";
            // Resetting the cancel flag here means the later isCancel checks only see a cancel
            // requested during this run.
            this.isCancel = false;
            this.isRetry = false;
            boolean isApnProxy = false;
            // 判断cmwap和3gwap
            if (isApnProxy) {
                int tmpint = connUrl.indexOf("http://");
                if (tmpint > -1) {

                    int slashPos = connUrl.substring(tmpint + 7).indexOf("/");

                    if (slashPos > -1) {

                        orighost = connUrl.substring(tmpint + 7, tmpint + 8 + slashPos - 1);

                        connUrl = "http://10.0.0.172" + connUrl.substring(tmpint + 8 + slashPos - 1);

                    } else {

                        orighost = connUrl.substring(tmpint + 7);

                        connUrl = "http://" + "10.0.0.172";

                    }

                }
            }

            // Turns the HTML-escaped "&amp;" back into "&" before the URL is opened.
            connUrl = HttpTool.replaceString(connUrl, "&amp;", "&");
            if (isCancel) {
                return;
            }
            con = (HttpURLConnection) new URL(connUrl).openConnection();
            if (isApnProxy)
                con.setRequestProperty("X-Online-Host", orighost);
            // Cancelling after the connection opens returns before any body is written.
            if (isCancel) {
                if (con != null) {
                    con.disconnect();
                }
                HttpThreadFactory.getInstance(context).getUploadtempHashMap().remove(guid);
                return;
            }
            if (con == null) {
                HttpThreadFactory.getInstance(context).getUploadtempHashMap()
                        .remove(guid);
                return;
            }
            con.setRequestProperty("Content-Type", "multipart/form-data;");
            con.setRequestProperty("Charsert", "UTF-8");

            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setConnectTimeout(20000);
            con.setReadTimeout(30000);
            con.setRequestProperty("Accept", "*/*");
            con.setRequestProperty("Accept-Charset", "utf-8");
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            // The boundary declared here is the one written around the file part below.
            con.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
            con.setRequestProperty("guid", guid);
            con.setRequestProperty("username", username);
            con.setRequestProperty("fid", touser);
            con.setRequestProperty("filetype", filetype);
            // The name is URL-encoded for the header, but it is written as raw UTF-8 in the
            // Content-Disposition line.
            con.setRequestProperty("filename", URLEncoder.encode(file.getName(), "UTF-8"));
            con.setRequestProperty("path", filepath);
            con.setRequestProperty("Garratia-Encoding", "gzip");
            // The network check comes before getOutputStream, so no connection is attempted when
            // offline. The return still runs the finally cleanup.
            if (HttpTool.checkNetwork(context) == false) {
                ho.handleEvent("网络连接失败，请检查您的网络设置", bean,
                        6, requestid, guid, filepath);
                Log.i("**LOG**response**str**", "未检测到网络");
                return;
            }

            // On API levels below 8, this disables HTTP keep-alive for the whole process.
            if (Integer.parseInt(Build.VERSION.SDK) < 8) {
                System.setProperty("http.keepAlive", "false");
            }
            // Opening the output stream commits the request headers, so all setRequestProperty
            // calls must come before this line.
            DataOutputStream dos = new DataOutputStream(con.getOutputStream());
            // 发送文件数据
            StringBuilder sb = new StringBuilder();
            sb.append(twoHyphens).append(boundary).append(end);
            // writeBytes keeps only the low byte of each char, which is fine for these ASCII
            // framing lines. The disposition line below uses getBytes("UTF-8") so non-ASCII file
            // names keep their bytes.
            dos.writeBytes(sb.toString());
            // 发送文件参数
            StringBuilder sb1 = new StringBuilder();
            sb1.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName()).append("\"").append(end);
            sb1.append(end);
            dos.write(sb1.toString().getBytes("UTF-8"));

            byte[] chunk = new byte[1024 * 10];
            FileInputStream fos = null;

            // The type is judged from the file path; only non-images are sent byte for byte.
            if (!BitmapTool.isImage(BitmapTool.getFileType(file.getAbsolutePath()))) {

                fos = new FileInputStream(file);
                int bytesRead = 0;
                int bufferSize = 0;
                // Progress is cumulative. For a 25000-byte file the reads are 10240, 10240 and
                // 4520 bytes, giving progress(10240, 25000), then (20480, 25000), then (25000,
                // 25000).
                int fileLen = (int) file.length();
                Log.e(WorkLogUploadPicConnect.class.getName(), "上传文件" + file.getName() + " " + fileLen);
                try {
                    while ((bytesRead = fos.read(chunk)) != -1) {
                        dos.write(chunk, 0, bytesRead);
                        bufferSize += bytesRead;
                        ho.progress(bufferSize, fileLen);
                    }
                } finally {
                    fos.close();
                }
            } else {
                try {

                    Bitmap bitmap;
                    if (isArtwork) {
                        // BitmapFactory.decodeFile returns null when it cannot decode, so the
                        // compress call throws and lands in the catch below with code 1.
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    } else {
                        bitmap = BitmapTool.getSmallBitmap(file.getAbsolutePath());
                    }
                    // Quality 100 JPEG is written straight into the request stream, so the
                    // uploaded bytes are a re-encoding, not the file's own bytes.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, dos);

                } catch (Exception e) {
                    ho.handleEvent("图片上传过大，内存溢出", bean, 1, requestid, guid, filepath);
                    return;
                } catch (OutOfMemoryError e) {
                    ho.handleEvent("图片上传过大，内存溢出", bean, 1, requestid, guid, filepath);
                    return;
                }
            }

            // The CRLF ends the file data, and then the closing boundary ends the body.
            dos.writeBytes(end);
            dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
            dos.flush();

            // A cancel seen here returns before reading the response and reports no event.
            if (isCancel) {
                if (con != null) {
                    con.disconnect();
                }
                return;
            }
            int responseCode;
            try {
                // getResponseCode waits for the server's status line; waiting past the 30-second
                // read timeout raises SocketTimeoutException, reported as code 5.
                responseCode = con.getResponseCode();
            } catch (SocketTimeoutException e) {
                ho.handleEvent("请求超时，请稍候再试", bean,
                        5, requestid, guid, filepath);
                Log.i("**LOG**response**str**", "SocketTimeoutException");
                return;
            } catch (OutOfMemoryError e) {
                ho.handleEvent("获取数据失败，请稍候再试!", bean,
                        1, requestid, guid, filepath);
                Log.i("**LOG**response**str**", "OutOfMemoryError");
                return;
            } catch (Exception e) {
                ho.handleEvent("获取数据失败，请稍候再试!", bean,
                        1, requestid, guid, filepath);
                Log.i("**LOG**response**str**", "Exception");
                return;
            }

            // The encoding is passed to clientInputStream, with an empty string when the header is
            // absent.
            String header = con.getHeaderField("Content-Encoding");
            if (header == null) {
                header = "";
            } else {
                header = con.getHeaderField("Content-Encoding");
            }

            // filepath is a field, so from here on events carry the path with the file name
            // appended; earlier events carry it without the name.
            filepath += file.getName();

            // Only 200 counts as success; any other status, such as 201 or 500, is reported as
            // failure code 1.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = con.getInputStream();
                clientInputStream(is, requestid, header);
            } else {
                ho.handleEvent("获取数据失败，请稍候再试!", bean,
                        1, requestid, guid, filepath);
                Log.i("**LOG**response**str**", "无法正确获得数据, responseCode="
                        + responseCode);
            }
        } catch (SocketTimeoutException ste) {
            if (ho != null) {
                ho.handleEvent("请求超时，请稍候再试", bean,
                        5, requestid, guid, filepath);
                Log.w("**LOG**response**str**", "SocketTimeoutException");
                ste.printStackTrace();
            }
        } catch (Exception ex) {
            if (ho != null) {
                ho.handleEvent("获取数据失败，请稍候再试!", bean,
                        1, requestid, guid, filepath);
                Log.w("**LOG**response**str**", "Exception");
                ex.printStackTrace();
            }
        } finally {
            // The finally block runs after every return above, so isRun is cleared and the guid
            // entry is removed from the upload map on every outcome.
            this.isRun = false;
            HttpThreadFactory.getInstance(context).getUploadtempHashMap()
                    .remove(guid);
            try {
                if (is != null) {
                    is.close();
                }

                if (output != null) {
                    output.close();
                }

                if (con != null) {
                    con.disconnect();
                }
                output = null;
                con = null;
                is = null;
                System.gc();
            } catch (Exception ex) {
                // Errors while closing streams or disconnecting are swallowed, so cleanup never
                // throws out of getConn.
                ex.getMessage();
            }
        }
    }


}
