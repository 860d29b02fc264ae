// Stand-in for the CMSSXT library's glucose record (cn.com.contec.jar.cmssxt, not served): one
// reading taken from the meter's record frame (format in DeviceCommand).
package cn.com.contec.jar.cmssxt;

public class CmssxtDataJar {
    /** Glucose, mmol/L. */
    public double m_data;
    /** When it was measured, "MM-dd HH:mm", as GluMeasureActivity parses it. */
    public String m_saveDate;

    @Override
    public String toString() {
        return "CmssxtDataJar{m_data=" + m_data + ", m_saveDate=" + m_saveDate + "}";
    }
}
