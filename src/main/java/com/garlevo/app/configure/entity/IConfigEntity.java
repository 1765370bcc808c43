/*
 * Contract that exposes a version name string and an integer version code.
 */
package com.garlevo.app.configure.entity;

public interface IConfigEntity {

    String getVersionName();
    int getVersionCode();
}
