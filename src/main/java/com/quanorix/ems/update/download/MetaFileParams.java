package com.quanorix.ems.update.download;

/**
 * The Class MetaFileParams.
 * <p>
 * Used to transport parameters to the GetMetaFileAction
 * </p>
 */
public class MetaFileParams {

}
// end of MetaFileParams class
