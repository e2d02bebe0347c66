package com.quanorix.ems.antitheft.core;

import com.quanorix.ems.library.ContextComparable;
import com.quanorix.ems.library.Copyable;

import java.io.Serializable;

/**
 * A SIM card known by its IMSI and serial number. Its text form is "imsi_serial".
 */
public abstract class SimCardRecord implements ContextComparable, Copyable, Serializable {
    protected String imsi;
    protected String serialNumber;

    public SimCardRecord() {
    }

    public String getImsi() {
        return imsi;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public String toString() {
        return imsi + "_" + serialNumber;
    }
}
