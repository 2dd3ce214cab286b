/*
 * Holds one user's playback and download network settings as int flags, stored without checks.
 */
package com.ixleria.kaoyan.entity;

public class SettingEntity {

    public String user_id;
    /**
     * The initializer value 1 never survives, since the only constructor always overwrites both
     * flags with its arguments.
     */
    public int onlyWifiPlay = 1;  //1 wifi播放，0 都播放
    public int onlyWifiDownload = 1; //1 wifi下载， 0 都下载

    public SettingEntity(String user_id, int onlyWifiPlay, int onlyWifiDownload) {
        super();
        this.user_id = user_id;
        this.onlyWifiPlay = onlyWifiPlay;
        this.onlyWifiDownload = onlyWifiDownload;
    }

    public int getOnlyWifiPlay() {
        return onlyWifiPlay;
    }

    public void setOnlyWifiPlay(int onlyWifiPlay) {
        this.onlyWifiPlay = onlyWifiPlay;
    }

    public int getOnlyWifiDownload() {
        return onlyWifiDownload;
    }

    public void setOnlyWifiDownload(int onlyWifiDownload) {
        this.onlyWifiDownload = onlyWifiDownload;
    }

}
