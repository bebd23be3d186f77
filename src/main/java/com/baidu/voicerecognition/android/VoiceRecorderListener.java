package com.baidu.voicerecognition.android;

/**
 * 监听基本语音采样器开始、采样、结束以及错误的监听器
 * 
 *
 */
interface VoiceRecorderListener {
    /**
     * 采样开始，在此模块中如果发生错误则返回 false，控制流不会继续往下走
     * @param recorder 语音采样对象
     * @param start 语音采样启动的状态，启动成功是 true，失败是 false
     * @return true 为继续正常流程（正常采样），false 将直接退出录音流程
     */
    boolean onStart(VoiceRecorder recorder, boolean start);
    /**
     * 此函数是在数据获取完毕后被调用，表示数据采样结束
     * @param recorder 语音采样对象
     */
    void onRecordEnd(VoiceRecorder recorder);
    
    /**
     * 采样过程中的进度通知
     * @param recorder 语音采样对象
     * @param size 数据大小，以个数为单位
     */
    void onProgress(VoiceRecorder recorder, long size);
    
    /**
     * 采样过程中的进度通知，返回的是原始音频数据数组
     * @param recorder 语音采样对象
     * @param samples 可能存在无效的数据，size以后的无效
     * @param size 数据大小，以个数为单位
     */
    void onAudioData(VoiceRecorder recorder, short[] samples, int size);
    /**
     * Receives codes such as 196609 for a failed read, 196610 when startRecording throws, and
     * 196611 without Bluetooth permission. It is called on the recording thread.
     */
    void onError(int errCode);
}
