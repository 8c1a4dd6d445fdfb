/*
 * Plain holder for one raw measurement's bytes, exponent, unit and flags, all starting null or
 * zero.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

public final class RawMeasurementData
{
    protected RawMeasurementData()
    {
        data = null;
        exponent = 0;
        unit = 0;
        flags = 0;
    }
    public byte[] data;
    public int exponent;
    public int unit;
    public int flags;
}
