package com.elneto;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * STAND-IN for the licence component, which can't be had here. It reads the licence file's fields
 * (java.util.Properties keys product, licensee, expires) but can verify no licence, so
 * CheckLicense() always refuses with -1 (invalid).
 */
public class PTLicense {

    private Properties mFields = new Properties();

    public PTLicense() {
    }

    /**
     * @throws IOException when the file can't be read
     */
    public void ReadLicenseFile(String filename) throws IOException {
        try (InputStream in = new FileInputStream(filename)) {
            mFields.load(in);
        }
    }

    public String getProdName() {
        return mFields.getProperty("product");
    }

    public String getLicensee() {
        return mFields.getProperty("licensee");
    }

    public String getEndDate() {
        return mFields.getProperty("expires");
    }

    /**
     * @return 0 valid, -1 invalid, -2 expired; always -1 here
     */
    public int CheckLicense() {
        int rVal = -1;
        return rVal;
    }
}
