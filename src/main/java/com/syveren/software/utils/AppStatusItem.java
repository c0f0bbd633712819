package com.syveren.software.utils;

/**
 * Holds an install state and an optional version (-1 when not set)
 */
public class AppStatusItem {
    public InstallState status;
    /**
     * Stays -1 when built with the one-argument constructor.
     */
    public int version = -1;

    public AppStatusItem(InstallState installState) {
        super();
        this.status = installState;
    }

    public AppStatusItem(InstallState installState, int version) {
        super();
        this.status = installState;
        this.version = version;
    }
}
