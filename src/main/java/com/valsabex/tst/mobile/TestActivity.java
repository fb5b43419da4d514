/*
 * Uploads a bundled image to the Kinvey file store and, in one path, downloads it again. onCreate
 * builds its own client and runs the work on a new thread, because the blocking login, metadata
 * and HTTP calls cannot run on the main thread. uploadAndDownloadFile stores the id it chooses in
 * the fileId field, which downloadFile then uses to fetch the file. uploadFileTwoPhase first sends
 * metadata only, then PUTs the bytes itself to the upload URL the backend returns.
 */
package com.valsabex.tst.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.api.client.http.InputStreamContent;
import com.google.api.client.util.ArrayMap;
import com.kinvey.android.Client;
import com.kinvey.java.File;
import com.kinvey.java.User;
import com.kinvey.java.model.FileMetaData;
import com.valsabex.tst.R;
import com.valsabex.tst.common.AppProperties;
import com.valsabex.tst.common.Utils;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * Exercises the Kinvey file store from a background thread. onCreate starts only uploadFileTwoPhase.
 */
public class TestActivity extends Activity {
    private Client kinveyClient;
    String fileId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        kinveyClient = new Client.Builder("YOUR_KINVEY_APP_KEY",
                "YOUR_KINVEY_APP_SECRET",
                getApplicationContext())
                .build();
        // Android throws NetworkOnMainThreadException for network calls on the main thread, so the
        // blocking upload runs on a plain thread. Nothing waits for it or posts a result back.
        new Thread(new Runnable() {
            public void run() {
                uploadFileTwoPhase();
            }
        }).start();
    }

    /**
     * Downloads the file whose id is in the fileId field into the app file named by
     * AppProperties.getFileName(this, "bbr_test"). The output stream is closed in finally even
     * when the download fails, and any exception is only printed.
     */
    protected void downloadFile(FileMetaData testMetaData) {
        try {
            FileMetaData myFileMetaData = new FileMetaData();
            myFileMetaData.setId(fileId);
            File.DownloadMetadataAndFile download = kinveyClient.file().downloadBlocking(myFileMetaData);
            FileOutputStream fos = new FileOutputStream(AppProperties.getFileName(this,"bbr_test"));
            try {
                download.executeAndDownloadTo(fos);
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads banners.png under a random id chosen on the client, then downloads it back through
     * downloadFile.
     */
    public void uploadAndDownloadFile(){
        try {
            // When no user is signed in, a blocking login with no credentials runs first, so the
            // file calls have a session.
            if (!kinveyClient.user().isUserLoggedIn()) {
                User.LoginRequest loginRequest = kinveyClient.user().loginBlocking();
                loginRequest.execute();
            }
            InputStream is = getAssets().open("banners.png");

            if(is != null){
                int size = is.available();
                byte[] bitmapdata = new byte[size];
                is.read(bitmapdata);
                is.close();
                FileMetaData myFileMetaData = new FileMetaData();
                UUID imageUUID = UUID.randomUUID();
                // Kept in the field so downloadFile can find the same file by id.
                fileId = imageUUID.toString();
                myFileMetaData.setId(fileId);
                myFileMetaData.setFileName("test_image2.png");
                myFileMetaData.setPublic(true);
                myFileMetaData.setSize(size);
                myFileMetaData.setMimetype("image/png");
                ByteArrayInputStream byteStream = new ByteArrayInputStream(bitmapdata);
                InputStreamContent mediaContent =   new InputStreamContent("image/png",byteStream);
                kinveyClient.file().upload(myFileMetaData, byteStream,null);
                downloadFile(myFileMetaData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uploadFileTwoPhase(){
        try {
            if (!kinveyClient.user().isUserLoggedIn()) {
                User.LoginRequest loginRequest = kinveyClient.user().loginBlocking();
                loginRequest.execute();
            }
            InputStream is = getAssets().open("banners.png");

            if(is != null){
                // The whole asset is read into memory. Its length, taken from available(), is
                // reported in the metadata and sent as the PUT body.
                int size = is.available();
                byte[] bitmapdata = new byte[size];
                is.read(bitmapdata);
                is.close();
                FileMetaData myFileMetaData = new FileMetaData();
                myFileMetaData.setFileName("test_image2.png");
                myFileMetaData.setPublic(true);
                myFileMetaData.setSize(size);
                myFileMetaData.setMimetype("image/png");
                // Phase one sends only metadata. The returned copy carries the upload URL and,
                // among its unknown keys, the _requiredHeaders map the upload must include.
                File.UploadMetadata uploadRequest = kinveyClient.file().uploadMetaDataBlocking(myFileMetaData);
                FileMetaData uploadedMetadata = uploadRequest.execute();

                String uploadURL = uploadedMetadata.getUploadUrl();
                ArrayMap<String, String> headers = (ArrayMap<String, String>) uploadedMetadata.getUnknownKeys().get("_requiredHeaders");

                Log.i("IBLOG", "DONE");

                DefaultHttpClient client = new DefaultHttpClient();
                HttpPut put = new HttpPut(uploadURL);
                HttpParams params = client.getParams();
                // HTTP/1.1 with 15000 ms (15 s) socket and connection timeouts for the direct
                // upload.
                params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
                params.setParameter("http.socket.timeout", 15000);
                params.setParameter("http.connection.timeout", 15000);

                if(headers != null){
                    // Every required header is copied onto the PUT by index, as key and value.
                    for(int i=0; i<headers.size(); i++){
                        put.setHeader(headers.getKey(i), headers.getValue(i));
                    }
                }
                ByteArrayEntity requestEntity = new ByteArrayEntity(bitmapdata);
                put.setEntity(requestEntity);
                // Expect: 100-continue is turned off, so the body is sent at once rather than
                // after an interim server reply.
                put.getParams().setBooleanParameter("http.protocol.expect-continue", false);
                Log.i("IBLOG", "execute");
                HttpResponse response = client.execute(put);
                StatusLine status = response.getStatusLine();
                Log.i("IBLOG", "complete: " + status);
                // Any status outside 200–299, such as 403, is only logged as a failed upload;
                // nothing is retried or reported further.
                if ((status.getStatusCode() < 200) || (status.getStatusCode() >= 300)) {
                    Log.i("IBLOG","Failed upload ");
                }
                client.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same two-phase upload, but it returns the id assigned by the backend (Utils.uploadKinveyFile).
     */
    public String uploadKinveyFile(InputStream is, String fileName){
        return Utils.uploadKinveyFile(kinveyClient, is, fileName);
    }


}
