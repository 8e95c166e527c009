/*
 * Push channels, each mapping its name to its own token key and upload-time key in PushConfig.
 * PushTokenManager reads the saved token and upload time to decide whether to upload, then calls
 * saveUploadedToken after a successful bind.
 */
package com.syvano.push;

public enum PushChannel {

    GCM( "gcm" ) {
        @Override
        public void saveUploadedToken(String token) {
            PushConfig.getInstance( ).setGcmToken( token );
            PushConfig.getInstance( ).setGcmUploadTime( );
        }

        @Override
        public String getToken() {
            return PushConfig.getInstance( ).getGcmToken( );
        }

        @Override
        public long getUploadTime() {
            return PushConfig.getInstance( ).getGcmUploadTime( );
        }
    } ,
    XIAOMI( "xiaomi" ) {
        @Override
        public void saveUploadedToken(String token) {
            PushConfig.getInstance( ).setXiaomiToken( token );
            PushConfig.getInstance( ).setMiUploadTime( );
        }

        @Override
        public String getToken() {
            return PushConfig.getInstance( ).getXiaomiToken( );
        }

        @Override
        public long getUploadTime() {
            return PushConfig.getInstance( ).getMiUploadTime( );
        }
    };
    /**
     * Channel name that PushTokenManager sends with the token and writes in its logs.
     */
    private String value;

    PushChannel(String value) {
        this.value = value;
    }

    public String getName() {
        return value;
    }

    /**
     * Records a token that has already been uploaded; it does not send anything.
     */
    public abstract void saveUploadedToken(String token);

    /**
     * Last saved token for this channel; PushConfig returns an empty string when none is saved.
     */
    public abstract String getToken();

    /**
     * Time of the last successful upload in milliseconds, or 0 when none is saved.
     */
    public abstract long getUploadTime();

}
