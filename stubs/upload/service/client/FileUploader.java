// Stand-in for upload.service.client.FileUploader (an upload library that isn't served): holds the
// callback through which lib.network.http.HttpApiClient reports an upload.
package upload.service.client;

public final class FileUploader {

    private FileUploader() {
    }

    /** Called on the main thread. */
    public interface UploadCallback {

        void onSuccess(String key, String url);

        void onFailure(String key, String message, String url);

        void onProgress(String key, Long progress);
    }
}
