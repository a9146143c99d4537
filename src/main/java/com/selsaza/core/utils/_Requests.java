/*
 * Builds and runs one HTTP request over HttpURLConnection through chained setters, then returns a
 * Response that holds either the reply text or the path of a downloaded file. The setters only
 * store state. response() and toFile() first call build(), which moves a GET map into the query
 * string and turns a JSON map into text. They then open a connection, and sendParam writes the
 * headers, method, timeouts and a body chosen by contentType. readResult or readResultForFile
 * reads the reply. checkIsCancel is polled during uploads and downloads and throws a
 * _HttpException whose code both entry points report as a failure with a null error.
 */
package com.selsaza.core.utils;

import android.text.TextUtils;

import com.selsaza.core.debug.LogUtil;
import com.selsaza.core.interfaces.ICancel;
import com.selsaza.core.interfaces.IProgress;
import com.selsaza.core.network.Response;
import com.selsaza.core.network._HttpException;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

/**
 * Instances come only from create because the constructor is private, and every setter returns
 * this so calls can be chained before response() or toFile().
 */
public class _Requests {

    /**
     * Charset name sent in the Charset request header and appended to each Content-Type;
     * getCharset also falls back to it when the reply names no charset.
     */
    private static final String Charset = "UTF-8";

    public static _Requests create(String url) {
        _Requests requests = new _Requests();
        requests.url = url;
        return requests;
    }

    private String url;
    private File bodyForFile;
    private Map<String, Object> bodyForMap;
    private String bodyForText;
    private Map<String, Object> header;
    private String method = GET;
    private String contentType = CONTENT_TYPE_URLENCODED;
    /**
     * When true, LogUtil.e prints the URL, content type, headers, request bodies, result code,
     * reply headers and reply body.
     */
    private boolean DEBUG = false;
    /**
     * Milliseconds; the default zero leaves the connection's own timeouts in place, because
     * sendParam applies them only when positive.
     */
    private int connectionTimeOut, readTimeOut;
    private ICancel cancelListener;
    /**
     * Age window in milliseconds, default 10 * 60 * 1000 = 600000 (ten minutes). A finished file
     * younger than this is returned without reading the reply, and a .tmp file younger than this
     * is resumed with a Range header.
     */
    private int downloadCacheTime = 10 * 60 * 1000;
    private IProgress downloadListener;
    private IProgress uploadListener;

    private _Requests() {
    }

    public _Requests debug(boolean isDebug) {
        this.DEBUG = isDebug;
        return this;
    }

    public _Requests connectionTimeOut(int connectionTimeOut) {
        this.connectionTimeOut = connectionTimeOut;
        return this;
    }

    public _Requests readTimeOut(int readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public _Requests downloadCacheTime(int downloadCacheTime) {
        this.downloadCacheTime = downloadCacheTime;
        return this;
    }

    public _Requests header(Map<String, Object> header) {
        // Replaces the whole map; later header(key, value) calls put into this same map, so a map
        // passed here must accept puts.
        this.header = header;
        return this;
    }

    public _Requests header(String key, Object value) {
        if (this.header == null) {
            this.header = new HashMap<>();
        }
        this.header.put(key, value);
        return this;
    }

    public _Requests method(String method) {
        // Uppercased so that "post" matches the POST case in build and sendParam; the switches
        // handle only GET, POST, PUT and DELETE.
        this.method = method.toUpperCase();
        return this;
    }

    public _Requests contentType(String contentType) {
        // Compared exactly against the CONTENT_TYPE constants in build and sendParam; any other
        // string falls to the default case and no body is written.
        this.contentType = contentType;
        return this;
    }

    /**
     * The map body is sent by the urlencoded and form-data branches, and by the JSON branch after
     * build turns it into text.
     */
    public _Requests requestBody(Map<String, Object> params) {
        this.bodyForMap = params;
        return this;
    }

    /**
     * The text body is sent by the JSON and text/plain branches; for JSON it takes priority over a
     * map set at the same time.
     */
    public _Requests requestBody(String params) {
        this.bodyForText = params;
        return this;
    }

    /**
     * The file body is sent raw only when contentType is CONTENT_TYPE_IMAGE or
     * CONTENT_TYPE_STREAM.
     */
    public _Requests requestBody(File file) {
        this.bodyForFile = file;
        return this;
    }

    public _Requests cancelListener(ICancel cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public _Requests progressListener(IProgress listener) {
        // One listener receives both upload and download progress; the two setters below set each
        // direction on its own.
        this.uploadListener = listener;
        this.downloadListener = listener;
        return this;
    }

    public _Requests downloadListener(IProgress listener) {
        this.downloadListener = listener;
        return this;
    }

    public _Requests uploadListener(IProgress listener) {
        this.uploadListener = listener;
        return this;
    }

    /**
     * Rewrites fields in place before the connection is opened, so the stored url and bodies after
     * a call differ from those before it.
     */
    private void build() {
        switch (this.method) {
            case GET:
                // For GET the map is merged into the URL by _Uris.encodeUrl and then cleared, so
                // the urlencoded branch of sendParam writes no body for GET.
                if (this.bodyForMap != null) {
                    this.url = _Uris.encodeUrl(this.url, this.bodyForMap);
                    this.bodyForMap = null;
                }
                break;
        }
        switch (this.contentType) {
            // 合并 Map 走 json 请求
            case CONTENT_TYPE_JSON:
                // Text already set wins over the map. If toJson throws, the map is still cleared
                // and bodyForText stays null, so the JSON branch sends no body.
                if (this.bodyForMap != null && this.bodyForText == null) {
                    try {
                        this.bodyForText = _Maps.toJson(this.bodyForMap)
                                .toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    this.bodyForMap = null;
                }
                break;
        }
        if (this.DEBUG) {
            LogUtil.e("HTTP URL:" + this.url);
            LogUtil.e("HTTP REQUEST CONTENT_TYPE:" + this.contentType);
            if (this.header != null && this.header.size() > 0)
                LogUtil.e("HTTP REQUEST Header:" + this.header);
            if (!TextUtils.isEmpty(this.bodyForText))
                LogUtil.e("HTTP REQUEST bodyParams:" + this.bodyForText);
            if (this.bodyForMap != null && this.bodyForMap.size() > 0)
                LogUtil.e("HTTP REQUEST mapParams:" + this.bodyForMap);
        }
    }

    /**
     * Downloads into the given file and returns a Response whose body is that file's path. Every
     * exception is caught and turned into isSuccess false.
     */
    public Response toFile(File file) {
        build();
        Response result = new Response();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(this.url).openConnection();
            sendParam(conn);
            readResultForFile(conn, result, file);
        } catch (Exception e) {
            if (e instanceof _HttpException) {
                result.isSuccess = false;
                result.error = e.getMessage();
                // The code matched here is the one checkIsCancel throws, so a cancelled download
                // ends with isSuccess false and error null, while other failures keep their
                // message.
                if (((_HttpException) e)._getErrorCode() == 19860811) {
                    result.error = null;
                }
            } else {
                result.isSuccess = false;
                result.error = e.getMessage();
            }
        }
        return result;
    }

    /**
     * Returns the reply text in body on a 2xx code, or the server's error text in error otherwise.
     * Exceptions are mapped the same way as in toFile.
     */
    public Response response() {
        build();
        Response result = new Response();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(this.url).openConnection();
            sendParam(conn);
            readResult(conn, result);
        } catch (Exception e) {
            if (e instanceof _HttpException) {
                result.isSuccess = false;
                if (((_HttpException) e)._getErrorCode() == 19860811) {
                    result.error = null;
                } else {
                    result.error = e.getMessage();
                }
            } else {
                result.isSuccess = false;
                result.error = e.getMessage();
            }
        }
        return result;
    }

    /**
     * Fills code and header for every reply, then reads the body on 2xx or the error body on any
     * other code. Only the 2xx path sets isSuccess to true.
     */
    private void readResult(HttpURLConnection conn, Response result) throws IOException {
        // getResponseCode completes the exchange if the request has not been sent yet, so an
        // IOException from the network surfaces here.
        result.code = conn.getResponseCode();
        result.header = conn.getHeaderFields();
        if (DEBUG) {
            LogUtil.e("HTTP RESULT CODE:" + conn.getResponseCode());
            LogUtil.e("HTTP RESULT Header:" + result.header);
        }
        if (conn.getResponseCode() >= 200 && conn.getResponseCode() < 300) {
            InputStream inputStream = conn.getInputStream();
            // Decodes with the charset from the reply's Content-Type, defaulting to UTF-8, and
            // reads 1024 characters at a time into one buffer.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, getCharset(conn));
            StringBuffer buffer = new StringBuffer();
            char[] b = new char[1024];
            int len;
            try {
                while ((len = inputStreamReader.read(b)) != -1) {
                    buffer.append(b, 0, len);
                }
            } finally {
                inputStreamReader.close();
            }
            result.body = buffer.toString();
            result.isSuccess = true;
            if (DEBUG) {
                LogUtil.e(result.body);
            }
        } else {
            result.isSuccess = false;
            // getErrorStream returns null when there is no error body to read, so the normal input
            // stream is tried instead.
            InputStream errorStream = conn.getErrorStream();
            if (errorStream == null) {
                errorStream = conn.getInputStream();
            }
            if (errorStream != null && errorStream.available() >= 0) {
                InputStreamReader inputStreamReader = new InputStreamReader(errorStream, getCharset(conn));
                StringBuffer buffer = new StringBuffer();
                char[] b = new char[1024];
                int len;
                while ((len = inputStreamReader.read(b)) != -1) {
                    buffer.append(b, 0, len);
                }
                result.error = buffer.toString();
                if (DEBUG) {
                    LogUtil.e(result.error);
                }
            }
            if (errorStream != null) {
                errorStream.close();
            }
        }
    }

    /**
     * Checks the cache and any partial .tmp file first, then acts on the status. 200 rewrites the
     * .tmp file from the start, 302 follows Location by recursion, 206 appends to the .tmp file,
     * and any other code throws. A finished .tmp file is renamed onto the target.
     */
    private Response readResultForFile(HttpURLConnection conn, Response result, File file) throws IOException, _HttpException {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        RandomAccessFile access = null;
        // Polled before any file or network work, so a cancel raised before the download starts
        // leaves the disk untouched.
        checkIsCancel();
        try {
            // The target must have a parent path. A bare file name gives a null parent here.
            if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
                if (DEBUG)
                    LogUtil.e("创建文件夹失败:" + file.getParentFile().getPath());
                throw new SecurityException("创建文件夹失败" + file.getParentFile().getPath());
            }
            // Math.abs counts a timestamp in the future as fresh as well. With the default window,
            // a file modified five minutes ago is returned as is, before getResponseCode is
            // called.
            if (file.exists() && Math.abs(System.currentTimeMillis() - file.lastModified()) < downloadCacheTime) {
                result.isSuccess = true;
                result.body = file.getPath();
                return result;
            }
            long fileSize = 0, readLength;
            byte[] buff = new byte[2048];
            int bytesin;
            // For example, a target of /data/a.apk downloads into /data/a.apk.tmp, so a partial
            // download never looks like a finished file.
            File tmpFile = new File(file.getPath() + ".tmp");
            // Resumes from the current length of a recent .tmp file. A 4096-byte .tmp sends
            // "Range: bytes=4096-".
            if (tmpFile.exists() && Math.abs(System.currentTimeMillis() - tmpFile.lastModified()) < downloadCacheTime) {
                access = new RandomAccessFile(tmpFile, "rw");
                fileSize = readLength = access.length();
                conn.setRequestProperty("Range", "bytes=" + readLength + "-");
                if (DEBUG) {
                    LogUtil.e("HTTP Range:" + readLength);
                }
            } else {
                readLength = 0;
            }
            checkIsCancel();
            // A 200 reply carries the whole resource, whether or not a range was asked for, so any
            // old .tmp is deleted and written again from byte zero.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                if (tmpFile.exists() && !tmpFile.delete()) {
                    if (DEBUG)
                        LogUtil.e("删除文件失败:" + tmpFile.getPath());
                    throw new SecurityException("删除文件失败" + tmpFile.getPath());
                }
                outputStream = new FileOutputStream(tmpFile);
            } else if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL && conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                this.url = conn.getHeaderField("Location");
                if (this.url == null) {
                    this.url = conn.getURL().toString();
                }
                if (DEBUG) {
                    LogUtil.e("服务器返回 302 重定向路径:" + this.url);
                }
                conn.disconnect();
                conn = (HttpURLConnection) new URL(this.url).openConnection();
                // The recursive call repeats the cache check, resume and status handling on the
                // new connection with the same result and target file.
                Response resultLastLocation = readResultForFile(conn, result, file);
                if (conn != null) {
                    conn.disconnect();
                }
                if (access != null) {
                    try {
                        access.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    access = null;
                }
                return resultLastLocation;
            } else if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                throw new IllegalStateException("HTTP CODE:" + conn.getResponseCode());
            } else {
                if (DEBUG)
                    LogUtil.e("HTTP CODE: " + HttpURLConnection.HTTP_PARTIAL);
                // A 206 reply is appended after the bytes already in the .tmp file. This branch
                // assumes the resume path above opened access.
                access.seek(readLength);
                String contentLength = conn.getHeaderField("Content-Length");
                if (null == contentLength) {
                    if (DEBUG) LogUtil.e("Content-Length 文件大小获取失败");
                    fileSize = 0;
                } else {
                    // A partial reply's Content-Length counts only the remaining bytes, so the
                    // total is offset plus length. For example, 4096 + 6000 = 10096.
                    fileSize = readLength + Long.parseLong(contentLength);
                }
                inputStream = conn.getInputStream();
                int lastProgress = -1;
                while ((bytesin = inputStream.read(buff)) != -1) {
                    access.write(buff, 0, bytesin);
                    readLength += bytesin;
                    checkIsCancel();
                    if (this.downloadListener != null) {
                        // Integer percent of the total, e.g. 5048 of 10096 gives 50. It is
                        // reported only when the value changes, and stays 0 when the total is
                        // unknown.
                        int progress = fileSize > 0 ? (int) ((readLength / (float) fileSize) * 100) : 0;
                        if (lastProgress != progress) {
                            lastProgress = progress;
                            this.downloadListener.onProgress(progress, readLength, fileSize);
                        }
                    }
                }
                inputStream.close();
                inputStream = null;
                access.close();
                access = null;
                // The completed .tmp file replaces any existing target, and the result takes its
                // path and the reply headers.
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
                tmpFile.renameTo(file);
                result.body = file.getPath();
                result.header = conn.getHeaderFields();
                result.isSuccess = true;
                return result;
            }

            String contentLength = conn.getHeaderField("Content-Length");
            if (null == contentLength) {
                if (DEBUG) LogUtil.e("Content-Length 文件大小获取失败");
                // With no Content-Length the size is 0, so the percent sent to the listener stays
                // 0 for the whole download.
                contentLength = "0";
            }
            fileSize = Long.parseLong(contentLength);
            inputStream = conn.getInputStream();
            // a full download starts counting from zero, whatever was in the temporary file
            readLength = 0;
            int progress = 0;
            int lastProgress = -1;
            while ((bytesin = inputStream.read(buff)) != -1) {
                outputStream.write(buff, 0, bytesin);
                readLength += bytesin;
                checkIsCancel();
                if (this.downloadListener != null) {
                    progress = fileSize > 0 ? (int) ((readLength / (float) fileSize) * 100) : 0;
                    if (lastProgress != progress) {
                        lastProgress = progress;
                        this.downloadListener.onProgress(progress, readLength, fileSize);
                    }
                }
            }
            inputStream.close();
            inputStream = null;
            outputStream.close();
            outputStream = null;
            if (file.exists() && file.isFile()) {
                file.delete();
            }
            tmpFile.renameTo(file);
            result.body = file.getPath();
            result.header = conn.getHeaderFields();
            result.isSuccess = true;
        } finally {
            if (conn != null)
                conn.disconnect();
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                outputStream = null;
            }
            if (access != null) {
                try {
                    access.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                access = null;
            }
        }
        return result;
    }

    /**
     * Applies headers, method, timeouts and the body. Headers go first, so they are set before
     * getOutputStream connects; a null header value is sent as an empty string.
     */
    private void sendParam(HttpURLConnection conn) throws IOException, _HttpException {
        if (this.header != null) {
            for (String key : this.header.keySet()) {
                Object value = this.header.get(key);
                conn.setRequestProperty(key, value == null ? "" : String.valueOf(value));
            }
        }
        switch (this.method) {
            case GET:
                conn.setRequestMethod(GET);
                break;
            case POST:
                // POST and PUT enable output so a body can be written. GET writes nothing; DELETE
                // enables output for the empty body that the JSON and text branches write.
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod(POST);
                break;
            case PUT:
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod(PUT);
                break;
            // Clears the map and sets empty text, so the JSON and text/plain branches write a
            // zero-length body and the map branches write nothing.
            case DELETE:
                conn.setDoOutput(true);
                conn.setRequestMethod(DELETE);
                if (DEBUG) {
                    if (this.bodyForText != null || this.bodyForMap != null || this.bodyForFile != null) {
                        LogUtil.e("DELETE 不支持提交参数");
                    }
                }
                this.bodyForMap = null;
                this.bodyForText = "";
                break;
        }
        // Zero or negative values are skipped, so the connection keeps its own default timeout.
        if (this.readTimeOut > 0) {
            conn.setReadTimeout(readTimeOut);
        }
        if (this.connectionTimeOut > 0) {
            conn.setConnectTimeout(connectionTimeOut);
        }
        conn.setRequestProperty("Charset", Charset);
        switch (this.contentType) {
            // 合并 Map 走 json 请求
            case CONTENT_TYPE_JSON:
                // Content-Length is the UTF-8 byte count, not the character count. For example,
                // "é" is one character but 2 bytes.
                if (this.bodyForText != null) {
                    byte[] data = this.bodyForText.getBytes(StandardCharsets.UTF_8);
                    conn.setRequestProperty("Content-Type", this.contentType + "; charset=" + Charset);
                    conn.setRequestProperty("Content-Length", String.valueOf(data.length));
                    DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
                    outStream.write(data);
                    outStream.flush();
                    outStream.close();
                }
                break;
            // 基于 multipart/form-data 封装
            case CONTENT_TYPE_FORM_DATA: {
                // A new random UUID per request serves as the multipart boundary that separates
                // the parts.
                String BOUNDARY = UUID.randomUUID().toString();  //边界标识 随机生成
                conn.setRequestProperty("connection", "keep-alive");
                conn.setRequestProperty("Content-Type", this.contentType + ";" + "boundary=" + BOUNDARY);
                // With no map entries only the headers are set and no multipart body is written.
                if (this.bodyForMap != null && !this.bodyForMap.isEmpty()) {
                    FileInputStream fileInput;  // 输入流，用于读取本地文件
                    DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
                    for (String key : this.bodyForMap.keySet()) {
                        Object value = this.bodyForMap.get(key);
                        // File values become file parts and stream their bytes. All other values
                        // become text parts through _Strings.valueOf.
                        if (value instanceof File) {
                            File file = (File) value;
                            fileInput = new FileInputStream(file);
                            // available() serves as the part's Content-Length and as the total for
                            // upload progress.
                            long fileSize = fileInput.available();
                            // 写文件头
                            StringBuilder sb = new StringBuilder();
                            // Each part is "--boundary", its header lines each ending in CRLF, a
                            // blank line, the data, then CRLF.
                            sb.append("--").append(BOUNDARY).append("\r\n");
                            outStream.write(sb.toString().getBytes(StandardCharsets.UTF_8));
                            outStream.write(String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"", key, file.getName()).getBytes(Charset));
                            outStream.write("\r\n".getBytes(StandardCharsets.UTF_8));
                            outStream.write("Content-Transfer-Encoding: binary".getBytes(StandardCharsets.UTF_8));
                            outStream.write("\r\n".getBytes(StandardCharsets.UTF_8));
                            // The type is guessed from the file name's extension, with
                            // application/octet-stream when nothing matches.
                            String fileType = URLConnection.guessContentTypeFromName(file.getName());
                            outStream.write(String.format("Content-Type: %s", fileType == null ? CONTENT_TYPE_STREAM : fileType).getBytes(StandardCharsets.UTF_8));
                            outStream.write("\r\n".getBytes(StandardCharsets.UTF_8));
                            outStream.write(String.format("Content-Length: %s", fileSize).getBytes(StandardCharsets.UTF_8));
                            outStream.write("\r\n".getBytes(StandardCharsets.UTF_8));
                            outStream.write("\r\n".getBytes(StandardCharsets.UTF_8));
                            int bytes;
                            byte[] buffer = new byte[1024];
                            // Starts at 0, so a 0% step is never reported; the first call comes
                            // when the percent first changes from 0.
                            int uploadProgress = 0;
                            long readLength = 0;
                            while ((bytes = fileInput.read(buffer)) != -1) {
                                outStream.write(buffer, 0, bytes);
                                readLength += bytes;
                                checkIsCancel();
                                if (this.uploadListener != null) {
                                    final int progress = fileSize > 0 ? (int) ((readLength / (float) fileSize) * 100) : 0;
                                    if (uploadProgress != progress) {
                                        uploadProgress = progress;
                                        this.uploadListener.onProgress(progress, readLength, fileSize);
                                    }
                                }
                            }
                            fileInput.close();
                            outStream.write("\r\n".getBytes(StandardCharsets.UTF_8));
                        } else {
                            byte[] data = _Strings.valueOf(value).getBytes(StandardCharsets.UTF_8);
                            StringBuilder sb = new StringBuilder();
                            sb.append("--").append(BOUNDARY).append("\r\n");
                            outStream.write(sb.toString().getBytes(StandardCharsets.UTF_8));
                            outStream.write(String.format("Content-Disposition: form-data; name=\"%s\"", key).getBytes(StandardCharsets.UTF_8));
                            outStream.write("\r\n".getBytes(StandardCharsets.UTF_8));
                            outStream.write("Content-Transfer-Encoding: binary".getBytes(StandardCharsets.UTF_8));
                            outStream.write("\r\n".getBytes(StandardCharsets.UTF_8));
                            outStream.write(String.format("Content-Type: %s; charset=%s", CONTENT_TYPE_TEXT_PLAIN, Charset).getBytes(StandardCharsets.UTF_8));
                            outStream.write("\r\n".getBytes(StandardCharsets.UTF_8));
                            outStream.write(String.format("Content-Length: %s", data.length).getBytes(StandardCharsets.UTF_8));
                            outStream.write("\r\n".getBytes(StandardCharsets.UTF_8));
                            outStream.write("\r\n".getBytes(StandardCharsets.UTF_8));
                            outStream.write(data);
                            outStream.write("\r\n".getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    // The closing delimiter "--boundary--" ends the multipart body after the last
                    // part.
                    outStream.write(("--" + BOUNDARY + "--" + "\r\n").getBytes());
                    outStream.flush();
                    outStream.close();
                }
            }
            break;
            // 基于 application/x-www-form-urlencoded 封装
            case CONTENT_TYPE_URLENCODED:
                // Each pair is written as "&key=value" and the leading "&" is then removed. Only
                // values are URL-encoded, so {a: "x y"} becomes "a=x+y", in the map's iteration
                // order.
                if (this.bodyForMap != null && !this.bodyForMap.isEmpty()) {
                    StringBuffer stringBuffer = new StringBuffer();
                    for (String key : this.bodyForMap.keySet()) {
                        stringBuffer.append("&").append(key).append("=");
                        try {
                            stringBuffer.append(URLEncoder.encode(_Strings.valueOf(this.bodyForMap.get(key)), Charset));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    stringBuffer.deleteCharAt(0);
                    byte[] data = stringBuffer.toString().getBytes(StandardCharsets.UTF_8);
                    conn.setRequestProperty("Content-Type", this.contentType + "; charset=" + Charset);
                    conn.setRequestProperty("Content-Length", String.valueOf(data.length));
                    DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
                    outStream.write(data);
                    outStream.flush();
                    outStream.close();
                }
                break;
            // 基于 file 封装
            case CONTENT_TYPE_IMAGE:
            case CONTENT_TYPE_STREAM:
                // A file that is null or missing sends no body; otherwise its bytes are copied
                // unchanged in 1024-byte chunks.
                if (this.bodyForFile != null && this.bodyForFile.exists()) {
                    FileInputStream fileInput = null;
                    DataOutputStream outputStream = null;
                    try {
                        fileInput = new FileInputStream(this.bodyForFile);
                        conn.setRequestProperty("Content-Type", this.contentType + "; charset=" + Charset);
                        // The declared length comes from available() on the fresh stream and is
                        // also used below as the progress total.
                        conn.setRequestProperty("Content-Length", String.valueOf(fileInput.available()));
                        outputStream = new DataOutputStream(conn.getOutputStream());
                        int bytes;
                        byte[] buffer = new byte[1024];
                        int uploadProgress = 0;
                        final long fileSize = fileInput.available();
                        long readLength = 0;
                        while ((bytes = fileInput.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytes);
                            readLength += bytes;
                            // Polled after each chunk, so a cancel stops the upload midway, and
                            // the finally block still closes both streams.
                            checkIsCancel();
                            if (this.uploadListener != null) {
                                final int progress = fileSize > 0 ? (int) ((readLength / (float) fileSize) * 100) : 0;
                                if (uploadProgress != progress) {
                                    uploadProgress = progress;
                                    this.uploadListener.onProgress(progress, readLength, fileSize);
                                }
                            }
                        }
                        outputStream.flush();
                    } finally {
                        if (outputStream != null) {
                            outputStream.close();
                            outputStream = null;
                        }
                        if (fileInput != null) {
                            fileInput.close();
                            fileInput = null;
                        }
                    }
                }
                break;
            // 不做处理直接发送
            case CONTENT_TYPE_TEXT_PLAIN:
                // The text is sent as is, in UTF-8, with its byte count as Content-Length.
                if (this.bodyForText != null) {
                    byte[] data = this.bodyForText.getBytes(StandardCharsets.UTF_8);
                    conn.setRequestProperty("Content-Type", this.contentType + "; charset=" + Charset);
                    conn.setRequestProperty("Content-Length", String.valueOf(data.length));
                    DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
                    outStream.write(data);
                    outStream.flush();
                    outStream.close();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns everything after the first "=" in the reply's Content-Type. For example, "text/html;
     * charset=utf-8" gives "utf-8", and a header without "charset=" gives UTF-8.
     */
    private static String getCharset(HttpURLConnection conn) {
        String header = conn.getHeaderField("Content-Type");
        if (header != null && header.toLowerCase().contains("charset=")) {
            return header.substring(header.indexOf("=") + 1);
        }
        return Charset;
    }

    /**
     * Called before a download starts and after each chunk read or written. The exception's code
     * is the value toFile and response check to leave error null.
     */
    private void checkIsCancel() throws _HttpException {
        if (cancelListener != null && cancelListener.isCancel()) {
            throw new _HttpException(19860811, "取消");
        }
    }

    /**
     * Method names matched by the switches in build and sendParam; method() uppercases its input
     * so that it can match these.
     */
    public static final String GET = "GET";
    public static final String PUT = "PUT";
    public static final String POST = "POST";
    public static final String DELETE = "DELETE";
    /**
     * multipart/form-data 提交
     */
    public static final String CONTENT_TYPE_FORM_DATA = "multipart/form-data";
    /**
     * application/x-www-form-urlencoded 提交
     */
    public static final String CONTENT_TYPE_URLENCODED = "application/x-www-form-urlencoded";
    /**
     * application/json 提交
     */
    public static final String CONTENT_TYPE_JSON = "application/json";
    /**
     * image/jpeg 提交
     */
    public static final String CONTENT_TYPE_IMAGE = "image/jpeg";
    /**
     * text/plain 提交
     */
    public static final String CONTENT_TYPE_TEXT_PLAIN = "text/plain";
    /**
     * application/octet-stream 提交
     */
    public static final String CONTENT_TYPE_STREAM = "application/octet-stream";
}
