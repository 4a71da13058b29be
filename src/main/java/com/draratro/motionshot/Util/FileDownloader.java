/*
 * Downloads a URL into a local file when run. It sends a GET request, and only an HTTP 200 reply
 * replaces the target file: the old file is deleted and the new one is filled from the response
 * stream. Any exception is swallowed, so the caller learns nothing of the outcome and must inspect
 * the file itself.
 */
package com.draratro.motionshot.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

 final class FileDownloader implements Runnable {
    private String url = null;
    private File file = null;
    
    
    /**
     * コンストラクタ
     * @param url  URL
     * @param file 保存先ファイル
     */
    FileDownloader(String url, File file) {
        this.url = url;
        this.file = file;
    }
    
    
    /**
     * ファイルのダウンロードを行う
     */
    @Override
    public final void run() {
        // HTTPアクセス
        FileOutputStream fileOutput = null;
        try {
            HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
            con.setRequestMethod("GET");
            con.connect();
            
            // 成功時のみ処理
            if( con.getResponseCode() == HttpURLConnection.HTTP_OK ) {
                // ファイルの書き込み
                InputStream is = con.getInputStream();
                
                // 既存の画像があれば破棄
                if( file.exists() ) {
                    // For a reply other than 200 this step is skipped and the existing file is
                    // left as it was.
                    file.delete();
                }
                
                // ファイルの書き込み
                fileOutput = new FileOutputStream(file);
                
                int read;
                // The buffer is 1 MiB. read returns how many bytes arrived, and only that many are
                // written, so a short final chunk carries no stale bytes.
                byte[] buf = new byte[1024 * 1024];
                while( (read = is.read(buf)) != -1 ) {
                    fileOutput.write(buf, 0, read);
                }
                is.close();
            }
            con.disconnect();
        } catch(Exception e) {
            // 失敗時は何も処理しない。
        } finally {
            // Closing the output here covers both a finished copy and an exception thrown partway
            // through it.
            try {
                if( fileOutput != null ) {
                    fileOutput.close();
                }
            } catch (IOException e) {
                // 何も処理しない。
            }  
        }
    }
}
