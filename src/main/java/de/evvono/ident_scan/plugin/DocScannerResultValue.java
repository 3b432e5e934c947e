/*
 * Immutable triple of key, value and verification code stored by DocScannerResult; the key and
 * value getters are package-private.
 */
package de.evvono.ident_scan.plugin;

public class DocScannerResultValue {

    private String key;
    private String value;
    private int verificationResult;

    String getKey() {
        return key;
    }

    String getValue() {
        return value;
    }

    public int getVerificationResult()
    {
        return verificationResult;
    }

    DocScannerResultValue(String key, String value, int verificationResult) {
        this.key = key;
        this.value = value;
        this.verificationResult=verificationResult;
    }

    @Override
    public String toString()
    {
        return key+" : "+value+verificationResultText(verificationResult);
    }

    /**
     * Maps -1 to no suffix, 0 to disabled, 1 to positive and 2 to negative, each with the code in
     * parentheses. Any other code, for example 3, gives " unknown" without the number.
     */
    private String verificationResultText(int verificationResult)
    {
        if (verificationResult==-1)
            return "";
        if (verificationResult==0)
            return " disabled("+verificationResult+")";
        if (verificationResult==1)
            return " positive("+verificationResult+")";
        if (verificationResult==2)
            return " negative("+verificationResult+")";

        return " unknown";
    }
}
