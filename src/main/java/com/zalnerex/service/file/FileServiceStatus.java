package com.zalnerex.service.file;

/**
 * Requests of the file service.
 */
public class FileServiceStatus {

    /**
     * A file to fetch from url and store at savePath.
     */
    public static class DownRequest {
        private final String url;
        private final String savePath;

        public DownRequest(String url, String savePath) {
            this.url = url;
            this.savePath = savePath;
        }

        public String getUrl() {
            return url;
        }

        public String getSavePath() {
            return savePath;
        }
    }
}
