/*
 * Contract for loading and saving a raw list of SIM cards under a file name.
 */
package com.quanorix.ems.antitheft.core;

import java.util.List;

public interface SimCardStore {

    List readSimCards(String fileName);

    boolean writeSimCards(String fileName, List cards);
}
