/*
 * Passes blocks of audio samples to a native parser identified by a handle. Raw bytes are
 * converted to doubles and handed to the base class's putNext. A zero handle makes process return
 * 0 without calling native code.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.sonic.protocol.thermometer;

import protocol.BaseProtocolParser;

import config.SonicConfig;

public class ThermometerProtocolParser extends BaseProtocolParser<double[], SonicConfig>
{
    /**
     * Zero means there is no native instance, and both process and release check this before any
     * native call.
     */
    private long handle;
    
    static
    {
        try
        {
            System.loadLibrary("android-library");
        }
        catch (UnsatisfiedLinkError e)
        {
            // The library may be missing; native calls then fail and are logged.
        }
    }
    
    public ThermometerProtocolParser()
    {
        try
        {
            handle = nativeInitialize();
        }
        catch (Throwable e)
        {
            logging.LogUtil.error("ProtocolParser", "native error", e);
        }
    }
    
    @SuppressWarnings("unused")
	private int[] putNextInternal(byte[] data)
    {
        // Every call converts using a new default SonicConfig.
        return putNext(audio.AudioConverter.convert(data, new SonicConfig()));
    }
    
    @Override
    public void release()
    {
        try
        {
            if (0 != handle)
            {
                nativeShutdown(handle);
            }
        }
        catch (Throwable e)
        {
            logging.LogUtil.error("ProtocolParser", "native error", e);
        }
        // Cleared even when shutdown throws, so a repeated release skips the native call.
        handle = 0;
        super.release();
    }
    
    @Override
    protected int process(double[] dataBlocks)
    {
        if (0 == handle)
        {
            return 0;
        }
        try
        {
            // A native error is logged and yields 0, the same result as a missing handle.
            return nativeProcess(handle, dataBlocks);
        }
        catch (Throwable e)
        {
            logging.LogUtil.error("ProtocolParser", "native error", e);
        }
        return 0;
    }

	private native long nativeInitialize();
    
	private native void nativeShutdown(long handle);

	/**
	 * 音声データ受信
	 */
	private native int nativeProcess(long handle, double[] buf);

	/**
	 * トラッキングデータを取得
	 */
	private native double[] nativeGetTrackingData(long handle);

	/**
	 * 信号レベル取得
	 */
	private native double nativeGetSignalLevel(long handle);
}
