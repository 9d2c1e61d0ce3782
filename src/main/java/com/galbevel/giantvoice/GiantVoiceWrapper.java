/*
 * Exposes the voice SDK to a managed caller as a native proxy. connect stores the managed proxy,
 * Initialize builds the SDK object and five listeners that report back through that proxy, and the
 * other public methods pass calls straight to the SDK. connect must run before Initialize, because
 * each listener captures the proxy held at that moment. Initialize must run before any other
 * method, since they all dereference gVoice. PlayVoice ties in the download path: a file not yet
 * present is downloaded instead of played.
 */
package com.galbevel.giantvoice;

import com.galbevel.sdk.gcloud.listener.IDownloaderListener;
import com.galbevel.sdk.gcloud.listener.IUploaderListener;
import com.galbevel.sdk.gcloud.voice.GVoice;
import com.galbevel.sdk.gcloud.voice.listener.IConverterListener;
import com.galbevel.sdk.gcloud.voice.listener.IPlayerListener;
import com.galbevel.sdk.gcloud.voice.listener.IRecorderListener;
import com.galbevel.service.nativechannel.IManagedProxy;
import com.galbevel.service.nativechannel.INativeProxy;
import com.unity3d.player.UnityPlayer;

public class GiantVoiceWrapper implements INativeProxy {
    private IManagedProxy managedProxy;
    private GVoice gVoice;
    private IRecorderListener recorderListener;
    private IPlayerListener playerListener;
    private IConverterListener converterListener;
    private IUploaderListener uploaderListener;
    private IDownloaderListener downloaderListener;

    @Override
    public void connect(IManagedProxy managedProxy) {
        // Held only to hand to the listeners; calling connect again after Initialize does not
        // change the listeners already built.
        this.managedProxy = managedProxy;
    }

    public void Initialize(Integer GID, Integer ZID, Integer UID, String clientName, String clientVer)
    {
        // Each call replaces any earlier GVoice in this field, and the earlier one is not
        // destroyed here.
        gVoice = new GVoice();
        // The SDK is bound to the activity Unity currently shows.
        gVoice.initialize(UnityPlayer.currentActivity,GID,ZID,UID,clientName,clientVer);
        recorderListener = new RecorderListener(managedProxy);
        playerListener = new PlayerListener(managedProxy);
        converterListener = new ConverterListener(managedProxy);
        uploaderListener = new UploaderListener(managedProxy);
        downloaderListener = new DownloaderListener(managedProxy);
        // Registration follows construction, so the SDK is never handed a null listener from this
        // method.
        setRecorderListener();
        setPlayerListener();
        setConverterListener();
        setUploaderListener();
        setDownloaderListener();
    }

    public void EnableVoiceToWord(String strappid)
    {
        gVoice.enableVoiceToWord(strappid);
    }

    /**
     * Each numeric setting has Double and Integer overloads, so a managed number of either boxed
     * type finds a matching method. The Double value is narrowed to float.
     */
    public void SetRecordMaxTime(Double maxtime)
    {
        gVoice.setRecordMaxTime((float)maxtime.doubleValue());
    }

    public void SetRecordMaxTime(Integer maxtime)
    {
        gVoice.setRecordMaxTime(maxtime.intValue());
    }

    public void SetRecordMinTime(Double mintime)
    {
        gVoice.setRecordMinTime((float)mintime.doubleValue());
    }
    public void SetRecordMinTime(Integer mintime)
    {
        gVoice.setRecordMinTime(mintime.intValue());
    }

    public void SetPlayVolume(Double volume)
    {
        gVoice.setPlayVolume((float)volume.doubleValue());
    }

    public void SetPlayVolume(Integer volume)
    {
        gVoice.setPlayVolume(volume.intValue());
    }

    /**
     * flag is auto-unboxed if the SDK takes a primitive, in which case a null Boolean would throw
     * NullPointerException.
     */
    public void SetRecordSolo(Boolean flag)
    {
        gVoice.setRecordSolo(flag);
    }

    private void setRecorderListener()
    {
        gVoice.setRecorderListener(recorderListener);
    }

    private void setPlayerListener()
    {
        gVoice.setPlayerListener(playerListener);
    }

    private void setConverterListener()
    {
        gVoice.setConverterListener(converterListener);
    }

    public void SetVoiceLanguage(String language)
    {
        gVoice.setVoiceLanguage(language);
    }

    public void StartRecord()
    {
        gVoice.startRecord();
    }

    public void StopRecord()
    {
        gVoice.stopRecord();
    }

    public void CancelRecord()
    {
        gVoice.cancelRecord();
    }

    /**
     * When the file is not present, this call starts a download instead of playing. The outcome
     * reaches the managed side as onDownloadSuccess or onDownloadFailed through the listener
     * registered in Initialize.
     */
    public void PlayVoice(String url)
    {
        if(gVoice.isGCloudFileExist(url)){
            gVoice.playVoice(url);
        }else {
            gVoice.downloadFile(url);
        }
    }

    public void ResumeVoice(){
        gVoice.resumeVoice();
    }

    public void PauseVoice(){
        gVoice.pauseVoice();
    }

    public void StopVoice(){
        gVoice.stopVoice();
    }

    public void ConvertVoiceToWords(String file){
        gVoice.convertVoiceToWords(file);
    }

    public void ClearOldAudioFiles(){
        gVoice.clearOldAudioFiles();
    }

    public void ClearAllAudioFile(){
        gVoice.clearAllAudioFile();
    }

    /**
     * The field keeps its reference after this call; a later Initialize creates a fresh SDK
     * object.
     */
    public void Destroy(){
        gVoice.destroy();
    }

    private void setUploaderListener(){
        gVoice.setUploaderListener(uploaderListener);
    }

    /**
     * Results reach the managed side as onUploadSuccess or onUploadFailed through the listener
     * registered in Initialize.
     */
    public void UploadFile(String filename){
        gVoice.uploadFile(filename);
    }

    private void setDownloaderListener()
    {
        gVoice.setDownloaderListener(downloaderListener);
    }

    public void  DeleteAllGCloudFile(){
        gVoice.deleteAllGCloudFile();
    }
}
