/*
 * Manages per-user audio and video playback and microphone publishing by passing Java records to
 * native decode and encode routines. A caller first registers a user with AddMediaPlayer or
 * AddVODMediaPlayer. These store an AVUserMedia record in the shared userMediaList pool, with
 * stream URLs built from the current BaseClassParams.mediaIp and mediaPort. The start, stop, pause
 * and seek methods then look up that record by uid and pass its URL, slot index and player size to
 * the native side. When live decoding or mic encoding fails, the code moves to the next media
 * server from ServerListManage, rebuilds the URL and tries again.
 */
package com.media;

import android.os.Handler;
import android.util.Log;

import com.renlania.BaseClass.BaseClassParams;
import com.renlania.BaseClass.CUser;
import com.renlania.BaseClass.CUserList;
import com.renlania.BaseClass.ServerListManage;
import com.renlania.BaseClass.UserLocalInfo;
import com.utils.LogUtils;
import com.utils.ToolsUtils;
import com.utils.VodToolsUtils;

import java.util.Map;
import java.util.concurrent.Semaphore;

import org.apache.commons.lang.StringUtils;

/**
 * Keeps one current videoPlayer for all records. It is set whenever a type 1 record is registered,
 * and it is the player that start, stop and frame-flush calls draw on.
 */
public class AdapterJni {

    /**
     * Pool of registered user media records; most lookups and removals synchronize on this object,
     * and removeAVMediaAll replaces it with a new empty pool.
     */
    public AVPools userMediaList = new AVPools();
    /**
     * Set only when a new record's uid equals the local user's id at registration time; cleared by
     * removeAVMediaAll.
     */
    public AVUserMedia localAVMedia;
    public VideoPlayer videoPlayer = null;
    /**
     * With a single permit, only one StartPlayVodMedia call at a time can run between stopping the
     * VOD slots and starting the new decode.
     */
    final Semaphore sempPlayVod = new Semaphore(1);


    /**
     * Set to 1 by StartLocalMic before it tries to encode, even when that attempt fails, and set
     * to 0 by StopLocalMic.
     */
    public int speakermic_status = 0;//标记本地喇叭麦克风状态

    /**
     * StartPlayMedia treats a return of 0 as success and any other value as failure.
     */
    public native int startDecode(String url, Integer idx, Integer width, Integer height, Integer tcId, Integer channels);

    /**
     * Same success value as startDecode, with an extra state argument; StartPlayVodMedia passes 0.
     */
    public native int startVodDecode(String url, Integer idx, Integer width, Integer height, Integer tcId, Integer channels, int state);

    /**
     * NotifyJNIPauseMedia passes state 0, and NotifyJNISeekMedia passes state 1 before seeking.
     */
    public native int setPlayState(int idx, int state);

    public native int seekPos(int idx, int pos);

    public native void stopDecode(int idx);

    public native void stopVodDecode(int idx);

    /**
     * Publishes local audio to the given URL; StartLocalMic and mgEncodeAFail treat 0 as success.
     */
    public native int startEncode(String url);

    public native int stopEncode();

    public native int startDecodeA(String url, Integer idx, Integer tcId, Integer channels);

    static {
        // Runs when the class is initialized, so the native methods are bound before any instance
        // uses them.
        System.loadLibrary("ffmpeggk");
    }

    public AdapterJni() {
    }

    /**
     * Registers or refreshes the record for uid. It returns false only when isDownMedia is true
     * and no player is given, and true otherwise; a null mediaName becomes "liveV". For an
     * existing uid, only the statuses, mediaIndex, player, mediaName, download flag, share status
     * and URLs change, while type, display name and decode indexes stay as they were. A new record
     * starts with both indexes at -1. Passing type 1 also makes the given player the adapter's
     * current videoPlayer.
     */
    public boolean AddMediaPlayer(String uid, String name, int type, int micStatus, int macStatus, String mediaIndex, VideoPlayer videoPlayer, String mediaName, boolean isDownMedia,int deskShareStatus) {

        if (videoPlayer == null && isDownMedia)
            return false;

        if (userMediaList == null)
            userMediaList = new AVPools();

        AVUserMedia avUserMedia = null;

        if (mediaName == null)
            mediaName = "liveV";

        // Null entries are skipped, and the first record with a matching uid is the one refreshed.
        for (AVUserMedia tempAVMedia : userMediaList) {

            if (tempAVMedia != null && tempAVMedia.uid.equals(uid)) {

                avUserMedia = tempAVMedia;
                avUserMedia.micStatus = micStatus;
                avUserMedia.macStatus = macStatus;
                avUserMedia.mediaIndex = mediaIndex;
                avUserMedia.videoPlayer = videoPlayer;
                avUserMedia.mediaName = mediaName;
                avUserMedia.isDownMedia = isDownMedia;
                avUserMedia.deskShareStatus = deskShareStatus;

                if (type == 1) {
                    this.videoPlayer = videoPlayer;
                }

                // Video and audio URLs are built from the same arguments, so they are identical,
                // and both point at the server currently selected in BaseClassParams.
                avUserMedia.videoUrl = ToolsUtils.GetMediaUrl(BaseClassParams.mediaIp, BaseClassParams.mediaPort, avUserMedia.uid, avUserMedia.mediaIndex, mediaName);
                avUserMedia.audioUrl = ToolsUtils.GetMediaUrl(BaseClassParams.mediaIp, BaseClassParams.mediaPort, avUserMedia.uid, avUserMedia.mediaIndex, mediaName);

                break;
            }
        }

        if (avUserMedia == null) {
            avUserMedia = new AVUserMedia();

            avUserMedia.uid = uid;
            avUserMedia.type = type;

            // -1 means the record holds no native decode slot; removeAVMedia and StartPlayMedia
            // test for it before stopping a decode.
            avUserMedia.videoIdx = new Integer(-1);
            avUserMedia.audioIdx = new Integer(-1);

            avUserMedia.name = name;
            avUserMedia.micStatus = micStatus;
            avUserMedia.macStatus = macStatus;
            avUserMedia.mediaIndex = mediaIndex;
            avUserMedia.videoPlayer = videoPlayer;
            avUserMedia.mediaName = mediaName;
            avUserMedia.isDownMedia = isDownMedia;
            avUserMedia.deskShareStatus = deskShareStatus;


            if (type == 1) {
                this.videoPlayer = videoPlayer;
            }

            // Only new records are compared with the local user, so a record that is later
            // refreshed never becomes localAVMedia here.
            CUser user = CUserList.getInstance().getLocalUser();
            if (user != null && user.getUserId().equals(avUserMedia.uid)) {
                localAVMedia = avUserMedia;
            }
            avUserMedia.videoUrl = ToolsUtils.GetMediaUrl(BaseClassParams.mediaIp, BaseClassParams.mediaPort, avUserMedia.uid, avUserMedia.mediaIndex, mediaName);
            avUserMedia.audioUrl = ToolsUtils.GetMediaUrl(BaseClassParams.mediaIp, BaseClassParams.mediaPort, avUserMedia.uid, avUserMedia.mediaIndex, mediaName);

            userMediaList.add(avUserMedia);
        }

        return true;
    }

    /**
     * Follows the same registration and refresh rules as AddMediaPlayer, except the record also
     * keeps liveTime and its URLs come from VodToolsUtils.GetVODMediaUrl, which receives liveTime
     * as an extra argument.
     */
    public boolean AddVODMediaPlayer(String uid, String name, int type, int micStatus, int macStatus, String mediaIndex, VideoPlayer videoPlayer, String mediaName, boolean isDownMedia,int deskShareStatus,int liveTime) {

        if (videoPlayer == null && isDownMedia)
            return false;

        if (userMediaList == null)
            userMediaList = new AVPools();

        AVUserMedia avUserMedia = null;

        if (mediaName == null)
            mediaName = "liveV";

        for (AVUserMedia tempAVMedia : userMediaList) {

            if (tempAVMedia != null && tempAVMedia.uid.equals(uid)) {

                avUserMedia = tempAVMedia;
                avUserMedia.micStatus = micStatus;
                avUserMedia.macStatus = macStatus;
                avUserMedia.mediaIndex = mediaIndex;
                avUserMedia.videoPlayer = videoPlayer;
                avUserMedia.mediaName = mediaName;
                avUserMedia.isDownMedia = isDownMedia;
                avUserMedia.deskShareStatus = deskShareStatus;
                avUserMedia.liveTime = liveTime;

                if (type == 1) {
                    this.videoPlayer = videoPlayer;
                }

                avUserMedia.videoUrl = VodToolsUtils.GetVODMediaUrl(BaseClassParams.mediaIp, BaseClassParams.mediaPort, avUserMedia.uid, avUserMedia.mediaIndex, mediaName,liveTime);
                avUserMedia.audioUrl = VodToolsUtils.GetVODMediaUrl(BaseClassParams.mediaIp, BaseClassParams.mediaPort, avUserMedia.uid, avUserMedia.mediaIndex, mediaName,liveTime);

                break;
            }
        }

        if (avUserMedia == null) {
            avUserMedia = new AVUserMedia();

            avUserMedia.uid = uid;
            avUserMedia.type = type;

            avUserMedia.videoIdx = new Integer(-1);
            avUserMedia.audioIdx = new Integer(-1);

            avUserMedia.name = name;
            avUserMedia.micStatus = micStatus;
            avUserMedia.macStatus = macStatus;
            avUserMedia.mediaIndex = mediaIndex;
            avUserMedia.videoPlayer = videoPlayer;
            avUserMedia.mediaName = mediaName;
            avUserMedia.isDownMedia = isDownMedia;
            avUserMedia.deskShareStatus = deskShareStatus;
            avUserMedia.liveTime = liveTime;

            if (type == 1) {
                this.videoPlayer = videoPlayer;
            }

            CUser user = CUserList.getInstance().getLocalUser();
            if (user != null && user.getUserId().equals(avUserMedia.uid)) {
                localAVMedia = avUserMedia;
            }
            avUserMedia.videoUrl = VodToolsUtils.GetVODMediaUrl(BaseClassParams.mediaIp, BaseClassParams.mediaPort, avUserMedia.uid, avUserMedia.mediaIndex, mediaName, liveTime);
            avUserMedia.audioUrl = VodToolsUtils.GetVODMediaUrl(BaseClassParams.mediaIp, BaseClassParams.mediaPort, avUserMedia.uid, avUserMedia.mediaIndex, mediaName,liveTime);

            userMediaList.add(avUserMedia);
        }

        return true;
    }


    /**
     * Starts live playback through StartPlayMedia and discards its boolean result.
     */
    public void PlayMedia(String uid) {
        StartPlayMedia(uid);
    }

    /**
     * Starts on-demand playback for a registered uid. It needs both the adapter's current player
     * and the record's player. It stops native VOD slots 0 and 1, clears the surface, then starts
     * a decode sized to the record's player. It returns true only when startVodDecode returns 0;
     * unlike the live path, a failure here does not switch servers.
     */
    public synchronized boolean StartPlayVodMedia(String uid){
        AVUserMedia avUserMedia = getAVUserMedia(uid);
        if (avUserMedia == null)
            return false;

        if (videoPlayer == null || avUserMedia.videoPlayer == null)
            return false;

        // Every path after this point releases the permit before returning, so the next VOD start
        // can acquire it.
        try {
            sempPlayVod.acquire();
        }catch (InterruptedException e){
            e.printStackTrace();
        }

        stopVodDecode(0);
        stopVodDecode(1);
        videoPlayer.cleanSutface();

        avUserMedia.videoIdx = new Integer(-1);

        if (avUserMedia.videoUrl != null && !avUserMedia.videoUrl.isEmpty()) {
            videoPlayer.cleanSutface();

            // Records the server address now in use, taken from the same globals the URL was built
            // from.
            UserLocalInfo.getInstance().setCurConnectMedia(BaseClassParams.mediaIp + ":" + BaseClassParams.mediaPort);

            // audioRate and audioChannel fill the tcId and channels parameters, and the final 0 is
            // the state argument.
            if (startVodDecode(avUserMedia.videoUrl, avUserMedia.videoIdx, avUserMedia.videoPlayer.width, avUserMedia.videoPlayer.height,
                    avUserMedia.audioRate, avUserMedia.audioChannel,0) == 0) {
                avUserMedia.isPlayVideo = true;

                LogUtils.Log(LogUtils.LogType.notice, LogUtils.AVTag, "Adapter [StartPlayMedia] play media success" + avUserMedia.videoUrl);

                sempPlayVod.release();
                return true;
            }else {
                System.out.println("error");
                sempPlayVod.release();
            }
        } else {
            Log.i("java_ffmpeg", "Start video failed, sVideoUrl is empty!");
            sempPlayVod.release();
        }
        return false;
    }


    /**
     * Starts live playback for a registered uid when wantPlayMedia allows it, and returns true
     * only when startDecode returns 0. It draws on the adapter's current videoPlayer, which is set
     * when a type 1 record is registered. When playback is not wanted, it stops this record's
     * decode if it holds a slot and returns false.
     */
    public synchronized boolean StartPlayMedia(String uid) {

        AVUserMedia avUserMedia = getAVUserMedia(uid);
        if (avUserMedia == null)
            return false;

        if (wantPlayMedia(avUserMedia)) {

            // Clears native slots 0 and 1 first so the new stream does not decode alongside an
            // older one.
            stopDecode(0);
            stopDecode(1);
            videoPlayer.cleanSutface();

            avUserMedia.videoIdx = new Integer(-1);

            if (avUserMedia.videoUrl != null && !avUserMedia.videoUrl.isEmpty()) {
                videoPlayer.cleanSutface();

                UserLocalInfo.getInstance().setCurConnectMedia(BaseClassParams.mediaIp + ":" + BaseClassParams.mediaPort);

                if (startDecode(avUserMedia.videoUrl, avUserMedia.videoIdx, avUserMedia.videoPlayer.width, avUserMedia.videoPlayer.height,
                        avUserMedia.audioRate, avUserMedia.audioChannel) == 0) {
                    avUserMedia.isPlayVideo = true;

                    LogUtils.Log(LogUtils.LogType.notice, LogUtils.AVTag, "Adapter [StartPlayMedia] play media success" + avUserMedia.videoUrl);
                    return true;
                }else {

                    // Rechecked so no server switch starts once playback is no longer wanted.
                    // switchMG retries on a new thread, and because this method is synchronized,
                    // that retry waits until this call returns. Each further failure rotates to
                    // the next server again, so retries repeat while classMode is 1, a teacher
                    // exists and playback is wanted.
                    if (wantPlayMedia(avUserMedia)){
                        LogUtils.Log(LogUtils.LogType.error, LogUtils.AVTag, "Adapter [StartPlayMedia] play media error and start switch mg. err url is:"+avUserMedia.videoUrl);
                        switchMG(avUserMedia.uid);
                    }
                }
            } else {
                Log.i("java_ffmpeg", "Start video failed, sVideoUrl is empty!");
            }
        } else {
            if (avUserMedia.videoIdx != -1) {
                stopDecode(avUserMedia.videoIdx);
                avUserMedia.videoIdx = new Integer(-1);
            }

        }
        return false;
    }

    /**
     * Stops on-demand playback only when the adapter has a current player: the record leaves the
     * pool and VOD slots 0 and 1 are stopped. The local reference still lets videoIdx be reset to
     * -1 in either case.
     */
    public void StopVodMedia(String uid) {
        AVUserMedia avUserMedia = getAVUserMedia(uid);
        if (avUserMedia == null)
            return;

        if (videoPlayer != null) {
            videoPlayer.isDraw = false;
            avUserMedia.isPlayVideo = false;
            videoPlayer.cleanSutface();
            deleteAVMedia(avUserMedia.uid);
            stopVodDecode(0);
            stopVodDecode(1);

            LogUtils.Log(LogUtils.LogType.notice, LogUtils.AVTag, "StopPlayMedia success ");
        }
        avUserMedia.videoIdx = new Integer(-1);
    }

    /**
     * Live counterpart of StopVodMedia; it stops only the record's own videoIdx slot instead of
     * slots 0 and 1.
     */
    public void StopMedia(String uid) {
        AVUserMedia avUserMedia = getAVUserMedia(uid);
        if (avUserMedia == null)
            return;

        if (videoPlayer != null) {
            videoPlayer.isDraw = false;
            avUserMedia.isPlayVideo = false;
            videoPlayer.cleanSutface();
            deleteAVMedia(avUserMedia.uid);
            stopDecode(avUserMedia.videoIdx);

            LogUtils.Log(LogUtils.LogType.notice, LogUtils.AVTag, "StopPlayMedia success ");
        }
        avUserMedia.videoIdx = new Integer(-1);
    }

    /**
     * Resets the mic flag even when uid is not registered, and calls stopEncode once for each
     * record with this uid.
     */
    public void StopLocalMic(String uid) {
        speakermic_status = 0;

        for (AVUserMedia tempAVMedia : userMediaList) {
            if (tempAVMedia != null && tempAVMedia.uid.equals(uid)) {
                stopEncode();
            }
        }
    }

    /**
     * Publishes the local mic to the record's videoUrl and returns true only when the first
     * startEncode succeeds. On failure, mgEncodeAFail moves to the next server and tries once
     * more, but this method still returns false even if that retry works. An unregistered uid or
     * an empty URL returns false without touching the encoder.
     */
    public boolean StartLocalMic(String uid) {
        boolean ret = false;

        speakermic_status = 1;

        AVUserMedia avUserMedia = getAVUserMedia(uid);
        if (avUserMedia != null) {
            if (avUserMedia.videoUrl != null && !avUserMedia.videoUrl.isEmpty()) {
                if (startEncode(avUserMedia.videoUrl) == 0) {
                    LogUtils.Log(LogUtils.LogType.notice, LogUtils.AVTag, "startLocalMic success mic url :" + avUserMedia.videoUrl);
                    ret = true;
                } else {
                    mgEncodeAFail();
                    LogUtils.Log(LogUtils.LogType.error, LogUtils.AVTag, "startLocalMic failed, mic url:" + avUserMedia.videoUrl);
                }
            } else {
                LogUtils.Log(LogUtils.LogType.error, LogUtils.AVTag, "startLocalMic failed, public url  is empty!");
            }
        }

        return ret;
    }

    //刷新本地视频画面
    public void flushVideoData(byte[] pixArray) {
        // Frames are dropped while a player swap is settling or while BaseClassParams.isTouchMove
        // is set.
        if (isChangeVideo == false && BaseClassParams.isTouchMove==false) {
            videoPlayer.flushVideoData(pixArray);
        }
    }

    /**
     * True from a ReplaceVideoPlayer call until its delayed task runs about 1000 ms later.
     */
    public boolean isChangeVideo = false;

    /*
    多窗口切换
    */
    public void ReplaceVideoPlayer(VideoPlayer videoPlayer1) {
        // Does nothing unless both the current player and the replacement exist.
        if (videoPlayer==null || videoPlayer1==null){
            return;
        }

        isChangeVideo = true;
        this.videoPlayer.isDraw = false;
        // The new player takes over the old one's size, which the start methods later pass to the
        // native decoder.
        videoPlayer1.width = videoPlayer.width;
        videoPlayer1.height = videoPlayer.height;
        videoPlayer = videoPlayer1;

            // After 1000 ms, the player that is current at that moment gets isDraw set false, and
            // frame flushing resumes.
            hander.postDelayed(new Runnable(){
                public void run() {
                    synchronized (videoPlayer){
                        videoPlayer.isDraw = false;
                        isChangeVideo = false;
                    }
                }
            }, 1000);
    }

    /*
    通知JNI暂停播放
    */
    public void NotifyJNIPauseMedia(String uid) {
        System.out.println("NotifyJNIPauseMedia....");
        // Pausing uses the record's videoIdx as the native slot, and an unregistered uid is
        // ignored.
        AVUserMedia avUserMedia = getAVUserMedia(uid);
        if (avUserMedia == null)
            return;
        setPlayState(avUserMedia.videoIdx,0);
    }


    public void NotifyJNISeekMedia(String uid, int  time) {
        System.out.println("NotifyJNISeekMedia:"+time);
        AVUserMedia avUserMedia = getAVUserMedia(uid);
        if (avUserMedia == null)
            return;
        // Sets play state 1, the opposite of the pause state 0, then passes time unchanged to
        // seekPos.
        setPlayState(avUserMedia.videoIdx,1);
        seekPos(avUserMedia.videoIdx,time);
    }

    /*
    MG异常，切换到下一个媒体服务器
    */

    public void mgFail(final int idx) {
        // The lock covers only these checks and the thread start; the thread's lookup and restart
        // run after the lock is released.
        synchronized (userMediaList) {
            CUser user = CUserList.getInstance().getTeacher();
            if (user == null) {
                return;
            }

            if (BaseClassParams.classMode == 1) {
                System.out.println("mgFial  classStatus:" + BaseClassParams.classMode + " cam:" + user.getCamerStatus() + "mic:" + user.getMicStatus());
                Thread switchTread = new Thread() {
                    @Override
                    public void run() {

                        AVUserMedia user1 = getAVUserMedia(idx);
                        if (user1 != null && wantPlayMedia(user1)) {
                            AVUserMedia user = user1;
                            if (user != null && user.type == 1 && user.isPlayVideo == true) {
                                // Moving to the next server updates the shared globals, so every
                                // URL built later in this class uses the new server too.
                                Map<String, String> meidaObj = ServerListManage.getNextMedaList();
                                BaseClassParams.mediaIp = String.valueOf(meidaObj.get("ip"));
                                BaseClassParams.mediaPort = Integer.parseInt(String.valueOf(meidaObj.get("port")));
                                user.videoUrl = ToolsUtils.GetMediaUrl(BaseClassParams.mediaIp, BaseClassParams.mediaPort, user.uid, user.mediaIndex, user.mediaName);
                                StartPlayMedia(user.uid);
                            }
                        }
                    }
                };
                switchTread.start();
            }
        }
    }

    /*
    切换MG
    */
    public void switchMG(String uid) {

        System.out.println("初始化切换MG操作 "+uid);
        CUser user = CUserList.getInstance().getTeacher();
        if (user == null) {
            return;
        }

        if (BaseClassParams.classMode == 1) {

            Thread switchTread = new Thread() {
                @Override
                public void run() {
                    AVUserMedia user = getTeacherMedia();

                    if (user != null && wantPlayMedia(user)) {
                        Map<String, String> meidaObj = ServerListManage.getNextMedaList();
                        BaseClassParams.mediaIp = String.valueOf(meidaObj.get("ip"));
                        BaseClassParams.mediaPort = Integer.parseInt(String.valueOf(meidaObj.get("port")));
                        user.videoUrl = ToolsUtils.GetMediaUrl(BaseClassParams.mediaIp, BaseClassParams.mediaPort, user.uid, user.mediaIndex, user.mediaName);
                        StartPlayMedia(user.uid);
                    }
                }
            };

            switchTread.start();
        }
    }

    /**
     * Stops the encoder, then points the local user's record at the next server and restarts
     * encoding once; the outcome is only logged. If the local user has no record, only the stop
     * happens.
     */
    public void mgEncodeAFail() {

        stopEncode();

        AVUserMedia user = getLocalUserMedia();
        if (user != null) {
            Map<String, String> meidaObj = ServerListManage.getNextMedaList();
            BaseClassParams.mediaIp = String.valueOf(meidaObj.get("ip"));
            BaseClassParams.mediaPort = Integer.parseInt(String.valueOf(meidaObj.get("port")));
            user.videoUrl = ToolsUtils.GetMediaUrl(BaseClassParams.mediaIp, BaseClassParams.mediaPort, user.uid, user.mediaIndex, user.mediaName);
            if (startEncode(user.videoUrl) == 0) {
                LogUtils.Log(LogUtils.LogType.info, LogUtils.AVTag, "switch audioUp mg  success url " + user.videoUrl);

            } else {
                LogUtils.Log(LogUtils.LogType.error, LogUtils.AVTag, "startLocalMic failed  url:" + user.videoUrl);
            }
        }
    }

    /**
     * Stops every active video decode and empties the pool.
     */
    public void ReleaseJni() {
        LogUtils.Log(LogUtils.LogType.verbose, LogUtils.AVTag, "ReleaseJni...");
        removeAVMediaAll();
    }

    /**
     * Stops each of the video and audio slots that is set, then removes the record; unregistered
     * uids are ignored.
     */
    public void removeAVMedia(String uid) {

        AVUserMedia avUserMedia = getAVUserMedia(uid);
        if (avUserMedia == null)
            return;

        if (avUserMedia.videoIdx != -1)
            stopDecode(avUserMedia.videoIdx);

        if (avUserMedia.audioIdx != -1)
            stopDecode(avUserMedia.audioIdx);

        userMediaList.remove(avUserMedia);
    }

    /**
     * Only records holding a video slot get their decode stopped and indexes reset. The pool is
     * then replaced by a new empty one, and localAVMedia is dropped.
     */
    public void removeAVMediaAll() {
        synchronized (userMediaList) {
            for (AVUserMedia avUserMedia : userMediaList) {
                if (avUserMedia != null && avUserMedia.videoIdx != -1) {
                    stopDecode(avUserMedia.videoIdx);
                    avUserMedia.videoIdx = new Integer(-1);
                    avUserMedia.audioIdx = new Integer(-1);
                }
            }
            userMediaList = new AVPools();
            localAVMedia = null;
        }
    }

    /**
     * Returns the first non-null type 1 record in iteration order, or null if none exists.
     */
    public AVUserMedia getTeacherMedia() {

        for (AVUserMedia item : userMediaList) {
            if (item == null)
                continue;

            if (item.type == 1)
                return item;
        }

        return null;
    }

    /**
     * In classType 3, playback is wanted only when the record's desk share status equals
     * DeskShareStatus_OK. In other class types, the record is ignored and playback is wanted when
     * the teacher's camera or mic status is 1; with no teacher the result is false.
     */
    private boolean wantPlayMedia(AVUserMedia user) {
        boolean ret = false;

        if (BaseClassParams.classType == 3) {
            if (user.deskShareStatus == BaseClassParams.DeskShareStatus_OK)
                ret = true;
        } else {
            CUser teacherUser = CUserList.getInstance().getTeacher();
            if (teacherUser == null) {
                return ret;
            }
            if (teacherUser.getCamerStatus() == 1 || teacherUser.getMicStatus() == 1)
                ret = true;
        }

        return ret;
    }

    public AVUserMedia getAVUserMedia(String uid) {
        synchronized (userMediaList) {
            for (AVUserMedia item : userMediaList) {
                if (item == null)
                    continue;

                if (item.uid.equals(uid))
                    return item;
            }
            return null;
        }
    }

    /**
     * Finds a record by its current video slot, so an idx of -1 matches the first record that
     * holds no slot.
     */
    public AVUserMedia getAVUserMedia(int idx) {
        synchronized (userMediaList) {
            for (AVUserMedia item : userMediaList) {
                if (item == null)
                    continue;

                if (item.videoIdx == idx)
                    return item;
            }
            return null;
        }
    }

    /**
     * Returns null when there is no local user or when the local user has no record.
     */
    public AVUserMedia getLocalUserMedia() {
        CUser user = CUserList.getInstance().getLocalUser();
        if (user == null) {
            return null;
        }
        return getAVUserMedia(user.getUserId());
    }

    /**
     * mediaIndex must not be null. The result is true only when a record exists for userId and its
     * mediaIndex is equal.
     */
    public boolean isExitAVMeidaForUserIdAndIndex(String userId, String mediaIndex) {
        boolean result = false;
        AVUserMedia avUserMedia = getAVUserMedia(userId);
        if (avUserMedia != null && mediaIndex.equals(avUserMedia.mediaIndex)) {
            result = true;
        }
        return result;
    }

    public void deleteAVMedia(String id) {
        // Null or empty ids are ignored, and the loop stops right after removing the first match,
        // so iteration does not continue over the changed pool.
        if (!StringUtils.isEmpty(id)) {
            synchronized (userMediaList) {
                for (AVUserMedia avUserMedia : userMediaList) {
                    if (id.equals(avUserMedia.uid)) {
                        userMediaList.remove(avUserMedia);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Built with the no-argument constructor, so delayed tasks run on the Looper of the thread
     * that constructs this adapter.
     */
    private Handler hander = new Handler();

    private boolean isDraw = false;

}
