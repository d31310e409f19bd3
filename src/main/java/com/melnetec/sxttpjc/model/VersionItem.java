/*
 * Upgrade info returned by getVersion, including the package URL and the forced-upgrade flag.
 */
package com.melnetec.sxttpjc.model;

public class VersionItem {
    public boolean isEnabled;
    public String version;
    public String description;
    public String androidPackageUrl;
    public boolean isForcedUpgrade;
}
