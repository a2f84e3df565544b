package app.evmerix;

/**
 * Abstract interface  for always result found on Frame Analyzer
 */
public interface NumberResultListener {

    /**
     * called from NumberAnalyzer when Number is Found
     *
     * @param Number : contains the found number
     */
    void DetectedNumberResult(byte[] Number);

    /**
     * called from NumberAnalyzer when white balance should be adjusted
     */
    void DoWiteBalace();

}
